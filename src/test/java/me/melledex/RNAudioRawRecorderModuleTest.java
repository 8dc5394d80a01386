/*
 * Exercises the raw audio recorder: the microphone permission requested through the activity,
 * start and stop, auto-stop after quiet, cancel, and read failures. "!permission" answers the
 * request, "!mic" feeds the simulated microphone a level for a number of milliseconds, and "!wait"
 * advances time. The file path comes from startRecording's resolve and is compared with what
 * stopRecording and getRecording return.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNAudioRawRecorderModuleTest {
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    /**
     * The leading .* is greedy, so this takes the quoted value of the last "-> resolve" in the
     * transcript. It then turns the JSON-escaped "\/" back into "/".
     */
    private String path(String out) {
        return out.replaceAll("(?s).*-> resolve \"(.*?)\".*", "$1").replace("\\/", "/");
    }

    @Test
    public void permissionIsAskedThroughTheActivity() {
        String asked = app.run("RNAudioRawRecorder.requestPermission");
        assertTrue(asked, asked.contains("activity started #Intent;action=android.content.pm.action.REQUEST_PERMISSIONS"));
        assertTrue(app.run("!permission deny").contains("requestPermission -> resolve false"));
        String refused = app.run("RNAudioRawRecorder.startRecording \"ko\"");
        assertTrue(refused, refused.contains("event RNAudioRawRecorder.onError"));
        // Starting without the permission both emits onError and rejects the promise.
        assertTrue(refused, refused.contains("-> reject E_START_RECORDING RECORD_AUDIO is not granted"));
        app.run("RNAudioRawRecorder.requestPermission");
        assertTrue(app.run("!permission grant").contains("requestPermission -> resolve true"));
        assertTrue(app.run("RNAudioRawRecorder.requestPermission").contains("-> resolve true"));
    }

    @Test
    public void permissionWithoutActivityIsRejected() {
        app.run("!close");
        assertTrue(app.run("RNAudioRawRecorder.requestPermission").contains("-> reject E_NO_ACTIVITY"));
    }

    @Test
    public void autoStopEndsTheCaptureAfterTheSilenceAndKeepsTheFile() {
        app.run("RNAudioRawRecorder.requestPermission");
        app.run("!permission grant");
        assertTrue(app.run("RNAudioRawRecorder.getRecording").contains("-> reject E_NO_RECORDING"));
        String file = path(app.run("RNAudioRawRecorder.startRecording \"ko\""));
        assertTrue(file.startsWith(app.app.getFilesDir().getPath() + "/recording_"));
        app.run("!mic 0.5 200");
        String loud = app.run("!wait 200");
        // After 200 ms of capture, progress events carry time 100 and 200. The 0.5 input is
        // reported as a level just above 0.5, so the test pins the exact value.
        assertTrue(loud, loud.contains("onProgress {\"level\":0.500015259254738,\"time\":100}"));
        assertTrue(loud, loud.contains("\"time\":200}"));
        // With auto-stop on, the capture ends after 500 ms of quiet, and the 0.01 level fed next
        // counts as quiet.
        app.run("RNAudioRawRecorder.stopRecording 500 true");
        app.run("!mic 0.01 600");
        assertFalse(app.run("!wait 400").contains("stopRecording ->"));
        // Quiet began when the stop was requested, so the stop resolves after 400 + 100 = 500 ms
        // of it, with the same path that startRecording returned.
        assertTrue(app.run("!wait 100").contains("stopRecording -> resolve \"" + file.replace("/", "\\/") + "\""));
        assertFalse(app.run("!wait 200").contains("onProgress"));
        // The file holds 200 ms loud plus 500 ms quiet, or 700 ms. At 16 * 2 bytes per millisecond
        // that is 22400 bytes, and the last 100 ms of quiet input is not written.
        assertEquals(700 * 16 * 2, new File(file).length());
        assertEquals(file, path(app.run("RNAudioRawRecorder.getRecording")));
    }

    @Test
    public void stopWithoutAutoStopEndsAfterTheInterval() {
        app.run("RNAudioRawRecorder.requestPermission");
        app.run("!permission grant");
        app.run("RNAudioRawRecorder.startRecording \"ko\"");
        // A second start while a capture runs is rejected.
        assertTrue(app.run("RNAudioRawRecorder.startRecording \"ko\"").contains("-> reject E_RECORDING"));
        app.run("!mic 0.5 1000");
        app.run("RNAudioRawRecorder.stopRecording 300 false");
        // Without auto-stop the loud input makes no difference: the stop resolves exactly 300 ms
        // after the call, not at 299 ms.
        assertFalse(app.run("!wait 299").contains("stopRecording ->"));
        assertTrue(app.run("!wait 1").contains("stopRecording -> resolve"));
        // Once the stop has resolved nothing is recording, so another stop is rejected.
        assertTrue(app.run("RNAudioRawRecorder.stopRecording 300 false").contains("-> reject E_NOT_RECORDING"));
    }

    @Test
    public void cancelDeletesTheFileAndAFailedReadEmitsOnError() {
        app.run("RNAudioRawRecorder.requestPermission");
        app.run("!permission grant");
        File file = new File(path(app.run("RNAudioRawRecorder.startRecording \"ko\"")));
        app.run("!mic 0.5 100");
        app.run("!wait 100");
        assertTrue(file.exists());
        app.run("RNAudioRawRecorder.cancelRecording");
        // Cancel deletes the file and forgets the recording, so getRecording has nothing to
        // return.
        assertFalse(file.exists());
        assertTrue(app.run("RNAudioRawRecorder.getRecording").contains("-> reject E_NO_RECORDING"));
        app.run("RNAudioRawRecorder.startRecording \"ko\"");
        app.run("!mic fail");
        // A failing microphone read emits onError within the next 100 ms and ends the capture,
        // which is why the stop below finds nothing recording.
        assertTrue(app.run("!wait 100").contains("event RNAudioRawRecorder.onError"));
        assertTrue(app.run("RNAudioRawRecorder.stopRecording 100 false").contains("-> reject E_NOT_RECORDING"));
    }
}
