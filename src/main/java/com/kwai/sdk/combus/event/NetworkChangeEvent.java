/*
 * Immutable bus event whose connected flag is fixed when the event is built.
 */
package com.kwai.sdk.combus.event;

/**
 * Posted when the device's network connection changes.
 */
public class NetworkChangeEvent {

    public final boolean connected;

    public NetworkChangeEvent(boolean connected) {
        this.connected = connected;
    }
}
