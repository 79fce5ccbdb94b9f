/*
 * Restore entry point for callers that hold android.permission.BACKUP, which is checked in the
 * constructor and again in each public method. getAvailableRestoreSets opens a session through
 * DataRestoreUtil, converts and sorts the platform restore sets, and hands them to the caller's
 * observer. restore stores a new RestoreStepsExecutor in mRestoreExecutor, and the progress and
 * cancel methods delegate to it, returning defaults before any restore has started.
 */
package amazon.device.restore;

import amazon.device.restore.steps.RestoreStepsExecutor;
import amazon.device.restore.steps.data.DataRestoreUtil;

import android.app.backup.RestoreObserver;
import android.app.backup.RestoreSession;
import android.app.backup.RestoreSet;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Comparator;

public class AmazonRestoreSession
{
  public static final int ERROR_CODE_ANDROID_BACKUP_MANAGER = -1;
  public static final int ERROR_CODE_LOW_BATTERY = -102;
  public static final int ERROR_CODE_NOT_ENOUGH_SPACE = -103;
  public static final int ERROR_CODE_NO_RESTORE_DATA = -107;
  public static final int ERROR_CODE_OTA_CONTROLLER_UNAVAILABLE = -104;
  public static final int ERROR_CODE_OTA_FAILED = -106;
  public static final int ERROR_CODE_PREVIOUS_OPERATION_IN_PROGRESS = -100;
  public static final int ERROR_CODE_RESTORE_WITH_NO_RESTORE_SET = -101;
  public static final int ERROR_CODE_TRANSPORT_ERROR = 1;
  public static final int ERROR_CODE_UPDATES_REQUIRED = -105;
  private static final String REQUIRED_PERMISSION = "android.permission.BACKUP";
  private static final String TAG = AmazonRestoreSession.class.getSimpleName();
  private final Context mContext;
  RestoreStepsExecutor mRestoreExecutor;
  
  public AmazonRestoreSession(Context context)
  {
    // The check applies to the application context, so a null result is caught here; a null
    // context argument fails earlier, with a NullPointerException on the call.
    this.mContext = context.getApplicationContext();
    if (this.mContext == null) {
      throw new RuntimeException("context cannot be null");
    }
    this.mContext.enforceCallingOrSelfPermission(REQUIRED_PERMISSION, "must have android.permission.BACKUP permission");
  }
  
  public int getAvailableRestoreSets(final AmazonRestoreObserver observer)
  {
    this.mContext.enforceCallingOrSelfPermission(REQUIRED_PERMISSION, "must have android.permission.BACKUP permission");
    final RestoreSession session = DataRestoreUtil.getSession(this.mContext);
    int errorCode;
    if (session == null) {
      // A null session is treated as another operation already holding it, so the caller gets -100
      // and the observer is never called.
      errorCode = ERROR_CODE_PREVIOUS_OPERATION_IN_PROGRESS;
    }
    else
    {
      errorCode = session.getAvailableRestoreSets(new RestoreObserver()
      {
        public void restoreSetsAvailable(RestoreSet[] result)
        {
          AmazonRestoreSet[] amazonResult = null;
          if (result != null)
          {
            amazonResult = new AmazonRestoreSet[result.length];
            for (int i = 0; i < result.length; i++) {
              amazonResult[i] = new AmazonRestoreSet(result[i]);
            }
            // newest backup first
            Arrays.sort(amazonResult, new Comparator<AmazonRestoreSet>()
            {
              public int compare(AmazonRestoreSet first, AmazonRestoreSet second)
              {
                // The arguments are compared in reverse to get a descending order: backups at
                // times 1000 and 2000 come out as 2000, then 1000.
                return second.lastBackupTime.compareTo(first.lastBackupTime);
              }
            });
          }
          observer.restoreSetsAvailable(amazonResult);
          // On a zero return the session stays open until this callback closes it, after the
          // observer has run.
          session.endRestoreSession();
        }
      });
      // A nonzero return closes the session at once so that it is not left open, and the code goes
      // back to the caller unchanged.
      if (errorCode != 0) {
        session.endRestoreSession();
      }
    }
    return errorCode;
  }
  
  public int getCurrentProgress()
  {
    this.mContext.enforceCallingOrSelfPermission(REQUIRED_PERMISSION, "must have android.permission.BACKUP permission");
    // Stays 0 until restore has created an executor; getMaxProgress behaves the same way.
    int currentProgress = 0;
    if (this.mRestoreExecutor != null) {
      currentProgress = this.mRestoreExecutor.getCurrentProgress();
    } else {
      Log.d(TAG, "called getCurrentProgress with no ProgressReporter set");
    }
    return currentProgress;
  }
  
  public int getMaxProgress()
  {
    this.mContext.enforceCallingOrSelfPermission(REQUIRED_PERMISSION, "must have android.permission.BACKUP permission");
    int maxProgress = 0;
    if (this.mRestoreExecutor != null) {
      maxProgress = this.mRestoreExecutor.getMaxProgress();
    } else {
      Log.d(TAG, "called getMaxProgress with no ProgressReporter set");
    }
    return maxProgress;
  }
  
  public void restore(long amazonRestoreSetToken, AmazonRestoreObserver observer)
  {
    this.mContext.enforceCallingOrSelfPermission(REQUIRED_PERMISSION, "must have android.permission.BACKUP permission");
    synchronized (this)
    {
      Log.d(TAG, "starting restore");
      // Each call replaces the previous executor, so later progress and cancel calls see only the
      // newest one.
      this.mRestoreExecutor = new RestoreStepsExecutor(this.mContext, this, amazonRestoreSetToken, observer);
    }
  }
  
  public boolean tryToCancel()
  {
    this.mContext.enforceCallingOrSelfPermission(REQUIRED_PERMISSION, "must have android.permission.BACKUP permission");
    synchronized (this)
    {
      // With no restore started there is nothing to stop, so cancellation reports true.
      boolean cancelled = true;
      if (this.mRestoreExecutor != null) {
        cancelled = this.mRestoreExecutor.tryToCancel();
      }
      return cancelled;
    }
  }
}
