/*
 * Holds one media entry as Gson fills it from JSON through the SerializedName keys, and carries it
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so a field that is added, removed or moved must be changed in
 * both places together. The copy constructor rebuilds the category list through
 * MediaCategoryItem's own copy constructor, so the copy never shares that list, while string
 * fields are shared references. compareTo orders items by ascending sequence, so sorting a list
 * puts lower sequence numbers first.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class for media item
 */
public class MediaItem implements Parcelable, Comparable<MediaItem> {

    @SerializedName("MediaId")
    public String mediaId;
    @SerializedName("SelfieMediaId")
    public String selfieMediaId;
    @SerializedName("TemplateId")
    public String templateId;
    @SerializedName("MediaType")
    public String mediaType;
    @SerializedName("VideoType")
    public String videoType;
    @SerializedName("Title")
    public String title;
    @SerializedName("Message")
    public String message;
    @SerializedName("LengthInSec")
    public String lengthInSec;
    @SerializedName("Id")
    public String id;
    @SerializedName("Sequence")
    public int sequence;
    /**
     * The three disabled flags are plain ints taken from JSON; nothing here reads their values, so
     * callers decide what a nonzero value means.
     */
    @SerializedName("ShareDisabled")
    private int shareDisabled;
    @SerializedName("PostDisabled")
    private int postDisabled;
    @SerializedName("CopyDisabled")
    private int copyDisabled;
    @SerializedName("Copy")
    private String copy;
    /**
     * Starts as "", but Gson or setPostUrl can still set it to null; getPostUrl turns that back
     * into "".
     */
    @SerializedName("PostUrl")
    private String postUrl = "";
    @SerializedName("PostText")
    public String postText;
    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;
    @SerializedName("PostAwsS3FileName")
    public String postAwsS3FileName;
    @SerializedName("PreviewUrl")
    public String previewUrl;
    @SerializedName("PostMessage")
    public String postMessage;
    /**
     * UI selection state; it travels through the parcel and the copy constructor but is not part
     * of toString.
     */
    private boolean isSelected = false;
    /**
     * Deep copied in the copy constructor and parceled as a typed list; may be null.
     */
    public ArrayList<MediaCategoryItem> categoryItems;

    public MediaItem() {

    }

    public int getShareDisabled() {
        return shareDisabled;
    }

    public void setShareDisabled(int shareDisabled) {
        this.shareDisabled = shareDisabled;
    }

    public int getPostDisabled() {
        return postDisabled;
    }

    public void setPostDisabled(int postDisabled) {
        this.postDisabled = postDisabled;
    }

    /**
     * The int is boxed on return, so the result is never null.
     */
    public Integer getCopyDisabled() {
        return copyDisabled;
    }

    /**
     * The Integer is unboxed on assignment, so callers must not pass null or a
     * NullPointerException is thrown.
     */
    public void setCopyDisabled(Integer copyDisabled) {
        this.copyDisabled = copyDisabled;
    }

    public String getCopy() {
        // Returns "" for a missing value but leaves the stored field null, unlike getPostUrl,
        // which writes "" back.
        return copy == null ? "" : copy;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public String getPostUrl() {
        // Storing "" here means later toString and writeToParcel calls also see "" instead of
        // null.
        if (postUrl == null) {
            postUrl = "";
        }
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    /**
     * Copy Constructor
     */
    public MediaItem(MediaItem mediaItem) {
        this.mediaId = mediaItem.mediaId;
        this.selfieMediaId = mediaItem.selfieMediaId;
        this.templateId = mediaItem.templateId;
        this.mediaType = mediaItem.mediaType;
        this.videoType = mediaItem.videoType;
        this.title = mediaItem.title;
        this.message = mediaItem.message;
        this.previewUrl = mediaItem.previewUrl;
        this.lengthInSec = mediaItem.lengthInSec;
        this.id = mediaItem.id;
        this.sequence = mediaItem.sequence;
        this.shareDisabled = mediaItem.shareDisabled;
        this.postDisabled = mediaItem.postDisabled;
        this.copyDisabled = mediaItem.copyDisabled;
        this.copy = mediaItem.copy;

        // A null source list stays null in the copy rather than becoming empty, so the null and
        // empty cases stay distinct.
        if (mediaItem.categoryItems != null) {
            this.categoryItems = new ArrayList<MediaCategoryItem>();
            // Each category is cloned, so changing a category in the copy does not change the
            // source item.
            for (MediaCategoryItem itemClone : mediaItem.categoryItems) {
                this.categoryItems.add(new MediaCategoryItem(itemClone));
            }
        }
        this.postUrl = mediaItem.postUrl;
        this.postText = mediaItem.postText;
        this.thumbnailUrl = mediaItem.thumbnailUrl;
        this.postAwsS3FileName = mediaItem.postAwsS3FileName;

        this.title = mediaItem.title;
        this.postMessage = mediaItem.postMessage;
        this.isSelected = mediaItem.isSelected;
    }

    /**
     * Must read in the same order writeToParcel writes; if the two disagree, values shift into the
     * wrong fields or reads run past the data.
     */
    protected MediaItem(Parcel in) {
        mediaId = in.readString();
        selfieMediaId = in.readString();
        templateId = in.readString();
        mediaType = in.readString();
        videoType = in.readString();
        title = in.readString();
        message = in.readString();
        lengthInSec = in.readString();
        id = in.readString();
        sequence = in.readInt();
        shareDisabled = in.readInt();
        postDisabled = in.readInt();
        copyDisabled = in.readInt();
        copy = in.readString();
        postUrl = in.readString();
        postText = in.readString();
        thumbnailUrl = in.readString();
        postAwsS3FileName = in.readString();
        previewUrl = in.readString();
        postMessage = in.readString();
        // Gets back a null list when writeTypedList was given null, so categoryItems can still be
        // null after unparceling.
        categoryItems = in.createTypedArrayList(MediaCategoryItem.CREATOR);
        // The boolean is carried as an int: 1 means selected, any other value means not selected.
        isSelected = in.readInt() == 1;
    }

    @Override
    public String toString() {
        // Some values such as templateId, lengthInSec and Copy are printed without quotes, and
        // isSelected is left out.
        return "MediaItem{" +
                "mediaId='" + mediaId + '\'' +
                ", selfieMediaId='" + selfieMediaId + '\'' +
                ", templateId=" + templateId +
                ", mediaType='" + mediaType + '\'' +
                ", videoType='" + videoType + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", lengthInSec=" + lengthInSec +
                ", id='" + id + '\'' +
                ", sequence=" + sequence +
                ", shareDisabled=" + shareDisabled +
                ", postDisabled=" + postDisabled +
                ", CopyDisabled=" + copyDisabled +
                ", Copy=" + copy +
                ", postUrl='" + postUrl + '\'' +
                ", postText='" + postText + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", postAwsS3FileName='" + postAwsS3FileName + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", postMessage='" + postMessage + '\'' +
                ", categoryItems=" + categoryItems +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(selfieMediaId);
        dest.writeString(templateId);
        dest.writeString(mediaType);
        dest.writeString(videoType);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(lengthInSec);
        dest.writeString(id);
        dest.writeInt(sequence);
        dest.writeInt(shareDisabled);
        dest.writeInt(postDisabled);
        dest.writeInt(copyDisabled);
        dest.writeString(copy);
        dest.writeString(postUrl);
        dest.writeString(postText);
        dest.writeString(thumbnailUrl);
        dest.writeString(postAwsS3FileName);
        dest.writeString(previewUrl);
        dest.writeString(postMessage);
        dest.writeTypedList(categoryItems);
        dest.writeInt(isSelected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public int compareTo(MediaItem another) {
        // A null argument counts as larger, so this item orders before it.
        if (another == null) {
            return -1;
        }

        // The sign of the difference gives the order: sequence 3 against 5 yields -2, so the item
        // with 3 comes first; equal sequences yield 0.
        return this.sequence - another.sequence;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
