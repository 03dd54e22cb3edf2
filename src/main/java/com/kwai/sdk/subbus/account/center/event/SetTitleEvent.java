/*
 * Immutable carrier: the title is set once in the constructor and only read afterwards.
 */
package com.kwai.sdk.subbus.account.center.event;

/**
 * Posted by the setTitle bridge handler with the page's title for the second view.
 */
public class SetTitleEvent {

    private final String title;

    public SetTitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
