/*
 * Builds banner models from JSON held in Globals, and filters that JSON so that every banner
 * offers the same image sizes. verifyBannersSizes takes a raw banner array and drops repeated
 * sizes inside each banner. It then keeps only the sizes found in every banner, removes banners
 * left without images, and stores the result through Globals.setVerifiedBannersArrayStr.
 * getBannerList prefers that verified string over Globals.bannersArrayStr and builds one Banner
 * per element. It sorts each banner's files by width and then height, and sorts the banners by
 * sequence. The constructor reads one JSON object and turns absent or null keys into 0, an empty
 * string or null.
 */
package com.pridalor.nm.model;

import android.content.Context;
import android.os.Build;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    public int mExternalWeb;
    public int mAutoSlideDelaySec;
    public String mUrl;
    public String mFile;
    public int mBannerWidth;
    public int mBannerHeight;
    public int mBannerType;
    private int mSequence;
    private int mAnimateSpeedSec;
    /**
     * Null when "Files" is absent, null or an empty array; otherwise holds one Files per element
     * in JSON order until getBannerList sorts them.
     */
    public ArrayList<Files> mFiles;
    public int mBorderLineTop;
    public int mBorderLineBottom;
    /**
     * These stay null unless the JSON value is an array; a string value leaves them null.
     */
    public List<Integer> mBorderLineTopColor;
    public List<Integer> mBorderLineBottomColor;

    /**
     * Stored as a fraction, not a percent: a JSON value of 25 is kept as 0.25.
     */
    private float mTopOffsetPercent;

    public Banner(JSONObject jsonObject) {
        // Any exception stops parsing at that key and is only printed, so the later fields keep
        // Java defaults (0 or null) rather than the fallbacks below; for example, a non-numeric
        // ExternalWeb string leaves mUrl and mFile null.
        try {
            if (!jsonObject.isNull("AutoSlideDelaySec")) {
                mAutoSlideDelaySec = jsonObject.getInt("AutoSlideDelaySec");
            } else {
                mAutoSlideDelaySec = 0;
            }

            // Accepts a JSON int or a numeric string. "", " " and "0" give 0, and so do other
            // value types and a missing key; "2" gives 2.
            if (jsonObject.has("ExternalWeb")) {
                if (jsonObject.get("ExternalWeb") instanceof Integer) {
                    mExternalWeb = jsonObject.getInt("ExternalWeb");
                }
                else if (jsonObject.get("ExternalWeb") instanceof String) {
                    String externalWeb = jsonObject.getString("ExternalWeb");
                    if (!externalWeb.isEmpty() && !externalWeb.equals(" ") && !externalWeb.equals("0")) {
                        mExternalWeb = Integer.parseInt(externalWeb);
                    }
                    else {
                        mExternalWeb = 0;
                    }
                }
                else {
                    mExternalWeb = 0;
                }
            } else {
                mExternalWeb = 0;
            }

            if (!jsonObject.isNull("AnimateSpeedSec")) {
                mAnimateSpeedSec = jsonObject.getInt("AnimateSpeedSec");
            } else {
                mAnimateSpeedSec = 0;
            }

            if (!jsonObject.isNull("Url")) {
                mUrl = jsonObject.getString("Url");

                if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                    mUrl = "http://" + mUrl;
                }

            } else {
                mUrl = "";
            }

            if (!jsonObject.isNull("Sequence")) {
                mSequence = jsonObject.getInt("Sequence");
            } else {
                mSequence = 0;
            }

            if (!jsonObject.isNull("File")) {
                String file = jsonObject.getString("File");
                // Keeps only the text after the last slash and rebases it on
                // Branding.bannerImageBaseUrl, so "a/b/top.png" becomes the base plus "/top.png".
                // With no slash, lastIndexOf gives -1 and the whole value is kept.
                mFile = file.substring(file.lastIndexOf("/") + 1);
                mFile = Branding.bannerImageBaseUrl + "/" + mFile;
            } else {
                mFile = "";
            }

            if (!jsonObject.isNull("Files")) {
                JSONArray jsonFilesArray = jsonObject.getJSONArray("Files");
                if (jsonFilesArray.length() > 0) {
                    mFiles = new ArrayList<>();
                    for (int i = 0; i < jsonFilesArray.length(); i++) {
                        JSONObject jsonFileObject = jsonFilesArray.getJSONObject(i);
                        Files file = new Files(jsonFileObject);
                        mFiles.add(file);
                    }
                }
            } else {
                mFiles = null;
            }

            if (!jsonObject.isNull("BorderLineTop")) {
                mBorderLineTop = jsonObject.getInt("BorderLineTop");
            } else {
                mBorderLineTop = 0;
            }

            if (!jsonObject.isNull("BorderLineBottom")) {
                mBorderLineBottom = jsonObject.getInt("BorderLineBottom");
            } else {
                mBorderLineBottom = 0;
            }

            if (!jsonObject.isNull("BorderLineTopColor")) {
                // Each element is cast to Integer, so a non-integer element throws
                // ClassCastException and ends the constructor through the outer catch; the bottom
                // color below follows the same rule.
                if (!(jsonObject.get("BorderLineTopColor") instanceof String)) {
                    JSONArray a = jsonObject.getJSONArray("BorderLineTopColor");

                    mBorderLineTopColor = new ArrayList<>();

                    if (a != null) {
                        int len = a.length();
                        for (int i = 0; i < len; i++) {
                            mBorderLineTopColor.add(((Integer) a.get(i)).intValue());
                        }
                    }
                }
            }

            if (!jsonObject.isNull("BorderLineBottomColor")) {
                if (!(jsonObject.get("BorderLineBottomColor") instanceof String)) {
                    JSONArray a = jsonObject.getJSONArray("BorderLineBottomColor");

                    mBorderLineBottomColor = new ArrayList<Integer>();

                    if (a != null) {
                        int len = a.length();
                        for (int i = 0; i < len; i++) {
                            mBorderLineBottomColor.add(((Integer) a.get(i)).intValue());
                        }
                    }
                }
            }

            if (!jsonObject.isNull("Type")) {
                mBannerType = jsonObject.getInt("Type");
            } else {
                mBannerType = 0;
            }

            if (!jsonObject.isNull("TopOffsetPercent")) {
                mTopOffsetPercent = (float) jsonObject.getDouble("TopOffsetPercent") / 100.0f;
            } else {
                mTopOffsetPercent = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and equals(Object) calls
     * do not use it. It dereferences this banner's mUrl and mFile, so a null in either of them
     * throws.
     */
    public boolean equals(Banner otherObject) {
        // Compares every parsed field except mExternalWeb; mTopOffsetPercent is compared as an
        // exact float.
        if (otherObject == null) {
            return false;
        }

        if (this.mAnimateSpeedSec != otherObject.mAnimateSpeedSec) {
            return false;
        }

        if (this.mAutoSlideDelaySec != otherObject.mAutoSlideDelaySec) {
            return false;
        }

        if (this.mBannerWidth != otherObject.mBannerWidth) {
            return false;
        }

        if (this.mBannerHeight != otherObject.mBannerHeight) {
            return false;
        }

        if (!this.mUrl.equals(otherObject.mUrl)) {
            return false;
        }

        if (!this.mFile.equals(otherObject.mFile)) {
            return false;
        }

        if (this.mSequence != otherObject.mSequence) {
            return false;
        }

        if (this.mBannerType != otherObject.mBannerType) {
            return false;
        }

        if (this.mTopOffsetPercent != otherObject.mTopOffsetPercent) {
            return false;
        }

        if (this.mBorderLineTop != otherObject.mBorderLineTop) {
            return false;
        }

        if (this.mBorderLineBottom != otherObject.mBorderLineBottom) {
            return false;
        }

        if (this.mBorderLineTopColor == null ? otherObject.mBorderLineTopColor != null
                : !this.mBorderLineTopColor.equals(otherObject.mBorderLineTopColor)) {
            return false;
        }

        if (this.mBorderLineBottomColor == null ? otherObject.mBorderLineBottomColor != null
                : !this.mBorderLineBottomColor.equals(otherObject.mBorderLineBottomColor)) {
            return false;
        }

        // List.equals compares the files pairwise in order, so the same files in a different order
        // are unequal; each pair is judged by Files.equals.
        if (this.mFiles == null ? otherObject.mFiles != null : !this.mFiles.equals(otherObject.mFiles)) {
            return false;
        }

        return true;
    }

    /**
     * Orders banners by mSequence ascending; Collections.sort is stable, so banners with the same
     * sequence keep their JSON order.
     */
    public static class BannerComparator implements Comparator<Banner> {
        @Override
        public int compare(Banner banner1, Banner banner2) {
            // if values are equal, return 0 like normal Comparators.
            return ((Integer) banner1.mSequence).compareTo(banner2.mSequence);
        }
    }

    /**
     * Orders files by width and then by height, both ascending; 320x100, 640x50 and 320x50 sort to
     * 320x50, 320x100, 640x50.
     */
    public static class BannerNewComparator implements Comparator<Files> {
        @Override
        public int compare(Files banner1, Files banner2) {
            // if values are equal, return 0 like normal Comparators.
            int compare = ((Integer) banner1.mBannerWidth).compareTo(banner2.mBannerWidth);
            if (compare == 0) {
                return ((Integer) banner1.mBannerHeight).compareTo(banner2.mBannerHeight);
            }
            else {
                return compare;
            }
        }
    }

    /**
     * Returns null if parsing fails before the list exists. If reading an element fails, it
     * returns the banners built so far, unsorted; the constructor catches its own errors, so such
     * failures come from reading the elements.
     */
    public static ArrayList<Banner> getBannerList() {
        ArrayList<Banner> result = null;
        try {
            // The raw string is parsed even when a verified one exists, so a raw string that
            // cannot be parsed makes the method return null.
            JSONArray bannersArray = new JSONArray(Globals.bannersArrayStr);

            if (Globals.verifiedBannersArrayStr != null) {
                bannersArray = new JSONArray(Globals.verifiedBannersArrayStr);
            }

            result = new ArrayList<Banner>();

            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject jsonBannerObject = bannersArray.getJSONObject(i);
                Banner banner = new Banner(jsonBannerObject);

                if (banner.mFiles != null && banner.mFiles.size() > 0) {
                    Collections.sort(banner.mFiles, new BannerNewComparator());
                }

                result.add(banner);
            }

            Collections.sort(result, new BannerComparator());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Works on a fresh parse of bannersArrayStr and edits that copy in place. Any exception, such
     * as a banner without a "Files" array in the first pass, is printed and nothing is stored.
     */
    public static void verifyBannersSizes(Context context, String bannersArrayStr) {
        try {
            JSONArray bannersArray = new JSONArray(bannersArrayStr);

            // first, remove images of the same BannerWidth and BannerHeight within each Banner
            for (int i = 0; i < bannersArray.length(); i++) {
                final JSONObject jsonBannerObject = bannersArray.getJSONObject(i);
                JSONArray jsonFilesArray = jsonBannerObject.getJSONArray("Files");

                // Drops the earlier of two files with equal width and height, so the last file of
                // each size survives. The j-- together with the break makes the outer loop revisit
                // index j, which now holds the next file; sizes [A, B, A] become [B, A].
                if (jsonFilesArray.length() > 1) {
                    for (int j = 0; j < jsonFilesArray.length() - 1; j++) {
                        // remove any image size that occurs more than once (i.e. another image in the same Banner has been selected)
                        final JSONObject jsonFileObject = jsonFilesArray.getJSONObject(j);

                        for (int k = j + 1; k < jsonFilesArray.length(); k++) {
                            final JSONObject jsonFileObject2 = jsonFilesArray.getJSONObject(k);

                            if (jsonFileObject.getInt("BannerWidth") == jsonFileObject2.getInt("BannerWidth") &&
                                    jsonFileObject.getInt("BannerHeight") == jsonFileObject2.getInt("BannerHeight")) {
                                jsonFilesArray = removeJsonArrayIndex(jsonFilesArray, j);
                                // Put back because on older platforms removeJsonArrayIndex returns
                                // a new array instead of editing the one the banner holds.
                                jsonBannerObject.put("Files", jsonFilesArray);
                                j--;
                                break;
                            }
                        }
                    }
                }
            }

            // now keep only the images whose width and height are available in every Banner
            for (int i = 0; i < bannersArray.length(); i++) {
                final JSONObject jsonBannerObject = bannersArray.getJSONObject(i);
                final JSONArray jsonFilesArray = jsonBannerObject.getJSONArray("Files");
                final JSONArray jsonValidBannerFilesArray = new JSONArray();

                for (int x = 0; x < jsonFilesArray.length(); x++) {
                    final JSONObject jsonFileObject = jsonFilesArray.getJSONObject(x);

                    int tempBannerWidth = jsonFileObject.getInt("BannerWidth");
                    int tempBannerHeight = jsonFileObject.getInt("BannerHeight");

                    // now match on other arrays
                    ArrayList<Boolean> matches = new ArrayList<>();

                    // matches gets one entry per banner, this one included, set true when that
                    // banner has a file of the same size; the file is kept only if no entry stays
                    // false. A width or height of 0 on either side never matches, so such files
                    // are dropped. For example, banners offering {320x50, 640x100} and {320x50}
                    // both end with only 320x50.
                    for (int j = 0; j < bannersArray.length(); j++) {
                        matches.add(false);

                        // now check if any other Banners have images of same size
                        final JSONObject jsonBannerWHObject = bannersArray.getJSONObject(j);
                        final JSONArray jsonFilesWHArray = jsonBannerWHObject.getJSONArray("Files");

                        for (int k = 0; k < jsonFilesWHArray.length(); k++) {
                            final JSONObject jsonFileWHObject = jsonFilesWHArray.getJSONObject(k);
                            int bannerHeightWH = jsonFileWHObject.getInt("BannerHeight");
                            int bannerWidthWH = jsonFileWHObject.getInt("BannerWidth");
                            if (tempBannerHeight != 0 && tempBannerWidth != 0 &&
                                    bannerHeightWH != 0 && bannerWidthWH != 0) {
                                if (tempBannerHeight == bannerHeightWH && tempBannerWidth == bannerWidthWH) {
                                    matches.set(matches.size() - 1,true);
                                    // since we have a match then break out of loop
                                    break;
                                }
                            }
                        }
                    }

                    if (!matches.contains(false)) {
                        jsonValidBannerFilesArray.put(jsonFileObject);
                    }
                }

                // Each banner is rewritten as soon as it is checked; later banners then compare
                // against this filtered list, which still holds every size common to all banners.
                bannersArray.getJSONObject(i).put("Files", jsonValidBannerFilesArray);
            }

            // now check if any Banners have no images as a result of weird image sizes - remove the Banner
            // (iterating backwards so removals don't skip the following Banner)
            for (int i = bannersArray.length() - 1; i >= 0; i--) {
                JSONObject jsonBannerObject = bannersArray.getJSONObject(i);
                if (jsonBannerObject.has("Files")) {
                    final JSONArray jsonFilesArray = jsonBannerObject.getJSONArray("Files");
                    if (jsonFilesArray.length() == 0) {
                        // The return value is kept because older platforms return a copy rather
                        // than edit bannersArray.
                        bannersArray = removeJsonArrayIndex(bannersArray, i);
                    }
                }
                else {
                    removeJsonArrayIndex(bannersArray, i);
                }
            }

            // Once this string is stored, getBannerList reads it instead of the raw one.
            Globals.setVerifiedBannersArrayStr(context, bannersArray.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // method to remove a jsonObject object from jsonArray
    private static JSONArray removeJsonArrayIndex(JSONArray jarray, int pos) throws JSONException {
        // Valid positions run from 0 to length - 1; any other value throws
        // IndexOutOfBoundsException before anything changes.
        if (pos < 0 || pos > jarray.length()-1) {
            throw new IndexOutOfBoundsException();
        }
        // From API 19 the array is edited in place and the same instance is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            jarray.remove(pos);
            return jarray;
        }

        // Older platforms get a new array holding every element except the one at pos, so callers
        // must use the returned array.
        JSONArray res = new JSONArray();
        int len = jarray.length();
        for (int i = 0; i < len; i++) {
            //Excluding the item at position
            if (i != pos) {
                res.put(jarray.get(i));
            }
        }
        return res;
    }
}
