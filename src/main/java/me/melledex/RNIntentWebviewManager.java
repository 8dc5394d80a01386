package me.melledex;

import com.facebook.react.module.annotations.ReactModule;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.reactnativecommunity.webview.RNCWebViewManager;
import com.reactnativecommunity.webview.RNCWebViewClient;
import com.reactnativecommunity.webview.RNCWebViewWrapper;

import java.net.URISyntaxException;

/**
 * Registers this manager with React Native under the same name that getName returns.
 */
@ReactModule(name = RNIntentWebviewManager.REACT_CLASS)
public class RNIntentWebviewManager extends RNCWebViewManager {
    /**
     * JavaScript refers to this view by this name.
     */
    protected static final String REACT_CLASS = "RNIntentWebview";

    /**
     * Must return REACT_CLASS so it matches the registered module name.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Replaces the default client so intent: links open the app that they name.
     */
    protected static class IntentClient extends RNCWebViewClient {
        /**
         * An intent: link goes to the app that it names; when no app takes it, the view loads the
         * link's browser_fallback_url instead, if it has one. Every other link keeps the default.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (!url.startsWith("intent:")) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                    }
                }
            } catch (URISyntaxException e) {
                // A malformed intent: link is dropped; the WebView can't load that scheme either.
            }
            return true;
        }
    }

    /**
     * This replaces the client the parent installs here, so only the handling above applies to
     * this view.
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, RNCWebViewWrapper view) {
        view.getWebView().setWebViewClient(new IntentClient());
    }
}
