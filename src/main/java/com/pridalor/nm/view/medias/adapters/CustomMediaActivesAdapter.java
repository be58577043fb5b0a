/*
 * Lists the custom media that have been added, from a JSON array, giving each row a localized
 * title and a remove control in the client color. The array is kept by reference, so changes the
 * caller makes to it show after the adapter is notified. Tapping remove passes the row's Code and
 * shown label to the listener, and the adapter itself removes nothing.
 */
package com.pridalor.nm.view.medias.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**Adapter of custom media added with active codes*/
public class CustomMediaActivesAdapter extends RecyclerView.Adapter<CustomMediaActivesAdapter.CustomMediaActivesViewHolder> {

    /**
     * The caller's array, kept as is, not copied.
     */
    private JSONArray listMediasAdd ;
    private FragmentActivity activity;
    private CustomMediaActivesAdapterListener listener;

    /** Constructor that creates CustomMediaActivesAdapter
     **/
    public CustomMediaActivesAdapter(JSONArray custom_medias, FragmentActivity act, CustomMediaActivesAdapterListener listener){
        listMediasAdd = custom_medias;
        activity = act;
        this.listener = listener;
    }

    @Override
    public CustomMediaActivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_active_codes_media, parent, false);
        return new CustomMediaActivesViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@SuppressWarnings("NullableProblems") CustomMediaActivesViewHolder holder, int position) {
        // Blanking the title and dropping the listener first means a row whose entry fails to
        // parse shows nothing and keeps no remove handler from a recycled row.
        holder.tvTitleMediaCustom.setText("");
        holder.tvRemoveMediaCustom.setOnClickListener(null);
        try {
            JSONObject media = listMediasAdd.getJSONObject(position);
            JSONObject labelObject = media.getJSONObject("Label");
            // the label must contain a KEY entry
            labelObject.getString("KEY");
            String label = "";

            if (labelObject.has("en")) label = labelObject.getString("en");

            // get current language of app
            String locale = Lib.getLanguage();
            // The same order as the tap adapter: English, then the locale value when it is present
            // and non-null, otherwise the KEY text, a string resource of that name, or the key
            // itself.
            if (!labelObject.isNull(locale)) {
                if (labelObject.has(locale)) label = labelObject.getString(locale);
            } else if (labelObject.has("KEY")) {
                String test = labelObject.getString("KEY");
                label = LocStringUtil.getString(test);
                // Fall back to the string resource named by the key, or the key itself
                if (label.equals("")) {
                    int resourcesId = activity.getResources().getIdentifier(test, "string", activity.getPackageName());
                    if (resourcesId != 0) {
                        label = activity.getString(resourcesId);
                    } else {
                        label = test;
                    }
                }
            }

            // Code is read before any text is set, so a missing Code also leaves the row blank
            // with no remove handler.
            String code = media.getString("Code");

            holder.tvTitleMediaCustom.setText(label);
            // A copy is needed because the lambda can capture only effectively final locals.
            String finalLabel = label;
            holder.tvRemoveMediaCustom.setOnClickListener(v -> {
                try {
                    // Passes the Code and label as they were at bind time.
                    listener.selectedRemove(code, finalLabel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Only the remove text takes the client color, and the title keeps its layout color.
            holder.tvRemoveMediaCustom.setTextColor(Branding.clientColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listMediasAdd.length();
    }

    /**Class for media item
    */
    public static class CustomMediaActivesViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitleMediaCustom;
        private TextView tvRemoveMediaCustom;

        public CustomMediaActivesViewHolder(View view) {
            super(view);
            tvTitleMediaCustom = view.findViewById(R.id.title_media_custom);
            tvRemoveMediaCustom = view.findViewById(R.id.tv_remove);
        }
    }

    /**
     * Implemented by the screen that owns the list, which does the actual removal.
     */
    public interface CustomMediaActivesAdapterListener {
        void selectedRemove(String code, String label);
    }

}
