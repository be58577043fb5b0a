/*
 * Shows one challenge in two stages. First it fills a header from the ChallengesItem and
 * GeneralCards passed to newInstance: badge, title, description, and either the earned date or the
 * expiry date and progress bar. On the first onResume it asks the server for the challenge detail.
 * The parsed reply replaces challengesItem, and initTabs then builds a ViewPager2 with a tasks or
 * leaderboard page and a history page. The post button builds a plain-text ACTION_SEND intent and
 * opens an app chooser. Request failures go through onFailure, and onbackRefresh passes a tab
 * page's refresh to the host listener before the fragment is removed.
 */
package com.pridalor.nm.view.mychallenge;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.model.message.MyChallengeDetailMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.mychallenge.adapters.PagerMyChallengeViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyChallengeDetailFragment extends ExtFragment implements MyChallengeDetailTabFragment.MyChallengeDetailTabFragmentListener {
  
  /**
   * Stays null until setListener is called; onbackRefresh dereferences it without a check.
   */
  private MyChallengeDetailFragmentListener listener;
  /**
   * Set in onAttach and cleared in onDestroy; colors, localized strings, the service helper and
   * the share chooser all read it.
   */
  private FragmentActivity activity;
  /**
   * Kept so that onDestroy can stop a request that is still in flight.
   */
  private ServiceApiHelper serviceApiHelper;
  /**
   * Starts as the copy passed in the arguments and is replaced by the server's "Challenge" object
   * in getMyChallengeDetail.
   */
  private ChallengesItem challengesItem;
  private GeneralCards generalCards;
  /**
   * Set true in each onCreateView so that onResume sends the detail request once per created view,
   * not on every resume.
   */
  private boolean firstOnResume;
  /**
   * Holds whichever list backs the first page: the tasks, or the leaderboard when tasks is null.
   */
  private ArrayList itemsTaskLeading;
  private String country;
  private String languaje;

  /**
   * Pages handed to the pager adapter; configViewPager clears and rebuilds it.
   */
  private final ArrayList<Fragment> listFragments = new ArrayList<>();

  public MyChallengeDetailFragment() {
    // Required empty public constructor
  }

  /**
   * The keys written here must match the ones read back in onCreateView; because the values travel
   * in the Bundle, they are restored when the fragment is recreated.
   */
  public static MyChallengeDetailFragment newInstance(ChallengesItem challengesItem, GeneralCards generalCards, String country, String languaje) {
    MyChallengeDetailFragment fragment = new MyChallengeDetailFragment();
    Bundle args = new Bundle();
    args.putParcelable("challengesItem", challengesItem);
    args.putParcelable("generalCards", generalCards);
    args.putString("country", country);
    args.putString("languaje", languaje);
    fragment.setArguments(args);
    return fragment;
  }

  public void setListener(MyChallengeDetailFragmentListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parentView = inflater.inflate(R.layout.fragment_my_challenge_detail, container, false);
    onProgress();
    // Arguments must be read before initViews, which dereferences challengesItem and generalCards
    // without null checks.
    if (getArguments() != null) {
      challengesItem = getArguments().getParcelable("challengesItem");
      generalCards = getArguments().getParcelable("generalCards");
      country = getArguments().getString("country");
      languaje = getArguments().getString("languaje");
    }
    firstOnResume = true;
    parentView.findViewById(R.id.iv_back_detail).setOnClickListener(v -> onBackPressed());
    initViews();
    return parentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (firstOnResume) {
      firstOnResume = false;
      getMyChallengeDetail();
    }
  }

  @SuppressLint("SetTextI18n")
  private void initViews() {
    ImageView img_badge = parentView.findViewById(R.id.img_badge);
    RelativeLayout rel_progress_or_date = parentView.findViewById(R.id.rel_progress_or_date);
    View view_progress_container = parentView.findViewById(R.id.view_progress_container);
    View view_progress = parentView.findViewById(R.id.view_progress);
    View view_percent = parentView.findViewById(R.id.view_percent);
    TextView tv_earned_date = parentView.findViewById(R.id.tv_earned_date);
    TextView tv_title = parentView.findViewById(R.id.tv_title);
    TextView tv_details = parentView.findViewById(R.id.tv_details);
    TextView tv_expiration_date = parentView.findViewById(R.id.tv_expiration_date);
    View ll_post_share_parent = parentView.findViewById(R.id.ll_post_share_parent);
    View rl_share = parentView.findViewById(R.id.rl_share);
    View rl_post = parentView.findViewById(R.id.rl_post);
    View rl_copy = parentView.findViewById(R.id.rl_copy);

    ImageView iv_share = parentView.findViewById(R.id.iv_share);
    ImageView iv_post = parentView.findViewById(R.id.iv_post);
    ImageView iv_copy = parentView.findViewById(R.id.iv_copy);
    ImageViewCompat.setImageTintList(iv_share, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blackNight)));
    ImageViewCompat.setImageTintList(iv_post, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blackNight)));
    ImageViewCompat.setImageTintList(iv_copy, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blackNight)));

    // Only the post action stays visible, and zeroing its left margin lets it sit at the start of
    // its row.
    rl_copy.setVisibility(View.GONE);
    rl_share.setVisibility(View.GONE);
    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) rl_post.getLayoutParams();
    linearLayoutParams.leftMargin = 0;

    // The badge side is derived from 40% of the screen width scaled by the thumbnail's
    // height/width ratio, e.g. 1080 px wide gives 432, and a 100x200 (h x w) thumbnail gives 216,
    // so the badge becomes 216x216. Float.parseFloat throws if either thumbnail dimension is null
    // or not numeric.
    int stretchWidth = (Resources.getSystem().getDisplayMetrics().widthPixels * 40) / 100;
    int stretchHeight = (int) ((Float.parseFloat(challengesItem.getThumbnailHeight()) / Float.parseFloat(challengesItem.getThumbnailWidth())) * stretchWidth);
    img_badge.getLayoutParams().width = stretchHeight;
    img_badge.getLayoutParams().height = stretchHeight;
    Lib.loadImage(img_badge, challengesItem.getThumbnailUrl());
    tv_title.setText(challengesItem.getName());
    tv_details.setText(challengesItem.getDescription());
    rel_progress_or_date.setVisibility(View.GONE);

    // A challenge counts as completed if it is flagged 1, or if it has at least one task and every
    // task is done. The post/share row appears only for the flag, not for "all tasks done".
    if (challengesItem.getChallengeCompleted() == 1 || (challengesItem.getCompletedTasks() > 0 && challengesItem.getCompletedTasks() == challengesItem.getTotalTasks())) {
      //COMPLETED
      img_badge.setAlpha(1);
      view_progress_container.setVisibility(View.GONE);
      if (challengesItem.getChallengeCompleted() == 1)
        ll_post_share_parent.setVisibility(View.VISIBLE);
      tv_expiration_date.setVisibility(View.GONE);
      tv_earned_date.setVisibility(View.GONE);
      // The date row becomes visible only when there is an earned date to show.
      if (challengesItem.getEarnedOnDate() != null && !challengesItem.getEarnedOnDate().isEmpty()) {
        rel_progress_or_date.setVisibility(View.VISIBLE);
        tv_earned_date.setVisibility(View.VISIBLE);
        tv_earned_date.setText(LocStringUtil.getString(activity, R.string.EARNED_LBL) + " " + Lib.DateTimeStringToLocalPrintable2(challengesItem.getEarnedOnDate()));
      }
    } else {
      //NOT COMPLETED
      view_progress_container.setVisibility(View.VISIBLE);
      ll_post_share_parent.setVisibility(View.GONE);
      tv_expiration_date.setVisibility(View.GONE);
      tv_earned_date.setVisibility(View.GONE);
      if (challengesItem.getExpirationDate() != null && !challengesItem.getExpirationDate().isEmpty()) {
        tv_expiration_date.setVisibility(View.VISIBLE);
        tv_expiration_date.setText(LocStringUtil.getString(activity, R.string.EXPIRED_LBL_TAG) + " " + Lib.DateTimeStringToLocalPrintable2(challengesItem.getExpirationDate()));
      }
      if (challengesItem.getCompletedTasks() > 0 && challengesItem.getTotalTasks() > 0) {
        rel_progress_or_date.setVisibility(View.VISIBLE);
        // getProgressOpacity is a percentage, so 40 becomes an alpha of 0.4.
        img_badge.setAlpha((float) generalCards.getProgressOpacity() / 100);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Branding.clientColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Lib.converDpToPixel(activity, 12));
        view_percent.setBackground(drawable);
        // The bar track takes the badge width, and the fill is the completed share of that width
        // minus 4 dp, in integer arithmetic. For example, 3 of 4 tasks with a 216 px track and 12
        // px for 4 dp gives (3*204)/4 = 153 px.
        view_progress.getLayoutParams().width = stretchHeight;
        view_percent.getLayoutParams().width = ((challengesItem.getCompletedTasks() * (stretchHeight - Lib.converDpToPixel(activity, 4))) / challengesItem.getTotalTasks());
      } else {
        view_progress.getLayoutParams().width = 0;
        view_percent.getLayoutParams().width = 0;
        img_badge.setAlpha((float) generalCards.getProgressOpacity() / 100);
      }
    }

    rl_post.setOnClickListener(view -> callPost(challengesItem));
  }

  /**
   * Called only from initTabs, after itemsTaskLeading has been set from the server copy of
   * challengesItem.
   */
  private void configViewPager(TabLayout tabLayout, ViewPager2 vp) {
    listFragments.clear();
    if (itemsTaskLeading != null && !itemsTaskLeading.isEmpty()) {
      // Only a tasks page registers this fragment as its listener, so onbackRefresh can only
      // arrive from that page.
      if (challengesItem.getTasks() != null) {
        MyChallengeDetailTabFragment fragment = MyChallengeDetailTabFragment.newTasksInstance(challengesItem.getTasks(), generalCards);
        fragment.setListener(this);
        listFragments.add(fragment);
      } else {
        // Sorts the leaderboard in place by its elements' natural order before the page gets it.
        Collections.sort(challengesItem.getLeaderBoard());
        listFragments.add(MyChallengeDetailTabFragment.newLeaderBoardInstance(challengesItem.getLeaderBoard()));
      }
    }
    if (!challengesItem.getHistory().isEmpty()) {
      listFragments.add(MyChallengeDetailTabFragment.newHistoryInstance(challengesItem.getHistory()));
    }
    PagerMyChallengeViewAdapter mAdapter = new PagerMyChallengeViewAdapter(getChildFragmentManager(), getLifecycle(), listFragments);
    vp.setAdapter(mAdapter);
    // Swiping is disabled, so pages change only through tab taps.
    vp.setUserInputEnabled(false);

    // Position 0 is labelled tasks or leaderboard even when that page was skipped and history is
    // first. In that history-only case initTabs hides the TabLayout and shows its own heading, so
    // that label is never seen.
    new TabLayoutMediator(tabLayout, vp, (tab, position) -> {
      if (position == 0) {
        if (challengesItem.getTasks() != null) {
          tab.setText(LocStringUtil.getString(activity, R.string.TASKS_LBL_TAG));
        } else {
          tab.setText(LocStringUtil.getString(activity, R.string.LEADERBOARD_LBL_TAG));
        }
      } else {
        tab.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));
      }
    }).attach();

    tabLayout.setTabRippleColor(null);
  }

  @Override
  public void onBackPressed() {
    FragmentUtil.remove(activity);
  }

  @Override
  public void onDestroy() {
    // Stopping the call keeps the callback from running against the references nulled below.
    if (serviceApiHelper != null)
      serviceApiHelper.stopCall();
    serviceApiHelper = null;
    activity = null;
    challengesItem = null;
    generalCards = null;
    listener = listener;
    super.onDestroy();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // activity is assigned only for a FragmentActivity context; initViews runs after attach and
    // relies on it being set.
    if (context instanceof FragmentActivity) {
      activity = (FragmentActivity) context;
    }
  }

  private void callPost(ChallengesItem challengesItem) {
    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.setType("text/plain");
      // With neither a message nor a URL nothing is shared, and the method returns before the
      // chooser.
      if (challengesItem.getPostMessage() == null && challengesItem.getPostUrl() == null) {
        return;
      }
      String postMessage = "";
      String subjectCallMessage = "";

      if (challengesItem.getPostMessage() != null)
        postMessage = challengesItem.getPostMessage();

      if (challengesItem.getPostUrl() != null) {
        if (challengesItem.getPostMessage() != null && !challengesItem.getPostMessage().isEmpty())
          subjectCallMessage = challengesItem.getPostMessage() + "\n";

        subjectCallMessage = subjectCallMessage + challengesItem.getPostUrl();
      }
      intent.putExtra(Intent.EXTRA_TEXT, subjectCallMessage);
      intent.putExtra(Intent.EXTRA_SUBJECT, postMessage);
      intent.putExtra(Intent.EXTRA_TITLE, postMessage);

      Globals.isOtherActivityInFront = true;
      callPostMessage(challengesItem.getChallengeId());

      Intent chooser = customChooserIntent(activity, intent, null, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
      activity.startActivity(chooser);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void callPostMessage(int challengeId) {
  }

  /**
   * On API 24+ the system chooser is kept, and resolved activities whose package name contains any
   * given exception substring are excluded. With null exceptions, as callPost passes, the exclude
   * list is empty. Older versions use the legacy path, which matches package names exactly.
   */
  private Intent customChooserIntent(Context context, Intent intent, ArrayList<String> packageNameExceptions, String shareDialogTitle) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Intent chooserIntent = Intent.createChooser(intent, shareDialogTitle);
      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
      if (availableActivities.isEmpty()) {
        return chooserIntent;
      }
      List<ComponentName> excludedComponents = new ArrayList<>();
      for (ResolveInfo resolveInfo : availableActivities) {
        if (packageNameExceptions != null) {
          for (String exclude : packageNameExceptions) {
            if (resolveInfo.activityInfo.packageName.contains(exclude)) {
              excludedComponents.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
              break;
            }
          }
        }
      }
      chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents.toArray(new Parcelable[0]));
      return chooserIntent;
    } else {
      return customChooserIntentLegacy(context, intent, packageNameExceptions, shareDialogTitle);
    }
  }

  /**
   * Builds one explicit copy of the share intent per resolved activity, sorted by label, as a
   * workaround on versions without EXTRA_EXCLUDE_COMPONENTS.
   */
  private Intent customChooserIntentLegacy(Context context, Intent intent, List<String> packageNameExceptions, String shareDialogTitle) {
    List<Intent> targetedShareIntents = new ArrayList<>();
    List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
    Intent chooserIntent;
    // The activities are resolved with a bare intent carrying only the action and MIME type; the
    // real intent with its extras is cloned for each target later.
    Intent dummy = new Intent(intent.getAction());
    dummy.setType(intent.getType());
    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(dummy, 0);
    if (!resInfo.isEmpty()) {
      for (ResolveInfo resolveInfo : resInfo) {
        // Entries without activityInfo, and packages listed exactly in the exceptions, are
        // skipped.
        if (resolveInfo.activityInfo == null || packageNameExceptions != null && packageNameExceptions.contains(resolveInfo.activityInfo.packageName)) continue;
        HashMap<String, String> info = new HashMap<>();
        info.put("packageName", resolveInfo.activityInfo.packageName);
        info.put("className", resolveInfo.activityInfo.name);
        info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
        intentMetaInfo.add(info);
      }

      if (!intentMetaInfo.isEmpty()) {
        // Sort the apps by their Name
        Collections.sort(
            intentMetaInfo,
            (map1, map2) -> {
              String n1 = map1.get("simpleName");
              String n2 = map2.get("simpleName");

              if (n1 != null && n2 != null)
                return n1.compareTo(n2);
              else
                return -1;
            });
        for (HashMap<String, String> metaInfo : intentMetaInfo) {
          Intent targetedShareIntent = (Intent) intent.clone();
          targetedShareIntent.setPackage(metaInfo.get("packageName"));
          String packageName = metaInfo.get("packageName");
          String className = metaInfo.get("className");
          if (packageName != null && className != null) {
            targetedShareIntent.setClassName(packageName, className);
          }
          targetedShareIntents.add(targetedShareIntent);
        }
        // The last targeted intent becomes the chooser's main intent and the rest go in as
        // EXTRA_INITIAL_INTENTS, so each target appears once.
        chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), shareDialogTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
        return chooserIntent;
      }
    }
    // If nothing resolves, or every entry was skipped, a plain chooser over the original intent is
    // returned.
    return Intent.createChooser(intent, shareDialogTitle);
  }

  private void initTabs() {
    TabLayout tabLayout = parentView.findViewById(R.id.tab_task_history);
    ViewPager2 vp = parentView.findViewById(R.id.vp_task_history);
    TextView tv_tab_layout = parentView.findViewById(R.id.tv_tab_layout);

    // Tasks take priority; the leaderboard is used only when the challenge has no tasks list.
    itemsTaskLeading = challengesItem.getTasks() == null ? challengesItem.getLeaderBoard() : challengesItem.getTasks();
    configViewPager(tabLayout, vp);
    // Four layouts follow. With both lists empty, the whole section is hidden. With both present,
    // the tabs are shown. With only one present, the tab strip is hidden and tv_tab_layout shows
    // that page's title above the single page.
    if (challengesItem.getHistory().isEmpty() && itemsTaskLeading.isEmpty()) {
      tabLayout.setVisibility(View.GONE);
      vp.setVisibility(View.GONE);
      tv_tab_layout.setVisibility(View.GONE);
    } else if (!challengesItem.getHistory().isEmpty() && !itemsTaskLeading.isEmpty()) {
      tabLayout.setVisibility(View.VISIBLE);
      vp.setVisibility(View.VISIBLE);
      tv_tab_layout.setVisibility(View.GONE);
    } else if (!challengesItem.getHistory().isEmpty()) {
      tabLayout.setVisibility(View.GONE);
      vp.setVisibility(View.VISIBLE);
      tv_tab_layout.setVisibility(View.VISIBLE);
      tv_tab_layout.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));
    } else if (!itemsTaskLeading.isEmpty()) {
      tabLayout.setVisibility(View.GONE);
      vp.setVisibility(View.VISIBLE);
      tv_tab_layout.setVisibility(View.VISIBLE);
      if (challengesItem.getTasks() != null) {
        tv_tab_layout.setText(LocStringUtil.getString(activity, R.string.TASKS_LBL_TAG));
      } else {
        tv_tab_layout.setText(LocStringUtil.getString(activity, R.string.LEADERBOARD_LBL_TAG));
      }
    }
  }

  private void getMyChallengeDetail() {
    // The request carries the challenge id together with the country and language taken from the
    // arguments.
    RequestObject requestObject = new RequestObject(MyChallengeDetailMessage.create(challengesItem.getChallengeId(), country, languaje), Constants.MsgTypeMyChallengeDetail);
    serviceApiHelper = ServiceApiHelper.getInstance(activity);
    serviceApiHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {

      @Override
      public void onMsgReceive(JSONObject object) {
        // onReady runs before parsing, so a parse failure still reaches onFailure after the
        // progress state has ended.
        MyChallengeDetailFragment.this.onReady();
        Gson gson = new Gson();
        try {
          JSONObject jsonObject = object.getJSONObject("Challenge");
          // Only the tabs are rebuilt from the server copy; the header set by initViews keeps
          // showing the argument data.
          challengesItem = gson.fromJson(jsonObject.toString(), ChallengesItem.class);
          MyChallengeDetailFragment.this.initTabs();
        } catch (Exception e) {
          e.printStackTrace();
          MyChallengeDetailFragment.this.onFailure();
        }
      }

      @Override
      public void onMsgFailure(String msg) {
        MyChallengeDetailFragment.this.onFailure();
      }

      @Override
      public void onHttpFailure() {
        MyChallengeDetailFragment.this.onFailure();
      }
    });
  }

  private void onFailure() {
    try {
      // The error dialog is shown only while the app's activity is visible; otherwise the
      // ExtFragment flag pendingPop is set instead.
      if (NmApplication.isActivityVisible()) {
        onReady();
        Lib.RemoveProgress();
        Lib.ShowErrorAlertDialog(activity, null, false);
      } else {
        pendingPop = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Relays a refresh from a tab page and goes back; the refreshed list opens this challenge again.
   * setListener must have been called before this.
   */
  @Override
  public void onbackRefresh() {
    listener.refreshChallangeList();
    onBackPressed();
  }


  /**
   * Implemented by the host that registers itself through setListener.
   */
  public interface MyChallengeDetailFragmentListener {
    void refreshChallangeList();
  }
}
