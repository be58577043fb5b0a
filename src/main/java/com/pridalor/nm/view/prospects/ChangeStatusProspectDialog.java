/*
 * Shows a dialog listing prospect statuses in a selectable list and reports the chosen index to a
 * listener when the user saves. The caller provides labels, icons and the current status index
 * through setProspectStates before the view is created. Each tap in the list updates the adapter
 * highlight and the stored position, and validateButton enables the save button only when that
 * position differs from the starting one. Close dismisses the dialog without calling the listener.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.prospects.listener.ChangeStatusProspectDialogListener;

import java.util.ArrayList;

public class ChangeStatusProspectDialog extends DialogFragment {

    private FragmentActivity activity;
    private ChangeStatusProspectDialogListener listener;
    /**
     * Created only once per fragment instance; the list setup below runs only while this is still
     * null.
     */
    private SelectableListAdapter adapterStatus;
    private ArrayList<String> itemLabels;
    private ArrayList<SelectableListAdapter.ListItemIcons> itemIcons;
    /**
     * Index of the current status, passed to the adapter as the initial selection and used as the
     * baseline for validateButton.
     */
    private int lastPosition;
    /**
     * Most recent tapped index; it holds the int default of 0 until the first tap and is what the
     * save button reports.
     */
    private int position;

    private Button btnSaveConfig;

    public ChangeStatusProspectDialog() { }

    public void setListener(ChangeStatusProspectDialogListener myListener) {
        listener = myListener;
    }

    /**
     * Must be called before onCreateView, because the adapter is built from these values there;
     * they are kept in fields and not in arguments.
     */
    public void setProspectStates(ArrayList<String> itemLabels,
                                  ArrayList<SelectableListAdapter.ListItemIcons> itemIcons, int lastPosition){
        this.itemLabels = itemLabels;
        this.itemIcons = itemIcons;
        this.lastPosition = lastPosition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_status_prospect_dialog, container, false);

        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView tvClose = view.findViewById(R.id.tv_close_update_status_prospects);
        btnSaveConfig = view.findViewById(R.id.btn_save_update_status_prospects);
        RecyclerView rvStatuses = view.findViewById(R.id.rv_update_status_prospects);

        TextView tvTitle = view.findViewById(R.id.tv_title_update_status_prospects);
        tvTitle.setText(LocStringUtil.getString(activity, R.string.UPDATE_STATUS_LBL_TAG));

        tvClose.setOnClickListener(v -> dismiss());
        tvClose.setText(LocStringUtil.getString(activity, R.string.CLOSE_LBL_TAG));
        // Reports position and not the adapter state, so the value passed on is the last index
        // tapped in this dialog.
        btnSaveConfig.setOnClickListener(v -> {
           listener.selectedStatus(position);
           dismiss();
        });

        if (adapterStatus == null){
            adapterStatus = new SelectableListAdapter(itemLabels, null, itemIcons, lastPosition);
            adapterStatus.setNewColors(ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor, Color.WHITE , Color.WHITE, Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
            // Moves the highlight, records the index and refreshes the button, e.g. with
            // lastPosition 2, tapping 3 enables save and tapping 2 disables it again.
            adapterStatus.setListener((listObj, pos) -> {
                adapterStatus.setSelectedPos(pos);
                position = pos;
                validateButton();
            });

            rvStatuses.setHasFixedSize(true);
            rvStatuses.setLayoutManager(new LinearLayoutManager(activity));
            rvStatuses.setAdapter(adapterStatus);
        }

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Changes both the tint and the enabled flag, so the color always reflects whether saving is
     * possible.
     */
    private void validateButton(){
        if (position != lastPosition){
            ViewCompat.setBackgroundTintList(btnSaveConfig, ColorStateList.valueOf(Branding.clientColor));
            btnSaveConfig.setEnabled(true);
        }else {
            ViewCompat.setBackgroundTintList(btnSaveConfig, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
            btnSaveConfig.setEnabled(false);
        }
    }
}
