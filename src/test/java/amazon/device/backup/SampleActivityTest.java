package amazon.device.backup;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import amazon.device.backup.manager.BackupImpl;
import amazon.device.backup.manager.BackupInfo;
import amazon.device.backup.manager.IAmazonBackupManager;
import amazon.device.backup.manager.IBackupOperation;

import devicehost.DeviceHost;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {

    @Test
    public void sampleListsAndRestoresThroughTheService() throws Exception {
        DeviceHost host = DeviceHost.install();
        IAmazonBackupManager service = mock(IAmazonBackupManager.class);
        BackupInfo info = new BackupInfo(4, "tablet", new Date(), true);
        when(service.getAvailableBackups("")).thenReturn(new BackupInfo[] {info});
        when(service.startRestore(4)).thenReturn(mock(IBackupOperation.class));
        AmazonBackupManagerTest.answerManagerBind(host.application, service);

        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).create().get();
        activity.listBackups();
        activity.startRestore(new BackupImpl(activity, info));

        verify(service).getAvailableBackups("");
        verify(service).startRestore(4);
    }
}
