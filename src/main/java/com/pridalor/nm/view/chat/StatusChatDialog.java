/*
 * Dialog that lets the user pick one chat status from a list and save it. The list comes from
 * Globals when a saved one exists, and otherwise from three built-in entries with Active selected.
 * The adapter reports taps to Selectedoption, which leaves only the tapped entry selected. Apply
 * stores the list through Globals, notifies the listener if one is set, and closes the dialog;
 * Close only dismisses it, without calling Globals.
 */
package com.pridalor.nm.view.chat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.model.StatusChatItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.chat.adapter.StatusChatListAdapter;
import com.pridalor.nm.view.chat.listener.StatusChatDialogListener;

import java.util.ArrayList;

public class StatusChatDialog extends DialogFragment implements StatusChatListAdapter.StatusChatListAdapterListener{

    private FragmentActivity activity;
    private StatusChatListAdapter adapter;
    /**
     * The entries shown and saved; items are changed in place when one is picked, and this same
     * list object is what Apply stores.
     */
    private ArrayList<StatusChatItem> listChatStatus = new ArrayList<>();
    private StatusChatDialogListener listener;

    public StatusChatDialog(){}

    public static StatusChatDialog newInstance() {
        return  new StatusChatDialog();
    }

    public void setListener(StatusChatDialogListener listener) {
        this.listener =listener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the dialog layout
        View parentView = inflater.inflate(R.layout.fragment_status_chat_dialog, container, false);

        Button btnSaveStatusChat = parentView.findViewById(R.id.btn_save_status_chat_home);
        TextView tvCloseCardStatusChat=parentView.findViewById(R.id.tv_close_card_status_chat);
        RecyclerView rvStatusChat = parentView.findViewById(R.id.rv_status_chat);
        TextView tvtitleStatusChat = parentView.findViewById(R.id.tv_title_status_chat_cards);

        // Gives the window a fully transparent background so only the layout's own shape shows,
        // and requests no title bar.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }

        btnSaveStatusChat.setOnClickListener(view -> {

            // The listener is notified only when one has been set; it is not kept across
            // recreation.
            Globals.saveStatusChatUser(activity,listChatStatus);
            if (listener != null) {
                listener.onSelectedStatus();
            }
            dismiss();
        });

        // The Apply button is tinted with the branding client color instead of a fixed theme
        // color.
        ViewCompat.setBackgroundTintList(btnSaveStatusChat, ColorStateList.valueOf(Branding.clientColor));
        btnSaveStatusChat.setText(LocStringUtil.getString(activity,R.string.APPLY_LBL_TAG));
        tvtitleStatusChat.setText(LocStringUtil.getString(activity,R.string.UPDATE_STATUS_LBL_TAG));
        tvCloseCardStatusChat.setText(LocStringUtil.getString(activity,R.string.CLOSE_LBL_TAG));

        tvCloseCardStatusChat.setOnClickListener(v -> dismiss());

         //Use the saved status list if there is one
         if(Globals.getStatusChatUser(activity)!=null){
             // A saved list replaces the empty starting list, so the last applied selection is
             // shown again.
             listChatStatus = Globals.getStatusChatUser(activity);

         }
         else{
            //Otherwise build the default status list
             StatusChatItem active=new StatusChatItem(ContextCompat.getColor(activity,R.color.green_common), "Active",true);
             StatusChatItem away=new StatusChatItem(ContextCompat.getColor(activity,R.color.yellow_common), "AWAY",false);
             StatusChatItem donotdisturb=new StatusChatItem(ContextCompat.getColor(activity,R.color.red_common), "DO NOT DISTURB",false);
             listChatStatus.add(active);
             listChatStatus.add(away);
             listChatStatus.add(donotdisturb);
        }


        adapter = new StatusChatListAdapter(activity,this);
        rvStatusChat.setHasFixedSize(true);
        rvStatusChat.setLayoutManager(new LinearLayoutManager(activity));
        rvStatusChat.setAdapter(adapter);
        adapter.setListChatStatus(listChatStatus);

        return parentView;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Clears every selected flag, then marks the tapped entry and pushes the list to the adapter
     * again. For example, with Active selected and position 2 tapped, Active ends unselected and
     * DO NOT DISTURB selected. position must be a valid index into listChatStatus.
     */
    @Override
    public void Selectedoption(int position) {
        for(StatusChatItem item: listChatStatus){
            if(item.isSelected()){
                item.setSelected(false);
            }
        }
        listChatStatus.get(position).setSelected(true);
        // The same list object is set again so the adapter redraws the changed flags.
        adapter.setListChatStatus(listChatStatus);
    }
}
