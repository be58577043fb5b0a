/*
 * Fills one home-screen card about samples from a JSON product and a menu option, and routes taps
 * on that card to other screens. bind reads the JSON and keeps the product in samplesJSON and the
 * activity in activityRef. Those two fields are then read by the later entry points: the
 * recent-list callbacks onSentSampleViewEdit and onSentDemo, and showPurchaseCreditsView. bind
 * must therefore run before any of those can work. Detail screens report back through listeners,
 * which either broadcast a content-changed intent or ask an open SamplesFragment to reload its
 * list.
 */
package com.pridalor.nm.view.home.cards.viewholder;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.SampleOption;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;
import com.pridalor.nm.view.samples.adapter.SamplesSendRecentListAdapter;
import com.pridalor.nm.view.samples.adapter.SamplesViewOptionsAdapter;
import com.pridalor.nm.view.samples.listener.SamplesSentDetailFragmentListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleCardsViewHolder extends RecyclerView.ViewHolder implements SamplesSendRecentListAdapter.SamplesSendRecentListAdapterListener {

    private final ImageView ivConfigCard;
    private final TextView tvTitleCard;
    private final TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;
    private final ImageView ivPlusCredits;
    private final TextView tvAddCredtsLabel;
    private final View creditsParent;
    private final RecyclerView rvOptions;
    private final RecyclerView rvRecent;
    private final View cllayoutSeeAllParent;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    /**
     * Set from "NoCredits" on each bind; when true, the credits block in bind hides the credits
     * row.
     */
    private boolean isNoCreditsCustomer;
    /**
     * Set from MainViewSamples "OnlyHandDelivered" on each bind; when true, the second credits
     * block hides the credits row.
     */
    private boolean isOnlyHandDelivered;
    private View layoutSeeAllParent;
    /**
     * The whole product JSON from the last bind; showPurchaseCreditsView and onSentSampleViewEdit
     * read from it, so it is null until bind has reached that assignment.
     */
    private JSONObject samplesJSON;
    /**
     * Purchase button label from the last bind that found one; showPurchaseCreditsView turns it
     * into the dialog or web page title.
     */
    private String titlePurchaseCredits = null;
    private ImageView ivIcon;
    private TextView sendSampleCreditsLabel;
    private TextView sendSampleCredits;
    /**
     * True only when the product's "DontAllowSampleAddressEdit" reads as the string "1"; it is
     * handed to the sent-sample detail screen.
     */
    private boolean isDontAllowSampleAddressEdit;
    /**
     * Weak so the holder does not keep the activity alive; get() can return null once the activity
     * is gone, and only some callers check for that.
     */
    private WeakReference<FragmentActivity> activityRef;

    /**
     * Looks up every child view once; the two flags start false and are reset again by each bind.
     */
    public SampleCardsViewHolder(View itemView) {
        super(itemView);

        ivConfigCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);

        ivPlusCredits = itemView.findViewById(R.id.iv_plus_credits);
        tvAddCredtsLabel = itemView.findViewById(R.id.add_credts_label);
        creditsParent = itemView.findViewById(R.id.ll_title);

        rvOptions = itemView.findViewById(R.id.rv_samples_send_or_offer);
        rvRecent = itemView.findViewById(R.id.rv_send_sample_recent);

        cllayoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);

        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);

        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent_header);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        sendSampleCreditsLabel = itemView.findViewById(R.id.sendSampleCreditsLabel);
        sendSampleCredits = itemView.findViewById(R.id.sendSampleCredits);

        isNoCreditsCustomer = false;
        isOnlyHandDelivered = false;
    }

    /**
     * Fills the card in a fixed order: title, footer or header link, the parsed flags, credits
     * row, option strip and the most recent sent sample. Any exception not caught by an inner try,
     * such as a missing "Views-V2", "MainViewSamples", "Credits" or "CreditsLabel", stops the rest
     * of the bind silently in the outer catch. Views already changed keep their new state, and
     * views not yet reached keep whatever the previous bind left.
     */
    public void bind(JSONObject product, Branding.MenuOption menuOption, FragmentActivity activity) {
        try {
            Lib.loadImage(ivConfigCard, Branding.backgroundImgBaseUrl + menuOption.icon);

            // Label lookup order: "en" as a base, replaced by the current language's value when
            // that key holds a non-null value, otherwise by the "KEY" lookup. For example, with
            // language "es" and {"en":"Samples","KEY":"SAMPLES_TAG"}, isNull("es") is true for the
            // missing key. The KEY branch then runs and the English text is discarded.
            String label = "";
            JSONObject labelJson = menuOption.label;

            if (labelJson.has("en")) {
                label = labelJson.getString("en");
            }

            String currentLang = Lib.getLanguage();
            if (!labelJson.isNull(currentLang)) {
                if (labelJson.has(currentLang)) {
                    label = labelJson.getString(currentLang);
                }
            } else if (labelJson.has("KEY")) {
                String title = labelJson.getString("KEY");
                String localizedLabel = LocStringUtil.getString(title);
                // An empty localized string falls back to an Android string resource with the same
                // name. If no such resource exists (resId 0), the raw key itself becomes the
                // title.
                if (localizedLabel.equals("")) {
                    Resources res = activity.getResources();
                    final int resId = res.getIdentifier(title, "string", activity.getPackageName());
                    localizedLabel = resId != 0 ? activity.getString(resId) : title;
                }
                label = localizedLabel;
            }

            tvTitleCard.setText(label);


            // Exactly one of the two "see all" layouts is shown. The footer version takes its text
            // and icon from the product, and the header version uses a fixed localized label. Both
            // open menuOption.action with the resolved label.
            if (product.has("Footer")) {
                cllayoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setVisibility(View.GONE);

                // getJSONObject and getString throw when "Footer" lacks "Text" or "Icon", which
                // ends the bind in the outer catch.
                tvSeeAllMessage.setText(Lib.capitalizeFirstLetterEachWord(product.getJSONObject("Footer").getString("Text")));
                tvSeeAllMessage.setTextColor(Branding.clientColor);

                final String finalLabel = label;
                cllayoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((StartupActivity) activity).goToAction(menuOption.action, null, null, finalLabel, null);
                    }
                });

                String urlIcon = product.getJSONObject("Footer").getString("Icon");
                Lib.loadImage(ivIcon, urlIcon);
            } else {
                cllayoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParent.setVisibility(View.VISIBLE);

                final String finalLabel = label;
                layoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((StartupActivity) activity).goToAction(menuOption.action, null, null, finalLabel, null);
                    }
                });

                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            emptyView.setVisibility(View.GONE);

            ArrayList<JSONObject> productsSendList = null;

            // Orders JSON items by their "Sequence" string parsed as an int, so "2" comes before
            // "10" (2 - 10 = -8). If either value is missing or not numeric, the pair compares
            // equal (0 - 0).
            Comparator<JSONObject> itemSorter = new Comparator<JSONObject>() {
                private static final String KEY_NAME = "Sequence";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int valA = 0;
                    int valB = 0;
                    try {
                        valA = Integer.parseInt(a.getString(KEY_NAME));
                        valB = Integer.parseInt(b.getString(KEY_NAME));
                    } catch (Exception e) {
                        e.printStackTrace();
                        valA = 0;
                        valB = 0;
                    }
                    return valA - valB;
                }
            };

            // Stored before the later parsing so the callbacks still see the product even when a
            // following step throws.
            this.samplesJSON = product;
            if (this.samplesJSON.has("DontAllowSampleAddressEdit")) {
                String allow = samplesJSON.getString("DontAllowSampleAddressEdit");
                // getString returns numbers as text as well, so a JSON number 1 also gives "1"
                // here.
                if (allow != null && allow.equals("1")) {
                    isDontAllowSampleAddressEdit = true;
                } else {
                    isDontAllowSampleAddressEdit = false;
                }
            } else {
                isDontAllowSampleAddressEdit = false;
            }
            // Recreated on every bind because a recycled holder can be bound again under another
            // activity instance.
            activityRef = new WeakReference<>(activity);
            JSONObject viewsV2 = product.getJSONObject("Views-V2");
            JSONObject mainViewSamples = viewsV2.getJSONObject("MainViewSamples");
            double creditas = mainViewSamples.getDouble("Credits");
            // These two flags start each bind at false and are set only when their keys are
            // present.
            this.isNoCreditsCustomer = false;
            this.isOnlyHandDelivered = false;
            if (this.samplesJSON.has("NoCredits")) {
                this.isNoCreditsCustomer = this.samplesJSON.getInt("NoCredits") > 0 ? true : false;
            }
            if (mainViewSamples.has("OnlyHandDelivered")) {
                this.isOnlyHandDelivered = mainViewSamples.getInt("OnlyHandDelivered") > 0 ? true : false;
            }

            ArrayList<JSONObject> jsonSentSamplesRecent = null;
            ArrayList<SentSample> sentSamplesRecent = null;
            // Recent sent samples are sorted by Sequence and converted one by one with Gson. Any
            // failure, including a missing "Sents" array, leaves the list null, which the end of
            // bind shows as the empty view.
            try {
                jsonSentSamplesRecent = Lib.copyToJsonArrayList(mainViewSamples.getJSONArray("Sents"));
                Collections.sort(jsonSentSamplesRecent, itemSorter);
                sentSamplesRecent = new ArrayList<>();
                for (JSONObject obj : jsonSentSamplesRecent) {
                    SentSample sample = new Gson().fromJson(obj.toString(), SentSample.class);
                    sentSamplesRecent.add(sample);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sentSamplesRecent = null;
            }

            JSONArray sampleColumn = null;
            try {
                if (viewsV2.has("SendOrOffer")) {
                    if (viewsV2.get("SendOrOffer") instanceof JSONArray) {
                        sampleColumn = viewsV2.getJSONArray("SendOrOffer");
                    } else {
                        sampleColumn = null;
                        viewsV2.getJSONObject("SendOrOffer");
                    }
                } else {
                    sampleColumn = null;
                }
                if (sampleColumn != null) {
                    productsSendList = Lib.copyToJsonArrayList(sampleColumn);
                } else {
                    productsSendList = null;
                }

                if (mainViewSamples != null) {
                    productsSendList = Lib.copyToJsonArrayList(mainViewSamples.getJSONArray("Views"));
                }
                // Collections.sort throws on a null list, and the catch below then leaves the
                // option strip empty.
                Collections.sort(productsSendList, itemSorter);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Applies only to customers with credits. A missing "CreditsLabel" here throws and
            // ends the whole bind.
            if (!this.isNoCreditsCustomer) {
                tvAddCredtsLabel.setTextColor(Branding.clientColor);
                ImageViewCompat.setImageTintList(ivPlusCredits, ColorStateList.valueOf(Branding.clientColor));


                // "#.##" drops trailing zeros and keeps at most two decimals: 7.0 shows as "7" and
                // 2.456 as "2.46".
                DecimalFormat format = new DecimalFormat("#.##");
                String creditsFormatted = format.format(creditas);

                String creditsLabel = mainViewSamples.getString("CreditsLabel");
                sendSampleCredits.setTextColor(Branding.clientColor);
                sendSampleCredits.setText(creditsFormatted);
                sendSampleCreditsLabel.setText(creditsLabel);

                ArrayList<JSONObject> sampleColumnList = new ArrayList<>();


                // The row is clickable and visible only when the server sends a PurchaseCredits
                // object. If its label read fails, the row still shows with the click handler
                // attached.
                if (mainViewSamples.has("PurchaseCredits")) {
                    try {
                        this.titlePurchaseCredits = mainViewSamples.getJSONObject("PurchaseCredits").getString("PurchaseButtonLabel");
                        tvAddCredtsLabel.setText(this.titlePurchaseCredits);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    creditsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPurchaseCreditsView();
                        }
                    });

                    creditsParent.setVisibility(View.VISIBLE);
                } else {
                    creditsParent.setVisibility(View.GONE);
                }
            } else {
                creditsParent.setVisibility(View.GONE);
            }

            // Runs after the NoCredits block and writes the same views, so the credits row's final
            // visibility and texts are the ones set here.
            if (!this.isOnlyHandDelivered) {//if this value is 1, only hand delivery will show

                tvAddCredtsLabel.setTextColor(Branding.clientColor);
                ImageViewCompat.setImageTintList(ivPlusCredits, ColorStateList.valueOf(Branding.clientColor));

                DecimalFormat format = new DecimalFormat("#.##");
                String creditsFormatted = format.format(creditas);

                String creditsLabel = mainViewSamples.getString("CreditsLabel");
                sendSampleCredits.setTextColor(Branding.clientColor);
                sendSampleCredits.setText(creditsFormatted);
                sendSampleCreditsLabel.setText(creditsLabel);

                if (mainViewSamples.has("PurchaseCredits")) {
                    try {
                        this.titlePurchaseCredits = mainViewSamples.getJSONObject("PurchaseCredits").getString("PurchaseButtonLabel");
                        tvAddCredtsLabel.setText(this.titlePurchaseCredits);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    creditsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPurchaseCreditsView();
                        }
                    });

                    creditsParent.setVisibility(View.VISIBLE);
                } else {
                    creditsParent.setVisibility(View.GONE);
                }

            } else {
                creditsParent.setVisibility(View.GONE);
            }


            ArrayList<SampleOption> sampleOptions = new ArrayList<>();

            // Each sorted option object becomes a SampleOption through Gson; a null or empty list
            // gives no options and hides the strip.
            if (productsSendList != null && productsSendList.size() > 0) {
                for (JSONObject obj : productsSendList) {
                    SampleOption option = new Gson().fromJson(obj.toString(), SampleOption.class);
                    sampleOptions.add(option);
                }
            }


            if (sampleOptions.size() > 0) {
                // Each option cell is given a third of the screen width, for example 1080 px gives
                // 360. The older Display width is used only if reading the display metrics throws.
                Display display = activity.getWindowManager().getDefaultDisplay();
                int with = 0;
                try {
                    with = activity.getResources().getDisplayMetrics().widthPixels;
                } catch (Exception e) {
                    with = display.getWidth();
                    e.printStackTrace();
                }

                with = with / 3;
                // The adapter's callbacks open the purchase flow or push a SamplesFragment in
                // "ChooseSample" or "OfferSample" mode onto the activity's fragment stack.
                SamplesViewOptionsAdapter adapter = new SamplesViewOptionsAdapter(sampleOptions, with, new SamplesViewOptionsAdapter.OnSamplesSendOrOfferListener() {
                    @Override
                    public void onPurchaseCreditsSelected() {
                        showPurchaseCreditsView();
                    }

                    @Override
                    public void onSendSampleSelected(String sampleId) {
                        SamplesFragment fragment = SamplesFragment.newInstance("ChooseSample", sampleId, null, null, null);
                        FragmentUtil.add(activity, fragment, true);
                        ((StartupActivity) activity).updateSelectedBottonOptionMenu(null);
                    }

                    @Override
                    public void onOfferSampleSelected(String sampleId, String offerId, String name) {
                        // Line breaks in the option name become spaces before the name is passed
                        // on, so a name shown on two lines in the cell travels as one line.
                        SamplesFragment fragment = SamplesFragment.newInstance("OfferSample", name.replace("\n", " "), sampleId, offerId, null);
                        FragmentUtil.add(activity, fragment, true);
                        ((StartupActivity) activity).updateSelectedBottonOptionMenu(null);
                    }
                });
                rvOptions.setHasFixedSize(true);
                rvOptions.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

                rvOptions.setAdapter(adapter);

                rvOptions.setVisibility(View.VISIBLE);
            } else {
                rvOptions.setVisibility(View.GONE);
            }


            // Only the first entry after sorting by Sequence is kept. For example, four sent
            // samples are cut to the one with the lowest Sequence. The list is trimmed in place
            // before the adapter receives it.
            if (sentSamplesRecent != null && !sentSamplesRecent.isEmpty()) {
                if (sentSamplesRecent.size() > 1) {
                    sentSamplesRecent.subList(1, sentSamplesRecent.size()).clear();
                }
                rvRecent.setHasFixedSize(true);
                rvRecent.setLayoutManager(new LinearLayoutManager(activity));

                SamplesSendRecentListAdapter adapter = new SamplesSendRecentListAdapter(sentSamplesRecent, true);

                // Registers this holder so taps in the recent list reach onSentSampleViewEdit and
                // onSentDemo.
                adapter.setListener(this);
                rvRecent.setAdapter(adapter);

                emptyView.setVisibility(View.GONE);
            } else {
                // No usable recent samples, whether the list is null or empty, shows the empty
                // message. The action text is hidden but still colored.
                emptyView.setVisibility(View.VISIBLE);
                messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_SAMPLE_SENTS_LBL_TAG));
                actionEmpty.setVisibility(View.GONE);
                actionEmpty.setTextColor(Branding.clientColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses both history ids as ints and returns o2 minus o1, which sorts higher ids first. For
     * example, ids "5" and "9" give 9 - 5 = 4, so the "9" entry comes first. A value that fails to
     * parse makes the pair equal.
     */
    private static int compareSampleHistoryIds(SentSample o1, SentSample o2) {
        int id1, id2;
        try {
            id1 = Integer.parseInt(o2.getSampleHistoryId());
            id2 = Integer.parseInt(o1.getSampleHistoryId());
        } catch (Exception e) {
            e.printStackTrace();
            id1 = id2 = 0;
        }
        return id1 - id2;
    }

    @Override
    public void onSentSampleViewEdit(SentSample selectedSentSample) {
        try {
            SamplesSentDetailFragment fragment;

            // The product's "States" object is passed to the detail screen as a JSON string, or as
            // an empty string when absent.
            String statesStr = "";
            if (this.samplesJSON.has("States")) {
                JSONObject states = this.samplesJSON.getJSONObject("States");
                statesStr = states.toString();
            }


            // A sample that is not hand delivered gets the editable detail screen. Its listener
            // handles the three-argument onActionSelected, and the two-argument variant is left
            // empty.
            if (selectedSentSample.getIsHandDelivery() != 1) {

                fragment = SamplesSentDetailFragment.newInstance(selectedSentSample, statesStr, isDontAllowSampleAddressEdit);
                fragment.setListener(new SamplesSentDetailFragmentListener() {
                    @Override
                    public void onActionSelected(SentSample sample, double sendSapmeCredits, SamplesSentDetailFragment.SentSampleAction action) {
                        switch (action) {
                            case VIEW_SAMPLE_PROSPECT:
                                // instanceof is false for a null reference, so a collected
                                // activity skips the member detail without throwing.
                                if (SampleCardsViewHolder.this.activityRef.get() instanceof StartupActivity) {
                                    String memebrId = sample.getProspectMemberId();
                                    ((StartupActivity) SampleCardsViewHolder.this.activityRef.get()).showMemberDetail(memebrId, false);
                                }
                                break;
                            case UPDATED_SAMPLE:
                            case CANCELLED_SAMPLE:
                                // Updates and cancellations are announced with a local
                                // "MSG_CONTENT_CHANGED" broadcast rather than by changing this
                                // card directly.
                                Intent in = new Intent("MSG_CONTENT_CHANGED");
                                LocalBroadcastManager.getInstance(SampleCardsViewHolder.this.activityRef.get()).sendBroadcast(in);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onActionSelected(double sendSapmeCredits, SamplesSentDetailFragment.SentSampleAction action) {

                    }

                    @Override
                    public void refreshSamples() {
                        SampleCardsViewHolder.this.callSamplesRefreshlist();
                    }
                });

            } else {


                // Hand-delivered samples pass their HandDelivered part, serialized by Gson and
                // reparsed as a JSONObject. This listener uses the two-argument onActionSelected
                // and takes the member id from the captured sample.
                Gson gson = new Gson();
                String sentStrHanD = gson.toJson(selectedSentSample.getHandDelivered());
                fragment = SamplesSentDetailFragment.newInstance(new JSONObject(sentStrHanD), true);


                fragment.setListener(new SamplesSentDetailFragmentListener() {
                    @Override
                    public void onActionSelected(double sendSapmeCredits, SamplesSentDetailFragment.SentSampleAction action) {

                        switch (action) {
                            case VIEW_SAMPLE_PROSPECT:
                                if (SampleCardsViewHolder.this.activityRef.get() instanceof StartupActivity) {
                                    String memebrId = selectedSentSample.getProspectMemberId();
                                    ((StartupActivity) SampleCardsViewHolder.this.activityRef.get()).showMemberDetail(memebrId, false);
                                }
                                break;
                            case UPDATED_SAMPLE:
                            case CANCELLED_SAMPLE:
                                Intent in = new Intent("MSG_CONTENT_CHANGED");
                                LocalBroadcastManager.getInstance(SampleCardsViewHolder.this.activityRef.get()).sendBroadcast(in);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onActionSelected(SentSample sample, double sendSapmeCredits, SamplesSentDetailFragment.SentSampleAction action) {

                    }

                    @Override
                    public void refreshSamples() {
                        SampleCardsViewHolder.this.callSamplesRefreshlist();
                    }
                });
            }


            // Pushes whichever detail screen was built onto the fragment stack, using the activity
            // held at bind time.
            FragmentUtil.add(activityRef.get(), fragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads a SamplesFragment only when one is on the stack. It matches the live fragments by
     * simple class name and updates only the first match.
     */
    private void callSamplesRefreshlist() {
        if (FragmentUtil.stackContainsClassName(activityRef.get(), "SamplesFragment")) {
            try {
                FragmentManager fragmentManager = activityRef.get().getSupportFragmentManager();
                List<Fragment> fragments = (fragmentManager.getFragments());
                for (Fragment frag : fragments) {
                    String fragmentClassName = frag.getClass().getSimpleName();
                    if (fragmentClassName.equals("SamplesFragment")) {
                        SamplesFragment future = (SamplesFragment) frag;
                        future.updateList();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSentDemo(SentSample selectedSentSample) {
        if (activityRef.get() instanceof StartupActivity) {
            ((StartupActivity) activityRef.get()).onSentDemo(selectedSentSample);
        }
    }


    /**
     * Reads its settings from the product's top-level "Views" → "PurchaseCredits" and does nothing
     * unless "CreditPurchaseText" is present. Optional keys default to empty text, null URLs and
     * false flags. The two flags become true only for the value 1.
     */
    void showPurchaseCreditsView() {
        try {
            JSONObject productsPurchaseCredits = samplesJSON.getJSONObject("Views").getJSONObject("PurchaseCredits");
            if (productsPurchaseCredits.has("CreditPurchaseText")) {
                String creditPuchageText = "";
                String creditPurchaseGotoButtonText = "";
                String creditPurchaseCloseButtonText = "";
                boolean alertDialog = false;
                boolean creditPurchaseShouldAlwaysOpenInExternalBrowser = false;
                String creditPurchaseShouldAlwaysOpenUrl = null;
                String webPage = null;


                if (productsPurchaseCredits.has("CreditPurchaseGotoButtonText")) {
                    creditPurchaseGotoButtonText = productsPurchaseCredits.getString("CreditPurchaseGotoButtonText");
                }
                if (productsPurchaseCredits.has("CreditPurchaseCloseButtonText")) {
                    creditPurchaseCloseButtonText = productsPurchaseCredits.getString("CreditPurchaseCloseButtonText");
                }
                if (productsPurchaseCredits.has("CreditPurchaseText")) {
                    creditPuchageText = productsPurchaseCredits.getString("CreditPurchaseText");
                }
                if (productsPurchaseCredits.has("CreditPurchaseShowDialog")) {
                    int alertDialogtValue = productsPurchaseCredits.getInt("CreditPurchaseShowDialog");
                    alertDialog = (alertDialogtValue == 1);
                }
                if (productsPurchaseCredits.has("CreditPurchaseOfficeMenuSubactionValueExternal")) {
                    int creditPurchaseShouldAlwaysOpenInExternalBrowserStr = productsPurchaseCredits.getInt("CreditPurchaseOfficeMenuSubactionValueExternal");
                    creditPurchaseShouldAlwaysOpenInExternalBrowser = (creditPurchaseShouldAlwaysOpenInExternalBrowserStr == 1);
                }
                if (productsPurchaseCredits.has("CreditPurchaseOfficeMenuValue")) {
                    webPage = productsPurchaseCredits.getString("CreditPurchaseOfficeMenuValue");
                }
                if (productsPurchaseCredits.has("CreditPurchaseOfficeMenuSubactionValue")) {
                    creditPurchaseShouldAlwaysOpenUrl = productsPurchaseCredits.getString("CreditPurchaseOfficeMenuSubactionValue");
                }


                // Line separators in the button label are turned into spaces for the title. Any
                // failure here, or a missing label, leaves the title null.
                String newTitle = null;
                try {
                    if (this.titlePurchaseCredits != null && !this.titlePurchaseCredits.isEmpty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        newTitle = this.titlePurchaseCredits.replaceAll(lineSeparator, " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newTitle = null;
                }


                // With neither a web page nor a sub-action URL, only an informational dialog with
                // the close text is shown. An empty string still counts as present here, so it
                // sends the flow into the other branch.
                if (webPage == null && creditPurchaseShouldAlwaysOpenUrl == null) {
                    Lib.ShowAlertDialog(activityRef.get(), null, creditPuchageText, creditPurchaseCloseButtonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler expects the clicked view's tag to hold the Dialog, and
                            // cancels it before any navigation.
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    });
                } else {
                    // With the dialog flag set, navigation waits for the goto button. Without it,
                    // navigation happens at once. Both paths prefer a non-empty sub-action URL
                    // over the web page.
                    if (alertDialog) {

                        String finalWebPage = webPage;
                        String finalWebPageSubAction = creditPurchaseShouldAlwaysOpenUrl;
                        boolean finalWebPageSubActionExternal = creditPurchaseShouldAlwaysOpenInExternalBrowser;
                        String finalNewTitle = newTitle;
                        Lib.ShowAlertDialog(activityRef.get(), newTitle, creditPuchageText, creditPurchaseGotoButtonText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();

                                // A sub-action URL wins over the web page. The web page opens in
                                // the app, and the sub-action opens either in an external browser
                                // or as an in-app "html" action, depending on the external flag.
                                if (finalWebPageSubAction == null || finalWebPageSubAction.isEmpty()) {
                                    if (finalWebPage != null && !finalWebPage.isEmpty()) {
                                        if (activityRef.get() != null && activityRef.get() instanceof StartupActivity) {
                                            ((StartupActivity) activityRef.get()).getWebPage(finalWebPage, finalNewTitle, true, false, null, null);
                                        }
                                    }
                                } else {
                                    if (finalWebPageSubActionExternal == true) {
                                        try {
                                            // ACTION_VIEW hands the URL to whatever app handles
                                            // it. Failures such as no handler are caught so the
                                            // dialog has still closed.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalWebPageSubAction));
                                            activityRef.get().startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        if (activityRef.get() != null && activityRef.get() instanceof StartupActivity) {
                                            ((StartupActivity) activityRef.get()).goToAction("html", finalWebPageSubAction, null, finalNewTitle, null);
                                        }
                                    }

                                }
                            }
                        }, null);
                    } else {
                        // Same priority as the dialog path, applied immediately: the sub-action
                        // URL goes to the external browser or the in-app "html" action, and only
                        // when it is empty does the web page open.
                        if (creditPurchaseShouldAlwaysOpenUrl != null && !creditPurchaseShouldAlwaysOpenUrl.isEmpty()) {

                            if (creditPurchaseShouldAlwaysOpenInExternalBrowser == true) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(creditPurchaseShouldAlwaysOpenUrl));
                                    activityRef.get().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (activityRef.get() != null && activityRef.get() instanceof StartupActivity) {
                                    ((StartupActivity) activityRef.get()).goToAction("html", creditPurchaseShouldAlwaysOpenUrl, null, newTitle, null);
                                }
                            }

                        } else if (webPage != null && !webPage.isEmpty()) {
                            if (activityRef.get() != null && activityRef.get() instanceof StartupActivity) {
                                ((StartupActivity) activityRef.get()).getWebPage(webPage, newTitle, true, false, null, null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
