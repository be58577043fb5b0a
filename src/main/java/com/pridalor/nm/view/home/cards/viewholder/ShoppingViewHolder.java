/*
 * Fills a home-screen shopping card with a localized title, a footer or header link, and three
 * tiles for shop, orders and share, each with an icon, a text and a tap handler. Every handler
 * checks vendotiTokenErrorMsg when it is tapped: when it is null, it navigates through
 * StartupActivity; otherwise it shows that message in an error dialog. The tile handlers are
 * registered before the tile data is read into the views, so a failure while reading falls into
 * the catch block, which resets the tiles.
 */
package com.pridalor.nm.view.home.cards.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.cardshome.vendotiShopping.VendotiShopping;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;

import org.json.JSONObject;

public class ShoppingViewHolder extends RecyclerView.ViewHolder {

    private final ImageView iviconCard;
    private final TextView tvTitleCard;
    private final TextView tvSeeAllMessage;
    private TextView tvSeeAllMessageHeader;
    private View cllayoutSeeAllParent;
    private RecyclerView rvShopping;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private View topRightLayout;
    private View topLeftLayout;
    private View bottomLayout;
    private ImageView ivImageTopRight;
    private ImageView ivImageTopLeft;
    private ImageView ivImageBottom;
    private TextView tvTopRight;
    private TextView tvTopLeft;
    private TextView tvBottom;
    private FragmentActivity activity;
    private View layoutSeeAllParent;
    private ImageView ivIcon;
    private View layoutSeeAllParentHeader;

    public ShoppingViewHolder(View itemView) {
        super(itemView);
        iviconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        cllayoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
        topRightLayout = itemView.findViewById(R.id.top_right_Layout);
        topLeftLayout = itemView.findViewById(R.id.top_left_Layout);
        bottomLayout = itemView.findViewById(R.id.bottom_Layout);
        ivImageTopRight = itemView.findViewById(R.id.image_top_right);
        ivImageTopLeft = itemView.findViewById(R.id.image_top_left);
        ivImageBottom = itemView.findViewById(R.id.image_bottom);
        tvTopRight = itemView.findViewById(R.id.tv_top_right);
        tvTopLeft = itemView.findViewById(R.id.tv_top_left);
        tvBottom = itemView.findViewById(R.id.tv_bottom);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    /**
     * vendotiTokenErrorMsg is captured by all four click handlers, so a non-null value blocks
     * every navigation from this card until the next bind.
     */
    public void bind(VendotiShopping cardShopping, Branding.MenuOption menuOption, FragmentActivity activity, String vendotiTokenErrorMsg) {
        try {
            this.activity = activity;
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            JSONObject mLabel = menuOption.label;
            // The label is resolved as in the other cards: the "en" entry, then the
            // device-language entry if non-null, otherwise the "KEY" entry via LocStringUtil, a
            // string resource, or the raw key.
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

            // A copy of label that does not change is needed for capture by the anonymous listener
            // below.
            String finalLabel = label;
            String title = label;
            final OnOneClickListener onOneClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // When there is no token error, the link opens the card's menu action with the
                    // resolved label; otherwise the error dialog is shown in its place.
                    if (vendotiTokenErrorMsg == null){
                        ((StartupActivity)activity).goToAction(menuOption.action, null, null, finalLabel, null);
                    }else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            };
            tvTitleCard.setText(title);

            // With a footer, the bottom link shows the footer's text and icon and the header is
            // hidden. Without one, the header link shows the GO_LBL_TAG text. Both links use the
            // same handler.
            if (cardShopping.getFooter() != null){
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onOneClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(activity, cardShopping.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, cardShopping.getFooter().getIcon());

                layoutSeeAllParentHeader.setVisibility(View.GONE);
            }else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onOneClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            // The top-right tile opens the shop action and passes the shop text as the screen
            // label. The shop data is read when the tile is tapped, not when the card is bound.
            topRightLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (vendotiTokenErrorMsg == null){
                        ((StartupActivity)activity).goToAction(cardShopping.getShop().getAction(), null, null, cardShopping.getShop().getText(), null);
                    }else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });

            // The top-left tile opens the orders action and passes the orders text as the screen
            // label.
            topLeftLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (vendotiTokenErrorMsg == null){
                        ((StartupActivity)activity).goToAction(cardShopping.getOrders().getAction(), null, null, cardShopping.getOrders().getText(), null);
                    }else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });

            // The bottom tile does not navigate by action. It calls StartupActivity.onShare with
            // the share text and subaction and a fixed set of other arguments.
            bottomLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (vendotiTokenErrorMsg == null){
                        ((StartupActivity)activity).onShare(cardShopping.getShare().getText(), cardShopping.getShare().getSubaction(), null, false, true, null, true, 0, true);
                    }else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });

            // Tile data is read only after all the handlers are set, so a null shop, orders or
            // share object throws here and leads to the reset in the catch block.
            Lib.loadImage(ivImageTopRight, cardShopping.getShop().getIcon());
            Lib.loadImage(ivImageTopLeft, cardShopping.getOrders().getIcon());
            Lib.loadImage(ivImageBottom, cardShopping.getShare().getIcon());

            tvTopRight.setText(cardShopping.getShop().getText());
            tvTopLeft.setText(cardShopping.getOrders().getText());
            tvBottom.setText(cardShopping.getShare().getText());

        } catch (Exception ex) {
            // Binding failures are logged and the tiles' text, icons and tap targets are cleared.
            ex.printStackTrace();
            tvTopRight.setText("");
            tvTopLeft.setText("");
            tvBottom.setText("");
            ivImageTopRight.setImageDrawable(null);
            ivImageTopLeft.setImageDrawable(null);
            ivImageBottom.setImageDrawable(null);
            // Removing the handlers also drops any set earlier in this bind or by an earlier bind
            // of this recycled holder, so the cleared tiles do not respond to taps.
            topRightLayout.setOnClickListener(null);
            topLeftLayout.setOnClickListener(null);
            bottomLayout.setOnClickListener(null);
        }



    }
}
