// Stand-in for the face-recognition middleware's config, known to this tree only by its obfuscated
// name b_2 with its builder b_2.b_3 (the maker's middleware, not served by any Maven registry): the
// activity, the verify page url, the result listener and the page's three theme colours.
package com.kwai.middleware.facerecognition;

import android.app.Activity;

public class b_2 {
    final Activity activity;
    final String url;
    final a_2 listener;
    final int colorA;
    final int colorB;
    final int colorC;

    private b_2(b_3 builder) {
        activity = builder.activity;
        url = builder.url;
        listener = builder.listener;
        colorA = builder.colorA;
        colorB = builder.colorB;
        colorC = builder.colorC;
    }

    public static class b_3 {
        private Activity activity;
        private String url;
        private a_2 listener;
        private int colorA;
        private int colorB;
        private int colorC;

        public b_3 a(Activity activity) {
            this.activity = activity;
            return this;
        }

        public b_3 a(String url) {
            this.url = url;
            return this;
        }

        public b_3 a(a_2 listener) {
            this.listener = listener;
            return this;
        }

        public b_3 a(int color) {
            this.colorA = color;
            return this;
        }

        public b_3 b(int color) {
            this.colorB = color;
            return this;
        }

        public b_3 c(int color) {
            this.colorC = color;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
