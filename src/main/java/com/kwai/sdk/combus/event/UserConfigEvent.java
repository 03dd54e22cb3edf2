package com.kwai.sdk.combus.event;

/**
 * Posted when the user config (the user center's tabs) has been loaded into UserCenterCache.
 */
public class UserConfigEvent {
}
