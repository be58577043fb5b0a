/*
 * Holds the app's branding (host, colors, fonts, image names, localized strings and menus) in
 * static fields that other code can read directly. init fills them at startup from a branding JSON
 * cached in SharedPreferences, or on first run from an XML resource parsed by getHashMapResource,
 * and caches that result for the next launch. initWithJson turns a branding JSON into field
 * values, uses a default for each absent key, and builds MenuOption lists through
 * jsonToMenuOption. toMap writes the fields back out under the same keys, and areBrandingEqual
 * uses it to tell whether another branding JSON differs. init must run before anything that calls
 * addFontFileExt, since init fills assetFiles.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Branding {

    /**
     * Starts as white. init sets it from the XML AppDefaultColor, and initWithJson sets it from
     * MainValues.ClientColor or from the top-level ClientColor. Many fallbacks in initWithJson and
     * toMap copy this value.
     */
    public static int clientColor = Color.WHITE;
    /**
     * Read only from MainValues in initWithJson, and white when that key is absent or null.
     */
    public static int clientColor1;
    public static int clientColor2;
    /**
     * Link text color and underline value parsed from MainValues.LinkFont.Android. When that block
     * is missing or unreadable they fall back to clientColor and 0.
     */
    public static int clientColorLinkFont = Color.WHITE;
    public static int clientUnderlineLinkFont;

    /**
     * Reset to white at each initWithJson pass, then replaced by AndroidMainViewBackgroundColor
     * when that key is present.
     */
    public static int mainViewBackgroundColor;


    /**
     * initWithJson sets appPackage and appleAppStoreId to an empty string when their keys are
     * absent. toMap leaves out any string field that is still null.
     */
    public static String appPackage;
    public static String appleAppStoreId;

    /**
     * Every assignment in this class sets hostStr and apiHostRelease to the same value.
     */
    public static String hostStr;
    public static String apiHostRelease;
    public static String apiDistro;
    public static String aboutAppName;

    public static String privacyPolicyUrl;

    /**
     * Flags like this one are stored as the strings YES or NO in branding JSON, and only an exact
     * "YES" turns them on.
     */
    public static boolean USE_FORGET_PASSWORD;
    public static boolean ShowMainViewLines;
    public static String backgroundImgBaseUrl;
    public static String bannerImageBaseUrl;
    public static boolean UseLoginBackgroundView;
    /**
     * Read with getInt from AlertIconTopMargin and 0 when absent. toMap always writes it.
     */
    public static int alertIconTopMargin;

    /**
     * Default asset names. initWithJson puts these same names back whenever the matching key is
     * missing, and toMap omits them only when they are null or empty.
     */
    public static String appLogoMain = "bkg_header.png";
    public static String appLogoTopMenu = "bkg_header_new.png";
    public static String appLogoLowerBackground = "android_lower_background.png";
    public static String appLogoLowerBackgroundLogin = "android_lower_background_login.png";

    /**
     * A separate field from mainViewBottomBackgroundColor below. This one comes from the
     * AndroidMainVIewBottomBackgroundColor key, capital V included, and defaults to white.
     */
    public static int mainVIewBottomBackgroundColor;
    /**
     * Set only when AppHideMenuLogout equals 1.
     */
    public static boolean HideMenuLogout;

    /**
     * Compared as text in areBrandingEqual, where a change triggers the IMAGE_CACHE_CLEAR
     * broadcast.
     */
    public static String modDateTime;

    /**
     * clientColor with alpha 25 of 255 (about 10%) and 128 (about 50%). Both initWithJson and
     * toMap recompute them from clientColor.
     */
    public static int appDefaultColorAlpha10;
    public static int appDefaultColorAlpha50;

    // ClientColor is stored in clientColor
    public static int appDefaultColorDark;
    /**
     * Falls back to clientColor when AppDefaultColorLight is absent.
     */
    public static int appDefaultColorLight;
    public static int appAccentColor;
    public static int appToolbarColor;
    public static int appTopToolbarColor;
    public static int appMainViewLeftMenuColor;
    public static String appNavigationFont;
    public static int appNavigationFontSize;
    public static int appNavigationFontColor;
    public static boolean appColorIsWhite;
    /**
     * Used for the ClientFont built on first run. initWithJson replaces it only without
     * MainValues, and only when FontNormal, FontBold and BaseFontSize are all present.
     */
    public static int defaultTextSize = 16;

    public static int mainViewColor;
    /**
     * Read from the MainViewBottomBackgroundColor key. toMap writes white in place of a zero
     * value.
     */
    public static int mainViewBottomBackgroundColor;
    public static int mainViewTopBackgroundColor;
    public static int mainViewGridColor;

    /**
     * Parsed with Integer.parseInt from a string, where an empty string gives 0. toMap omits it
     * when it is 0.
     */
    public static int darkModePercentage;

    public static int mediaSectionHeaderBgColor;
    public static int mediaSectionTypeTextColor;

    public static boolean isDarkModeEnabled;

    public static int mediaGridDropDownBackgroundColor;
    public static int mediaGridDropDownLblColor;
    public static boolean mediaGridDropDownIndicatorIsWhite;
    public static int mediaGridCategoryBackgroundColor;
    public static int mediaGridCategoryLblColor;
    public static int mediaGridSubCategoryBackgroundColor;
    public static int mediaGridSubCategoryLblColor;
    /**
     * Starts true, and initWithJson restores true when the key is absent, unlike the other IsWhite
     * flags, which default to false.
     */
    public static boolean mediaGridSubCategoryRightArrowIsWhite = true;
    public static int mediaGridShareButtonBorderColor;
    public static int mediaGridMediaTitleColor;
    public static int mediaGridPostShareBackgroundColor;
    public static int mediaGridPostShareLblColor;
    public static int mediaGridPostShareDisableLblColor;
    public static boolean mediaGridPostShareIsWhite;

    /**
     * After initWithJson these hold asset file names with their .ttf or .otf extension. The
     * no-MainValues branch can then overwrite appFont and appFontBold with FontNormal and FontBold
     * exactly as given.
     */
    public static String appFont;
    public static String appFontBold;
    public static String appFontBoldItalic;
    public static String appFontItalic;

    public static String mediaGridCategoryFont;
    public static String mediaGridSubCategoryFont;
    public static String mediaGridMediaTitleFont;

    /**
     * getInt values are boxed here as Integer, which is the case areBrandingEqual checks for when
     * it turns numbers into text.
     */
    public static Number mediaGridCategoryFontSize;
    public static Number mediaGridSubCategoryFontSize;
    public static Number mediaGridMediaTitleFontSize;
    /**
     * Width in pixels of the letter A drawn in the sub-category font, at that font's size minus 2.
     * It is 0 when measuring fails.
     */
    public static int pixelsInSubCategory;

    public static String mainViewFont;
    public static int mainViewFontSize;

    public static boolean mediaGridTitleUnderThumbnail;
    /**
     * Heights from the Android-specific keys, 0 when absent.
     */
    public static Number mediaGridRowAndroidHeight;
    public static Number mediaGridCategoryAndroidHeight;
    public static Number mediaGridSubCategoryAndroidHeight;

    /**
     * Top-level asset file names, filled by init. addFontFileExt searches this list, so it must be
     * set before any font lookup.
     */
    public static List<String> assetFiles;

    /**
     * The normal and bold typefaces with a base size. init builds it on first run; initWithJson
     * builds it from MainValues.ClientFont or from FontNormal, FontBold and BaseFontSize.
     */
    public static ClientFont clientFont;

    /**
     * The parsed MainValues object. When it is set, toMap stores it whole instead of writing
     * ClientColor and the font keys.
     */
    public static JSONObject mainValues;

    /**
     * Strings may arrive as a JSON object or an array. Whichever parse succeeds fills its field,
     * and the other field keeps its earlier value.
     */
    public static JSONObject stringsOld;
    public static JSONArray stringsNew;
    /**
     * The top-level AppMenus object, which brandingExists needs to be non-empty. The typed menus
     * below come from MainValues.AppMenus instead.
     */
    public static JSONObject appMenus;
    public static LeftMenu leftMenu;
    /**
     * Each list is sorted by MenuOption sequence. A list is left untouched when its key is absent
     * or empty, so a value from a previous pass survives.
     */
    public static ArrayList<MenuOption> bottomMenu;
    public static ArrayList<MenuOption> topRight;
    public static ArrayList<MenuOption> cards;

    /**
     * Sets the four font names from string resources, lists the assets, then loads branding from
     * the cached JSON if there is one. Otherwise it reads the XML resource, sets only the host,
     * distro, background URL, login flag, client color and ClientFont from it, and caches that
     * partial map. On that first-run path aboutAppName and appMenus stay unset, so brandingExists
     * returns false.
     */
    public static void init(Context context){
        // These resource names are the starting values, and initWithJson falls back to them as
        // well.
        Branding.appFont = context.getResources().getString(R.string.AppDefaultFont);
        Branding.appFontBold = context.getResources().getString(R.string.AppDefaultFontBold);
        Branding.appFontBoldItalic = context.getResources().getString(R.string.AppDefaultFontBoldItalic);
        Branding.appFontItalic = context.getResources().getString(R.string.AppDefaultFontItalic);
        try {
            // On IOException the list is empty, so every addFontFileExt lookup returns null and
            // each branded font falls back to its default.
            assetFiles = new ArrayList<>(Arrays.asList(context.getAssets().list("")));
        } catch (IOException e) {
            assetFiles = new ArrayList<String>();
        }

        // check shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The first-run branch below writes this key, so later launches take the cached path.
        String brandingJson = sharedPreferences.getString("SharedPreferenceBranding", null);
        if(brandingJson != null){
            try {
                JSONObject brandings = new JSONObject(brandingJson);
                // A malformed cached string fails in the JSONObject constructor. The exception is
                // only printed, and the fields keep the values set above.
                initWithJson(context, brandings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Returns null when parsing fails. A null or empty map also skips the caching, so the
            // next launch reads the XML again.
            Map<String, Object> resInfo = getHashMapResource(context, R.xml.branding);
            if(resInfo != null && resInfo.size() > 0){
                hostStr = apiHostRelease = (String)resInfo.get("ApiHostRelease");
                apiDistro = (String)resInfo.get("ApiDistro");
                backgroundImgBaseUrl = (String)resInfo.get("BackgroundImageBaseUrl");
                // Only the exact string YES turns the flag on. An absent or empty value leaves it
                // as it was.
                if(resInfo.containsKey("UseLoginBackgroundView") && resInfo.get("UseLoginBackgroundView") != null){
                    String loginBgView = (String)resInfo.get("UseLoginBackgroundView");
                    if(loginBgView != null && !loginBgView.isEmpty()) UseLoginBackgroundView = loginBgView.equals("YES");
                }
                // The XML key AppDefaultColor is renamed to ClientColor so the cached map matches
                // what initWithJson reads when there is no MainValues key. Color.parseColor is
                // outside any try, so a missing or malformed color throws out of init.
                String clientColorTmp = (String)resInfo.remove("AppDefaultColor");
                resInfo.put("ClientColor", clientColorTmp);
                clientColor = Color.parseColor(clientColorTmp);
                // Together with ClientColor, these fill the three keys (FontNormal, FontBold,
                // BaseFontSize) that initWithJson needs to rebuild ClientFont from the cache.
                resInfo.put("FontNormal", appFont);
                resInfo.put("FontBold", appFontBold);
                resInfo.put("BaseFontSize", defaultTextSize);
                clientFont = new ClientFont(defaultTextSize, Typeface.createFromAsset(context.getAssets(), appFont), Typeface.createFromAsset(context.getAssets(), appFontBold));

                // put partial data to shared preferences
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Gson writes nested dict entries from the XML as nested JSON objects. The stored
                // JSON has no AboutAppName or AppMenus, so after a reload initWithJson sets them
                // to empty values and brandingExists still returns false.
                editor.putString("SharedPreferenceBranding", new Gson().toJson(resInfo));
                editor.apply();
            }
        }
    }

    /**
     * Reads the branding keys from brandings into the static fields, using a fixed default for
     * each absent key, then sets the client color, fonts and typed menus from MainValues when
     * present. The whole body runs in one try. The first exception, such as a missing ApiDistro, a
     * bad color string or a non-numeric size, ends the pass and leaves the later fields with their
     * earlier values. Several defaults read fields set earlier in the same pass, so reordering
     * blocks can change the results.
     */
    public static void initWithJson(Context context, JSONObject brandings){
        try {
            // Host choice: an override in Globals.serverApiHostRelease116 wins. Otherwise a
            // current host containing staging or prod-clone is kept. Only then is ApiHostRelease
            // taken from the JSON, and getString throws if that key is missing.
            if(Globals.serverApiHostRelease116 != null) {
                Branding.apiHostRelease = Globals.serverApiHostRelease116;
                Branding.hostStr = Globals.serverApiHostRelease116;
            }
            else if(Branding.apiHostRelease != null &&
                    (Branding.apiHostRelease.contains("staging") || Branding.apiHostRelease.contains("prod-clone")))
                Branding.hostStr = Branding.apiHostRelease;
            else
                Branding.hostStr = Branding.apiHostRelease = brandings.getString("ApiHostRelease");

            // ApiDistro is required: getString throws when it is absent, and the rest of the pass
            // is skipped.
            Branding.apiDistro = brandings.getString("ApiDistro");
            if(brandings.has("AboutAppName"))
                Branding.aboutAppName = brandings.getString("AboutAppName");
            else Branding.aboutAppName = "";
            if(brandings.has("PrivacyPolicyUrl"))
                Branding.privacyPolicyUrl = brandings.getString("PrivacyPolicyUrl");
            else Branding.privacyPolicyUrl = "";
            if(brandings.has("AndroidAppPackage"))
                Branding.appPackage = brandings.getString("AndroidAppPackage");
            else Branding.appPackage = "";
            if(brandings.has("AppleAppStoreId"))
                Branding.appleAppStoreId = brandings.getString("AppleAppStoreId");
            else Branding.appleAppStoreId = "";
            if(brandings.has("AppLogoMain"))
                Branding.appLogoMain = brandings.getString("AppLogoMain");
            else Branding.appLogoMain = "bkg_header.png";
            if(brandings.has("AppLogoLowerBackground"))
                Branding.appLogoLowerBackground = brandings.getString("AppLogoLowerBackground");
            else Branding.appLogoLowerBackground = "android_lower_background.png";
            if(brandings.has("AppLogoLowerBackgroundLogin"))
                Branding.appLogoLowerBackgroundLogin = brandings.getString("AppLogoLowerBackgroundLogin");
            else Branding.appLogoLowerBackgroundLogin = "android_lower_background_login.png";

            //Check if there are Strings
            try{
                if (brandings.has("Strings")) {
                    // getString returns the text form whether the value is a string, an object or
                    // an array, so both parses below get the same text.
                    String stringStr = brandings.getString("Strings");
                    // For array text the object parse fails and stringsOld keeps its previous
                    // value. For object text the reverse happens.
                    try {
                        Branding.stringsOld = new JSONObject(stringStr);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
                        Branding.stringsNew = new JSONArray(stringStr);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                // Reached only when getString itself throws, since each parse catches its own
                // errors.
                Branding.stringsOld = null;
                Branding.stringsNew = null;
            }



            if(brandings.has("UseForgetPassword"))
                Branding.USE_FORGET_PASSWORD = brandings.getString("UseForgetPassword").equals("YES");
            else Branding.USE_FORGET_PASSWORD = false;
            if(brandings.has("ShowMainViewLines"))
                Branding.ShowMainViewLines = brandings.getString("ShowMainViewLines").equals("YES");
            else
                Branding.ShowMainViewLines = false;
            if(brandings.has("BackgroundImageBaseUrl"))
                Branding.backgroundImgBaseUrl = brandings.getString("BackgroundImageBaseUrl");
            else Branding.backgroundImgBaseUrl = "";
            if(brandings.has("BannerImageBaseUrl"))
                Branding.bannerImageBaseUrl = brandings.getString("BannerImageBaseUrl");
            else Branding.bannerImageBaseUrl = "";
            if(brandings.has("AlertIconTopMargin"))
                Branding.alertIconTopMargin = brandings.getInt("AlertIconTopMargin");
            else Branding.alertIconTopMargin = 0;
            if(brandings.has("AndroidMainVIewBottomBackgroundColor"))
                Branding.mainVIewBottomBackgroundColor = Color.parseColor(brandings.getString("AndroidMainVIewBottomBackgroundColor"));
            else Branding.mainVIewBottomBackgroundColor = Color.WHITE;
            // Unlike the flags around it, this one has no else branch, so an absent key keeps the
            // value from init or from an earlier pass.
            if(brandings.has("UseLoginBackgroundView"))
                Branding.UseLoginBackgroundView = brandings.getString("UseLoginBackgroundView").equals("YES");

            // clientColor is reassigned only further down, from MainValues or ClientColor. So this
            // and the other clientColor fallbacks in this pass use the value clientColor held when
            // the call began.
            Branding.appToolbarColor = Branding.mainViewColor = Branding.clientColor;
            Branding.mainViewBackgroundColor = Color.WHITE;
            if(brandings.has("MainViewColor"))
                Branding.mainViewColor = Color.parseColor(brandings.getString("MainViewColor"));
            if(brandings.has("AndroidMainViewBackgroundColor"))
                Branding.mainViewBackgroundColor = Color.parseColor(brandings.getString("AndroidMainViewBackgroundColor"));
            if(brandings.has("ModDateTime")) {
                Branding.modDateTime = brandings.getString("ModDateTime");
            }
            else Branding.modDateTime = "";
            // Example: clientColor 0xFF1E88E5 gives 0x191E88E5 here and 0x801E88E5 for the alpha
            // 50 field.
            Branding.appDefaultColorAlpha10 = ColorUtils.setAlphaComponent(Branding.clientColor, 25);
            Branding.appDefaultColorAlpha50 = ColorUtils.setAlphaComponent(Branding.clientColor, 128);
            // get returns the raw value, so only the string YES matches; a JSON boolean true does
            // not.
            if(brandings.has("AppColorIsWhite"))
                Branding.appColorIsWhite = brandings.get("AppColorIsWhite").equals("YES");
            else Branding.appColorIsWhite = false;

            if(brandings.has("MediaSectionBackgroundColor"))
                Branding.mediaSectionHeaderBgColor = Color.parseColor(brandings.getString("MediaSectionBackgroundColor"));
            else Branding.mediaSectionHeaderBgColor = Color.WHITE;
            if(brandings.has("MediaSectionTypeLblBackgroundColor"))
                Branding.mediaSectionTypeTextColor = Color.parseColor(brandings.getString("MediaSectionTypeLblBackgroundColor"));
            else Branding.mediaSectionTypeTextColor = Color.BLACK;

            if(brandings.has("MediaGridDropDownBackgoundColor"))
                Branding.mediaGridDropDownBackgroundColor = Color.parseColor(brandings.getString("MediaGridDropDownBackgoundColor"));
            else Branding.mediaGridDropDownBackgroundColor = Color.WHITE;
            if(brandings.has("MediaGridDropDownLblColor"))
                Branding.mediaGridDropDownLblColor = Color.parseColor(brandings.getString("MediaGridDropDownLblColor"));
            else Branding.mediaGridDropDownLblColor = ContextCompat.getColor(context, R.color.black_common);
            if(brandings.has("MediaGridDropDownIndicatorIsWhite"))
                Branding.mediaGridDropDownIndicatorIsWhite = brandings.getString("MediaGridDropDownIndicatorIsWhite").equals("YES");
            else
                Branding.mediaGridDropDownIndicatorIsWhite = false;
            // Falls back to clientColor as it stood at the start of the pass.
            if(brandings.has("MediaGridCategoryBackgroundColor"))
                Branding.mediaGridCategoryBackgroundColor = Color.parseColor(brandings.getString("MediaGridCategoryBackgroundColor"));
            else Branding.mediaGridCategoryBackgroundColor = Branding.clientColor;
            if(brandings.has("MediaGridCategoryLblColor"))
                Branding.mediaGridCategoryLblColor = Color.parseColor(brandings.getString("MediaGridCategoryLblColor"));
            else Branding.mediaGridCategoryLblColor = Color.WHITE;
            // Falls back to the section header color resolved a few lines above, so that block
            // must stay first.
            if(brandings.has("MediaGridSubCategoryBackgroundColor"))
                Branding.mediaGridSubCategoryBackgroundColor = Color.parseColor(brandings.getString("MediaGridSubCategoryBackgroundColor"));
            else Branding.mediaGridSubCategoryBackgroundColor = Branding.mediaSectionHeaderBgColor;
            if(brandings.has("MediaGridSubCategoryLblColor"))
                Branding.mediaGridSubCategoryLblColor = Color.parseColor(brandings.getString("MediaGridSubCategoryLblColor"));
            else Branding.mediaGridSubCategoryLblColor = Color.WHITE;
            if(brandings.has("MediaGridSubCategoryRightArrowIsWhite"))
                Branding.mediaGridSubCategoryRightArrowIsWhite = brandings.getString("MediaGridSubCategoryRightArrowIsWhite").equals("YES");
            else Branding.mediaGridSubCategoryRightArrowIsWhite = true;

            if(brandings.has("MediaGridShareButtonBorderColor"))
                Branding.mediaGridShareButtonBorderColor = Color.parseColor(brandings.getString("MediaGridShareButtonBorderColor"));
            else Branding.mediaGridShareButtonBorderColor = Color.WHITE;
            if(brandings.has("MediaGridMediaTitleColor"))
                Branding.mediaGridMediaTitleColor = Color.parseColor(brandings.getString("MediaGridMediaTitleColor"));
            else Branding.mediaGridMediaTitleColor = ContextCompat.getColor(context, R.color.black_common);

            if(brandings.has("MediaGridPostShareBackgroundColor"))
                Branding.mediaGridPostShareBackgroundColor = Color.parseColor(brandings.getString("MediaGridPostShareBackgroundColor"));
            else Branding.mediaGridPostShareBackgroundColor = Color.WHITE;
            if(brandings.has("MediaGridPostShareLblColor"))
                Branding.mediaGridPostShareLblColor = Color.parseColor(brandings.getString("MediaGridPostShareLblColor"));
            else Branding.mediaGridPostShareLblColor = ContextCompat.getColor(context, R.color.black_common);

            if(brandings.has("MediaGridPostShareDisableLblColor"))
                Branding.mediaGridPostShareDisableLblColor = Color.parseColor(brandings.getString("MediaGridPostShareDisableLblColor"));
            else Branding.mediaGridPostShareDisableLblColor = ContextCompat.getColor(context, R.color.black_common);

            if(brandings.has("MediaGridPostShareIsWhite"))
                Branding.mediaGridPostShareIsWhite = brandings.getString("MediaGridPostShareIsWhite").equals("YES");
            else Branding.mediaGridPostShareIsWhite = false;
            // Each font key goes through the same steps. addFontFileExt adds .ttf or .otf, and the
            // font is test-loaded; a null Typeface or an exception reverts it to the resource
            // default. A name with no matching asset comes back null from addFontFileExt and then
            // fails to load, so it reverts too. The field stores the file name, not the Typeface.
            if(brandings.has("AppFont")) {
                Branding.appFont = brandings.getString("AppFont");
                Branding.appFont = addFontFileExt(Branding.appFont);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.appFont);
                    if(typeface == null) Branding.appFont = context.getResources().getString(R.string.AppDefaultFont);
                }catch(Exception e){
                    Branding.appFont = context.getResources().getString(R.string.AppDefaultFont);
                }
            }
            else Branding.appFont = context.getResources().getString(R.string.AppDefaultFont);
            if(brandings.has("AppFontBold")) {
                Branding.appFontBold = brandings.getString("AppFontBold");
                Branding.appFontBold = addFontFileExt(appFontBold);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.appFontBold);
                    if(typeface == null) Branding.appFontBold = context.getResources().getString(R.string.AppDefaultFontBold);
                }catch(Exception e){
                    Branding.appFontBold = context.getResources().getString(R.string.AppDefaultFontBold);
                }
            }
            else Branding.appFontBold = context.getResources().getString(R.string.AppDefaultFontBold);
            if(brandings.has("AppFontBoldItalic")) {
                Branding.appFontBoldItalic = brandings.getString("AppFontBoldItalic");
                Branding.appFontBoldItalic = addFontFileExt(Branding.appFontBoldItalic);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.appFontBoldItalic);
                    if(typeface == null) Branding.appFontBoldItalic = context.getResources().getString(R.string.AppDefaultFontBoldItalic);
                }catch(Exception e){
                    Branding.appFontBoldItalic = context.getResources().getString(R.string.AppDefaultFontBoldItalic);
                }
            }
            else Branding.appFontBoldItalic = context.getResources().getString(R.string.AppDefaultFontBoldItalic);
            if(brandings.has("AppFontItalic")) {
                Branding.appFontItalic = brandings.getString("AppFontItalic");
                Branding.appFontItalic = addFontFileExt(Branding.appFontItalic);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.appFontItalic);
                    if(typeface == null) Branding.appFontItalic = context.getResources().getString(R.string.AppDefaultFontItalic);
                }catch(Exception e){
                    Branding.appFontItalic = context.getResources().getString(R.string.AppDefaultFontItalic);
                }
            }
            else Branding.appFontItalic = context.getResources().getString(R.string.AppDefaultFontItalic);

            // The grid fonts fall back to the regular resource default, not to appFont as resolved
            // above.
            if(brandings.has("MediaGridCategoryFont")) {
                Branding.mediaGridCategoryFont = brandings.getString("MediaGridCategoryFont");
                Branding.mediaGridCategoryFont = addFontFileExt(Branding.mediaGridCategoryFont);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.mediaGridCategoryFont);
                    if(typeface == null) Branding.mediaGridCategoryFont = context.getResources().getString(R.string.AppDefaultFont);
                }catch(Exception e){
                    Branding.mediaGridCategoryFont = context.getResources().getString(R.string.AppDefaultFont);
                }
            }
            else Branding.mediaGridCategoryFont = context.getResources().getString(R.string.AppDefaultFont);
            if(brandings.has("MediaGridSubCategoryFont")) {
                Branding.mediaGridSubCategoryFont = brandings.getString("MediaGridSubCategoryFont");
                Branding.mediaGridSubCategoryFont = addFontFileExt(Branding.mediaGridSubCategoryFont);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.mediaGridSubCategoryFont);
                    if(typeface == null) Branding.mediaGridSubCategoryFont = context.getResources().getString(R.string.AppDefaultFont);
                }catch(Exception e){
                    Branding.mediaGridSubCategoryFont = context.getResources().getString(R.string.AppDefaultFont);
                }
            }
            else Branding.mediaGridSubCategoryFont = context.getResources().getString(R.string.AppDefaultFont);
            if(brandings.has("MediaGridMediaTitleFont")) {
                Branding.mediaGridMediaTitleFont = brandings.getString("MediaGridMediaTitleFont");
                Branding.mediaGridMediaTitleFont = addFontFileExt(Branding.mediaGridMediaTitleFont);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.mediaGridMediaTitleFont);
                    if(typeface == null) Branding.mediaGridMediaTitleFont = context.getResources().getString(R.string.AppDefaultFont);
                }catch(Exception e){
                    Branding.mediaGridMediaTitleFont = context.getResources().getString(R.string.AppDefaultFont);
                }
            }
            else Branding.mediaGridMediaTitleFont = context.getResources().getString(R.string.AppDefaultFont);

            // Absent sizes default to 16, 16 and 12. getInt also accepts a numeric string.
            if(brandings.has("MediaGridCategoryFontSize"))
                Branding.mediaGridCategoryFontSize = brandings.getInt("MediaGridCategoryFontSize");
            else Branding.mediaGridCategoryFontSize = 16;
            if(brandings.has("MediaGridSubCategoryFontSize"))
                Branding.mediaGridSubCategoryFontSize = brandings.getInt("MediaGridSubCategoryFontSize");
            else Branding.mediaGridSubCategoryFontSize = 16;
            if(brandings.has("MediaGridMediaTitleFontSize"))
                Branding.mediaGridMediaTitleFontSize = brandings.getInt("MediaGridMediaTitleFontSize");
            else Branding.mediaGridMediaTitleFontSize = 12;

            // Measures the sub-category font once. For example, a size of 16 sets the paint to 14
            // and stores the width of the bounds of A.
            Paint mTextPaint = new Paint();
            Rect mBounds = new Rect();
            try{
                mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), Branding.mediaGridSubCategoryFont));
                mTextPaint.setTextSize(Branding.mediaGridSubCategoryFontSize.intValue() - 2);
                mTextPaint.getTextBounds("A", 0, 1, mBounds);
                Branding.pixelsInSubCategory = mBounds.width();
            }catch(Exception e){
                e.printStackTrace();
                Branding.pixelsInSubCategory = 0;
            }

            // Falls back to the bold app font resolved above rather than to a resource default, so
            // the AppFontBold block must run first.
            if(brandings.has("MainViewFont")) {
                Branding.mainViewFont = brandings.getString("MainViewFont");
                Branding.mainViewFont = addFontFileExt(Branding.mainViewFont);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.mainViewFont);
                    if(typeface == null) Branding.mainViewFont = Branding.appFontBold;
                }catch(Exception e){
                    Branding.mainViewFont = Branding.appFontBold;
                }
            }
            else Branding.mainViewFont = Branding.appFontBold;
            if(brandings.has("MainViewFontSize"))
                Branding.mainViewFontSize = brandings.getInt("MainViewFontSize");
            else Branding.mainViewFontSize = 16;

            if(brandings.has("MediaGridTitleUnderThumbnail")) {
                Branding.mediaGridTitleUnderThumbnail = brandings.getString("MediaGridTitleUnderThumbnail").equals("YES");
            }
            else Branding.mediaGridTitleUnderThumbnail = false;
            if(brandings.has("MediaGridRowAndroidHeight"))
                Branding.mediaGridRowAndroidHeight = brandings.getInt("MediaGridRowAndroidHeight");
            else Branding.mediaGridRowAndroidHeight = 0;
            if(brandings.has("MediaGridCategoryAndroidHeight"))
                Branding.mediaGridCategoryAndroidHeight = brandings.getInt("MediaGridCategoryAndroidHeight");
            else Branding.mediaGridCategoryAndroidHeight = 0;
            if(brandings.has("MediaGridSubCategoryAndroidHeight"))
                Branding.mediaGridSubCategoryAndroidHeight = brandings.getInt("MediaGridSubCategoryAndroidHeight");
            else Branding.mediaGridSubCategoryAndroidHeight = 0;

            if(brandings.has("AppMenus")) {
                String brandingsStr = brandings.getString("AppMenus");
                // The menus arrive HTML-escaped, so &quot; is turned back into a quote before
                // parsing.
                brandingsStr = brandingsStr.replaceAll("&quot;", "\"");
                // new JSONObject throws on text that is still not valid JSON after the unescape,
                // and that ends the whole pass.
                Branding.appMenus = new JSONObject(brandingsStr);
            }
            else{
                // An empty object keeps appMenus non-null, but brandingExists still reports false
                // for it.
                Branding.appMenus = new JSONObject();
            }
            if(brandings.has("AppHideMenuLogout")){
                // Only the value 1 sets the flag; any other number clears it.
                Branding.HideMenuLogout = (brandings.getInt("AppHideMenuLogout") == 1);
            }else Branding.HideMenuLogout = false;
            if(brandings.has("AppDefaultColorDark"))
                Branding.appDefaultColorDark = Color.parseColor(brandings.getString("AppDefaultColorDark"));
            else Branding.appDefaultColorDark = ContextCompat.getColor(context, R.color.ltGray6);
            if(brandings.has("AppDefaultColorLight"))
                Branding.appDefaultColorLight = Color.parseColor(brandings.getString("AppDefaultColorLight"));
            else Branding.appDefaultColorLight = Branding.clientColor;
            if(brandings.has("AppAccentColor"))
                Branding.appAccentColor = Color.parseColor(brandings.getString("AppAccentColor"));
            else Branding.appAccentColor = ContextCompat.getColor(context, R.color.ltGray6);
            if(brandings.has("AppTopToolbarColor"))
                Branding.appTopToolbarColor = Color.parseColor(brandings.getString("AppTopToolbarColor"));
            else Branding.appTopToolbarColor = Color.WHITE;
            if(brandings.has("AppMainViewLeftMenuColor"))
                Branding.appMainViewLeftMenuColor = Color.parseColor(brandings.getString("AppMainViewLeftMenuColor"));
            else Branding.appMainViewLeftMenuColor = Branding.clientColor;
            // An absent key copies appFont, while a key naming a font that cannot load reverts to
            // the resource default.
            if(brandings.has("AppNavigationFont")) {
                Branding.appNavigationFont = brandings.getString("AppNavigationFont");
                Branding.appNavigationFont = addFontFileExt(Branding.appNavigationFont);
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), Branding.appNavigationFont);
                    if(typeface == null) Branding.appNavigationFont = context.getResources().getString(R.string.AppDefaultFont);
                }catch(Exception e){
                    Branding.appNavigationFont = context.getResources().getString(R.string.AppDefaultFont);
                }
            }
            else Branding.appNavigationFont = Branding.appFont;
            if(brandings.has("AppNavigationFontSize"))
                Branding.appNavigationFontSize = brandings.getInt("AppNavigationFontSize");
            else Branding.appNavigationFontSize = 16;
            // Defaults to appDefaultColorDark, so that field has to be resolved first.
            if(brandings.has("AppNavigationFontColor"))
                Branding.appNavigationFontColor = Color.parseColor(brandings.getString("AppNavigationFontColor"));

            else Branding.appNavigationFontColor =  Branding.appDefaultColorDark;
            // Example: "40" gives 40 and "" gives 0. A non-numeric string throws
            // NumberFormatException and ends the pass.
            if(brandings.has("DarkModePercentage"))
                Branding.darkModePercentage = !brandings.getString("DarkModePercentage").isEmpty()? Integer.parseInt(brandings.getString("DarkModePercentage")) : 0;
            else Branding.darkModePercentage = 0;
            if(brandings.has("MainViewGridColor"))
                Branding.mainViewGridColor = Color.parseColor(brandings.getString("MainViewGridColor"));
            else Branding.mainViewGridColor = ContextCompat.getColor(context,R.color.black_common);
            if(brandings.has("MainViewBottomBackgroundColor"))
                Branding.mainViewBottomBackgroundColor = Color.parseColor(brandings.getString("MainViewBottomBackgroundColor"));
            else Branding.mainViewBottomBackgroundColor = Color.WHITE;
            if(brandings.has("MainViewTopBackgroundColor"))
                Branding.mainViewTopBackgroundColor = Color.parseColor(brandings.getString("MainViewTopBackgroundColor"));
            else Branding.mainViewTopBackgroundColor = Color.WHITE;



            // MainValues may be a JSON string or an object; any other type leaves mainValues as it
            // was. Errors in this block are caught at its end, so the menus after a failing step
            // are not built, while the fields set earlier keep their new values.
            if(brandings.has("MainValues")){
                try{
                    if(brandings.get("MainValues") instanceof String)
                        Branding.mainValues = new JSONObject(brandings.getString("MainValues"));
                    else if(brandings.get("MainValues") instanceof JSONObject)
                        Branding.mainValues = brandings.getJSONObject("MainValues");

                    // A null or absent ClientColor gives white here. The no-MainValues branch uses
                    // the ltGray13 resource color instead.
                    if(Branding.mainValues.has("ClientColor") && !Branding.mainValues.isNull("ClientColor"))
                        Branding.clientColor = Color.parseColor(Branding.mainValues.getString("ClientColor"));
                    else Branding.clientColor = Color.WHITE;

                    if(Branding.mainValues.has("ClientColor1") && !Branding.mainValues.isNull("ClientColor1"))
                        Branding.clientColor1 = Color.parseColor(Branding.mainValues.getString("ClientColor1"));
                    else Branding.clientColor1 = Color.WHITE;

                    if(Branding.mainValues.has("ClientColor2") && !Branding.mainValues.isNull("ClientColor2"))
                        Branding.clientColor2 = Color.parseColor(Branding.mainValues.getString("ClientColor2"));
                    else Branding.clientColor2 = Color.WHITE;

                    // Expects LinkFont.Android with a Color string and an Underline given as
                    // numeric text. Any missing part or bad value resets both fields to
                    // clientColor and 0.
                    if(Branding.mainValues.has("LinkFont") && !Branding.mainValues.isNull("LinkFont")){
                        try{
                            JSONObject linkFont = Branding.mainValues.getJSONObject("LinkFont").getJSONObject("Android");
                            String clientFontColor = linkFont.getString("Color");
                            Branding.clientColorLinkFont = Color.parseColor(clientFontColor);
                            String clientFontUnderline = linkFont.getString("Underline");
                            Branding.clientUnderlineLinkFont = Integer.parseInt(clientFontUnderline);
                        }catch (Exception e){
                            e.printStackTrace();
                            Branding.clientColorLinkFont = Branding.clientColor;
                            Branding.clientUnderlineLinkFont = 0;
                        }
                    }
                    else{
                        Branding.clientColorLinkFont = Branding.clientColor;
                        Branding.clientUnderlineLinkFont = 0;
                    }

                    // getJSONObject throws if ClientFont is not an object. That jumps to the catch
                    // at the end of the MainValues block and skips the menus.
                    if(Branding.mainValues.has("ClientFont") && Branding.mainValues.getJSONObject("ClientFont").has("Android")){
                        try{
                            JSONObject clientFont = Branding.mainValues.getJSONObject("ClientFont").getJSONObject("Android");
                            int fontSize;
                            String fontNormal;
                            String fontBold;
                            Typeface normalTypeface = null, boldTypeface = null;
                            // the base size is only read once both fonts are loaded, otherwise 16 is used
                            try{
                                fontNormal = clientFont.getString("FontNormal");
                                fontBold = clientFont.getString("FontBold");
                                // addFontFileExt returns null for a name with no .ttf or .otf
                                // asset. The Roboto name is then substituted and looked up again
                                // below.
                                String normalFontName = addFontFileExt(fontNormal);
                                String boldFontName = addFontFileExt(fontBold);
                                if(normalFontName == null) fontNormal = "Roboto-Regular";
                                if(boldFontName == null) fontBold = "Roboto-Bold";

                                // If a font still fails to load, the catch below sets size 16. Any
                                // typeface not yet created stays null, and ClientFont is built
                                // with it anyway.
                                normalTypeface = Typeface.createFromAsset(context.getAssets(), addFontFileExt(fontNormal));
                                boldTypeface = Typeface.createFromAsset(context.getAssets(), addFontFileExt(fontBold));
                                try{
                                    fontSize = clientFont.getInt("BaseFontSize");
                                }catch(Exception e){
                                    fontSize = 16;
                                    e.printStackTrace();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                fontSize = 16;
                            }
                            Branding.clientFont = new ClientFont(fontSize, normalTypeface, boldTypeface);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // These typed menus come from MainValues.AppMenus and are separate from the
                    // top-level appMenus object.
                    if(Branding.mainValues.has("AppMenus") && !Branding.mainValues.isNull("AppMenus")){
                        JSONObject jsonObjectMenus = Branding.mainValues.getJSONObject("AppMenus");

                        // Each section stays null when its key is absent, null or empty. Entries
                        // that jsonToMenuOption cannot convert are dropped, and the rest are
                        // sorted by sequence.
                        if(jsonObjectMenus.has("LeftMenu") && !jsonObjectMenus.isNull("LeftMenu")){
                            JSONObject jsonObjectLeftMenu = jsonObjectMenus.getJSONObject("LeftMenu");
                            MenuOption profile = null;
                            ArrayList<MenuOption> mainSection = null, bottomSection = null;

                            if(jsonObjectLeftMenu.has("Profile") && !jsonObjectLeftMenu.isNull("Profile")){
                                JSONObject jsonObjectProfile = jsonObjectLeftMenu.getJSONObject("Profile");
                                profile = jsonToMenuOption(jsonObjectProfile, context);
                            }
                            if(jsonObjectLeftMenu.has("MainSection") && !jsonObjectLeftMenu.isNull("MainSection")){
                                JSONArray jsonArrayMain = jsonObjectLeftMenu.getJSONArray("MainSection");
                                if(jsonArrayMain.length() > 0){
                                    mainSection = new ArrayList<>();
                                    for(int i = 0; i < jsonArrayMain.length(); ++i){
                                        JSONObject jsonObject = jsonArrayMain.getJSONObject(i);
                                        MenuOption menuOption = jsonToMenuOption(jsonObject, context);
                                        if(menuOption != null) mainSection.add(menuOption);
                                    }
                                    // Example: sequences 2, -1, 1 sort to -1, 1, 2, since an unset
                                    // sequence sorts first.
                                    Collections.sort(mainSection);
                                }
                            }
                            if(jsonObjectLeftMenu.has("BottomSection") && !jsonObjectLeftMenu.isNull("BottomSection")){
                                JSONArray jsonArrayMain = jsonObjectLeftMenu.getJSONArray("BottomSection");
                                if(jsonArrayMain.length() > 0){
                                    bottomSection = new ArrayList<>();
                                    for(int i = 0; i < jsonArrayMain.length(); ++i){
                                        JSONObject jsonObject = jsonArrayMain.getJSONObject(i);
                                        MenuOption menuOption = jsonToMenuOption(jsonObject, context);
                                        if(menuOption != null) bottomSection.add(menuOption);
                                    }
                                    Collections.sort(bottomSection);
                                }
                            }
                            // Built even when all three parts are null, so leftMenu is non-null
                            // whenever LeftMenu is present.
                            Branding.leftMenu = new LeftMenu(profile, mainSection, bottomSection);
                        }
                        // Unlike leftMenu, these lists are not reset when their key is missing, so
                        // values from an earlier pass stay.
                        if(jsonObjectMenus.has("BottomMenu") && !jsonObjectMenus.isNull("BottomMenu")){
                            JSONArray jsonArrayBtmMenu = jsonObjectMenus.getJSONArray("BottomMenu");
                            if(jsonArrayBtmMenu.length() > 0){
                                bottomMenu = new ArrayList<MenuOption>();
                                for(int i = 0; i < jsonArrayBtmMenu.length(); ++i){
                                    JSONObject jsonObject = jsonArrayBtmMenu.getJSONObject(i);
                                    MenuOption menuOption = jsonToMenuOption(jsonObject, context);
                                    if(menuOption != null) bottomMenu.add(menuOption);
                                }
                                Collections.sort(bottomMenu);
                            }
                        }
                        if(jsonObjectMenus.has("TopRight") && !jsonObjectMenus.isNull("TopRight")){
                            JSONArray jsonArrayMain = jsonObjectMenus.getJSONArray("TopRight");
                            if(jsonArrayMain.length() > 0){
                                topRight = new ArrayList<MenuOption>();
                                for(int i = 0; i < jsonArrayMain.length(); ++i){
                                    JSONObject jsonObject = jsonArrayMain.getJSONObject(i);
                                    MenuOption menuOption = jsonToMenuOption(jsonObject, context);
                                    if(menuOption != null) topRight.add(menuOption);
                                }
                                Collections.sort(topRight);
                            }
                        }
                        if(jsonObjectMenus.has("Cards") && !jsonObjectMenus.isNull("Cards")){
                            JSONArray jsonArrayMain = jsonObjectMenus.getJSONArray("Cards");
                            if(jsonArrayMain.length() > 0){
                                cards = new ArrayList<MenuOption>();
                                for(int i = 0; i < jsonArrayMain.length(); ++i){
                                    JSONObject jsonObject = jsonArrayMain.getJSONObject(i);
                                    MenuOption menuOption = jsonToMenuOption(jsonObject, context);
                                    if(menuOption != null) cards.add(menuOption);
                                }
                                Collections.sort(cards);
                            }
                        }
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                // Reached for JSON without MainValues, such as the partial map cached by init on
                // first run.
                if(brandings.has("ClientColor"))
                    Branding.clientColor = Color.parseColor(brandings.getString("ClientColor"));
                else
                    Branding.clientColor = ContextCompat.getColor(context, R.color.ltGray13);
                // All three keys are required. If any is missing, appFont, appFontBold and
                // defaultTextSize keep the values resolved earlier in the pass. When all are
                // present, FontNormal replaces the AppFont value resolved above.
                if(brandings.has("FontNormal") && brandings.has("FontBold") && brandings.has("BaseFontSize")){
                    Branding.appFont = brandings.getString("FontNormal");
                    Branding.appFontBold = brandings.getString("FontBold");
                    // getString returns a number as its text, so a numeric 16 cached by Gson comes
                    // back as "16" and parses to 16.
                    Branding.defaultTextSize = Integer.parseInt(brandings.getString("BaseFontSize"));
                    try{
                        // Only the typeface loads are guarded here. A failure keeps the previous
                        // clientFont.
                        Branding.clientFont = new ClientFont(Branding.defaultTextSize, Typeface.createFromAsset(context.getAssets(), Branding.appFont), Typeface.createFromAsset(context.getAssets(), Branding.appFontBold));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a map with the keys initWithJson reads, which areBrandingEqual compares against
     * another JSON. Colors are written as "#RRGGBB" with alpha dropped, flags as YES or NO, and
     * null strings are left out. Several zero colors are replaced by their defaults. As a side
     * effect it recomputes appDefaultColorAlpha10 and appDefaultColorAlpha50.
     */
    public static Map<String, Object> toMap(){
        Map<String, Object> brandingMap = new HashMap<>();
        if(apiHostRelease != null) brandingMap.put("ApiHostRelease", apiHostRelease);
        if(apiDistro != null) brandingMap.put("ApiDistro", apiDistro);
        if(aboutAppName != null) brandingMap.put("AboutAppName", aboutAppName);
        if(privacyPolicyUrl != null) brandingMap.put("PrivacyPolicyUrl", privacyPolicyUrl);
        if(appPackage != null) brandingMap.put("AndroidAppPackage", appPackage);
        if(appleAppStoreId != null) brandingMap.put("AppleAppStoreId", appleAppStoreId);
        if(Branding.USE_FORGET_PASSWORD) brandingMap.put("UseForgetPassword", "YES");
        else brandingMap.put("UseForgetPassword", "NO");
        if(Branding.ShowMainViewLines) brandingMap.put("ShowMainViewLines", "YES");
        else brandingMap.put("ShowMainViewLines", "NO");
        if(backgroundImgBaseUrl != null) brandingMap.put("BackgroundImageBaseUrl", backgroundImgBaseUrl);
        if(bannerImageBaseUrl != null) brandingMap.put("BannerImageBaseUrl", bannerImageBaseUrl);
        if(appLogoMain != null && !appLogoMain.isEmpty()) brandingMap.put("AppLogoMain", appLogoMain);
        if(appLogoLowerBackground != null && !appLogoLowerBackground.isEmpty()) brandingMap.put("AppLogoLowerBackground", appLogoLowerBackground);
        if(appLogoLowerBackgroundLogin != null && !appLogoLowerBackgroundLogin.isEmpty()) brandingMap.put("AppLogoLowerBackgroundLogin", appLogoLowerBackgroundLogin);

        brandingMap.put("AlertIconTopMargin", alertIconTopMargin);
        // Example: 0xFF1E88E5 masked with 0xFFFFFF is 0x1E88E5, which formats as "#1E88E5".
        brandingMap.put("AppDefaultColorDark", String.format("#%06X", (0xFFFFFF & appDefaultColorDark)));
        brandingMap.put("AppMainViewLeftMenuColor", String.format("#%06X", (0xFFFFFF & appMainViewLeftMenuColor)));
        brandingMap.put("AppDefaultColorLight", String.format("#%06X", (0xFFFFFF & appDefaultColorLight)));
        brandingMap.put("AppAccentColor", String.format("#%06X", (0xFFFFFF & appAccentColor)));
        brandingMap.put("AppTopToolbarColor", String.format("#%06X", (0xFFFFFF & appTopToolbarColor)));
        brandingMap.put("AndroidMainVIewBottomBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mainVIewBottomBackgroundColor)));
        brandingMap.put("MainViewColor", String.format("#%06X", (0xFFFFFF & Branding.mainViewColor)));
        brandingMap.put("AndroidMainViewBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mainViewBackgroundColor)));
        brandingMap.put("ModDateTime", modDateTime);
        appDefaultColorAlpha10 = ColorUtils.setAlphaComponent(Branding.clientColor, 25);
        // The alpha byte is masked off, so this entry and the alpha 50 entry both serialize to the
        // plain RGB of clientColor, for example "#1E88E5".
        brandingMap.put("AppDefaultColorAlpha10", String.format("#%06X", (0xFFFFFF & appDefaultColorAlpha10)));
        appDefaultColorAlpha50 = ColorUtils.setAlphaComponent(Branding.clientColor, 128);
        brandingMap.put("AppDefaultColorAlpha50", String.format("#%06X", (0xFFFFFF & appDefaultColorAlpha50)));
        if(appColorIsWhite) brandingMap.put("AppColorIsWhite", "YES");
        else brandingMap.put("AppColorIsWhite", "NO");
        // This value is stored as YES/NO, like the other flags.
        brandingMap.put("UseLoginBackgroundView", Branding.UseLoginBackgroundView ? "YES" : "NO");

        brandingMap.put("MediaSectionBackgroundColor", String.format("#%06X", (0xFFFFFF & mediaSectionHeaderBgColor)));
        brandingMap.put("MediaSectionTypeLblBackgroundColor", String.format("#%06X", (0xFFFFFF & mediaSectionTypeTextColor)));

        // When mainValues is set, ClientColor and the font keys are not written at top level; they
        // live inside the stored MainValues string.
        if(mainValues != null){
            brandingMap.put("MainValues", mainValues.toString());
        }else {
            brandingMap.put("ClientColor", String.format("#%06X", (0xFFFFFF & Branding.clientColor)));
            brandingMap.put("FontNormal", Branding.appFont);
            brandingMap.put("FontBold", Branding.appFontBold);
            brandingMap.put("BaseFontSize", Branding.defaultTextSize);
        }

        // A zero color here is written as Color.TRANSPARENT, which masks to "#000000". The blocks
        // below write white or clientColor instead.
        if(Branding.mainViewGridColor!=0){
            brandingMap.put("MainViewGridColor", String.format("#%06X", (0xFFFFFF & Branding.mainViewGridColor)));
        }else brandingMap.put("MainViewGridColor", String.format("#%06X", (0xFFFFFF & Color.TRANSPARENT)));

        if(Branding.mainViewBottomBackgroundColor!=0){
            brandingMap.put("MainViewBottomBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mainViewBottomBackgroundColor)));
        }else brandingMap.put("MainViewBottomBackgroundColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));

        if(Branding.mainViewTopBackgroundColor!=0){
            brandingMap.put("MainViewTopBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mainViewTopBackgroundColor)));
        }else brandingMap.put("MainViewTopBackgroundColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));

        if(Branding.mediaGridDropDownBackgroundColor!=0){
            brandingMap.put("MediaGridDropDownBackgoundColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridDropDownBackgroundColor)));
        }else brandingMap.put("MediaGridDropDownBackgoundColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));


        // Nothing is written for a zero value here, so the key is absent and areBrandingEqual
        // skips it.
        if(Branding.mediaGridDropDownLblColor!=0){
            brandingMap.put("MediaGridDropDownLblColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridDropDownLblColor)));
        }
        if(Branding.mediaGridDropDownIndicatorIsWhite) brandingMap.put("MediaGridDropDownIndicatorIsWhite", "YES");
        else brandingMap.put("MediaGridDropDownIndicatorIsWhite", "NO");

        if(Branding.mediaGridCategoryBackgroundColor!=0){
            brandingMap.put("MediaGridCategoryBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridCategoryBackgroundColor)));
        }else brandingMap.put("MediaGridCategoryBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.clientColor)));

        if(Branding.mediaGridCategoryLblColor!=0){
            brandingMap.put("MediaGridCategoryLblColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridCategoryLblColor)));
        }else brandingMap.put("MediaGridCategoryLblColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));

        if(Branding.mediaGridSubCategoryBackgroundColor!=0){
            brandingMap.put("MediaGridSubCategoryBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridSubCategoryBackgroundColor)));
        }else brandingMap.put("MediaGridSubCategoryBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mediaSectionHeaderBgColor)));

        if(Branding.mediaGridSubCategoryLblColor!=0){
            brandingMap.put("MediaGridSubCategoryLblColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridSubCategoryLblColor)));
        }else brandingMap.put("MediaGridSubCategoryLblColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));

        if(Branding.mediaGridSubCategoryRightArrowIsWhite) brandingMap.put("MediaGridSubCategoryRightArrowIsWhite", "YES");
        else brandingMap.put("MediaGridSubCategoryRightArrowIsWhite", "NO");

        if(Branding.mediaGridShareButtonBorderColor!=0){
            brandingMap.put("MediaGridShareButtonBorderColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridShareButtonBorderColor)));
        }else brandingMap.put("MediaGridShareButtonBorderColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));

        if(Branding.mediaGridMediaTitleColor!=0){
            brandingMap.put("MediaGridMediaTitleColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridMediaTitleColor)));
        }

        if(Branding.appFont != null) brandingMap.put("AppFont", Branding.appFont);
        if(Branding.appFontBold != null) brandingMap.put("AppFontBold", Branding.appFontBold);
        if(Branding.appFontBoldItalic != null) brandingMap.put("AppFontBoldItalic", Branding.appFontBoldItalic);
        if(Branding.appFontItalic != null) brandingMap.put("AppFontItalic", Branding.appFontItalic);
        if(Branding.mediaGridCategoryFont != null) brandingMap.put("MediaGridCategoryFont", Branding.mediaGridCategoryFont);
        if(Branding.mediaGridSubCategoryFont != null) brandingMap.put("MediaGridSubCategoryFont", Branding.mediaGridSubCategoryFont);
        if(Branding.mediaGridMediaTitleFont != null) brandingMap.put("MediaGridMediaTitleFont", Branding.mediaGridMediaTitleFont);
        if(Branding.mediaGridCategoryFontSize != null) brandingMap.put("MediaGridCategoryFontSize", Branding.mediaGridCategoryFontSize);
        if(Branding.mediaGridSubCategoryFontSize != null) brandingMap.put("MediaGridSubCategoryFontSize", Branding.mediaGridSubCategoryFontSize);
        if(Branding.mediaGridMediaTitleFontSize != null) brandingMap.put("MediaGridMediaTitleFontSize", Branding.mediaGridMediaTitleFontSize);

        if(Branding.mainViewFont != null) brandingMap.put("MainViewFont", Branding.mainViewFont);
        // 0 means the size was never set, and it is written as 16, the same default initWithJson
        // uses.
        if(Branding.mainViewFontSize != 0) brandingMap.put("MainViewFontSize", Branding.mainViewFontSize);
        else brandingMap.put("MainViewFontSize", 16);

        if(Branding.mediaGridTitleUnderThumbnail) brandingMap.put("MediaGridTitleUnderThumbnail", "YES");
        else brandingMap.put("MediaGridTitleUnderThumbnail", "NO");

        if(Branding.mediaGridRowAndroidHeight != null) brandingMap.put("MediaGridRowAndroidHeight", Branding.mediaGridRowAndroidHeight);
        if(Branding.mediaGridCategoryAndroidHeight != null) brandingMap.put("MediaGridCategoryAndroidHeight", Branding.mediaGridCategoryAndroidHeight);
        if(Branding.mediaGridSubCategoryAndroidHeight != null) brandingMap.put("MediaGridSubCategoryAndroidHeight", Branding.mediaGridSubCategoryAndroidHeight);

        // When both are set, the array replaces the object under the single Strings key.
        if(stringsOld != null) brandingMap.put("Strings", Branding.stringsOld);
        if(stringsNew != null) brandingMap.put("Strings", Branding.stringsNew);

        // Stored as JSON text, which areBrandingEqual parses with Gson before comparing.
        if(appMenus != null) brandingMap.put("AppMenus", Branding.appMenus.toString());

        if(Branding.mediaGridPostShareBackgroundColor!=0){
            brandingMap.put("MediaGridPostShareBackgroundColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridPostShareBackgroundColor)));
        }else brandingMap.put("MediaGridPostShareBackgroundColor", String.format("#%06X", (0xFFFFFF & Color.WHITE)));

        if(Branding.mediaGridPostShareLblColor!=0){
            brandingMap.put("MediaGridPostShareLblColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridPostShareLblColor)));
        }

        if(Branding.mediaGridPostShareDisableLblColor!=0){
            brandingMap.put("MediaGridPostShareDisableLblColor", String.format("#%06X", (0xFFFFFF & Branding.mediaGridPostShareDisableLblColor)));
        }

        if(Branding.mediaGridPostShareIsWhite) brandingMap.put("MediaGridPostShareIsWhite", "YES");
        else brandingMap.put("MediaGridPostShareIsWhite", "NO");

        if(Branding.HideMenuLogout) brandingMap.put("HideMenuLogout", "YES");
        else brandingMap.put("HideMenuLogout", "NO");

        if(Branding.appNavigationFont != null) brandingMap.put("AppNavigationFont", Branding.appNavigationFont);
        // These are omitted when the size is 0, the color is white or the percentage is 0.
        if(Branding.appNavigationFontSize != 0) brandingMap.put("AppNavigationFontSize", Branding.appNavigationFontSize);
        if(Branding.appNavigationFontColor != Color.WHITE) brandingMap.put("AppNavigationFontColor", String.format("#%06X", (0xFFFFFF & Branding.appNavigationFontColor)));
        if(Branding.darkModePercentage != 0) brandingMap.put("DarkModePercentage", Branding.darkModePercentage);

        return brandingMap;
    }

    /**
     * Reads a plist-style XML resource. Each key element's text names the next string or dict, and
     * each string goes into the innermost open map. The outermost dict is the returned map itself,
     * which keeps top-level keys in document order. Only two nested levels are kept apart: a dict
     * opened while a first-level map is open always goes into that first-level map. Returns null
     * when parsing throws. Example:
     * <dict><key>A</key><dict><key>B</key><string>x</string></dict></dict> gives {A={B=x}}.
     */
    public static Map<String, Object> getHashMapResource(Context context, int hashMapResId){
        Map<String, Object> map = new LinkedHashMap<>();
        XmlResourceParser parser = context.getResources().getXml(hashMapResId);
        String key = null, value = null;
        HashMap<String, Object> dict1 = null, dict2 = null;
        boolean isFirst = true;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        parser.getName();
                        if (parser.getName().equals("key")) {
                            parser.getAttributeValue(null, "key");
                            // nextText moves the parser to the key's end tag, so the loop's next()
                            // continues after it.
                            key = parser.nextText();
                            if (key == null) {
                                parser.close();
                                return null;
                            }
                        }
                        else if(parser.getName().equals("string")){
                            // The key is cleared after each string, so a string without a key
                            // before it is stored under null.
                            value = parser.nextText();
                            if(dict2 != null)
                                dict2.put(key, value);
                            else if(dict1 != null)
                                dict1.put(key, value);
                            else map.put(key, value);
                            key = value = null;
                        }
                        else if(parser.getName().equals("dict")){
                            // The first dict is the root and gets no map of its own.
                            if(isFirst){ isFirst = false; }
                            else if(dict1 != null) {
                                dict2 = new HashMap<String, Object>();
                                // A nested dict takes the most recent key as its name.
                                dict1.put(key, dict2);
                            }
                            else{
                                dict1 = new HashMap<String, Object>();
                                map.put(key, dict1);
                            }
                        }
                        else if(parser.getName().equals("/dict")){
                            if(dict2 != null) dict2 = null;
                            else dict1 = null;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // A closing dict closes the innermost open level; closing the root leaves
                        // both levels null.
                        if(parser.getName().equals("dict")){
                            if(dict2 != null) dict2 = null;
                            else dict1 = null;
                        }
                        break;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still closes the parser on this path.
            return null;
        } finally {
            parser.close();
        }
        return map;
    }

    /**
     * Returns true when each key from toMap that also appears in brandingsJson has an equal value;
     * keys missing on either side are ignored. A different ModDateTime sends a local
     * IMAGE_CACHE_CLEAR broadcast and returns false at once. Strings compare case-insensitively,
     * so "#1e88e5" equals "#1E88E5". Any exception gives false, including a JSON value that is not
     * a string where one is expected.
     */
    public static boolean areBrandingEqual(Context context, JSONObject brandingsJson){
        if(brandingsJson == null) return false;
        try {
            Map<String, Object> brandingsMap = toMap();
            if(brandingsMap == null) return false;
            if(brandingsMap.containsKey("ModDateTime") && brandingsJson.has("ModDateTime") && !brandingsMap.get("ModDateTime").equals(brandingsJson.get("ModDateTime"))) {
                Intent intent = new Intent("IMAGE_CACHE_CLEAR");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return false;
            }
            for(Map.Entry<String, Object> entry : brandingsMap.entrySet()){
                String tmpKey = entry.getKey();
                Object tmpValue = entry.getValue();
                if(!brandingsJson.has(tmpKey)) continue;
                Object jsonValue = brandingsJson.get(tmpKey);
                if(jsonValue == null) return false;
                // Integer values such as sizes become text, so 16 matches a JSON "16". A JSON
                // number in that place fails the String cast below, and the method returns false.
                if(tmpValue instanceof Integer) tmpValue = Integer.toString((int)tmpValue);
                // Both sides go through Gson into HashMaps, so key order does not matter, and
                // numbers on both sides become Double.
                if(tmpKey.equals("AppMenus")){
                    Gson gson = new Gson();
                    Map<String, Object> tmpMap = gson.fromJson((String)tmpValue, new TypeToken<HashMap<String, Object>>(){}.getType());
                    String jsonValueString = ((String)jsonValue).replace("&quot;", "\"");
                    Map<String, Object> jsonMap = gson.fromJson(jsonValueString, new TypeToken<HashMap<String, Object>>(){}.getType());
                    if(!tmpMap.equals(jsonMap)) return false;
                    continue;
                }
                else if(tmpKey.equals("Strings")){
                    // The JSON side is parsed as an array when the stored value is one, otherwise
                    // as an object. The two toString forms are then compared.
                    String jsonValueString = ((String)jsonValue).replace("&quot;", "\"");
                    Object brandingJson = tmpValue instanceof JSONArray ? new JSONArray(jsonValueString) : new JSONObject(jsonValueString);
                    if(!tmpValue.toString().equals(brandingJson.toString())) return false;
                    continue;
                }
                // A differing host containing staging is tolerated. Any differing stored value
                // containing prod-clone is tolerated, whatever its key.
                if(!((String)tmpValue).toUpperCase().equals(((String)jsonValue).toUpperCase())) {
                    if(tmpKey.equals("ApiHostRelease") && ((String) tmpValue).contains("staging")) continue;
                    if(((String) tmpValue).contains("prod-clone")) continue;
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * True only when appMenus has at least one key and aboutAppName is non-empty. The first-run
     * XML branding meets neither condition.
     */
    public static boolean brandingExists(){
        if(appMenus == null || appMenus.length() == 0) return false;
        if(aboutAppName == null || aboutAppName.isEmpty()) return false;
        return true;
    }

    /**
     * Either typeface can be null when initWithJson could not load it from MainValues.
     */
    public static class ClientFont{
        public Typeface fontNormal;
        public Typeface fontBold;
        public int baseFontSize;

        public ClientFont(int baseFontSize, Typeface fontNormal, Typeface fontBold){
            this.baseFontSize = baseFontSize;
            this.fontNormal = fontNormal;
            this.fontBold = fontBold;
        }
    }


    // Add file extension to filename given in brandings - if it exists. Returned value will be either ttf, otf or null
    public static String addFontFileExt(String fontName){
        // Requires assetFiles from init. Example: "Roboto-Regular" gives "Roboto-Regular.ttf" when
        // that asset exists, and .ttf is tried before .otf. A name that already ends in .ttf is
        // looked up as .ttf.ttf and gives null.
        if(assetFiles.contains(fontName + ".ttf")) return fontName + ".ttf";
        else if(assetFiles.contains(fontName + ".otf")) return fontName + ".otf";

        return null;
    }


    /**
     * A menu entry read from branding JSON. Entries sort by sequence, and two entries are equal
     * when their action strings match.
     */
    public static class MenuOption implements Comparable<MenuOption>{
        public JSONObject label;
        public String icon;
        /**
         * action and type start empty, but jsonToMenuOption passes null for an absent key, which
         * replaces these defaults.
         */
        public String action = "";
        public String subAction;
        public String arguments;
        /**
         * -1 marks an unset sequence, which sorts before any set sequence.
         */
        public int sequence = -1;
        /**
         * Filled from the JSON default key by jsonToMenuOption.
         */
        public int enabled = 0;
        public JSONObject options = null;
        public ArrayList<String> optionsArr = null;
        public String type = "";

        /**
         * Gson maps the default key to this field. jsonToMenuOption does not set it and puts that
         * value in enabled instead.
         */
        @Expose
        @SerializedName("default")
        public Integer defaultSelected;

        public MenuOption(){

        }

        /**
         * Takes enabled before options, while the next constructor takes it last, after type. This
         * constructor leaves type empty.
         */
        public MenuOption(JSONObject label, String icon, String action, String subAction, String arguments, int sequence, int enabled, JSONObject options, ArrayList<String> optionsArr){
            this.label = label;
            this.icon = icon;
            this.action = action;
            this.subAction = subAction;
            this.arguments = arguments;
            this.sequence = sequence;
            this.enabled = enabled;
            this.options = options;
            this.optionsArr = optionsArr;
        }
        public MenuOption(JSONObject label, String icon, String action, String subAction, String arguments, int sequence, JSONObject options, ArrayList<String> optionsArr, String type, int enabled){
            this.label = label;
            this.icon = icon;
            this.action = action;
            this.subAction = subAction;
            this.arguments = arguments;
            this.sequence = sequence;
            this.options = options;
            this.optionsArr = optionsArr;
            this.type = type;
            this.enabled = enabled;
        }

        @Override
        public int compareTo(MenuOption menuOption) {
            // An option with sequence -1 sorts before any option with a set sequence, and two
            // such options compare equal.
            // Otherwise options sort ascending; for example, sequences 3 and 1 give 2, so 1 comes
            // first.
            if(menuOption == null) return -1;
            if(sequence == -1) return menuOption.sequence == -1 ? 0 : -1;
            // Example: this 3 against another -1 gives 4, so the unset entry still comes first.
            return sequence - menuOption.sequence;
        }

        @Override
        public boolean equals(Object _other) {
            if (this == _other)
                return true;

            if (_other == null || getClass() != _other.getClass())
                return false;

            MenuOption other = (MenuOption)_other;

            // Only action counts, so entries with the same action but different labels or
            // sequences are equal, and hashCode agrees with that.
            return action.equals(other.action);
        }

        @Override
        public int hashCode() {
           return Objects.hash(action);
        }
    }

    /**
     * Builds a MenuOption from one menu JSON entry. Every key is optional, and a bad label,
     * sequence, default or options value is skipped with a printed trace. Returns null only when
     * an unguarded read throws, and callers drop null entries.
     */
    private static MenuOption jsonToMenuOption(JSONObject jsonObject, Context context){
        try{
            String action = null, type = null,  icon = null, subAction = null, arguments = null;
            int sequence = -1;
            int enabled = 0;
            JSONObject options = null, label = null;
            ArrayList<String> optionsArr = null;
            if(jsonObject.has("action")) action = jsonObject.getString("action");
            if(jsonObject.has("type")) type = jsonObject.getString("type");
            if(jsonObject.has("label")){
                try{
                    label = jsonObject.getJSONObject("label");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // An icon name without .png gets it appended, so "home" becomes "home.png" while
            // "home.png" is kept.
            if(jsonObject.has("icon")) {
                icon = jsonObject.getString("icon");
                if (!icon.contains(".png")) {
                    icon += ".png";
                }
            }
            if(jsonObject.has("subaction")) subAction = jsonObject.getString("subaction");
            if(jsonObject.has("argument")) arguments = jsonObject.getString("argument");
            if(jsonObject.has("sequence")) {
                try{
                    sequence = jsonObject.getInt("sequence");
                }catch(Exception e){ e.printStackTrace(); }
            }
            if(jsonObject.has("default")) {
                try{
                    enabled = jsonObject.getInt("default");
                }catch(Exception e){ e.printStackTrace(); }
            }
            // options may be an object or a string holding one. If that parse fails, it is read as
            // an array of strings, so ["a","b"] gives optionsArr [a, b]. At most one of options
            // and optionsArr ends up set.
            if(jsonObject.has("options")){
                try{
                    String optionStr = jsonObject.getString("options");
                    options = new JSONObject(optionStr);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(options == null){
                    try{
                        JSONArray optionsJsonArr = jsonObject.getJSONArray("options");
                        optionsArr = new ArrayList<String>();
                        for(int i = 0; i < optionsJsonArr.length(); i++)
                            optionsArr.add(optionsJsonArr.getString(i));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Passes type before enabled, matching the second constructor's parameter order.
            return new MenuOption(label, icon, action, subAction, arguments, sequence, options, optionsArr, type, enabled);
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The profile entry and the two sorted sections of the side menu. Any of the three can be
     * null.
     */
    public static class LeftMenu{
        public MenuOption profile;
        public ArrayList<MenuOption> mainSection;
        public ArrayList<MenuOption> bottomSection;

        public LeftMenu(MenuOption profile, ArrayList<MenuOption> mainSection, ArrayList<MenuOption> bottomSection){
            this.profile = profile;
            this.mainSection = mainSection;
            this.bottomSection = bottomSection;
        }
    }
}
