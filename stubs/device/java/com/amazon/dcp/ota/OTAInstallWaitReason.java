/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota): a reason the device gives not to install an update now.
 */
package com.amazon.dcp.ota;

public enum OTAInstallWaitReason {
    LowBatt, NotEnoughDiskSpace
}
