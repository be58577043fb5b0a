/*
 * Gson model for a go-live card: a shared footer plus three sections read from the upper-case keys
 * "VIDEO", "LIBRARY" and "COLLECTION". Each section maps to its own model type, and any key absent
 * from the JSON leaves its field null, so callers check each section before use.
 */
package com.pridalor.nm.model.cardshome.vendotiGoLive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;

public class VendotiGoLive {



    @Expose
    @SerializedName("Footer")
    private FooterCards footer;

    /**
     * The JSON key is upper-case while the field is not, so renaming the key here changes which
     * section Gson fills.
     */
    @Expose
    @SerializedName("VIDEO")
    private VideoVendoti video;

    @Expose
    @SerializedName("LIBRARY")
    private LibraryVendoti library;


    @Expose
    @SerializedName("COLLECTION")
    private CollectionVendoti collection;

    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public VideoVendoti getVideo() {
        return video;
    }

    public void setVideo(VideoVendoti video) {
        this.video = video;
    }

    public LibraryVendoti getLibrary() {
        return library;
    }

    public void setLibrary(LibraryVendoti library) {
        this.library = library;
    }

    public CollectionVendoti getCollection() {
        return collection;
    }

    public void setCollection(CollectionVendoti collection) {
        this.collection = collection;
    }
}
