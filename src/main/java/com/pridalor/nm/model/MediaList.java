package com.pridalor.nm.model;

/**
 * A row of the media category list: its text, the action it opens, its order and icon URL.
 */
public class MediaList {

    private final String text;
    private final String action;
    private final int sequence;
    private final String imageURL;

    public MediaList(String text, String action, int sequence, String imageURL) {
        this.text = text;
        this.action = action;
        this.sequence = sequence;
        this.imageURL = imageURL;
    }

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }

    public int getSequence() {
        return sequence;
    }

    public String getImageURL() {
        return imageURL;
    }
}
