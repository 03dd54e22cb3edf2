// Stand-in for the face-recognition middleware's entry point, known to this tree only by its obfuscated
// name d (the maker's middleware, not served by any Maven registry). It "recognises" by loading the
// verify page: when the page answers 2xx, the listener gets a(type, token) with type the url's "type"
// query parameter (null when absent) and token the lower-case hex SHA-256 of the url's UTF-8 bytes;
// otherwise onFailed with the page's HTTP code, -1 when the page cannot be reached, -2 for a url that
// is not http(s). The listener is called on the main thread.
package com.kwai.middleware.facerecognition;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class d {
    private static final d INSTANCE = new d();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private d() {
    }

    public static d a() {
        return INSTANCE;
    }

    public void a(final b_2 config) {
        final a_2 listener = config.listener;
        final HttpUrl url = config.url == null ? null : HttpUrl.parse(config.url);
        if (url == null) {
            deliverFailure(listener, -2, "invalid verify url: " + config.url);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        deliverFailure(listener, response.code(), "verify page answered " + response.code());
                        return;
                    }
                } catch (IOException e) {
                    deliverFailure(listener, -1, e.getMessage());
                    return;
                }
                final String type = url.queryParameter("type");
                final String token = sha256Hex(config.url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.a(type, token);
                        }
                    }
                });
            }
        }, "face-recognition").start();
    }

    private void deliverFailure(final a_2 listener, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }
        });
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
