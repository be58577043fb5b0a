/*
 * Binds one home-screen alerts card: a localized title and icon, a "see all" link placed either in
 * the footer or in the header, and up to three alerts or an empty-state message. bind() must run
 * first, because it stores the activity and the alert list that onAlertSelected() later reads.
 * Taps on an alert come back through the AlertListAdapterListener callback, which opens the alert
 * detail on the hosting StartupActivity and marks that row read. Any exception during binding is
 * printed, and the steps after it are skipped.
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
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.cardshome.alerts.Alerts;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.alerts.adapter.AlertListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlertsCardsViewHolder extends RecyclerView.ViewHolder implements AlertListAdapter.AlertListAdapterListener {

    private ImageView iviconCard;
    private TextView tvTitleCard;
    private TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;

    private AlertListAdapter adapter;
    private RecyclerView rvAlerts;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private View layoutSeeAllParent;
    private ImageView ivIcon;
    private View layoutSeeAllParentHeader;
    /**
     * The list being shown, shared between bind() and onAlertSelected(); after bind() it holds at
     * most three items, so adapter positions index straight into it.
     */
    private ArrayList<AlertItem> alerts;
    private FragmentActivity activity;

    public AlertsCardsViewHolder(View itemView) {
        super(itemView);
        iviconCard = (ImageView) itemView.findViewById(R.id.icon_card);
        tvTitleCard = (TextView) itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = (TextView) itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = (TextView) itemView.findViewById(R.id.tv_see_all_message_header);

        rvAlerts = (RecyclerView) itemView.findViewById(R.id.rv_alerts);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = (TextView) itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = (TextView) itemView.findViewById(R.id.tv_message_get_content_card);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = (ImageView) itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    public void bind(Alerts cardItem, final Branding.MenuOption option, final FragmentActivity currentActivity) {
        this.activity = currentActivity;
        this.alerts = cardItem.getAlerts();
        try {
            // Card icon
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + option.icon);

            // Title resolution: "en" is the default, and a non-null entry for the current language
            // replaces it; when that entry is missing or null, a "KEY" entry is resolved instead.
            // Example: label {"en":"Alerts","KEY":"k"} with language "fr" takes the KEY path, so
            // the title comes from LocStringUtil, then from an app string resource named "k", and
            // finally falls back to "k" itself.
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
                    // An empty result from LocStringUtil means there is no translation there;
                    // getIdentifier returns 0 when no string resource has that name.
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

            // Copied into a final local so the anonymous listener can capture it; a click opens
            // the card's configured action with this title.
            final String finalTitle = title;
            OnOneClickListener onSeeAllClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity) currentActivity).goToAction(option.action, null, null, finalTitle, null);
                }
            };

            tvTitleCard.setText(title);
            // Footer
            if (cardItem.getFooter() != null) {
                // With a footer, the bottom link shows the footer's text and icon and the header
                // link is hidden.
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onSeeAllClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(currentActivity,cardItem.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, cardItem.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                // Without a footer, only the header link shows, labeled with GO; it uses the same
                // listener as the footer link.
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onSeeAllClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(currentActivity,R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }
            // A new adapter is created and attached on every bind, replacing the one left from a
            // recycled holder's previous card.
            adapter = new AlertListAdapter(currentActivity,this);
            rvAlerts.setLayoutManager(new LinearLayoutManager(currentActivity));
            rvAlerts.setHasFixedSize(true);
            rvAlerts.setAdapter(adapter);
            if (alerts != null && !alerts.isEmpty()) {
                // subList(3, size).clear() trims the list in place; with five alerts it removes
                // indices 3 and 4 and keeps three.
                if(alerts.size() > 3) //card shows at most 3 alerts
                    alerts.subList(3,alerts.size()).clear();
                adapter.setList(alerts);
                emptyView.setVisibility(View.GONE);
            } else {
                // The empty state hides the action text, so only the no-alerts message is shown.
                emptyView.setVisibility(View.VISIBLE);
                messageEmpty.setText(LocStringUtil.getString(currentActivity, R.string.NO_ALERTS_LBL_TAG));
                actionEmpty.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlertSelected(AlertItem item, int position, AlertListAdapter.Gesture gesture) {

        // position indexes the trimmed alerts list. After the detail screen is requested, the
        // alert is marked READ and the list is handed back to the adapter to redraw. A
        // non-StartupActivity host or an out-of-range position ends in the catch.
        try {
            ((StartupActivity) activity).showAlertDetail(item.getAlertId());
            alerts.get(position).setStatus(Types.AlertStatusType.READ);
            adapter.setList(alerts);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
