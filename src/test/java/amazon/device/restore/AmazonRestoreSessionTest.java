/*
 * Drives the restore session from listing restore sets through a full restore on a simulated host.
 * setUp clears the framework session held by DataRestoreUtil and creates a restore set with one
 * package under TOKEN. It then opens a fresh framework session on the host and marks setup active
 * for this profile, so restores run their data step and move the stored setup restore state. The
 * observer records each callback as text, including the restore state, progress and cancel answer
 * seen at that moment, and tests compare that transcript after idling the main looper.
 */
package amazon.device.restore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import amazon.device.backup.utils.BackupInternalHelper;
import amazon.device.restore.steps.data.DataRestoreUtil;

import android.app.Application;
import android.app.backup.BackupManager;
import android.app.backup.IRestoreObserver;
import android.app.backup.IRestoreSession;
import android.app.backup.RestoreObserver;
import android.app.backup.RestoreSession;
import android.app.backup.RestoreSet;
import android.content.Context;

import com.amazon.android.os.MultipleProfileHelper;

import devicehost.DeviceHost;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonRestoreSessionTest {
    private static final long TOKEN = 42L;

    private DeviceHost host;
    private Application app;
    private AmazonRestoreSession session;
    private final List<String> heard = new ArrayList<>();
    private AmazonRestoreSet[] sets;

    private final AmazonRestoreObserver observer = new AmazonRestoreObserver() {
        @Override
        public void restoreSetsAvailable(AmazonRestoreSet[] result) {
            sets = result;
        }

        @Override
        public void restoreStarting(int numPackages) {
            heard.add("starting " + numPackages + " " + restoreState());
        }

        @Override
        public void onUpdate(int nowBeingRestored, String currentPackage) {
            heard.add("update " + currentPackage + " " + session.getCurrentProgress() + "/" + session.getMaxProgress()
                    + " cancel " + session.tryToCancel());
        }

        @Override
        public void restoreFinished(int error) {
            heard.add("finished " + error);
        }
    };

    @Before
    public void setUp() {
        host = DeviceHost.install();
        app = host.application;
        // The util keeps its session between calls, so resetting it first keeps a test from
        // inheriting one set earlier.
        DataRestoreUtil.resetSession();
        session = new AmazonRestoreSession(app);
        shadowOf(new BackupManager(app)).addAvailableRestoreSets(TOKEN, Arrays.asList("com.example.notes"));
        host.newRestoreSession();
        // Marking setup active makes the restore state readable from stored values, which the
        // full-restore test checks as it changes.
        MultipleProfileHelper.putStringForProfile(app.getContentResolver(), "isOOBEActive", "1",
                MultipleProfileHelper.myProfileId());
    }

    private String restoreState() {
        return OobeRestoreState.getRestoreStateForProfile(app, MultipleProfileHelper.myProfileId());
    }

    /** A framework restore session whose service answers the given restore sets. */
    private static RestoreSession sessionAnswering(Context context, final RestoreSet[] answer) throws Exception {
        // The mocked binder calls the observer synchronously with the given sets and returns 0, so
        // no real service is involved.
        IRestoreSession binder = mock(IRestoreSession.class);
        when(binder.getAvailableRestoreSets(any(), any())).thenAnswer(call -> {
            ((IRestoreObserver) call.getArgument(0)).restoreSetsAvailable(answer);
            return 0;
        });
        // RestoreSession's constructor is not public, so reflection builds one around the mocked
        // binder.
        Constructor<RestoreSession> constructor =
                RestoreSession.class.getDeclaredConstructor(Context.class, IRestoreSession.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context, binder);
    }

    @Test
    public void restoreSetsComeFromTheSession() {
        // The listing call answers 0 at once; the sets reach the observer only after the looper
        // runs.
        assertEquals(0, session.getAvailableRestoreSets(observer));
        idleMainLooper();

        assertEquals(1, sets.length);
        assertEquals(TOKEN, sets[0].token);
        // The host's sets carry the text "device", which is no time.
        assertEquals(0L, sets[0].lastBackupTime.getTime());
    }

    @Test
    public void restoreSetsAreSortedNewestFirst() throws Exception {
        // Each set's device text is read as its backup time. Times 3000, 2000 and 1000 sort newest
        // first, and the unparseable "c" goes last as time 0, which gives tokens 2, 4, 1, 3.
        DataRestoreUtil.setSession(sessionAnswering(app, new RestoreSet[] {
                new RestoreSet("a", "1000", 1), new RestoreSet("b", "3000", 2),
                new RestoreSet("c", "not a time", 3), new RestoreSet("d", "2000", 4)}));
        session.getAvailableRestoreSets(observer);
        idleMainLooper();

        long[] tokens = new long[sets.length];
        for (int i = 0; i < sets.length; i++) {
            tokens[i] = sets[i].token;
        }
        assertArrayEquals(new long[] {2, 4, 1, 3}, tokens);
        assertEquals("b", sets[0].deviceName);
        assertEquals(3000L, sets[0].lastBackupTime.getTime());
    }

    @Test
    public void nullRestoreSetsReachTheObserverAsNull() throws Exception {
        // Seeding a non-null empty array makes the later null check prove that the observer really
        // received null.
        sets = new AmazonRestoreSet[0];
        DataRestoreUtil.setSession(sessionAnswering(app, null));
        session.getAvailableRestoreSets(observer);
        idleMainLooper();
        assertNull(sets);
    }

    @Test
    public void withoutSessionCallsAnswerPreviousOperationInProgress() {
        // Without a framework session, listing answers the previous-operation code, and a restore
        // reports only a finish with -100.
        DataRestoreUtil.setSession(null);
        assertEquals(AmazonRestoreSession.ERROR_CODE_PREVIOUS_OPERATION_IN_PROGRESS,
                session.getAvailableRestoreSets(observer));

        session.restore(TOKEN, observer);
        idleMainLooper();
        assertEquals(List.of("finished -100"), heard);
    }

    @Test
    public void fullRestoreRunsDataStepAndMovesOobeState() {
        session.restore(TOKEN, observer);
        idleMainLooper();

        // The data step reports its one package with progress 0/0 and cancel refused. The state
        // reads blocked at the start and non-blocked after the restore.
        assertEquals(List.of("starting 1 RESTORING_BLOCKED", "update com.example.notes 0/0 cancel false", "finished 0"),
                heard);
        assertEquals(OobeRestoreState.RESTORING_NON_BLOCKED, restoreState());
    }

    @Test
    public void unknownTokenFinishesWithNoRestoreSet() {
        // Token 7 matches no set on the host, so the restore ends with -101 and never starts.
        session.restore(7L, observer);
        idleMainLooper();
        assertEquals(List.of("finished -101"), heard);
    }

    @Test
    public void refusedRestoreRequestFinishesTheRestore() {
        shadowOf(new BackupManager(app)).addAvailableRestoreSets(9L, Arrays.asList("com.example.mail"));
        // The framework refuses a second restore while one runs on the same session.
        DataRestoreUtil.getSession(app).restoreAll(9L, new RestoreObserver() { });
        // Because the framework session is already busy restoring token 9, the session's own
        // request is refused and it finishes with the backup-manager error code.
        session.restore(TOKEN, observer);
        idleMainLooper();
        assertEquals(List.of("finished " + AmazonRestoreSession.ERROR_CODE_ANDROID_BACKUP_MANAGER), heard);
    }

    @Test
    public void failedDataRestoreCompletesOobe() {
        // The trailing 1 makes the data restore of set 9 finish with 1, and even then the setup
        // state is moved to complete.
        shadowOf(new BackupManager(app)).addAvailableRestoreSets(9L, Arrays.asList("com.example.mail"), 1);
        session.restore(9L, observer);
        idleMainLooper();

        assertEquals("finished 1", heard.get(heard.size() - 1));
        assertEquals(OobeRestoreState.COMPLETE, restoreState());
    }

    @Test
    public void progressAndCancelFollowTheSteps() {
        // Before any restore there is no progress to report and cancelling is allowed.
        assertEquals(0, session.getCurrentProgress());
        assertEquals(0, session.getMaxProgress());
        assertTrue(session.tryToCancel());

        // Connecting services directly lets the session read the host's progress service during
        // the restore, so the update shows 3 of 8.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        host.restoreProgressService.setProgress(3, 8);
        session.restore(TOKEN, observer);
        idleMainLooper();

        assertEquals("update com.example.notes 3/8 cancel false", heard.get(1));
    }

    @Test
    public void restoreSessionHelpers() {
        BackupManager backupManager = new BackupManager(app);
        assertNotNull(BackupInternalHelper.BackupManager.beginRestoreSession(backupManager));
        // Neither device method exists on plain Android.
        assertThrows(RuntimeException.class,
                () -> BackupInternalHelper.BackupManager.beginRestoreSessionWhenAvailable(backupManager, 10L));

        // A session set by hand is returned as it is. After a reset, both getSession and the
        // listing throw instead of opening a new session.
        RestoreSession restoreSession = backupManager.beginRestoreSession();
        DataRestoreUtil.setSession(restoreSession);
        assertSame(restoreSession, DataRestoreUtil.getSession(app));
        DataRestoreUtil.resetSession();
        assertThrows(RuntimeException.class, () -> DataRestoreUtil.getSession(app));
        assertThrows(RuntimeException.class, () -> session.getAvailableRestoreSets(observer));
    }
}
