/*
 * Checks how the setup restore state is read for a profile. While the profile's isOOBEActive value
 * is "1", the stored state is returned, starting at INITIALIZING, and any other value reads as
 * COMPLETE. When the profile has no value at all, the global device_provisioned setting decides.
 */
package amazon.device.restore;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.amazon.android.os.MultipleProfileHelper;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OobeRestoreStateTest {
    private Context context;
    private ContentResolver resolver;
    private int profile;

    @Before
    public void setUp() {
        context = DeviceHost.install().application;
        resolver = context.getContentResolver();
        profile = MultipleProfileHelper.myProfileId();
    }

    private String state() {
        return OobeRestoreState.getRestoreStateForProfile(context, profile);
    }

    @Test
    public void storedStateIsReadWhileSetupIsActive() {
        MultipleProfileHelper.putStringForProfile(resolver, "isOOBEActive", "1", profile);
        assertEquals(OobeRestoreState.INITIALIZING, state());

        // Setting the state for the current profile is visible when reading by the explicit
        // profile id, since both name the same profile here.
        OobeRestoreState.setRestoreStateForCurrentProfile(context, OobeRestoreState.RESTORING_BLOCKED);
        assertEquals(OobeRestoreState.RESTORING_BLOCKED, state());

        // Clearing the active flag overrides the stored RESTORING_BLOCKED, which then reads as
        // COMPLETE.
        MultipleProfileHelper.putStringForProfile(resolver, "isOOBEActive", "0", profile);
        assertEquals(OobeRestoreState.COMPLETE, state());
    }

    @Test
    public void withoutProfileValueDeviceProvisioningDecides() {
        // No device_provisioned setting at first.
        assertEquals(OobeRestoreState.COMPLETE, state());

        // Provisioned 0 reads as still initializing, while 1 reads as complete, matching the
        // default when the setting is missing.
        Settings.Global.putInt(resolver, "device_provisioned", 0);
        assertEquals(OobeRestoreState.INITIALIZING, state());

        Settings.Global.putInt(resolver, "device_provisioned", 1);
        assertEquals(OobeRestoreState.COMPLETE, state());
    }
}
