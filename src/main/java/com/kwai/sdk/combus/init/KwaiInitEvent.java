package com.kwai.sdk.combus.init;

/**
 * Posted on RxEventBus when KwaiSdkInitHelper.init has finished every step.
 */
public class KwaiInitEvent {
}
