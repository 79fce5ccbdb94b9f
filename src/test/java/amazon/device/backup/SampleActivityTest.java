/*
 * Checks the sample activity against the manager service. One test routes the activity's listing
 * and restore calls to a mocked service through the bind helper from the manager tests. The other
 * drives the activity's progress loader with mocked operation and progress objects, idling the
 * main looper to show that polling refreshes progress while the activity lives and stops once it
 * is destroyed.
 */
package amazon.device.backup;

import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import amazon.device.backup.manager.BackupImpl;
import amazon.device.backup.manager.BackupInfo;
import amazon.device.backup.manager.IAmazonBackupManager;
import amazon.device.backup.manager.IBackupOperation;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.os.Looper;

import devicehost.DeviceHost;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {

    @Test
    public void sampleListsAndRestoresThroughTheService() throws Exception {
        DeviceHost host = DeviceHost.install();
        IAmazonBackupManager service = mock(IAmazonBackupManager.class);
        // Backup id 4 ties the listed entry to the startRestore(4) stub, so the final verify
        // proves the activity passed the id through.
        BackupInfo info = new BackupInfo(4, "tablet", new Date(), true);
        // The activity lists with an empty account string; a different argument would miss this
        // stub and get null.
        when(service.getAvailableBackups("")).thenReturn(new BackupInfo[] {info});
        when(service.startRestore(4)).thenReturn(mock(IBackupOperation.class));
        AmazonBackupManagerTest.answerManagerBind(host.application, service);

        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).create().get();
        activity.listBackups();
        activity.startRestore(new BackupImpl(activity, info));

        verify(service).getAvailableBackups("");
        verify(service).startRestore(4);
    }

    @Test
    public void progressPollingStopsWhenTheActivityIsDestroyed() {
        DeviceHost.install();
        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).create();
        SampleActivity activity = controller.get();
        BackupOperation operation = mock(BackupOperation.class);
        BackupOperationProgress progress = mock(BackupOperationProgress.class);
        when(operation.getProgress()).thenReturn(progress);
        // Registers a progress loader under id 1 that wraps the mocked operation. The callbacks
        // are empty because only calls on the progress mock are checked.
        activity.getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<BackupOperationProgress>() {
            @Override
            public Loader<BackupOperationProgress> onCreateLoader(int id, Bundle args) {
                return new SampleActivity.BackupRestoreOperationProgressLoader(activity, operation);
            }

            @Override
            public void onLoadFinished(Loader<BackupOperationProgress> loader, BackupOperationProgress data) {
            }

            @Override
            public void onLoaderReset(Loader<BackupOperationProgress> loader) {
            }
        });

        activity.pollForProgress();
        // One second of looper time lets polling run at least once and call refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify(progress, atLeastOnce()).refresh();
        controller.destroy();
        // The second after destroy flushes anything already queued. Invocations are then cleared
        // so that only calls in the following second count, and there must be none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clearInvocations(progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verifyNoInteractions(progress);
    }
}
