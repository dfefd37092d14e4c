package com.calrelor.ginger.ui.webview;

/**
 * Intent keys and extras for WebView Views
 */
public class WebViewIntentKeys {
    /**
     * Page to load. WebViewFragment finishes its activity when this extra is missing or empty.
     */
    public static final String EXTRA_URL = "intent_url";
}
