/*
 * Turns a catalog route entry into either a FrameView instance or an Intent for the router's
 * navigate step. getView builds the view by reflection, trying an (Activity, Bundle) constructor
 * first and an (Activity, Intent) one second. getIntent names the target Activity from a class or
 * a class-name string.
 */
package com.kwai.sdk.combus.view.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.view.FrameView;

import java.lang.reflect.Constructor;

public class KwaiRouterLibrarian {
    private static final String TAG = "KwaiRouterDictionary";

    private KwaiRouterLibrarian() {

    }

    public static KwaiRouterLibrarian getInstance() {
        return KwaiRouterLibrarian.KwaiRouterLibrarianHolder.INSTANCE;
    }

    private static class KwaiRouterLibrarianHolder {
        private static KwaiRouterLibrarian INSTANCE = new KwaiRouterLibrarian();
    }

    /**
     * 创建View打开方式对应的FrameView
     */
    public FrameView getView(KwaiRouterCatalog.KwaiRouterObj routerObj, Activity activity, Bundle bundle) {
        // Only "view" entries whose target is a Class qualify; anything else returns null.
        if (!"view".equals(routerObj.authority) || !(routerObj.target instanceof Class)) {
            return null;
        }
        try {
            Constructor<FrameView> constructor = ((Class) routerObj.target).getConstructor(Activity.class, Bundle.class);
            Logger.error(TAG, "constructor  " + constructor.getName());
            return constructor.newInstance(activity, bundle);
        } catch (Exception e) {
            Logger.error(TAG, "exception  " + Log.getStackTraceString(e));
            // Fallback when the Bundle constructor is missing or throws: each key is copied into
            // the Intent through getString. Null is returned if this also fails.
            try {
                Constructor<FrameView> intentConstructor = ((Class) routerObj.target).getConstructor(Activity.class, Intent.class);
                Intent intent = new Intent();
                for (String s : bundle.keySet()) {
                    intent.putExtra(s, bundle.getString(s));
                }
                return intentConstructor.newInstance(activity, intent);
            } catch (Exception e1) {
                Logger.error(TAG, "exception1  " + Log.getStackTraceString(e1));
            }
        }

        return null;
    }

    /**
     * 获取Activity打开方式需要的Intent
     */
    public Intent getIntent(KwaiRouterCatalog.KwaiRouterObj routerObj, Activity activity, Bundle bundle) {
        if (!"activity".equals(routerObj.authority)) {
            return null;
        }
        // A String target is used as the class name as given, and a Class target uses its name.
        // Any other target leaves the name empty, and the method returns null.
        String target = "";
        if (routerObj.target instanceof String) {
            target = (String) routerObj.target;
        } else if (routerObj.target instanceof Class) {
            target = ((Class) routerObj.target).getName();
        }

        if (TextUtils.isEmpty(target)) {
            return null;
        }

        Intent intent = new Intent();
        intent.setClassName(activity, target);
        intent.putExtras(bundle);
        return intent;
    }

}
