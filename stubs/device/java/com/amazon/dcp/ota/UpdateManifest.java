/*
 * Stand-in for the device's OTA update service client (com.amazon.dcp.ota): one update that the
 * OTA service offers.
 */
package com.amazon.dcp.ota;

public class UpdateManifest {
    private final String mIdentifier;

    public UpdateManifest(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
