/*
 * Stand-in for the backup app's restore progress service (IProgressService): answers the restore
 * progress that the host's part sets.
 */
package devicehost;

import amazon.device.restore.IProgressService;

public class RestoreProgressService extends IProgressService.Stub {
    private int mCurrent;
    private int mMax;

    public synchronized void setProgress(int current, int max) {
        mCurrent = current;
        mMax = max;
    }

    @Override
    public synchronized int getCurrent() {
        return mCurrent;
    }

    @Override
    public synchronized int getMax() {
        return mMax;
    }
}
