/*
 * Shows server entries as text rows in a RecyclerView and reports taps to a
 * ServersListAdapterListener. Each entry is a string. When an entry starts with "{", it is parsed
 * as JSON and its "Label" value becomes the row text; otherwise the string is shown as is. The
 * listener receives the list entry itself, not the displayed text.
 */
package com.pridalor.nm.view.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.view.session.listener.ServersListAdapterListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServersListAdapter extends RecyclerView.Adapter<ServersListAdapter.ViewHolderServersList> {
    private final ArrayList<String> versionsList;
    private final ServersListAdapterListener listener;

    public ServersListAdapter(ArrayList<String> versionsList, ServersListAdapterListener listener) {
        this.versionsList = versionsList;
        this.listener = listener;
    }

    @Override
    public ViewHolderServersList onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderServersList(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderServersList viewHolder, int position) {
        String serverName = versionsList.get(position);
        try {
            // Entries may be JSON objects carrying a display label
            if (serverName.startsWith("{")) {
                // A string that starts with "{" but is not valid JSON throws here, the catch logs
                // it, and the row shows the raw string. Example: {"Label":"EU"} shows EU, while
                // {"Name":"EU"} keeps the whole JSON text because it has no Label key.
                JSONObject jsonObject = new JSONObject(serverName);
                if (jsonObject.has("Label")) {
                    serverName = jsonObject.getString("Label");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.tvServersName.setText(serverName);
        // The listener gets the entry at this position, so for a JSON entry it receives the full
        // JSON text rather than the label.
        viewHolder.ctLayoutMain.setOnClickListener(v -> listener.onServerSelected(versionsList.get(position)));
    }

    @Override
    public int getItemCount() {
        return versionsList.size();
    }

    static class ViewHolderServersList extends RecyclerView.ViewHolder {
        TextView tvServersName;
        View ctLayoutMain;

        public ViewHolderServersList(View itemView) {
            super(itemView);
            // The row layout must contain both ids. Taps are caught on the layout_versions_list
            // view, not only on the text.
            tvServersName = itemView.findViewById(R.id.text_servers_list);
            ctLayoutMain = itemView.findViewById(R.id.layout_versions_list);
        }
    }
}
