/*
 * Holds one media item that Gson reads from JSON: its type and subtype, URLs, file, thumbnail
 * size, text and fonts, status color and text, a viewed value, a target page id and a checkmark
 * icon. Items nest through the Medias list, which Gson fills with more MediaModel objects of the
 * same shape, so a tree of any depth is read in one pass. The class only stores values, and every
 * field except the checkmark icon has a getter and a setter.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MediaModel {
    /**
     * The GotoPageUID key maps to goToPage here, while InfoButtonModel maps the same key to
     * gotoPageUID; both hold the id as a String.
     */
    @Expose
    @SerializedName("GotoPageUID")
    private String goToPage;
    @Expose
    @SerializedName("ComponentUID")
    private int componentId;
    @Expose
    @SerializedName("Sequence")
    private int sequence;
    @Expose
    @SerializedName("Type")
    private String type;
    @Expose
    @SerializedName("MediaType")
    private String mediaType;
    @Expose
    @SerializedName("MediaTypeUrl")
    private String mediaTypeUrl;
    @Expose
    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("MediaStatusColor")
    private String mediaStatusColor;
    @Expose
    @SerializedName("MediaStatusText")
    private String mediaStatusText;
    /**
     * Thumbnail height and width are separate ints, and a missing key leaves each one at 0.
     */
    @Expose
    @SerializedName("MediaThumbnailUrlHeight")
    private int mediaThumbnailUrlHeight;
    @Expose
    @SerializedName("MediaThumbnailUrlWidth")
    private int mediaThumbnailUrlWidth;
    @Expose
    @SerializedName("WidthPercent")
    private int widthPercent;
    @Expose
    @SerializedName("TextFontAndroid")
    private String textFontAndroid;
    @Expose
    @SerializedName("TextFontSizeAndroid")
    private int textFontSizeAndroid;
    @Expose
    @SerializedName("TextFontIphone")
    private String textFontIphone;
    @Expose
    @SerializedName("TextFontSizeIphone")
    private int textFontSizeIphone;
    @Expose
    @SerializedName("File")
    private String file;
    /**
     * Viewed is an int, so the JSON must hold a number here. Gson rejects a JSON boolean for an
     * int field with a JsonSyntaxException.
     */
    @Expose
    @SerializedName("Viewed")
    private int viewed;
    @Expose
    @SerializedName("MediaSubType")
    private String mediaSubType;
    @Expose
    @SerializedName("CheckmarkIcon")
    private String checkmarkIcon;
    /**
     * Each element is parsed as another MediaModel, which may hold its own Medias, so the
     * structure is recursive. A missing key leaves the list null rather than empty, so callers
     * must test for null before iterating.
     */
    @Expose
    @SerializedName("Medias")
    private ArrayList<MediaModel> medias;

    public ArrayList<MediaModel> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<MediaModel> medias) {
        this.medias = medias;
    }

    public String getMediaSubType() {
        return mediaSubType;
    }

    public void setMediaSubType(String mediaSubType) {
        this.mediaSubType = mediaSubType;
    }

    public String getGoToPage() {
        return goToPage;
    }

    public void setGoToPage(String goToPage) {
        this.goToPage = goToPage;
    }

    /**
     * Boxes the int field, so the result is never null, and a missing ComponentUID reads as 0.
     */
    public Integer getComponentId() {
        return componentId;
    }

    /**
     * The value is unboxed into an int field, so passing null throws a NullPointerException.
     */
    public void setComponentId(Integer componentId) {
        this.componentId = componentId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaTypeUrl() {
        return mediaTypeUrl;
    }

    public void setMediaTypeUrl(String mediaTypeUrl) {
        this.mediaTypeUrl = mediaTypeUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaStatusColor() {
        return mediaStatusColor;
    }

    public void setMediaStatusColor(String mediaStatusColor) {
        this.mediaStatusColor = mediaStatusColor;
    }

    public String getMediaStatusText() {
        return mediaStatusText;
    }

    public void setMediaStatusText(String mediaStatusText) {
        this.mediaStatusText = mediaStatusText;
    }

    public int getMediaThumbnailUrlHeight() {
        return mediaThumbnailUrlHeight;
    }

    public void setMediaThumbnailUrlHeight(int mediaThumbnailUrlHeight) {
        this.mediaThumbnailUrlHeight = mediaThumbnailUrlHeight;
    }

    public int getMediaThumbnailUrlWidth() {
        return mediaThumbnailUrlWidth;
    }

    public void setMediaThumbnailUrlWidth(int mediaThumbnailUrlWidth) {
        this.mediaThumbnailUrlWidth = mediaThumbnailUrlWidth;
    }

    public int getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(int widthPercent) {
        this.widthPercent = widthPercent;
    }

    public String getTextFontAndroid() {
        return textFontAndroid;
    }

    public void setTextFontAndroid(String textFontAndroid) {
        this.textFontAndroid = textFontAndroid;
    }

    public int getTextFontSizeAndroid() {
        return textFontSizeAndroid;
    }

    public void setTextFontSizeAndroid(int textFontSizeAndroid) {
        this.textFontSizeAndroid = textFontSizeAndroid;
    }

    public String getTextFontIphone() {
        return textFontIphone;
    }

    public void setTextFontIphone(String textFontIphone) {
        this.textFontIphone = textFontIphone;
    }

    public int getTextFontSizeIphone() {
        return textFontSizeIphone;
    }

    public void setTextFontSizeIphone(int textFontSizeIphone) {
        this.textFontSizeIphone = textFontSizeIphone;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    /**
     * The checkmark icon has only a getter, so only Gson sets it, from the CheckmarkIcon key; it
     * is null when that key is absent.
     */
    public String getCheckmarkIcon() {
        return checkmarkIcon;
    }
}
