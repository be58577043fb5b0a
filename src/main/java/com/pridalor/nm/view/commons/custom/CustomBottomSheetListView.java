/*
 * Builds a bottom-sheet picker around an inflated layout. The constructor stores its arguments and
 * binds the child views, then setBottomSheetListViews wires the title, an optional top view, a
 * selectable list and an optional search bar before the root view is wrapped in a BottomDialog.
 * Callers call show() to display it. An item tap reports its position to the listener and closes
 * the sheet. dismiss hides the keyboard first when an EditText has focus, then closes the dialog
 * and calls onDestroyView, which nulls every field, so show() and dismiss() do nothing afterwards.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter.ListItemIcons;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter.ListItemSubLabel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomBottomSheetListView {

    /**
     * Held weakly so the sheet does not keep the activity reachable; every use goes through get(),
     * which returns null once the activity has been collected.
     */
    private WeakReference<FragmentActivity> context;
    private View topView;
    private String title;
    private ArrayList<String> itemLabels;
    private ArrayList<ListItemSubLabel> itemSubLabels;
    private ArrayList<ListItemIcons> itemIcons;
    private OnCustomBottomSheetListDialogFragmentListener bottomSheetListener;
    /**
     * The flags and the default position are boxed so that onDestroyView can clear them to null
     * along with the other fields.
     */
    private Integer defaultPos;
    private Boolean shouldCloseAfterSelection;
    private Boolean isSearchable;
    private Boolean isDividerVisible = false;
    /**
     * Replaced by each delayed action (a selection or a keyboard-aware dismiss); only the most
     * recent Handler is kept here.
     */
    private Handler delayHandler;
    private BottomDialog bottomDialog;

    private View rootView;
    private TextView closeView;
    private LinearLayout replaceableViewList;
    private View searchParent;
    private CustomEditText etSearch;
    private FrameLayout replaceableTopView;
    private RecyclerView listView;
    private TextView titleView;
    private SelectableListAdapter recycleAdapter;
    private View rlParentSearch;
    private ImageView drawableSearch;
    private View drawableClose;

    /**
     * The fields are assigned before setBottomSheetListViews runs, because that method reads them.
     * Any exception during inflation or setup is caught and printed, which leaves bottomDialog
     * null, so show() and dismiss() then do nothing.
     */
    public CustomBottomSheetListView(final FragmentActivity context, View topView, String title,
                                     ArrayList<String> itemLabels, ArrayList<ListItemSubLabel> itemSubLabels,
                                     ArrayList<ListItemIcons> itemIcons, boolean isSearchable,
                                     boolean shouldCloseAfterSelection, boolean isDividerVisible,
                                     Integer defaultPos,
                                     OnCustomBottomSheetListDialogFragmentListener listener) {
        try {
            this.context = new WeakReference<>(context);
            this.topView = topView;
            this.title = title;
            this.itemLabels = itemLabels;
            this.itemSubLabels = itemSubLabels;
            this.itemIcons = itemIcons;
            this.bottomSheetListener = listener;
            this.isSearchable = isSearchable;
            this.shouldCloseAfterSelection = shouldCloseAfterSelection;
            this.isDividerVisible = isDividerVisible;
            this.defaultPos = defaultPos;

            // Inflated without a parent; the view only becomes part of a window when BottomDialog
            // receives it through setCustomView.
            rootView = View.inflate(this.context.get(),R.layout.fragment_bottom_sheet_dialog,null);
            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            replaceableViewList = rootView.findViewById(R.id.ll_replaceable_main_view_list);
            searchParent = rootView.findViewById(R.id.rl_search);
            etSearch = rootView.findViewById(R.id.et_search_list);
            replaceableTopView = rootView.findViewById(R.id.fl_replaceable_top_view);
            listView = rootView.findViewById(R.id.list_view);
            titleView = rootView.findViewById(R.id.tv_title);
            drawableClose = rootView.findViewById(R.id.img_icon_search_check);
            rlParentSearch = rootView.findViewById(R.id.layout_parent_search);
            drawableSearch = rootView.findViewById(R.id.img_icon_search);

            // Must run after the views are bound and before the dialog is built, since it reads
            // both the bound views and the stored fields.
            setBottomSheetListViews();

            // The listener given to the dialog calls this class's dismiss(), so the dialog's own
            // close path also gets the keyboard handling and the cleanup.
            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setIsSearchable(isSearchable)
                    .setListener(() -> dismiss())
                    .setCancelable(true)
                    .build();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing after a failed construction or after onDestroyView, because bottomDialog is
     * null in both cases.
     */
    public void show() {
        if (bottomDialog != null){
            bottomDialog.show();
        }
    }

    public void dismiss() {
        if (bottomDialog != null){
            try {
                // findFocus returns the focused descendant or null. Only a focused EditText takes
                // the keyboard-hiding path with the 500 ms delay.
                if (rootView.findFocus() instanceof EditText) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(rootView.findFocus().getWindowToken(), 0);
                    }

                    // give the keyboard time to close before dismissing
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        // Checked again because another dismiss path may have nulled the dialog
                        // during the 500 ms wait.
                        if (bottomDialog != null){
                            bottomDialog.dismiss();
                        }
                        onDestroyView();
                    }, 500);

                }
                else {
                    if (bottomDialog != null){
                        bottomDialog.dismiss();
                    }
                    onDestroyView();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops every reference so the views, adapter, listener and activity can be collected. Once
     * this has run, show and dismiss become no-ops.
     */
    public void onDestroyView() {
        closeView = null;
        replaceableViewList = null;
        etSearch = null;
        rlParentSearch = null;
        drawableSearch = null;
        searchParent = null;
        replaceableTopView = null;
        listView = null;
        titleView = null;
        rootView = null;
        recycleAdapter = null;
        context = null;
        topView = null;
        drawableClose = null;
        title = null;
        itemLabels = null;
        itemSubLabels = null;
        itemIcons = null;
        bottomSheetListener = null;
        defaultPos = null;
        isSearchable = null;
        shouldCloseAfterSelection = null;
        isDividerVisible = null;
        delayHandler = null;
        bottomDialog = null;
    }

    private void setBottomSheetListViews() {

        replaceableViewList.setVisibility(View.VISIBLE);

        // The close label is localized through LocStringUtil, and tapping it runs the same dismiss
        // path as the dialog.
        this.closeView.setText(LocStringUtil.getString(context.get(), R.string.CLOSE_LBL_TAG));
        this.closeView.setOnClickListener(v -> dismiss());

        // A null or empty title hides the header view instead of showing it blank.
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setText(title);
        }

        if (topView != null) {
            // The container is emptied first so that it holds only the caller's top view.
            replaceableTopView.removeAllViews();
            replaceableTopView.addView(topView);
        }

        if (itemLabels != null && itemLabels.size() > 0) {

            listView.setVisibility(View.VISIBLE);
            // -1 means no preselection. defaultPos is kept only when it is a valid index; for
            // example, defaultPos 3 with three labels falls back to -1.
            int initialSelectedPosition = -1;
            final Integer selectedPosition = defaultPos;
            if(selectedPosition != null && selectedPosition >= 0 && selectedPosition < itemLabels.size()) {
                initialSelectedPosition = selectedPosition;
            }

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context.get(), DividerItemDecoration.VERTICAL);
            Drawable drawable;
            if (isDividerVisible) {
                drawable = ContextCompat.getDrawable(context.get(),R.drawable.background_recycler_divider);
            }
            else {
                // The transparent drawable keeps the divider decoration in place but draws no
                // visible line.
                drawable = ContextCompat.getDrawable(context.get(),R.drawable.background_recycler_divider_transparent);
            }
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable);
            }
            listView.setHasFixedSize(true);
            listView.addItemDecoration(dividerItemDecoration);
            listView.setLayoutManager(new LinearLayoutManager(context.get(), LinearLayoutManager.VERTICAL, false));
            recycleAdapter = new SelectableListAdapter(itemLabels,
                    itemSubLabels,
                    itemIcons,
                    initialSelectedPosition);
            // The tapped label is marked selected before anything else. With
            // shouldCloseAfterSelection set, the callback and the dismiss wait 200 ms, which gives
            // the new selection time to be drawn. Otherwise both run at once. In both branches the
            // listener is called before dismiss, because dismiss can run onDestroyView straight
            // away and null bottomSheetListener.
            recycleAdapter.setListener((label, position) -> {
                try {
                    recycleAdapter.setSelectedPos(label);
                    if (shouldCloseAfterSelection) {
                        delayHandler = new Handler();
                        delayHandler.postDelayed(() -> {
                            if (bottomSheetListener != null) {
                                bottomSheetListener.onItemClicked(position);
                            }
                            dismiss();
                        }, 200);
                    }
                    else {
                        if (bottomSheetListener != null) {
                            bottomSheetListener.onItemClicked(position);
                        }
                        dismiss();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            });
            listView.setAdapter(recycleAdapter);

        }
        else {
            listView.setVisibility(View.GONE);
        }

        if (isSearchable){
            searchParent.setVisibility(View.VISIBLE);

            this.etSearch.setOnEditorActionListener((v, actionId, event) -> {
                // Only the search action filters the list and returns true. Other IME actions
                // return false, so their default handling still runs. The text falls back to an
                // empty string when the field or its text is null.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = "";
                    if (etSearch != null && etSearch.getText() != null) {
                        text = etSearch.getText().toString();
                    }

                    if (recycleAdapter != null) {
                        recycleAdapter.filter(text);
                    }

                    Lib.hideSoftKeyboard(context.get(), etSearch);
                    return true;
                }
                return false;
            });

            // The back key in the search field does the same as tapping the clear icon.
            this.etSearch.setBackKeyI(drawableClose::performClick);

            // Clearing resets the selection to -1 and filters with an empty string to bring back
            // the full list. It then hides the field and the clear icon and moves the bordered
            // background from the search container back onto the search icon.
            this.drawableClose.setOnClickListener(v -> {
                etSearch.setText("");
                if (recycleAdapter != null) {
                    recycleAdapter.setSelectedPos(-1);
                    recycleAdapter.filter("");
                }

                Lib.hideSoftKeyboard(context.get(), etSearch);
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);

                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(context.get(),R.drawable.background_border_search));
            });

            // The search icon toggles the search field. If the field is visible, it behaves like
            // the clear icon. Otherwise it shows the field, focuses it, forces the keyboard open
            // and moves the border from the icon to the container.
            this.drawableSearch.setOnClickListener(v -> {
                if (etSearch.getVisibility() == View.VISIBLE) {
                    drawableClose.performClick();
                }
                else {
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    etSearch.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
                    }

                    rlParentSearch.setBackground(ContextCompat.getDrawable(context.get(),R.drawable.background_border_search));
                    drawableSearch.setBackground(null);
                }
            });

        }
        else {
            searchParent.setVisibility(View.GONE);
        }
    }

    /**
     * Null when no labels were given or after onDestroyView has run.
     */
    public SelectableListAdapter getAdapter() {
        return recycleAdapter;
    }

    public interface OnCustomBottomSheetListDialogFragmentListener {
        /**
         * index is the position that SelectableListAdapter passes to its listener.
         */
        void onItemClicked(int index);
    }
}
