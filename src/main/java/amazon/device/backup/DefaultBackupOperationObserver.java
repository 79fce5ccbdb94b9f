/*
 * Implements every BackupOperationObserver callback as an empty method, so a subclass overrides
 * only the events it needs and ignores the rest.
 */
package amazon.device.backup;

/**
 * An implementation of the BackupOperationObserver interface with empty
 * methods.
 */
@SuppressWarnings({"UnusedDeclaration", "AbstractClassNeverImplemented"})
public
class DefaultBackupOperationObserver
        implements BackupOperationObserver {

    @Override
    public void onStart(int numberOfPackages) {}

    @Override
    public void onPause() {}

    @Override
    public void onError(int errorCode, boolean isRecoverable) {}

    @Override
    public void onResume(int packageIndex, String packageName) {}

    @Override
    public void onUpdate(int packageIndex, String packageName) {}

    // onFinished does nothing here too, so a subclass that needs the final result must override
    // it.
    @Override
    public void onFinished(BackupOperationResult result) {}
}
