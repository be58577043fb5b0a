/*
 * Builds and shows a full-screen AppCompatDialog whose content is a bottom-sheet layout, with a
 * caller-supplied view placed into its inner FrameLayout. Callers fill a Builder with chained
 * setters. build() then hands the Builder to the private constructor, which creates the dialog and
 * stores it back in the Builder's bottomDialog field. The wrapper then shows, dismisses and
 * queries that stored dialog. The showDim flag decides both the dialog theme and how the window's
 * system bars are styled, and the isSearchable flag stretches the content to at least three
 * quarters of the display height.
 */
package com.pridalor.nm.view.commons.custom;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

public class BottomDialog {
    /**
     * Exposed through getBuilder(); the built dialog lives in this Builder rather than in a field
     * of the wrapper, so both refer to the same dialog.
     */
    private final Builder mBuilder;

    public final Builder getBuilder() {
        return mBuilder;
    }

    private BottomDialog(Builder builder) {
        // Must be assigned before initBottomDialog runs, because that method reads isCancelable
        // and listener through mBuilder rather than through its parameter.
        mBuilder = builder;
        mBuilder.bottomDialog = initBottomDialog(builder);
    }

    public void show() {
        if(mBuilder != null && mBuilder.bottomDialog != null){
            mBuilder.bottomDialog.show();
        }
    }

    public void dismiss() {
        if(mBuilder != null && mBuilder.bottomDialog != null) {
            mBuilder.bottomDialog.dismiss();
        }
    }

    /**
     * The parameter is the Builder, not an Android context; when called from the constructor it is
     * the same object as mBuilder. Returns the configured dialog without showing it.
     */
    private AppCompatDialog initBottomDialog(Builder context){
        AppCompatDialog bottomDialog;
        // showDim picks between the two dialog themes, and the same flag later decides how the
        // system bars are handled below.
        if(context.showDim) {
            bottomDialog = new AppCompatDialog(context.context, R.style.BottomDialogs);
        } else {
            bottomDialog = new AppCompatDialog(context.context, R.style.BottomDialogsNoDim);
        }
        View bottomSheetRootView = View.inflate(context.context, R.layout.bottom_sheet, null);
        FrameLayout vCustomView = bottomSheetRootView.findViewById(R.id.bottomDialog_custom_view);
        // The shadow area only reacts when the dialog is both cancelable and dimmed, and a tap
        // there only calls the listener's onClose; closing the dialog is left to that listener.
        if(mBuilder.isCancelable && context.showDim) {
            bottomSheetRootView.findViewById(R.id.shadow).setOnClickListener(v -> {
                if(mBuilder.listener != null) {
                    mBuilder.listener.onClose();
                }
            });
        }
        if(context.customView != null) {
            // A view can have only one parent, so addView would throw if the custom view were
            // still attached; removeAllViews clears every child of the old parent, not only this
            // view.
            if(context.customView.getParent() != null) {
                ((ViewGroup) context.customView.getParent()).removeAllViews();
            }
            vCustomView.addView(context.customView);
        }
        bottomDialog.setContentView(bottomSheetRootView);
        bottomDialog.setCancelable(mBuilder.isCancelable);
        bottomDialog.setCanceledOnTouchOutside(mBuilder.isCancelable);
        // Example: with a display height of 2000 px the target is 1500 px; a measured height of
        // 1800 px becomes the minimum, while a measured 1000 px is raised to 1500 px.
        if(context.isSearchable && vCustomView != null) {
            final int newScreenHeight =  (int)(Lib.getHeight(context.context.getWindowManager().getDefaultDisplay()) * 0.75);
            vCustomView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout()
                        {
                            int viewHeight = vCustomView.getMeasuredHeight(); //height is ready
                            // Layout passes that report 0 are ignored; the listener removes itself
                            // after the first pass with a real height, so the minimum is set only
                            // once.
                            if(viewHeight > 0) {
                                if(viewHeight > newScreenHeight) {
                                    vCustomView.setMinimumHeight(viewHeight);

                                } else {
                                    vCustomView.setMinimumHeight(newScreenHeight);
                                }
                                vCustomView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

        }

        Window window = bottomDialog.getWindow();
        if(window != null) {
            // The window fills the screen, and the sheet content sits at its bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            // Dimmed variant: the window draws the status bar background itself and colours it
            // opaque white.
            if(context.showDim) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.WHITE);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                // Undimmed variant: the system bars get light icons and transparent or fixed
                // colours, choosing the API by platform level from newest to oldest; any failure
                // is only logged, and the dialog is still returned.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        WindowInsetsController insetsController = window.getInsetsController();
                        if (insetsController != null) {
                            // Lets the content draw behind the system bars, which matches the
                            // transparent bar colours set below.
                            window.setDecorFitsSystemWindows(false);
                            insetsController.setSystemBarsAppearance(
                                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                            insetsController.setSystemBarsAppearance(
                                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            );
                            window.setStatusBarColor(Color.TRANSPARENT);
                            window.setNavigationBarColor(Color.TRANSPARENT);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        window.setNavigationBarColor(Color.TRANSPARENT);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        // Below API 26 the light navigation-bar flag is unavailable, so the
                        // navigation bar gets a fixed colour parsed from a hex string instead of
                        // being transparent.
                        window.setNavigationBarColor(Color.parseColor("#50000000"));
                    } else {
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        // Below API 23 there is no light-status-bar flag either, so both bars get
                        // that same fixed colour.
                        window.setStatusBarColor(Color.parseColor("#50000000"));
                        window.setNavigationBarColor(Color.parseColor("#50000000"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bottomDialog;
    }

    public boolean isShowing() {
        // Reads the dialog that the constructor stored in the Builder.
        return mBuilder.bottomDialog.isShowing();
    }

    /**
     * Collects the settings for one dialog. Cancelable is set to true by the constructor, showDim
     * starts true, and isSearchable starts false.
     */
    public static class Builder {
        protected FragmentActivity context;
        /**
         * Filled in by the BottomDialog constructor at build time, not by a setter; each build()
         * replaces it with a new dialog.
         */
        Dialog bottomDialog;
        View customView;
        boolean isCancelable;
        boolean isSearchable;
        boolean showDim = true;
        BottomDialogListener listener;

        public Builder(FragmentActivity context) {
            this.context = context;
            this.isCancelable = true;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * Read only when build() runs, so changing it afterwards does not alter a dialog that is
         * already built.
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setListener(BottomDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setIsSearchable(boolean isSearchable) {
            this.isSearchable = isSearchable;
            return this;
        }

        public Builder showDim(boolean showDim) {
            this.showDim = showDim;
            return this;
        }

        public BottomDialog build() {
            return new BottomDialog(this);
        }

        /**
         * Builds a new dialog and shows it at once, returning the wrapper so the caller can
         * dismiss it later.
         */
        public BottomDialog show() {
            BottomDialog bottomDialog = build();
            bottomDialog.show();
            return bottomDialog;
        }
    }

    /**
     * Callback for taps on the dimmed shadow area of a cancelable dialog.
     */
    public interface BottomDialogListener {
        void onClose();
    }
}
