/*
 * Binds a home-screen card listing members from a Members_ model, with the same localized title
 * and "see all" link as the other cards. bind seeds ProspectStateHelper with the card's prospect
 * states. It then builds a new MemberListAdapter with this holder as its listener and shows at
 * most three members, or an empty-state message. Taps on a member come back through onMember,
 * which opens that member's details through the activity saved during bind. That activity must be
 * a StartupActivity.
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
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.cardshome.members.Members_;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.prospects.MemberActions;
import com.pridalor.nm.view.prospects.adapter.MemberListAdapter;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.MemberListAdapterListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MembersCardsViewHolder extends RecyclerView.ViewHolder implements MemberListAdapterListener {


    private final ImageView iviconCard;
    private final TextView tvTitleCard;
    private final View emptyView;
    private final TextView messageEmpty;
    private final TextView actionEmpty;
    private final TextView tvSeeAllMessage;
    private final View layoutSeeAllParent;
    private final ImageView ivIcon;
    private final TextView tvSeeAllMessageHeader;
    private final View layoutSeeAllParentHeader;
    private final RecyclerView rvMembers;
    private MemberListAdapter adapter;
    /**
     * Saved by bind so onMember, which the adapter calls later, can reach the host activity.
     */
    private FragmentActivity activity;


    public MembersCardsViewHolder(View itemView) {
        super(itemView);
        iviconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);
        rvMembers = itemView.findViewById(R.id.rv_prospects);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    public void bind(Members_ members, Branding.MenuOption menuOption, FragmentActivity activity) {
        // Assigned before the try, so onMember still has an activity even if the rest of bind
        // throws.
        this.activity = activity;
        try {
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            String finalLabel = "";
            // English is the default, the current language wins when it has a non-null value, and
            // otherwise KEY is resolved through LocStringUtil, then a string resource, then the
            // raw key.
            JSONObject label = menuOption.label;
            if (label.has("en")) {
                finalLabel = label.getString("en");
            }
            String baseLanguage = Lib.getLanguage();
            if (!label.isNull(baseLanguage)) {
                if (label.has(baseLanguage)) {
                    finalLabel = label.getString(baseLanguage);
                }
            } else {
                if (label.has("KEY")) {
                    String key = label.getString("KEY");
                    finalLabel = LocStringUtil.getString(key);
                    if (finalLabel.equals("")) {
                        int resId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
                        if (resId != 0) {
                            finalLabel = activity.getString(resId);
                        } else {
                            finalLabel = key;
                        }
                    }
                }
            }

            final String title = finalLabel;
            // Shared by the footer and header "see all" layouts; only one of them is made visible
            // below.
            OnOneClickListener onFooterClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity) activity).goToAction(menuOption.action, null, null, title, null);
                }
            };

            tvTitleCard.setText(finalLabel);
            if (members.getFooter() != null) {
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onFooterClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(activity, members.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, members.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onFooterClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            // Runs before the adapter is created and given any member rows.
            ProspectStateHelper.init(members.getProspectStates());

            // A fresh adapter on every bind, in a vertical list with a fixed size, so rows from a
            // recycled holder's old adapter are not reused.
            adapter = new MemberListAdapter(activity, this, true);
            rvMembers.setLayoutManager(new LinearLayoutManager(activity));
            rvMembers.setHasFixedSize(true);
            rvMembers.setAdapter(adapter);

            ArrayList<MemberItem> list = members.getMembers();
            if (list != null && !list.isEmpty()) {
                // The card shows at most three members
                if (list.size() > 3) {
                    // Clearing the subList view removes index 3 onward from the list getMembers
                    // returned, in place. For example, 5 members lose indices 3 and 4, leaving 3.
                    List<MemberItem> subList = list.subList(3, list.size());
                    subList.clear();
                }
                adapter.setMemberList(list);
                emptyView.setVisibility(View.GONE);
            } else {
                // For a null or empty list the adapter stays attached with no members set. The
                // empty view shows the zero-prospects message with a visible, branded action line.
                emptyView.setVisibility(View.VISIBLE);
                messageEmpty.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);
                actionEmpty.setTextColor(Branding.clientColor);
                actionEmpty.setVisibility(View.VISIBLE);
                actionEmpty.setText(LocStringUtil.getString(activity, R.string.SHARE_CONTENT_FROM_MEDIA_LBL_TAG));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SHOW_DETAILS is handled, opening details by member id; any other action from the
     * adapter is ignored.
     */
    @Override
    public void onMember(final MemberItem item, int position, final MemberActions action) {
        switch (action) {
            case SHOW_DETAILS:
                ((StartupActivity) this.activity).showMemberDetail(item.getMemberId(), false);
                break;
        }
    }
}
