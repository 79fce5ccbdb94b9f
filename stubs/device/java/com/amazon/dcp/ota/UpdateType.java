/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota): the kind of an update.
 */
package com.amazon.dcp.ota;

public enum UpdateType {
    App, OS
}
