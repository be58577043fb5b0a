/*
 * Binds a list of JSON objects to selectable sample rows in a RecyclerView. The constructor
 * measures the default display once, and each row's thumbnail is loaded by Picasso at 55% of that
 * width. Each row also shows the Title, and the SubTitle tinted with Branding.clientColor. A tap
 * re-reads the row's object and reports Id, Title, Thumbnail, the optional TemplateId and Credits
 * to the listener. JSON read failures during binding or on click are printed and stop that step,
 * so a malformed object gives a partly bound row or an ignored tap.
 */
package com.pridalor.nm.view.samples.adapter;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.view.samples.listener.SamplesSendChooseSampleListAdapterListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class SamplesChooseSampleListAdapter extends RecyclerView.Adapter<SamplesChooseSampleListAdapter.ViewHolderSample> {

    /**
     * Kept as the caller passed it, not copied, so later edits by the caller show up once the
     * adapter is notified; null yields zero rows.
     */
    private final ArrayList<JSONObject> data;
    private final SamplesSendChooseSampleListAdapterListener listener;
    /**
     * Pixel width of the default display, read once in the constructor; it only sizes the
     * thumbnails.
     */
    private final int displayWidth;

    public SamplesChooseSampleListAdapter(FragmentActivity activity, ArrayList<JSONObject> data, SamplesSendChooseSampleListAdapterListener listener){
        this.data = data;
        Display display = activity.getWindowManager().getDefaultDisplay();
        this.displayWidth = Lib.getWidth(display);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderSample onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_choose_sample, parent, false);
        return new ViewHolderSample(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderSample holder, final int position) {
        try {
            final JSONObject item = data.get(position);

            // org.json getString throws when the key is absent, which jumps to the catch below and
            // skips the rest of this row's binding.
            final String thumbnail = item.getString("Thumbnail");
            // With an empty thumbnail no load starts; a pending load is cancelled and the image is cleared.
            if(thumbnail.length() > 0){
                // Height 0 lets Picasso scale the height to keep the aspect ratio; for example, a
                // 1080-pixel display gives (int)(1080*0.55) = 594 pixels of width.
                Picasso.get().load(thumbnail)
                        .resize((int)(this.displayWidth*0.55), 0)
                        .into(holder.ivSampleImage);
            } else {
                Picasso.get().cancelRequest(holder.ivSampleImage);
                holder.ivSampleImage.setImageDrawable(null);
            }

            holder.tvSampleName.setText(item.getString("Title"));
            holder.tvSampleDesc.setText(item.getString("SubTitle"));
            holder.tvSampleDesc.setTextColor(Branding.clientColor);

            // The click handler reads data at click time with the position captured during
            // binding, rather than reusing the values read above.
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (listener != null) {
                        try {
                            JSONObject item = data.get(position);
                            String title = item.getString("Title");
                            String thumbnail = item.getString("Thumbnail");
                            String id = item.getString("Id");
                            // TemplateId is optional and becomes null when absent; a missing Id,
                            // Title or Thumbnail, or a Credits value that cannot be read as an
                            // int, throws, and the tap is dropped after printing.
                            String mediaGrifId = item.has("TemplateId") ? item.getString("TemplateId") : null;
                            int credits = item.getInt("Credits");
                            listener.onSampleSelected(id, title, thumbnail, mediaGrifId, credits);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to the constructor.
        return data != null ? data.size() : 0;
    }

    /**
     * Caches the row's view lookups once per inflated row, so binding does not search the
     * hierarchy again.
     */
    public static class ViewHolderSample extends RecyclerView.ViewHolder {
        ImageView ivSampleImage;
        TextView tvSampleName;
        TextView tvSampleDesc;
        ImageView btnSelect;

        ViewHolderSample(@NonNull View itemView) {
            super(itemView);
            ivSampleImage = itemView.findViewById(R.id.sendSampleChooseSampleItemIV);
            tvSampleName = itemView.findViewById(R.id.sendSampleChooseSampleNameTV);
            tvSampleDesc = itemView.findViewById(R.id.sendSampleChooseSampleDescTV);
            btnSelect = itemView.findViewById(R.id.btn_select);
        }
    }
}
