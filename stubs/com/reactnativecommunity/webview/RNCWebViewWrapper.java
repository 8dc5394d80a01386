// Stand-in for react-native-webview's RNCWebViewWrapper: the layout that holds the WebView.
package com.reactnativecommunity.webview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class RNCWebViewWrapper extends FrameLayout {
    private final WebView webView;

    public RNCWebViewWrapper(Context context, WebView webView) {
        super(context);
        this.webView = webView;
        addView(webView);
    }

    public WebView getWebView() {
        return webView;
    }
}
