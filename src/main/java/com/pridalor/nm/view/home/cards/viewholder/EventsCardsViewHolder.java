/*
 * Binds one home-screen events card: a localized title and icon, a "see all" link in the footer or
 * header, and up to three events or an empty-state prompt. The empty prompt's wording follows the
 * same footer check, so it names whichever link is visible. bind() stores the activity that
 * onEventSelected() later casts to StartupActivity to open an event's detail. Only JSONException
 * from reading the label is caught; other exceptions pass out of bind() to its caller.
 */
package com.pridalor.nm.view.home.cards.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.cardshome.events.Events;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.events.Gesture;
import com.pridalor.nm.view.events.adapter.EventListAdapter;
import com.pridalor.nm.view.events.listener.EventListAdapterListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsCardsViewHolder extends RecyclerView.ViewHolder implements EventListAdapterListener {

    private ImageView iviconCard;
    private TextView tvTitleCard;
    private TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;

    private EventListAdapter adapter;
    private RecyclerView rvEvents;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private View layoutSeeAllParent;
    private ImageView ivIcon;
    private View layoutSeeAllParentHeader;
    private FragmentActivity activity;

    public EventsCardsViewHolder(View itemView) {
        super(itemView);
        iviconCard = (ImageView) itemView.findViewById(R.id.icon_card);
        tvTitleCard = (TextView) itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = (TextView) itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = (TextView) itemView.findViewById(R.id.tv_see_all_message_header);

        rvEvents = (RecyclerView) itemView.findViewById(R.id.rv_events);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = (TextView) itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = (TextView) itemView.findViewById(R.id.tv_message_get_content_card);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = (ImageView) itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    public void bind(Events cardItem, final Branding.MenuOption option, final FragmentActivity currentActivity) {
        try {
            this.activity = currentActivity;
            // Card icon
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + option.icon);

            // "en" is the default, and a non-null entry for the current language wins; when that
            // entry is absent or null, a "KEY" entry overrides the default. The key is looked up
            // through LocStringUtil, then as an app string resource of the same name, and is shown
            // raw if neither yields text.
            String title = "";
            if (option.label.has("en")) {
                title = option.label.getString("en");
            }

            String langCurrent = Lib.getLanguage();
            if (!option.label.isNull(langCurrent)) {
                if (option.label.has(langCurrent)) {
                    title = option.label.getString(langCurrent);
                }
            } else {
                /*
                 * If dont exists the current language try get the title with KEY
                 * */
                if (option.label.has("KEY")) {
                    String keyString = option.label.getString("KEY");
                    title = LocStringUtil.getString(keyString);
                    // getIdentifier returns 0 when no string resource has that name, which leaves
                    // the raw key as the title.
                    if (title.equals("")) {
                        //Try get local string
                        int resourceId = currentActivity.getResources().getIdentifier(keyString, "string", currentActivity.getPackageName());
                        if (resourceId != 0)
                            title = currentActivity.getString(resourceId);
                        else
                            title = keyString;
                    }
                }
            }
            // Final copy of the title for the anonymous click listener, which opens the card's
            // configured action with it.
            final String finalLabel = title;
            OnOneClickListener onSeeAllClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity) currentActivity).goToAction(option.action, null, null, finalLabel, null);
                }
            };

            tvTitleCard.setText(title);
            // Footer
            if (cardItem.getFooter() != null) {
                // Footer present: the bottom link shows the footer's text and icon and the header
                // link is hidden.
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onSeeAllClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(currentActivity,cardItem.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, cardItem.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                // No footer: only the header link shows, labeled with GO, and it runs the same
                // action.
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onSeeAllClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(currentActivity,R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            // The list from getEvents() is trimmed in place below through subList().clear().
            List<EventItem> eventsListFragment = cardItem.getEvents();


            // SECTION : Initialize recycler view and it's related items.
            if (eventsListFragment != null && !eventsListFragment.isEmpty()) {
                // With seven events, subList(3, 7).clear() removes indices 3 to 6 and keeps the
                // first three.
                if(eventsListFragment.size() > 3) //card shows at most 3 events
                    eventsListFragment.subList(3,eventsListFragment.size()).clear();
                // The adapter and layout manager are set up only when there are events; an empty
                // bind leaves any earlier adapter attached but hides the list.
                adapter = new EventListAdapter(currentActivity, this);
                rvEvents.setHasFixedSize(true);
                rvEvents.setLayoutManager(new LinearLayoutManager(currentActivity));
                rvEvents.setAdapter(adapter);

                adapter.setList(eventsListFragment);

                emptyView.setVisibility(View.GONE);
                rvEvents.setVisibility(View.VISIBLE);
            } else {
                // Empty state: the list is hidden, and the action line in the client color prompts
                // for whichever link is visible.
                emptyView.setVisibility(View.VISIBLE);
                messageEmpty.setText(LocStringUtil.getString(currentActivity, R.string.NO_EVENTS_CARD_LBL_TAG));
                rvEvents.setVisibility(View.GONE);
                actionEmpty.setTextColor(Branding.clientColor);
                // The footer check matches the one above: a footer means the bottom "see all" link
                // is shown, otherwise the header GO link.
                if (cardItem.getFooter() != null)
                    actionEmpty.setText(LocStringUtil.getString(currentActivity,R.string.TAP_SEE_ALL_LBL_TAG));
                else
                    actionEmpty.setText(LocStringUtil.getString(currentActivity,R.string.TAP_GO_LBL_TAG));
            }
            // !SECTION
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the detail for the tapped event's id through the activity stored by the last bind().
     */
    @Override
    public void onEventSelected(EventItem eventItem, Gesture gesture) {
        ((StartupActivity) activity).showEventDetail(eventItem.eventId);
    }

}
