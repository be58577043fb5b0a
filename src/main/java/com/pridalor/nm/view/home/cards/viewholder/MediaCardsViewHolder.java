/*
 * Binds a home-screen card showing a horizontal row of media thumbnails from a MediaCard model,
 * with the same localized title and "see all" link as the other cards. Before building a fresh
 * MediaGridRowAdapter over the first section of the filtered list, bind writes two card settings
 * into Globals: the shared method sequence and the continuous-loop flag. Tapping a thumbnail opens
 * a MediaDetailsBottomSheet, and its actions are forwarded to StartupActivity. The sheet is kept
 * in a field so the share and post handlers can dismiss it first. The host activity must be a
 * StartupActivity.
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
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaDownloadExtras;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.cardshome.medias.MediaCard;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.MarginItemDecoration;
import com.pridalor.nm.view.medias.MediaDetailsBottomSheet;
import com.pridalor.nm.view.medias.adapter.MediaGridRowAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaCardsViewHolder extends RecyclerView.ViewHolder {

    private final RecyclerView recyclerView;
    private final ImageView ivIconCard;
    private final TextView tvTitleCard;
    private final View emptyView;
    private final TextView messageEmpty;
    private final TextView actionEmpty;
    private final TextView tvSeeAllMessage;
    private final View layoutSeeAllParent;
    private final ImageView ivIcon;
    private final TextView tvSeeAllMessageHeader;
    private final View layoutSeeAllParentHeader;
    /**
     * Holds the most recently opened sheet; each thumbnail tap replaces it, so dismiss calls reach
     * only the latest one.
     */
    private MediaDetailsBottomSheet mediaDetailsBottomSheet;

    public MediaCardsViewHolder(View itemView) {
        super(itemView);
        ivIconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvSeeAllMessageHeader = itemView.findViewById(R.id.tv_see_all_message_header);
        recyclerView = itemView.findViewById(R.id.rv_medias);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
        layoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        ivIcon = itemView.findViewById(R.id.tv_icon);
        layoutSeeAllParentHeader = itemView.findViewById(R.id.layout_see_all_parent_header);
    }

    /**
     * Every step runs inside one try, so an exception anywhere stops the bind and leaves later
     * views as the previous bind set them. Examples are bad label JSON or an empty filtered list.
     */
    public void bind(MediaCard mediaCard, Branding.MenuOption menuOption, FragmentActivity activity) {
        try{
            Lib.loadImage(ivIconCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            String baseLanguage = Lib.getLanguage();
            String finalLabel = "";
            // Title resolution is the same as in the other cards. It takes English first, then the
            // current language if it has a non-null value. Otherwise it tries the KEY lookup
            // through LocStringUtil, then a string resource by that name, then the key itself. For
            // example, {"KEY":"X"} with no localized string and no resource named X shows "X".
            JSONObject label = menuOption.label;
            if (label.has("en")) {
                finalLabel = label.getString("en");
            }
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
            // Used by whichever "see all" layout is shown below; it navigates with goToAction and
            // the resolved title.
            OnOneClickListener onFooterClick = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity) activity).goToAction(menuOption.action, null, null, title, null);
                }

            };

            tvTitleCard.setText(finalLabel);
            // Exactly one link becomes visible: the footer with the model's text and icon, or,
            // when there is no footer, the header with the fixed GO_LBL_TAG text.
            if (mediaCard.getFooter() != null) {
                layoutSeeAllParent.setVisibility(View.VISIBLE);
                layoutSeeAllParent.setOnClickListener(onFooterClick);
                tvSeeAllMessage.setText(LocStringUtil.getString(activity, mediaCard.getFooter().getText()));
                tvSeeAllMessage.setTextColor(Branding.clientColor);
                Lib.loadImage(ivIcon, mediaCard.getFooter().getIcon());
                layoutSeeAllParentHeader.setVisibility(View.GONE);
            } else {
                layoutSeeAllParent.setVisibility(View.GONE);
                layoutSeeAllParentHeader.setVisibility(View.VISIBLE);
                layoutSeeAllParentHeader.setOnClickListener(onFooterClick);
                tvSeeAllMessageHeader.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
                tvSeeAllMessageHeader.setTextColor(Branding.clientColor);
            }

            // Only a non-null sequence replaces the global one, so a card without one leaves an
            // earlier card's value in place.
            JSONArray sequence = mediaCard.getSharedMethodSequence();
            if (sequence != null) {
                Globals.setMethodsSequence(sequence);
            }

            // True only for the exact string "1"; null, "0" or any other value turns looping off
            // for the whole app state in Globals.
            Globals.continuousLoop = mediaCard.getVideoContinuousLoop() != null && mediaCard.getVideoContinuousLoop().equals("1");

            // A fixed 186 dp, converted to pixels for this activity, is the thumbnail size handed
            // to the adapter.
            int staticThumbSize = Lib.converDpToPixel(activity, 186);

            // When the filtered list is null, the row, its adapter and the empty view are left as
            // they were. Only the first section is shown, and an empty list makes get(0) throw
            // into the catch.
            if (mediaCard.getFilteredMediaList() != null) {
                MediasItem section = mediaCard.getFilteredMediaList().get(0);

                // Neither the layout manager's measurement cache nor a fixed RecyclerView size is
                // used, so the row is measured again as its content changes.
                LinearLayoutManager managerx = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                managerx.setMeasurementCacheEnabled(false);
                recyclerView.setLayoutManager(managerx);
                recyclerView.setHasFixedSize(false);

                // A recycled holder already carries the decoration from its last bind. Removing
                // all decorations first keeps margins from stacking up on each rebind.
                while (recyclerView.getItemDecorationCount() > 0)
                    recyclerView.removeItemDecorationAt(0);
                recyclerView.addItemDecoration(new MarginItemDecoration(activity));

                // Turned off so this row's scrolling is not dispatched to a nested-scrolling
                // parent.
                recyclerView.setNestedScrollingEnabled(false);


                // A null or empty media list sets the adapter to null so a recycled holder shows
                // no old thumbnails. It then shows the empty view with a blank message and the
                // branded action colour.
                if (section.mediasArray != null && !section.mediasArray.isEmpty()) {
                    emptyView.setVisibility(View.GONE);

                    MediaGridRowAdapter adapter = new MediaGridRowAdapter(activity, LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), staticThumbSize, false, false, section.mediasArray);
                    adapter.setListener(new MediaGridRowAdapter.MediaGridRowAdapterListener() {
                        @Override
                        public void onMediaClicked(int st) {
                            // The adapter reports a position, which indexes the same list the
                            // adapter was built from.
                            onMediaClick(activity, section.mediasArray.get(st), mediaCard);
                        }
                    });

                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setAdapter(null);
                    emptyView.setVisibility(View.VISIBLE);
                    messageEmpty.setText("");
                    actionEmpty.setTextColor(Branding.clientColor);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a new sheet for the tapped item. Its listener maps each action to one handler below
     * and ignores any other action.
     */
    private void onMediaClick(FragmentActivity activity, MediaItem item, final MediaCard mediaCard) {

        mediaDetailsBottomSheet = MediaDetailsBottomSheet.newInstance(activity, item, new MediaDetailsBottomSheet.MediaDetailsBottomSheetListener() {
            @Override
            public void onAction(MediaItem item, MediaDownloadExtras extras, MediaDetailsBottomSheet.MediaDetailsAction action) {
                switch (action) {
                    case VIEWED:
                        onViewed(activity, item);
                        break;

                    case DOWNLOAD:
                        onDownload(activity, item, extras);
                        break;

                    case POST:
                        onPost(activity, item, mediaCard);
                        break;

                    case SHARE:
                        onShare(activity, item);
                        break;

                    case COPY:
                        onCopy(activity, item);
                        break;

                    default:
                        break;
                }
            }
        });
        mediaDetailsBottomSheet.show();
    }


    private void onViewed(FragmentActivity activity, MediaItem item) {
        ((StartupActivity) activity).onViewed(item);
    }

    /**
     * Share and post close the sheet before handing off; viewed, download and copy leave it open.
     */
    private void onShare(FragmentActivity activity, MediaItem item) {
        mediaDetailsBottomSheet.dismiss();
        ((StartupActivity) activity).onShare(null, item.templateId, null, false, false, null, true, 0,true);
    }

    /**
     * The card's posting restrictions, credit-purchase texts and post warning are passed with the
     * item, so they come from the card where the thumbnail was tapped.
     */
    private void onPost(FragmentActivity activity, MediaItem item, final MediaCard mediaCard) {
        mediaDetailsBottomSheet.dismiss();
        ((StartupActivity) activity).onPost(item,
                mediaCard.getDontPostToAppsArray(),
                mediaCard.getCreditPurchaseOfficeMenuValue(),
                mediaCard.getCreditPurchaseText(),
                mediaCard.getCreditPurchaseGotoButtonText(),
                mediaCard.getCreditPurchaseCloseButtonText(),
                mediaCard.getCreditPurchaseOfficeMenuSubActionValue(),
                mediaCard.getPostWarning());
    }

    private void onCopy(FragmentActivity activity, MediaItem item) {
        ((StartupActivity) activity).onCopy(item);
    }

    private void onDownload(FragmentActivity activity, MediaItem item, MediaDownloadExtras downloadExtras) {
        ((StartupActivity) activity).onDownload(item, downloadExtras);
    }
}
