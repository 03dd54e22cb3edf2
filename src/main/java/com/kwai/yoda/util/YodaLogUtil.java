/*
 * Debug logging that appends every message, colored by level, to the DebugTools text. It also
 * writes to Android logcat when the bridge config's debug level allows. Each level method first
 * appends "tag : msg" in its color. It then calls Log only if a config exists and the debug level
 * is between 1 and that method's threshold: v 1, d 2, i 3, w 4, e 5. A debug level of 0 or below
 * turns logcat off, while the on-screen log still gets every message. The JSONObject overloads are
 * instance methods that delegate to the static String versions.
 */
package com.kwai.yoda.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.tool.DebugTools;

import org.json.JSONObject;

public class YodaLogUtil {
    /**
     * Level colors are parsed once at class load into packed ARGB ints and passed to
     * appendLogcatDialogInfo.
     */
    @ColorInt
    public static final int E_COLOR = Color.parseColor("#FF0006");

    @ColorInt
    public static final int V_COLOR = Color.parseColor("#BBBBBB");

    @ColorInt
    public static final int D_COLOR = Color.parseColor("#0070BB");

    @ColorInt
    public static final int I_COLOR = Color.parseColor("#48BB31");

    @ColorInt
    public static final int W_COLOR = Color.parseColor("#BBBB23");

    public static void appendLogcatDialogInfo(@ColorInt int color, String tag, String msg) {
        String appendMsg = TextUtils.emptyIfNull(tag + " : " + msg);
        SpannableString spannableString = new SpannableString(appendMsg);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, appendMsg.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // This runs on every call whatever the debug level, so the DebugTools log receives all
        // messages.
        DebugTools.get().appendText(color, appendMsg);
    }

    public static void v(String tag, String msg) {
        appendLogcatDialogInfo(V_COLOR, tag, TextUtils.emptyIfNull(msg));
        // For a debug level L, v reaches logcat only when L is 1. For example, L = 3 lets i, w and
        // e through but not v or d.
        if (YodaBridge.get().getConfig() != null && YodaBridge.get().getConfig().getDebugLevel() > 0
                && YodaBridge.get().getConfig().getDebugLevel() <= 1) {
            Log.v(tag, TextUtils.emptyIfNull(msg));
        }
    }

    /**
     * This needs a YodaLogUtil instance, and a null jsonObject throws NullPointerException before
     * anything is logged.
     */
    public void v(String tag, JSONObject jsonObject) {
        v(tag, jsonObject.toString());
    }

    public static void d(String tag, String msg) {
        appendLogcatDialogInfo(D_COLOR, tag, TextUtils.emptyIfNull(msg));
        // d reaches logcat when the debug level is 1 or 2.
        if (YodaBridge.get().getConfig() != null && YodaBridge.get().getConfig().getDebugLevel() > 0
                && YodaBridge.get().getConfig().getDebugLevel() <= 2) {
            Log.d(tag, TextUtils.emptyIfNull(msg));
        }
    }

    public void d(String tag, JSONObject jsonObject) {
        d(tag, jsonObject.toString());
    }

    public static void i(String tag, String msg) {
        appendLogcatDialogInfo(I_COLOR, tag, TextUtils.emptyIfNull(msg));
        if (YodaBridge.get().getConfig() != null && YodaBridge.get().getConfig().getDebugLevel() > 0
                && YodaBridge.get().getConfig().getDebugLevel() <= 3) {

            Log.i(tag, TextUtils.emptyIfNull(msg));
        }
    }

    public void i(String tag, JSONObject jsonObject) {
        i(tag, jsonObject.toString());
    }

    public static void w(String tag, String msg) {
        appendLogcatDialogInfo(W_COLOR, tag, TextUtils.emptyIfNull(msg));
        // w reaches logcat for debug levels 1 through 4.
        if (YodaBridge.get().getConfig() != null && YodaBridge.get().getConfig().getDebugLevel() > 0
                && YodaBridge.get().getConfig().getDebugLevel() <= 4) {
            Log.w(tag, TextUtils.emptyIfNull(msg));
        }
    }

    public void w(String tag, JSONObject jsonObject) {
        w(tag, jsonObject.toString());
    }

    public static void e(String tag, String msg) {
        appendLogcatDialogInfo(E_COLOR, tag, TextUtils.emptyIfNull(msg));
        // e reaches logcat for any debug level from 1 to 5.
        if (YodaBridge.get().getConfig() != null && YodaBridge.get().getConfig().getDebugLevel() > 0
                && YodaBridge.get().getConfig().getDebugLevel() <= 5) {
            Log.e(tag, TextUtils.emptyIfNull(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        // The on-screen text shows only the throwable's message, or nothing if it has none; the
        // stack trace never appears there.
        appendLogcatDialogInfo(E_COLOR, tag, TextUtils.emptyIfNull(tr.getMessage()));
        if (YodaBridge.get().getConfig() != null && YodaBridge.get().getConfig().getDebugLevel() > 0
                && YodaBridge.get().getConfig().getDebugLevel() <= 5) {
                // The stack trace goes to standard error, not through Log, under the same level-5
                // threshold as e(String, String).
                tr.printStackTrace();
        }
    }

    public void e(String tag, JSONObject jsonObject) {
        e(tag, jsonObject.toString());
    }

}
