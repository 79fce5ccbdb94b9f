/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota): why an update check is made.
 */
package com.amazon.dcp.ota;

public enum UpdateCheckReason {
    UserInitiated
}
