package com.kwai.sdk.subbus.account.center.event;

/**
 * Posted by the userCenterBack bridge handler: the page asks the user center to step back.
 */
public class UserCenterBackEvent {
}
