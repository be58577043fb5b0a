/*
 * Describes one image component as Gson maps it from JSON: a thumbnail URL, image width and
 * height, a width percentage, vertical offsets for each platform, an optional target page uid and
 * a rounded flag. Sequence and the rounded flag are boxed and may be null, while the other numbers
 * default to 0. The rounded flag has no @Expose and only a getter, so it behaves differently from
 * the other fields under Gson configuration.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageModel {

    @Expose
    @SerializedName("ComponentUID")
    private String componentId;

    /**
     * Boxed Integer, unlike the int sequence in the other models, so it is null when the key is
     * missing, and unboxing it then throws NullPointerException.
     */
    @Expose
    @SerializedName("Sequence")
    private Integer sequence;

    @Expose
    @SerializedName("Type")
    private String type;

    /**
     * Uses the same "GotoPageUID" key as ButtonModel, held as a string page uid.
     */
    @Expose
    @SerializedName("GotoPageUID")
    private String gotoPageUID;

    /**
     * Ints, so an image whose JSON lacks "ImageWidth" or "ImageHeight" gets 0 for that dimension.
     */
    @Expose
    @SerializedName("ImageWidth")
    private int imageWidth;

    @Expose
    @SerializedName("ImageHeight")
    private int imageHeight;

    @SerializedName("IsRounded")
    private Integer isRounded;


    /**
     * Only a getter exists, declared among the fields; nothing in this class sets the flag apart
     * from deserialization.
     */
    public Integer getIsRounded() {
        return isRounded;
    }

    @Expose
    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    /**
     * The iPhone offsets are strings while the Android offsets below are ints, the same split as
     * in Answer.
     */
    @Expose
    @SerializedName("TopOffsetIphone")
    private String topOffsetIphone;

    @Expose
    @SerializedName("BottomOffsetIphone")
    private String bottomOffsetIphone;

    @Expose
    @SerializedName("TopOffsetAndroid")
    private int topOffsetAndroid;

    @Expose
    @SerializedName("BottomOffsetAndroid")
    private int bottomOffsetAndroid;

    /**
     * A primitive int, so an absent "WidthPercent" key gives 0.
     */
    @Expose
    @SerializedName("WidthPercent")
    private int widthPercent;

    public String getGotoPageUID() {
        return gotoPageUID;
    }

    public void setGotoPageUID(String gotoPageUID) {
        this.gotoPageUID = gotoPageUID;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTopOffsetIphone() {
        return topOffsetIphone;
    }

    public void setTopOffsetIphone(String topOffsetIphone) {
        this.topOffsetIphone = topOffsetIphone;
    }

    public String getBottomOffsetIphone() {
        return bottomOffsetIphone;
    }

    public void setBottomOffsetIphone(String bottomOffsetIphone) {
        this.bottomOffsetIphone = bottomOffsetIphone;
    }

    public int getTopOffsetAndroid() {
        return topOffsetAndroid;
    }

    public void setTopOffsetAndroid(int topOffsetAndroid) {
        this.topOffsetAndroid = topOffsetAndroid;
    }

    public int getBottomOffsetAndroid() {
        return bottomOffsetAndroid;
    }

    public void setBottomOffsetAndroid(int bottomOffsetAndroid) {
        this.bottomOffsetAndroid = bottomOffsetAndroid;
    }

    public int getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(int widthPercent) {
        this.widthPercent = widthPercent;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
