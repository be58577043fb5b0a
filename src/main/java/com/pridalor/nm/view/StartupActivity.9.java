package com.pridalor.nm.view;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.GroupChatPermissionMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose menus, toolbar and bottom bar are all driven by the Branding configuration.
 */
public class StartupActivity extends AppCompatActivity {
    /**
     * Used as the bottom bar divisor and as the right menu's off-screen X. It stays 0 until
     * assigned.
     */
    private int screenWidth = 0;
    private int leftMenuWidht;
    private int rightMenuWidht;
    /**
     * Bottom bar icons keyed by menu action, filled while the bar is built.
     */
    private HashMap<String, CustomClientImageView> optionMenuIcons = new HashMap<>();
    private String selectedOptionMenu;
    private View leftMenu;
    private LinearLayout leftMenuItemsMainSection;
    private LinearLayout leftMenuItemsBottomSection;
    private View rightMenu;
    private View bottomMenu;
    private TextView mAlertBadge;
    private ServiceApiHelper serviceApiHelperVerifyChat;
    private ImageView logo;
    private ImageView leftMenuProfilePicture;
    private Button btnApply;
    private Button btnClear;

    /**
     * Builds the left drawer, right panel, toolbar and bottom bar from Branding. leftMenu,
     * rightMenu, btnApply, btnClear, logo and leftMenuProfilePicture must already be assigned.
     */
    public void setUpMenus() {
        selectedOptionMenu = "home";
        Lib.initColors(getApplicationContext());
        int round = Lib.converDpToPixel(StartupActivity.this, 15);

        // Corner radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. So
        // only the two left corners are rounded, which is the right menu's inner edge.
        float[] radii = {round, round, 0, 0, 0, 0, round,round};
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.WHITE);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadii(radii);
        rightMenu.setBackground(gradient);
        btnApply.setText(LocStringUtil.getString(StartupActivity.this, R.string.APPLY_LBL_TAG));
        btnClear.setText(LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG));
        ColorStateList csl = ColorStateList.valueOf(Branding.clientColor);
        ViewCompat.setBackgroundTintList(btnApply, csl);
        ViewCompat.setBackgroundTintList(btnClear, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.ltGray13)));
        // Same layout of pairs, here rounding top-right and bottom-right, which is the left menu's
        // inner edge.
        float[] radiusLeft = {0, 0, round, round, round, round,0,0};
        // A fresh drawable is needed here. Changing the radii of the one already set on the right
        // menu would reshape that menu too.
        gradient = new GradientDrawable();
        gradient.setColor(Color.WHITE);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadii(radiusLeft);
        leftMenu.setBackground(gradient);
        TextView btnClose = findViewById(R.id.btn_close);
        ImageView btnSettings = findViewById(R.id.btn_settings);
        View rl_profile = findViewById(R.id.rl_profile);
        TextView tv_member_name = findViewById(R.id.tv_member_name);
        TextView tv_member_title = findViewById(R.id.tv_member_title);
        rl_profile.setVisibility(View.GONE);
        tv_member_name.setVisibility(View.GONE);
        leftMenuItemsMainSection.setVisibility(View.GONE);
        leftMenuItemsBottomSection.setVisibility(View.GONE);
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                closeLeftMenu();
            }
        });
        btnSettings.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                goToAction("settings", null, null, null, null);
            }
        });
        if (Branding.leftMenu != null) {
            if (Branding.leftMenu.profile != null) {
                rl_profile.setVisibility(View.VISIBLE);
                if(Globals.userProfilePicture != null && !Globals.userProfilePicture.isEmpty())
                    findViewById(R.id.fl_member_profile).setVisibility( View.GONE );
                if(Globals.userName != null && !Globals.userName.trim().isEmpty()) {
                    tv_member_name.setText(Globals.userName);
                    tv_member_name.setVisibility(View.VISIBLE);
                }
                String label = "";
                try {
                    JSONObject jsonObjLabel = Branding.leftMenu.profile.label;
                    //DEFAULT ENGLISH
                    if (jsonObjLabel.has("en")) {
                        label = jsonObjLabel.getString("en");
                    }
                    String userLanguage = Lib.getLanguage();
                    // isNull is true both when the language key is absent and when it holds JSON
                    // null. Only then is "KEY" consulted. If it is present, it replaces the
                    // English text: first as a localized phrase, then as an Android string
                    // resource of that name, and otherwise the raw key itself is shown.
                    if (jsonObjLabel.isNull(userLanguage)) {
                        if (jsonObjLabel.has("KEY")) {
                            label = jsonObjLabel.getString("KEY");
                            String phrase = LocStringUtil.getString(label);
                            if (phrase.equals("")) {
                                // getIdentifier returns 0 when no string resource has this name,
                                // which leaves the raw key as the label.
                                int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                if (identifier != 0) {
                                    String descTag = getString(identifier);
                                    label = descTag;
                                }
                            } else {
                                label = phrase;
                            }
                        }
                    } else if (jsonObjLabel.has(userLanguage)) {
                        label = jsonObjLabel.getString(userLanguage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result leaves the layout's own title text in place.
                if (!label.isEmpty())
                    tv_member_title.setText(label);
                // The copy is needed because the listener can only capture an effectively final
                // variable, and label is reassigned above.
                String finalLabel = label;

                leftMenuProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Branding.MenuOption menu = Branding.leftMenu.profile;
                        // options take precedence over optionsArr. When neither is set, null is
                        // passed on.
                        if (menu.options != null)
                            goToAction(menu.action, menu.subAction, menu.options, finalLabel, menu.arguments);
                        else if (menu.optionsArr != null)
                            goToAction(menu.action, menu.subAction, menu.optionsArr, finalLabel, menu.arguments);
                        else
                            goToAction(menu.action, menu.subAction, null, finalLabel, menu.arguments);
                    }
                });

                findViewById(R.id.profile_liner_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Branding.MenuOption menu = Branding.leftMenu.profile;
                        if (menu.options != null)
                            goToAction(menu.action, menu.subAction, menu.options, finalLabel, menu.arguments);
                        else if (menu.optionsArr != null)
                            goToAction(menu.action, menu.subAction, menu.optionsArr, finalLabel, menu.arguments);
                        else
                            goToAction(menu.action, menu.subAction, null, finalLabel, menu.arguments);
                    }
                });
            }
            if (Branding.leftMenu.mainSection != null) {
                leftMenuItemsMainSection.setVisibility(View.VISIBLE);
                leftMenuItemsMainSection.removeAllViews();
                // Sorting happens in place on the shared Branding list, so its order changes for
                // every other reader. MenuOption must be Comparable.
                Collections.sort(Branding.leftMenu.mainSection);
                for (Branding.MenuOption menuOption : Branding.leftMenu.mainSection) {
                    LayoutInflater inflater = getLayoutInflater();
                    View row = inflater.inflate(R.layout.row_item_left_menu, null);
                    TextView leftTV = row.findViewById(R.id.leftMenuTVId);
                    TextView chat_bubble = row.findViewById(R.id.chat_bubble);
                    String label = "";
                    try {
                        JSONObject jsonObjLabel = menuOption.label;
                        //DEFAULT ENGLISH
                        if (jsonObjLabel.has("en")) {
                            label = jsonObjLabel.getString("en");
                        }
                        String userLanguage = Lib.getLanguage();
                        if (jsonObjLabel.isNull(userLanguage)) {
                            if (jsonObjLabel.has("KEY")) {
                                label = jsonObjLabel.getString("KEY");
                                String phrase = LocStringUtil.getString(label);
                                if (phrase.equals("")) {
                                    int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                    if (identifier != 0) {
                                        String descTag = getString(identifier);
                                        label = descTag;
                                    }
                                } else {
                                    label = phrase;
                                }
                            }
                        } else if (jsonObjLabel.has(userLanguage)) {
                            label = jsonObjLabel.getString(userLanguage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String finalLabel = label;
                    if (!label.isEmpty())
                        leftTV.setText(finalLabel);
                    leftTV.setTextColor(ContextCompat.getColor(this, R.color.black_common));
                    // action must be non-null here. Chat rows start their bubble at "0".
                    if (menuOption.action.equals("chat")) {
                        chat_bubble.setText("0");
                        chat_bubble.setTextColor(Color.WHITE);
                        chat_bubble.setVisibility(View.VISIBLE);
                    } else {
                        chat_bubble.setVisibility(View.GONE);
                    }
                    leftMenuItemsMainSection.addView(row);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuOption.options != null)
                                goToAction(menuOption.action, menuOption.subAction, menuOption.options, finalLabel, menuOption.arguments);
                            else if (menuOption.optionsArr != null)
                                goToAction(menuOption.action, menuOption.subAction, menuOption.optionsArr, finalLabel, menuOption.arguments);
                            else
                                goToAction(menuOption.action, menuOption.subAction, null, finalLabel, menuOption.arguments);
                            // Choosing a drawer entry clears the bottom bar's highlight.
                            updateSelectedBottonOptionMenu(null);
                        }
                    });
                }
            }
            // When a bottom section is configured, both the section and the settings button are
            // hidden. The list is only sorted, and no rows are built for it.
            if (Branding.leftMenu.bottomSection != null) {
                leftMenuItemsBottomSection.setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
                leftMenuItemsBottomSection.removeAllViews();
                Collections.sort(Branding.leftMenu.bottomSection);
            }
        }
        findViewById(R.id.rl_hamburger).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openLeftMenu();
            }
        });

        String topMenuLogoUrl = Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu;
        LogU.e("Picasso", "Top Menu Logo Image: " + topMenuLogoUrl);
        Lib.loadImage(logo, topMenuLogoUrl);
        // The toolbar profile view is shown only when the drawer has a profile entry.
        View profileView = findViewById(R.id.fl_toolbar_profile);
        View chatView = findViewById(R.id.fl_toolbar_chat);
        if (Branding.leftMenu != null && Branding.leftMenu.profile != null) {
            // Here any non-null picture hides the view, including an empty string. The drawer
            // check also requires the picture to be non-empty.
            if(Globals.userProfilePicture != null)
                profileView.setVisibility(View.GONE);
            profileView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Unlike the drawer entries, this label is resolved on every click, so it
                    // follows the language in effect at that moment.
                    String label = "";
                    try {
                        JSONObject jsonObjLabel = Branding.leftMenu.profile.label;
                        //DEFAULT ENGLISH
                        if (jsonObjLabel.has("en")) {
                            label = jsonObjLabel.getString("en");
                        }
                        String userLanguage = Lib.getLanguage();
                        if (jsonObjLabel.isNull(userLanguage)) {
                            if (jsonObjLabel.has("KEY")) {
                                label = jsonObjLabel.getString("KEY");
                                String phrase = LocStringUtil.getString(label);
                                if (phrase.equals("")) {
                                    int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                    if (identifier != 0) {
                                        String descTag = getString(identifier);
                                        label = descTag;
                                    }
                                } else {
                                    label = phrase;
                                }
                            }
                        } else if (jsonObjLabel.has(userLanguage)) {
                            label = jsonObjLabel.getString(userLanguage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Branding.MenuOption menu = Branding.leftMenu.profile;
                    if (menu.options != null)
                        goToAction(menu.action, menu.subAction, menu.options, label, menu.arguments);
                    else if (menu.optionsArr != null)
                        goToAction(menu.action, menu.subAction, menu.optionsArr, label, menu.arguments);
                    else
                        goToAction(menu.action, menu.subAction, null, label, menu.arguments);
                }
            });
        } else {
            profileView.setVisibility(View.GONE);
        }
        if (Branding.topRight != null) {
            Branding.MenuOption chatMenuOption = null;
            for (Branding.MenuOption menu : Branding.topRight) {
                // This is a substring match. The first top-right entry whose action contains
                // "chat" is used, and later ones are ignored.
                if (menu.action.contains("chat")) {
                    chatMenuOption = menu;
                    break;
                }
            }
            // The chat view and its badge appear only when a matching entry was found.
            if (chatMenuOption != null) {
                chatView.setVisibility(View.VISIBLE);
                String label = "";
                try {
                    JSONObject jsonObjLabel = chatMenuOption.label;
                    //DEFAULT ENGLISH
                    if (jsonObjLabel.has("en")) {
                        label = jsonObjLabel.getString("en");
                    }
                    String userLanguage = Lib.getLanguage();
                    if (jsonObjLabel.isNull(userLanguage)) {
                        if (jsonObjLabel.has("KEY")) {
                            label = jsonObjLabel.getString("KEY");
                            String phrase = LocStringUtil.getString(label);
                            if (phrase.equals("")) {
                                int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                if (identifier != 0) {
                                    String descTag = getString(identifier);
                                    label = descTag;
                                }
                            } else {
                                label = phrase;
                            }
                        }
                    } else if (jsonObjLabel.has(userLanguage)) {
                        label = jsonObjLabel.getString(userLanguage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Branding.MenuOption finalChatMenuOption = chatMenuOption;
                String finalLabel = label;
                chatView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        GroupChatPermissionMessage chatGroupPermissionMessage = GroupChatPermissionMessage.create();
                        RequestObject request = new RequestObject(chatGroupPermissionMessage, 123);
                        serviceApiHelperVerifyChat = ServiceApiHelper.getInstance(StartupActivity.this);
                        serviceApiHelperVerifyChat.enqueue(request, true, new ServiceApiHelper.CallBack<JSONObject>() {
                            @Override
                            public void onMsgReceive(JSONObject data) {
                                try {
                                    // Only CanChat equal to 1 opens the chat. A missing key or any
                                    // other number shows CanChatText, or an empty message when
                                    // that is absent too.
                                    if (data.has("CanChat") && data.getInt("CanChat") == 1) {
                                        if (finalChatMenuOption.options != null)
                                            goToAction(finalChatMenuOption.action, finalChatMenuOption.subAction, finalChatMenuOption.options, finalLabel, finalChatMenuOption.arguments);
                                        else if (finalChatMenuOption.optionsArr != null)
                                            goToAction(finalChatMenuOption.action, finalChatMenuOption.subAction, finalChatMenuOption.optionsArr, finalLabel, finalChatMenuOption.arguments);
                                        else
                                            goToAction(finalChatMenuOption.action, finalChatMenuOption.subAction, null, finalLabel, finalChatMenuOption.arguments);
                                    } else {
                                        String message = "";
                                        if (data.has("CanChatText")) {
                                            message = data.getString("CanChatText");
                                        }
                                        Lib.ShowAlertDialog(
                                                StartupActivity.this,
                                                null,
                                                message,
                                                LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG),
                                                null
                                        );
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    onFailure();
                                }
                            }

                            @Override
                            public void onMsgFailure(String errorMsg) {
                                onFailure();
                            }

                            @Override
                            public void onHttpFailure() {
                                onFailure();
                            }
                        });
                    }
                });
                showChatBadge();
            } else {
                chatView.setVisibility(View.GONE);
            }
        } else {
            chatView.setVisibility(View.GONE);
        }
        LinearLayout parentMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        parentMenu.removeAllViews();
        // Recreates the map if it was cleared, before icons are registered below.
        if (optionMenuIcons == null)
            optionMenuIcons = new HashMap<>();

        if (Branding.bottomMenu != null) {
            int bottomOptionNum = Branding.bottomMenu.size();
            // The list must not be empty, since integer division by a size of 0 throws. With a
            // width of 1080 and 4 options, each gets 270.
            int optionW = screenWidth / bottomOptionNum;
            Collections.sort(Branding.bottomMenu);
            for (Branding.MenuOption menuOption : Branding.bottomMenu) {
                String fullImageUrl = Branding.backgroundImgBaseUrl + menuOption.icon;
                LogU.e("Image", fullImageUrl);
                LayoutInflater inflater = getLayoutInflater();
                View row = inflater.inflate(R.layout.row_item_main_bottom_menu, null);
                CustomClientImageView img_tab = row.findViewById(R.id.img_icon);
                // setForceDarkAllowed exists only from API 29, so older devices must skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    img_tab.setForceDarkAllowed(false);
                }
                // Zero width with weight 1 splits the bar evenly between all rows, whatever the
                // icon size.
                row.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // If several entries start with "alert", mAlertBadge ends up pointing at the last
                // one.
                if (menuOption.action.startsWith("alert")) {
                    TextView alertBadge = row.findViewById(R.id.alert_bubble_bottom);
                    alertBadge.setText("0");
                    mAlertBadge = alertBadge;
                    changeAlertBadgeColor();
                }
                parentMenu.addView(row);
                Lib.loadImage(img_tab, fullImageUrl);
                // Icons are keyed by action, so a duplicate action keeps only the later icon.
                optionMenuIcons.put(menuOption.action, img_tab);
                String label = "";
                try {
                    JSONObject jsonObjLabel = menuOption.label;
                    //DEFAULT ENGLISH
                    if (jsonObjLabel.has("en")) {
                        label = jsonObjLabel.getString("en");
                    }
                    String userLanguage = Lib.getLanguage();
                    if (jsonObjLabel.isNull(userLanguage)) {
                        if (jsonObjLabel.has("KEY")) {
                            label = jsonObjLabel.getString("KEY");
                            String phrase = LocStringUtil.getString(label);
                            if (phrase.equals("")) {
                                int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                if (identifier != 0) {
                                    String descTag = getString(identifier);
                                    label = descTag;
                                }
                            } else {
                                label = phrase;
                            }
                        }
                    } else if (jsonObjLabel.has(userLanguage)) {
                        label = jsonObjLabel.getString(userLanguage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String finalLabel = label;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuOption.options != null)
                            goToAction(menuOption.action, menuOption.subAction, menuOption.options, finalLabel, menuOption.arguments);
                        else if (menuOption.optionsArr != null)
                            goToAction(menuOption.action, menuOption.subAction, menuOption.optionsArr, finalLabel, menuOption.arguments);
                        else
                            goToAction(menuOption.action, menuOption.subAction, null, finalLabel, menuOption.arguments);
                        StartupActivity.this.updateSelectedBottonOptionMenu(menuOption.action);
                    }
                });
            }
            showAlertBadgeCount();
            // Applies the "home" selection set at the start, once all icons are registered in
            // optionMenuIcons.
            updateSelectedBottonOptionMenu(selectedOptionMenu);
        }

        ViewTreeObserver vto = leftMenu.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                leftMenu.setVisibility(View.VISIBLE);
                leftMenuWidht =leftMenu.getWidth();
                // Before the first layout pass the width is 0, so the listener stays registered
                // until a real width is measured. It is then removed so the off-screen placement
                // happens only once. Setting the view visible on each pass is what lets it be
                // measured at all.
                if (leftMenuWidht > 0) {
                    leftMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Places the menu fully past the left edge; an 840 px wide menu goes to X =
                    // -840.
                    ObjectAnimator leftMenuAnimation = ObjectAnimator.ofFloat(leftMenu, View.X, new float[]{-leftMenuWidht});
                    animateTogether(0, null, leftMenuAnimation);
                }
            }
        });
        ViewTreeObserver vtoRightMenu = rightMenu.getViewTreeObserver();
        vtoRightMenu.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rightMenu.setVisibility(View.VISIBLE);
                rightMenuWidht = rightMenu.getWidth();
                if (rightMenuWidht > 0) {
                    rightMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Parks the right menu just past the right edge, which depends on screenWidth
                    // being set before layout. With its initial 0 the menu would sit at the left
                    // edge.
                    ObjectAnimator rightMenuAnimation = ObjectAnimator.ofFloat(rightMenu, View.X, new float[]{screenWidth});
                    animateTogether(0, null, rightMenuAnimation);
                }
            }
        });
    }

    /**
     * Merges the saved per-user card settings into Branding.cards and saves the result under the
     * current loginId.
     */
    public void setCardsConfigMenu() {
        ArrayList<Branding.MenuOption> data = Globals.getConfigCardsHome(this);

        // Saved settings apply only when one of the ids is empty or both match, and something was
        // saved. Otherwise the branding defaults are saved as they are for this login.
        if ((Globals.loginId.isEmpty() || Globals.loginIdLast.isEmpty() || Globals.loginIdLast.equals(Globals.loginId)) && data != null) {
            // Nothing is rewritten when compareList reports the two lists equal.
            if (Branding.cards != null && !compareList(Branding.cards, data)) {
                JSONArray jArr = new JSONArray();
                for (Branding.MenuOption menuOption : Branding.cards) {
                    for (Branding.MenuOption menuOptionSaved : data ) {
                        // Matching is by action. If the saved data repeats an action, its last
                        // entry's enabled flag wins.
                        if (menuOption.action.equals(menuOptionSaved.action))
                            menuOption.enabled = menuOptionSaved.enabled;
                        String iconName = menuOptionSaved.icon;
                        // The contains check keeps the suffix from being added again on later
                        // outer passes, so "home" becomes "home.png" once.
                        if(!iconName.contains(".png"))
                            menuOptionSaved.icon = iconName + ".png";
                    }
                }
                Globals.saveConfigCardsHome(this, Branding.cards, Globals.loginId);
            }
        } else {
            try {
                JSONArray jArr = new JSONArray();
                // A null Branding.cards throws here and is caught, so nothing is saved.
                for (Branding.MenuOption menuOption : Branding.cards) {
                    String iconName = menuOption.icon;
                    if(!iconName.contains(".png"))
                        menuOption.icon = iconName + ".png";
                }
                Globals.saveConfigCardsHome(this, Branding.cards, Globals.loginId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
