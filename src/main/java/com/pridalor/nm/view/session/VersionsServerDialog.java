/*
 * Shows a list of version or server strings in a dialog and reports which one the user picked.
 * setListenerAndList must be called before the dialog is shown, because onCreateView hands the
 * current list to ServersListAdapter and the fragment registers itself as the adapter's listener.
 * A tap on a row calls onServerSelected, which forwards the string to the listener and dismisses
 * the dialog. The listener is then told of the dismissal as well, unless the fragment has already
 * detached.
 */
package com.pridalor.nm.view.session;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.session.adapter.ServersListAdapter;
import com.pridalor.nm.view.session.listener.ServersListAdapterListener;
import com.pridalor.nm.view.session.listener.VersionServerDialogListener;

import java.util.ArrayList;

public class VersionsServerDialog extends DialogFragment implements ServersListAdapterListener {


    /**
     * Starts as an empty list so the adapter has something to show if setListenerAndList is never
     * called.
     */
    private ArrayList<String> versionsList;
    private VersionServerDialogListener listener;

    public VersionsServerDialog() {
        this.versionsList = new ArrayList<String>();
    }

    /**
     * Replaces the field with the caller's list reference, so it must run before onCreateView
     * builds the adapter.
     */
    public void setListenerAndList(VersionServerDialogListener listener,ArrayList<String> versionsList){
        this.listener = listener;
        this.versionsList = versionsList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that a later onDismiss does not call back into the listener.
        this.listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_versions_server_dialog, parent, false);

        if (getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        CustomClientButton cancelBtn = parentView.findViewById(R.id.cancel_dialog_version);
        RecyclerView listView = parentView.findViewById(R.id.sp_listVersion);
        TextView title = parentView.findViewById(R.id.title_servers_list);
        title.setText(LocStringUtil.getString(this.getActivity(), R.string.SELECT_SERVER_TAG));
        cancelBtn.setText(LocStringUtil.getString(this.getActivity(), R.string.CANCEL_LBL_TAG));
        ViewCompat.setBackgroundTintList(cancelBtn, ColorStateList.valueOf(Branding.clientColor));
        cancelBtn.setTextColor(Color.WHITE);
        // Cancel only dismisses, so the listener gets onDismiss without any onSelected.
        cancelBtn.setOnClickListener((v -> dismiss()));

        ServersListAdapter adapter = new ServersListAdapter(versionsList,
                this);


        // setHasFixedSize tells RecyclerView that content changes do not alter its own size.
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        listView.setAdapter(adapter);


        return parentView;
    }

    @Override
    public void onServerSelected(String item) {
        // The listener receives onSelected first; the dismiss that follows then triggers
        // onDismiss.
        listener.onSelected(item);
        dismiss();
    }
}
