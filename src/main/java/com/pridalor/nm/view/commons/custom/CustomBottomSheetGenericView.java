/*
 * Wraps a caller view in a titled bottom sheet with an optional close icon and shows it through a
 * BottomDialog that back press and outside touch cannot cancel unless setCancellable changes that.
 * Each constructor inflates the same layout, picks the main or top container for the caller's
 * view, applies the title, close icon and view in setBottomSheetGenericViews, and then builds the
 * dialog. updateView repeats those steps on the existing rootView, so an open dialog changes in
 * place. dismiss hides any open keyboard and closes the dialog, and onDestroyView then detaches
 * the caller's view and clears the references.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;

import java.lang.ref.WeakReference;

public class CustomBottomSheetGenericView {

    private @Nullable WeakReference<FragmentActivity> context;
    private @Nullable View genericView;
    private @Nullable String title;
    private @Nullable BottomDialog bottomDialog;
    private boolean useCancelIcon;

    private @Nullable TextView titleView;
    private @Nullable View closeView;
    private @Nullable FrameLayout replaceableView;
    /**
     * Public, so callers can reach the inflated layout; it is null after onDestroyView.
     */
    public @Nullable View rootView;

    public CustomBottomSheetGenericView(final @Nullable FragmentActivity context, final @Nullable String title, @Nullable View genericView) {
        // A failure is only logged and leaves bottomDialog null, so show() then does nothing and
        // isShowing() returns false.
        try {
            this.context = new WeakReference<>(context);
            this.title = title;
            this.genericView = genericView;

            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);
            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            // This constructor always uses the main container and always shows the close icon.
            useCancelIcon = true;
            // Focus starts on the root, so dismiss() only waits for the keyboard once an EditText
            // inside has taken focus.
            rootView.requestFocus();

            setBottomSheetGenericViews();

            BottomDialog.Builder builder = new BottomDialog.Builder(context)
                    .setCustomView(rootView)
                    .setListener(this::dismiss)
                    .setCancelable(false);
            bottomDialog = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCancellable(boolean cancellable) {
        if (bottomDialog != null) {
            // Changes only the cancelable flag of the dialog already built and stored in the
            // Builder; the outside-touch setting chosen at build time stays as it was.
            bottomDialog.getBuilder().bottomDialog.setCancelable(cancellable);
        }
    }

    public CustomBottomSheetGenericView(final @Nullable FragmentActivity context, final @Nullable String title, boolean useMainViewInstead, boolean useCancelIcon, @Nullable View genericView) {
        try {
            this.context = new WeakReference<>(context);
            this.title = title;
            this.genericView = genericView;

            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);
            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            // false selects the top container instead of the main one.
            if(useMainViewInstead) {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            } else {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_top_view);
            }
            this.useCancelIcon = useCancelIcon;
            rootView.requestFocus();

            setBottomSheetGenericViews();

            BottomDialog.Builder builder = new BottomDialog.Builder(context)
                    .setCustomView(rootView)
                    .setListener(this::dismiss)
                    .setCancelable(false);
            bottomDialog = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomBottomSheetGenericView(final @Nullable FragmentActivity context, final @Nullable String title, boolean useMainViewInstead, boolean useCancelIcon, boolean showDim, @Nullable View genericView) {
        try {
            this.context = new WeakReference<>(context);
            this.title = title;
            this.genericView = genericView;

            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);
            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            if(useMainViewInstead) {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            } else {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_top_view);
            }
            this.useCancelIcon = useCancelIcon;
            rootView.requestFocus();

            setBottomSheetGenericViews();

            BottomDialog.Builder builder = new BottomDialog.Builder(context)
                    .setCustomView(rootView)
                    .setListener(this::dismiss)
                    .setCancelable(false)
                    .showDim(showDim);
            bottomDialog = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return bottomDialog != null && bottomDialog.isShowing();
    }

    public void updateView(final @Nullable String title, boolean useMainViewInstead, boolean useCancelIcon, @Nullable View genericView) {
        try {
            this.title = title;
            this.genericView = genericView;
            // Kept so the caller's old view can be removed when this call switches to the other
            // container.
            FrameLayout previousView = replaceableView;

            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            if(useMainViewInstead) {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            } else {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_top_view);
            }
            // Cleared only when the container changes; with the same container,
            // setBottomSheetGenericViews replaces its children, except that a null genericView
            // leaves the old view in place.
            if(previousView != null && previousView != replaceableView) {
                previousView.removeAllViews();
            }
            this.useCancelIcon = useCancelIcon;
            rootView.requestFocus();

            setBottomSheetGenericViews();

            // Only updates the Builder's stored view. The dialog was built around this same
            // rootView, so the changes above already show in it.
            bottomDialog.getBuilder()
                    .setCustomView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if(this.bottomDialog != null) {
            this.bottomDialog.show();
        }
    }

    /**
     * Removing the container's children detaches the caller's view so it can be given another
     * parent later; this needs replaceableView to still be set, so it runs before the fields are
     * nulled.
     */
    public void onDestroyView() {
        replaceableView.removeAllViews();
        closeView = null;
        titleView = null;
        rootView = null;
        replaceableView = null;
        genericView = null;
        title = null;
        bottomDialog = null;
        context = null;
    }

    private void setBottomSheetGenericViews() {
        replaceableView.setVisibility(View.VISIBLE);
        // The close icon goes through dismiss, so keyboard hiding and cleanup happen for it too.
        if(useCancelIcon) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(view -> dismiss());
        } else {
            closeView.setVisibility(View.GONE);
        }

        // A null or empty title hides the title view, and a later non-empty title makes it visible
        // again.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (genericView != null) {
            replaceableView.removeAllViews();
            replaceableView.addView(genericView);
        }
    }

    public void dismiss() {
        if(bottomDialog != null) {
            try {
                if(rootView.findFocus() instanceof EditText) { //has focus on bottomsheet EditText view
                    InputMethodManager imm = (InputMethodManager)
                            context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromWindow(rootView.findFocus().getWindowToken(), 0);
                    }
                    // The close and cleanup run 500 ms after the keyboard is told to hide; the
                    // null check keeps a second close within that window from running
                    // onDestroyView twice.
                    new Handler().postDelayed(() -> {
                        if(this.bottomDialog != null) {
                            this.bottomDialog.dismiss();
                            onDestroyView();
                        }
                    }, 500);
                } else { //no focus
                    if(this.bottomDialog != null) {
                        this.bottomDialog.dismiss();
                    }
                    onDestroyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
