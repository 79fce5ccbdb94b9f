package amazon.device.backup;

import java.util.Date;

/**
 * <p>
 * A Parameter object allows to express the parameters and constraints of a
 * backup or restore operation. You can also specify a baseline date, the
 * scope of the operation and the transport used. Finally you can
 * define whether a backup should be run only while in idle state and the
 * network types that may be used.
 * </p>
 */
@SuppressWarnings("UnusedDeclaration")
public class BackupOperationParameters {

    /**
     * <p>
     * The type of operation to be performed (see
     * {@link BackupOperationType}).
     * </p>
     *
     */
    public BackupOperationType type;
    /**
     * <p>
     * The baseline date (UTC) after which the operation is supposed to start.
     * </p>
     */
    public Date minStartTimeUtc;

    /**
     * <p>
     * The scope of the operation.
     * </p>
     */
    public BackupOperationScope scope;

    /**
     * <p>
     * The packages the operation applies to.
     * </p>
     */
    public PackageIdentifier[] packages;

    /**
     * <p>
     * A human-friendly string to describe the transport.
     * </p>
     */
    public String transportName;

    /**
     * <p>
     * Set to true if you only want to make a backup if the device is in idle
     * state.
     * </p>
     */
    public boolean idleRequired;

    /**
     * <p>
     * The network types the operation is restricted to.
     * </p>
     */
    public int[] allowedNetworkTypes;
}
