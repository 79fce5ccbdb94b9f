/*
 * Checks the backup controller against the device side that DeviceHost installs. It covers
 * construction errors, the enable switch and Wi-Fi checks, how pass broadcasts reach a
 * BackupListener and which error code each failure gets, the count of failed requests, and that
 * close shuts off every call except the Wi-Fi check. setUp gives each test a fresh host and
 * controller. Each broadcast is sent with the BACKUP permission and followed by a main-looper
 * idle, so heard already holds the listener's calls when the assertions read it.
 */
package amazon.device.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import devicehost.DeviceHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class AmazonBackupControllerTest {
    /**
     * These are the pass broadcasts the controller reacts to; the tests send them directly to
     * stage passes that the framework service never ran.
     */
    private static final String STARTED = "com.amazon.intent.action.BACKUP_PASS_STARTED";
    private static final String FINISHED = "com.amazon.intent.action.BACKUP_PASS_FINISHED";
    private static final String REQUEST_FAILED = "com.amazon.intent.action.BACKUP_PASS_REQUEST_FAILED";

    private DeviceHost host;
    private AmazonBackupController controller;
    /**
     * Records each listener call in order, as start or as complete plus the error code, so one
     * list comparison checks both the order and the codes.
     */
    private final List<String> heard = new ArrayList<>();
    private final BackupListener listener = new BackupListener() {
        @Override
        public void onStart() {
            heard.add("start");
        }

        @Override
        public void onComplete(int errorCode) {
            heard.add("complete " + errorCode);
        }
    };

    @Before
    public void setUp() {
        host = DeviceHost.install();
        controller = new AmazonBackupController(host.application);
    }

    private void send(Intent intent) {
        // Only receivers holding the BACKUP permission get the intent; the idle straight after
        // delivers it before the caller goes on.
        host.application.sendBroadcast(intent, Manifest.permission.BACKUP);
        idleMainLooper();
    }

    /**
     * A null argument sends the finish broadcast with no extra at all, rather than with false.
     */
    private void finishPass(Boolean successful) {
        Intent finished = new Intent(FINISHED);
        if (successful != null) {
            finished.putExtra("backup_pass_successful", successful);
        }
        send(finished);
    }

    @Test
    public void setupRefusesNullContextAndMissingService() {
        assertThrows(IllegalArgumentException.class, () -> new AmazonBackupController(null));

        // With the backup service marked unavailable, the constructor must throw a
        // RuntimeException rather than return a controller.
        ShadowServiceManager.setServiceAvailability("backup", false);
        assertThrows(RuntimeException.class, () -> new AmazonBackupController(host.application));
    }

    @Test
    public void switchGoesThroughFrameworkService() throws Exception {
        // Backup starts disabled on a freshly installed host, and the switch is read back from the
        // framework service as well as from the controller.
        assertFalse(controller.isBackupEnabled());
        controller.setBackupEnabled(true);
        assertTrue(host.frameworkBackupService.isBackupEnabled());
        assertTrue(controller.isBackupEnabled());
    }

    @Test
    public void wifiCheckFollowsConnection() {
        assertTrue(controller.isWifiConnected());
        host.setWifiConnected(false);
        assertFalse(controller.isWifiConnected());
    }

    @Test
    public void deviceWithoutWifiCountsAsDisconnected() {
        ConnectivityManager cm = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the Wi-Fi network info makes the controller report no Wi-Fi, and a failed pass
        // then completes with code 3, as it does when Wi-Fi is only disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(controller.isWifiConnected());

        controller.registerBackupListener(listener);
        send(new Intent(STARTED));
        send(new Intent(AmazonBackupController.ACTION_CONNECTIVITY_CHANGE));
        finishPass(false);
        assertEquals(List.of("start", "complete 3"), heard);
    }

    @Test
    public void immediateBackupWhileDisabledThrowsAndKeepsListener() {
        // scheduleImmediateBackup throws while backup is disabled, yet the listener passed to it
        // hears the next pass, so it is registered despite the exception.
        assertThrows(IllegalStateException.class, () -> controller.scheduleImmediateBackup(listener));

        host.frameworkBackupService.runPass(true);
        idleMainLooper();
        assertEquals(List.of("start", "complete 0"), heard);
    }

    @Test
    public void passNotifiesRegisteredListenersOnly() {
        controller.registerBackupListener(listener);
        host.frameworkBackupService.runPass(true);
        idleMainLooper();
        controller.unregisterBackupListener(listener);
        // The failing pass after unregistering adds nothing, so the list holds only the first
        // pass.
        host.frameworkBackupService.runPass(false);
        idleMainLooper();

        assertEquals(List.of("start", "complete 0"), heard);
    }

    @Test
    public void failedPassIsClassifiedByWifi() {
        // A failed pass gets code 1 when Wi-Fi stays up throughout. It gets code 3 when Wi-Fi is
        // down at the start, drops during the pass as reported by a connectivity-change broadcast,
        // or is down at the finish.
        controller.registerBackupListener(listener);
        host.frameworkBackupService.runPass(false);
        idleMainLooper();
        // A missing extra counts as a failure.
        send(new Intent(STARTED));
        finishPass(null);
        // Wi-Fi down at the start of the pass.
        host.setWifiConnected(false);
        send(new Intent(STARTED));
        host.setWifiConnected(true);
        finishPass(false);
        // Wi-Fi lost during the pass.
        send(new Intent(STARTED));
        host.setWifiConnected(false);
        send(new Intent(AmazonBackupController.ACTION_CONNECTIVITY_CHANGE));
        host.setWifiConnected(true);
        finishPass(false);
        // Wi-Fi down only when the pass ends.
        send(new Intent(STARTED));
        host.setWifiConnected(false);
        finishPass(false);

        assertEquals(List.of("start", "complete 1", "start", "complete 1", "start", "complete 3",
                "start", "complete 3", "start", "complete 3"), heard);
    }

    @Test
    public void fourthFailedRequestReportsNoTransport() {
        // The first three request failures stay silent, and the fourth reports complete 2 with no
        // start. The count starts over after that report and after a STARTED broadcast.
        controller.registerBackupListener(listener);
        for (int i = 0; i < 3; i++) {
            send(new Intent(REQUEST_FAILED));
        }
        assertTrue(heard.isEmpty());

        send(new Intent(REQUEST_FAILED));
        assertEquals(List.of("complete 2"), heard);

        // A later request gets its three retries again, and so does one after a pass has started.
        for (int i = 0; i < 3; i++) {
            send(new Intent(REQUEST_FAILED));
        }
        send(new Intent(STARTED));
        for (int i = 0; i < 3; i++) {
            send(new Intent(REQUEST_FAILED));
        }
        assertEquals(List.of("complete 2", "start"), heard);
    }

    @Test
    public void closedControllerRefusesCallsButWifiCheck() {
        controller.registerBackupListener(listener);
        // After close even a second close throws, and the listener registered earlier hears
        // nothing from a later pass.
        controller.close();

        assertThrows(IllegalStateException.class, () -> controller.isBackupEnabled());
        assertThrows(IllegalStateException.class, () -> controller.setBackupEnabled(true));
        assertThrows(IllegalStateException.class, () -> controller.scheduleImmediateBackup());
        assertThrows(IllegalStateException.class, () -> controller.registerBackupListener(listener));
        assertThrows(IllegalStateException.class, () -> controller.unregisterBackupListener(listener));
        assertThrows(IllegalStateException.class, () -> controller.close());
        assertTrue(controller.isWifiConnected());
        host.frameworkBackupService.runPass(true);
        idleMainLooper();
        assertTrue(heard.isEmpty());
    }
}
