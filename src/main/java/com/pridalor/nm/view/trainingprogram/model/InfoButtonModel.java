/*
 * Holds one button-style item that Gson reads from JSON, with text, thumbnail, font, width and
 * per-platform offset values, a target page id and a list of nested items kept as raw JSON. The
 * object can also travel between Android components as a Parcelable. writeToParcel flattens the
 * fields into a Parcel, and CREATOR rebuilds them through the protected constructor, which must
 * read them back in exactly the order they were written. Gson fills the fields by reflection
 * through their serialized names, so the setters matter only to code that builds or edits
 * instances by hand.
 */
package com.pridalor.nm.view.trainingprogram.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InfoButtonModel implements Parcelable {

    /**
     * Android finds this static field by its name to unmarshal the type. createFromParcel hands
     * the Parcel to the protected constructor, and newArray returns an array with every slot null.
     */
    public static final Creator<InfoButtonModel> CREATOR = new Creator<InfoButtonModel>() {
        @Override
        public InfoButtonModel createFromParcel(Parcel in) {
            return new InfoButtonModel(in);
        }

        @Override
        public InfoButtonModel[] newArray(int size) {
            return new InfoButtonModel[size];
        }
    };
    @Expose
    @SerializedName("ComponentUID")
    private String componentId;
    @SerializedName("GotoPageUID")
    @Expose
    private String gotoPageUID;
    @SerializedName("Sequence")
    @Expose
    private Integer sequence;
    @SerializedName("Type")
    @Expose
    private String type;
    @SerializedName("ThumbnailUrl")
    @Expose
    private String thumbnailUrl;
    /**
     * The iPhone offsets are Strings while the Android offsets are ints. Gson turns a JSON number
     * into either type, but a non-numeric JSON string in an int field makes Gson throw a
     * JsonSyntaxException.
     */
    @SerializedName("TopOffsetIphone")
    @Expose
    private String topOffsetIphone;
    @SerializedName("BottomOffsetIphone")
    @Expose
    private String bottomOffsetIphone;
    @SerializedName("TopOffsetAndroid")
    @Expose
    private int topOffsetAndroid;
    @SerializedName("BottomOffsetAndroid")
    @Expose
    private int bottomOffsetAndroid;
    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("TextFontAndroid")
    @Expose
    private String textFontAndroid;
    @SerializedName("TextFontSizeAndroid")
    @Expose
    private int textFontSizeAndroid;
    @SerializedName("TextFontIphone")
    @Expose
    private String textFontIphone;
    @SerializedName("TextFontSizeIphone")
    @Expose
    private String textFontSizeIphone;
    @SerializedName("WidthPercent")
    @Expose
    private int widthPercent;
    /**
     * Nested items stay as untyped JsonObject trees, so callers must pick out or convert their
     * fields themselves. This list is not written to the Parcel, so an instance rebuilt by CREATOR
     * has it null.
     */
    @SerializedName("Components")
    @Expose
    private ArrayList<JsonObject> components;

    public String getGotoPageUID() {
        return gotoPageUID;
    }

    public void setGotoPageUID(String gotoPageUID) {
        this.gotoPageUID = gotoPageUID;
    }

    public ArrayList<JsonObject> getComponents() {
        return components;
    }

    public void setComponents(ArrayList<JsonObject> components) {
        this.components = components;
    }

    /**
     * Reads values in the same order that writeToParcel writes them. Moving, adding or removing a
     * read without the matching write shifts every later value onto the wrong field. gotoPageUID
     * comes last on both sides even though it is declared second.
     */
    protected InfoButtonModel(Parcel in) {
        componentId = in.readString();
        // A flag byte tells whether an int follows. 0 means null and nothing more was written for
        // this field; any other byte means the next int is the sequence.
        if (in.readByte() == 0) {
            sequence = null;
        } else {
            sequence = in.readInt();
        }
        type = in.readString();
        thumbnailUrl = in.readString();
        topOffsetIphone = in.readString();
        bottomOffsetIphone = in.readString();
        topOffsetAndroid = in.readInt();
        bottomOffsetAndroid = in.readInt();
        text = in.readString();
        textFontAndroid = in.readString();
        textFontSizeAndroid = in.readInt();
        textFontIphone = in.readString();
        textFontSizeIphone = in.readString();
        widthPercent = in.readInt();
        gotoPageUID = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(componentId);
        // For example, sequence 3 is written as byte 1 followed by int 3, while null is written as
        // byte 0 alone, so the reader knows whether to read an int.
        if (sequence == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sequence);
        }
        dest.writeString(type);
        dest.writeString(thumbnailUrl);
        dest.writeString(topOffsetIphone);
        dest.writeString(bottomOffsetIphone);
        dest.writeInt(topOffsetAndroid);
        dest.writeInt(bottomOffsetAndroid);
        dest.writeString(text);
        dest.writeString(textFontAndroid);
        dest.writeInt(textFontSizeAndroid);
        dest.writeString(textFontIphone);
        dest.writeString(textFontSizeIphone);
        dest.writeInt(widthPercent);
        dest.writeString(gotoPageUID);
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getTextFontSizeIphone() {
        return textFontSizeIphone;
    }

    public void setTextFontSizeIphone(String textFontSizeIphone) {
        this.textFontSizeIphone = textFontSizeIphone;
    }

    public int getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(int widthPercent) {
        this.widthPercent = widthPercent;
    }
}
