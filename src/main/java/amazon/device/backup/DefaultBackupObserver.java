package amazon.device.backup;

/**
 * <p>
 * An implementation of the BackupObserver interface containing
 * empty implementations of all the specified methods. This class provides a base
 * class to quickly define a subclass without implementing all the method calls
 * that will not be used.
 * </p>
 */
@SuppressWarnings("UnusedDeclaration")
public class DefaultBackupObserver implements BackupObserver {

    /**
     * <p>
     * Does nothing.
     * </p>
     *
     * @param operation the operation that is starting.
     */
    @Override
    public void onOperationStart(BackupOperation operation) {
    }

    /**
     * <p>
     * Does nothing.
     * </p>
     *
     * @param operation the operation that has ended.
     * @param operationResult the final backup operation result.
     */
    @Override
    public void onOperationEnd(BackupOperation operation,
                               BackupOperationResult operationResult) {
    }
}
