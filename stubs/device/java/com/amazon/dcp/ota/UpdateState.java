/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota): the state of an update.
 */
package com.amazon.dcp.ota;

public enum UpdateState {
    Downloaded, Failed, Deduped, Complete
}
