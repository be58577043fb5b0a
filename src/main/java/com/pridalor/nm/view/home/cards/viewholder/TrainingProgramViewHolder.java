/*
 * Binds one training-program card in the home list. It clears what the recycled holder showed,
 * resolves a title from the menu option's label object, and builds a vertical column of views from
 * the card's JSON components. The first component is also parsed into a ProgressBarModel field;
 * the click handler reads that field to pick a page from the first section's current step. The
 * card makes either the footer row or the header row clickable, depending on whether it has a
 * footer. A click passes the menu option's action, the resolved title and an optional page number
 * to StartupActivity.goToAction, so the host activity must be a StartupActivity.
 */
package com.pridalor.nm.view.home.cards.viewholder;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.cardshome.trainingprogram.TrainingProgramCard;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.trainingprogram.ComponentUtil;
import com.pridalor.nm.view.trainingprogram.components.ProgressBarCardComponent;
import com.pridalor.nm.view.trainingprogram.model.progressbar.LabelsItem;
import com.pridalor.nm.view.trainingprogram.model.progressbar.ProgressBarModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrainingProgramViewHolder extends RecyclerView.ViewHolder {

    private ImageView iviconCard;
    private TextView tvTitleCard;
    private TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;
    private RelativeLayout rlContainer;
    private View layoutSeeAllParent;
    private ImageView ivIcon;
    private View layoutSeeAllParentHeader;
    private TrainingProgramCard cardShopping;
    private FragmentActivity activity;
    /**
     * Replaced on every bind, and read later by the click handler and getSectionList, so a click
     * acts on the card bound most recently to this holder.
     */
    private ProgressBarModel progressBarModel;

    /**
     * Child views are looked up once per holder here; bind only fills them, so a layout without
     * one of these ids fails on first use in bind.
     */
    public TrainingProgramViewHolder(View itemView) {
        super(itemView);
        iviconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);
        rlContainer = itemView.findViewById(R.id.rl_container_training);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    public void bind(TrainingProgramCard trainingProgramCard, Branding.MenuOption menuOption, FragmentActivity activity) {
        this.activity = activity;
        this.cardShopping = trainingProgramCard;
        try {
            // Holders are recycled, so what an earlier bind left is cleared first; a failure below
            // then leaves only what this bind set.
            rlContainer.removeAllViews();
            tvTitleCard.setText("");
            layoutSeeAllParent.setVisibility(View.GONE);
            layoutSeeAllParentHeader.setVisibility(View.GONE);

            // The first component is taken as the progress bar and parsed for the click target. An
            // empty list or a non-object entry throws here.
            JsonObject progressbarObj = trainingProgramCard.getComponents().get(0);

            progressBarModel = getProgressBarModel(progressbarObj.getAsJsonObject());

            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);

            JSONObject menuOptionLabel = menuOption.label;

            String label = "";

            // The English value is the fallback title when neither the current language nor KEY
            // yields one.
            if (menuOptionLabel.has("en")) {
                label = menuOptionLabel.getString("en");
            }

            String currentLanguage = Lib.getLanguage();

            // org.json's isNull is true both for a missing key and for an explicit null. So a
            // language absent from the label object goes to the KEY branch, and the English text
            // survives only when there is no KEY either.
            if (!menuOptionLabel.isNull(currentLanguage)) {
                if (menuOptionLabel.has(currentLanguage)) {
                    label = menuOptionLabel.getString(currentLanguage);
                }
            } else {
                // KEY is resolved in this order: LocStringUtil, then an Android string resource
                // with that name, then the key text itself. For example, KEY "X" with no localized
                // string and no resource named X shows "X" as the title.
                if (menuOptionLabel.has("KEY")) {
                    String KEY = menuOptionLabel.getString("KEY");
                    String labelLib = LocStringUtil.getString(KEY);
                    if (labelLib.equals("")) {
                        Resources res = activity.getResources();
                        int _resId = res.getIdentifier(KEY, "string", activity.getPackageName());
                        if (_resId != 0) {
                            label = activity.getString(_resId);
                        } else {
                            label = KEY;
                        }
                    } else {
                        label = labelLib;
                    }
                }
            }

            // The listener below captures this copy, because label is reassigned above and so
            // cannot be captured itself.
            final String finalLabel = label;

            OnOneClickListener onOneClickListener = new OnOneClickListener() {

                @Override
                public void onOneClick(View v) {

                    ArrayList<LabelsItem> labels = getSectionList();

                    // currentStep is treated as 1-based. Step 1 gives position 0, which sends no
                    // page. Step 3 gives position 2, which sends the page number of the third
                    // label in the flattened list of all sections.
                    int position = progressBarModel.getSections().get(0).getCurrentStep() - 1;

                    ((StartupActivity) activity).goToAction(
                            menuOption.action,
                            null,
                            null,
                            finalLabel, position == 0
                                    ? null
                                    : "" + labels.get(position).getPageNum());
                }
            };

            tvTitleCard.setText(label);


            // With a footer, the bottom row shows the footer's own text and icon and takes the
            // click. Without one, the header row shows the generic go label in the client color
            // instead.
            if (trainingProgramCard.getFooter() != null) {
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onOneClickListener);

                tvSeeAllMessage.setText(LocStringUtil.getString(activity, trainingProgramCard.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, trainingProgramCard.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onOneClickListener);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }
            // The column fills the container's width and is centred vertically. It is attached
            // only after every component is built, so a failure in the loop leaves the container
            // empty.
            LinearLayout mainLines = new LinearLayout(rlContainer.getContext());
            mainLines.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mainLines.setGravity(Gravity.CENTER);

            mainLines.setLayoutParams(relativeLayoutParams);

            // Components whose "Type" is "progressbar" get the card-specific progress view; every
            // other type is built by ComponentUtil. A component without "Type" throws here and
            // ends the bind.
            for (JsonObject jsonObject : trainingProgramCard.getComponents()) {

                if (jsonObject.get("Type").getAsString().equals("progressbar")) {
                    ProgressBarCardComponent progressBarViewComponent = new ProgressBarCardComponent(rlContainer.getContext(), null);
                    progressBarViewComponent.setComponent(jsonObject);
                    mainLines.addView(progressBarViewComponent);
                } else {
                    mainLines.addView(ComponentUtil.createComponent(rlContainer.getContext(), jsonObject, null, null, 0, null));
                }

            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The
            // catch below takes it, and the column is then never added.
            rlContainer.setBackgroundColor(Color.parseColor(trainingProgramCard.getBackgroundColor()));
            rlContainer.addView(mainLines);

        } catch (Exception ex) {
            // Any failure is only logged; the card keeps what this bind set before it.
            ex.printStackTrace();
        }

    }


    /**
     * Gson maps the whole component onto the model by serialising it to a string and parsing that
     * string back.
     */
    private ProgressBarModel getProgressBarModel(JsonObject component) {
        ProgressBarModel template = new Gson().fromJson(component.toString(), ProgressBarModel.class);

        return template;
    }


    /**
     * Labels of all sections are concatenated in section order, so one index can address them. For
     * example, sections with 2 and 3 labels give 5 items, and index 3 is the second label of the
     * second section.
     */
    private ArrayList<LabelsItem> getSectionList() {
        ArrayList<LabelsItem> labelsItem = new ArrayList<>();

        for (int i = 0; i < progressBarModel.getSections().size(); i++) {
            labelsItem.addAll(progressBarModel.getSections().get(i).getLabels());
        }

        return labelsItem;
    }
}
