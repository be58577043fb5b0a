/*
 * Binds challenge thumbnails into a RecyclerView row whose width is a fixed share of the screen,
 * and shows each challenge's progress and post/share controls. setList flattens the challenges of
 * several categories, while setListChallenges takes a flat list; both also set the opacity used
 * for unfinished challenges. onBindViewHolder sizes each row, picks one of several visual states
 * from the completion counts and wires row taps to the listener. Tapping the post control builds a
 * plain-text ACTION_SEND intent and launches a chooser, using exclude-components on API 24+ and a
 * hand-built sorted target list below that.
 */
package com.pridalor.nm.view.mychallenge.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.challenge.CategoriesItem;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are bound only after setList or setListChallenges has filled the list and set opacity.
 */
public class MyChallengeAdapter extends RecyclerView.Adapter<MyChallengeAdapter.ViewHolderAlert> {

    /**
     * Holds challenges only; the category grouping is discarded when flattening.
     */
    private final ArrayList<ChallengesItem> list = new ArrayList<>();
    private final FragmentActivity activity;
    private int idCategory;
    private final MyChallengeListAdapterListener listener;
    /**
     * Alpha for challenges that are not finished, as lucent/100; for example 40 gives 0.4. It
     * stays 0f until a setter runs.
     */
    private float opacity;

    public MyChallengeAdapter(FragmentActivity activity, MyChallengeListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public ViewHolderAlert onCreateViewHolder(ViewGroup parent, int viewType) {
        Context mainContext = parent.getContext();
        LayoutInflater mainInflater = LayoutInflater.from(mainContext);
        View v = mainInflater.inflate(R.layout.row_item_challenge, parent, false);
        return new ViewHolderAlert(v);
    }

    /**
     * The progress bar shape reads Branding.clientColor during binding, so rebinding every row
     * applies a changed brand colour.
     */
    public void changeColorBranding() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolderAlert viewHolder, final int position) {

        // Any exception in the block, such as a non-numeric thumbnail size, is printed, and the
        // remaining steps for that row are skipped.
        try {

            final ChallengesItem challenge = list.get(position);

            // Worked numbers: with a screen 1080 px wide, lucentWidth is 20*1080/100 = 216. A
            // thumbnail 300 high by 200 wide gives a ratio of 1.5 and imgWidth 324, so the image
            // height is 300*324/200 = 486. The row itself is 1080*30/100 = 324 wide.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int lucent = 20;
            int lucentWidth = lucent * displayMetrics.widthPixels / 100;
            float size = Float.parseFloat(challenge.getThumbnailHeight()) / Float.parseFloat(challenge.getThumbnailWidth());
            int imgWidth = (int) (size * lucentWidth);

            viewHolder.parent.getLayoutParams().width = displayMetrics.widthPixels * 30 / 100;
            viewHolder.imgChallenge.getLayoutParams().width = imgWidth;
            viewHolder.imgChallenge.getLayoutParams().height = Integer.parseInt(challenge.getThumbnailHeight()) * imgWidth/ Integer.parseInt(challenge.getThumbnailWidth());

            // A challenge flagged completed always shows at full alpha with both the post and
            // share controls and no progress bar.
            if(challenge.getChallengeCompleted() == 1) {
                viewHolder.viewPercent.setVisibility(View.GONE);
                viewHolder.viewFullPercent.setVisibility(View.GONE);
                viewHolder.imgChallenge.setAlpha(1f);
                viewHolder.llPostShareContainer.setVisibility(View.VISIBLE);
                viewHolder.rlPost.setVisibility(View.VISIBLE);
            } else {
                // No tasks and no completed tasks look the same: dimmed image, no progress and no
                // controls.
                if (challenge.getTotalTasks() == 0) {
                    viewHolder.viewPercent.setVisibility(View.GONE);
                    viewHolder.viewFullPercent.setVisibility(View.GONE);
                    viewHolder.imgChallenge.setAlpha(opacity);
                    viewHolder.llPostShareContainer.setVisibility(View.GONE);
                    viewHolder.rlPost.setVisibility(View.GONE);
                } else if (challenge.getCompletedTasks() == 0) {
                    viewHolder.viewPercent.setVisibility(View.GONE);
                    viewHolder.viewFullPercent.setVisibility(View.GONE);
                    viewHolder.imgChallenge.setAlpha(opacity);
                    viewHolder.llPostShareContainer.setVisibility(View.GONE);
                    viewHolder.rlPost.setVisibility(View.GONE);
                } else if (challenge.getCompletedTasks() == challenge.getTotalTasks()) {
                    viewHolder.viewPercent.setVisibility(View.GONE);
                    viewHolder.viewFullPercent.setVisibility(View.GONE);
                    viewHolder.imgChallenge.setAlpha(1f);
                    viewHolder.llPostShareContainer.setVisibility(View.GONE);
                    viewHolder.rlPost.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.llPostShareContainer.setVisibility(View.GONE);
                    viewHolder.rlPost.setVisibility(View.GONE);
                    viewHolder.viewPercent.setVisibility(View.VISIBLE);
                    viewHolder.viewFullPercent.setVisibility(View.VISIBLE);
                    viewHolder.imgChallenge.setAlpha(opacity);

                    // A new rounded rectangle in the current brand colour is built on every bind
                    // of a partly done row.
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(Branding.clientColor);
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setCornerRadius(Lib.converDpToPixel(activity, 3));
                    viewHolder.viewPercent.setBackground(shape);

                    viewHolder.rlProgressContainer.getLayoutParams().width = imgWidth;
                    viewHolder.viewFullPercent.getLayoutParams().width = imgWidth;

                    // Adding 0.0 forces floating-point division, so 3 of 4 tasks gives 0.75
                    // instead of 0. With imgWidth 324 and 2 dp = 6 px, the filled width is
                    // 0.75*318 = 238.5, truncated to 238.
                    double percent = 0.0 + challenge.getCompletedTasks();
                    percent = percent / challenge.getTotalTasks();
                    percent *= Math.abs(imgWidth - Lib.converDpToPixel(activity,2));

                    viewHolder.viewPercent.getLayoutParams().width = (int) percent;
                }
            }

            viewHolder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (listener != null) {
                        // The position captured at bind time is what the listener receives.
                        listener.onMyChallengeSelected(challenge,position, Gesture.SINGLE_CLICK);
                    }
                }
            });
            Lib.loadImage(viewHolder.imgChallenge, challenge.getThumbnailUrl());
            viewHolder.tvLabel.setText(challenge.getName());
            // Registered for every state, but the post view is visible only in the two fully done
            // states.
            viewHolder.rlPost.setOnClickListener(view -> callPost(challenge));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public enum Gesture {
        SINGLE_CLICK,LONG_CLICK
    }

    public interface MyChallengeListAdapterListener {
        void onMyChallengeSelected(ChallengesItem challengesItem, int position, Gesture gesture);
    }

    /**
     * Challenges are appended in category order, then in each category's own order.
     */
    public void setList(List<CategoriesItem> list, int lucent) {
        this.list.clear();
        for (CategoriesItem item : list) {
            this.list.addAll(item.getChallenges());
        }
        this.opacity = lucent / 100f;
        notifyDataSetChanged();
    }

    public void setListChallenges(List<ChallengesItem> list, int lucent) {
        this.list.clear();
        this.list.addAll(list);
        this.opacity = lucent / 100f;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views once, so binding does no lookups.
     */
    static class ViewHolderAlert  extends RecyclerView.ViewHolder {
        View llPostShareContainer;
        View rlPost;
        private final View mainView;
        private RelativeLayout parent;
        private ImageView imgChallenge;
        private TextView tvLabel;
        private View viewFullPercent;
        private View viewPercent;
        private RelativeLayout rlProgressContainer;

        ViewHolderAlert(View v) {
            super(v);
            parent = (RelativeLayout) v.findViewById(R.id.parent);
            imgChallenge = (ImageView) v.findViewById(R.id.img_challenge);
            tvLabel = (TextView) v.findViewById(R.id.tv_label);
            viewFullPercent = v.findViewById(R.id.view_full);
            viewPercent = v.findViewById(R.id.view_percent_complete);
            rlProgressContainer = (RelativeLayout) v.findViewById(R.id.rl_progress_container);
            llPostShareContainer = v.findViewById(R.id.ll_post_share_parent);
            rlPost = v.findViewById(R.id.rl_post);
            this.mainView = itemView;
        }
    }

    /**
     * Nothing happens when both the post message and the URL are null. The subject and title are
     * the message. The body is "M\nU" for message M and URL U, just U when the message is null or
     * empty, and "" when the URL is null.
     */
    private void callPost(ChallengesItem item) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            if (item.getPostMessage() != null || item.getPostUrl() != null) {
                String body = "";
                String subject = "";

                if (item.getPostMessage() != null) {
                    subject = item.getPostMessage();
                }
                if (item.getPostUrl() != null) {
                    if (item.getPostMessage() != null &&
                            !item.getPostMessage().isEmpty()) {
                        body = item.getPostMessage() + "\n";
                    }
                    body += item.getPostUrl();
                }
                shareIntent.putExtra("android.intent.extra.TEXT", body);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TITLE, subject);
                // The global flag is raised before the chooser starts, marking that another
                // activity is coming to the front.
                Globals.isOtherActivityInFront = true;
                callPostMessage(item.getChallengeId());
                Intent chooser = customChooserIntent(activity, shareIntent,  null, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
                activity.startActivity(chooser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callPostMessage(int challengeId) {
    }

    /**
     * On API 24+, the system chooser is used, and every resolved activity whose package name
     * contains an entry of excludePackages is added to EXTRA_EXCLUDE_COMPONENTS. callPost passes
     * null, so that array stays empty. If nothing resolves, the bare chooser is returned without
     * the extra.
     */
    private Intent customChooserIntent(Context context, Intent intent, ArrayList<String> excludePackages, String title) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Use new API level 24 (Android 7.0)
            Intent chooser = Intent.createChooser(intent, title);
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities.isEmpty()) {
                return chooser;
            }
            List<ComponentName> targets = new ArrayList();
            for (ResolveInfo ri : activities) {
                if(null != excludePackages) {
                    for (String packageName : excludePackages) {
                        if (ri.activityInfo.packageName.contains(packageName)) {
                            targets.add(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                            break;
                        }
                    }
                }
            }

            // Convert the list into an array to pass as extras, then add it to the chooser intent
            Parcelable[] array = targets.toArray(new Parcelable[0]);
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, array);
            return chooser;

        } else {
            // Call deprecated method for devices that don't yet run API Level 24
            return customChooserIntentLegacy(context, intent, excludePackages, title);
        }
    }

    /**
     * Resolution uses only the action and MIME type, so extras do not change which apps are found.
     * Entries with no activityInfo, or whose package is exactly in mBlackList, are skipped. Each
     * remaining app gets a clone of mIntent pinned to its class, sorted by label. When either
     * label is null, the comparator returns -1.
     */
    private Intent customChooserIntentLegacy(Context mContext, Intent mIntent, List<String> mBlackList, String title) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
        Intent chooserIntent = null;

        Intent dummyIntent = new Intent(mIntent.getAction());
        dummyIntent.setType(mIntent.getType());
        List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(dummyIntent, 0);
        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resInfo : resolveInfoList) {
                if (resInfo.activityInfo == null
                        || (mBlackList != null && mBlackList.contains(resInfo.activityInfo.packageName))) {
                    continue;
                }

                HashMap<String, String> info = new HashMap<>();
                info.put("packageName", resInfo.activityInfo.packageName);
                info.put("className", resInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resInfo.activityInfo.loadLabel(mContext.getPackageManager())));
                intentMetaInfo.add(info);
            }

            if (!intentMetaInfo.isEmpty()) {
                // sorting for nice readability
                Collections.sort(intentMetaInfo, (map, map2) -> {
                    String sK1 = map.get("simpleName");
                    String sK2 = map2.get("simpleName");
                    return ((sK1 != null) && (sK2 != null)) ? sK1.compareTo(sK2) : -1;
                });

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    Intent targetedShareIntent = (Intent) mIntent.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    String packageName = metaInfo.get("packageName");
                    String className = metaInfo.get("className");
                    if (packageName != null && className != null) {
                        targetedShareIntent.setClassName(packageName, className);
                    }
                    targetedShareIntents.add(targetedShareIntent);
                }

                // The last intent after sorting becomes the chooser's main target and the rest
                // become initial intents. For apps labelled A, B and C, C is the target while A
                // and B are extras.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), title);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            }
        }
        // When no app resolved, or all were skipped, a plain chooser over the original intent is
        // used.
        if(null == chooserIntent) {
            chooserIntent = Intent.createChooser(mIntent, title);
        }
        return chooserIntent;
    }

}
