// Stand-in for Azeroth's utils.TextUtils (the maker's middleware base library, not served by any Maven
// registry): the string helper YodaLogUtil uses.
package com.kwai.middleware.azeroth.utils;

public class TextUtils {

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
