/*
 * Shows one row per JSON object with its "Name" as the label and its "Value" as the text, using
 * the row_profile_data layout. The constructor copies the given items into the adapter's own list,
 * so later additions or removals in the caller's list do not change what the adapter shows.
 */
package com.pridalor.nm.view.profile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileDateListAdapter extends RecyclerView.Adapter<ProfileDateListAdapter.ProfileDateListAdapterViewHolder> {

    private final ArrayList<JSONObject> profileListData = new ArrayList<>();

    private FragmentActivity activity;

    public ProfileDateListAdapter(ArrayList<JSONObject> items) {
        this.profileListData.clear();
        this.profileListData.addAll(items);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProfileDateListAdapter.ProfileDateListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_profile_data, parent, false);
        return new ProfileDateListAdapter.ProfileDateListAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileDateListAdapterViewHolder holder, int position) {
        JSONObject objectData = profileListData.get(position);

        // If "Value" is missing, the label is already set. The value text is then left empty rather
        // than keeping whatever the recycled holder last showed.
        try {
            // A missing "Name" makes getString throw before either view is set, so both keep the
            // recycled holder's old text.
            holder.tvProfileLabel.setText(objectData.getString("Name"));
            holder.tvProfile.setText(objectData.optString("Value"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own list, fixed at construction since nothing else modifies it.
        return profileListData.size();
    }

    class ProfileDateListAdapterViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvProfile;
        private final TextView tvProfileLabel;

        /**
         * Each view is looked up once per holder, so binding only sets text.
         */
        public ProfileDateListAdapterViewHolder(View itemView) {
            super(itemView);

            tvProfile = (TextView) itemView.findViewById(R.id.tv_profile_data);
            tvProfileLabel = (TextView) itemView.findViewById(R.id.tv_profile_label);
        }
    }
}
