/*
 * Covers the system-update step that runs before the data restore. setUp publishes one OS update
 * manifest and a restore set. A restore then either hands the updates to an observer that installs
 * them itself, or downloads and installs them, reporting status, before restoring data. Tests
 * steer the static update controller with install-blocking reasons, an unreachable service or
 * cancellation, and check the finish codes and whether the update is still published. The last two
 * tests drive the install and progress listeners directly.
 */
package amazon.device.restore.steps.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import amazon.device.restore.AmazonRestoreObserver;
import amazon.device.restore.AmazonRestoreSession;
import amazon.device.restore.steps.data.DataRestoreUtil;

import android.app.backup.BackupManager;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAInstallWaitReason;
import com.amazon.dcp.ota.UpdateCheckReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import devicehost.DeviceHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdatesTest {
    private static final long TOKEN = 5L;
    /**
     * Both update types are queried so that a still-published update of either kind is found.
     */
    private static final UpdateType[] ALL_TYPES = {UpdateType.App, UpdateType.OS};

    private DeviceHost host;
    private AmazonRestoreSession session;
    private final UpdateManifest os = new UpdateManifest("os-2");
    private final List<String> heard = new ArrayList<>();

    private final AmazonRestoreObserver plainObserver = new AmazonRestoreObserver() {
        @Override
        public void blockingForOTA() {
            heard.add("blocking");
        }

        @Override
        public void onOtaStatusUpdate(OTAController.UpdateStatusListener.Status status) {
            heard.add(status.getManifest().getIdentifier() + " " + status.getState());
        }

        @Override
        public void restoreStarting(int numPackages) {
            heard.add("starting " + numPackages);
        }

        @Override
        public void restoreFinished(int error) {
            heard.add("finished " + error);
        }
    };

    @Before
    public void setUp() {
        host = DeviceHost.install();
        DataRestoreUtil.resetSession();
        shadowOf(new BackupManager(host.application)).addAvailableRestoreSets(TOKEN, Arrays.asList("com.example.notes"));
        host.newRestoreSession();
        session = new AmazonRestoreSession(host.application);
        // A published update stays listed until it is installed, so publishedUpdates shows whether
        // the restore installed it.
        OTAController.publishUpdate(os);
    }

    private List<UpdateManifest> publishedUpdates() throws Exception {
        return new OTAController(host.application).checkForUpdates(UpdateCheckReason.UserInitiated, ALL_TYPES);
    }

    @Test
    public void observerThatInstallsUpdatesGetsThemAndNoFinish() throws Exception {
        final List<UpdateManifest> required = new ArrayList<>();
        // An observer that overrides updatesRequired receives the manifests itself. The restore
        // then neither installs nor finishes, so the update stays published and nothing is heard.
        session.restore(TOKEN, new AmazonRestoreObserver() {
            @Override
            public void updatesRequired(List<UpdateManifest> manifests) {
                required.addAll(manifests);
            }

            @Override
            public void restoreFinished(int error) {
                heard.add("finished " + error);
            }
        });
        idleMainLooper();

        assertEquals(List.of(os), required);
        assertTrue(heard.isEmpty());
        assertEquals(List.of(os), publishedUpdates());
    }

    @Test
    public void updatesInstallThenDataRestoreRuns() throws Exception {
        session.restore(TOKEN, plainObserver);
        idleMainLooper();

        // The plain observer hears the block notice, then os-2 downloaded and complete, then the
        // one-package data restore finishing with 0. Afterwards the update is no longer published.
        assertEquals(List.of("blocking", "os-2 Downloaded", "os-2 Complete", "starting 1", "finished 0"), heard);
        assertTrue(publishedUpdates().isEmpty());
    }

    @Test
    public void deviceStateStopsTheInstall() throws Exception {
        // With two reasons not to install, the restore ends with -102.
        OTAController.setReasonsNotToInstall(OTAInstallWaitReason.NotEnoughDiskSpace, OTAInstallWaitReason.LowBatt);
        session.restore(TOKEN, plainObserver);
        idleMainLooper();
        assertEquals("finished -102", heard.get(heard.size() - 1));
        // After the refused install, cancelling answers true, and a repeated call answers the
        // same.
        assertTrue(session.tryToCancel());
        assertTrue(session.tryToCancel());
        // The download was reported whole before the install was refused.
        assertEquals(Integer.MAX_VALUE, session.getCurrentProgress());
        assertEquals(Integer.MAX_VALUE, session.getMaxProgress());

        heard.clear();
        // With disk space as the only reason, the restore ends with -103 and the update remains
        // published.
        OTAController.setReasonsNotToInstall(OTAInstallWaitReason.NotEnoughDiskSpace);
        session.restore(TOKEN, plainObserver);
        idleMainLooper();
        assertEquals("finished -103", heard.get(heard.size() - 1));
        assertEquals(List.of(os), publishedUpdates());
    }

    @Test
    public void unreachableOtaServiceEndsAfterThreeTries() {
        OTAController.setReachable(false);
        // An unreachable update service ends the restore with -104 and no other callback.
        session.restore(TOKEN, plainObserver);
        idleMainLooper();
        assertEquals(List.of("finished -104"), heard);
    }

    @Test
    public void cancelDuringUpdatesClosesTheController() throws Exception {
        session.restore(TOKEN, plainObserver);
        // Cancelling right after the start, before the looper runs, stops after the block notice:
        // no status and no finish are reported, and the update stays published.
        assertTrue(session.tryToCancel());
        idleMainLooper();

        assertEquals(List.of("blocking"), heard);
        assertEquals(List.of(os), publishedUpdates());
    }

    @Test
    public void failedAndDedupedUpdatesDoNotHoldBackCompletion() {
        final int[] completions = new int[1];
        // A step built with null collaborators and overridden hooks counts completions, so the
        // listener can be fed statuses by hand.
        RestoreStepOTA step = new RestoreStepOTA(host.application, null, null, null, null) {
            @Override
            void sendStatusUpdateToObserver(OTAController.UpdateStatusListener.Status status) {
            }

            @Override
            void notifyUpdatesComplete() {
                completions[0]++;
            }
        };
        UpdateManifest app = new UpdateManifest("app-1");
        UpdateManifest other = new UpdateManifest("app-2");
        // The listener waits on all three manifests, and a failed or deduped manifest counts as
        // settled. Completion fires only once the last of the three, other, is deduped.
        InstallOnDownloadedUpdateStatusListener listener =
                new InstallOnDownloadedUpdateStatusListener(step, null, Arrays.asList(os, app, other));

        listener.onStatusUpdate(new OTAController.UpdateStatusListener.Status(app, UpdateState.Failed, 0f));
        listener.onStatusUpdate(new OTAController.UpdateStatusListener.Status(os, UpdateState.Complete, 100f));
        assertEquals(0, completions[0]);
        listener.onStatusUpdate(new OTAController.UpdateStatusListener.Status(other, UpdateState.Deduped, 0f));
        assertEquals(1, completions[0]);
    }

    @Test
    public void downloadProgressIsScaledToIntegerRange() {
        // Each manifest's percentage is averaged and scaled so that 100% overall maps to
        // Integer.MAX_VALUE. Here 50 and 100 average to 75, which gives 0.75 of the maximum.
        ProgressReportingUpdateStatusListener progress = new ProgressReportingUpdateStatusListener();
        progress.onStatusUpdate(new OTAController.UpdateStatusListener.Status(os, UpdateState.Downloaded, 50f));
        progress.onStatusUpdate(new OTAController.UpdateStatusListener.Status(
                new UpdateManifest("app-1"), UpdateState.Downloaded, 100f));

        assertEquals(Integer.MAX_VALUE, progress.getMaxProgress());
        assertEquals((int) (0.75 * Integer.MAX_VALUE), progress.getCurrentProgress());
    }
}
