package com.pridalor.nm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonPrimitive;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.about.AboutFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.campaign.CampaignFragment;
import com.pridalor.nm.view.campaign.CampaignsTimeLineFragment;
import com.pridalor.nm.view.chat.ChatListFragment;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.contactus.ContactsUsFragment;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.deprecated.MediaListFragment;
import com.pridalor.nm.view.mychallenge.MyChallengeFragment;
import com.pridalor.nm.view.myday.MyDayFragment;
import com.pridalor.nm.view.notifications.NotificationsFragment;
import com.pridalor.nm.view.profile.ProfileFragment;
import com.pridalor.nm.view.profile.ProfileOptionsFragment;
import com.pridalor.nm.view.prospects.HandlerDetailEditMemberFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberEditFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailEditFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;
import com.pridalor.nm.view.settings.SettingsFragment;
import com.pridalor.nm.view.threewaycall.ThreeWayCallListFragment;
import com.pridalor.nm.view.trainingprogram.TrainingProgramFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Hosts the fragment screens, with a left and a right sliding menu over a shared dim layer, a
 * bottom option menu and a top toolbar.
 */
public class StartupActivity extends AppCompatActivity {

    private int screenWidth = 0;

    private View leftMenu;
    private View rightMenu;
    private View bottomMenu;
    private int leftMenuWidht;
    private int rightMenuWidht;
    private View dim;
    private boolean isLeftMenuOpen = false;
    private boolean isRightMenuOpen = false;

    private Button btnApply;
    private Button btnClear;

    private String selectedOptionMenu;

    private HashMap<String, CustomClientImageView> optionMenuIcons = new HashMap<>();

    private View topToolbar;

    private boolean compareList(ArrayList<Branding.MenuOption> lhsList, ArrayList<Branding.MenuOption> rhsList) {
        if (lhsList.size() != rhsList.size()) return false;

        int counter = 0;
        for (Branding.MenuOption lhsActionMap: lhsList) {
            for (Branding.MenuOption rhsActionMap : rhsList) {
                if (lhsActionMap.action.equals(rhsActionMap.action)) {
                    // Labels are compared through their string form, so two labels with the same
                    // text count as equal whatever their types.
                    boolean lhsLabel = new JsonPrimitive(lhsActionMap.label.toString()).equals(new JsonPrimitive(rhsActionMap.label.toString()));
                    // Each field matches when both values are non-null and equal, or when both are
                    // the same reference, which covers both being null.
                    boolean lhsIcon = lhsActionMap.icon != null && rhsActionMap.icon != null && lhsActionMap.icon.equals(rhsActionMap.icon) || rhsActionMap.icon == lhsActionMap.icon;
                    boolean lhsSubAction = lhsActionMap.subAction != null && rhsActionMap.subAction != null && lhsActionMap.subAction.equals(rhsActionMap.subAction) || rhsActionMap.subAction == lhsActionMap.subAction;
                    boolean lhsArguments = lhsActionMap.arguments != null && rhsActionMap.arguments != null && lhsActionMap.arguments.equals(rhsActionMap.arguments) || rhsActionMap.arguments == lhsActionMap.arguments;
                    boolean lhsOptions = lhsActionMap.options != null && rhsActionMap.options != null && lhsActionMap.options.equals(rhsActionMap.options) || rhsActionMap.options == lhsActionMap.options;
                    boolean lhsOptionsArr = lhsActionMap.optionsArr != null && rhsActionMap.optionsArr != null && lhsActionMap.optionsArr.equals(rhsActionMap.optionsArr) || rhsActionMap.optionsArr == lhsActionMap.optionsArr;
                    String lhsTypeStr = lhsActionMap.type == null ? "" : lhsActionMap.type;
                    // A null lhs type is compared as "", so it matches an rhs type equal to "".
                    boolean lhsType = lhsTypeStr != null && rhsActionMap.type != null && lhsTypeStr.equals(rhsActionMap.type) || rhsActionMap.type == lhsTypeStr;

                    if (lhsLabel && lhsIcon && lhsSubAction && lhsArguments && lhsOptions && lhsOptionsArr && lhsType) {
                        counter++;
                    }
                    // Only the first rhs entry with the same action is checked. Its result decides
                    // this lhs entry even if a later rhs entry with that action would match. Apart
                    // from that, entry order does not matter.
                    break;
                }
            }
        }
        // True only when every lhs entry found a fully matching rhs entry. Two empty lists compare
        // equal, and lists of different sizes are rejected at the top.
        return counter == lhsList.size();
    }

    public void updateSelectedBottonOptionMenu(String uniqueAction) {
        // The selection is stored even when no icon matches it.
        selectedOptionMenu = uniqueAction;

        optionMenuIcons.entrySet().iterator();

        // Null clears every highlight.
        if (uniqueAction == null) {
            for (Map.Entry<String, CustomClientImageView> entry : optionMenuIcons.entrySet()) {
                CustomClientImageView icon = entry.getValue();
                icon.setUseClientColor(false);
            }
        } else if (optionMenuIcons.containsKey(uniqueAction)) {
            for (Map.Entry<String, CustomClientImageView> entry : optionMenuIcons.entrySet()) {
                String comparableId = entry.getKey();
                CustomClientImageView icon = entry.getValue();
                // Keys are matched with contains, so every key that includes the action text is
                // highlighted, e.g. "media" also lights a "media3" key.
                if (comparableId.contains(uniqueAction)) {
                    icon.setUseClientColor(true);
                } else {
                    icon.setUseClientColor(false);
                }
            }
        }
    }

    public void onViewRemoved() {
        Fragment fragment = FragmentUtil.getTop(this);

        // Branding is refreshed on whichever screen is now on top, before its title is set.
        if (fragment instanceof ExtFragment) {
            ExtFragment extFragment = (ExtFragment) fragment;
            if (extFragment.checkBrandingVersion()) {
                extFragment.updateBranding();
            }
        }

        // Home shows no title and is the only case that keeps its bottom-menu icon highlighted. It
        // returns before the common reset below.
        if (fragment instanceof MainViewFragment) {
            MainViewFragment mainfrag = (MainViewFragment) fragment;
            changeTitleToolbar(null);
            if (mainfrag.checkBannerVersion()) mainfrag.updateOnlyBanner();
            updateSelectedBottonOptionMenu(getActionFrom(fragment));
            return;
        } else if (fragment instanceof AlertListFragment) {
            changeTitleToolbar(((AlertListFragment) fragment).titleStr);
        } else if (fragment instanceof MemberListFragment) {
            changeTitleToolbar(((MemberListFragment) fragment).titleStr);
        } else if (fragment instanceof MemberDetailsFragment) {
            changeTitleToolbar(((MemberDetailsFragment) fragment).titleStr);
        } else if (fragment instanceof MemberEditFragment) {
            changeTitleToolbar(((MemberEditFragment) fragment).titleStr);
        }else if (fragment instanceof HandlerDetailEditMemberFragment) {
            changeTitleToolbar(((HandlerDetailEditMemberFragment) fragment).titleStr);
        } else if (fragment instanceof NotificationsFragment) {
            changeTitleToolbar(((NotificationsFragment) fragment).titleStr);
        } else if (fragment instanceof ProfileFragment) {
            changeTitleToolbar(((ProfileFragment) fragment).titleStr);
        } else if (fragment instanceof ProfileOptionsFragment) {
            changeTitleToolbar(((ProfileOptionsFragment) fragment).titleStr);
        } else if (fragment instanceof AboutFragment) {
            changeTitleToolbar(((AboutFragment) fragment).titleStr);
        } else if (fragment instanceof MediaGridFragment) {
            changeTitleToolbar(((MediaGridFragment) fragment).getTitle());
        } else if (fragment instanceof ChatListFragment) {
            changeTitleToolbar(((ChatListFragment) fragment).title);
        } else if (fragment instanceof ContactsUsFragment) {
            changeTitleToolbar(((ContactsUsFragment) fragment).titleStr);
        } else if (fragment instanceof SamplesFragment) {
            // While a temporary title is set, the toolbar title is left unchanged.
            String temptitle = ((SamplesFragment) fragment).temptitle;
            if (temptitle.isEmpty()) {
                changeTitleToolbar(((SamplesFragment) fragment).titleStr);
            }
        } else if (fragment instanceof SamplesSentDetailFragment) {
            changeTitleToolbar(((SamplesSentDetailFragment) fragment).titleStr);
        } else if (fragment instanceof SamplesSentDetailEditFragment) {
            changeTitleToolbar(((SamplesSentDetailEditFragment) fragment).titleStr);
        } else if (fragment instanceof EventListFragment) {
            changeTitleToolbar(((EventListFragment) fragment).titleStr);
        } else if (fragment instanceof EventDetailsFragment) {
            changeTitleToolbar(((EventDetailsFragment) fragment).titleStr);
        } else if (fragment instanceof WebPageFragment) {
            changeTitleToolbar(((WebPageFragment) fragment).titleStr);
        } else if (fragment instanceof ThreeWayCallListFragment) {
            changeTitleToolbar(((ThreeWayCallListFragment) fragment).titleStr);
        } else if (fragment instanceof CampaignFragment) {
            changeTitleToolbar(((CampaignFragment) fragment).titleStr);
        } else if (fragment instanceof CampaignsTimeLineFragment) {
            changeTitleToolbar(((CampaignsTimeLineFragment) fragment).titleStr);
        }

        // The top screen's action is recorded but all icons are cleared, so after a pop only home
        // shows a highlight.
        selectedOptionMenu = getActionFrom(fragment);
        updateSelectedBottonOptionMenu(null);

    }

    public void openLeftMenu() {
        try {
            if (!isLeftMenuOpen) {

                hideKeyboard();

                // The zero-length run sets alpha to 0 before the dim view becomes visible, so it
                // fades in from transparent rather than appearing at a leftover alpha.
                animateTogether(0, null, ObjectAnimator.ofFloat(dim, View.ALPHA, 0));
                dim.setVisibility(View.VISIBLE);
                animateTogether(400, null,
                        ObjectAnimator.ofFloat(dim, View.ALPHA, 1),
                        ObjectAnimator.ofFloat(leftMenu, View.X, 0));
                // The flag is set as soon as the animation starts, so a second call during the
                // slide is ignored.
                isLeftMenuOpen = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void closeLeftMenu() {
        try {
            if (isLeftMenuOpen) {

                ObjectAnimator dimg = ObjectAnimator.ofFloat(dim, View.ALPHA, 0);
                // Moving to X = -leftMenuWidht puts the menu's right edge at the screen's left
                // edge, fully out of view.
                ObjectAnimator move = ObjectAnimator.ofFloat(leftMenu, View.X, -leftMenuWidht);
                animateTogether(400, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The dim view stays visible until the fade finishes and only then
                                // leaves the layout.
                                dim.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }, dimg,
                        move);
                // The flag is cleared immediately, so openLeftMenu can run again before the close
                // animation ends.
                isLeftMenuOpen = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openRightMenu() {
        try {
            if (!isRightMenuOpen) {

                animateTogether(0, null, ObjectAnimator.ofFloat(dim, View.ALPHA, 0));
                dim.setVisibility(View.VISIBLE);
                animateTogether(400, null,
                        ObjectAnimator.ofFloat(dim, View.ALPHA, 1),
                        ObjectAnimator.ofFloat(rightMenu, View.X, screenWidth - rightMenuWidht));
                isRightMenuOpen = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeRightMenu() {
        try {
            if (isRightMenuOpen) {

                ObjectAnimator dimg = ObjectAnimator.ofFloat(dim, View.ALPHA, 0);
                // X equal to screenWidth places the menu just past the right edge.
                ObjectAnimator move = ObjectAnimator.ofFloat(rightMenu, View.X, screenWidth);
                animateTogether(400, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dim.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }, dimg,
                    move);
                isRightMenuOpen = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setViewInRightMenu(View rightMenuContent, View.OnClickListener onClickListenerApply, View.OnClickListener onClickListenerClear) {
        setViewInRightMenu(rightMenuContent, onClickListenerApply, onClickListenerClear, false);
    }

    public void setViewInRightMenu(View rightMenuContent, View.OnClickListener onClickListenerApply, View.OnClickListener onClickListenerClear, Boolean hiddenClearBtn) {
        NestedScrollView actionContent = findViewById(R.id.ns_action_scroll);
        actionContent.removeAllViews();
        actionContent.addView(rightMenuContent);
        actionContent.setBackgroundColor(Color.WHITE);
        // A null listener keeps the one already set on the button.
        if (onClickListenerApply != null) btnApply.setOnClickListener(onClickListenerApply);
        if (onClickListenerClear != null) btnClear.setOnClickListener(onClickListenerClear);
        // The clear button is always made visible here.
        hideClearButton(false);
    }

    public void clearViewInRightMenu() {
        NestedScrollView actionContent = findViewById(R.id.ns_action_scroll);
        actionContent.removeAllViews();
        // Listeners are removed so handlers from the previous content cannot run on the empty
        // panel.
        btnApply.setOnClickListener(null);

        btnClear.setOnClickListener(null);
    }

    public void setTextBtnClear(int textCode) {
        btnClear.setText(LocStringUtil.getString(this, textCode));
    }

    public void hideClearButton(boolean isHide) {
        View btn_clear = findViewById(R.id.rl_clear);
        if(isHide) {
            btn_clear.setVisibility(View.GONE);
        }
        else{
            btn_clear.setVisibility(View.VISIBLE);
        }
    }


    public void disableNavigation() {
        bottomMenu.setVisibility(View.GONE);
        topToolbar.setVisibility(View.GONE);
    }

    public void enableNavigation() {
        bottomMenu.setVisibility(View.VISIBLE);
        topToolbar.setVisibility(View.VISIBLE);
        // Badges are refreshed whenever navigation is shown again.
        showAlertBadgeCount();
        showChatBadge();
    }

    public View getBottomMenu() {
        return bottomMenu;
    }

    /**
     * Maps a screen back to its menu action, and returns "" for screens not listed here. Media
     * screens append their type, e.g. "media" plus "3" gives "media3", the same form goToAction
     * parses. If getType throws, the bare prefix is kept.
     */
    private String getActionFrom(Fragment fragment) {
        String action = "";
        if (fragment instanceof EventListFragment) {
            action = "events";
        } else if (fragment instanceof MemberListFragment) {
            action = "members";
        } else if (fragment instanceof ThreeWayCallListFragment) {
            action = "threeWayCalls";
        } else if (fragment instanceof MainViewFragment) {
            action = "home";
        } else if (fragment instanceof WebPageFragment) {
            action = "html";
        } else if (fragment instanceof AlertListFragment) {
            action = "alerts";
        } else if (fragment instanceof MediaListFragment) {
            action = "medialist";
            try {
                action += ((MediaListFragment) fragment).getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fragment instanceof MediaGridFragment) {
            action = "media";
            try {
                action += ((MediaGridFragment) fragment).getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fragment instanceof SamplesFragment) {
            action = "samples";
        } else if (fragment instanceof ChatListFragment) {
            action = "chat1";
        }
        return action;
    }

    /**
     * Opens the screen for a menu action. arguments may be a JSONObject or an ArrayList of
     * strings, and any other type is ignored. Some actions push no fragment here: startapp,
     * logout, home, closemenu, quickpdf, and html without a URL.
     */
    public void goToAction(String action, String subAction, Object arguments, String options, String type) {
        try {
            // appended to the fragment tag for actions that can open several instances
            String label = "";
            JSONObject argumentsMap = null;
            ArrayList<String> argumentsArr = null;
            if (arguments != null) {
                if (arguments instanceof JSONObject) {
                    argumentsMap = (JSONObject) arguments;
                } else if (arguments instanceof  ArrayList) {
                    argumentsArr = (ArrayList<String>) arguments;
                }
            }

            // The left menu is closed and highlighting is cleared before dispatch. Both therefore
            // happen even for actions that return early or match no branch.
            closeLeftMenu();
            Fragment f = null;
            // when true, the back stack is not cleared down to MainViewFragment
            boolean ignore = false;

            updateSelectedBottonOptionMenu(null);


            if (action.equals("events")) {
                f = new EventListFragment();
            } else if (action.equals("contactus")) {
                f = ContactsUsFragment.newInstance(options);
                ignore = true;
            } else if (action.equals("myday")) {
                f = MyDayFragment.newInstance();
            } else if (action.equals("profile")) {
                f = ProfileFragment.newInstance();
            } else if (action.equals("members")) {
                f = MemberListFragment.newInstance();
            } else if (action.equals("threeWayCalls")) {
                f = ThreeWayCallListFragment.newInstance(options);
            } else if (action.equals("aboutApp")) {
                f = new AboutFragment();
            } else if (action.startsWith("trainingprogram")) {
                String trainingProgramId;
                if (action.equals("trainingprogram")) {
                    if (subAction.isEmpty()) {
                        trainingProgramId = "1";
                    } else {
                        trainingProgramId = subAction;
                    }
                } else {
                    trainingProgramId = action.replaceAll("[^0-9]", "");
                }
                f = TrainingProgramFragment.newInstance(trainingProgramId, options, type);
                // The label makes the tag differ per id, so programs with different ids are not
                // treated as duplicates of each other.
                label = action;
            } else if (action.startsWith("alerts")) {
                f = AlertListFragment.newInstance(options);
            } else if (action.startsWith("medialist")) {
                String mediaType;
                if (action.equals("medialist")) {
                    mediaType = "1";
                } else {
                    // Non-digit characters are stripped, e.g. "medialist4" gives type "4".
                    mediaType = action.replaceAll("[^0-9]", "");
                }
                f = MediaListFragment.newInstance(mediaType, options);
                label = action;
            } else if (action.startsWith("media")) {
                String mediaType;
                if (action.equals("media")) {
                    mediaType = "1";
                } else {
                    // Trailing digits give the media type, e.g. "media3" gives "3". A bare "media"
                    // falls back to "1".
                    mediaType = action.replaceAll("[^0-9]", "");
                }
                f = MediaGridFragment.newInstance(mediaType, false, null, options, LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG), null);
                label = action;
            } else if (action.equals("samples") || action.equals("sample")) {
                f = SamplesFragment.newInstance();
            } else if (action.equals("startapp")) {
                startApp(subAction);
            } else if (action.contains("chat")) {
                f = ChatListFragment.newInstance();
            } else if (action.equals("settings")) {
                f = SettingsFragment.newInstance();
            } else if (action.equals("notifications")) {
                f = NotificationsFragment.newInstance(options);
                ignore = true;
            } else if (action.startsWith("challenge")) {
                String trainingProgramId;
                if (action.equals("challenge")) {
                    if (subAction.isEmpty()) {
                        trainingProgramId = "1";
                    } else {
                        trainingProgramId = subAction;
                    }
                } else {
                    trainingProgramId = action.replaceAll("[^0-9]", "");
                }
                f = MyChallengeFragment.newInstance(trainingProgramId, options, -1);
                label = action;
            } else if (action.equals("campaigns")) {
                f = CampaignFragment.newInstance(options);
            } else if (action.contains("html")) {
                // With a URL in subAction, the page opens in-app and keeps the back stack.
                // Otherwise getWebPage is called with the upper-cased action and this method
                // returns.
                if (subAction != null && !(subAction.length() == 0) && Lib.isStringUrl(subAction)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("webScreenLoadUrl", subAction);
                    if (argumentsMap != null) {
                        if (arguments != null)
                            bundle.putSerializable("options", Lib.jsonObjectToStringArray(argumentsMap));
                    } else if (argumentsArr != null) {
                        for (String arg : argumentsArr) {
                            if (arg.equals("NOBACKBUTTON")) {
                                bundle.putBoolean("webViewDisableBack", false);
                                break;
                            }
                        }
                    }
                    if (options != null && !options.isEmpty()) {
                        bundle.putString("webViewTitle", options);
                    }
                    f = new WebPageFragment();
                    f.setArguments(bundle);
                    label = action;
                    ignore = true;
                } else {
                    getWebPage(action.toUpperCase(), options, true, false, argumentsArr, null);
                    return;
                }
            } else if (action.contains("exthtml")) {
                if (subAction != null && subAction.length() > 0 && Lib.isStringUrl(subAction)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subAction));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Lib.ShowAlertDialog(this, "", LocStringUtil.getString(this, R.string.NO_BROWSER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG), null);
                    }
                } else {
                    getWebPage(action.toUpperCase(), options, true, false, argumentsArr, null);
                    return;
                }
            } else if (action.startsWith("quickpdf")) {
                // This only starts a download behind a progress indicator, and no screen is
                // pushed.
                Lib.ShowProgress(this);
                Lib.DownloadPdfFromUrl(this, subAction, Lib.getPdfFilenameFromUrl(this, subAction), "msgPdfFileReady");
                return;
            } else if (action.equals("logout")) {
                showLogout();
                return;
            } else if (action.equals("closemenu") || action.equals("home")) {
                goHome();
                return;
            }

            if (f != null) {
                try {
                    Fragment topF = FragmentUtil.getTop(this);
                    // The tag is the class simple name, plus "_" and the label when there is one,
                    // e.g. "MediaGridFragment_media3". If the top fragment already has that tag,
                    // the call returns and nothing is pushed, so repeated taps do not stack the
                    // same screen.
                    String tag = f.getClass().getSimpleName();
                    if (label != null && !label.isEmpty()) tag += "_" + label;
                    if (topF != null && topF.getTag() != null && topF.getTag().equals(tag)) return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!ignore) {
                    FragmentUtil.removeUntilClassNameV2(this, "MainViewFragment");
                }
                if (!label.isEmpty()) {
                    FragmentUtil.add(this, f, label, true);
                } else {
                    FragmentUtil.add(this, f, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
