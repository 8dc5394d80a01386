/*
 * Tests the keep-audio module's foreground service, its wake lock and its JavaScript-style timers.
 * Each check reads the service, notification and event lines from the run transcript.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNKeepAudioServiceModuleTest {
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    @Test
    public void startRunsTheForegroundServiceAndStopEndsIt() {
        String started = app.run("RNKeepAudioService.start \"Lesson\" \"Playing\"");
        assertTrue(started, started.contains("service started KeepAudioForegroundService wakeLock=true"));
        assertTrue(started, started.contains("notification Lesson / Playing"));
        assertTrue(started, started.contains("RNKeepAudioService.start -> resolve null"));
        String stopped = app.run("RNKeepAudioService.stop");
        assertTrue(stopped, stopped.contains("service stopped KeepAudioForegroundService"));
        // Stopping the service also releases the wake lock it took.
        assertFalse(shadowOf(app.app.getSystemService(PowerManager.class)).getLatestWakeLock().isHeld());
    }

    @Test
    public void aStopBeforeTheStartCommandMakesTheServiceStopItself() {
        // Joined with " ; ", the stop comes before the service handles its start command, so the
        // service stops itself. A later start still takes the wake lock.
        String out = app.run("RNKeepAudioService.start \"Lesson\" \"Playing\" ; RNKeepAudioService.stop");
        assertTrue(out, out.contains("service stopped itself KeepAudioForegroundService"));
        assertTrue(out, app.run("RNKeepAudioService.start \"Lesson\" \"Again\"").contains("wakeLock=true"));
    }

    @Test
    public void timersFireAfterTheirDelayUnlessCleared() {
        app.run("RNKeepAudioService.setTimeout 1 500");
        app.run("RNKeepAudioService.setTimeout 2 500");
        app.run("RNKeepAudioService.clearTimeout 2");
        // Both timers were set for 500 ms and timer 2 was cleared. So nothing fires at 499 ms,
        // timer 1 fires at 500 ms with its id sent as 1.0, and another 1000 ms brings no event.
        assertEquals("> !wait 499\n", app.run("!wait 499"));
        assertEquals("> !wait 1\nevent RNKeepAudioService.onTimeout 1.0\n", app.run("!wait 1"));
        assertEquals("> !wait 1000\n", app.run("!wait 1000"));
    }
}
