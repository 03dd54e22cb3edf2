/*
 * Single-method callback for the switch into cloud-game mode.
 */
package com.kwai.sdk.combus.cloudgame;

/**
 * Told when launch data turns cloud-game mode on. extra is the launch data's appExtraData the first
 * time, null on later notifications.
 */
public interface KwaiCloudRunModeListener {

    void cloudRunModeOn(String extra);
}
