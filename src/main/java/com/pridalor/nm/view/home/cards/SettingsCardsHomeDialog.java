/*
 * Shows a dialog where the user turns home-screen cards on or off and reorders them. onCreateView
 * loads the saved list, keeps its JSON as a baseline, and hands the list to
 * SettingsOptionsCardsListAdapter. The adapter's switch and drag events come back through
 * ChangeSwitch, onRowMoved and requestDrag. Each change re-serializes the list, and validateChange
 * enables the save button only while that JSON differs from the baseline. Saving writes the list
 * for the current login, calls the listener and closes the dialog, so setListener must be called
 * before the button is used.
 */
package com.pridalor.nm.view.home.cards;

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

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.listener.ItemMoveCallbackCards;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.home.cards.adapter.SettingsOptionsCardsListAdapter;
import com.pridalor.nm.view.home.cards.listener.SettingsOptionsCardsListAdapterListener;

import java.util.ArrayList;

public class SettingsCardsHomeDialog extends DialogFragment implements StartDragListener, SettingsOptionsCardsListAdapterListener {
    /**
     * Set in onAttach, which runs before onCreateView, so the view setup can use it as a Context.
     */
    private FragmentActivity activity;
    private Button btnSaveConfig;
    private SettingsCardsHomeFragmentListener listener;
    private ArrayList<Branding.MenuOption> objectConfig;
    /**
     * Left unchanged after onCreateView, so turning a switch off and back on produces equal JSON
     * and disables saving again.
     */
    private String configString;
    private ItemTouchHelper touchHelper;

    public SettingsCardsHomeDialog() {
        // Required empty public constructor
    }

    public static SettingsCardsHomeDialog newInstance() {
        SettingsCardsHomeDialog fragment = new SettingsCardsHomeDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_settings_cards_home, container, false);

        // Clears the dialog window's default background and title bar so that only the inflated
        // layout shows.
        if (getDialog()!=null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        btnSaveConfig=view.findViewById(R.id.btn_save_settings_cards_home);
        RecyclerView rvSettingsOptions=view.findViewById(R.id.rv_settings_cards);
        TextView tvClose=view.findViewById(R.id.tv_close_card_settings);
        TextView tvTitle=view.findViewById(R.id.tv_title_settings_cards);

        tvClose.setOnClickListener(v -> dismiss());

        btnSaveConfig.setOnClickListener( v -> {
            Globals.saveConfigCardsHome(activity,objectConfig,Globals.loginId);
            listener.onSaveConfigCards();
            dismiss();
        });

        tvTitle.setText(LocStringUtil.getString(activity,R.string.CUSTOMIZE_CARD_LBL_TAG));
        tvClose.setText(LocStringUtil.getString(activity,R.string.CLOSE_LBL_TAG));
        btnSaveConfig.setText(LocStringUtil.getString(activity,R.string.SAVE_CARD_LAYOUT_LBL_TAG));

        objectConfig=Globals.getConfigCardsHome(activity);
        configString=new Gson().toJson(objectConfig);
        rvSettingsOptions.setHasFixedSize(true);
        rvSettingsOptions.setLayoutManager(new LinearLayoutManager(activity));
        // The dialog acts as both the switch listener and the drag starter; the ItemTouchHelper
        // built from the adapter's move callback is kept so that requestDrag can use it.
        SettingsOptionsCardsListAdapter cardsListAdapter=new SettingsOptionsCardsListAdapter(objectConfig,this,this,activity);
        ItemTouchHelper.Callback callback =new ItemMoveCallbackCards(cardsListAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvSettingsOptions);
        rvSettingsOptions.setAdapter(cardsListAdapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity){
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a row's drag handle is pressed; touchHelper exists once
        // onCreateView has run.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void ChangeSwitch(Integer position, boolean checked) {
        Gson gson = new Gson();
        // The position comes from the adapter, whose list holds the same MenuOption objects in the
        // same order as objectConfig, so this index reaches the row that was toggled.
        if (checked){
            objectConfig.get(position).enabled = 1;
        }else {
            objectConfig.get(position).enabled = 0;
        }

        String configNew = gson.toJson(objectConfig);
        validateChange(configNew);
    }

    @Override
    public void onRowMoved(ArrayList<Branding.MenuOption> option) {
        Gson gson = new Gson();
        // Takes the adapter's own reordered list, so later switch positions keep indexing the
        // order the user sees.
        objectConfig=option;

        String configNew = gson.toJson(objectConfig);
        validateChange(configNew);
    }

    void setListener(SettingsCardsHomeFragmentListener listener) {
        this.listener=listener;
    }

    private void validateChange(String config) {
        if (config.equals(configString)){
            // Nothing differs from the loaded configuration, so the button is tinted grey and
            // disabled; any difference restores the brand color and enables it.
            ViewCompat.setBackgroundTintList(btnSaveConfig, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
            btnSaveConfig.setEnabled(false);
        }else {
            btnSaveConfig.setEnabled(true);
            ViewCompat.setBackgroundTintList(btnSaveConfig, ColorStateList.valueOf(Branding.clientColor));
        }
    }

    public interface SettingsCardsHomeFragmentListener{
        void onSaveConfigCards();
    }
}
