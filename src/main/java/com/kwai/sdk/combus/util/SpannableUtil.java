package com.kwai.sdk.combus.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured text for messages.
 */
public class SpannableUtil {

    private SpannableUtil() {
    }

    /**
     * Colours every occurrence of keyword in text, or the whole text when keyword is empty.
     */
    public static SpannableString buildColoredText(String text, int color, String keyword) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text)) {
            return spannable;
        }
        if (TextUtils.isEmpty(keyword)) {
            spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        int index = text.indexOf(keyword);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(keyword, index + keyword.length());
        }
        return spannable;
    }
}
