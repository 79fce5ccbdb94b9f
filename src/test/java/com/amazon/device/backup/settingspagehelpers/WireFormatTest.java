/*
 * Checks that the backup Parcelables and AIDL interfaces survive the binder wire format. Each
 * Parcelable is written with writeToParcel and read back through its CREATOR. Each interface is
 * reached through RemoteBinder, so asInterface yields a Proxy that parcels every argument and
 * reply. The three callback stubs append one line per call to heard, and each test compares that
 * list, in order, with the calls it expects. setUp calls DeviceHost.install() before every test,
 * and the tests reach its backupAppService, restoreProgressService and application.
 */
package com.amazon.device.backup.settingspagehelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import amazon.device.backup.BackupOperationResult;
import amazon.device.backup.BackupOperationType;
import amazon.device.backup.PackageIdentifier;
import amazon.device.backup.manager.BackupInfo;
import amazon.device.backup.manager.BackupOperationProgressInfo;
import amazon.device.backup.manager.IAmazonBackupManager;
import amazon.device.backup.manager.IBackupListener;
import amazon.device.backup.manager.IBackupOperation;
import amazon.device.backup.manager.IBackupOperationObserver;
import amazon.device.backup.progress.Progress;
import amazon.device.restore.IProgressService;

import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import devicehost.DeviceHost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.RemoteBinder;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
    private DeviceHost host;
    /**
     * Callback lines in arrival order. JUnit makes a new instance for each test method, so the
     * list starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        host = DeviceHost.install();
    }

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, and reads it
     * back. A ClassLoaderCreator gets this class's loader so that nested Parcelables can be found.
     * The parcel is recycled even when reading throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator instanceof Parcelable.ClassLoaderCreator
                    ? ((Parcelable.ClassLoaderCreator<T>) creator).createFromParcel(parcel, WireFormatTest.class.getClassLoader())
                    : creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Turns each observer call into one line of heard. String concatenation prints a null result
     * as "finished null", which callbackProxiesCarryEveryCall relies on.
     */
    private final IBackupOperationObserver.Stub operationObserver = new IBackupOperationObserver.Stub() {
        @Override
        public void onStart(int numPackages) {
            heard.add("start " + numPackages);
        }

        @Override
        public void onError(int errorCode, boolean isRecoverable) {
            heard.add("error " + errorCode + " " + isRecoverable);
        }

        @Override
        public void onPause() {
            heard.add("pause");
        }

        @Override
        public void onResume(int packageIndex, String packageName) {
            heard.add("resume " + packageIndex + " " + packageName);
        }

        @Override
        public void onUpdate(int packageIndex, String packageName) {
            heard.add("update " + packageIndex + " " + packageName);
        }

        @Override
        public void onFinished(BackupOperationResult result) {
            heard.add("finished " + result);
        }
    };

    /**
     * Records only whether onStart received an operation, not which object it is, and records the
     * finish result by name.
     */
    private final IBackupListener.Stub backupListener = new IBackupListener.Stub() {
        @Override
        public void onStart(IBackupOperation operation) {
            heard.add("listener start " + (operation != null));
        }

        @Override
        public void onFinish(BackupOperationResult result) {
            heard.add("listener finish " + result);
        }
    };

    /**
     * Records the in-progress flag and the last backup time of each state delivered.
     */
    private final IBackupStateObserver.Stub stateObserver = new IBackupStateObserver.Stub() {
        @Override
        public void onStateChange(BackupState state) {
            heard.add("state " + state.isBackupInProgress() + " " + state.getLastBackupTimeUtc());
        }
    };

    @Test
    public void parcelablesCarryEveryField() {
        BackupInfo info = new BackupInfo(3, "tablet", new Date(1234L), true);
        assertEquals(info, roundTrip(info, BackupInfo.CREATOR));

        // The pass is advanced once and then ended before the round trip, so fields that change
        // after construction are compared too.
        BackupPassState pass = new BackupPassState(5, true);
        pass.incrementProgress();
        pass.endBackupPass();
        assertEquals(pass, roundTrip(pass, BackupPassState.CREATOR));
        BackupState running = new BackupState(99L, true, new BackupPassState(true, 2, 5, false));
        assertEquals(running, roundTrip(running, BackupState.CREATOR));
        // An idle state with a null pass state checks that the missing pass comes back as missing.
        BackupState idle = new BackupState(99L, false, null);
        assertEquals(idle, roundTrip(idle, BackupState.CREATOR));

        Progress progress = roundTrip(new Progress(2, 9), Progress.CREATOR);
        assertEquals(2, progress.mCurrent);
        assertEquals(9, progress.mMax);

        PackageIdentifier signed = new PackageIdentifier();
        signed.name = "com.example.notes";
        signed.signatures = new Signature[] {new Signature("0a0b")};
        PackageIdentifier copy = roundTrip(signed, PackageIdentifier.CREATOR);
        assertEquals(signed.name, copy.name);
        assertArrayEquals(signed.signatures, copy.signatures);
        // With signatures set to null, the copy must also carry null rather than an empty array.
        signed.signatures = null;
        assertNull(roundTrip(signed, PackageIdentifier.CREATOR).signatures);

        // These results must come back as the very same constants, so assertSame is used instead
        // of equality.
        assertSame(BackupOperationType.Restore, roundTrip(BackupOperationType.Restore, BackupOperationType.CREATOR));
        assertSame(BackupOperationResult.Cancelled,
                roundTrip(BackupOperationResult.Cancelled, BackupOperationResult.CREATOR));

        // Any binder serves as the operation here, because no call is made on it: only its binder
        // is compared after the round trip.
        IBackupOperation operation = IBackupOperation.Stub.asInterface(RemoteBinder.of(operationObserver));
        BackupOperationProgressInfo sub = new BackupOperationProgressInfo(operation, 2, "sub",
                new BackupOperationProgressInfo[0], 1, 4);
        // The whole info carries one sub info, so the nested array and the sub info's fields must
        // round-trip as well.
        BackupOperationProgressInfo whole = roundTrip(new BackupOperationProgressInfo(operation, 1, "whole",
                new BackupOperationProgressInfo[] {sub}, 3, 7), BackupOperationProgressInfo.CREATOR);
        // The test expects the binder written into the parcel to be the same object that is read
        // back.
        assertSame(operation.asBinder(), whole.getOperation().asBinder());
        assertEquals(1, whole.getType());
        assertEquals("whole", whole.getTag());
        assertEquals(3, whole.getProgress());
        assertEquals(7, whole.getMax());
        assertEquals("sub", whole.getSubOperations()[0].getTag());
        assertEquals(4, whole.getSubOperations()[0].getMax());

        // The constructor rejects a null tag and a null sub-operations array with
        // IllegalArgumentException and exactly these messages.
        assertEquals("tag must not be null", assertThrows(IllegalArgumentException.class,
                () -> new BackupOperationProgressInfo(operation, 1, null, new BackupOperationProgressInfo[0], 0, 1))
                .getMessage());
        assertEquals("sub operations must not be null", assertThrows(IllegalArgumentException.class,
                () -> new BackupOperationProgressInfo(operation, 1, "whole", null, 0, 1)).getMessage());
    }

    @Test
    public void managerProxyCarriesEveryCall() throws Exception {
        // Every call below goes through a Proxy over the host's manager service, so each argument
        // and each result is parceled.
        IAmazonBackupManager manager = IAmazonBackupManager.Stub.asInterface(RemoteBinder.of(host.backupAppService));
        String app = host.application.getPackageName();

        // Forcing this app to allowed puts it into the backup pass, which is what makes the
        // in-progress state appear below.
        manager.forceAllowDisallowPackageBackupRestore(app, true);
        assertTrue(manager.isPackageBackupRestoreAllowed(app));
        manager.registerBackupListener(backupListener);
        // addObserver reports the current state at once, which gives "state false 0" before any
        // backup has run.
        manager.addObserver(stateObserver);
        // The pass calls the listener's onStart and reports one in-progress state for the single
        // allowed package ("state true 0"). It then records backup 1, reports the idle state with
        // the new time, and calls onFinish with Success.
        assertTrue(manager.doSynchronousBackupNow());
        long firstBackupTime = manager.getLastBackupTime();
        manager.unregisterBackupListener(backupListener);
        manager.deleteObserver(stateObserver);
        // Runs after both callbacks are unregistered, so it adds nothing to heard but still
        // records a second backup, which is why two backups are available.
        manager.startBackup();

        assertEquals(List.of("state false 0", "listener start true", "state true 0",
                "state false " + firstBackupTime, "listener finish Success"), heard);
        BackupInfo[] backups = manager.getAvailableBackups("account");
        assertArrayEquals(host.backupAppService.getAvailableBackups("account"), backups);
        assertEquals(2, backups.length);
        assertFalse(manager.isBackupInProgress());
        assertTrue(manager.isBackupAllowedForCurrentNetworkType());
        // Set on the service directly; the proxy then has to read the flag back.
        host.backupAppService.setBlockedByDevicePolicy(true);
        assertTrue(manager.isBackupBlockedByDevicePolicy());
        // The first backup holds one package, so its restore has a maximum of 1. Id 99 matches no
        // backup, so startRestore gives null.
        assertEquals(1, manager.startRestore(backups[0].getId()).getProgress().getMax());
        assertNull(manager.startRestore(99));
        manager.purgeAllData();
        assertEquals(0, manager.getAvailableBackups("account").length);
        manager.removeAllForceAllowDisallow();
        // With backups switched off, doSynchronousBackupNow runs no pass and returns false.
        manager.setBackupEnabled(false);
        assertFalse(manager.isBackupEnabled());
        assertFalse(manager.doSynchronousBackupNow());
    }

    @Test
    public void callbackProxiesCarryEveryCall() throws Exception {
        IBackupOperationObserver observer = IBackupOperationObserver.Stub.asInterface(RemoteBinder.of(operationObserver));
        observer.onStart(3);
        observer.onError(1, true);
        observer.onPause();
        observer.onResume(2, "b");
        observer.onUpdate(3, "c");
        observer.onFinished(BackupOperationResult.Failure);
        // A null result, and a null operation below, check that the proxies carry nulls.
        observer.onFinished(null);

        IBackupListener listener = IBackupListener.Stub.asInterface(RemoteBinder.of(backupListener));
        listener.onStart(null);
        listener.onFinish(BackupOperationResult.Cancelled);

        IBackupStateObserver states = IBackupStateObserver.Stub.asInterface(RemoteBinder.of(stateObserver));
        states.onStateChange(new BackupState(7L, true, new BackupPassState(1, false)));

        assertEquals(List.of("start 3", "error 1 true", "pause", "resume 2 b", "update 3 c", "finished Failure",
                "finished null", "listener start false", "listener finish Cancelled", "state true 7"), heard);
    }

    @Test
    public void operationAndProgressServiceProxiesCarryEveryCall() throws Exception {
        host.backupAppService.forceAllowDisallowPackageBackupRestore(host.application.getPackageName(), true);
        // Records backup 1, holding this app, so that startRestore(1) finds it.
        host.backupAppService.doSynchronousBackupNow();
        IBackupOperation operation = IBackupOperation.Stub.asInterface(RemoteBinder.of(host.backupAppService.startRestore(1)));
        // registerObserver only posts its calls to the main looper, so heard stays empty until
        // idleMainLooper runs them.
        operation.registerObserver(operationObserver);
        idleMainLooper();
        // Read after the run: the tag is the backup id "1", and the progress is 1, since the
        // single package is done.
        BackupOperationProgressInfo progress = operation.getProgress();

        assertEquals(List.of("start 1", "update 1 " + host.application.getPackageName(), "finished Success"), heard);
        assertEquals("1", progress.getTag());
        assertEquals(1, progress.getProgress());

        // Set on the service itself, then read back through a Proxy.
        host.restoreProgressService.setProgress(4, 6);
        IProgressService service = IProgressService.Stub.asInterface(RemoteBinder.of(host.restoreProgressService));
        assertEquals(4, service.getCurrent());
        assertEquals(6, service.getMax());
    }
}
