/*
 * Immutable bus event whose one final flag tells the two sources of agreement apart.
 */
package com.kwai.sdk.combus.event;

/**
 * Posted when the user agrees to the privacy terms. userClick is true when the agreement came from
 * the user's click in the SDK's dialog, false when the game agreed through the API.
 */
public class PrivacyAgreeEvent {

    public final boolean userClick;

    public PrivacyAgreeEvent(boolean userClick) {
        this.userClick = userClick;
    }
}
