/*
 * Keeps each tracked manifest's latest download percentage and turns their sum into one overall
 * progress value, scaled so the maximum is Integer.MAX_VALUE; the getters report it, and both stay
 * 0 until the first status update.
 */
package amazon.device.restore.steps.ota;

import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateManifest;

import java.util.HashMap;
import java.util.Map;

/**
 * A status listener which will keep a running tally of progress from update statuses
 */
public class ProgressReportingUpdateStatusListener implements OTAController.UpdateStatusListener {

    private static final String TAG = ProgressReportingUpdateStatusListener.class
            .getSimpleName();

    /**
     * A later status for the same manifest replaces its earlier value, so each manifest counts
     * once in the total.
     */
    Map<UpdateManifest, Float> manifestToProgressMap = new HashMap<>();

    private int mMaxProgress = 0;
    private int mCurrentProgress = 0;

    @Override
    public void onStatusUpdate(OTAController.UpdateStatusListener.Status status) {
        Log.v(TAG, "Received status update.");
        manifestToProgressMap.put(status.getManifest(),
                status.getDownloadProgress());
        updateProgress();
    }

    private void updateProgress() {
        double maxProgress = 0;
        double currentProgress = 0;
        for (Float manifestProgress : manifestToProgressMap.values()) {
            // Each manifest adds 100, so values are read as percentages; for example, 50 and 100
            // give 150/200, which is 0.75 of the maximum.
            maxProgress += 100;
            currentProgress += manifestProgress;
        }
        mMaxProgress = Integer.MAX_VALUE;
        mCurrentProgress = (int) (currentProgress / maxProgress * mMaxProgress);
        Log.v(TAG, String.format("Updating progress. current:%d, max:%d",
                mCurrentProgress, mMaxProgress));
    }

    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }
}
