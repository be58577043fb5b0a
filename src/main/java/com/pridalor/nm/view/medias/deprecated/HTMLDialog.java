/*
 * Shows the HTML of a template, fetched by id from the service, in a full-screen WebView dialog.
 * newInstance puts the id in the arguments, onCreate reads it back, and onCreateDialog finds the
 * views and calls setupUI. setupUI tints the progress bar and starts the request. A failure
 * callback, a missing Template or Html, an exception, or a finished or failed page load each end
 * in hideProgress, which reveals the WebView. onDestroyView stops the pending call and drops the
 * context and helper.
 */
package com.pridalor.nm.view.medias.deprecated;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.TemplatePreviewMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;

import org.json.JSONObject;

/** Class that displays HTML content*/
@SuppressWarnings("deprecation")
public class HTMLDialog extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreateDialog, so setupUI and the request can use it.
     */
    private Context context;
    /**
     * Null when the fragment has no arguments, and "" when the arguments lack the entry.
     */
    private String templateId;        //!< template id

    private WebView wv;
    private ImageView mIbClose;
    private ProgressBar progressBar;
    private RelativeLayout rlContent;

    private ServiceApiHelper serviceApiHelperGetTemplatePreview;

    /**Creates the dialog for a template id
     * Usage:
     * @code
     * HTMLDialog dialog = HTMLDialog.newInstance(templateId);
     * dialog.show(getSupportFragmentManager(), "dialog");
     * @endcode
     * @param templateId : template id
     * @return HTMLDialog
     */
    public static HTMLDialog newInstance(String templateId) {
        HTMLDialog frag = new HTMLDialog();
        Bundle bundle = new Bundle();
        // The key has to match the one read in onCreate.
        bundle.putString("TEMPLATE_ID",templateId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are kept across fragment recreation, so the id is restored without saved
            // state.
            templateId = bundle.getString("TEMPLATE_ID", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the window do not cancel the dialog, and the close button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_html, null);
        dialog.setContentView(dialogView);
        wv = dialogView.findViewById(R.id.webView);
        mIbClose = dialogView.findViewById(R.id.ib_close);
        progressBar = dialogView.findViewById(R.id.progress);
        rlContent = dialogView.findViewById(R.id.rl_content);
        // Paired with the Lib.fadeIn in hideProgress, so the WebView is revealed only once loading
        // has settled.
        Lib.fadeOut(wv);
        // Needs the views found above and the context from onAttach to be set already.
        setupUI();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The window is resized here, after the dialog is shown. MATCH_PARENT on both sides
            // with a transparent background makes it fill the screen.
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                window.setGravity(Gravity.CENTER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.WHITE);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        // Stops the pending call while the helper is still referenced, before its reference is
        // cleared.
        if (serviceApiHelperGetTemplatePreview != null) serviceApiHelperGetTemplatePreview.stopCall();
        mIbClose = null;
        context = null;
        serviceApiHelperGetTemplatePreview = null;
        super.onDestroyView();
    }

    private void setupUI() {
        // adjust close button
        mIbClose.setOnClickListener(v -> {
            dismiss();

        });

        int colorProgress = Branding.clientColor;
        // A client color equal to ltGray6, or 0 (fully transparent), would not show on the
        // spinner, so white is used instead.
        if (colorProgress == ContextCompat.getColor(context, R.color.ltGray6) || colorProgress == 0)
            colorProgress = Color.WHITE;

        // Below Lollipop the spinner is tinted through DrawableCompat, and otherwise through an
        // SRC_IN color filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, colorProgress);
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(colorProgress, PorterDuff.Mode.SRC_IN);
        }

        getTemplatePreview();
    }

    /**
     * call api to get HTML content
     */
    private void getTemplatePreview() {
        // Builds the preview request from the template id and the current Globals.userId, with the
        // template-preview message type.
        RequestObject ro = new RequestObject(TemplatePreviewMessage.create(templateId,Globals.userId, "-1"), Constants.MsgTypeTemplatePreview);
        serviceApiHelperGetTemplatePreview = ServiceApiHelper.getInstance(context);
        serviceApiHelperGetTemplatePreview.enqueue(ro, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                // A reply goes on to parsing, while both kinds of failure only reveal the empty
                // WebView.
                onGetTemplatePreview(result);
            }
            @Override
            public void onMsgFailure(String errMsg) {
                hideProgress();
            }
            @Override
            public void onHttpFailure() {
                hideProgress();
            }
        });
    }

    /**
     * get HTML content from json object
     * @param result : JSONObject instance
     */
    private void onGetTemplatePreview(JSONObject result) {
        try {
            // A reply without Template, or a template without Html, reveals the WebView with
            // nothing loaded.
            if (result.has("Template")) {
                JSONObject objectTemplate = result.getJSONObject("Template");
                if (objectTemplate.has("Html")) {
                    String html = objectTemplate.getString("Html");
                    // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
                    wv.getSettings().setBuiltInZoomControls(true);
                    wv.getSettings().setDisplayZoomControls(false);
                    wv.setWebViewClient(new WebViewClient() {

                        public void onPageFinished(WebView view, String url) {
                            // Removes any minimum height on the content container once the page
                            // has loaded.
                            rlContent.setMinimumHeight(0);
                            hideProgress();
                        }

                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets the WebView open links itself instead of
                            // passing them to another app.
                            return false;
                        }

                        // This older error callback signature is deprecated, which the class-level
                        // suppression covers.
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            hideProgress();
                        }
                    });
                    wv.getSettings().setJavaScriptEnabled(true);
                    // The HTML is loaded with a null base URL as UTF-8 text.
                    wv.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);
                } else {
                    hideProgress();
                }
            } else {
                hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            hideProgress();
        }

    }

    /**
     * hideProgress: hide progress view
     */
    private void hideProgress() {
        // Reached from several paths, so it can run more than once for a single load.
        Lib.fadeIn(wv);
        progressBar.setVisibility(View.GONE);
    }

}
