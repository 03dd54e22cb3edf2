/*
 * Pins the version name returned by KwaiSdk.getSdkVersionName to one exact string.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KwaiSdkVersionTest {

    @Test
    public void versionIsReadFromTheConstantsClass() {
        assertEquals("1.5.0.6535048-full", KwaiSdk.getSdkVersionName());
    }
}
