/*
 * Binds one home-screen card with three tappable tiles, fed from a VendotiGoLive model, plus a
 * "see all" link. The constructor looks up every view once. bind resolves the card title from the
 * menu option's localized label, shows the link in either the footer or the header, and wires each
 * tile and the link to StartupActivity.goToAction. When a token error message is passed in, each
 * of those taps shows that message in an alert dialog instead of navigating. The host activity
 * must be a StartupActivity, because every click handler casts to it.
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
import com.pridalor.nm.model.cardshome.vendotiGoLive.VendotiGoLive;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;

import org.json.JSONObject;

public class GoLiveViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView rvGoLive;
    private ImageView iviconCard;
    private TextView tvTitleCard;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private FragmentActivity activity;
    private TextView tvSeeAllMessage;
    private View layoutSeeAllParent;
    private ImageView ivIcon;
    private TextView tvSeeAllMessageHeader;
    private View layoutSeeAllParentHeader;

    /**
     * Each tile container is clickable: top right opens the model's video entry, top left its
     * library entry and bottom its collection entry.
     */
    private View topRightLayout, topLeftLayout, bottomLayout;
    private ImageView ivImageTopRight, ivImageTopLeft, ivImageBottom;
    private TextView tvTopRight, tvTopLeft, tvBottom;

    /**
     * Views are found once per holder, so rebinding a recycled holder only changes content.
     */
    public GoLiveViewHolder(View itemView) {
        super(itemView);
        iviconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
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
     * Because holders are recycled, each bind must set every visibility, text and listener it
     * relies on. Any exception, such as a JSONException from the label or a null tile object, is
     * caught at the end and stops the rest of the bind. Views set later then keep what the
     * previous bind left.
     */
    public void bind(VendotiGoLive cardGoLive, Branding.MenuOption menuOption, FragmentActivity activity, String vendotiTokenErrorMsg) {
        try {
            this.activity = activity;
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);


            // The title starts from the English value and is replaced by the current language's
            // value when there is one; otherwise it falls back through KEY. For example, {"en":"Go
            // Live","fr":"En direct"} gives "En direct" in French, and "Go Live" in a language
            // with no entry and no KEY.
            String finalLabel = "";
            JSONObject label = menuOption.label;
            if (label.has("en")) {
                finalLabel = label.getString("en");
            }
            String baseLanguage = Lib.getLanguage();
            // JSONObject.isNull is true both for a missing name and for an explicit null, so an
            // absent language goes to the KEY branch. When this test passes the name exists, so
            // the has check below also holds.
            if (!label.isNull(baseLanguage)) {
                if (label.has(baseLanguage)) {
                    finalLabel = label.getString(baseLanguage);
                }
            } else {
                if (label.has("KEY")) {
                    String key = label.getString("KEY");
                    finalLabel = LocStringUtil.getString(key);
                    // An empty lookup falls back to an Android string resource of the same name.
                    // If there is none, getIdentifier returns 0 and the raw key itself is shown.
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
            // One listener is shared by the footer and header "see all" layouts; it sends the menu
            // option's action with the resolved title.
            OnOneClickListener onFooterClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // A non-null token error replaces navigation with the error dialog.
                    if (vendotiTokenErrorMsg == null)
                        ((StartupActivity) activity).goToAction(menuOption.action, null, null, title, null);
                    else
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                }

            };

            tvTitleCard.setText(finalLabel);
            // After this, exactly one "see all" layout is visible. The footer one shows the
            // model's text and icon when a footer exists; otherwise the header one shows the fixed
            // GO_LBL_TAG text.
            if (cardGoLive.getFooter() != null) {
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onFooterClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(activity, cardGoLive.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, cardGoLive.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onFooterClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            // Each tile handler reads its tile object from the model at tap time, not at bind
            // time, and passes that tile's text as the title.
            topRightLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (vendotiTokenErrorMsg == null)
                        ((StartupActivity) activity).goToAction(cardGoLive.getVideo().getAction(), null, null, cardGoLive.getVideo().getText(), null);
                    else
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                }
            });

            topLeftLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (vendotiTokenErrorMsg == null)
                        ((StartupActivity) activity).goToAction(cardGoLive.getLibrary().getAction(), null, null, cardGoLive.getLibrary().getText(), null);
                    else
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                }
            });

            bottomLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (vendotiTokenErrorMsg == null)
                        ((StartupActivity) activity).goToAction(cardGoLive.getCollection().getAction(), null, null, cardGoLive.getCollection().getText(), null);
                    else
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                }
            });


            // A null video, library or collection object throws here, and the catch below ends the
            // bind with these images and texts unset.
            Lib.loadImage(ivImageTopRight, cardGoLive.getVideo().getIcon());
            Lib.loadImage(ivImageTopLeft, cardGoLive.getLibrary().getIcon());
            Lib.loadImage(ivImageBottom, cardGoLive.getCollection().getIcon());


            tvTopRight.setText(cardGoLive.getVideo().getText());
            tvTopLeft.setText(cardGoLive.getLibrary().getText());
            tvBottom.setText(cardGoLive.getCollection().getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
