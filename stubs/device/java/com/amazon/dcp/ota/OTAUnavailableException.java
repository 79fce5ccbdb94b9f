/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota): thrown when the OTA
 * service cannot be reached.
 */
package com.amazon.dcp.ota;

public class OTAUnavailableException extends Exception {
    public OTAUnavailableException(String message) {
        super(message);
    }
}
