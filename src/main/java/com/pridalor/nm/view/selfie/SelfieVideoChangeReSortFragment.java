/*
 * Shows a list of media items that the user can reorder by dragging, and returns the new order
 * through a listener on save. The items arrive as a parcelable list in the fragment arguments.
 * setSelfiesList sets the first item aside as plusItem and hands the rest to a
 * MediaItemDragAdapter wired to an ItemTouchHelper. While rows move, the adapter reports the full
 * order through onNewSortedSelfies, and that order is kept in newSelfies. onSaveChanges puts
 * plusItem back at index 0, passes the list to the listener and removes the fragment. Saving does
 * nothing until at least one move has been reported.
 */
package com.pridalor.nm.view.selfie;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.ItemMoveCallback;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.selfie.adapter.MediaItemDragAdapter;
import com.pridalor.nm.view.selfie.listener.MediaItemDragAdapterListener;
import com.pridalor.nm.view.selfie.listener.SelfieVideoChangeReSortFragmentListener;

import java.util.ArrayList;

public class SelfieVideoChangeReSortFragment extends ExtFragment
        implements StartDragListener, MediaItemDragAdapterListener {

    /**
     * Argument key under which newInstance stores the item list and onCreateView reads it back.
     */
    private static final String SELFIES = "SELFIES";

    private FragmentActivity activity;

    private SelfieVideoChangeReSortFragmentListener listener;

    /**
     * Holds the argument items minus the first one once setSelfiesList runs; after a save it is
     * the reordered list with that item restored.
     */
    private ArrayList<MediaItem> selfies = new ArrayList<>();

    /**
     * Latest full order reported by the adapter. It stays empty until a row is moved, so a save
     * before any move does nothing.
     */
    private ArrayList<MediaItem> newSelfies = new ArrayList<>();

    private MediaItemDragAdapter adapter;

    /**
     * First argument item, kept out of the draggable list so it cannot be reordered, and put back
     * at position 0 on save.
     */
    private MediaItem plusItem;

    private RecyclerView rvSelfies;

    private TextView tvTitle;

    /**
     * Created only when there are items, which is also the only case in which an adapter exists to
     * call requestDrag.
     */
    private ItemTouchHelper touchHelper;

    public SelfieVideoChangeReSortFragment() {
    }

    public static SelfieVideoChangeReSortFragment newInstance(ArrayList<MediaItem> selfies) {
        SelfieVideoChangeReSortFragment fragment = new SelfieVideoChangeReSortFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SELFIES, selfies);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof FragmentActivity){
            this.activity = (FragmentActivity)context;
        }else {
            this.activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_selfie_video_change_re_sort, container, false);

        final Bundle args = getArguments();
        if (args != null) {
            // Copies into the field list rather than keeping the argument list, so removing
            // plusItem later leaves the Bundle's list unchanged.
            final ArrayList<MediaItem> selfies = args.getParcelableArrayList(SELFIES);
            if (selfies != null) this.selfies.addAll(selfies);
        }

        rvSelfies = rootView.findViewById(R.id.rv_selfies);

        //--- setup toolbar --- //
        tvTitle = rootView.findViewById(R.id.tv_title);

        View flToolbar = rootView.findViewById(R.id.fl_navigation_toolbar);
        TextView tvLabel = rootView.findViewById(R.id.tv_label);
        ImageView ivBack = rootView.findViewById(R.id.iv_back_icon);

        flToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        ImageViewCompat.setImageTintList(ivBack, ColorStateList.valueOf(Branding.appNavigationFontColor));
        tvTitle.setTextColor(Branding.appAccentColor);
        tvTitle.setText(LocStringUtil.getString(activity, R.string.DRAG_VIDEOS_TO_ORDER_LBL_TAG));
        tvLabel.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
        tvLabel.setTextColor(ContextCompat.getColor(activity, R.color.ltGray6));

        View vBack = rootView.findViewById(R.id.view_back);
        vBack.setVisibility(View.VISIBLE);
        vBack.setOnClickListener(view -> onBackPressed());

        // Save reports the order and closes only once a reorder has happened; Back simply removes
        // the fragment.
        rootView.findViewById(R.id.view_action).setOnClickListener(view -> onSaveChanges());

        // Runs after rvSelfies is found, because it configures that view.
        setSelfiesList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the references the fragment holds before the superclass teardown.
        this.selfies = null;
        this.newSelfies = null;
        this.listener = null;
        this.touchHelper = null;
        this.activity = null;
        this.adapter = null;
        this.plusItem = null;
        this.rvSelfies = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reads the night-mode bits from the current resources. Both the day and night values
        // redraw rows and recolour the title, while an undefined mode does nothing.
        final int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public void onNewSortedSelfies(ArrayList<MediaItem> items) {
        // keep only the latest order reported by the adapter
        newSelfies.clear();
        // Copies the items, so newSelfies changes only through this callback and not along with
        // the adapter's own list.
        newSelfies.addAll(items);
    }

    private void handleDarkMode() {
        if (adapter != null) {
            // Rebinds every row so each picks up the current theme.
            adapter.notifyDataSetChanged();
        }
        // Uses CustomColor's light variant of the accent colour for the title.
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
    }

    public void setListener(SelfieVideoChangeReSortFragmentListener listener) {
        this.listener = listener;
    }

    private void onSaveChanges() {
        // Without a reported move, newSelfies is empty, so the tap is ignored and the fragment
        // stays open.
        if(newSelfies != null && newSelfies.size() > 0){
            selfies = newSelfies;
            // Restores the held-back first item so the listener gets every original item. For
            // example, [plus, A, B] dragged to [B, A] is reported as [plus, B, A].
            selfies.add(0, plusItem);

            if(listener != null){
                listener.onNewSortedSelfies(selfies);
            }
            // Closes even when no listener is set.
            onBackPressed();
        }
    }

    private void setSelfiesList(){

        // With no items nothing is set up: no adapter, no touch helper and no onReady call.
        if(selfies != null && selfies.size() > 0) {

            // Takes the first item out so it never shows as a draggable row.
            plusItem = selfies.get(0);
            selfies.remove(0);

            DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider);
            // The divider uses this drawable only when it resolves; otherwise the decoration keeps
            // its default.
            if (drawable != null) divider.setDrawable(drawable);

            rvSelfies.setHasFixedSize(true);
            rvSelfies.setLayoutManager(new LinearLayoutManager(activity));
            // The fragment serves both as the listener for order changes and as the drag starter
            // for each row's handle.
            adapter = new MediaItemDragAdapter(selfies, this, this);

            // ItemMoveCallback passes moves to the adapter, and the helper attached here is the
            // one requestDrag later starts drags on.
            ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(rvSelfies);
            rvSelfies.addItemDecoration(divider);
            rvSelfies.setAdapter(adapter);
            onReady();
        }
    }

    /**
     * Shows a localized generic error alert with an OK label.
     */
    public void onError(){
        Lib.ShowAlertDialog(activity,
                LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();

        initBranding();
    }

    private void initBranding() {
        // Re-applies the toolbar and back-icon colours by looking the views up through parentView
        // rather than keeping them in fields.
        parentView.findViewById(R.id.fl_navigation_toolbar).setBackgroundColor(Branding.appTopToolbarColor);
        ImageViewCompat.setImageTintList((ImageView) parentView.findViewById(R.id.iv_back_icon),
                ColorStateList.valueOf(Branding.appNavigationFontColor));
        // Resets the title to the plain accent colour, unlike the light variant that
        // handleDarkMode uses.
        tvTitle.setTextColor(Branding.appAccentColor);
    }
}
