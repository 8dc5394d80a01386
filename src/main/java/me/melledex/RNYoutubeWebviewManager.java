/*
 * Provides a React Native WebView view, registered as RNYoutubeWebview, whose client rewrites
 * requests for YouTube embed pages. For each URL the WebView asks for, shouldInterceptRequest
 * first answers caption-track and favicon requests locally, then fetches embed pages itself with
 * OkHttp, copying the original request headers, and returns the page with USER_SCRIPT appended;
 * every other URL goes to the base client. The appended script hides player overlays and controls
 * and, each time the video element's src changes, drives the settings menu to pick an audio track
 * whose label matches a list of labels in several languages. The client is installed in
 * addEventEmitters, so it applies to each view this manager sets up.
 */
package me.melledex;

import com.facebook.react.module.annotations.ReactModule;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.reactnativecommunity.webview.RNCWebViewManager;
import com.reactnativecommunity.webview.RNCWebViewClient;
import com.reactnativecommunity.webview.RNCWebViewWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The annotation and getName both use REACT_CLASS, so the JavaScript side must refer to this view
 * by that exact name.
 */
@ReactModule(name = RNYoutubeWebviewManager.REACT_CLASS)
public class RNYoutubeWebviewManager extends RNCWebViewManager {
    protected static final String REACT_CLASS = "RNYoutubeWebview";

    // Script to configure Youtube web embed.
    private static final String USER_SCRIPT = "" +
            "<script>\n" +
            "var injectionNode = document.createElement(\"style\");\n" +
            "injectionNode.innerHTML = \".ytp-player-content, .ytp-paid-content-overlay, .ytp-error, .ytp-related-on-error-overlay, .ytp-endscreen-content, .ytp-pause-overlay-container, .caption-window, .ytp-chrome-top, .ytp-gradient-top, .ytp-large-play-button, .ytp-gradient-top, .ytp-gradient-bottom, .ytp-settings-menu, .player-controls-content, .ytmCuedOverlayPlayButton { display: none!important };\";\n" +
            "document.body.appendChild(injectionNode);\n" +
            "\n" +
            "function isOriginalTextNode(textNode) {\n" +
            "  var originalTexts = ['original','원본','オリジナル','originale','оригинал','原始','أصلي','मूल','nguyên bản','ต้นฉบับ','asli','原本','asal','orijinal','oryginał','oryginalny','asl','영어', 'english'];\n" +
            "  var text = textNode.textContent.trim().toLowerCase();\n" +
            "  return originalTexts.some(function (orig) {\n" +
            "    return text.indexOf(orig) !== -1;\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "function setOriginalAudio() {\n" +
            "  var settingButton = document.querySelector('.ytp-button.ytp-settings-button');\n" +
            "  if (!settingButton) {\n" +
            "    return;\n" +
            "  }\n" +
            "\n" +
            "  settingButton.click();\n" +
            "\n" +
            "  var audioMenuItem = document.querySelector('.ytp-menuitem.ytp-audio-menu-item');\n" +
            "  if (audioMenuItem) {\n" +
            "    var audioMenuItemContent = audioMenuItem.querySelector('.ytp-menuitem-content');\n" +
            "    if (audioMenuItemContent && isOriginalTextNode(audioMenuItemContent)) {\n" +
            "      settingButton.click();\n" +
            "      return;\n" +
            "    }\n" +
            "\n" +
            "    audioMenuItem.click();\n" +
            "\n" +
            "    var menuItems = Array.prototype.slice.call(\n" +
            "      document.querySelectorAll('.ytp-popup.ytp-settings-menu .ytp-menuitem[role=\"menuitemradio\"][aria-checked=\"false\"]')\n" +
            "    );\n" +
            "\n" +
            "    var originalMenuItem = null;\n" +
            "\n" +
            "    menuItems.some(function (menuItem) {\n" +
            "      if (isOriginalTextNode(menuItem)) {\n" +
            "        originalMenuItem = menuItem;\n" +
            "        return true;\n" +
            "      }\n" +
            "      return false;\n" +
            "    });\n" +
            "\n" +
            "    if (originalMenuItem) {\n" +
            "      observer.disconnect();\n" +
            "      originalMenuItem.click();\n" +
            "    }\n" +
            "  }\n" +
            "\n" +
            "  settingButton.click();\n" +
            "}\n" +
            "\n" +
            "var observer = new MutationObserver(function (mutations) {\n" +
            "  for (var i = 0; i < mutations.length; i++) {\n" +
            "    var m = mutations[i];\n" +
            "    if (m.type === 'attributes' && m.attributeName === 'src') {\n" +
            "      var currentSrc = m.target.getAttribute('src');\n" +
            "      if (currentSrc && currentSrc !== m.oldValue) {\n" +
            "        setOriginalAudio();\n" +
            "        break;\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "});\n" +
            "\n" +
            "window.onload = function () {\n" +
            "  var selectors = [\n" +
            "    '.ytp-progress-bar-container',\n" +
            "    '.ytp-left-controls',\n" +
            "    '.ytp-right-controls .ytp-subtitles-button',\n" +
            "    '.ytp-right-controls .ytp-settings-button'\n" +
            "  ];\n" +
            "  for (var i = 0; i < selectors.length; i++) {\n" +
            "    var node = document.querySelector(selectors[i]);\n" +
            "    if (node) node.style.opacity = '0';\n" +
            "  }\n" +
            "\n" +
            "  var videoNode = document.querySelector('video');\n" +
            "  if (videoNode) {\n" +
            "    observer.observe(videoNode, { attributes: true, attributeOldValue: true });\n" +
            "  }\n" +
            "};\n" +
            "</script>\n";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Keeps no state of its own; addEventEmitters gives each view a fresh instance, and a new
     * OkHttpClient is built for every embed fetch.
     */
    protected static class YoutubeInterceptClient extends RNCWebViewClient {
        /**
         * Fetches the original embed page and injects a user script
         * in html and returns it as HTML response.
         *
         * @param embedUrl the url of the original embed page
         * @return        WebResourceResponse describing the modified HTML response
         */
        private WebResourceResponse fetchWithInjectedScript(String embedUrl, WebResourceRequest request) {
            // Declared outside the try so the finally block can close it whether reading succeeds
            // or an exception is thrown after the call returns.
            Response response_original = null;
            try {
                // The headers the WebView would have sent are copied one by one onto the OkHttp
                // request, so the server receives them as well.
                Map<String, String> headers = request.getRequestHeaders();
                OkHttpClient client = new OkHttpClient();
                // Surrounding whitespace is removed before OkHttp parses the URL; an invalid URL
                // throws inside the try and ends in the catch.
                Request.Builder builder = new Request.Builder().url(embedUrl.trim());
                for (String key : headers.keySet()) {
                    builder.addHeader(key, headers.get(key));
                }
                Request requestWithHeaders = builder.build();
                // execute() is synchronous, so the thread WebView uses for interception blocks
                // until the response arrives; network errors throw and lead to the null return.
                response_original = client.newCall(requestWithHeaders).execute();

                InputStream responseIn = response_original.body().byteStream();
                ByteArrayOutputStream modifiedHTML = new ByteArrayOutputStream();

                if (responseIn != null) {
                    // The body is copied in chunks of up to 1024 bytes; a 2500-byte page is read
                    // as 1024, 1024 and 452 bytes before read returns -1.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = responseIn.read(buffer)) != -1) {
                        modifiedHTML.write(buffer, 0, bytesRead);
                    }

                    // The script is written after the whole page, so it is parsed after the page's
                    // own markup and document.body already exists when it runs; it hides overlays,
                    // sets the main controls to opacity 0 on load and watches the video src to
                    // switch the audio track.
                    byte[] scriptBytes = USER_SCRIPT.getBytes(StandardCharsets.UTF_8);
                    modifiedHTML.write(scriptBytes);
                }


                // The full modified page is held in memory and served from a byte stream, and the
                // MIME type is always text/html whatever the server declared.
                InputStream inputStream = new ByteArrayInputStream(modifiedHTML.toByteArray());
                // The charset is the one the content-type header names, and "utf-8" is used when
                // it names none.
                MediaType contentType = response_original.body().contentType();
                Charset charset = contentType != null ? contentType.charset() : null;
                return new WebResourceResponse("text/html", charset != null ? charset.name() : "utf-8", inputStream);

            } catch (Exception e) {
                // A null result from shouldInterceptRequest makes the WebView load the URL itself,
                // so on any failure the page arrives without the injected script.
                return null;
            } finally {
                // The body has been read in full, or reading failed, so the connection is released.
                if (response_original != null) {
                    response_original.close();
                }
            }
        }

        /**
         * Check if the request is for timedtext or favicon and block.
         *
         * @param url request url
         * @return    boolean if block
         */
        private boolean isBlockedRequest(String url) {
            return url.startsWith("https://www.youtube.com/api/timedtext") ||
                    url.endsWith("/favicon.ico");
        }

        /**
         * Check if the request is for embed html.
         *
         * @param url request url
         * @return    boolean if request embed html
         */
        private boolean isEmbedUrl(String url) {
            return url.startsWith("https://www.youtube.com/embed/");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (this.isBlockedRequest(url)) {
                // Answered locally so the WebView never contacts the server for caption tracks or
                // favicons.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }

            if (this.isEmbedUrl(url)) {
                // The embed page response comes only from fetchWithInjectedScript and is not
                // passed to the base client.
                return this.fetchWithInjectedScript(url, request);
            }
            // All remaining requests, including those the embed page makes for its own resources,
            // are left to the base client.
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, RNCWebViewWrapper view) {
        // Sets the intercepting client on the WebView held by the wrapper; the base
        // addEventEmitters is not called here.
        view.getWebView().setWebViewClient(new YoutubeInterceptClient());
    }
}
