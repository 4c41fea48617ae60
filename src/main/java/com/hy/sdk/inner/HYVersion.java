/*
 * Holds the SDK version string that getSdkParams sends as sdk_version.
 */
package com.hy.sdk.inner;

public class HYVersion {
    public static final String VERSION = "20241203";
}
