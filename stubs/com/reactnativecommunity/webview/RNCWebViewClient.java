// Stand-in for react-native-webview's RNCWebViewClient: the WebView's default handling.
package com.reactnativecommunity.webview;

import android.webkit.WebViewClient;

public class RNCWebViewClient extends WebViewClient {
}
