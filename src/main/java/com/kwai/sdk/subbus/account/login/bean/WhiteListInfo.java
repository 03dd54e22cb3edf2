/*
 * Carries the white-list uid as a public field that callers read or set directly; it stays null
 * until set, and toString then shows uid='null'.
 */
package com.kwai.sdk.subbus.account.login.bean;

/**
 * White-list info given to the game; uid is set only when the global config allows transfer.
 */
public class WhiteListInfo {
    public String uid;

    @Override
    public String toString() {
        return "WhiteListInfo{uid='" + uid + "'}";
    }
}
