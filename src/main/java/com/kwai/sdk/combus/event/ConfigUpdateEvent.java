package com.kwai.sdk.combus.event;

/**
 * Posted when a global config sync has ended, whether or not it brought a new config.
 */
public class ConfigUpdateEvent {
}
