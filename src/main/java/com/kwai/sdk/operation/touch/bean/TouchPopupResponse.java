/*
 * Gson bean for TouchService.getPopups; the status getters come from KwaiCommomResponse, and
 * popups is null, not empty, when the answer has no popups key.
 */
package com.kwai.sdk.operation.touch.bean;

import com.google.gson.annotations.SerializedName;
import com.kwai.sdk.combus.bean.KwaiCommomResponse;

import java.util.List;

/**
 * Answer of TouchService.getPopups: the pop-ups in the order they are shown.
 */
public class TouchPopupResponse extends KwaiCommomResponse {
    @SerializedName("popups")
    private List<TouchPopup> popups;

    public List<TouchPopup> getPopups() {
        return popups;
    }
}
