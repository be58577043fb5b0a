/*
 * Shows the home screen's configurable cards in a vertical list and keeps them in step with the
 * server. getConfigCards reads the enabled card options from Globals and resolves a country and
 * language for media, challenge and campaign cards. It then builds a request list of plain names
 * and JSON objects, which getCardsHome sends. updateCards turns the reply into typed card models,
 * in config order, for CardsHomeListAdapter, then takes the latest alert from the reply or fetches
 * it with a second request, telling the CardsFragmentListener as each step finishes. A reload runs
 * on resume, after the settings dialog saves, and on a local MSG_CONTENT_CHANGED broadcast.
 */
package com.pridalor.nm.view.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.MyDay;
import com.pridalor.nm.model.campaign.CampaignCard;
import com.pridalor.nm.model.cardshome.alerts.Alerts;
import com.pridalor.nm.model.cardshome.events.Events;
import com.pridalor.nm.model.cardshome.medias.MediaCard;
import com.pridalor.nm.model.cardshome.members.Members_;
import com.pridalor.nm.model.cardshome.trainingprogram.TrainingProgramCard;
import com.pridalor.nm.model.cardshome.vendotiGoLive.VendotiGoLive;
import com.pridalor.nm.model.cardshome.vendotiShopping.VendotiShopping;
import com.pridalor.nm.model.challenge.MyChallengeCard;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.message.CardsHomeMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.home.cards.adapter.CardsHomeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the settings dialog listener, so a save in SettingsCardsHomeDialog reloads the cards
 * through onSaveConfigCards.
 */
public class CardsFragment extends Fragment implements SettingsCardsHomeDialog.SettingsCardsHomeFragmentListener {

    /**
     * Request payload built by getConfigCards. Each enabled card adds either its name as a String
     * or, for media, challenge and campaign cards, a JSONObject holding View plus the chosen
     * country and language. It is cleared at the start of every build and passed as is to
     * getCardsHome.
     */
    private final ArrayList<Object> views = new ArrayList<>();
    /**
     * Country and language of the most recently resolved media card. getCardsHome passes this pair
     * to CardsHomeMessage.create, so with several media cards the last one in config order sets
     * the top-level values.
     */
    public String mediasDefaultCountry;
    public String mediasDefaultLanguage;
    /**
     * Resolved by getBestDefaultCountryAndLanguageChallenge and written back to Globals; the same
     * values also go into the challenge entry of views.
     */
    public String challengesDefaultCountry;
    public String challengesDefaultLanguage;
    /**
     * Resolved by getBestDefaultCountryAndLanguageCampaign, saved to Globals and copied into the
     * campaign entry of views.
     */
    public String campaignDefaultCountry;
    public String campaignDefaultLanguage;
    /**
     * Set in onAttach and again in onCreateView, and cleared in onDestroyView. Every Globals, Lib
     * and request call in this class uses it as the Context.
     */
    private FragmentActivity activity;
    private CardsHomeListAdapter adapter;
    /**
     * Holds the helper of the last request sent, whether home cards or latest alert, so
     * onDestroyView can stop it.
     */
    private ServiceApiHelper serviceApiHelperLogin;
    private BroadcastReceiver onContentChanged;
    private CustomClientImageView ivSettingsCards;
    private CardsFragmentListener listener;
    /**
     * Copied from Globals in onCreateView. It is keyed by the digits of a media action, and each
     * value maps a country code to a JSON array of language codes.
     */
    private HashMap<String, JSONObject> availableMediasCountries;
    /**
     * Maps a country code to a JSON array of language codes, as read by the key checks below. When
     * it is null the challenge resolver falls back to US/en.
     */
    private JSONObject availableChallengesCountries;
    private JSONObject availableCampaignCountries;

    public CardsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the listener is attached afterwards with setListener.
     */
    public static CardsFragment newInstance() {
        return new CardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards, container, false);
        // Refreshes the reference here as well, since onAttach stores it only when the context is
        // a FragmentActivity.
        activity = getActivity();

        final RecyclerView rvCardHome = view.findViewById(R.id.rv_cards_home);
        ivSettingsCards = view.findViewById(R.id.iv_settings_card_home);
        TextView tvPlusCard = view.findViewById(R.id.tv_plus_card);
        tvPlusCard.setText(LocStringUtil.getString(activity, R.string.CARD_LBL_TAG));

        // Fixed size is off because each update can change the number of cards; nested scrolling
        // is off so the list does not take part in a parent's nested scroll.
        rvCardHome.setHasFixedSize(false);
        rvCardHome.setNestedScrollingEnabled(false);
        rvCardHome.setLayoutManager(new LinearLayoutManager(activity));
        rvCardHome.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Adds 12 dp below each card except the last. Example: with 5 cards, itemCount is
                // decremented to 4, so the card at index 4 gets no bottom offset and indices 0 to
                // 3 get 12 dp. A child with no adapter position reports -1 and still gets the
                // space.
                int space = Lib.converDpToPixel(activity, 12);
                int itemCount= parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
                int index = parent.getChildAdapterPosition(view);

                if(index != (--itemCount)) {
                    outRect.bottom = space;
                }
            }
        });

        // The adapter is given this fragment as well as the activity.
        adapter = new CardsHomeListAdapter(activity, this);
        rvCardHome.setAdapter(adapter);

        // Opens the settings dialog as a child fragment; its save callback arrives in
        // onSaveConfigCards.
        ivSettingsCards.setOnClickListener(v -> {
            SettingsCardsHomeDialog sureChangeQuestionDialog = SettingsCardsHomeDialog.newInstance();
            sureChangeQuestionDialog.setListener(this);
            sureChangeQuestionDialog.show(getChildFragmentManager(), "SettingsCardsHomeDialog");
        });

        // Any MSG_CONTENT_CHANGED broadcast reloads the cards without a progress indicator; errors
        // during that reload are only printed.
        onContentChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    onRefresh(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        IntentFilter filter = new IntentFilter("MSG_CONTENT_CHANGED");
        // Registered once per view; onDestroyView unregisters it, so each onCreateView and
        // onDestroyView pair keeps a single registration.
        LocalBroadcastManager.getInstance(activity).registerReceiver(onContentChanged, filter);

        // Only references are copied, so these see changes made inside the same Globals objects
        // but not a later reassignment of the Globals fields.
        availableMediasCountries = Globals.mediasCountries;
        availableChallengesCountries = Globals.challengesCountries;
        availableCampaignCountries = Globals.campaignsCountries;

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a FragmentActivity host is stored; otherwise activity keeps its previous value
        // until onCreateView sets it.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // make sure we are on the main view
        Fragment frg = FragmentUtil.getTop(activity);

        // Reloads with progress only when the top fragment is MainViewFragment and no other
        // activity has set the in-front flag.
        if ((frg instanceof MainViewFragment) && !Globals.isOtherActivityInFront) {
            getConfigCards(true);
        }

        // The flag is consumed here, so returning from another activity skips one reload and the
        // next resume reloads normally.
        Globals.isOtherActivityInFront = false;
    }

    @Override
    public void onDestroyView() {

        // Unregistering has to come before activity is cleared, because LocalBroadcastManager is
        // looked up from it.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onContentChanged);

        // Stops the last request started by this fragment, if any.
        if (serviceApiHelperLogin != null) serviceApiHelperLogin.stopCall();
        // Releases view and host references. After this, ivSettingsCards and activity are null, so
        // changeColorAddCards and anything that needs the context cannot run until the view is
        // created again.
        adapter = null;
        activity = null;
        serviceApiHelperLogin = null;
        onContentChanged = null;
        listener = null;
        ivSettingsCards = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        availableMediasCountries = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveConfigCards() {
        // Reloads with a progress indicator after the settings dialog saves a new card
        // configuration.
        getConfigCards(true);
    }

    public void setListener(CardsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Public entry point for hosts and for the content-changed receiver; showProgress is passed
     * through to the request.
     */
    public void onRefresh(boolean showProgress) {
        getConfigCards(showProgress);
    }

    /**
     * Rebuilds the request list from the card configuration and sends it. Only items with enabled
     * == 1 are included. When the configuration is null or empty, nothing is sent and the cards
     * shown stay as they are.
     */
    private void getConfigCards(boolean showProgress) {

        try {
            ArrayList<Branding.MenuOption> configList = Globals.getConfigCardsHome(activity);
            // The field is reused, so earlier entries must be dropped before the resolvers below
            // append to it.
            views.clear();

            if (configList != null && !configList.isEmpty()) {

                // Processes the "Views" array (building) with the required object data
                for (Branding.MenuOption item : configList) {
                    if (item.enabled == 1) {
                        // Any action containing media takes this branch, but getType only extracts
                        // digits when the action starts with media, so an action such as mymedia3
                        // gets an empty type.
                        if (item.action.contains("media")) {

                            // Without the media country map, the card is sent by name only, with
                            // no country or language.
                            if (availableMediasCountries != null) {
                                String storedMediaLan = "";
                                String infoUser = "";

                                // Example: action media12 gives type 12, which keys both the
                                // stored settings and availableMediasCountries.
                                String type = getType(item);
                                storedMediaLan = Globals.getStoredDeviceLanguageMedias(activity,type);
                                // The current language-country pair, for example en-US. When it
                                // differs from the one stored for this type, or none is stored,
                                // the saved selection for the type is reset to the current values,
                                // so a locale change overrides an older manual choice.
                                infoUser = Lib.getLanguage() + "-" + Lib.getCountry();
                                if ((storedMediaLan == null || storedMediaLan.isEmpty()) || !infoUser.equals(storedMediaLan)) {
                                    Globals.setStoredDeviceLanMediasHome(activity, type, infoUser);
                                    Globals.setSelectedLanguageByTypeHome(activity, type, Lib.getLanguage());
                                    Globals.setSelectedCountryByTypeHome(activity, type, Lib.getCountry());
                                }
                                // Appends a JSONObject for this card to views, holding the
                                // resolved country and language.
                                getDefaultCountryAndLanguage(type, item);
                            } else if (item.type != null && item.type.contains("VENDOTI")) {
                                views.add(item.type);
                            } else {
                                views.add(item.action);
                            }
                        } else if (item.action.contains("challenge")){
                            getType(item);
                            // Challenges keep one stored pair for all challenge cards rather than
                            // one per type; the reset rule is the same as for media.
                            String storedChallengeLan = Globals.getStoredDeviceLanguageChallenges(activity);
                            String infoUser = Lib.getLanguage() + "-" + Lib.getCountry();
                            if((storedChallengeLan == null || storedChallengeLan.isEmpty()) || !infoUser.equals(storedChallengeLan)){
                                Globals.setStoredDeviceLanChallenges(activity, infoUser);
                                Globals.setSelectedLanguageChallenge(activity, Lib.getLanguage());
                                Globals.setSelectedCountryChallenge(activity, Lib.getCountry());
                            }
                            // A challenge entry is always added, even without a country map; in
                            // that case US/en is used.
                            getDefaultCountryAndLanguageChallenge(item);
                        }else if (item.action.contains("campaigns")){
                            getType(item);
                            // Campaigns follow the same reset rule, using their own stored pair.
                            String storedCampaignLan = Globals.getStoredDeviceLanguageCampaign(activity);
                            String infoUser = Lib.getLanguage() + "-" + Lib.getCountry();
                            if((storedCampaignLan == null || storedCampaignLan.isEmpty()) || !infoUser.equals(storedCampaignLan)){
                                Globals.setStoredDeviceLanCampaign(activity, infoUser);
                                Globals.setSelectedLanguageCampaign(activity, Lib.getLanguage());
                                Globals.setSelectedCountryCampaign(activity, Lib.getCountry());
                            }
                            getDefaultCountryAndLanguageCampaign(item);
                        }else if (item.type != null && item.type.contains("VENDOTI")) {
                            views.add(item.type);
                        } else {
                            views.add(item.action);
                        }
                    }
                }

                // request to the api
                getCardsHome(views, showProgress);
            }

        } catch (Exception e) {
            // Errors are only printed; the listener is not notified from this method.
            e.printStackTrace();
        }
    }

    /**
     * Sends the request list with the media country and language at the top level. Error alerts
     * are disabled on the helper, so failures go through onFailure, which shows its own dialog.
     */
    private void getCardsHome(ArrayList<Object> cardsMenu, boolean showProgress) {

        JSONObject message = CardsHomeMessage.create(cardsMenu, mediasDefaultCountry, mediasDefaultLanguage);
        RequestObject req = new RequestObject(message, Constants.MsgTypeHomeCards);
        // Kept in the field so onDestroyView can stop this call.
        serviceApiHelperLogin = ServiceApiHelper.getInstance(activity);
        serviceApiHelperLogin.enableErrorAlerts(false);
        serviceApiHelperLogin.enqueue(req, showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                ((StartupActivity) activity).setCardsConfigMenu();
                // Parsing runs after the host's setCardsConfigMenu, which requires the host to be
                // a StartupActivity.
                updateCards(result);
            }

            @Override
            public void onMsgFailure(String hmError) {
                // Message failures and HTTP failures are handled the same way.
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Turns the reply into typed card models. Walking the configuration rather than the reply
     * keeps the cards in config order. views and configOptionList grow together, so index i of one
     * matches index i of the other, and setCardsList receives them as a pair.
     */
    private void updateCards(JSONObject result) {

        // Local list of parsed models, separate from the views field that held the request.
        ArrayList<Object> views = new ArrayList<>();
        ArrayList<Branding.MenuOption> configOptionList = new ArrayList<>();
        Gson gson = new Gson();

        try {

            // When Views is missing or null, the adapter keeps its cards and onViewReady is not
            // called from this part; the prospect, alert and consent steps below still run.
            if (result.has("Views") && !result.isNull("Views")) {

                ArrayList<Branding.MenuOption> configList = Globals.getConfigCardsHome(activity);

                // Views as an object maps card names to their data; Views as an array yields empty
                // lists.
                if (result.get("Views") instanceof JSONObject) {
                    JSONObject viewsObject = result.getJSONObject("Views");

                    // Branches are tested in order and the first match wins. Most of them exclude
                    // VENDOTI types. The media, trainingprogram, challenge and campaigns tests
                    // look for the text anywhere in the whole serialized item, so an item whose
                    // JSON contains media is caught by the media branch before any later one.
                    for (Branding.MenuOption item : configList) {

                        if (item.action.equals("members") && item.enabled == 1 && (item.type == null || !item.type.contains("VENDOTI"))) {

                            try {
                                // A missing key or a parse failure still adds an empty Members_,
                                // so the card is shown. Alerts, events, media, shopping, go live,
                                // training, my day, challenge and campaign cards use the same
                                // fallback.
                                if (viewsObject.has("members")) {
                                    Members_ value = gson.fromJson(viewsObject.getJSONObject("members").toString(), Members_.class);
                                    views.add(value);
                                } else {
                                    Members_ value = new Members_();
                                    views.add(value);
                                }
                            } catch (Exception e) {
                                views.add(new Members_());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);

                        } else if (item.action.equals("alerts") && item.enabled == 1 && (item.type == null || !item.type.contains("VENDOTI"))) {

                            try {
                                if (viewsObject.has("alerts")) {
                                    Alerts value = gson.fromJson(viewsObject.getJSONObject("alerts").toString(), Alerts.class);
                                    views.add(value);
                                } else {
                                    Alerts value = new Alerts();
                                    views.add(value);
                                }
                            } catch (Exception e) {
                                views.add(new Alerts());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);


                        } else if (item.action.equals("events") && item.enabled == 1 && (item.type == null || !item.type.contains("VENDOTI"))) {

                            try {
                            if (viewsObject.has("events")) {
                                Events value = gson.fromJson(viewsObject.getJSONObject("events").toString(), Events.class);
                                views.add(value);
                            }else{
                                    Events value = new Events();
                                    views.add(value);
                            }
                            }
                            catch(Exception e){
                                views.add(new Events());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);

                        } else if (item.action.equals("sample") && item.enabled == 1 && (item.type == null || !item.type.contains("VENDOTI"))) {

                            try {
                                // sample is the only card skipped entirely when its key is absent,
                                // and it is kept as a raw JSONObject rather than a model.
                                if (viewsObject.has("sample")) {
                                    views.add(viewsObject.getJSONObject("sample"));
                                    configOptionList.add(item);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (gson.toJson(item).contains("media") && item.enabled == 1 && (item.type == null || !item.type.contains("VENDOTI"))) {

                            try {
                                // Media data is looked up under the item's own action, for example
                                // media12, and parseData receives the raw object in addition to
                                // the fields Gson filled.
                                if (viewsObject.has(item.action)) {
                                    JSONObject mediasObject = viewsObject.getJSONObject(item.action);
                                    MediaCard value = gson.fromJson(mediasObject.toString(), MediaCard.class);
                                    value.parseData(mediasObject);

                                    views.add(value);
                                } else if (item.enabled == 1) {
                                    views.add(new MediaCard());
                                }
                            } catch (Exception e) {
                                views.add(new MediaCard());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);
                        } else if ((item.type != null && item.type.equals("VENDOTI_SHOPPING")) && item.enabled == 1) {
                            try {
                                if (viewsObject.has("VENDOTI_SHOPPING")) {
                                    VendotiShopping shopping = gson.fromJson(viewsObject.getJSONObject("VENDOTI_SHOPPING").toString(), VendotiShopping.class);
                                    views.add(shopping);
                                }else{
                                    views.add(new VendotiShopping());
                                }
                            }catch (Exception e){
                                views.add(new VendotiShopping());
                                e.printStackTrace();
                            }
                            configOptionList.add(item);
                        } else if ((item.type != null && item.type.equals("VENDOTI_GO_LIVE")) && item.enabled == 1) {
                            try {
                                if (viewsObject.has("VENDOTI_GO_LIVE")) {
                                    VendotiGoLive goLive = gson.fromJson(viewsObject.getJSONObject("VENDOTI_GO_LIVE").toString(), VendotiGoLive.class);
                                    views.add(goLive);
                                }else{
                                    views.add(new VendotiGoLive());
                                }
                            }catch (Exception e){
                                views.add(new VendotiGoLive());
                                e.printStackTrace();
                            }
                            configOptionList.add(item);
                        } else if (gson.toJson(item).contains("trainingprogram") && item.enabled == 1) {

                            try {
                                // Training data is read under the item's action, like media.
                                if (viewsObject.has(item.action)) {
                                    TrainingProgramCard value = gson.fromJson(viewsObject.getJSONObject(item.action).toString(), TrainingProgramCard.class);

                                    views.add(value);
                                } else if (item.enabled == 1) {
                                    views.add(new TrainingProgramCard());
                                }
                            } catch (Exception e) {
                                views.add(new TrainingProgramCard());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);

                        }  // my day
                        else if (item.action.equals("myday") && item.enabled == 1 && (item.type == null || !item.type.contains("VENDOTI"))) {

                            try {
                                if (viewsObject.has("myday")) {
                                    MyDay myday = gson.fromJson(viewsObject.getJSONObject("myday").toString(), MyDay.class);
                                    views.add(myday);
                                } else {
                                    views.add(new MyDay());
                                }
                            } catch (Exception e) {
                                views.add(new MyDay());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);
                        }// My Challenges
                        else if (gson.toJson(item).contains("challenge") && item.enabled == 1) {

                            try {
                                if (viewsObject.has(item.action)) {
                                    MyChallengeCard value = gson.fromJson(viewsObject.getJSONObject(item.action).toString(), MyChallengeCard.class);

                                    views.add(value);
                                } else {
                                    MyChallengeCard value = new MyChallengeCard();
                                    value.setOpacity(100);
                                    views.add(value);
                                }
                            } catch (Exception e) {
                                MyChallengeCard value = new MyChallengeCard();
                                value.setOpacity(100);
                                views.add(value);
                                e.printStackTrace();
                            }

                            configOptionList.add(item);
                        }  // My Campaigns
                        else if (gson.toJson(item).contains("campaigns") && item.enabled == 1) {

                            try {
                                if (viewsObject.has(item.action)) {
                                    CampaignCard value = gson.fromJson(viewsObject.getJSONObject(item.action).toString(), CampaignCard.class);
                                    views.add(value);
                                } else {
                                    views.add(new CampaignCard());
                                }
                            } catch (Exception e) {
                                views.add(new CampaignCard());
                                e.printStackTrace();
                            }

                            configOptionList.add(item);
                        }
                    }

                    // An optional message for the VENDOTI cards is passed along with the lists; it
                    // is null when the reply has none.
                    String vendotiErrorTokenMsg = result.has("VendotiTokenErrorMsg") ? result.getString("VendotiTokenErrorMsg") : null;
                    // Both lists are replaced in one call, and onViewReady follows so the host
                    // knows the cards are in place.
                    adapter.setCardsList(views, configOptionList, vendotiErrorTokenMsg);

                    if(listener != null) {
                        listener.onViewReady();
                    }

                } else if (result.get("Views") instanceof JSONArray) {

                    // An array Views produces no cards, because both lists are still empty.
                    String vendotiErrorTokenMsg = result.has("VendotiTokenErrorMsg") ? result.getString("VendotiTokenErrorMsg") : null;
                    adapter.setCardsList(views, configOptionList, vendotiErrorTokenMsg);

                    if(listener != null) {
                        listener.onViewReady();
                    }
                }
            }if(result.has("DefaultProspect")) {
                // Saved whenever present, whichever Views branch was taken.
                JSONArray prospectList = result.getJSONArray("DefaultProspect");
                Globals.saveDefaultStatusProspect(activity, prospectList);
            }

            // The latest alert comes in this reply when available; otherwise getLatestAlert
            // requests it, so onLatestAlertReady is reached on either path.
            if (result.has("LatestAlert")) {

                try {
                    JSONObject latestAlertObj = result.getJSONObject("LatestAlert");
                    JSONObject notificationObj = new JSONObject();
                    // Stored with the lower-case keys title and alert_id. A missing Title or
                    // AlertId clears the stored notification instead.
                    notificationObj.put("title", latestAlertObj.getString("Title"));
                    notificationObj.put("alert_id", latestAlertObj.getString("AlertId"));
                    Globals.setLastNotification(notificationObj);
                } catch (Exception ex) {
                    Globals.setLastNotification(null);
                }

                if(listener != null) {
                    listener.onLatestAlertReady();
                }
            } else {
                getLatestAlert();
            }

            // True only when the key exists and equals 1; for example, 0 or 2 gives false.
            Globals.SHOW_PROSPECT_CONSENT = result.has("SHOW_PROSPECT_CONSENT") && result.getInt("SHOW_PROSPECT_CONSENT") == 1;
        } catch (Exception ex) {
            // A parse error still signals onViewReady, so the host is not left waiting.
            // onLatestAlertReady has been called here only if the alert step was already reached.
            ex.printStackTrace();
            if(listener != null) {
                listener.onViewReady();
            }
        }
    }

    /**
     * Requests the newest alert on its own, without progress, and stores the first item of the
     * response as the last notification, using the same title and alert_id keys as updateCards.
     */
    private void getLatestAlert() {
        RequestObject req = new RequestObject(AlertListMessage.createLatestAlert(), Constants.MsgTypeAlertList);

        // Overwrites the stored helper, so onDestroyView stops this call rather than the cards
        // request.
        serviceApiHelperLogin = ServiceApiHelper.getInstance(activity);

        serviceApiHelperLogin.enqueue(req, false, new ServiceApiHelper.CallBack<AlertsResponse>() {

            @Override
            public void onMsgReceive(AlertsResponse response) {

                List<AlertItem> items = response.getAlerts();
                // A null or empty list clears the last notification.
                if (items != null && items.size() > 0) {
                    AlertItem item = items.get(0);
                    try {

                        JSONObject notificationObj = new JSONObject();
                        notificationObj.put("title", item.title);
                        notificationObj.put("alert_id", item.getAlertId());

                        Globals.setLastNotification(notificationObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Globals.setLastNotification(null);
                    }
                } else {
                    Globals.setLastNotification(null);
                }

                // Every outcome, whether success, empty list or failure, ends with
                // onLatestAlertReady.
                if(listener != null) {
                    listener.onLatestAlertReady();
                }
            }

            @Override
            public void onMsgFailure(String hmError) {
                Globals.setLastNotification(null);

                if(listener != null) {
                    listener.onLatestAlertReady();
                }
            }

            @Override
            public void onHttpFailure() {
                Globals.setLastNotification(null);

                if(listener != null) {
                    listener.onLatestAlertReady();
                }
            }
        });
    }

    /**
     * Writes the resolved media pair into the per-type selection in Globals.
     */
    private void saveDefaultCountryAndLanguage(String type) {
        Globals.setSelectedCountryByTypeHome(activity, type, mediasDefaultCountry);
        Globals.setSelectedLanguageByTypeHome(activity, type, mediasDefaultLanguage);
    }

    private void saveDefaultCountryAndLanguageChallenge() {
        Globals.setSelectedCountryChallenge(activity, challengesDefaultCountry);
        Globals.setSelectedLanguageChallenge(activity, challengesDefaultLanguage);
    }
    private void saveDefaultCountryAndLanguageCampaign() {
        Globals.setSelectedCountryCampaign(activity, campaignDefaultCountry);
        Globals.setSelectedLanguageCampaign(activity, campaignDefaultLanguage);
    }

    /**
     * Seeds the media fields from the saved selection or from Lib's country and language.
     * getBestDefaultCountryAndLanguage then overwrites both, so the seed only remains if that
     * method fails before assigning.
     */
    private void getDefaultCountryAndLanguage(String type, Branding.MenuOption menuOption) {
        String selectedCountry = Globals.getSelectedCountryByTypeHome(activity, type);
        String selectedLanguage = Globals.getSelectedLanguageByTypeHome(activity, type);
        if (selectedCountry == null || selectedLanguage == null) {
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
            getBestDefaultCountryAndLanguage(type,menuOption);
        } else {
            mediasDefaultCountry = selectedCountry;
            mediasDefaultLanguage = selectedLanguage;
            getBestDefaultCountryAndLanguage(type,menuOption);
        }
    }

    /**
     * Seeds the challenge fields the same way before the best-choice step replaces them.
     */
    private void getDefaultCountryAndLanguageChallenge(Branding.MenuOption menuOption) {
        String selectedCountry = Globals.getSelectedCountryChallenge(activity);
        String selectedLanguage = Globals.getSelectedLanguageChallenge(activity);
        if (selectedCountry == null || selectedLanguage == null) {
            challengesDefaultCountry = Lib.getCountry();
            challengesDefaultLanguage = Lib.getLanguage();
            getBestDefaultCountryAndLanguageChallenge(menuOption);
        } else {
            challengesDefaultCountry = selectedCountry;
            challengesDefaultLanguage = selectedLanguage;
            getBestDefaultCountryAndLanguageChallenge(menuOption);
        }
    }

    /**
     * Seeds the campaign fields from the values read here or from Lib, before the best-choice step
     * replaces them.
     */
    private void getDefaultCountryAndLanguageCampaign(Branding.MenuOption menuOption) {
        String selectedCountry = Globals.getSelectedCountryCampaign(activity);
        String selectedLanguage = Globals.getSelectedLanguageChallenge(activity);
        if (selectedCountry == null || selectedLanguage == null) {
            campaignDefaultCountry = Lib.getCountry();
            campaignDefaultLanguage = Lib.getLanguage();
            getBestDefaultCountryAndLanguageCampaign(menuOption);
        } else {
            campaignDefaultCountry = selectedCountry;
            campaignDefaultLanguage = selectedLanguage;
            getBestDefaultCountryAndLanguageCampaign(menuOption);
        }
    }

    /**
     * Picks the campaign country and language in three steps. First it tries the saved pair, if
     * the country is a key of availableCampaignCountries and the language is in that country's
     * array. Next it tries Lib's pair under the same check, and finally it falls back to US/en.
     * The result is saved back and appended to views.
     */
    private void getBestDefaultCountryAndLanguageCampaign(Branding.MenuOption menuOption){
        try{
            //Validating the saved language in the array with respect to the countries array
            String defaultCountry = Globals.getSelectedCountryCampaign(activity);
            String defaultLanguage = Globals.getSelectedLanguageCampaign(activity);

            if (availableCampaignCountries != null) {

                // The || chain stops before getJSONArray when the country is not a key, so an
                // unknown country raises no JSONException.
                if (defaultCountry == null || defaultLanguage == null || defaultCountry.isEmpty() || defaultLanguage.isEmpty() ||
                        !isKeyInCountryList(defaultCountry, availableCampaignCountries) || !isKeyInLanguageListFromCountryList(defaultLanguage, availableCampaignCountries.getJSONArray(defaultCountry))) {
                    defaultCountry = null;
                    defaultLanguage = null;
                }

                //get country and language by device and use this
                String localeCountry = Lib.getCountry();
                String localeLanguage = Lib.getLanguage();

                // Example: nothing is saved, Lib gives ES and es, and availableCampaignCountries
                // maps ES to [es, ca]; the pair ES/es is chosen.
                if (defaultCountry == null && (!localeCountry.isEmpty() && !localeLanguage.isEmpty()) &&
                        (isKeyInCountryList(localeCountry, availableCampaignCountries) && isKeyInLanguageListFromCountryList(localeLanguage, availableCampaignCountries.getJSONArray(localeCountry)))) {
                    defaultCountry = Lib.getCountry();
                    defaultLanguage = Lib.getLanguage();
                }
            } else {
                defaultCountry = null;
                defaultLanguage = null;
            }

            //US en is default status if not language available from code
            if (defaultCountry == null && defaultLanguage == null) {
                // Reached when the map is null or neither pair passed the checks.
                defaultCountry = "US";
                defaultLanguage = "en";
            }

            campaignDefaultCountry = defaultCountry;
            campaignDefaultLanguage = defaultLanguage;
            saveDefaultCountryAndLanguageCampaign();

            //to view
            JSONObject objView = new JSONObject();
            // VENDOTI types are named by type and others by action, as in getConfigCards.
            if(menuOption.type != null && menuOption.type.contains("VENDOTI")) {
                objView.put("View", menuOption.type);
            }else{
                objView.put("View", menuOption.action);
            }
            objView.put("CampaignsCountry", campaignDefaultCountry);
            objView.put("CampaignsLanguage", campaignDefaultLanguage);
            views.add(objView);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same three-step choice as for campaigns, checked against
     * availableChallengesCountries, and writes ChallengeCountry and ChallengeLanguage into the
     * view entry.
     */
    private void getBestDefaultCountryAndLanguageChallenge(Branding.MenuOption menuOption){
        try{
            //Validating the saved language in the array with respect to the countries array
            String defaultCountry = Globals.getSelectedCountryChallenge(activity);
            String defaultLanguage = Globals.getSelectedLanguageChallenge(activity);
            if (availableChallengesCountries != null) {

                if (defaultCountry == null || defaultLanguage == null || defaultCountry.isEmpty() || defaultLanguage.isEmpty() ||
                        !isKeyInCountryList(defaultCountry, availableChallengesCountries) || !isKeyInLanguageListFromCountryList(defaultLanguage, availableChallengesCountries.getJSONArray(defaultCountry))) {
                    defaultCountry = null;
                    defaultLanguage = null;
                }

                //get country and language by device and use this
                String localeCountry = Lib.getCountry();
                String localeLanguage = Lib.getLanguage();

                if (defaultCountry == null && (!localeCountry.isEmpty() && !localeLanguage.isEmpty()) &&
                        (isKeyInCountryList(localeCountry, availableChallengesCountries) && isKeyInLanguageListFromCountryList(localeLanguage, availableChallengesCountries.getJSONArray(localeCountry)))) {
                    defaultCountry = Lib.getCountry();
                    defaultLanguage = Lib.getLanguage();
                }
            } else {
                defaultCountry = null;
                defaultLanguage = null;
            }

            //US en is default status if not language available from code
            if (defaultCountry == null && defaultLanguage == null) {
                defaultCountry = "US";
                defaultLanguage = "en";
            }

            challengesDefaultCountry = defaultCountry;
            challengesDefaultLanguage = defaultLanguage;
            saveDefaultCountryAndLanguageChallenge();

            //to view
            JSONObject objView = new JSONObject();
            if(menuOption.type != null && menuOption.type.contains("VENDOTI")) {
                objView.put("View", menuOption.type);
            }else{
                objView.put("View", menuOption.action);
            }
            objView.put("ChallengeCountry", challengesDefaultCountry);
            objView.put("ChallengeLanguage", challengesDefaultLanguage);
            views.add(objView);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Media version of the choice. The country map is picked from availableMediasCountries by the
     * digits of the action, so media12 uses key 12. If that key is missing or the map is null,
     * US/en is used.
     */
    private void getBestDefaultCountryAndLanguage(String type, Branding.MenuOption menuOption) {
        try{
            //Validating the saved language in the array with respect to the countries array
            String selectedCountry = Globals.getSelectedCountryByTypeHome(activity, type);
            String selectedLanguage = Globals.getSelectedLanguageByTypeHome(activity, type);
            String defaultCountry = null;
            String defaultLanguage = null;

            if (availableMediasCountries != null) {

                // The body reads only typeCard and never the entry, so every pass repeats the same
                // lookup; an empty map skips the loop and leads to US/en.
                for(Map.Entry<String, JSONObject> entry: availableMediasCountries.entrySet()) {
                    String typeCard = menuOption.action.replaceAll("[^0-9]", "");
                    if (availableMediasCountries.containsKey(typeCard)) {
                        JSONObject countries = availableMediasCountries.get(typeCard);

                        //Validating the saved language in the array with respect to the countries array
                        if (selectedCountry != null && selectedLanguage != null && !selectedCountry.isEmpty() && !selectedLanguage.isEmpty() &&
                                (isKeyInCountryList(selectedCountry, countries)) && (isKeyInLanguageListFromCountryList(selectedLanguage, countries.getJSONArray(selectedCountry)))) {
                            defaultCountry = selectedCountry;
                            defaultLanguage = selectedLanguage;
                        }

                        //get country and language by device and use this
                        String localeCountry = Lib.getCountry();
                        String localeLanguage = Lib.getLanguage();

                        // Lib's pair is tried only if the saved pair failed the checks.
                        if (defaultCountry == null && (!localeCountry.isEmpty() && !localeLanguage.isEmpty()) &&
                                (isKeyInCountryList(localeCountry, countries) && isKeyInLanguageListFromCountryList(localeLanguage, countries.getJSONArray(localeCountry)))) {
                            defaultCountry = Lib.getCountry();
                            defaultLanguage = Lib.getLanguage();
                        }
                    }
                }

            }

            //US en is default status if not language available from code
            if (defaultCountry == null && defaultLanguage == null) {
                defaultCountry = "US";
                defaultLanguage = "en";
            }

            mediasDefaultCountry = defaultCountry;
            mediasDefaultLanguage = defaultLanguage;
            saveDefaultCountryAndLanguage(type);

            //to view
            JSONObject objView = new JSONObject();
            // Media entries always use the action name, even for VENDOTI types.
            objView.put("View", menuOption.action);
            objView.put("MediaCountry", mediasDefaultCountry);
            objView.put("MediaLanguage", mediasDefaultLanguage);
            views.add(objView);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Returns the digits of an action that starts with media: media12 gives 12 and media gives an
     * empty string. Any other action also gives an empty string.
     */
    public String getType(Branding.MenuOption menuOption) {
        String type = "";
        if (menuOption.action.startsWith("media")) {
            type = menuOption.action.replaceAll("[^0-9]","");
        }

        return type;
    }

    /**
     * Linear search for an exact, case-sensitive match; for example, key es in [en, es] returns
     * true, while ES returns false. Entries that cannot be read as strings are skipped, and a null
     * key or array gives false.
     */
    private boolean isKeyInLanguageListFromCountryList(String key, JSONArray languageArray) {
        boolean hasKey = false;

        if(key != null && languageArray != null) {
            for (int i = 0; i < languageArray.length(); i++) {
                try {
                    String language = languageArray.getString(i);
                    if (language.equals(key)){
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return hasKey;
    }

    /**
     * A country counts as available when it is a key of the object, whatever its value.
     */
    private boolean isKeyInCountryList(String key, JSONObject countryArray) {
        if(key != null && countryArray != null) {
            return countryArray.has(key);
        }
        return false;
    }

    /**
     * Tints the settings icon with the brand colour. It only works while the view exists, since
     * ivSettingsCards is null outside the span from onCreateView to onDestroyView.
     */
    public void changeColorAddCards() {
        ivSettingsCards.setColorFilter(Branding.clientColor);
    }

    /**
     * Removes any progress indicator, unblocks the host through onViewReady and shows a generic
     * error dialog; the cards already shown are left in place.
     */
    public void onFailure() {
        try {
            Lib.RemoveProgress();
            if(listener != null) {
                listener.onViewReady();
            }
            Lib.ShowErrorAlertDialog(activity, null, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Host callbacks: onViewReady after the card list is set or a load fails, and
     * onLatestAlertReady once the last notification has been stored or cleared.
     */
    public interface CardsFragmentListener {
        void onViewReady();

        void onLatestAlertReady();

    }
}
