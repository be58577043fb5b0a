/*
 * Renders the home screen's cards in a RecyclerView, pairing each card object with the MenuOption
 * at the same index of a second list. setCardsList replaces both lists and refreshes the view.
 * getItemViewType maps each object's class to a view-type constant, and onCreateViewHolder
 * inflates the matching layout and view holder. onBindViewHolder casts the object back to that
 * class and passes it, its MenuOption and the activity to the holder. All three methods rely on
 * the same eleven constants, so a new card kind needs a branch in each.
 */
package com.pridalor.nm.view.home.cards.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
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
import com.pridalor.nm.view.home.cards.viewholder.AlertsCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.CampaignViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.EventsCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.GoLiveViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.MediaCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.MembersCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.MyChallengeViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.MyDayViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.SampleCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.ShoppingViewHolder;
import com.pridalor.nm.view.home.cards.viewholder.TrainingProgramViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardsHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant is both a value returned by getItemViewType and a branch checked in
     * onCreateViewHolder and onBindViewHolder, so the values must stay distinct.
     */
    private static final int VIEW_TYPE_MEDIA_CARDS=1;
    private static final int VIEW_TYPE_ALERTS_CARDS=2;
    private static final int VIEW_TYPE_EVENTS_CARDS=3;
    private static final int VIEW_TYPE_MEMBERS_CARDS=4;
    private static final int VIEW_TYPE_SAMPLE_CARDS=5;
    private static final int VIEW_TYPE_GO_LIVE_CARDS=6;
    private static final int VIEW_TYPE_SHOPPING_CARDS=7;
    private static final int VIEW_TYPE_TRAINING_PROGRAM=8;
    private static final int VIEW_TYPE_MY_DAY=9;
    private static final int VIEW_TYPE_MY_CHALLENGE=10;
    private static final int VIEW_TYPE_CAMPAIGN=11;
    /**
     * Passed to every view holder when it binds.
     */
    private final FragmentActivity activity;
    /**
     * Passed only to the My Day holder.
     */
    private final Fragment fragment;
    /**
     * Parallel to objectConfig: entry i of one describes entry i of the other, and binding reads
     * both at the same position.
     */
    private final ArrayList<Object> cardsList=new ArrayList<>();
    private final ArrayList<Branding.MenuOption> objectConfig=new ArrayList<>();
    /**
     * Handed only to the Go Live and Shopping holders when they bind.
     */
    String vendotiTokenErrorMsg;

    public CardsHomeListAdapter(FragmentActivity activity,Fragment fragment){
        this.activity=activity;
        this.fragment=fragment;
    }

    /**
     * Copies both lists into the adapter's own lists, so later changes to the caller's lists do
     * not shift rows. objectConfig must hold at least as many entries as cardsList, because
     * binding a row reads both at the same index.
     */
    public void setCardsList(ArrayList<Object> cardsList, ArrayList<Branding.MenuOption> objectConfig, String vendotiTokenErrorMsg){
        this.cardsList.clear();
        this.objectConfig.clear();
        this.objectConfig.addAll(objectConfig);
        this.cardsList.addAll(cardsList);
        this.vendotiTokenErrorMsg=vendotiTokenErrorMsg;
        // Rebinds every row, since any position may now hold a different card type.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType; for example, an Alerts object gives 2 and gets
        // the alerts layout with AlertsCardsViewHolder.
        if (viewType == VIEW_TYPE_MEDIA_CARDS) {
            return new MediaCardsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_media_views, parent, false));
        } else if (viewType == VIEW_TYPE_ALERTS_CARDS) {
            return new AlertsCardsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_alerts_views, parent, false));
        } else if (viewType == VIEW_TYPE_EVENTS_CARDS){
            return new EventsCardsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_events_views, parent, false));
        }else if (viewType == VIEW_TYPE_MEMBERS_CARDS){
            return new MembersCardsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_members_views, parent, false));
        }else if (viewType == VIEW_TYPE_SAMPLE_CARDS){
            return new SampleCardsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_sample_views, parent, false));
        }else if (viewType == VIEW_TYPE_GO_LIVE_CARDS){
            return new GoLiveViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_go_live_video, parent, false));
        }else if (viewType == VIEW_TYPE_SHOPPING_CARDS){
            return new ShoppingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_shopping, parent, false));
        } else if (viewType == VIEW_TYPE_TRAINING_PROGRAM){
            return new TrainingProgramViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_training_views, parent, false));
        } else if (viewType == VIEW_TYPE_MY_DAY){
            return new MyDayViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_my_day_views, parent, false));
        } else if (viewType == VIEW_TYPE_MY_CHALLENGE){
            return new MyChallengeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_my_challenge_views, parent, false));
        } else if (viewType == VIEW_TYPE_CAMPAIGN){
            return new CampaignViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_cards_campaign_views, parent, false));
        }

        // Reached only for a viewType outside the eleven constants, such as the -1 that
        // getItemViewType gives for an unknown class.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With cards [Alerts, MediaCard] and options [alertsOption, mediaOption], position 1 binds
        // the MediaCard together with mediaOption.
        Object itemForPosition = cardsList.get(position);
        Branding.MenuOption itemOptionForPosition = objectConfig.get(position);

        // The holder's view type was derived from the object's class in getItemViewType, so each
        // cast below matches the class that selected its case.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MEDIA_CARDS:
                ((MediaCardsViewHolder) holder).bind((MediaCard) itemForPosition,itemOptionForPosition,activity);
                break;

            case VIEW_TYPE_ALERTS_CARDS:
                ((AlertsCardsViewHolder) holder).bind((Alerts) itemForPosition,itemOptionForPosition,activity);
                break;

            case VIEW_TYPE_EVENTS_CARDS:
                ((EventsCardsViewHolder) holder).bind((Events) itemForPosition,itemOptionForPosition,activity);
                break;
            case VIEW_TYPE_MEMBERS_CARDS:
                ((MembersCardsViewHolder) holder).bind((Members_) itemForPosition,itemOptionForPosition,activity);
                break;
            case VIEW_TYPE_SAMPLE_CARDS:
                ((SampleCardsViewHolder) holder).bind((JSONObject) itemForPosition,itemOptionForPosition,activity);
                break;
            // Both Vendoti cards also receive the token error message stored by setCardsList.
            case VIEW_TYPE_GO_LIVE_CARDS:
                ((GoLiveViewHolder) holder).bind((VendotiGoLive)itemForPosition,itemOptionForPosition,activity,vendotiTokenErrorMsg);
                break;
            case VIEW_TYPE_SHOPPING_CARDS:
                ((ShoppingViewHolder) holder).bind((VendotiShopping)itemForPosition,itemOptionForPosition,activity,vendotiTokenErrorMsg);
                break;
            case VIEW_TYPE_TRAINING_PROGRAM:
                ((TrainingProgramViewHolder) holder).bind((TrainingProgramCard) itemForPosition,itemOptionForPosition,activity);
                break;
            // My Day is the only card that is also given the hosting fragment.
            case VIEW_TYPE_MY_DAY:
                ((MyDayViewHolder) holder).bind((MyDay) itemForPosition,itemOptionForPosition,activity,fragment);
                break;
            case VIEW_TYPE_MY_CHALLENGE:
                ((MyChallengeViewHolder) holder).bind((MyChallengeCard) itemForPosition,itemOptionForPosition,activity);
                break;
            case VIEW_TYPE_CAMPAIGN:
                ((CampaignViewHolder) holder).bind((CampaignCard) itemForPosition,itemOptionForPosition,activity);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows cardsList alone, so extra entries in objectConfig are never read.
        return cardsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Classes are tested in order and the first match wins; an object of none of these classes
        // gets -1, which matches no branch in onCreateViewHolder or case in onBindViewHolder.
        if (cardsList.get(position) instanceof Alerts) {
            return VIEW_TYPE_ALERTS_CARDS;
        } else if (cardsList.get(position) instanceof Events) {
            return VIEW_TYPE_EVENTS_CARDS;
        } else if (cardsList.get(position) instanceof MediaCard){
            return VIEW_TYPE_MEDIA_CARDS;
        }else if (cardsList.get(position) instanceof Members_){
            return VIEW_TYPE_MEMBERS_CARDS;
        }else if (cardsList.get(position) instanceof JSONObject){
            // Any plain JSONObject in the list is shown as a sample card.
            return VIEW_TYPE_SAMPLE_CARDS;
        }else if (cardsList.get(position) instanceof VendotiShopping){
            return VIEW_TYPE_SHOPPING_CARDS;
        }else if (cardsList.get(position) instanceof VendotiGoLive){
            return VIEW_TYPE_GO_LIVE_CARDS;
        }else if (cardsList.get(position) instanceof TrainingProgramCard){
            return VIEW_TYPE_TRAINING_PROGRAM;
        }else if (cardsList.get(position) instanceof MyDay){
            return VIEW_TYPE_MY_DAY;
        }else if (cardsList.get(position) instanceof MyChallengeCard){
            return VIEW_TYPE_MY_CHALLENGE;
        }else if (cardsList.get(position) instanceof CampaignCard){
            return VIEW_TYPE_CAMPAIGN;
        }else {
            // Unknown classes get -1, which matches none of the constants above.
            return -1;
        }
    }
}
