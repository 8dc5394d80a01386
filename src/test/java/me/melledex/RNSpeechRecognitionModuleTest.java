/*
 * Tests the speech recognition module: "!speech" plays the recognizer service's callbacks, and the
 * test checks which events the module emits for each.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNSpeechRecognitionModuleTest {
    /**
     * All three options are set here; the last test shows that start with an empty option map is
     * rejected.
     */
    private static final String START = "RNSpeechRecognition.start \"ko-KR\" "
        + "{\"maxResults\": 3, \"completeSilenceLengthMillis\": 1500, \"possiblyCompleteSilenceLengthMillis\": 1000}";
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    @Test
    public void recognitionEmitsTheServiceAnswersAsEvents() {
        assertTrue(app.run("RNSpeechRecognition.isAvailable").contains("-> resolve false"));
        app.run("!speech service");
        assertTrue(app.run("RNSpeechRecognition.isAvailable").contains("-> resolve true"));
        assertTrue(app.run(START).contains("-> resolve null"));
        assertTrue(app.run("!speech ready").contains("event RNSpeechRecognition.onSpeechStart"));
        assertTrue(app.run("!speech buffer").contains("event RNSpeechRecognition.onSpeechRecognized"));
        assertTrue(app.run("!speech rms 4.5").contains("onSpeechVolumeChanged {\"value\":4.5}"));
        assertTrue(app.run("!speech partial 안녕||하세요").contains("onSpeechPartialResults {\"value\":[\"안녕\",\"하세요\"]}"));
        // Empty strings in partial results are dropped, and a result with nothing left emits no
        // event at all.
        assertEquals("> !speech partial |\n", app.run("!speech partial |"));
        assertTrue(app.run("!speech end").contains("event RNSpeechRecognition.onSpeechEnd"));
        assertTrue(app.run("!speech error 7").contains("onSpeechError {\"error\":{\"code\":\"7\",\"message\":\"7\\/No match\"}}"));
        // Error codes are sent as strings with a code-and-description message. A code the module
        // doesn't know gets the generic try-again message instead.
        assertTrue(app.run("!speech error 99").contains("Didn't understand, please try again."));
        // stop, cancel and destroy can run one after another after errors, and destroy still
        // resolves.
        assertTrue(app.run("RNSpeechRecognition.stop ; RNSpeechRecognition.cancel ; RNSpeechRecognition.destroy")
            .contains("RNSpeechRecognition.destroy -> resolve null"));
    }

    @Test
    public void startWithoutOptionsIsRejected() {
        assertTrue(app.run("RNSpeechRecognition.start \"ko-KR\" {}").contains("-> reject E_SPEECH_RECOGNITION"));
    }
}
