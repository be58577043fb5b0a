/*
 * Reads one banner entry from JSON into a full image URL, width, height and index, using zero or
 * an empty string for absent keys.
 */
package com.pridalor.nm.model;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LogU;

import org.json.JSONObject;

public class Files {

    public String mFile;
    public int mBannerHeight;
    public int mBannerWidth;
    public int index;

    /**
     * Joins Branding.bannerImageBaseUrl and File, inserting a slash only when the base does not
     * end with one and the file does not start with one: base banners and file a.png give
     * banners/a.png. An empty File makes charAt throw; the catch logs it, mFile keeps the base
     * alone and the remaining fields stay 0.
     */
    public Files(JSONObject json) {

        try {
            if (json.has("File")) {
                String fileStr = json.getString("File");
                mFile = Branding.bannerImageBaseUrl + fileStr;

                if (Branding.bannerImageBaseUrl.charAt(Branding.bannerImageBaseUrl.length() - 1) != '/' &&
                        fileStr.charAt(0) != '/') {
                    mFile = Branding.bannerImageBaseUrl + "/" + fileStr;
                }
            } else {
                mFile = "";
            }


            if (json.has("BannerWidth")) {
                mBannerWidth = json.getInt("BannerWidth");
            } else {
                mBannerWidth = 0;
            }

            if (json.has("BannerHeight")) {
                mBannerHeight = json.getInt("BannerHeight");
            } else {
                mBannerHeight = 0;
            }

            if (json.has("Index")) {
                index = json.getInt("Index");
            } else {
                index = 0;
            }
        } catch (Exception e) {
            LogU.e("Json", e.getMessage());
        }
    }

    /**
     * Compares file URL, height and width but not index.
     */
    public boolean equals(Files f1) {
        if (!mFile.equals(f1.mFile)) {
            return false;
        }
        if (mBannerHeight != f1.mBannerHeight) {
            return false;
        }
        return mBannerWidth == f1.mBannerWidth;

    }
}
