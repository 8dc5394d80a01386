// Stand-in for react-native-webview's RNCWebViewManager: a WebView in its wrapper, with a plain
// RNCWebViewClient.
package com.reactnativecommunity.webview;

import android.webkit.WebView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class RNCWebViewManager extends ViewManager<RNCWebViewWrapper, Object> {
    @Override
    public String getName() {
        return "RNCWebView";
    }

    @Override
    protected RNCWebViewWrapper createViewInstance(ThemedReactContext reactContext) {
        // A WebView with default settings, which the library's manager would configure further.
        return new RNCWebViewWrapper(reactContext, new WebView(reactContext));
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, RNCWebViewWrapper view) {
        view.getWebView().setWebViewClient(new RNCWebViewClient());
    }
}
