/*
 * Caller-facing copy of a platform RestoreSet that keeps its token and name and turns the device
 * string into a Date.
 */
package amazon.device.restore;

import android.app.backup.RestoreSet;
import android.util.Log;

import java.util.Date;

public class AmazonRestoreSet
{
  private static final String TAG = AmazonRestoreSet.class.getSimpleName();
  public final String deviceName;
  public final Date lastBackupTime;
  public long token;
  
  AmazonRestoreSet(RestoreSet restoreSet)
  {
    // The epoch is the fallback for a null or unparseable value such as "abc", so those sets sort
    // last among newest-first results.
    Date lastBackup = new Date(0L);
    // the device field carries the last backup time in milliseconds
    try
    {
      if (restoreSet.device != null) {
        lastBackup = new Date(Long.parseLong(restoreSet.device));
      } else {
        Log.d(TAG, "error parsing date.  restoreSet.date was null");
      }
    }
    catch (NumberFormatException e)
    {
      Log.d(TAG, "error parsing date restoreSet's date string:" + restoreSet.device);
    }
    this.token = restoreSet.token;
    this.deviceName = restoreSet.name;
    this.lastBackupTime = lastBackup;
  }
}
