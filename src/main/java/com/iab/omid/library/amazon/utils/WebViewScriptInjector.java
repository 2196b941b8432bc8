/*
 * Thin wrappers over the androidx WebViewCompat listener API. injectScript passes the name to
 * removeWebMessageListener, and injectScriptWithCallback registers a listener under that name with
 * the allowed-origin rules and callback.
 */
package com.iab.omid.library.amazon.utils;

import android.webkit.WebView;

import java.util.Set;

import androidx.webkit.WebViewCompat;

public class WebViewScriptInjector {
    public void injectScript(WebView webView, String script) {
        WebViewCompat.removeWebMessageListener(webView, script);
    }

    public void injectScriptWithCallback(WebView webView, String script, Set<String> supportedFeatures, WebViewCompat.WebMessageListener callback) {
        WebViewCompat.addWebMessageListener(webView, script, supportedFeatures, callback);
    }
}
