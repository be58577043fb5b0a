/*
 * Renders each String of a list into a row inflated from the given layout, reusing the recycled
 * row when one is passed. Each row gets white text and the branding color as its background.
 */
package com.pridalor.nm.view.commons.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.nm.helper.Branding;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private int resource;
    private List<String> data;
    private int textViewResourceId;

    public CustomArrayAdapter(Context context, int resource,
                            int textViewResourceId, List<String> data) {
        super(context, resource, textViewResourceId, data);

        this.resource = resource;
        this.context = context;
        this.data = data;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
            } else
                row = convertView;

            TextView t = row.findViewById(textViewResourceId);
            t.setTextColor(Color.WHITE);
            t.setText(data.get(position));
            // Masking with 0xFFFFFF keeps only the RGB bits, so the format always gives six hex
            // digits; e.g. 0xFF336699 becomes "#336699", which parses as an opaque color.
            row.setBackgroundColor(Color.parseColor(String.format("#%06X", 0xFFFFFF & Branding.clientColor)));

        } catch (Exception e){
            // On any failure the returned row falls back to convertView as it was passed in.
            e.printStackTrace();
            row = convertView;
        }
        return row;
    }
}
