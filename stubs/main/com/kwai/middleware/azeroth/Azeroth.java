// Stand-in for Azeroth (the maker's middleware base library, not served by any Maven registry): holds the
// init params whose common params give the Application. Until init runs the context is null, and
// YodaInitializer falls back to KwaiSdk's Application.
package com.kwai.middleware.azeroth;

import android.app.Application;

public class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();

    private volatile InitParams mInitParams = new InitParams(new CommonParams(null));

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    /**
     * A later call replaces the params of an earlier one.
     */
    public void init(Application application) {
        mInitParams = new InitParams(new CommonParams(application));
    }

    public InitParams getInitParams() {
        return mInitParams;
    }

    public static class InitParams {
        private final CommonParams mCommonParams;

        InitParams(CommonParams commonParams) {
            mCommonParams = commonParams;
        }

        public CommonParams getCommonParams() {
            return mCommonParams;
        }
    }

    public static class CommonParams {
        private final Application mContext;

        CommonParams(Application context) {
            mContext = context;
        }

        public Application getContext() {
            return mContext;
        }
    }
}
