/*
 * Tests the application's ad-free timer under Robolectric. A first start reports 600 seconds left.
 * A start while time remains keeps the whole minutes left and adds ten. Advancing the main
 * looper's clock shows that only the later start's stop ends the timer.
 */
package welravel.hd;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperApplicationTest {

    /**
     * Accepts the expected count or one less, since a second may tick between the start and the
     * read.
     */
    private static void assertSecondsLeft(WallpaperApplication app, int seconds) {
        int left = Integer.parseInt(app.getRemainingSec());
        assertTrue(left + " s left", left == seconds || left == seconds - 1);
    }

    @Test
    public void theAdFreeTimerGivesTenMinutesAndARestartAddsTenToTheWholeMinutesLeft() {
        WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
        app.start(0);
        assertTrue(app.isRunning);
        assertSecondsLeft(app, 600);

        // 3 min 40 s left: the restart keeps the 3 whole minutes and adds 10.
        app.endCalendar = Calendar.getInstance();
        // 220 s is 3 min 40 s, so the restart should report 3 × 60 + 600 = 780 seconds.
        app.endCalendar.add(Calendar.SECOND, 220);
        app.start(0);
        assertSecondsLeft(app, 780);
        // 780 s is 13 minutes, but 779 s truncates to 12, so either reading is accepted.
        assertTrue(app.getRemainingMin(), app.getRemainingMin().equals("12") || app.getRemainingMin().equals("13"));

        // The first start's stop, 10 minutes on, no longer ends the restarted timer; its own does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertTrue(app.isRunning);
        // 601 + 180 = 781 s passes the restarted 780 s, so the timer must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertFalse(app.isRunning);
    }
}
