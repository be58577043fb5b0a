/*
 * Plays a video inside a WebView from the intent's "HTML" extra, which is either a URL, loaded
 * directly, or an id placed into an embed iframe on a black full-screen page. loadHTML sets up the
 * WebView. After each page finishes loading, emulateClick schedules a synthetic tap on the view's
 * centre to start the player. Load errors show an alert, setup exceptions show an error dialog
 * that backs out, and onDestroy destroys the WebView.
 */
package com.pridalor.nm.view.medias.deprecated;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

@SuppressWarnings("unused")
@SuppressLint("SetJavaScriptEnabled")
public class YoukuVideoPlayerActivity extends AppCompatActivity {

    /**
     * Uses the vimeo_webview id from the shared embed layout; it is set to null in onDestroy after
     * destroy.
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
        // A null or empty extra loads nothing and leaves a blank black view.
        if (HTML != null && !HTML.isEmpty()){
            loadHTML(HTML);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field is cleared so that no reference to the destroyed
        // view remains.
        this.webView.destroy();
        this.webView = null;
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

    private void loadHTML(String HTML){
        try {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebViewClient(new WebViewClient() {
                // Runs after every finished page load, so a page that finishes more than once
                // schedules more than one tap.
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        emulateClick(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Errors show a not-available message without closing the activity.
                    Lib.ShowSimpleAlertDialog(YoukuVideoPlayerActivity.this,
                            LocStringUtil.getString(YoukuVideoPlayerActivity.this,
                                    R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Lib.isStringUrl chooses between loading the string as a page and treating it as a
            // video id to embed.
            boolean isURL = Lib.isStringUrl(HTML);
            if (isURL){
                webView.loadUrl(HTML);
            }
            else {
                String htmlString = addStylesToPlainHTML(HTML);
                // With a null base URL, the page is loaded from the string as UTF-8 text/html, and
                // the iframe's absolute src still loads.
                webView.loadDataWithBaseURL(null, htmlString,
                        "text/html",
                        "utf-8", null);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            onError();
        }
    }

    /**
     * The CSS fills the viewport in black with overflow hidden and stretches the iframe to full
     * size. It also centres the player's poster vertically using top 50% and translateY(-50%).
     */
    private String addStylesToPlainHTML(String HTML){
        String htmlString = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;\" />\n"+
                "<style>\n" +
                "\tdiv, body, html {\n" +
                "\t    height: 100%;\n" +
                "\t    width: 100%;\n" +
                "\t    background: #000;\n" +
                "\t    overflow: hidden;\n" +
                "\t    margin: 0!important;\n" +
                "\t}\n" +
                "\t#container iframe{\n" +
                "\t\twidth: 100%;\n" +
                "\t\theight: 100%;\n" +
                "\t}\n" +
                "\t.x-video-poster{\n" +
                "\t\tdisplay: flex;\n" +
                "\t\twidth: 100%!important;\n" +
                "\t\theight: auto!important;\n" +
                "\t\tmargin: 0 auto!important;\n" +
                "\t\tposition: relative!important;\n" +
                "\t\ttop: 50%!important;\n" +
                "\t\ttransform: translateY(-50%)!important;\n" +
                "\t}" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"container\">\n" +
                "\t<replaceableTag>\n" +
                "</body>\n" +
                "</html>";
        // The id is HTML-escaped before it goes into the src attribute, so a quote or ampersand
        // cannot end the attribute early; for example, a&b becomes a&amp;b.
        htmlString = htmlString
                .replace("<replaceableTag>",
                        "<iframe src=\"https://player.youku.com/embed/" + TextUtils.htmlEncode(HTML) + "\" frameborder=\"0\" allowfullscreen allow=\"autoplay; fullscreen\"></iframe>");
        return htmlString;
    }

    /**
     * The OK button cancels the Dialog taken from its view tag, then backs out through
     * onBackPressed.
     */
    private void onError(){
        Lib.ShowAlertDialog(this, null,
                LocStringUtil.getString(this, R.string.ERROR_MSG),
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                (View v) -> {
                    ((Dialog) v.getTag()).cancel();
                    onBackPressed();
                });
    }

    // Sends a delayed tap to the center of the view so the embedded player starts.
    private void emulateClick(WebView webView){
        // frequency is the gap in milliseconds between press and release, and delay is how long
        // after page load the press is sent.
        final int frequency = 100;
        final int delay = 4000;
        // Both events are timed from this uptime: the press has event time +100 ms, and the
        // release runs from +101 to +200 ms.
        final long downTime = SystemClock.uptimeMillis();

        // The centre comes from the view's position and size, and width / 2 is integer division;
        // for example, left 0 and width 1081 give 540.
        float globalX = webView.getLeft() + webView.getWidth() / 2;
        float globalY = webView.getTop() + webView.getHeight() / 2;
        // Metastate 0 means no modifier keys are reported with the press.
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime + frequency, MotionEvent.ACTION_DOWN, globalX, globalY, 0);
        final MotionEvent upEvent = MotionEvent.obtain(downTime + frequency +1, downTime + frequency * 2, MotionEvent.ACTION_UP, globalX, globalY, 0);
        Runnable runDown = () -> webView.dispatchTouchEvent(downEvent);
        Runnable runUp = () -> webView.dispatchTouchEvent(upEvent);
        // The press is posted 4000 ms from now and the release at 4100 ms, both on the view's UI
        // thread queue.
        webView.postDelayed(runDown, delay);
        webView.postDelayed(runUp, delay + frequency);
    }
}
