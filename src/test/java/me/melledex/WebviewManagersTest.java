/*
 * Robolectric tests drive the app through CallsRunner text commands and compare the printed
 * output. The YouTube webview answers caption and favicon requests with empty text and adds a
 * script to embed pages when the server has a body. The intent webview opens intent links in a
 * registered app, or else loads their fallback URL.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewManagersTest {
    private static final String SCAN = "intent://scan/#Intent;scheme=zxing;package=com.example.scan;"
        + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscan;end";
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    /**
     * Java's ^ without MULTILINE matches only at the start of the text, so only a leading "> "
     * line is dropped from the output.
     */
    private String page(String view, String url) {
        return app.run("!view " + view + " " + url).replaceFirst("^> .*\n", "");
    }

    @Test
    public void youtubeViewAnswersCaptionsAndFaviconEmptyAndAddsTheScriptToEmbeds() {
        assertEquals("page answered text/plain utf-8 \n", page("RNYoutubeWebview", "https://www.youtube.com/api/timedtext?v=a1"));
        assertEquals("page answered text/plain utf-8 \n", page("RNYoutubeWebview", "https://www.youtube.com/embed/favicon.ico"));
        // With no body served, watch and embed pages both fall through to the default handling.
        assertEquals("page default\n", page("RNYoutubeWebview", "https://www.youtube.com/watch?v=a1"));
        assertEquals("page default\n", page("RNYoutubeWebview", "https://www.youtube.com/embed/a1"));
        app.run("!server <p>player</p>");
        try {
            String embed = page("RNYoutubeWebview", "https://www.youtube.com/embed/a1");
            assertTrue(embed, embed.startsWith("page answered text/html utf-8 <p>player</p><script>\n"));
            assertTrue(embed, embed.endsWith("observer.observe(videoNode, { attributes: true, attributeOldValue: true });\n  }\n};\n</script>\n\n"));
            // The charset given to the server becomes the encoding of the answer: ISO-8859-1 here
            // instead of utf-8.
            app.run("!server charset=ISO-8859-1 <p>player</p>");
            embed = page("RNYoutubeWebview", "https://www.youtube.com/embed/a1");
            assertTrue(embed, embed.startsWith("page answered text/html ISO-8859-1 <p>player</p><script>\n"));
        } finally {
            app.run("!server off");
        }
    }

    @Test
    public void intentViewHandsIntentLinksToTheirAppElseToTheFallback() {
        assertEquals("page handled by the app, loaded https://example.com/scan\n", page("RNIntentWebview", SCAN));
        // Without a package or a fallback URL, the link still counts as handled, but nothing is
        // loaded.
        assertEquals("page handled by the app\n", page("RNIntentWebview", "intent://scan/#Intent;scheme=zxing;end"));
        app.run("!app com.example.scan android.intent.action.VIEW zxing");
        assertEquals("page handled by the app\nactivity started zxing://scan/#Intent;package=com.example.scan;"
            + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscan;end\n", page("RNIntentWebview", SCAN));
        assertEquals("page default\n", page("RNIntentWebview", "https://example.com/"));
    }
}
