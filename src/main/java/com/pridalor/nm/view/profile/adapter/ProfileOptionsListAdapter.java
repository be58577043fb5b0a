/*
 * Renders each option object as either a button or a list row with a name, a remote icon and an
 * optional arrow, chosen by its "Style" key, and hands the tapped object to a listener. The items
 * are copied into the adapter's own list at construction, and the activity given there resolves
 * each "Value" as a localization key. The listener comes from setListener; a row bound while it is
 * null gets no click handler, which is why ProfileOptionsFragment sets it before attaching the
 * adapter.
 */
package com.pridalor.nm.view.profile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientButtonV2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileOptionsListAdapter extends RecyclerView.Adapter<ProfileOptionsListAdapter.ProfileOptionsViewHolder> {

    private final ArrayList<JSONObject> profileListData = new ArrayList<>();
    /**
     * Null until setListener is called; onBindViewHolder wires clicks only when it is set.
     */
    private ProfileOptionsListAdapterListener listener;

    private FragmentActivity activity;

    public ProfileOptionsListAdapter(ArrayList<JSONObject> items, FragmentActivity activity) {
        this.profileListData.clear();
        this.profileListData.addAll(items);
        this.activity = activity;
    }

    @NonNull
    @Override
    public ProfileOptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_profile_options_data, parent, false);
        return new ProfileOptionsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileOptionsViewHolder holder, int position) {
        JSONObject objectData = profileListData.get(position);

        try {
            // Everything optional starts hidden because holders are recycled across styles; each
            // branch below then shows only its own container.
            holder.ivOptionMore.setVisibility(View.GONE);
            holder.parentButton.setVisibility(View.GONE);
            holder.parentList.setVisibility(View.GONE);

            String name = "";
            String icon = "";
            String style = "";
            int more = 0;

            if (objectData.has("Value")) {
                name = LocStringUtil.getString(activity, objectData.getString("Value"));
            }

            if (objectData.has("Icon")) {
                icon = objectData.getString("Icon");
            }

            if (objectData.has("More")) {
                // getInt also accepts numeric strings but throws on others, and the catch then
                // leaves the row with both containers hidden.
                more = objectData.getInt("More");
            }

            if (objectData.has("Style")) {
                style = objectData.getString("Style");
            }

            // Only the exact text "Button" selects the button style; an empty or unknown style
            // falls to the list style.
            switch (style) {
                case "Button":
                    holder.parentButton.setVisibility(View.VISIBLE);
                    holder.parentList.setVisibility(View.GONE);

                    holder.btnOption.setText(name);

                    // OPTION CLICK LISTENER
                    if (listener != null) {
                        holder.btnOption.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                // Reports the object captured at bind time, the same instance held
                                // in profileListData.
                                listener.onOptionSelected(objectData);
                            }
                        });

                        // Clears a row-wide handler left from a list-style binding of this holder,
                        // so only the button reacts.
                        holder.itemView.setOnClickListener(null);
                    }

                    break;
                default:
                    holder.parentButton.setVisibility(View.GONE);
                    holder.parentList.setVisibility(View.VISIBLE);

                    holder.tvOptionName.setText(name);

                    // With no Icon the ImageView is cleared so it does not keep a recycled row's image.
                    if (!icon.isEmpty()) {
                        // Picasso loads the icon string as an image location asynchronously and
                        // replaces any earlier request for this view.
                        Picasso.get().load(icon).into(holder.ivOptionIcon);
                    }
                    else {
                        Picasso.get().cancelRequest(holder.ivOptionIcon);
                        holder.ivOptionIcon.setImageDrawable(null);
                    }

                    // Only exactly 1 shows the arrow; 0, 2 or a missing key hide it.
                    if (more == 1) {
                        holder.ivOptionMore.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.ivOptionMore.setVisibility(View.GONE);
                    }

                    // OPTION CLICK LISTENER
                    if (listener != null) {
                        holder.itemView.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                listener.onOptionSelected(objectData);
                            }
                        });

                        // Drops a button handler left from a button-style binding of this holder.
                        holder.btnOption.setOnClickListener(null);
                    }

                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return profileListData.size();
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep the handler they were
     * bound with.
     */
    public void setListener(ProfileOptionsListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the raw JSON object of the tapped option, leaving it to the caller to read keys
     * such as "Type" and "Action".
     */
    public interface ProfileOptionsListAdapterListener {
        void onOptionSelected(JSONObject object);
    }

    static class ProfileOptionsViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivOptionIcon;
        private final ImageView ivOptionMore;
        private final TextView tvOptionName;
        private final CustomClientButtonV2 btnOption;
        private final View parentList;
        private final View parentButton;

        /**
         * Looks up each view once; all of them are expected in row_profile_options_data for
         * binding to work.
         */
        public ProfileOptionsViewHolder(@NonNull View itemView) {
            super(itemView);

            ivOptionIcon = itemView.findViewById(R.id.optionIcon);
            ivOptionMore = itemView.findViewById(R.id.arrowList);
            tvOptionName = itemView.findViewById(R.id.optionName);
            btnOption = itemView.findViewById(R.id.optionButton);

            parentList = itemView.findViewById(R.id.parentListStyle);
            parentButton = itemView.findViewById(R.id.parentButtonStyle);
        }
    }
}
