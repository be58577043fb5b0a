/*
 * Fills a home-screen card with a vertical list of tasks. It resolves the title from the menu
 * option's localized label and wires a footer or header link that opens the menu option's action.
 * A task list, or an empty-state icon and message, comes from the MyDay model. Check, restore and
 * trash taps from MyDayAdapter arrive as string ids and are sent to StartupActivity.taskEdit with
 * the matching alert status; resize asks the card to lay itself out again. The activity field is
 * set in bind, so the callbacks depend on bind having run first.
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
import com.pridalor.nm.model.MyDay;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.myday.MyDayDividerItemDecoration;
import com.pridalor.nm.view.myday.adapters.MyDayAdapter;

import org.json.JSONObject;

public class MyDayViewHolder extends RecyclerView.ViewHolder implements MyDayAdapter.MyDayListAdapterListener{

    private final ImageView ivConfigCard;
    private final TextView tvTitleCard;
    private final TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;
    private View layoutSeeAllParent;
    private RecyclerView rvMyDay;
    private View cardContainer;
    private View emptyView;
    private ImageView ivEmpty;
    private TextView tvMessageEmpty;
    private MyDayAdapter adapter;
    private FragmentActivity activity;
    private ImageView ivIcon;
    private View layoutSeeAllParentHeader;


    public MyDayViewHolder(View itemView) {
        super(itemView);
        cardContainer = itemView.findViewById(R.id.card_container);
        ivConfigCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        rvMyDay = itemView.findViewById(R.id.rv_myday);
        emptyView = itemView.findViewById(R.id.rl_myday_empty);
        ivEmpty = itemView.findViewById(R.id.iv_empty_myday);
        tvMessageEmpty = itemView.findViewById(R.id.tv_message_empty_myday);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    /**
     * Any exception during binding is printed and swallowed, and the views keep whatever state
     * they reached.
     */
    public void bind(MyDay myDay, Branding.MenuOption menuOption, FragmentActivity activity, Fragment fragment) {
        try {
            this.activity = activity;
            Lib.loadImage(ivConfigCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            JSONObject mLabel = menuOption.label;
            // The label is resolved the same way as in the other home cards: the "en" entry, then
            // the device-language entry if non-null, otherwise the "KEY" entry via LocStringUtil,
            // a string resource, or the raw key.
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

            String finalLabel = label;
            final OnOneClickListener onOneClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity)activity).goToAction(menuOption.action, null, null, finalLabel, null);
                }
            };
            // With a footer, the bottom link shows the footer text and icon; without one, the
            // header link shows the GO_LBL_TAG text. Both open menuOption.action.
            if (myDay.getFooter() != null){
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onOneClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(activity, myDay.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, myDay.getFooter().getIcon());

                layoutSeeAllParentHeader.setVisibility(View.GONE);
            }else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onOneClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }
            tvTitleCard.setText(label);
            // A new adapter is created per bind, with this holder as listener and the fragment and
            // the literal "card" passed through.
            adapter = new MyDayAdapter(activity, this, fragment, "card");
            rvMyDay.setLayoutManager(new LinearLayoutManager(activity));
            rvMyDay.setHasFixedSize(true);
            rvMyDay.setAdapter(adapter);
            // Recycled holders are bound repeatedly, so the divider decoration is added only once;
            // without this check each bind would stack another divider.
            if (rvMyDay.getItemDecorationCount() == 0) {
                rvMyDay.addItemDecoration(new MyDayDividerItemDecoration(activity, false));
            }

            // The general settings go to the adapter with the task list, and the final argument is
            // 0. If the list is null or empty, the icon and text for the empty state come from the
            // same general settings.
            if (myDay.getMyday().getTasks() != null && !myDay.getMyday().getTasks().isEmpty()) {
                adapter.setList(myDay.getMyday().getTasks(), myDay.getMyday().getGeneral(), 0);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                Lib.loadImage(ivEmpty, myDay.getMyday().getGeneral().getEmptyListIcon());
                tvMessageEmpty.setText(myDay.getMyday().getGeneral().getEmptyListText());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The id is parsed as an int before the call, so a non-numeric id throws NumberFormatException
     * from this method.
     */
    @Override
    public void onClickCheckButton(String id) {
        ((StartupActivity)activity).taskEdit(Integer.parseInt(id), Types.AlertStatusType.COMPLETED.getValue());
    }

    /**
     * A restored task goes back to the UNREAD status.
     */
    @Override
    public void onClickRestoreButton(String id) {
        ((StartupActivity)activity).taskEdit(Integer.parseInt(id), Types.AlertStatusType.UNREAD.getValue());
    }

    @Override
    public void onClickTrashButton(String id) {
        ((StartupActivity)activity).taskEdit(Integer.parseInt(id), Types.AlertStatusType.DELETED.getValue());
    }

    /**
     * Re-measures the card container so the card's height follows changes in the list's size.
     */
    @Override
    public void resize() {
        cardContainer.requestLayout();
    }
}
