package com.kwai.sdk.combus.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Resources looked up by name through getIdentifier in the context's package; an unknown name
 * gives 0 (and getString gives ""). Each pair getLayout/getLayoutId, getDrawable/getDrawableId,
 * getAnim/getAnimId, getId/getIdByName, findView/findViewByName is one lookup.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDrawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getAnim(Context context, String name) {
        return getAnimId(context, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdByName(Context context, String name) {
        return getId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * null when the Activity has no view with that id name.
     */
    public static View findViewByName(Activity activity, String name) {
        int id = getId(activity, name);
        return id == 0 ? null : activity.findViewById(id);
    }

    public static View findView(Activity activity, String name) {
        return findViewByName(activity, name);
    }

    /**
     * Looks inside the given view; the context only names the package.
     */
    public static View findViewByName(Context context, View root, String name) {
        int id = getId(context, name);
        return id == 0 || root == null ? null : root.findViewById(id);
    }

    /**
     * The asset's text as UTF-8, or null when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * The asset loaded as a properties file; empty when it cannot be read.
     */
    public static Properties getProperties(Context context, String filename) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(filename);
            properties.load(in);
        } catch (IOException e) {
            // empty
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return properties;
    }
}
