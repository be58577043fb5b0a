/*
 * Holds the settings and media of a media card. Gson fills the annotated text and flag fields from
 * their JSON keys, while parseData reads a separate org.json response to set the shared sequence,
 * the raw media tree and the grouped list. parseData walks only the first branch at each of the
 * top two levels of the media tree, and turns each category entry into one or more MediasItem
 * groups of MediaItem objects. When no category was parsed and a single group results, it then
 * splits that group into one entry per media. Callers read the outcome through
 * getFilteredMediaList after parseData returns. Exceptions are printed and swallowed, so a bad
 * response yields a partial, empty or unchanged list instead of an exception.
 */
package com.pridalor.nm.model.cardshome.medias;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCard {
    @SerializedName("Footer")
    @Expose
    private FooterCards footer;

    /**
     * Boxed, so it stays null rather than 0 when "RemindersEnabled" is absent from the JSON.
     */
    @SerializedName("RemindersEnabled")
    @Expose
    private Integer remindersEnabled;

    @SerializedName("PostShareHidden")
    @Expose
    private String postShareHidden;

    @SerializedName("VideoContinuousLoop")
    @Expose
    private String videoContinuousLoop;


    /**
     * Bound from the JSON array under "DontPostToApps"; null when the key is missing.
     */
    @SerializedName("DontPostToApps")
    @Expose
    private ArrayList<String> dontPostToAppsArray;
    @SerializedName("PostWarning")
    @Expose
    private String postWarning;
    @SerializedName("CreditPurchaseText")
    @Expose
    private String creditPurchaseText;
    @SerializedName("CreditPurchaseGotoButtonText")
    @Expose
    private String creditPurchaseGotoButtonText;
    @SerializedName("CreditPurchaseCloseButtonText")
    @Expose
    private String creditPurchaseCloseButtonText;
    @SerializedName("CreditPurchaseOfficeMenuValue")
    @Expose
    private String creditPurchaseOfficeMenuValue;
    @SerializedName("CreditPurchaseOfficeMenuSubactionValue")
    @Expose
    private String creditPurchaseOfficeMenuSubActionValue;
    /**
     * Set by parseData only when the response has "SHARED_METHOD_SEQUENCE"; otherwise it keeps
     * whatever an earlier call or setter left, starting from null.
     */
    private JSONArray sharedMethodSequence = null;
    /**
     * Inner object found at Medias.Medias in the response. It is replaced only when the response
     * has a "Medias" key, so a later parseData without one walks the previous tree again.
     */
    private JSONObject medias;
    /**
     * Output of parseData. It is cleared in place at the start of each walk, but replaced by a new
     * list when the single-group split runs. A reference taken before a parse can therefore be
     * emptied and no longer be the list the getter returns.
     */
    private ArrayList<MediasItem> filteredMediaList = new ArrayList<>();


    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public Integer getRemindersEnabled() {
        return remindersEnabled;
    }

    public String getPostShareHidden() {
        return postShareHidden;
    }

    public String getVideoContinuousLoop() {
        return videoContinuousLoop;
    }

    public void setSharedMethodSequence(JSONArray sharedMethodSequence) {
        this.sharedMethodSequence = sharedMethodSequence;
    }

    public JSONArray getSharedMethodSequence() {
        return sharedMethodSequence;
    }

    public ArrayList<MediasItem> getFilteredMediaList() {
        return filteredMediaList;
    }

    public void setRemindersEnabled(Integer remindersEnabled) {
        this.remindersEnabled = remindersEnabled;
    }

    public void setPostShareHidden(String postShareHidden) {
        this.postShareHidden = postShareHidden;
    }

    public void setVideoContinuousLoop(String videoContinuousLoop) {
        this.videoContinuousLoop = videoContinuousLoop;
    }

    public String getPostWarning() {
        return postWarning;
    }

    public void setPostWarning(String postWarning) {
        this.postWarning = postWarning;
    }

    public String getCreditPurchaseText() {
        return creditPurchaseText;
    }

    public void setCreditPurchaseText(String creditPurchaseText) {
        this.creditPurchaseText = creditPurchaseText;
    }

    public String getCreditPurchaseGotoButtonText() {
        return creditPurchaseGotoButtonText;
    }

    public void setCreditPurchaseGotoButtonText(String creditPurchaseGotoButtonText) {
        this.creditPurchaseGotoButtonText = creditPurchaseGotoButtonText;
    }

    public String getCreditPurchaseCloseButtonText() {
        return creditPurchaseCloseButtonText;
    }

    public void setCreditPurchaseCloseButtonText(String creditPurchaseCloseButtonText) {
        this.creditPurchaseCloseButtonText = creditPurchaseCloseButtonText;
    }

    public String getCreditPurchaseOfficeMenuValue() {
        return creditPurchaseOfficeMenuValue;
    }

    public void setCreditPurchaseOfficeMenuValue(String creditPurchaseOfficeMenuValue) {
        this.creditPurchaseOfficeMenuValue = creditPurchaseOfficeMenuValue;
    }

    public String getCreditPurchaseOfficeMenuSubActionValue() {
        return creditPurchaseOfficeMenuSubActionValue;
    }

    public void setCreditPurchaseOfficeMenuSubActionValue(String creditPurchaseOfficeMenuSubActionValue) {
        this.creditPurchaseOfficeMenuSubActionValue = creditPurchaseOfficeMenuSubActionValue;
    }

    public ArrayList<String> getDontPostToAppsArray() {
        return dontPostToAppsArray;
    }

    public void setDontPostToAppsArray(ArrayList<String> dontPostToAppsArray) {
        this.dontPostToAppsArray = dontPostToAppsArray;
    }

    public JSONObject getMedias() {
        return medias;
    }

    public void setMedias(JSONObject medias) {
        this.medias = medias;
    }

    public void setFilteredMediaList(ArrayList<MediasItem> filteredMediaList) {
        this.filteredMediaList = filteredMediaList;
    }


    /**
     * Parsing data from JSONObject to java Objects
     *
     * @param responseObject
     */
    public void parseData(JSONObject responseObject) {
        // A null response leaves every field untouched and builds nothing.
        if (responseObject != null) {
            try {
                // Both lookups sit before the clear below. If either throws, for example when
                // "Medias" holds no inner "Medias" object, the outer catch skips the whole parse
                // and the previous filteredMediaList survives unchanged.
                if (responseObject.has("SHARED_METHOD_SEQUENCE")) {
                    setSharedMethodSequence(responseObject.getJSONArray("SHARED_METHOD_SEQUENCE"));
                }

                if (responseObject.has("Medias")) {
                    medias = responseObject.getJSONObject("Medias").getJSONObject("Medias");
                }

                MediasItem mediasItem;

                Gson gson = new Gson();
                // Cleared on the current list object, so repeated calls do not stack groups from
                // earlier responses.
                filteredMediaList.clear();

                // Stays true only while no Category object has been parsed at any level. Any
                // successful parse flips it to false and disables the split step below.
                boolean onlyOneCategory = true;

                // If medias is still null or has no keys, the first lookup throws and the inner
                // catch leaves the list empty.
                try {
                    // Only the first key of the media tree is read, and below that only the first
                    // key of its value. Further siblings at these two levels are ignored.
                    String key = medias.keys().next();

                    JSONObject value = medias.getJSONObject(key);
                    String categoryKey = value.keys().next();

                    JSONObject categoryKeyObject = value.getJSONObject(categoryKey);
                    // Each entry of this object is one category entry: an optional "Category"
                    // object plus a required "Medias" object. The values of that "Medias" object
                    // are either nested groups or single media.
                    Iterator categoryKeyObjectIterator = categoryKeyObject.keys();

                    MediaCategoryItem mediaCategoryItem = null;

                    while (categoryKeyObjectIterator.hasNext()) {
                        String mKey = (String) categoryKeyObjectIterator.next();
                        JSONObject obj = categoryKeyObject.getJSONObject(mKey);

                        // A missing or malformed "Category" leaves mediaCategoryItem null, so the
                        // groups built for this entry get no outer category.
                        try {
                            mediaCategoryItem = gson.fromJson(obj.getJSONObject("Category").toString(), MediaCategoryItem.class);
                            onlyOneCategory = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            mediaCategoryItem = null;
                        }

                        // Unlike Category, a missing "Medias" here throws to the inner catch and
                        // stops the walk, keeping the groups built so far.
                        JSONObject mediasObj = obj.getJSONObject("Medias");
                        Iterator mediasKeyIterator = mediasObj.keys();

                        // f counts the children of this category entry, and only the first child
                        // (f == 0) may open a group for plain media. currentMediasList tracks the
                        // group that later plain media are appended to.
                        int f = 0;
                        MediasItem currentMediasList = null;

                        while (mediasKeyIterator.hasNext()) {
                            JSONObject mediaObj = mediasObj.getJSONObject((String) mediasKeyIterator.next());
                            // A child with its own "Medias" array is a nested group. It always
                            // opens a new MediasItem, which also becomes the target for any plain
                            // media that follow it.
                            if (mediaObj.has("Medias")) {
                                mediasItem = new MediasItem();
                                currentMediasList = mediasItem;
                                filteredMediaList.add(mediasItem);
                                try {
                                    MediaCategoryItem internalCategory = gson.fromJson(mediaObj.getJSONObject("Category").toString(), MediaCategoryItem.class);

                                    // If the new group's category list starts out null, the outer
                                    // category is handed to the first group that needs it and is
                                    // then set to null, so later nested groups of the same entry
                                    // carry only their own category. Example: outer C with
                                    // children g1 {Category c1} and g2 {Category c2} yields
                                    // categories [C, c1] and [c2].
                                    if (mediasItem.mediaCategories == null) {
                                        mediasItem.mediaCategories = new ArrayList<>();
                                        if (mediaCategoryItem != null) {
                                            mediasItem.mediaCategories.add(mediaCategoryItem);
                                            mediaCategoryItem = null;
                                        }

                                    }
                                    mediasItem.mediaCategories.add(internalCategory);
                                    onlyOneCategory = false;
                                } catch (JSONException e) {
                                    // A child without "Category" gets only the outer category,
                                    // under the same hand-over-once rule. Only JSONException is
                                    // caught here, so a Gson failure binding the category falls to
                                    // the inner catch instead.
                                    if (mediasItem.mediaCategories == null) {
                                        mediasItem.mediaCategories = new ArrayList<>();
                                        if (mediaCategoryItem != null) {
                                            mediasItem.mediaCategories.add(mediaCategoryItem);
                                            mediaCategoryItem = null;
                                        }

                                    }
                                }
                                // Each element of the nested array is bound to a MediaItem by Gson
                                // and appended in array order.
                                JSONArray mediasArry = mediaObj.getJSONArray("Medias");
                                MediaItem mediaObject;
                                for (int j = 0; j < mediasArry.length(); j++) {
                                    mediaObject = gson.fromJson(mediasArry.getJSONObject(j).toString(), MediaItem.class);
                                    if (mediasItem.mediasArray == null) {
                                        mediasItem.mediasArray = new ArrayList<>();
                                    }
                                    mediasItem.mediasArray.add(mediaObject);
                                }
                            } else {
                                // Plain media open a group only when they are the entry's first
                                // child. This group keeps the outer category without nulling it,
                                // so a nested group appearing later in the same entry may receive
                                // it too.
                                if (f == 0) {
                                    mediasItem = new MediasItem();
                                    currentMediasList = mediasItem;
                                    filteredMediaList.add(mediasItem);
                                    if (mediaCategoryItem != null) {
                                        mediasItem.mediaCategories = new ArrayList<>();
                                        mediasItem.mediaCategories.add(mediaCategoryItem);
                                    }
                                }
                                // If the first child was a nested group, this plain media joins
                                // that group. Example: children [g1 with m1, m2; plain m3] give
                                // one group holding m1, m2, m3.
                                MediaItem mediaObject = gson.fromJson(mediaObj.toString(), MediaItem.class);
                                if (currentMediasList.mediasArray == null) {
                                    currentMediasList.mediasArray = new ArrayList<>();
                                }
                                currentMediasList.mediasArray.add(mediaObject);
                            }
                            f++;
                        }
                    }

                } catch (Exception e) {
                    // The groups added before the failure are kept, so the steps below still run
                    // on a partial list.
                    e.printStackTrace();
                }

                // Without any category, a single list is split into one entry per media
                if (onlyOneCategory && filteredMediaList != null && filteredMediaList.size() == 1) {
                    ArrayList<MediasItem> customPost = new ArrayList<>();
                    MediasItem currentMediasList = filteredMediaList.get(0);
                    if (currentMediasList.mediasArray != null && currentMediasList.mediasArray.size() > 0) {
                        for (MediaItem mediaItem : currentMediasList.mediasArray) {
                            MediasItem item = new MediasItem();
                            item.mediasArray = new ArrayList<>();
                            item.mediasArray.add(mediaItem);
                            item.mediaCategories = new ArrayList<>();
                            customPost.add(item);
                        }
                    }
                    // The field now points to a new list, so the list cleared above is no longer
                    // the one returned by getFilteredMediaList.
                    filteredMediaList = customPost;
                }

                // Sorting applies only when exactly one group remains, such as a single
                // categorised group or a split that produced one entry. It orders the media by
                // MediaItem's natural order.
                if (filteredMediaList != null && filteredMediaList.size() == 1) {
                    for (MediasItem m : filteredMediaList) {
                        if (m.mediasArray != null) {
                            Collections.sort(m.mediasArray);
                        }
                    }
                }

            } catch (Exception e) {
                // Failures before the walk, such as a non-array value under
                // SHARED_METHOD_SEQUENCE, end up here and leave the media list as it was.
                e.printStackTrace();
            }
        }
    }
}
