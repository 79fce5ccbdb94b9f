package amazon.device.restore.steps;

/**
 * An interface for a particular step of the restore process, since we are doing a
 * combination of OTA + data restore, we need to manage the state of a
 * particular step and it's cancellation / start
 *
 */
public interface RestoreStep {

    /**
     * Progress of this step alone. The executor reads it only from the step that is currently
     * running.
     */
    int getMaxProgress();
    int getCurrentProgress();

    /**
     * Start executing this step of the restore process
     */
    void start();

    /**
     * Try to cancel the execution of this step
     * @return true if we succeeded canceling this step
     *         false otherwise
     */
    boolean tryToCancel();
}
