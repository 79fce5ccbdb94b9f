/*
 * Stand-in for the device's demo mode library (DemoManager): demo mode is the global setting
 * "device_demo_mode".
 */
package com.amazon.kor.demo.lib;

import android.content.Context;
import android.provider.Settings;

public class DemoManager {
    private final Context mContext;

    public DemoManager(Context context) {
        mContext = context;
    }

    /** @return true when the device is in demo mode */
    public boolean isDemo() {
        return Settings.Global.getInt(mContext.getContentResolver(), "device_demo_mode", 0) == 1;
    }
}
