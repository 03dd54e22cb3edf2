/*
 * Static logging front end: every level method funnels into logWithLevel, which clamps the level,
 * drops anything below the current floor and prints the rest with Log.println. The floor starts at
 * DEBUG, so messages from before init are kept. init reads both the Application and
 * AppContextHolder's init config, so the config should be set before it runs.
 */
package com.kwai.sdk.combus.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.kwai.sdk.combus.AppContextHolder;

/**
 * SDK logger over android.util.Log. Levels are the android.util.Log priorities. Before init
 * everything from DEBUG up is printed; init keeps DEBUG for a debuggable app (or a debug init
 * config) and raises the floor to INFO otherwise.
 * d = debug, i = info; log is an info line.
 */
public class Logger {

    /**
     * Volatile so that a floor set by init on one thread applies to logging on every other thread.
     */
    private static volatile int sMinLevel = Log.DEBUG;

    public static void init(Application application) {
        boolean debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Either source turns debug on: a debuggable build, or an init config whose isDebug is
        // true. A null config leaves the build's answer as it is.
        if (AppContextHolder.getInitConfig() != null && AppContextHolder.getInitConfig().isDebug()) {
            debug = true;
        }
        sMinLevel = debug ? Log.DEBUG : Log.INFO;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logWithLevel(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        logWithLevel(Log.DEBUG, tag, msg, throwable);
    }

    public static void info(String tag, String msg) {
        logWithLevel(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable throwable) {
        logWithLevel(Log.INFO, tag, msg, throwable);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable throwable) {
        logWithLevel(Log.INFO, tag, msg, throwable);
    }

    public static void log(String tag, String msg) {
        logWithLevel(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        logWithLevel(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        logWithLevel(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        logWithLevel(Log.ERROR, tag, msg, throwable);
    }

    /**
     * A level below VERBOSE counts as VERBOSE and one above ASSERT as ASSERT. The throwable, if
     * any, is appended with its stack trace.
     */
    public static void logWithLevel(int level, String tag, String msg, Throwable throwable) {
        // Example: level 1 is raised to VERBOSE (2) and level 9 lowered to ASSERT (7). With the
        // floor at INFO (4), a DEBUG (3) message is then dropped.
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
        if (priority < sMinLevel) {
            return;
        }
        String text = msg == null ? "null" : msg;
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        // A null message has already become "null" and a null tag becomes "KwaiSdk", so every
        // printed line has both.
        Log.println(priority, tag == null ? "KwaiSdk" : tag, text);
    }
}
