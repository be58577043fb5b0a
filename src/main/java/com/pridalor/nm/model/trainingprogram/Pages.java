/*
 * Describes one page of a training program, parsed by Gson from JSON and passed between Android
 * components as a Parcelable. JSON supplies the id, sequence, lock and visit flags and a list of
 * raw component objects, while sectionId, started and the two maps are filled in through setters.
 * writeToParcel and the Parcel constructor share a fixed field order, each field being a presence
 * byte optionally followed by its value.
 */
package com.pridalor.nm.model.trainingprogram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Pages implements Serializable, Parcelable {

    @Expose
    @SerializedName("PageUID")
    private Integer pageId;
    @Expose
    @SerializedName("Sequence")
    private Integer  sequence;
    @Expose
    @SerializedName("Unlocked")
    private Integer unlocked;
    @SerializedName("LockedIcon")
    private String lockedIcon;
    /**
     * These fields have no SerializedName: Gson would match their Java names as keys, and with
     * exposed-only parsing it ignores them, leaving them to the setters.
     */
    private Integer sectionId;
    private Integer started;
    @Expose
    @SerializedName("Visited")
    private Integer  isVisited;
    private HashMap <Integer,String> textFieldData;
    private HashMap <Integer,Integer> formLocalData;
    /**
     * Components stay as untyped JsonObjects so each can carry its own keys; the list is not
     * written to the parcel, so a page rebuilt from a Parcel has null components.
     */
    @Expose
    @SerializedName("Components")
    private ArrayList<JsonObject> components;

    public Integer getIsVisited() {
        return isVisited;
    }

    public void setIsVisited(Integer isVisited) {
        this.isVisited = isVisited;
    }

    public static Creator<Pages> getCREATOR() {
        return CREATOR;
    }


    /**
     * Android looks up this static CREATOR field by name to rebuild Pages from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<Pages> CREATOR = new Creator<Pages>() {
        @Override
        public Pages createFromParcel(Parcel in) {
            return new Pages(in);
        }

        @Override
        public Pages[] newArray(int size) {
            return new Pages[size];
        }
    };

    /**
     * Each field is read as a flag byte, 0 meaning null, then the int or map only when the flag is
     * non-zero; for example bytes 1 then int 7 restore pageId 7, while a single 0 leaves it null
     * and the next byte belongs to sequence.
     */
    protected Pages(Parcel in) {
        if (in.readByte() == 0) {
            pageId = null;
        } else {
            pageId = in.readInt();
        }
        if (in.readByte() == 0) {
            sequence = null;
        } else {
            sequence = in.readInt();
        }
        if (in.readByte() == 0) {
            unlocked = null;
        } else {
            unlocked = in.readInt();
        }
        if (in.readByte() == 0) {
            isVisited = null;
        } else {
            isVisited = in.readInt();
        }
        if (in.readByte() == 0) {
            sectionId = null;
        } else {
            sectionId = in.readInt();
        }
        // Read the remaining fields in the same order writeToParcel writes them
        if (in.readByte() == 0) {
            started = null;
        } else {
            started = in.readInt();
        }
        if (in.readByte() == 0) {
            textFieldData = null;
        } else {
            // readHashMap needs a class loader to rebuild values; Integer and String are platform
            // types, so this class's loader finds them.
            textFieldData = in.readHashMap(Pages.class.getClassLoader());
        }
        if (in.readByte() == 0) {
            formLocalData = null;
        } else {
            formLocalData = in.readHashMap(Pages.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (pageId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(pageId);
        }
        if (sequence == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(sequence);
        }
        if (unlocked == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(unlocked);
        }
        if (isVisited == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(isVisited);
        }
        if (sectionId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(sectionId);
        }

        if (started == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(started);
        }

        if (textFieldData == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeMap(textFieldData);
        }

        if (formLocalData == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeMap(formLocalData);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sorts components in place, ascending by their integer Sequence key, with a missing key
     * counted as 0; the sort is stable, so ties keep their JSON order, and keys 2, none, 1 end up
     * as none, 1, 2. components must be non-null.
     */
    public void sortComponent (){
        Collections.sort(components, Comparator.comparingInt(o -> {
            if (o.has("Sequence")) {
                return  o.get("Sequence").getAsInt();
            } else {
                return 0;
            }
        }));
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Integer unlocked) {
        this.unlocked = unlocked;
    }

    public ArrayList<JsonObject> getComponents() {
        return components;
    }

    public void setComponents(ArrayList<JsonObject> components) {
        this.components = components;
    }

    public Integer getSectionId() {
        return sectionId;
    }

    public void setSectionId(Integer sectionId) {
        this.sectionId = sectionId;
    }

    public Integer getStarted() {
        return started;
    }

    public void setStarted(Integer started) {
        this.started = started;
    }

    public HashMap<Integer, String> getTextFieldData() {
        return textFieldData;
    }

    public void setTextFieldData(HashMap<Integer, String> textFieldData) {
        this.textFieldData = textFieldData;
    }

    public HashMap<Integer, Integer> getFormLocalData() {
        return formLocalData;
    }

    public void setFormLocalData(HashMap<Integer, Integer> formLocalData) {
        this.formLocalData = formLocalData;
    }

    public String getLockedIcon() {
        return lockedIcon;
    }
}
