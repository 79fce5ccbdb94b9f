/*
 * Checks the package progress reporter: its observer answers the latest progress through the
 * IProgressObserver interface, and values outside the allowed range are refused.
 */
package amazon.device.backup.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.RemoteBinder;

@RunWith(RobolectricTestRunner.class)
public class PackageProgressReporterTest {

    @Test
    public void observerServesCurrentProgressAcrossBinder() throws Exception {
        PackageProgressReporter reporter = new PackageProgressReporter(3, 10);
        // The progress is read through the IProgressObserver interface built over the wrapped
        // binder, so it must report current 7 and max 10 after setProgress.
        IProgressObserver remote = IProgressObserver.Stub.asInterface(RemoteBinder.of(reporter.getProgressObserver()));

        reporter.setProgress(7);
        Progress progress = remote.getProgress();

        assertEquals(7, progress.mCurrent);
        assertEquals(10, progress.mMax);
    }

    @Test
    public void refusesValuesPastTheMaximum() {
        PackageProgressReporter reporter = new PackageProgressReporter(5, 10);

        // With current 5 and max 10, progress 11 exceeds the max and a max of 4 falls below the
        // current 5, so both throw. A max of 0 is also refused, and a Progress of 2 over 1 is
        // refused directly.
        assertThrows(IllegalArgumentException.class, () -> reporter.setProgress(11));
        assertThrows(IllegalArgumentException.class, () -> reporter.setMaxProgress(4));
        assertThrows(IllegalArgumentException.class, () -> reporter.setMaxProgress(0));
        assertThrows(IllegalArgumentException.class, () -> new Progress(2, 1));
    }
}
