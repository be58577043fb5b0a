/*
 * Shows one media item full-screen in a bottom dialog and reports the user's actions on it to a
 * listener. The constructor inflates the shell layout and picks a content builder by the item's
 * type: image, animated image, YouTube, Youku or Vimeo video, PDF or HTML template preview. Each
 * builder puts its view into the shared frame through replaceView and clears the spinner when
 * loading ends. show() opens the dialog and reports VIEWED, and dismiss() closes it and then runs
 * onDestroyView. onDestroyView releases the player, PDF viewer and WebView and nulls every field,
 * so an instance can be shown only once.
 */
package com.pridalor.nm.view.medias;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaDownloadExtras;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.message.TemplatePreviewMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.view.commons.custom.BottomDialog;
import com.pridalor.nm.view.commons.custom.pdfviewer.PDFViewer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MediaDetailsBottomSheet {
    /**
     * Held weakly so this sheet does not keep the activity alive. It is set to null in
     * onDestroyView, which is why late callbacks check it before use.
     */
    private WeakReference<FragmentActivity> context;
    private BottomDialog bottomDialog;
    private View rootView, btnDownload;
    /**
     * Final because it is assigned once in the constructor. Each content builder only changes its
     * drawable and visibility to show the media type.
     */
    private final ImageView ivMediaIcon;
    private PDFViewer pdfViewer;
    /**
     * Set only by the HTML preview, Youku and Vimeo builders. onDestroyView tears it down when it
     * is non-null.
     */
    private WebView wv;
    private ProgressBar progressBar;
    private FrameLayout frame;
    private MediaDetailsBottomSheetListener listener;
    private MediaItem mediaItem;
    /**
     * Set only by the YouTube builder. onDestroyView removes it as an activity lifecycle observer
     * before releasing it.
     */
    private YouTubePlayerView mPlayerView;

    /**
     * The only way to build an instance. The constructor does all view setup at once, so the item
     * must be fully populated before this call.
     */
    public static MediaDetailsBottomSheet newInstance(FragmentActivity context, MediaItem mediaItem, MediaDetailsBottomSheetListener listener) {
        return new MediaDetailsBottomSheet(context, mediaItem, listener);
    }

    private MediaDetailsBottomSheet(FragmentActivity context, MediaItem mediaItem, MediaDetailsBottomSheetListener listener) {
        this.context = new WeakReference<>(context);
        this.mediaItem = mediaItem;
        this.listener = listener;

        rootView = View.inflate(this.context.get(), R.layout.view_media_details, null);

        // Sizes the sheet at 98% of the display height, truncated to an int; a 2000 px display
        // gives 1960 px.
        int height = (int) (Lib.getHeight(this.context.get().getWindowManager().getDefaultDisplay()) * .98);
        rootView.setMinimumHeight(height);

        frame = rootView.findViewById(R.id.frame);
        progressBar = rootView.findViewById(R.id.progressBar);
        View viewBack = rootView.findViewById(R.id.view_back);
        btnDownload = rootView.findViewById(R.id.btnDownload);
        View parentMediaTitle = rootView.findViewById(R.id.parentMediaTitle);
        TextView tvMediaTitle = rootView.findViewById(R.id.tvMediaTitle);
        ivMediaIcon = rootView.findViewById(R.id.ivMediaType);
        Button btnShare = rootView.findViewById(R.id.btnMediaShare);
        View btnMediaPost = rootView.findViewById(R.id.btnMediaPost);
        View btnMediaCopy = rootView.findViewById(R.id.btnMediaCopy);
        TextView tvMediaPost = rootView.findViewById(R.id.tvMediaPost);
        TextView tvMediaCopy = rootView.findViewById(R.id.tvMediaCopy);

        btnShare.setText(LocStringUtil.getString(this.context.get(), R.string.MEDIA_GRID_SHARE_LBL2_TAG));
        tvMediaPost.setText(LocStringUtil.getString(this.context.get(), R.string.POST_TO_SOCIAL_LBL));
        tvMediaCopy.setText(LocStringUtil.getString(this.context.get(), R.string.MEDIA_GRID_COPY_LBL_TAG));

        // Tints the spinner with the brand color. If the brand color is unset (0) or equals the
        // ltGray6 resource color, white is used instead. Any failure only leaves the default tint.
        try {
            int clientColor = Branding.clientColor;
            if (clientColor == ContextCompat.getColor(this.context.get(), R.color.ltGray6) || clientColor == 0) {
                clientColor = Color.WHITE;
            }
            progressBar.getIndeterminateDrawable().setColorFilter(clientColor, android.graphics.PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mediaType must not be null, because a switch on a null String throws
        // NullPointerException. Any type outside I, F, V, P and T leaves the frame empty.
        String mediaType = this.mediaItem.mediaType;
        switch (mediaType) {
            // "I" is treated as an original image and gets the download button and photo icon. "F"
            // loads the same image view without them.
            case "I" -> setUrlImageView(true);
            case "F" -> setUrlImageView(false);
            case "V" -> {
                String videoType = this.mediaItem.videoType;
                // A null videoType falls back to YouTube. A non-null value other than K, V or Y
                // builds no player at all.
                if (videoType != null) {
                    switch (videoType) {
                        case "K" -> setYoukuVideoView();
                        case "V" -> setVimeoVideoView();
                        case "Y" -> setYoutubeVideoView();
                    }
                } else {
                    setYoutubeVideoView();
                }
            }
            case "P" -> setPDFView();
            case "T" -> setHTMLPreviewView();
        }

        if (this.mediaItem.title == null || this.mediaItem.title.trim().isEmpty()) {
            parentMediaTitle.setVisibility(View.GONE);
        } else {
            tvMediaTitle.setText(this.mediaItem.title);
            parentMediaTitle.setVisibility(View.VISIBLE);
        }

        // The share, post and copy buttons are only ever made visible here. When a flag equals 1,
        // the button keeps whatever visibility the layout gives it.
        if (this.mediaItem.getShareDisabled() != 1) {
            btnShare.setVisibility(View.VISIBLE);
        }

        if (this.mediaItem.getPostDisabled() != 1) {
            btnMediaPost.setVisibility(View.VISIBLE);
        }

        if (this.mediaItem.getCopyDisabled() != 1) {
            btnMediaCopy.setVisibility(View.VISIBLE);
        }

        // OnOneClickListener is used for every button so repeated taps are delivered once. The
        // back view closes the sheet through dismiss, which also frees resources.
        viewBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        // Share, post and copy make no changes here. They pass the item to the listener with null
        // extras and the matching action, and do nothing if no listener is set.
        btnShare.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (MediaDetailsBottomSheet.this.listener != null)
                    MediaDetailsBottomSheet.this.listener.onAction(MediaDetailsBottomSheet.this.mediaItem, null, MediaDetailsAction.SHARE);
            }
        });

        btnMediaPost.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (MediaDetailsBottomSheet.this.listener != null)
                    MediaDetailsBottomSheet.this.listener.onAction(MediaDetailsBottomSheet.this.mediaItem, null, MediaDetailsAction.POST);
            }
        });

        btnMediaCopy.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (MediaDetailsBottomSheet.this.listener != null)
                    MediaDetailsBottomSheet.this.listener.onAction(MediaDetailsBottomSheet.this.mediaItem, null, MediaDetailsAction.COPY);
            }
        });

        // Not cancelable, so it is closed through the back view or the dialog listener. That
        // listener is routed to dismiss, so closing the dialog that way also runs the cleanup.
        bottomDialog = new BottomDialog.Builder(this.context.get())
                .setCustomView(rootView)
                .setListener(this::dismiss)
                .setCancelable(false)
                .build();
    }

    /**
     * Keeps the frame holding a single content view. The PDF callback uses it to swap in the
     * viewer after the download.
     */
    private void replaceView(View newView) {
        frame.removeAllViews();
        frame.addView(newView);
    }

    /**
     * VIEWED is reported only while the dialog still exists. After dismiss has nulled the dialog,
     * calling show does nothing.
     */
    public void show() {
        if (bottomDialog != null) {
            bottomDialog.show();
            if (listener != null)
                listener.onAction(mediaItem, null, MediaDetailsAction.VIEWED);
        }
    }

    /**
     * The dialog is closed before its resources are freed. Exceptions from either step are printed
     * and swallowed, so callers never see a failure here.
     */
    public void dismiss() {
        try {
            if (bottomDialog != null) bottomDialog.dismiss();
            onDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false after dismiss because onDestroyView nulls the dialog.
     */
    public boolean isShowing() {
        return bottomDialog != null && bottomDialog.isShowing();
    }

    public void onDestroyView() {
        // The observer is removed before release so the activity lifecycle no longer drives a
        // player that has been released. The context check guards a second teardown, when context
        // is already null.
        if (mPlayerView != null && context != null && context.get() != null) context.get().getLifecycle().removeObserver(mPlayerView);
        if (mPlayerView != null) mPlayerView.release();
        if (pdfViewer != null) pdfViewer.onDestroy();
        try {
            // The WebView is stopped and has JavaScript turned off before its history is cleared
            // and it is destroyed. Errors are only printed, so the field nulling below still runs.
            if (wv != null) {
                ((ViewGroup) rootView).removeView(wv);
                wv.stopLoading();
                wv.getSettings().setJavaScriptEnabled(false);
                wv.clearHistory();
                wv.removeAllViews();
                wv.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropping every reference lets the views and listener be collected. Async callbacks that
        // fire after this point find null fields, which is why some of them check progressBar or
        // context first.
        pdfViewer = null;
        mPlayerView = null;
        bottomDialog = null;
        mediaItem = null;
        listener = null;
        context = null;
        progressBar = null;
        btnDownload = null;
        frame = null;
        rootView = null;
    }

    /**
     * The original flag separates type "I" from "F". When true, it enables the download button for
     * a direct URL and sets the photo icon.
     */
    private void setUrlImageView(boolean original) {
        View rootView = View.inflate(context.get(), R.layout.view_media_url_image, null);
        AppCompatImageView photoView = rootView.findViewById(R.id.photo_view);
        Lib.fadeOut(photoView);
        String url = "";
        // The item's id is preferred when it is a valid URL. Otherwise a valid thumbnail URL is
        // used and the download button is hidden. If neither is valid, url stays empty and the
        // error dialog is shown.
        if (mediaItem.id != null && !mediaItem.id.isEmpty() && Lib.isValidUrl(mediaItem.id)) {
            url = mediaItem.id;
            if (original)
                btnDownload.setVisibility(View.VISIBLE);
        } else if (mediaItem.thumbnailUrl != null && !mediaItem.thumbnailUrl.isEmpty() && Lib.isValidUrl(mediaItem.thumbnailUrl)) {
            url = mediaItem.thumbnailUrl;
            btnDownload.setVisibility(View.GONE);
        }
        if (url == null || url.isEmpty()) {
            Lib.fadeIn(photoView);
            onErrorLoadingView();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Chooses the loader by the last extension. For "a/b.GIF" the substring is ".GIF",
            // which matches ignoring case and uses the animated loader. For "a/b.gif?v=1" the
            // substring is ".gif?v=1", so Picasso is used instead.
            int dotIndex = url.lastIndexOf(".");
            frame.setMinimumHeight(0);
            if (dotIndex != -1 && url.substring(dotIndex).equalsIgnoreCase(".gif")) {
                Lib.loadAnimatedImage(context.get(), photoView, url);
                // The animated loader gives no completion callback here, so the spinner is hidden
                // and the image faded in right away.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                Lib.fadeIn(photoView);
            } else {
                Picasso.get().load(url).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        Lib.fadeIn(photoView);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        // Shows the error dialog only if the sheet has not been torn down, since
                        // onDestroyView nulls context.
                        if (context != null) onErrorLoadingView();
                        Lib.fadeIn(photoView);
                    }
                });
            }
        }
        if (original) {
            ivMediaIcon.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_ui_deco_photo));
            ivMediaIcon.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The download needs a loaded drawable. A GIF passes its raw buffer, and
                    // anything else is read as a BitmapDrawable's bitmap. Both are passed to the
                    // listener in MediaDownloadExtras.
                    if (listener != null && photoView.getDrawable() != null) {
                        MediaDownloadExtras extras = new MediaDownloadExtras();
                        if (photoView.getDrawable() instanceof GifDrawable) {
                            extras.setGifBuffer(((GifDrawable) photoView.getDrawable()).getBuffer());
                        } else {
                            extras.setImageBitmap(((BitmapDrawable) photoView.getDrawable()).getBitmap());
                        }
                        listener.onAction(mediaItem, extras, MediaDetailsAction.DOWNLOAD);
                    }
                }
            });
        }
        replaceView(rootView);
    }

    /**
     * Reports DOWNLOAD with null extras as soon as the view is built, before the file is fetched.
     * The PDF then comes from the stored S3 file name and replaces the frame content when it
     * arrives.
     */
    private void setPDFView() {
        btnDownload.setVisibility(View.GONE);
        ivMediaIcon.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_ui_deco_pdf));
        ivMediaIcon.setVisibility(View.VISIBLE);
        if (listener != null)
            listener.onAction(mediaItem, null, MediaDetailsAction.DOWNLOAD);
        // With no S3 file name nothing is downloaded, and only the not-available alert is shown.
        if (mediaItem.postAwsS3FileName != null && !mediaItem.postAwsS3FileName.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            PDFUtil.downloadWithTransferUtility(context.get(), mediaItem.postAwsS3FileName, new PDFUtil.PDFUtilListener() {
                @Override
                public void onPDFDownloaded(File file) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        frame.setMinimumHeight(0);
                        pdfViewer = PDFViewer.newInstance(context.get(), file);
                        replaceView(pdfViewer.getView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Progress updates are ignored, and the indeterminate spinner stays until the
                // download succeeds or fails.
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(String message) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        // A failed download only hides the spinner and shows the not-available
                        // alert, so the frame keeps its earlier content.
                        Lib.ShowSimpleAlertDialog(context.get(), "", LocStringUtil.getString(context.get(), R.string.PDF_NOT_AVAILABLE), LocStringUtil.getString(context.get(), R.string.OK_LBL_TAG));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Lib.ShowAlertDialog(context.get(), "", LocStringUtil.getString(context.get(), R.string.PDF_NOT_AVAILABLE), LocStringUtil.getString(context.get(), R.string.OK_LBL_TAG), null);
        }
    }

    /**
     * Requests the rendered template for the item's templateId and the current user from the
     * service. The returned HTML is then loaded into the WebView, which stays faded out until the
     * page finishes or fails.
     */
    private void setHTMLPreviewView() {
        View rootView = View.inflate(context.get(), R.layout.view_media_html_preview, null);
        wv = rootView.findViewById(R.id.webView);
        Lib.fadeOut(wv);
        RequestObject requestObject = new RequestObject(TemplatePreviewMessage.create(mediaItem.templateId, Globals.userId, "-1"), Constants.MsgTypeTemplatePreview);
        ServiceApiHelper.getInstance(context.get()).enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                try {
                    // A reply without "Template", or with Template but no "Html", shows the empty web
                    // view and hides the spinner.
                    if (jsonObject.has("Template")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("Template");
                        if (jsonObject2.has("Html")) {
                            String html = jsonObject2.getString("Html");
                            wv.getSettings().setBuiltInZoomControls(true);
                            wv.getSettings().setDisplayZoomControls(false);
                            wv.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    Lib.fadeIn(wv);
                                    frame.setMinimumHeight(0);
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    Lib.fadeIn(wv);
                                    frame.setMinimumHeight(0);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            wv.getSettings().setJavaScriptEnabled(true);
                            // A null base URL is passed, so the HTML is loaded as inline markup
                            // with UTF-8 encoding.
                            wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } else {
                            Lib.fadeIn(wv);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        Lib.fadeIn(wv);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorLoadingView();
                }
            }

            @Override
            public void onMsgFailure(String response) {
                // A message or HTTP failure only reveals the WebView and hides the spinner. No
                // error dialog is shown.
                Lib.fadeIn(wv);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onHttpFailure() {
                Lib.fadeIn(wv);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
        replaceView(rootView);
    }

    /**
     * An empty id still inflates and attaches the player layout and sets the video icon, but it
     * shows the error dialog instead of initializing the player.
     */
    private void setYoutubeVideoView() {
        View rootView = View.inflate(context.get(), R.layout.view_media_video_youtube, null);
        mPlayerView = rootView.findViewById(R.id.youtube_view);
        String mVideoId = mediaItem.id;
        if (mVideoId == null || mVideoId.trim().isEmpty()) {
            onErrorLoadingView();
        } else {
            try {
                IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder()
                        .controls(1)
                        .rel(0)
                        .ivLoadPolicy(3)
                        .ccLoadPolicy(0)
                        .build();
                // Registers the player as an observer of the activity lifecycle. onDestroyView
                // removes it again.
                context.get().getLifecycle().addObserver(mPlayerView);
                mPlayerView.initialize(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                        super.onReady(youTubePlayer);
                        try {
                            // The library helper decides between loading and cueing the video from
                            // the activity's lifecycle state, starting at 0 seconds.
                            YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, context.get().getLifecycle(), mVideoId, 0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState) {
                        super.onStateChange(youTubePlayer, playerState);
                        try {
                            // When the global loop setting is on, a finished video seeks back to
                            // the start.
                            if (playerState == PlayerConstants.PlayerState.ENDED && Globals.continuousLoop) {
                                youTubePlayer.seekTo(0f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {
                        super.onError(youTubePlayer, playerError);
                        // Any player error, including one during playback, shows the generic error
                        // dialog.
                        onErrorLoadingView();
                    }
                }, true, iFramePlayerOptions);
            } catch (Exception e) {
                e.printStackTrace();
                onErrorLoadingView();
            }
        }
        ivMediaIcon.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_ui_deco_video));
        ivMediaIcon.setVisibility(View.VISIBLE);
        replaceView(rootView);
    }

    private void setYoukuVideoView() {
        String source = null;
        View rootView = View.inflate(context.get(), R.layout.view_media_video_embed_view, null);
        wv = rootView.findViewById(R.id.webView);
        progressBar.setVisibility(View.VISIBLE);
        String embedId = mediaItem.id;
        // Gives the WebView a 16:9 height from the display width using integer division; 1080 px
        // wide gives 9720 / 16 = 607 px.
        int height = (Lib.getWidth(context.get().getWindowManager().getDefaultDisplay()) * 9) / 16;
        Lib.setLayoutHeight(wv, height);
        try {
            // The id is HTML-encoded because it is placed inside the iframe's src attribute.
            String embedUrl = "<iframe src=\"https://player.youku.com/embed/" + TextUtils.htmlEncode(embedId) + "\" frameborder=\"0\" allow=\"autoplay\"></iframe>";
            source = embedUrl;
        } catch (Exception e) {
            e.printStackTrace();
            onErrorLoadingView();
        }
        try {
            wv.getSettings().setDisplayZoomControls(false);
            wv.getSettings().setDomStorageEnabled(true);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Lib.fadeIn(wv);
                    frame.setMinimumHeight(0);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Lib.fadeIn(wv);
                    frame.setMinimumHeight(0);
                    progressBar.setVisibility(View.GONE);
                }
            });
            wv.getSettings().setJavaScriptEnabled(true);
            // The iframe markup is loaded directly only if Lib.isStringUrl accepts it. Otherwise
            // it replaces the <replaceableTag> placeholder in a full-screen black page template,
            // which is loaded as inline HTML.
            if (Lib.isStringUrl(source)) {
                wv.loadUrl(source);
            } else {
                String urlHTML = "<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width;initial-scale=1;\"><style>body,div,html{height:100%;width:100%;background:#000;margin:0!important}#container iframe{width:100%;height:100%}.x-video-poster{display:flex;width:100%!important;height:auto!important;margin:0 auto!important;position:relative!important}</style></head><body><div id=\"container\"><replaceableTag></div></body></html>".replace("<replaceableTag>", source);
                wv.loadDataWithBaseURL(null, urlHTML, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Lib.fadeIn(wv);
            progressBar.setVisibility(View.GONE);
            onErrorLoadingView();
        }
        ivMediaIcon.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_ui_deco_video));
        ivMediaIcon.setVisibility(View.VISIBLE);
        replaceView(rootView);
    }

    /**
     * Builds a Vimeo iframe from the item id, adds autoplay and an optional app_id taken from the
     * id, and loads it into a 16:9 WebView. If the markup could not be built, only the error path
     * runs.
     */
    private void setVimeoVideoView() {
        String source = null;
        View rootView = View.inflate(context.get(), R.layout.view_media_video_embed_view, null);
        wv = rootView.findViewById(R.id.webView);
        String embedId = mediaItem.id;
        progressBar.setVisibility(View.VISIBLE);
        int height = (Lib.getWidth(context.get().getWindowManager().getDefaultDisplay()) * 9) / 16;
        Lib.setLayoutHeight(wv, height);
        try {
            // An id such as "123456?app_id=789" is split on "?" into "123456" and "app_id=789",
            // leaving embedEndUrl "789". An id without "app_id" gets an empty suffix. If "app_id"
            // appears with no "?", parts[1] throws and the catch shows the error dialog.
            String embedEndUrl = "app_id";
            if (embedId.contains(embedEndUrl)) {
                String[] parts = embedId.split("\\?");
                embedId = parts[0];
                embedEndUrl = parts[1];
                embedEndUrl = embedEndUrl.replace("app_id=", "");
            } else {
                embedEndUrl = "";
            }
            String embedMainUrl = "https://player.vimeo.com/video/" + TextUtils.htmlEncode(embedId);
            // Uses "&" when the remaining id already has a query and "?" otherwise. For example,
            // "123?h=ab" gives "...123?h=ab&autoplay=1".
            embedMainUrl = embedId.contains("?") ? embedMainUrl + "&" + "autoplay=1" : embedMainUrl + "?" + "autoplay=1";
            // "&amp;" is used because the URL sits inside an HTML src attribute, where it decodes
            // to "&". The result is, for example, "...123456?autoplay=1&amp;app_id=789".
            if (!embedEndUrl.isEmpty()) embedMainUrl = embedMainUrl + "&amp;" + "app_id" + "=" + TextUtils.htmlEncode(embedEndUrl);
            source = "<iframe src=\"" + embedMainUrl + "\" frameborder=\"0\" allow=\"autoplay\" style=\"position:absolute;top:0;left:0;width:100%;height:100%;\" title=\"Sample Video\"></iframe><script src=\"https://player.vimeo.com/api/player.js\"></script>";
        } catch (Exception e) {
            e.printStackTrace();
            onErrorLoadingView();
        }
        // source stays null only when building the markup threw. In that case the error dialog has
        // already been shown once above.
        if (source != null) {
            try {
                wv.getSettings().setDisplayZoomControls(false);
                wv.getSettings().setDomStorageEnabled(true);
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Lib.fadeIn(wv);
                        frame.setMinimumHeight(0);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Lib.fadeIn(wv);
                        frame.setMinimumHeight(0);
                        progressBar.setVisibility(View.GONE);
                    }
                });
                wv.getSettings().setJavaScriptEnabled(true);
                if (Lib.isStringUrl(source)) {
                    wv.loadUrl(source);
                } else {
                    // Every "player_id" in the markup is prefixed with "autoplay=1&amp;", so any
                    // player_id parameter in the source also carries autoplay.
                    String verifyVideoAutoPlay = "autoplay=1" + "&amp;" + "player_id";
                    String verifyVideoAutoPlay2 = "player_id";
                    source = source.replace(verifyVideoAutoPlay2, verifyVideoAutoPlay);
                    String urlHTML = "<html>" + source + "</htm>";
                    wv.loadDataWithBaseURL(null, urlHTML, "text/html", "UTF-8", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Lib.fadeIn(wv);
                progressBar.setVisibility(View.GONE);
                onErrorLoadingView();
            }
        } else {
            Lib.fadeIn(wv);
            progressBar.setVisibility(View.GONE);
            onErrorLoadingView();
        }
        ivMediaIcon.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_ui_deco_video));
        ivMediaIcon.setVisibility(View.VISIBLE);
        replaceView(rootView);
    }

    /**
     * The OK button's click handler expects the clicked view's tag to hold the Dialog, and cancels
     * it.
     */
    private void onErrorLoadingView() {
        Lib.ShowAlertDialog(context.get(), null, LocStringUtil.getString(context.get(), R.string.ERROR_MSG),
                LocStringUtil.getString(context.get(), R.string.OK_LBL_TAG), view -> ((Dialog) view.getTag()).cancel());
    }

    /**
     * DOWNLOAD is sent both from the image download button, with extras, and when a PDF view
     * opens, with null extras.
     */
    public enum MediaDetailsAction {
        SHARE, POST, COPY, VIEWED, DOWNLOAD
    }

    /**
     * The single callback for all actions. downloadExtras is non-null only for an image download.
     */
    public interface MediaDetailsBottomSheetListener {
        void onAction(MediaItem mediaItem, MediaDownloadExtras downloadExtras, MediaDetailsAction mediaDetailsAction);
    }
}
