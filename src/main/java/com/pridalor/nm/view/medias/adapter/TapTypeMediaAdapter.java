/*
 * Shows a list of JSON tap entries as buttons, giving each a localized label and a style set by
 * its Action and Checked values. setListMediaTaps replaces the held list and redraws it, and
 * onBindViewHolder reads Label, Code, Action and Checked from each entry. A click on a button
 * whose Action lacks "ADD" sets Checked true on entries with the same Action and false on the
 * rest. Any click also calls the listener and redraws every row. The entries themselves carry the
 * selection state, and clicks change them in place.
 */
package com.pridalor.nm.view.medias.adapter;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.medias.listener.TapTypeMediaAdapterListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**Adapter of tap type medias of selected custom media*/
public class TapTypeMediaAdapter extends RecyclerView.Adapter<TapTypeMediaAdapter.TapTypeMediaViewHolder>{

    /**
     * Holds its own list, but the JSONObject references are the caller's, so Checked values
     * written on click are visible to anyone else holding those entries.
     */
    private ArrayList<JSONObject> listMediaTaps = new ArrayList<>();
    private FragmentActivity activity;
    private TapTypeMediaAdapterListener listener;

    /** Constructor that creates TapTypeMediaAdapter
     **/
    public TapTypeMediaAdapter(FragmentActivity act, TapTypeMediaAdapterListener itemListener) {
        activity = act;
        listener = itemListener;
    }

    /** This method is used to set list of type medias to adapter
     * @param items : list of custom medias
     */
    public void setListMediaTaps(ArrayList<JSONObject> items) {
        listMediaTaps.clear();
        listMediaTaps.addAll(items);
        // Redraws every row, because no per-item change is worked out.
        notifyDataSetChanged();
    }

    @Override
    public TapTypeMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still taking layout params from the parent.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tap_media, parent, false);
        return new TapTypeMediaViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@SuppressWarnings("NullableProblems") TapTypeMediaViewHolder holder, int position) {
        final JSONObject item = listMediaTaps.get(position);
        try {

            // Both start empty, so the label falls back to the Code and ends up empty only when
            // Code is missing too.
            String code = "";
            String label = "";
            // get label value
            JSONObject labelObject = item.getJSONObject("Label");
            // English is the default label, replaced below when a better match is found.
            if (labelObject.has("en")) label = labelObject.getString("en");

            // get current language of app
            String locale = Lib.getLanguage();
            // isNull is true both when the locale key is absent and when it holds JSON null, and
            // either case moves to the KEY lookup. For example, with Label
            // {"en":"Photo","KEY":"PHOTO_LBL"} and locale "fr", if LocStringUtil returns "" and no
            // string resource named PHOTO_LBL exists, the label becomes "PHOTO_LBL" and replaces
            // "Photo".
            if (!labelObject.isNull(locale)) {
                if (labelObject.has(locale)) label = labelObject.getString(locale);
            } else if (labelObject.has("KEY")) {
                String key = labelObject.getString("KEY");
                label = LocStringUtil.getString(key);

                // Fall back to the string resource named by the key, or the key itself
                if (label.equals("")) {
                    // getIdentifier returns 0 when no string resource has that name.
                    int resourcesId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
                    if (resourcesId != 0) {
                        label = activity.getString(resourcesId);
                    } else {
                        label = key;
                    }
                }
            }

            if (item.has("Code")) code = item.getString("Code");
            // An empty label, such as a present but empty locale value, falls back to the Code.
            if (label == null || label.isEmpty()) label = code;

            holder.btnTapButton.setText(label);

            // set font of btn
            if (holder.btnTapButton.getTypeface().getStyle() == Typeface.BOLD &&
                    Branding.clientFont.fontBold != null) {
                // A bold layout typeface gets the client bold font. If that font is null, the
                // branch falls to the normal font, when one is set.
                holder.btnTapButton.setTypeface(Branding.clientFont.fontBold);
            } else if (Branding.clientFont.fontNormal != null){
                holder.btnTapButton.setTypeface(Branding.clientFont.fontNormal);
            }

            // A missing Action or Checked throws JSONException, and the outer catch leaves the
            // rest of the row unbound and clears its click listener.
            if (item.getString("Action").contains("ADD")){
                // IF ADD show like this
                holder.btnTapButton.setTextColor(Branding.clientColor);
                // All three styles load the same oval drawable and differ only in stroke, fill,
                // tint and text color.
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.background_oval_button_border_red);
                if (gradientDrawable != null) {
                    // mutate() gives this button its own drawable state, so changing the stroke or
                    // fill does not restyle other rows that use the same resource.
                    gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                    // ADD style: a 1dp border in the client color on a white fill, with
                    // client-colored text.
                    gradientDrawable.setStroke(Lib.converDpToPixel(activity, 1), Branding.clientColor);
                    gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.white));
                }
                holder.btnTapButton.setBackground(gradientDrawable);
                // Clearing the tint keeps the white fill from being recolored by a tint left over
                // from a recycled row.
                ViewCompat.setBackgroundTintList(holder.btnTapButton, null);

            }else if (item.getBoolean("Checked")){
                //The select buton
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.background_oval_button_border_red);
                if (gradientDrawable != null) {
                    gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                    // Selected style: no border, a client-color tint and white text.
                    gradientDrawable.setStroke(Lib.converDpToPixel(activity,0), Branding.clientColor);
                }

                holder.btnTapButton.setBackground(gradientDrawable);
                ViewCompat.setBackgroundTintList(holder.btnTapButton, ColorStateList.valueOf(Branding.clientColor));
                holder.btnTapButton.setTextColor(activity.getResources().getColor(R.color.white));

            }else{
                //The no select button
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.background_oval_button_border_red);
                if (gradientDrawable != null) {
                    gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                    // Unselected style: no border, a white tint and client-color text.
                    gradientDrawable.setStroke(Lib.converDpToPixel(activity,0), Branding.clientColor);
                }
                holder.btnTapButton.setBackground(gradientDrawable);
                ViewCompat.setBackgroundTintList(holder.btnTapButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                holder.btnTapButton.setTextColor(Branding.clientColor);

            }

            // The lambda captures the entry bound at this moment, and rebinding the holder
            // replaces it.
            holder.btnTapButton.setOnClickListener(v -> {
                try {

                    /* run through listMediaTaps
                        If the selected button is ADD then simply add item without changing Checked value
                        if click is on another button then make Checked value true for that button and false for rest
                        notify the adapter listener with onTapSelected(item)
                    */
                    for (JSONObject r : listMediaTaps) {
                        // Actions are matched by equality here, while the ADD test uses contains.
                        // The listener is called once for each entry whose Action equals the
                        // clicked one, the clicked entry included.
                        if (r.getString("Action").equals(item.getString("Action"))) {
                            if (!item.getString("Action").contains("ADD"))
                                r.put("Checked", true);

                            listener.onTapSelected(item);
                        } else {
                            if (!item.getString("Action").contains("ADD"))
                                r.put("Checked", false);

                        }
                    }
                    // Every row is redrawn so that all buttons take their new Checked style.
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            // Without this, a recycled holder would keep the click handler of the row it last
            // showed.
            holder.btnTapButton.setOnClickListener(null);
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The count follows the list set by setListMediaTaps and is zero until that is first
        // called.
        return listMediaTaps.size();
    }

    /**Class inherits from RecyclerView.ViewHolder for each adapter element*/
    public static class TapTypeMediaViewHolder extends RecyclerView.ViewHolder {
        private Button btnTapButton;

        public TapTypeMediaViewHolder(View view) {
            super(view);
            btnTapButton = view.findViewById(R.id.tv_title);
        }
    }
}
