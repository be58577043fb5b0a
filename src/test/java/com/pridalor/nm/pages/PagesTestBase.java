package com.pridalor.nm.pages;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.web.WebPageFragment;

/** What the web page tests share: the page's WebView and its client, as the WebView drives them. */
abstract class PagesTestBase extends AppTestBase {

    static WebView webView(WebPageFragment page) {
        return page.getView().findViewById(R.id.webView);
    }

    /** The HTML the page loaded, or "" while none. */
    static String loadedHtml(WebPageFragment page) {
        WebView w = webView(page);
        return w == null || shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /** The page's link is followed the way the WebView does it: through its client. */
    static boolean follow(WebPageFragment page, String url) {
        WebView w = webView(page);
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /** Opens the named page as its left-menu row does. */
    WebPageFragment openPage(String action, String title, String expectedText) {
        activity.goToAction(action, null, null, title, null);
        WebPageFragment page = waitForFragment(WebPageFragment.class);
        waitUntil(action + " loaded", () -> loadedHtml(page).contains(expectedText));
        return page;
    }
}
