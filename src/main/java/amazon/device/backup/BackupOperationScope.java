/*
 * Chooses between covering every package and covering only a listed set.
 */
package amazon.device.backup;

/**
 * <p>
 * Which packages an operation covers: every backed-up package, or the ones named in
 * {@link BackupOperationParameters#packages}.
 * </p>
 */
public enum BackupOperationScope {
    AllPackages,
    SelectedPackages
}
