/*
 * Groups constants and reflective helpers for working with the platform backup service. The nested
 * BackupManager class looks up restore-session methods on android.app.backup.BackupManager at run
 * time, invokes them on a given instance, and turns each reflection failure into an unchecked
 * RuntimeException. The other nested classes hold only string and int constants, and every nested
 * class has a private constructor so that none can be instantiated.
 */
package amazon.device.backup.utils;

import android.app.backup.RestoreSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BackupInternalHelper
{
  private BackupInternalHelper() {}
  
  public static final class AmazonBackupConstants
  {
    public static final String ACTION_BACKUP_PASS_FINISHED = "com.amazon.intent.action.BACKUP_PASS_FINISHED";
    public static final String ACTION_BACKUP_PASS_REQUEST_FAILED = "com.amazon.intent.action.BACKUP_PASS_REQUEST_FAILED";
    public static final String ACTION_BACKUP_PASS_STARTED = "com.amazon.intent.action.BACKUP_PASS_STARTED";
    @Deprecated
    public static final int BACKUP_FAILURE = 15;
    @Deprecated
    public static final int BACKUP_STARTED = 11;
    @Deprecated
    public static final String BACKUP_STATUS_INTENT_ACTION = "com.amazon.intent.action.BACKUP_STATUS_UPDATE";
    @Deprecated
    public static final String BACKUP_STATUS_NAME = "backupStatus";
    @Deprecated
    public static final int BACKUP_SUCCESS = 14;
    public static final String EXTRA_BACKUP_PASS_SUCCESSFUL = "backup_pass_successful";
    
    private AmazonBackupConstants() {}
  }
  
  public static final class BackupManager
  {
    private BackupManager() {}
    
    public static RestoreSession beginRestoreSession(android.app.backup.BackupManager backupManager)
    {
      try
      {
        // The method is resolved by name at run time, so if it is absent the failure shows up as
        // NoSuchMethodException when this is called, not when the class loads.
        Method method = android.app.backup.BackupManager.class.getMethod("beginRestoreSession");
        return (RestoreSession)method.invoke(backupManager);
      }
      catch (InvocationTargetException e)
      {
        // Unwraps the exception thrown by the invoked method itself, so callers see that cause
        // inside the RuntimeException rather than the reflection wrapper.
        throw new RuntimeException(e.getTargetException());
      }
      catch (IllegalAccessException e)
      {
        throw new RuntimeException(e);
      }
      catch (NoSuchMethodException e)
      {
        throw new RuntimeException(e);
      }
    }
    
    /**
     * Tries the method named beginRestoreSessionWhenAvailable first and, only on
     * NoSuchMethodException, tries the alternative with the same millisecondsToWait argument;
     * other failures are not retried.
     */
    public static RestoreSession beginRestoreSessionWhenAvailable(android.app.backup.BackupManager backupManager, long millisecondsToWait)
    {
      try
      {
        // Long.TYPE selects the overload with a primitive long parameter, and invoke unboxes the
        // boxed millisecondsToWait.
        Method method = android.app.backup.BackupManager.class.getMethod("beginRestoreSessionWhenAvailable", Long.TYPE);
        return (RestoreSession)method.invoke(backupManager, millisecondsToWait);
      }
      catch (InvocationTargetException e)
      {
        throw new RuntimeException(e.getTargetException());
      }
      catch (IllegalAccessException e)
      {
        throw new RuntimeException(e);
      }
      catch (NoSuchMethodException e)
      {
        // fall back to waitForRestoreSessionAndBeginNew when the method is missing
        return waitForRestoreSessionAndBeginNew(backupManager, millisecondsToWait);
      }
    }
    
    /**
     * Only beginRestoreSessionWhenAvailable reaches this, when its own method is missing; if this
     * method is missing too, the caller gets a RuntimeException.
     */
    private static RestoreSession waitForRestoreSessionAndBeginNew(android.app.backup.BackupManager backupManager, long millisecondsToWait)
    {
      try
      {
        Method method = android.app.backup.BackupManager.class.getMethod("waitForRestoreSessionAndBeginNew", Long.TYPE);
        return (RestoreSession)method.invoke(backupManager, millisecondsToWait);
      }
      catch (InvocationTargetException e)
      {
        throw new RuntimeException(e.getTargetException());
      }
      catch (IllegalAccessException e)
      {
        throw new RuntimeException(e);
      }
      catch (NoSuchMethodException e)
      {
        throw new RuntimeException(e);
      }
    }
  }
  
  public static final class BackupManagerService
  {
    public static final String PACKAGE_MANAGER_SENTINEL_NAME = "@pm@";
    
    private BackupManagerService() {}
  }
  
  public static final class Context
  {
    public static final String BACKUP_SERVICE = "backup";
    
    private Context() {}
  }
  
  public static final class Settings
  {
    private Settings() {}
    
    public static final class Secure
    {
      public static final String BACKUP_ENABLED = "backup_enabled";
      
      private Secure() {}
    }
  }
}
