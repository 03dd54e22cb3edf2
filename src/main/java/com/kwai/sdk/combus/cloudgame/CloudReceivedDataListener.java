/*
 * Two-step callback: isAcceptedCmd says whether a command is one this listener takes, and
 * onCloudReceivedData receives the command together with its data.
 */
package com.kwai.sdk.combus.cloudgame;

/**
 * Receives data the cloud service sends, for the commands it accepts. Called on the service's binder
 * thread.
 */
public interface CloudReceivedDataListener {

    boolean isAcceptedCmd(String cmd);

    void onCloudReceivedData(String cmd, String bizData);
}
