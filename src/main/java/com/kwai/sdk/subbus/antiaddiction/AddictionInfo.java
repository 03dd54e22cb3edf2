/*
 * Holds anti-addiction data parsed by Gson: a status, the seconds of play left, a remind type and
 * a message. The status and remind checks compare against the constants declared here.
 * enterAdditionStatus is the one method that changes the state after parsing.
 */
package com.kwai.sdk.subbus.antiaddiction;

import com.google.gson.annotations.SerializedName;

/**
 * 防沉迷信息, from the login answer and from the user status query.
 * status: normal, time left (a countdown of leftInterval seconds runs until addiction), or
 * addiction. remindType says how the player is told: not at all, by a toast or by a dialog.
 */
public class AddictionInfo {

    /**
     * Status codes: with 1, leftInterval counts down; with 2, play time has run out.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_TIME_LEFT = 1;
    public static final int STATUS_ADDICTION = 2;

    /**
     * Remind codes: a remindType outside 0 to 2 makes both isToastRemind and isAlertRemind return
     * false, so it is treated like REMIND_NONE.
     */
    public static final int REMIND_NONE = 0;
    public static final int REMIND_TOAST = 1;
    public static final int REMIND_ALERT = 2;

    @SerializedName("status")
    private int status;

    /**
     * 剩余可玩时长，秒
     */
    @SerializedName("leftInterval")
    private long leftInterval;

    @SerializedName("remindType")
    private int remindType;

    @SerializedName("message")
    private String message;

    /**
     * True only for status 1; a missing "status" key parses as 0, which is normal status.
     */
    public boolean isTimeLeftStatus() {
        return status == STATUS_TIME_LEFT;
    }

    public boolean isAdditionStatus() {
        return status == STATUS_ADDICTION;
    }

    /**
     * The countdown ended: the player is now in addiction status with no time left.
     */
    public void enterAdditionStatus() {
        // Example: a player at status 1 with 300 seconds left ends up here; afterwards
        // isAdditionStatus is true, isTimeLeftStatus is false and getAdditionLeftInterval returns
        // 0.
        status = STATUS_ADDICTION;
        leftInterval = 0;
    }

    /**
     * Returns the seconds left in the play time, for example 300, or 0 once enterAdditionStatus
     * has run.
     */
    public long getAdditionLeftInterval() {
        return leftInterval;
    }

    public boolean isToastRemind() {
        return remindType == REMIND_TOAST;
    }

    public boolean isAlertRemind() {
        return remindType == REMIND_ALERT;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AddictionInfo{" +
                "status=" + status +
                ", leftInterval=" + leftInterval +
                ", remindType=" + remindType +
                ", message='" + message + '\'' +
                '}';
    }
}
