/*
 * Backs the card-settings list: each row shows a MenuOption's label and icon, a switch for its
 * enabled flag, and a drag handle. Switch changes and completed moves are reported to
 * SettingsOptionsCardsListAdapterListener, and pressing the handle asks StartDragListener to begin
 * a drag. Through ItemTouchHelperContractCards, the adapter reorders its own list on each move and
 * restyles a row while it is picked up and after it is released.
 */
package com.pridalor.nm.view.home.cards.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.ItemTouchHelperContractCards;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.home.cards.listener.SettingsOptionsCardsListAdapterListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class SettingsOptionsCardsListAdapter extends RecyclerView.Adapter<SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder> implements ItemTouchHelperContractCards {

    /**
     * A separate list, but it holds the same MenuOption objects as the list passed in, so field
     * changes made by the caller show up here.
     */
    private final ArrayList<Branding.MenuOption> configList=new ArrayList<>();
    private final StartDragListener mStartDragListener;
    private final Context context;
    private final SettingsOptionsCardsListAdapterListener listener;

    public SettingsOptionsCardsListAdapter(ArrayList<Branding.MenuOption> configList,
                                           SettingsOptionsCardsListAdapterListener listener,
                                           StartDragListener mStartDragListener,
                                           Context context) {
        this.configList.clear();
        this.configList.addAll(configList);
        this.mStartDragListener= mStartDragListener;
        this.listener= listener;
        this.context=context;
    }

    @Override
    public SettingsOptionsCardsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingsOptionsCardsListViewHolder( LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_settings_cards, parent, false));
    }

    @Override
    public void onBindViewHolder(final SettingsOptionsCardsListViewHolder holder, final int position) {
        try{
            // The label starts as the "en" text and is replaced by a non-null entry for the
            // current language. Failing that, when a "KEY" entry exists, it comes from
            // LocStringUtil, then from an Android string resource of that name, and finally from
            // the key itself. For example, {"en":"Alerts","KEY":"ALERTS_TAG"} with language "fr"
            // has no "fr" entry, so the text is looked up through ALERTS_TAG.
            String label = "", key="";
            Branding.MenuOption item = configList.get(position);
            try {
                JSONObject labelObj = item.label;
                label = labelObj.has("en") ? labelObj.getString("en") : "";

                // load localized label
                String lang = Lib.getLanguage();
                // isNull is true both for a missing name and for a JSON null, so either case falls
                // through to the KEY lookup.
                if (!labelObj.isNull(lang)) {
                    label = labelObj.has(lang) ? labelObj.getString(lang) : label;
                }else if (labelObj.has("KEY")){
                    key=labelObj.getString("KEY");
                    try {
                        label=LocStringUtil.getString(key);
                        if(label.equals("")){
                            // getIdentifier returns 0 when no string resource has this name, and
                            // the raw key is shown instead.
                            int resId =  context.getResources().getIdentifier(key, "string", context.getPackageName());
                            label=resId!=0? context.getString(resId):key;
                        }
                    }catch (Exception e) {
                        // Any failure during the key lookup also shows the raw key.
                        label=key;
                        e.printStackTrace();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            holder.tvSettingsCards.setText(label);

            // The icon field is a path appended to the branding base URL.
            Lib.loadImage(holder.ivTargetSettings,Branding.backgroundImgBaseUrl+item.icon);

            // An unchecked switch matches the first state and gets the grey track; the brand color
            // is paired with the second state.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{-android.R.attr.state_checkable}
            };

            int[] colors = new int[]{
                    ContextCompat.getColor(context,R.color.ltGray12),
                    Branding.clientColor
            };

            ColorStateList thumbColor = new ColorStateList(states, colors);

            holder.scSettingsCards.setTrackTintList(thumbColor);

            // Checked when the option's enabled flag is 1; any other value shows the switch off.
            holder.scSettingsCards.setChecked(item.enabled==1);

            // the row may have moved since binding, so look up its current position
            holder.scSettingsCards.setOnCheckedChangeListener( (buttonView, isChecked) -> {
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    listener.ChangeSwitch(currentPosition,isChecked);
                }
            });

            holder.dragView.setOnTouchListener((v, event) -> {
                // Only the press that starts a touch requests a drag, and returning false leaves
                // the event unconsumed.
                if (event.getAction()== MotionEvent.ACTION_DOWN){
                    mStartDragListener.requestDrag(holder);
                }
                return false;
            });
        }catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        return configList.size();
    }
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift the moved item one step at a time; moving 0 to 2 in [A,B,C,D] gives
        // [B,A,C,D] and then [B,C,A,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(configList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(configList, i, i - 1);
            }
        }

        if (listener!=null) {
            // The listener receives this adapter's live list rather than a copy, so later reorders
            // are visible to it as well.
            listener.onRowMoved(configList);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class SettingsOptionsCardsListViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;
        private final TextView tvSettingsCards;
        private final SwitchMaterial scSettingsCards;
        private final ImageView ivTargetSettings, dragView;

        public SettingsOptionsCardsListViewHolder(View rowView) {
            super(rowView);
            this.rowView=rowView;
            tvSettingsCards=rowView.findViewById(R.id.tv_settings_cards);
            scSettingsCards=rowView.findViewById(R.id.sc_settings_cards);
            ivTargetSettings=rowView.findViewById(R.id.iv_target_settings);
            dragView=rowView.findViewById(R.id.iv_drag);
        }
    }

    @Override
    public void onRowSelected(SettingsOptionsCardsListViewHolder myViewHolder) {
        // Highlights the row while it is being dragged; onRowClear below restores the white
        // background and the black text and icon.
        myViewHolder.rowView.setBackgroundColor(ContextCompat.getColor(context,R.color.ltGray14));
        myViewHolder.tvSettingsCards.setTextColor(Color.WHITE);
        ImageViewCompat.setImageTintList(myViewHolder.ivTargetSettings, ColorStateList.valueOf(Color.WHITE));
    }

    @Override
    public void onRowClear(SettingsOptionsCardsListViewHolder myViewHolder) {
        myViewHolder.rowView.setBackgroundColor(Color.WHITE);
        myViewHolder.tvSettingsCards.setTextColor(ContextCompat.getColor(context,R.color.black_common));
        ImageViewCompat.setImageTintList(myViewHolder.ivTargetSettings, ColorStateList.valueOf(ContextCompat.getColor(context,R.color.black_common)));
    }
}
