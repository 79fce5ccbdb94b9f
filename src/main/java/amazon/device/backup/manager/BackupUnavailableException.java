/*
 * Checked exception whose three constructors pass a message, a cause, or both straight to
 * Exception, so callers must catch or declare it.
 */
package amazon.device.backup.manager;

public class BackupUnavailableException extends Exception
{
	public BackupUnavailableException(final String detailMessage)
	{
		super(detailMessage);
	}

	public BackupUnavailableException(final String detailMessage, final Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public BackupUnavailableException(final Throwable throwable)
	{
		super(throwable);
	}
}
