package com.kwai.sdk.subbus.account.center.event;

/**
 * Posted by the usercenterclose bridge handler: the page asks the user center to close.
 */
public class UserCenterCloseEvent {
}
