/*
 * Shows a bottom sheet holding a title, close and save buttons, an optional caller view at the
 * top, a selectable item list and an optional collapsible search field, all hosted in a
 * BottomDialog. The constructor stores the inputs, inflates the layout and looks up its views, and
 * wires them in setBottomSheetListViews. It then builds the dialog with this object's dismiss as
 * the shadow-tap listener. Item taps, save and close all end in dismiss, which hides the keyboard
 * first when an EditText has focus and then calls onDestroyView to drop every reference. After
 * that, show() does nothing, so a new instance is needed for each showing.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomBottomSheetAddHistory {
    /**
     * Held weakly, so this field does not keep the activity reachable; every use goes through
     * get(), which yields null once the activity is collected.
     */
    private @Nullable WeakReference<FragmentActivity> context;
    private @Nullable View rootView;
    private Boolean isDividerVisible = false;
    private @Nullable SelectableListAdapter recycleAdapter;
    /**
     * Posts the delayed closes; it is replaced on every delayed close and cleared in
     * onDestroyView.
     */
    private @Nullable Handler delayHandler;
    private @Nullable OnCustomBottomSheetListDialogFragmentListener bottomSheetListener;
    private @Nullable View topView;
    private @Nullable String title;
    private @Nullable ArrayList<String> itemLabels;
    private @Nullable ArrayList<SelectableListAdapter.ListItemSubLabel> itemSubLabels;
    private @Nullable ArrayList<SelectableListAdapter.ListItemIcons> itemIcons;
    /**
     * Initial selection; values outside 0..size-1 mean that no row is selected.
     */
    private @Nullable Integer defaultPos;
    private @Nullable Boolean isSearchable;
    /**
     * When true, an item tap waits 200 ms before reporting and closing; when false, it does both
     * at once.
     */
    private Boolean shouldCloseAfterSelection;
    private @Nullable BottomDialog bottomDialog;

    private @Nullable LinearLayout replaceableViewList;
    private @Nullable CustomEditText etSearch;
    private @Nullable View rlParentSearch, drawableClose, searchParent;
    private @Nullable ImageView drawableSearch;
    private @Nullable TextView titleView, closeView, saveView;
    private @Nullable FrameLayout replaceableTopView;
    private @Nullable RecyclerView listView;

    public CustomBottomSheetAddHistory(@Nullable final FragmentActivity context,
                                       @Nullable View topView,
                                       @Nullable String title,
                                       @Nullable ArrayList<String> dataLabelList,
                                       @Nullable ArrayList<SelectableListAdapter.ListItemSubLabel> dataSubLabelList,
                                       @Nullable ArrayList<SelectableListAdapter.ListItemIcons> dataIconList,
                                       boolean isSearchable,
                                       boolean shouldClose,
                                       boolean isDividerVisible,
                                       @Nullable Integer defaultPos,
                                       @Nullable OnCustomBottomSheetListDialogFragmentListener listener) {
        // Any failure while inflating or wiring is only logged and leaves bottomDialog null, so
        // show() then does nothing.
        try {
            this.context = new WeakReference<>(context);
            this.topView = topView;

            this.title = title;
            this.itemLabels = dataLabelList;
            this.itemSubLabels = dataSubLabelList;
            this.itemIcons = dataIconList;
            this.bottomSheetListener = listener;
            this.isSearchable = isSearchable;
            this.shouldCloseAfterSelection = shouldClose;
            this.isDividerVisible = isDividerVisible;
            this.defaultPos = defaultPos;

            // Views are looked up once here, and setBottomSheetListViews below relies on all of
            // them being non-null.
            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_add_history_dialog, null);
            this.closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            this.saveView = rootView.findViewById(R.id.tv_save);
            this.replaceableViewList = rootView.findViewById(R.id.ll_replaceable_main_view_list);
            this.searchParent = rootView.findViewById(R.id.rl_search);
            this.etSearch = rootView.findViewById(R.id.et_search_list);
            this.replaceableTopView = rootView.findViewById(R.id.fl_replaceable_top_view);
            this.listView = rootView.findViewById(R.id.list_view);
            this.titleView = rootView.findViewById(R.id.tv_title);
            this.drawableClose = rootView.findViewById(R.id.img_icon_search_check);
            this.rlParentSearch = rootView.findViewById(R.id.layout_parent_search);
            this.drawableSearch = rootView.findViewById(R.id.img_icon_search);

            setBottomSheetListViews();

            // Being cancelable lets back press, an outside touch and a shadow tap close the sheet;
            // only the shadow tap goes through this::dismiss, which also runs onDestroyView.
            BottomDialog.Builder builder = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setIsSearchable(isSearchable)
                    .setListener(this::dismiss)
                    .setCancelable(true);
            this.bottomDialog = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if(this.bottomDialog != null) {
            this.bottomDialog.show();
        }
    }

    public void dismiss() {
        if(bottomDialog != null) {
            try {
                // With an EditText focused, the keyboard is hidden first and the close waits 500
                // ms; otherwise the dialog closes and the references are cleared at once.
                if(rootView.findFocus() instanceof EditText) { //has focus on bottomsheet EditText view
                    InputMethodManager imm = (InputMethodManager)
                            context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromWindow(rootView.findFocus().getWindowToken(), 0);
                    }
                    // bottomDialog stays set during the 500 ms wait, so the re-check inside the
                    // task covers another close that cleared it in the meantime.
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        if (bottomDialog != null) {
                            bottomDialog.dismiss();
                        }
                        onDestroyView();
                    }, 500);
                } else { //no focus
                    if(bottomDialog != null) {
                        bottomDialog.dismiss();
                    }
                    onDestroyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulls every field, including the dialog and the activity reference; afterwards show() and
     * dismiss() do nothing and getAdapter() returns null.
     */
    public void onDestroyView() {
        closeView = null;
        saveView = null;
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

    /**
     * Expects every view field to be set, as it is right after the constructor's lookups, so it
     * may only run before onDestroyView.
     */
    private void setBottomSheetListViews() {
        replaceableViewList.setVisibility(View.VISIBLE);

        // Close only dismisses; save first notifies the listener and then dismisses.
        closeView.setOnClickListener(view -> dismiss());
        saveView.setOnClickListener(view -> {
            if(bottomSheetListener != null) {
                bottomSheetListener.onSaveClicked();
            }
            dismiss();
        });

        closeView.setText(LocStringUtil.getString(context.get(), R.string.CLOSE_LBL_TAG));
        saveView.setText(LocStringUtil.getString(context.get(), R.string.SAVE_LBL_TAG));

        // A null or empty title hides the title view instead of showing blank text.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Any earlier children of the top container are replaced by the caller's view.
        if (topView != null) {
            replaceableTopView.removeAllViews();
            replaceableTopView.addView(topView);
        }

        // A null or empty label list hides the list and leaves recycleAdapter null.
        if(itemLabels != null && itemLabels.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            int selectedPos = -1;
            // Example: defaultPos 2 with 3 labels selects row 2; defaultPos 3 or -1 keeps -1,
            // meaning nothing is selected.
            if(defaultPos != null && defaultPos >= 0 && defaultPos < itemLabels.size()) {
                selectedPos = defaultPos;
            }

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context.get(),
                    DividerItemDecoration.VERTICAL);

            Drawable dividerDrawable;
            // The divider decoration is always added; the flag only picks which of two divider
            // drawables it uses.
            if(isDividerVisible) {
                dividerDrawable = ContextCompat.getDrawable(context.get(), R.drawable.background_recycler_divider);
            } else {
                dividerDrawable = ContextCompat.getDrawable(context.get(), R.drawable.background_recycler_divider_transparent);
            }
            if (dividerDrawable != null) {
                dividerItemDecoration.setDrawable(dividerDrawable);
            }

            listView.setHasFixedSize(true);
            listView.addItemDecoration(dividerItemDecoration);
            listView.setLayoutManager(new LinearLayoutManager(context.get(), RecyclerView.VERTICAL, false));
            recycleAdapter = new SelectableListAdapter(itemLabels, itemSubLabels, itemIcons, selectedPos);

            // The adapter's index sets the highlighted row, while the listener receives
            // visibleIndex.
            recycleAdapter.setListener((index, visibleIndex) -> {
                try {
                    recycleAdapter.setSelectedPos(index);
                    // Both branches report visibleIndex and then dismiss; the flag only decides
                    // whether the new selection stays on screen for 200 ms first.
                    if(shouldCloseAfterSelection){
                        delayHandler = new Handler();
                        delayHandler.postDelayed(() -> {
                            if(bottomSheetListener != null) {
                                bottomSheetListener.onItemClicked(visibleIndex);
                            }
                            dismiss();
                        }, 200);
                    }else{
                        if(bottomSheetListener != null) {
                            bottomSheetListener.onItemClicked(visibleIndex);
                        }
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            listView.setAdapter(recycleAdapter);
        } else {
            listView.setVisibility(View.GONE);
        }

        // Unboxed here; the constructor always sets isSearchable before this method runs.
        if(isSearchable) {
            searchParent.setVisibility(View.VISIBLE);
            // Filtering runs only on the keyboard's search action, not on each keystroke; the
            // current text filters the adapter, and the keyboard is hidden.
            etSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = "";
                    if(etSearch != null && etSearch.getText() != null) {
                        searchString = etSearch.getText().toString();
                    }

                    if(recycleAdapter != null) {
                        recycleAdapter.filter(searchString);
                    }
                    Lib.hideSoftKeyboard(context.get(), etSearch);
                    // Returning true consumes the search action, so the editor does nothing
                    // further with it.
                    return true;
                }
                return false;
            });

            // Hands the field the close icon's performClick, so whatever setBackKeyI reports
            // collapses the search like a tap on that icon.
            etSearch.setBackKeyI(drawableClose::performClick);

            // Collapsing resets everything the search changed (the text, the selection set to -1
            // and the filter), then hides the field and moves the border from the search row back
            // to the search icon.
            drawableClose.setOnClickListener(view -> {
                etSearch.setText("");
                if(recycleAdapter != null) {
                    recycleAdapter.setSelectedPos(-1);
                    recycleAdapter.filter("");
                }
                Lib.hideSoftKeyboard(context.get(), etSearch);
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
            });

            drawableSearch.setOnClickListener(view -> {
                // The icon toggles. While the field is open it reuses the close icon's handler;
                // otherwise it opens the field, focuses it and shows the keyboard.
                if (etSearch.getVisibility() == View.VISIBLE) { //currently visible then collapse action
                    drawableClose.performClick();
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
                    }

                    // While the search is expanded, the border background moves from the icon to
                    // the whole search row.
                    rlParentSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
                    drawableSearch.setBackground(null);
                }
            });
        } else {
            searchParent.setVisibility(View.GONE);
        }
    }

    /**
     * Null when the list was hidden for lack of labels, or after onDestroyView.
     */
    public SelectableListAdapter getAdapter() {
        return recycleAdapter;
    }

    /**
     * onItemClicked receives the adapter's visibleIndex, and onSaveClicked fires before the sheet
     * closes.
     */
    public interface OnCustomBottomSheetListDialogFragmentListener {
        void onItemClicked(int index);
        void onSaveClicked();
    }
}
