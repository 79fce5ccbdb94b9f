/*
 * Intent action, extra and restore-content string constants for the restore flow, gathered in a
 * class that cannot be instantiated. The values are fixed strings, so every sender and receiver
 * must use these exact names to match.
 */
package amazon.device.restore;

public final class AmazonRestoreConstants
{
  public static final String ACTION_NO_RESTORE = "com.amazon.device.restore.intent.NO_RESTORE";
  public static final String EXTRA_RESTORE_CONTENT = "com.amazon.device.restore.intent.EXTRA_RESTORE_CONTENT";
  public static final String INITIATE_CONTENT_RESTORE = "com.amazon.device.restore.INITIATE_CONTENT_RESTORE";
  public static final String RESTORE_CONTENT_AUDIO_BOOKS = "com.amazon.device.restore.intent.RESTORE_CONTENT_AUDIO_BOOKS";
  public static final String RESTORE_CONTENT_BOOKS = "com.amazon.device.restore.intent.RESTORE_CONTENT_BOOKS";
  public static final String RESTORE_CONTENT_MUSIC = "com.amazon.device.restore.intent.RESTORE_CONTENT_MUSIC";
  public static final String RESTORE_CONTENT_VIDEO = "com.amazon.device.restore.intent.RESTORE_CONTENT_VIDEO";
  
  private AmazonRestoreConstants() {}
}
