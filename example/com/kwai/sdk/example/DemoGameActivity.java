/*
 * A demo game Activity: on creation it marks privacy as agreed, then starts the SDK with a config
 * built from its app id, the name "Demo Game" and a live id of 0. Every line the init listener
 * reports is kept in a list that a test reads back through getReports.
 */
package com.kwai.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.KwaiSdkInitConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The example: a demo game that starts the SDK with its app id and writes down what the SDK reports.
 */
public class DemoGameActivity extends Activity {

    public static final String APP_ID = "demo_game_app";

    /**
     * Grows by one line per report and is never cleared; getReports hands out this same list, not
     * a copy.
     */
    private final List<String> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game has shown its own privacy policy and the player agreed.
        KwaiSdk.setPrivacyAgree();
        KwaiSdk.init(new KwaiSdkInitConfig.Builder()
                .setApplication(getApplication())
                .setAppInfo(new KwaiSdkInitConfig.AppInfo(APP_ID, "Demo Game", 0))
                .setInitListener(new KwaiSdkInitConfig.InitListener() {
                    @Override
                    public void onSuccess(String channel) {
                        report("init success, channel " + channel);
                    }

                    @Override
                    public void onError(String msg) {
                        report("init error: " + msg);
                    }
                })
                .build());
    }

    void report(String line) {
        reports.add(line);
        System.out.println("[demo game] " + line);
    }

    public List<String> getReports() {
        return reports;
    }
}
