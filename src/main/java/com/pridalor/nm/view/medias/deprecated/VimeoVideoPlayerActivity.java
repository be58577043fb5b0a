/*
 * Shows a video embed inside a WebView, driven by one "HTML" extra that is either a URL, loaded
 * directly, or embed markup wrapped into a black full-screen page. onCreate reads the extra and
 * either restores saved WebView state or calls loadHTML, which sets up the WebView and picks the
 * URL path or the markup path. WebView state is saved and restored across recreation, and
 * destroyWebView tears the view down in onDestroy. Load errors show an alert, and setup exceptions
 * show an error dialog that backs out.
 */
package com.pridalor.nm.view.medias.deprecated;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

@SuppressWarnings("unused")
@SuppressLint("SetJavaScriptEnabled")
public class VimeoVideoPlayerActivity extends AppCompatActivity {

    /**
     * Taken from the layout in onCreate and used by every lifecycle method below.
     */
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_video_embed_view);
        webView = findViewById(R.id.vimeo_webview);
        try{
            webView.setBackgroundColor(Color.BLACK);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        String HTML = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            HTML = extras.getString("HTML", null);
            extras.clear();
        }
        // When the activity is recreated with no HTML, saved WebView state is restored instead;
        // whenever HTML is present it is loaded fresh, even if saved state exists.
        if (savedInstanceState != null && (HTML == null || HTML.isEmpty())){
            webView.restoreState(savedInstanceState);
        }
        else {
            // With neither saved state nor HTML, the WebView stays blank.
            if (HTML != null && !HTML.isEmpty()){
                loadHTML(HTML);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's page and history in the activity bundle so that onCreate or
        // onRestoreInstanceState can bring it back.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            this.overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyWebView() {
        if (webView != null){
            // Detaches the view from its parent first, so it is out of the layout before it is
            // destroyed.
            ViewParent p = webView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(webView);
            }

            webView.stopLoading();

            WebSettings settings = webView.getSettings();
            // Loading is stopped and JavaScript turned off before clearing and destroying, so page
            // scripts stop during teardown.
            settings.setJavaScriptEnabled(false);

            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                // Any Throwable from destroy is only logged and does not propagate out of
                // onDestroy.
                webView.destroy();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
    private void loadHTML(String HTML){
        try {
            // Pinch zoom works with the on-screen buttons hidden, and media may start without a
            // user gesture, which lets the embed autoplay.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // A load error reported through this callback shows a not-available message but leaves
            // the activity open.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    Lib.ShowSimpleAlertDialog(VimeoVideoPlayerActivity.this,
                            LocStringUtil.getString(VimeoVideoPlayerActivity.this,
                                    R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Lib.isStringUrl decides the path: a URL string is loaded as a page, and anything
            // else is treated as embed markup.
            boolean isURL = Lib.isStringUrl(HTML);
            if (isURL){
                webView.loadUrl(HTML);
            }
            else {
                String htmlString = addStylesToPlainHTML(HTML);
                // With a null base URL, the wrapped markup is loaded as UTF-8 text/html, and
                // relative links have no base to resolve against.
                webView.loadDataWithBaseURL(null, htmlString,
                        "text/html",
                        "utf-8", null);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // Setup failures fall back to the error dialog, which closes the screen.
            onError();
        }
    }

    /**
     * Wraps the snippet in a page where html, body and divs fill the viewport in black, the
     * container flex-centres its content, and any iframe stretches to full width.
     */
    private String addStylesToPlainHTML(String HTML){
        String htmlString = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;\" />\n"+
                "<style>\n" +
                "div, body, html {\n" +
                "\theight: 100%;\n" +
                "\twidth: 100%;\n" +
                "\tbackground: #000;\n" +
                "\tmargin: 0;\n" +
                "}\n" +
                "html {\n" +
                "  box-sizing: border-box;\n" +
                "}\n" +
                "*, *:before, *:after {\n" +
                "  box-sizing: inherit;\n" +
                "}\n" +
                "#container{\n" +
                "\tdisplay: flex;\n" +
                "    align-items: center;\n" +
                "    justify-content: center;\n" +
                "}\n" +
                "#container iframe{\n" +
                "\twidth: 100%;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"container\">\n" +
                "\t<replaceableTag>\n" +
                "</body>\n" +
                "</html>";
        // Each occurrence of player_id gets autoplay=1 in front of it; for example, "?player_id=0"
        // becomes "?autoplay=1&amp;player_id=0". A snippet without player_id goes in unchanged.
        htmlString = htmlString.replace("<replaceableTag>", HTML.replace("player_id", "autoplay=1&amp;player_id"));
        return htmlString;
    }

    /**
     * The OK button cancels the Dialog taken from its view tag and then backs out; no cancel
     * listener is passed here.
     */
    private void onError(){
        Lib.ShowAlertDialog(this, null,
                LocStringUtil.getString(this, R.string.ERROR_MSG),
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        onBackPressed();
                    }
                });
    }
}
