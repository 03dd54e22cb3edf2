// Stand-in for Yoda's model.LaunchModel (the maker's hybrid web container library, not served by any
// Maven registry): what YodaWebViewActivity is started with (the page to open), carried as the
// intent's "model" extra.
package com.kwai.yoda.model;

import java.io.Serializable;

public class LaunchModel implements Serializable {
    private final String mUrl;

    public LaunchModel(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
