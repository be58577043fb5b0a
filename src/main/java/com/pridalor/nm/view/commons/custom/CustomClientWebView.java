/*
 * Web view that runs with JavaScript and DOM storage on, hands link navigations to the hosting
 * activity, and reports page completion and load errors to an optional listener. initView must be
 * called before use; it also binds a file helper to the fragment's lifecycle and observes the save
 * location the user picks. When a location arrives, the file at fileUri is saved there and offered
 * to apps through a chooser, with failures routed to an error dialog or a pending flag on the
 * listener.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.FileLocationHelper;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.web.listener.SelfieMediaListener;

import java.util.Locale;

public class CustomClientWebView extends WebView {

    private Fragment fragment;
    private SelfieMediaListener listener;
    private FragmentActivity activity;
    private FileLocationHelper mObserver;
    /**
     * Source of the file copied when the user picks a save location; it is read when the location
     * arrives, not when it is assigned.
     */
    Uri fileUri;
    public CustomClientWebView(Context context) {
        super(context);
    }

    public CustomClientWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity passed here must be a StartupActivity, because URL loading casts it. The cast
     * runs only when a navigation happens, so a wrong type fails then, not during setup.
     */
    public void initView(FragmentActivity activity,
                         SelfieMediaListener listener,
                         CustomClientWebViewListener customClientWebViewListener,
                         Fragment fragment) {
        try {
            this.listener = listener;
            this.fragment = fragment;
            this.activity = activity;
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
            getSettings().setJavaScriptEnabled(true);
            getSettings().setDomStorageEnabled(true);

            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    // The activity's answer decides the load: true stops the web view from loading
                    // the URL itself, and false lets it load normally.
                    return ((StartupActivity) activity).onProcessActionUrl(urlNewString, listener);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (customClientWebViewListener != null) {
                        customClientWebViewListener.onPageFinished(view);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    if (customClientWebViewListener != null) {
                        customClientWebViewListener.onReceivedError(description);
                    }
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    String authHost = "uat.customer.example";
                    // A null host becomes an empty string, which matches neither test and falls
                    // through to the default handling.
                    String requestHost = host == null ? "" : host.toLowerCase(Locale.ROOT);
                    // Matches the host or any subdomain. The leading dot keeps a name like
                    // "xuat.customer.example" from matching. Other hosts are passed to the
                    // default handling.
                    if (requestHost.equals(authHost) || requestHost.endsWith("." + authHost)) {
                        handler.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
                    } else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                }
            });

            try {
                // Bind the file helper to the fragment's lifecycle
                mObserver = new FileLocationHelper(fragment.requireActivity(),
                        fragment.requireActivity().getActivityResultRegistry());
                fragment.getLifecycle().addObserver(mObserver);
                observerUriShared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observerUriShared() {
        // Observing on the view lifecycle owner stops delivery once the fragment's view is
        // destroyed; getViewLifecycleOwner throws if no view exists yet.
        mObserver.getUriLocationFileString().observe(fragment.getViewLifecycleOwner(), uri -> {
            // Ignore an empty location
            if (uri.isEmpty()) return;
            try {
                // Save the file to the chosen location
                String result =
                        mObserver.saveFile(Uri.parse(uri), fileUri);
                // A null or empty result means nothing was saved, so no chooser is shown.
                if (result != null && !result.isEmpty()) {
                    DocumentFile documentFile = mObserver.getFinalLocationDocument(uri, result);
                    if (documentFile != null)
                        openIntentCalendar(documentFile.getUri());
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    private void openIntentCalendar(Uri uri) {
        // Show intent to select application

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // The read grant lets the chosen app open the content URI of the saved file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, LocStringUtil.getString(activity, R.string.SELECT_CALENDAR_APP_TAG));
        // The progress indicator is removed before launching, whether or not the launch succeeds.
        Lib.RemoveProgress();

        try {
            activity.startActivity(chooser);
        } catch (Exception ignor) {
            // Any launch failure, such as no app able to view the file, goes to onFailure.
            onFailure();
        }
    }

    private void onFailure() {
        try {
            // When the app is visible the error dialog is shown now; otherwise the listener
            // records a pending pop instead.
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                listener.changePendingPop(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks forwarded from the web view client; passing null to initView leaves both unset.
     */
    public interface CustomClientWebViewListener {
        void onPageFinished(WebView view);

        void onReceivedError(String description);
    }

}
