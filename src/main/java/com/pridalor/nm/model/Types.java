/*
 * Holds the app's enumerations, most of which pair each constant with a fixed integer code kept in
 * mValue and convert both ways. getValue returns the code, and a static of(int) maps a code back,
 * falling to a default constant for any code it does not list instead of throwing. Several enums
 * add a text form: getString or toString(Context) produces a token or a localised label, and a
 * static fromString parses text back case-insensitively with the same kind of fallback. Translated
 * labels come from LocStringUtil with a caller-supplied context, while fixed tokens are plain
 * literals. The enums share no state, and each conversion is a pure switch over the codes.
 */
package com.pridalor.nm.model;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts only as a namespace for the nested enums; it declares no fields or methods of its own.
 */
public class Types {
    /**
     * Keeps two parallel encodings per constant, an int code and a one-letter token, so adding a
     * player means updating of(int), of(String) and getString together.
     */
    public enum YouTubePlayerType {
        YOUTUBE_PLAYER_API(0x00000000),
        YOUTUBE_PLAYER_EXT_APP(0x00000001),
        YOUTUBE_PLAYER_EXT_HTML(0x00000002),
        YOUTUBE_PLAYER_INT_HTML(0x00000003);

        /**
         * Set once by the constructor, and no method here writes it afterwards; of, getValue and
         * getString all rely on each constant's code being unique within the enum.
         */
        private int mValue;

        YouTubePlayerType(int value) {
            mValue = value;
        }

        /**
         * Inverse of getValue: of(2) returns YOUTUBE_PLAYER_EXT_HTML, and any code outside 1 to 3,
         * including 0 and negatives, lands on YOUTUBE_PLAYER_API, so a stale code never throws.
         */
        public static YouTubePlayerType of(int val) {
            switch (val) {
                case 0x00000001:
                    return YOUTUBE_PLAYER_EXT_APP;

                case 0x00000002:
                    return YOUTUBE_PLAYER_EXT_HTML;

                case 0x00000003:
                    return YOUTUBE_PLAYER_INT_HTML;

                default:
                    return YOUTUBE_PLAYER_API;
            }
        }

        /**
         * Parses the token from getString; the match is case-sensitive, so "y" falls through to
         * YOUTUBE_PLAYER_API, and a null argument throws NullPointerException because a Java
         * string switch calls hashCode on it.
         */
        public static YouTubePlayerType of(String val) {
            switch (val) {
                case "Y":
                    return YOUTUBE_PLAYER_EXT_APP;

                case "B":
                    return YOUTUBE_PLAYER_EXT_HTML;

                case "W":
                    return YOUTUBE_PLAYER_INT_HTML;

                // The explicit "A" label shares the default branch, so "A", an empty string and
                // any unknown token all give YOUTUBE_PLAYER_API.
                case "A":
                default:
                    return YOUTUBE_PLAYER_API;
            }
        }

        /**
         * Switches on the stored code rather than the constant, so for each of the four constants
         * of(getString()) returns the same constant; for example YOUTUBE_PLAYER_INT_HTML holds
         * code 3 and yields "W".
         */
        public String getString() {
            switch (mValue) {
                case 0x00000001:
                    return "Y";

                case 0x00000002:
                    return "B";

                case 0x00000003:
                    return "W";

                case 0x00000000:
                default:
                    return "A";
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Carries only an int code and its inverse; no text form exists, and unknown codes read back
     * as PROGRESS_NONE.
     */
    public enum ProgressViewType {
        PROGRESS_NONE(0x00000000),
        PROGRESS_UNKNOWN(0x00000001),
        PROGRESS_RETRY1(0x00000002),
        PROGRESS_RETRY2(0x00000003);

        private int mValue;

        ProgressViewType(int value) {
            mValue = value;
        }

        public static ProgressViewType of(int val) {
            switch (val) {
                case 0x00000001:
                    return PROGRESS_UNKNOWN;

                case 0x00000002:
                    return PROGRESS_RETRY1;


                case 0x00000003:
                    return PROGRESS_RETRY2;

                default:
                    return PROGRESS_NONE;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes start at 1 and no constant owns 0, so of(0) and of(1) both return
     * MEMBER_SORT_LAST_NAME.
     */
    public enum MemberSortType {
        MEMBER_SORT_LAST_NAME(0x00000001),
        MEMBER_SORT_FIRST_NAME(0x00000002),
        MEMBER_SORT_ACTIVITY(0x00000003),
        MEMBER_SORT_CREATION_DATE(0x00000004);

        private int mValue;

        MemberSortType(int value) {
            mValue = value;
        }

        static public List<MemberSortType>
        getTypesSort() {
            // Arrays.asList wraps the fresh array from values(), so the list is in declaration
            // order and fixed-size: set works but add or remove throws
            // UnsupportedOperationException.
            return Arrays.asList(MemberSortType.values());
        }

        static public ArrayList<MemberSortType>
        getTypesSortWithoutActivity() {
            // Copied into an ArrayList so removal is allowed; after the two removals the list
            // holds MEMBER_SORT_LAST_NAME then MEMBER_SORT_FIRST_NAME, and callers may add or
            // remove freely.
            ArrayList<MemberSortType> types = new ArrayList<>(Arrays.asList(MemberSortType.values()));
            types.remove(MEMBER_SORT_ACTIVITY);
            types.remove(MEMBER_SORT_CREATION_DATE);

            return types;
        }

        /**
         * Code 0 and any unlisted code give MEMBER_SORT_LAST_NAME, matching the default branch of
         * getString, so an unknown code and its label stay consistent.
         */
        public static MemberSortType of(int val) {
            switch (val) {
                case 0x00000002:
                    return MEMBER_SORT_FIRST_NAME;

                case 0x00000003:
                    return MEMBER_SORT_ACTIVITY;

                case 0x00000004:
                    return MEMBER_SORT_CREATION_DATE;

                default:
                    return MEMBER_SORT_LAST_NAME;
            }
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Looks up a localised label through LocStringUtil and so needs a live Activity;
         * MEMBER_SORT_CREATION_DATE is labelled with the NEWEST_TO_OLDEST resource rather than one
         * named after its constant.
         */
        public String getString(Activity activity) {
            switch (mValue) {
                case 0x00000002:
                    return LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG);

                case 0x00000003:
                    return LocStringUtil.getString(activity, R.string.RECENT_ACTIVITY_LBL);

                case 0x00000004:
                    return LocStringUtil.getString(activity, R.string.NEWEST_TO_OLDEST_LBL_TAG);

                case 0x00000001:
                default:
                    return LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG);
            }
        }
    }

    /**
     * Codes run 0 to 5 in declaration order, so each constant's code equals its ordinal; of maps 0
     * and every unlisted code to NO_TYPE.
     */
    public enum WebViewType {
        NO_TYPE(0x00000000),
        ENROLL_TYPE(0x00000001),
        SHOP_TYPE(0x00000002),
        SPECIAL_OFFER_TYPE(0x00000003),
        FREE_SAMPLE_TYPE(0x00000004),
        CONTACT_TYPE(0x00000005);

        private int mValue;

        WebViewType(int value) {
            mValue = value;
        }

        public static WebViewType of(int val) {
            switch (val) {
                case 0x00000001:
                    return ENROLL_TYPE;

                case 0x00000002:
                    return SHOP_TYPE;

                case 0x00000003:
                    return SPECIAL_OFFER_TYPE;

                case 0x00000004:
                    return FREE_SAMPLE_TYPE;

                case 0x00000005:
                    return CONTACT_TYPE;

                case 0x00000000:
                default:
                    return NO_TYPE;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Has no code, so any comparison or storage must use the constant itself, name() or ordinal();
     * reordering the constants changes ordinal().
     */
    public enum SpecialOfferType {
        VIEW_NORMAL,
        VIEW_SPECIAL_OFFER,
        VIEW_SPECIAL_OFFER_PENDING,
    }

    /**
     * Codes 0 to 4 follow declaration order; of(0) and unknown codes both give PROSPECT_LIST.
     */
    public enum SendView {
        PROSPECT_LIST(0x00000000),
        SHARE(0x00000001),
        CAMPAIGN(0x00000002),
        SAMPLE(0x00000003),
        EVENT(0x00000004);

        private int mValue;

        SendView(int value) {
            mValue = value;
        }

        public static SendView of(int val) {
            switch (val) {
                case 0x00000001:
                    return SHARE;

                case 0x00000002:
                    return CAMPAIGN;

                case 0x00000003:
                    return SAMPLE;

                case 0x00000004:
                    return EVENT;

                case 0x00000000:
                default:
                    return PROSPECT_LIST;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * A plain enum without codes or conversions; NONE is its first constant and so has ordinal 0.
     */
    public enum ImageType {
        NONE,
        PHOTO,
        VIDEO,
    }

    /**
     * Besides the int code, offers a text token equal to each constant's name, so
     * toString(context) returns the same string as name().
     */
    public enum SendType {
        MEMBER(0x00000000),
        VIDEO(0x00000001),
        EVENT(0x00000002),
        NONE(0x00000003);

        private int mValue;

        SendType(int value) {
            mValue = value;
        }

        /**
         * Code 3 maps to NONE explicitly, while unlisted codes fall to MEMBER rather than NONE.
         */
        public static SendType of(int val) {
            switch (val) {
                case 0x00000001:
                    return VIDEO;

                case 0x00000002:
                    return EVENT;

                case 0x00000003:
                    return NONE;

                case 0x00000000:
                default:
                    return MEMBER;
            }
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Chooses the token from mValue; for example VIDEO holds code 1 and gives "VIDEO", which
         * fromString accepts back.
         */
        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000001:
                    str = "VIDEO";
                    break;

                case 0x00000002:
                    str = "EVENT";
                    break;

                case 0x00000003:
                    str = "NONE";
                    break;

                case 0x00000000:
                default:
                    str = "MEMBER";
                    break;
            }

            return str;
        }

        public static SendType fromString(Context context, String strVal) {
            SendType type;

            // Case-insensitive inverse of toString(Context): "video" gives VIDEO, text matching
            // none of the four, such as an empty string, gives MEMBER, and a null strVal throws
            // NullPointerException at this first call.
            if (strVal.equalsIgnoreCase("MEMBER"))
                type = SendType.MEMBER;
            else if (strVal.equalsIgnoreCase("VIDEO"))
                type = SendType.VIDEO;
            else if (strVal.equalsIgnoreCase("EVENT"))
                type = SendType.EVENT;
            else if (strVal.equalsIgnoreCase("NONE"))
                type = SendType.NONE;
            else
                type = SendType.MEMBER;

            return type;
        }
    }

    /**
     * A plain enum with no codes; callers compare constants directly.
     */
    public enum SuccessStatus {
        UNKNOWN,
        SUCCESS,
        PROGRESS,
        FAIL,
    }

    /**
     * Codes 0 to 2 follow declaration order, and NO_ANIMATION is the fallback for both unknown
     * codes and unknown text.
     */
    public enum AnimationDirectionType {
        NO_ANIMATION(0x00000000),
        IN_FROM_RIGHT(0x00000001),
        IN_FROM_LEFT(0x00000002);

        private int mValue;

        AnimationDirectionType(int value) {
            mValue = value;
        }

        public static AnimationDirectionType of(int val) {
            switch (val) {
                case 0x00000001:
                    return IN_FROM_RIGHT;

                case 0x00000002:
                    return IN_FROM_LEFT;

                case 0x00000000:
                default:
                    return NO_ANIMATION;
            }
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns each constant's own name as the token, so toString(context) and name() agree and
         * fromString reverses either.
         */
        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000001:
                    str = "IN_FROM_RIGHT";
                    break;

                case 0x00000002:
                    str = "IN_FROM_LEFT";
                    break;

                case 0x00000000:
                default:
                    str = "NO_ANIMATION";
                    break;
            }

            return str;
        }

        public static AnimationDirectionType fromString(Context context, String strVal) {
            AnimationDirectionType type;

            // Matches ignoring case, so "in_from_left" gives IN_FROM_LEFT; anything else gives
            // NO_ANIMATION, and a null strVal throws NullPointerException here.
            if (strVal.equalsIgnoreCase("NO_ANIMATION"))
                type = AnimationDirectionType.NO_ANIMATION;
            else if (strVal.equalsIgnoreCase("IN_FROM_RIGHT"))
                type = AnimationDirectionType.IN_FROM_RIGHT;
            else if (strVal.equalsIgnoreCase("IN_FROM_LEFT"))
                type = AnimationDirectionType.IN_FROM_LEFT;
            else
                type = AnimationDirectionType.NO_ANIMATION;

            return type;
        }
    }

    /**
     * Only two codes; of(1) gives UPGRADE_TYPE_UPGRADE and every other code, negative ones
     * included, gives UPGRADE_TYPE_INSTALL.
     */
    public enum UpgradeType {
        UPGRADE_TYPE_INSTALL(0x00000000),
        UPGRADE_TYPE_UPGRADE(0x00000001);

        private int mValue;

        UpgradeType(int value) {
            mValue = value;
        }

        public static UpgradeType of(int val) {
            switch (val) {
                case 0x00000001:
                    return UPGRADE_TYPE_UPGRADE;

                case 0x00000000:
                default:
                    return UPGRADE_TYPE_INSTALL;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes 0 to 6 follow declaration order, so code equals ordinal; of sends unknown codes back
     * to SHARE_NAME_VIEW.
     */
    public enum ShareViewType {
        SHARE_NAME_VIEW(0x00000000),
        SHARE_TEMPLATE_LIST_VIEW(0x00000001),
        SHARE_SEND_BY_VIEW(0x00000002),
        SHARE_REMINDER_VIEW(0x00000003),
        SHARE_TEMPLATE_PREVIEW_VIEW(0x00000004),
        SHARE_TEMPLATE_PREVIEW_EDIT(0x00000005),
        SHARE_NAME_VERIFY_VIEW(0x00000006);

        private int mValue;

        ShareViewType(int value) {
            mValue = value;
        }

        public static ShareViewType of(int val) {
            switch (val) {
                case 0x00000001:
                    return SHARE_TEMPLATE_LIST_VIEW;

                case 0x00000002:
                    return SHARE_SEND_BY_VIEW;

                case 0x00000003:
                    return SHARE_REMINDER_VIEW;

                case 0x00000004:
                    return SHARE_TEMPLATE_PREVIEW_VIEW;

                case 0x00000005:
                    return SHARE_TEMPLATE_PREVIEW_EDIT;

                case 0x00000006:
                    return SHARE_NAME_VERIFY_VIEW;

                case 0x00000000:
                default:
                    return SHARE_NAME_VIEW;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Three states where HIDDEN is code 2; any unlisted code reads as NOT_CHECKED rather than
     * HIDDEN.
     */
    public enum ToggleStateType {
        NOT_CHECKED(0x00000000),
        CHECKED(0x00000001),
        HIDDEN(0x00000002);

        private int mValue;

        ToggleStateType(int value) {
            mValue = value;
        }

        public static ToggleStateType of(int val) {
            switch (val) {
                case 0x00000001:
                    return CHECKED;

                case 0x00000002:
                    return HIDDEN;

                case 0x00000000:
                default:
                    return NOT_CHECKED;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Constant names are mixed case, so valueOf needs the exact spelling such as
     * "GroupTextMessageSent"; of(int) sends unknown codes to GroupTextMessageSent.
     */
    public enum GroupTextMessageType {
        GroupTextMessageSent(0x00000000),
        GroupTextMessageReceive(0x00000001),
        GroupTextMessageSending(0x00000002);

        private int mValue;

        GroupTextMessageType(int value) {
            mValue = value;
        }

        public static GroupTextMessageType of(int val) {
            switch (val) {
                case 0x00000001:
                    return GroupTextMessageReceive;

                case 0x00000002:
                    return GroupTextMessageSending;

                case 0x00000000:
                default:
                    return GroupTextMessageSent;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes 0 to 3 follow declaration order; of treats unknown codes as ALL.
     */
    public enum InvitationFilterType {
        ALL(0x00000000),
        ACTIVATED(0x00000001),
        NOTACTIVATED(0x00000002),
        UNDELIVERABLE(0x00000003);

        private int mValue;

        InvitationFilterType(int value) {
            mValue = value;
        }

        public static InvitationFilterType of(int val) {
            switch (val) {
                case 0x00000001:
                    return ACTIVATED;

                case 0x00000002:
                    return NOTACTIVATED;

                case 0x00000003:
                    return UNDELIVERABLE;

                case 0x00000000:
                default:
                    return ALL;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * DISTRIBUTOR2 holds code 9, but of(9) returns DISTRIBUTOR, so a code read back through of
     * never yields DISTRIBUTOR2 and of(DISTRIBUTOR2.getValue()) equals DISTRIBUTOR.
     */
    public enum MemberFilterType {
        ALL(0x00000000),
        PROSPECT(0x00000001),
        CUSTOMER(0x00000002),
        DISTRIBUTOR(0x00000003),
        DISTRIBUTOR2(0x00000009);

        private int mValue;

        MemberFilterType(int value) {
            mValue = value;
        }

        public static MemberFilterType of(int val) {
            switch (val) {
                case 0x00000001:
                    return PROSPECT;

                case 0x00000002:
                    return CUSTOMER;

                case 0x00000003:
                // Codes 3 and 9 fall through to the same return, merging both distributor codes
                // into one constant.
                case 0x00000009:
                    return DISTRIBUTOR;

                case 0x00000000:
                default:
                    return ALL;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes 0 to 2 follow declaration order; unknown codes read as ALL.
     */
    public enum ThreeWayCallFilterType {
        ALL(0x00000000),
        ACTIVE(0x00000001),
        PENDING(0x00000002);

        private int mValue;

        ThreeWayCallFilterType(int value) {
            mValue = value;
        }

        public static ThreeWayCallFilterType of(int val) {
            switch (val) {
                case 0x00000001:
                    return ACTIVE;

                case 0x00000002:
                    return PENDING;

                case 0x00000000:
                default:
                    return ALL;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Declaration order differs from code order: UNREAD has ordinal 1 but code 4, and DELETED has
     * ordinal 4 but code 2, so use getValue and of, never ordinal, to exchange values.
     */
    public enum AlertFilterType {
        ALL(0x00000000),
        UNREAD(0x00000004),
        CORPORATE(0x00000001),
        READ(0x00000003),
        DELETED(0x00000002);

        private int mValue;

        AlertFilterType(int value) {
            mValue = value;
        }

        public static AlertFilterType of(int val) {
            switch (val) {
                case 0x00000001:
                    return CORPORATE;

                case 0x00000002:
                    return DELETED;

                case 0x00000003:
                    return READ;

                case 0x00000004:
                    return UNREAD;

                case 0x00000000:
                default:
                    return ALL;
            }
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns a localised label for each code; ALL, and any unexpected value, uses the
         * NO_FILTER resource.
         */
        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000001:
                    str = LocStringUtil.getString(context, R.string.CORPORATE_LBL_TAG);
                    break;

                case 0x00000002:
                    str = LocStringUtil.getString(context, R.string.DELETED_LBL_TAG);
                    break;

                case 0x00000003:
                    str = LocStringUtil.getString(context, R.string.READ_LBL_TAG);
                    break;

                case 0x00000004:
                    str = LocStringUtil.getString(context, R.string.UNREAD_LBL_TAG);
                    break;

                case 0x00000000:
                default:
                    str = LocStringUtil.getString(context, R.string.NO_FILTER_LBL_TAG);
                    break;
            }

            return str;
        }
    }

    /**
     * Two views whose codes match their ordinals.
     */
    public enum ViewType {
        VIEW_LIST(0x00000000),
        VIEW_MONTH(0x00000001);

        private int mValue;

        ViewType(int value) {
            mValue = value;
        }

        public static ViewType of(int val) {
            switch (val) {
                // Unlike most enums here, unlisted codes fall to the second constant: of(0) gives
                // VIEW_LIST, but of(5) or of(-1) gives VIEW_MONTH.
                case 0x00000000:
                    return VIEW_LIST;
                case 0x00000001:
                default:
                    return VIEW_MONTH;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes run 0 to 11, written as hex up to 0x0b, in declaration order, so each constant's code
     * equals its ordinal.
     */
    public enum EnrollViewType {
        ENROLL_TYPE(0x00000000),
        ENROLL_PACKAGELIST(0x00000001),
        ENROLL_PACKAGEDETAIL(0x00000002),
        ENROLL_LICENSE(0x00000003),
        ENROLL_CONTACTINFO(0x00000004),
        ENROLL_ADDRESSINFO(0x00000005),
        ENROLL_DISTRIBUTORINFO(0x00000006),
        ENROLL_PAYMENTINFO(0x00000007),
        ENROLL_SIGNATURE(0x00000008),
        ENROLL_PACKAGEOPTION(0x00000009),
        ENROLL_ENROLLER(0x0000000a),
        ENROLL_BILLING_ADDRESSINFO(0x0000000b);

        private int mValue;

        EnrollViewType(int value) {
            mValue = value;
        }

        /**
         * Hex 0x0a and 0x0b are 10 and 11, so of(10) gives ENROLL_ENROLLER; any code outside 0 to
         * 11 gives ENROLL_TYPE.
         */
        public static EnrollViewType of(int val) {
            switch (val) {
                case 0x00000001:
                    return ENROLL_PACKAGELIST;

                case 0x00000002:
                    return ENROLL_PACKAGEDETAIL;

                case 0x00000003:
                    return ENROLL_LICENSE;

                case 0x00000004:
                    return ENROLL_CONTACTINFO;

                case 0x00000005:
                    return ENROLL_ADDRESSINFO;

                case 0x00000006:
                    return ENROLL_DISTRIBUTORINFO;

                case 0x00000007:
                    return ENROLL_PAYMENTINFO;

                case 0x00000008:
                    return ENROLL_SIGNATURE;

                case 0x00000009:
                    return ENROLL_PACKAGEOPTION;

                case 0x0000000a:
                    return ENROLL_ENROLLER;

                case 0x0000000b:
                    return ENROLL_BILLING_ADDRESSINFO;

                case 0x00000000:
                default:
                    return ENROLL_TYPE;
            }
        }

        public int getValue() {
            return mValue;
        }

        public static EnrollViewType fromString(Context context, String strVal) {
            EnrollViewType type;

            // Compares ignoring case against each of the twelve constant names in turn; unmatched
            // text gives ENROLL_TYPE, and a null strVal throws NullPointerException at this first
            // comparison.
            if (strVal.equalsIgnoreCase("ENROLL_TYPE"))
                type = EnrollViewType.ENROLL_TYPE;
            else if (strVal.equalsIgnoreCase("ENROLL_PACKAGELIST"))
                type = EnrollViewType.ENROLL_PACKAGELIST;
            else if (strVal.equalsIgnoreCase("ENROLL_PACKAGEDETAIL"))
                type = EnrollViewType.ENROLL_PACKAGEDETAIL;
            else if (strVal.equalsIgnoreCase("ENROLL_LICENSE"))
                type = EnrollViewType.ENROLL_LICENSE;
            else if (strVal.equalsIgnoreCase("ENROLL_CONTACTINFO"))
                type = EnrollViewType.ENROLL_CONTACTINFO;
            else if (strVal.equalsIgnoreCase("ENROLL_ADDRESSINFO"))
                type = EnrollViewType.ENROLL_ADDRESSINFO;
            else if (strVal.equalsIgnoreCase("ENROLL_DISTRIBUTORINFO"))
                type = EnrollViewType.ENROLL_DISTRIBUTORINFO;
            else if (strVal.equalsIgnoreCase("ENROLL_PAYMENTINFO"))
                type = EnrollViewType.ENROLL_PAYMENTINFO;
            else if (strVal.equalsIgnoreCase("ENROLL_SIGNATURE"))
                type = EnrollViewType.ENROLL_SIGNATURE;
            else if (strVal.equalsIgnoreCase("ENROLL_PACKAGEOPTION"))
                type = EnrollViewType.ENROLL_PACKAGEOPTION;
            else if (strVal.equalsIgnoreCase("ENROLL_ENROLLER"))
                type = EnrollViewType.ENROLL_ENROLLER;
            else if (strVal.equalsIgnoreCase("ENROLL_BILLING_ADDRESSINFO"))
                type = EnrollViewType.ENROLL_BILLING_ADDRESSINFO;
            else
                type = EnrollViewType.ENROLL_TYPE;

            return type;
        }

        public String toString(Context context) {
            String str;

            // Each branch returns the constant's own name, so fromString(context,
            // toString(context)) returns the same constant for all twelve.
            switch (mValue) {
                case 0x00000001:
                    str = "ENROLL_PACKAGELIST";
                    break;
                case 0x00000002:
                    str = "ENROLL_PACKAGEDETAIL";
                    break;
                case 0x00000003:
                    str = "ENROLL_LICENSE";
                    break;
                case 0x00000004:
                    str = "ENROLL_CONTACTINFO";
                    break;
                case 0x00000005:
                    str = "ENROLL_ADDRESSINFO";
                    break;
                case 0x00000006:
                    str = "ENROLL_DISTRIBUTORINFO";
                    break;
                case 0x00000007:
                    str = "ENROLL_PAYMENTINFO";
                    break;
                case 0x00000008:
                    str = "ENROLL_SIGNATURE";
                    break;
                case 0x00000009:
                    str = "ENROLL_PACKAGEOPTION";
                    break;
                case 0x0000000a:
                    str = "ENROLL_ENROLLER";
                    break;
                case 0x0000000b:
                    str = "ENROLL_BILLING_ADDRESSINFO";
                    break;
                case 0x00000000:
                default:
                    str = "ENROLL_TYPE";
                    break;
            }

            return str;
        }
    }

    /**
     * ALL is an ordinary member with code 3, so of(3) returns ALL while unknown codes return
     * GEOGRAPHIC.
     */
    public enum EventType {
        GEOGRAPHIC(0x00000000),
        TELEPHONE(0x00000001),
        WEB(0x00000002),
        ALL(0x00000003);

        private int mValue;

        EventType(int value) {
            mValue = value;
        }

        public static EventType of(int val) {
            switch (val) {
                case 0x00000001:
                    return TELEPHONE;

                case 0x00000002:
                    return WEB;

                case 0x00000003:
                    return ALL;

                case 0x00000000:
                default:
                    return GEOGRAPHIC;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Two statuses; any code other than 1 reads as PENDING.
     */
    public enum HelperStatusType {
        PENDING(0x00000000),
        ACCEPTED(0x00000001);

        private int mValue;

        HelperStatusType(int value) {
            mValue = value;
        }

        public static HelperStatusType of(int val) {
            switch (val) {
                case 0x00000001:
                    return ACCEPTED;

                case 0x00000000:
                default:
                    return PENDING;
            }
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Labels ACCEPTED with the ACTIVE resource, and both labels are upper-cased with
         * toUpperCase(), which follows the device's default locale.
         */
        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000001:
                    str = LocStringUtil.getString(context, R.string.ACTIVE_LBL_TAG).toUpperCase();
                    break;

                case 0x00000000:
                default:
                    str = LocStringUtil.getString(context, R.string.PENDING_LBL_TAG).toUpperCase();
                    break;
            }

            return str;
        }
    }

    /**
     * Codes skip 3 and 4, so of(3) and of(4) both return UNREAD along with any other unlisted
     * code.
     */
    public enum AlertStatusType {
        UNREAD(0x00000000),
        READ(0x00000001),
        DELETED(0x00000002),
        COMPLETED(0x00000005);

        private int mValue;

        AlertStatusType(int value) {
            mValue = value;
        }

        public static AlertStatusType of(int val) {
            switch (val) {
                case 0x00000001:
                    return READ;

                case 0x00000002:
                    return DELETED;

                case 0x00000005:
                    return COMPLETED;

                case 0x00000000:
                default:
                    return UNREAD;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes differ from MemberFilterType even for like-named constants, CUSTOMER being 0 here and
     * 2 there, so a code from one enum must not be passed to the other's of.
     */
    public enum RoleType {
        CUSTOMER(0x00000000),
        DISTRIBUTOR(0x00000001),
        PROSPECT(0x00000002),
        NONE(0x00000003),
        DISTRIBUTOR2(0x00000009);

        private int mValue;

        RoleType(int value) {
            mValue = value;
        }

        /**
         * Codes 1 and 9 both give DISTRIBUTOR, so DISTRIBUTOR2 never comes back from of; code 3
         * gives NONE explicitly, while unknown codes give CUSTOMER.
         */
        public static RoleType of(int val) {
            switch (val) {
                case 0x00000001:
                case 0x00000009:
                    return DISTRIBUTOR;
                case 0x00000002:
                    return PROSPECT;
                case 0x00000003:
                    return NONE;
                case 0x00000000:
                default:
                    return CUSTOMER;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * NONE's code 0xffffffff is -1 as a Java int, so only of(-1) returns NONE; every other
     * unlisted code returns INVITED.
     */
    public enum EventAttendingType {
        NONE(0xffffffff),
        INVITED(0x00000000),
        ATTENDING(0x00000001),
        NOTINVITED(0x00000002);

        private int mValue;

        EventAttendingType(int value) {
            mValue = value;
        }

        public static EventAttendingType of(int val) {
            switch (val) {
                case 0x00000001:
                    return ATTENDING;

                case 0x00000002:
                    return NOTINVITED;

                case 0xffffffff:
                    return NONE;

                case 0x00000000:
                default:
                    return INVITED;
            }
        }

        public int getValue() {
            return mValue;
        }

        /**
         * NONE, and any unexpected value, yields an empty string rather than a label, so callers
         * can show nothing for it.
         */
        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000002:
                    str = LocStringUtil.getString(context, R.string.NOT_INVITE_LBL_TAG);
                    break;

                case 0x00000001:
                    str = LocStringUtil.getString(context, R.string.ATTENDING_LBL_TAG);
                    break;

                case 0x00000000:
                    str = LocStringUtil.getString(context, R.string.INVITED_LBL_TAG);
                    break;

                case 0xffffffff:
                default:
                    str = "";
                    break;
            }

            return str;
        }

        /**
         * Resolves a colour with ContextCompat.getColor for the three attending states; NOTINVITED
         * gets red_common and INVITED or ATTENDING get black_common.
         */
        public int getColor(Context context) {
            int color;

            switch (mValue) {
                case 0x00000002:
                    color = ContextCompat.getColor(context, R.color.red_common);
                    break;
                case 0x00000000:
                case 0x00000001:
                default:
                    color = ContextCompat.getColor(context, R.color.black_common);
                    break;
                // Although written after default, this case is still taken for -1, because a
                // switch matches every case label before falling back to default; NONE therefore
                // returns -2 without a resource lookup.
                case 0xffffffff:
                    color = -2;
                    break;
            }

            return color;
        }
    }

    /**
     * Two values whose labels are localised; of defaults to NO, but fromString defaults to YES.
     */
    public enum EventPublicType {
        NO(0x00000000),
        YES(0x00000001);

        private int mValue;

        EventPublicType(int value) {
            mValue = value;
        }

        public static EventPublicType of(int val) {
            switch (val) {
                case 0x00000001:
                    return YES;

                case 0x00000000:
                default:
                    return NO;
            }
        }

        public int getValue() {
            return mValue;
        }

        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000001:
                    // Lower-cases the localised label and passes it through
                    // Lib.capitalizeFirstLetter; fromString builds the same text for its
                    // comparison, so the two stay in step.
                    str = Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.YES_LBL_TAG).toLowerCase());
                    break;

                case 0x00000000:
                default:
                    str = Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.NO_LBL_TAG).toLowerCase());
                    break;
            }

            return str;
        }

        public static EventPublicType fromString(Context context, String strVal) {
            EventPublicType type;

            // Rebuilds the NO label exactly as toString does and compares ignoring case, so NO is
            // checked first; text matching neither label, such as an empty string, ends in the
            // else branch.
            if (strVal.equalsIgnoreCase(Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.NO_LBL_TAG).toLowerCase()))) {
                type = EventPublicType.NO;
            } else if (strVal.equalsIgnoreCase(Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.YES_LBL_TAG).toLowerCase()))) {
                type = EventPublicType.YES;
            } else {
                // Unmatched text gives YES here, the opposite of of(int), whose fallback is NO.
                type = EventPublicType.YES;
            }

            return type;
        }
    }

    /**
     * Mirrors EventPublicType: the same codes, the same label building, and the same split between
     * of defaulting to NO and fromString defaulting to YES.
     */
    public enum EventGlobalType {
        NO(0x00000000),
        YES(0x00000001);

        private int mValue;

        EventGlobalType(int value) {
            mValue = value;
        }

        public static EventGlobalType of(int val) {
            switch (val) {
                case 0x00000001:
                    return YES;

                case 0x00000000:
                default:
                    return NO;
            }
        }

        public int getValue() {
            return mValue;
        }

        public String toString(Context context) {
            String str;
            switch (mValue) {
                case 0x00000001:
                    str = Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.YES_LBL_TAG).toLowerCase());
                    break;

                case 0x00000000:
                default:
                    str = Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.NO_LBL_TAG).toLowerCase());
                    break;
            }

            return str;
        }

        public static EventGlobalType fromString(Context context, String strVal) {
            EventGlobalType type;

            // Because the match uses the translated labels, text saved under one language may not
            // match after the language changes and would then read as YES.
            if (strVal.equalsIgnoreCase(Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.NO_LBL_TAG).toLowerCase()))) {
                type = EventGlobalType.NO;
            } else if (strVal.equalsIgnoreCase(Lib.capitalizeFirstLetter(LocStringUtil.getString(context, R.string.YES_LBL_TAG).toLowerCase()))) {
                type = EventGlobalType.YES;
            } else {
                type = EventGlobalType.YES;
            }

            return type;
        }
    }

    /**
     * Two audiences; any code other than 1 reads as EVERYONE.
     */
    public enum EventAudienceType {
        EVERYONE(0x00000000),
        DISTRIBUTOR_ONLY(0x00000001);

        private int mValue;

        EventAudienceType(int value) {
            mValue = value;
        }

        public static EventAudienceType of(int val) {
            switch (val) {
                case 0x00000001:
                    return DISTRIBUTOR_ONLY;

                case 0x00000000:
                default:
                    return EVERYONE;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Two actions; unknown codes and unknown text both read as PURCHASE.
     */
    public enum InAppPurchaseAction {
        PURCHASE(0x00000000),
        CONSUME(0x00000001);

        private int mValue;

        InAppPurchaseAction(int value) {
            mValue = value;
        }

        public static InAppPurchaseAction of(int val) {
            switch (val) {
                case 0x00000001:
                    return CONSUME;

                case 0x00000000:
                default:
                    return PURCHASE;
            }
        }

        public int getValue() {
            return mValue;
        }

        public static InAppPurchaseAction fromString(Context context, String strVal) {
            InAppPurchaseAction type;

            // Literals are mixed case while toString emits "PURCHASE" and "CONSUME";
            // equalsIgnoreCase lets those upper-case tokens parse back.
            if (strVal.equalsIgnoreCase("Purchase"))
                type = InAppPurchaseAction.PURCHASE;
            else if (strVal.equalsIgnoreCase("Consume"))
                type = InAppPurchaseAction.CONSUME;
            else
                type = InAppPurchaseAction.PURCHASE;

            return type;
        }

        public String toString(Context context) {
            String str;
            // Switches on the code, so CONSUME, code 1, gives "CONSUME", and anything else gives
            // "PURCHASE".
            switch (mValue) {
                case 0x00000001:
                    str = "CONSUME";
                    break;

                case 0x00000000:
                default:
                    str = "PURCHASE";
                    break;
            }

            return str;
        }
    }

    /**
     * Has fromString but no toString(Context); the enum's built-in toString gives "PRODUCT" or
     * "SUBSCRIPTION", which fromString accepts because it ignores case.
     */
    public enum InAppPurchaseType {
        PRODUCT(0x00000000),
        SUBSCRIPTION(0x00000001);

        private int mValue;

        InAppPurchaseType(int value) {
            mValue = value;
        }

        public static InAppPurchaseType of(int val) {
            switch (val) {
                case 0x00000001:
                    return SUBSCRIPTION;

                case 0x00000000:
                default:
                    return PRODUCT;
            }
        }

        public int getValue() {
            return mValue;
        }

        public static InAppPurchaseType fromString(Context context, String strVal) {
            InAppPurchaseType type;

            // Unmatched text, including an empty string, gives PRODUCT, and a null strVal throws
            // NullPointerException here.
            if (strVal.equalsIgnoreCase("Product"))
                type = InAppPurchaseType.PRODUCT;
            else if (strVal.equalsIgnoreCase("Subscription"))
                type = InAppPurchaseType.SUBSCRIPTION;
            else
                type = InAppPurchaseType.PRODUCT;

            return type;
        }
    }

    /**
     * A plain enum without codes; only the constants and their declaration order exist.
     */
    public enum HttpListenerState {
        START,
        RECEIVE,
        FINISH,
        FAILURE
    }
}
