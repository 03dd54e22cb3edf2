package com.kwai.sdk.subbus.account.center.event;

/**
 * Posted by the accountDelete bridge handler after the account was deleted and logged out.
 */
public class AccountDeletedEvent {
}
