package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView kept by StartupActivity (StartupActivity.webView).
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
