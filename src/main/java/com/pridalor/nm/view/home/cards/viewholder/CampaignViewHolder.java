/*
 * Binds one home-screen campaigns card: a localized title and icon, a "see all" link in the footer
 * or header, and the full campaign list or an empty-state message. The resolved title is kept in
 * finalLabel, which the see-all click, the campaign detail screen and the share flow all read, so
 * bind() must run before any campaign callback. Tapping a campaign opens its detail fragment.
 * Adding to a campaign opens the send view, and once the share succeeds, the campaign in the
 * response is compared with the selected one to pick a dialog. Exceptions during binding are
 * printed, and the steps after them are skipped.
 */
package com.pridalor.nm.view.home.cards.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.campaign.CampaignCard;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.campaign.CampaignFragment;
import com.pridalor.nm.view.campaign.adapters.ListCampaignAdapter;
import com.pridalor.nm.view.campaign.listener.ListCampaignAdapterListener;
import com.pridalor.nm.view.send.listener.SendViewListener;

import java.util.HashMap;

import org.json.JSONObject;

public class CampaignViewHolder extends RecyclerView.ViewHolder implements ListCampaignAdapterListener {

    private final ImageView ivConfigCard;
    private final TextView tvTitleCard;
    private final TextView tvSeeAllMessage;
    private final TextView tvSeeAllMessageHeader;
    private final RecyclerView rvCampaigns;
    private final View layoutSeeAllParent;
    private final View emptyView;
    private final TextView tvMessageEmpty;
    private final ImageView ivIcon;
    private final View layoutSeeAllParentHeader;

    /**
     * Title from the latest bind(). Listeners read it at click time, so a listener created by an
     * earlier bind of this holder also uses the newest value.
     */
    private String finalLabel;
    private FragmentActivity activity;
    private TextView actionEmpty;

    public CampaignViewHolder(View itemView) {
        super(itemView);

        ivConfigCard = (ImageView) itemView.findViewById(R.id.icon_card);
        tvTitleCard = (TextView) itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = (TextView) itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = (TextView) itemView.findViewById(R.id.tv_see_all_message_header);

        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        tvMessageEmpty = (TextView) itemView.findViewById(R.id.tv_message_empty_Card);
        ivIcon = (ImageView) itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
        rvCampaigns = (RecyclerView) itemView.findViewById(R.id.rv_campaigns);
        actionEmpty = (TextView) itemView.findViewById(R.id.tv_message_get_content_card);
    }

    public void bind(CampaignCard cardItem, final Branding.MenuOption option, final FragmentActivity currentActivity) {
        try {
            this.activity = currentActivity;
            // Card icon
            Lib.loadImage(ivConfigCard, Branding.backgroundImgBaseUrl + option.icon);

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

            finalLabel = title;
            // The listener reads the finalLabel field rather than a captured local, so it sees
            // whatever title this holder was last bound with.
            OnOneClickListener onSeeAllClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity) currentActivity).goToAction(option.action, null, null, finalLabel, null);
                }
            };

            tvTitleCard.setText(finalLabel);

            if (cardItem.getFooter() != null) {
                // Footer present: the bottom link shows the footer's text and icon and the header
                // link is hidden.
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onSeeAllClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(currentActivity, cardItem.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, cardItem.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                // No footer: only the header link shows, labeled with GO, and it runs the same
                // action.
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onSeeAllClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(currentActivity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            // Assumes getCampaignItemsList() returns a non-null list, since isEmpty() is called on
            // it directly. All campaigns are shown with no three-item cap, and
            // setHasFixedSize(false) lets RecyclerView re-measure as the list size changes.
            if (!cardItem.getCampaignItemsList().isEmpty()) {
                emptyView.setVisibility(View.GONE);
                rvCampaigns.setVisibility(View.VISIBLE);
                // A fresh adapter is built only when there are campaigns; an empty card hides the
                // list instead of replacing its adapter.
                ListCampaignAdapter adapter = new ListCampaignAdapter(currentActivity, this);
                adapter.setList(cardItem.getCampaignItemsList(), null);
                LinearLayoutManager manager = new LinearLayoutManager(currentActivity);
                rvCampaigns.setHasFixedSize(false);
                rvCampaigns.setLayoutManager(manager);
                rvCampaigns.setAdapter(adapter);


            } else {
                // Empty state: the no-campaigns message shows and the action text is hidden.
                emptyView.setVisibility(View.VISIBLE);
                rvCampaigns.setVisibility(View.GONE);
                tvMessageEmpty.setText(LocStringUtil.getString(currentActivity, R.string.NO_CAMPAIGNS_LBL_TAG));
                actionEmpty.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCampaignSelectedDetail(CampaignItem campaignItem, boolean userAction) {
        // Builds the detail fragment with the card title stored by bind() and hands it to
        // FragmentUtil.add on the activity from that same bind().
        CampaignFragment campaignFragment = CampaignFragment.newInstance(finalLabel, campaignItem);

        FragmentUtil.add(activity, campaignFragment, true);
    }

    @Override
    public void onCampaignSelectedAdd(CampaignItem campaignItem) {
        // Runs once the send view has built its request: it forwards the request to
        // StartupActivity.onShare, and the nested callback runs only after a successful share.
        SendViewListener sendViewListener = new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> request, Fragment fragment) {
                ((StartupActivity) activity).onShare(request, fragment, true, false, null, 0, new StartupActivity.OnShareListener() {
                    @Override
                    public void onSuccessShare(JSONObject response, InvitationItem sendData) {
                        // Dialog choice: if the response names a campaign whose id differs from
                        // the selected one, the reassigned message is shown; if the ids match,
                        // nothing is shown; if there is no campaign or id, the other-prospect
                        // message is shown. Example: selected id "A" and returned id "B" yield the
                        // reassigned dialog with the invitee's first and last name and the
                        // selected campaign's name.
                        if (sendData.campaign != null && sendData.campaign.getId() != null) {
                            //The invitation is assigned to a different campaign
                            if (!campaignItem.getId().equals(sendData.campaign.getId())) {
                                Lib.ShowAlertDialog(activity, "",
                                        String.format(LocStringUtil.getString(activity, R.string.MEMBER_REASSIGNED_LBL_TAG), sendData.firstName + " " + sendData.lastName, campaignItem.getName()), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);

                            }
                        } else {
                            //The invitation has no campaign assigned

                            Lib.ShowAlertDialog(activity, "",
                                    String.format(LocStringUtil.getString(activity, R.string.INVITATION_OTHER_PROSPECT_SEND_LBL_TAG), sendData.firstName + " " + sendData.lastName, campaignItem.getName()), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                        }
                    }
                });
            }
        };

        // Opens the send view for this campaign, titled with the card label, and reports back
        // through sendViewListener above.
        Lib.showSendViewToShareCampaign(activity, finalLabel, null, campaignItem, false, true, sendViewListener);
    }

    @Override
    public void onCampaignSelectedDelete(CampaignItem campaignItem) {

    }
}
