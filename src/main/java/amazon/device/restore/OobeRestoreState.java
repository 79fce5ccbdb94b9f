/*
 * Reads and writes a per-profile restore state string kept in a profile-scoped setting. A read
 * reports COMPLETE whenever isOobeActive is false; otherwise it reports the stored value, or
 * INITIALIZING when none is stored. A write runs on an AsyncTask background thread, and the call
 * returns before the value is stored.
 */
package amazon.device.restore;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;

public final class OobeRestoreState
{
  public static final String COMPLETE = "COMPLETE";
  public static final String INITIALIZING = "INITIALIZING";
  /**
   * The setting key that holds the state; MultipleProfileHelper reads and writes it one profile at
   * a time.
   */
  private static final String RESTORE_STATE = "com.amazon.device.restore.state";
  public static final String RESTORING_BLOCKED = "RESTORING_BLOCKED";
  public static final String RESTORING_NON_BLOCKED = "RESTORING_NON_BLOCKED";
  private static final String TAG = OobeRestoreState.class.getSimpleName();
  
  private OobeRestoreState() {}
  
  public static String getRestoreStateForProfile(Context context, int profileId)
  {
    String state;
    if (isOobeActive(context, profileId))
    {
      state = MultipleProfileHelper.getStringForProfile(context.getContentResolver(), RESTORE_STATE, profileId);
      if (state == null) {
        state = INITIALIZING;
      }
    }
    else
    {
      state = COMPLETE;
    }
    return state;
  }
  
  private static boolean isOobeActive(Context context, int profileId)
  {
    // A stored isOOBEActive value decides on its own: "1" means active, and any other non-null
    // string means inactive.
    String isOobeActiveValue = MultipleProfileHelper.getStringForProfile(context.getContentResolver(), "isOOBEActive", profileId);
    if (isOobeActiveValue != null)
    {
      boolean oobeActive = isOobeActiveValue.equals("1");
      Log.i(TAG, String.format("TABLET, isOobeActive: %b", oobeActive));
      return oobeActive;
    }
    try
    {
      // Without that value, the global device_provisioned setting decides: 0 counts as active, any
      // other number as inactive, and a missing setting as inactive.
      int provisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned");
      boolean notProvisioned = provisioned == 0;
      Log.i(TAG, String.format("PHONE, DEVICE_PROVISIONED: %b", notProvisioned));
      return notProvisioned;
    }
    catch (Settings.SettingNotFoundException e)
    {
      Log.e(TAG, "Could not find DEVICE_PROVISIONED setting");
      return false;
    }
  }
  
  public static void setRestoreStateForCurrentProfile(final Context context, final String state)
  {
    new AsyncTask<Void, Void, Void>()
    {
      public Void doInBackground(Void... voids)
      {
        int currentProfile = MultipleProfileHelper.myProfileId();
        // The old state is read only for the log line; the write below does not depend on it.
        String currentState = OobeRestoreState.getRestoreStateForProfile(context, currentProfile);
        Log.i(OobeRestoreState.TAG, String.format("Old State: %s, New State: %s, Profile: %d", currentState, state, currentProfile));
        MultipleProfileHelper.putStringForProfile(context.getApplicationContext().getContentResolver(), RESTORE_STATE, state, currentProfile);
        return null;
      }
    }.execute();
  }
}
