/*
 * Fills a home-screen card with up to two horizontal rows of challenges, picked from a JSON tree
 * keyed first by country and then by language. bind stores the menu option, card and activity in
 * fields, resolves the title, and wires either the footer link or the header link. It then settles
 * defaultCountry and defaultLanguage, first by getDefaultCountryAndLanguage and then by
 * checkJsonToCountryAndLanguaje, and only after that walks the tree. Taps on a challenge come back
 * through onMyChallengeSelected, which reads fields that bind sets, so bind must run first. Any
 * exception is printed and swallowed, and the views stay as far as binding got.
 */
package com.pridalor.nm.view.home.cards.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.challenge.CategoriesItem;
import com.pridalor.nm.model.challenge.Challenges;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.model.challenge.MyChallengeCard;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.mychallenge.adapters.MyChallengeAdapter;

import org.json.JSONObject;

import java.util.List;

public class MyChallengeViewHolder extends RecyclerView.ViewHolder implements MyChallengeAdapter.MyChallengeListAdapterListener{

    private final ImageView ivConfigCard;
    private final TextView tvTitleCard;
    private final TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;
    private RecyclerView rvMyDay;
    private RecyclerView rvMyDay2;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private View layoutSeeAllParent;
    private ImageView ivIcon;
    private View layoutSeeAllParentHeader;

    /**
     * Adapter for the first row only; the second row's adapter is created locally in bind and is
     * not kept.
     */
    private MyChallengeAdapter adapter;
    private FragmentActivity activity;
    private Branding.MenuOption menuOption;
    private MyChallengeCard myChallengeCard;
    /**
     * Keys into the challenges JSON tree, recomputed on every bind and possibly reset to the US/en
     * pair by checkJsonToCountryAndLanguaje.
     */
    private String defaultCountry;
    private String defaultLanguage;


    public MyChallengeViewHolder(View itemView) {
        super(itemView);
        ivConfigCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);
        rvMyDay = itemView.findViewById(R.id.rv_myday);
        rvMyDay2 = itemView.findViewById(R.id.rv_myday_2);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    public void bind(MyChallengeCard myChallengeCard, Branding.MenuOption menuOption, FragmentActivity activity) {
        try {
            this.menuOption = menuOption;
            this.myChallengeCard = myChallengeCard;
            this.activity = activity;
            // The icon URL is the branding base URL with the menu option's icon path appended.
            Lib.loadImage(ivConfigCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            JSONObject mLabel = menuOption.label;
            // The label starts as the "en" entry if there is one; a present, non-null entry for
            // the device language then overrides it. For {"en":"Challenges","es":"Retos"} with
            // language "es" the result is "Retos", and with "fr" it is "Challenges".
            String label = "";
            if (mLabel.has("en")){
                label = mLabel.getString("en");
            }
            String language = Lib.getLanguage();
            if (!mLabel.isNull(language)) {
                if (mLabel.has(language)) {
                    label = mLabel.getString(language);
                }
            } else if (mLabel.has("KEY")) {
                String value = mLabel.getString("KEY");
                label = LocStringUtil.getString(value);
                if (label.equals(""))
                {
                    int resId = activity.getResources().getIdentifier(value, "string", activity.getPackageName());
                    label = (resId != 0) ? activity.getString(resId) : value;
                }
            }
            // Stored on the card so that onMyChallengeSelected can pass the same title to the
            // details screen.
            myChallengeCard.setLabel(label);
            // label is reassigned above, so an unchanging copy is needed for capture by the
            // anonymous listener.
            String finalLabel = label;
            final OnOneClickListener onOneClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity) activity).goToAction(menuOption.action, null, null, finalLabel, null);
                }
            };
            // With a footer, the bottom link shows the footer's text and icon and the header link
            // is hidden. Without one, the header link shows the GO_LBL_TAG text. Both links open
            // menuOption.action with the resolved label.
            if (myChallengeCard.getFooter() != null){
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onOneClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(activity, myChallengeCard.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, myChallengeCard.getFooter().getIcon());

                layoutSeeAllParentHeader.setVisibility(View.GONE);
            }else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onOneClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }
            tvTitleCard.setText(label);

            getDefaultCountryAndLanguage();

            // The second row is hidden up front so that a recycled holder does not keep an earlier
            // card's second row. It is shown again only when a second category exists.
            rvMyDay2.setVisibility(View.GONE);
            if (myChallengeCard.getChallengesJson() != null) {
                // This must run before the two lookups below, because it may swap in US/en. If the
                // US/en pair is also absent, countryJson is null and the resulting exception ends
                // in the catch at the bottom.
                checkJsonToCountryAndLanguaje(myChallengeCard.getChallengesJson());
                JsonObject countryJson = myChallengeCard.getChallengesJson().getAsJsonObject(defaultCountry);
                JsonObject languageJsonObject = countryJson.getAsJsonObject(defaultLanguage);
                // The language node is serialized back to text and parsed by Gson into the
                // Challenges model.
                Challenges challenges = new  Gson().fromJson(languageJsonObject.toString(), Challenges.class);
                // A fresh adapter is created on every bind, with this holder as the listener for
                // item taps.
                adapter = new MyChallengeAdapter(activity, this);
                rvMyDay.setHasFixedSize(true);
                rvMyDay.setAdapter(adapter);
                if (challenges.getCategories() != null && !challenges.getCategories().isEmpty()) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    // Clearing the subList view removes those elements from the categories list
                    // itself, so at most two categories remain. For example, with 5 categories,
                    // indices 2 to 4 are removed and the size becomes 2.
                    if (challenges.getCategories().size() > 2) {
                        List<CategoriesItem> data = challenges.getCategories().subList(2, challenges.getCategories().size());
                        data.clear();
                    }
                    rvMyDay.setLayoutManager(layoutManager);
                    // The first category fills the first row, using the card's opacity.
                    adapter.setListChallenges(challenges.getCategories().get(0).getChallenges(), myChallengeCard.getOpacity());
                    // The second row is set up only when a second category survived the
                    // truncation.
                    if (challenges.getCategories().size() > 1) {
                        MyChallengeAdapter adapter1 = new MyChallengeAdapter(activity, this);
                        rvMyDay2.setVisibility(View.VISIBLE);
                        rvMyDay2.setHasFixedSize(true);
                        rvMyDay2.setAdapter(adapter1);
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
                        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                        rvMyDay2.setLayoutManager(layoutManager2);
                        adapter1.setListChallenges(challenges.getCategories().get(1).getChallenges(), myChallengeCard.getOpacity());
                    }
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_BADGES_FOUND_MSG));
                    actionEmpty.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_BADGES_FOUND_MSG));
                actionEmpty.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onMyChallengeSelected(ChallengesItem challengesItem, int pos, MyChallengeAdapter.Gesture ges) {
        if (challengesItem.getChallengeDetail() == 1){
            try {
                String action = "";
                // The action id sent to the details screen is "1" for the plain "challenge"
                // action. Otherwise it is the action with every non-digit removed, so "challenge3"
                // becomes "3" and an action with no digits becomes "".
                if (menuOption.action.equals("challenge")) {
                    action = "1";
                }else {
                    action = menuOption.action;
                    action = action.replaceAll("[^0-9]","");
                }

                ((StartupActivity)activity).showMyChallengeDetails(myChallengeCard.getLabel(),action, challengesItem.getChallengeId());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Country and language are chosen as a pair. The stored challenge selection is used only if
     * both of its values are non-null; otherwise the device country and language are used only if
     * both are non-empty; otherwise the result is US/en. A single stored value is therefore never
     * mixed with a device value.
     */
    private void getDefaultCountryAndLanguage() {
        String countryCode = Globals.getSelectedCountryChallenge(activity);
        String languageCode = Globals.getSelectedLanguageChallenge(activity);

        String auxca = Lib.getCountry();
        String auxla = Lib.getLanguage();

        if (countryCode != null && languageCode != null){
            this.defaultCountry = countryCode;
            this.defaultLanguage = languageCode;
        } else if (!auxca.isEmpty() && !auxla.isEmpty()){
            this.defaultCountry = auxca;
            this.defaultLanguage = auxla;
        } else {
            this.defaultCountry = "US";
            this.defaultLanguage = "en";
        }
    }

    /**
     *
     * @param json
     *
     * Este método compara si el json contiene el pais y el idioma por default
     * si alguno a los dos no lo tiene asigna lo por default para evitar crash.
     */
    private void checkJsonToCountryAndLanguaje(JsonObject json){
        // Short-circuit evaluation means the country node is fetched only after the country key is
        // confirmed. If either key is missing, both values are reset, so a present "MX" with an
        // absent "fr" becomes US/en.
        if ((isKeyInCountryList(defaultCountry, json)) && (isKeyInLanguageListFromCountryList(defaultLanguage, json.getAsJsonObject(defaultCountry)))) {
            LogU.d("", "checkJsonToCountryAndLanguaje");
        } else {
            this.defaultCountry = "US";
            this.defaultLanguage = "en";
        }
    }

    /**
     * Returns false for a null key or a null object instead of throwing, which covers a missing
     * country node passed in from the language check.
     */
    private boolean isKeyInCountryList (String countryKey, JsonObject obj) {
        return (countryKey != null && obj != null) && obj.has(countryKey);
    }

    private boolean isKeyInLanguageListFromCountryList(String languageKey, JsonObject obj) {
        return (languageKey != null && obj != null) && obj.has(languageKey);
    }
}
