package amazon.device.restore.steps.ota;

import amazon.device.restore.AmazonRestoreSession;

import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAInstallWaitReason;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a UpdateStatusListener which does the following: <br>
 * <li>Immediately installs downloaded updates, if OTA controller thinks it's a good idea
 * <li>Notifies observer with update events
 * <li>Notifies if restore step executor of failure or success of updates
 * @see OTAController.UpdateStatusListener
 */
public class InstallOnDownloadedUpdateStatusListener implements OTAController.UpdateStatusListener {

    private static final String TAG = RestoreStepOTA.class.getSimpleName()
            + InstallOnDownloadedUpdateStatusListener.class.getSimpleName();

    final OTAController mController;

    final Map<UpdateManifest, UpdateState> mManifestToStatusMap;
    final RestoreStepOTA mRestoreStepOTA;

    public InstallOnDownloadedUpdateStatusListener(RestoreStepOTA restoreStepOTA,
            OTAController controller, List<UpdateManifest> manifests) {
        this.mRestoreStepOTA = restoreStepOTA;
        this.mController = controller;
        this.mManifestToStatusMap = new HashMap<>();

        // initialize map with null statuses
        for (UpdateManifest manifest : manifests) {
            // A null value means no status has arrived yet. allUpdatesComplete counts it as not
            // complete, so completion cannot fire until every listed manifest has reported.
            this.mManifestToStatusMap.put(manifest, null);
        }
    }

    @Override
    public void onStatusUpdate(OTAController.UpdateStatusListener.Status status) {
        // The status is forwarded before handling, so the executor sees it even if handling throws
        // OTAUnavailableException.
        mRestoreStepOTA.sendStatusUpdateToObserver(status);
        try {
            handleStatus(status.getManifest(), status.getState());
        } catch (OTAUnavailableException e) {
            Log.wtf(TAG, "Finishing restore, OTAController is unavailable!");
            mRestoreStepOTA.finishRestoreWithError(AmazonRestoreSession.ERROR_CODE_OTA_CONTROLLER_UNAVAILABLE);
        }

        // An empty map counts as complete, so once every manifest has failed or been deduped, the
        // step restarts through notifyUpdatesComplete.
        if (allUpdatesComplete(mManifestToStatusMap)) {
            mRestoreStepOTA.notifyUpdatesComplete();
        }
    }

    void handleStatus(UpdateManifest manifest, UpdateState state) throws
    OTAUnavailableException {
        // update map
        mManifestToStatusMap.put(manifest, state);

        if (state == UpdateState.Downloaded) {
            // Only LowBatt and NotEnoughDiskSpace stop the install. Any other wait reason still
            // leads to startInstallUpdates.
            List<OTAInstallWaitReason> reasons = mController
                    .getReasonsNotToInstallUpdates(manifest);
            // This check also ends the restore with an error code when it returns true.
            if (!restoreEndedCantInstallUpdate(reasons)) {
                Log.i(TAG, "Starting install of updates for manifest: " + manifest.getIdentifier());
                mController.startInstallUpdates(manifest);
            }
        }
        // A failed manifest is dropped from the tracked set without ending the restore.
        if (state == UpdateState.Failed) {
            Log.e(TAG, String.format("Manifest %s failed",
                    manifest.getIdentifier()));
            mManifestToStatusMap.remove(manifest);
        }

        if (state == UpdateState.Deduped) {
            Log.i(TAG, String.format("Removing deduped manifest %s from list of updates to install",
                    manifest.getIdentifier()));
            mManifestToStatusMap.remove(manifest);
        }

        if (state == UpdateState.Complete) {
            Log.i(TAG, String.format("Update is complete, removing manifest %s from " +
                    "list of updates to install",
                    manifest.getIdentifier()));
            // Complete entries stay in the map, because allUpdatesComplete needs every remaining
            // value to be Complete.
            mManifestToStatusMap.put(manifest, state);
        }
    }

    /**
     * Check if any reason not to install means we need to end the restore. Specifically, is this
     * reason due to the device state, or is it due to environmental factors.
     *
     * @param reasons
     *            List of reasons why not to install that are returned by
     *            OTAController
     * @return true if we can't install the update, false if we can
     */
    boolean restoreEndedCantInstallUpdate(List<OTAInstallWaitReason> reasons) {
        // LowBatt is checked first, so when both reasons are present the error is -102, not -103.
        boolean cantInstall = true;
        if (reasons.contains(OTAInstallWaitReason.LowBatt)) {
            Log.e(TAG, "Ending restore. Can't install updates because low battery");
            mRestoreStepOTA
                    .finishRestoreWithError(AmazonRestoreSession.ERROR_CODE_LOW_BATTERY);
        } else if (reasons.contains(OTAInstallWaitReason.NotEnoughDiskSpace)) {
            Log.e(TAG, "Ending restore. Can't install updates because not enough space");
            mRestoreStepOTA.finishRestoreWithError(AmazonRestoreSession.ERROR_CODE_NOT_ENOUGH_SPACE);
        } else {
            cantInstall = false;
        }
        return cantInstall;
    }

    /**
     * Returns true for an empty map, because the loop never runs.
     */
    boolean allUpdatesComplete(Map<UpdateManifest, UpdateState> manifestsToStatusMap) {
        boolean allComplete = true;
        for (UpdateState state : manifestsToStatusMap.values()) {
            // Don't count null status, we didn't get a status for the manifest yet:
            // it can't be complete.
            if (state != UpdateState.Complete) {
                allComplete = false;
                break;
            }
        }
        if (allComplete) {
            Log.i(TAG, "All updates complete!");
        }
        return allComplete;
    }
}
