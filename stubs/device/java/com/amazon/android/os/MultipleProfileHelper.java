/*
 * Stand-in for the device's per-profile settings helper (MultipleProfileHelper): string settings
 * kept in Settings.Secure for each profile's user.
 */
package com.amazon.android.os;

import android.content.ContentResolver;
import android.os.UserHandle;
import android.provider.Settings;

public final class MultipleProfileHelper {

    private MultipleProfileHelper() {
    }

    public static String getStringForProfile(ContentResolver resolver, String name, int profileId) {
        return Settings.Secure.getStringForUser(resolver, name, profileId);
    }

    public static boolean putStringForProfile(ContentResolver resolver, String name, String value, int profileId) {
        return Settings.Secure.putStringForUser(resolver, name, value, profileId);
    }

    /** @return the profile of the calling user */
    public static int myProfileId() {
        return UserHandle.myUserId();
    }
}
