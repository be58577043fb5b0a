package com.pridalor.nm.model;

/**
 * A media picked in the grid's multi-select mode: its row and its position in the row. Equal
 * selections have the same row and position.
 */
public class MediaSelection {

    private final int row;
    private final int pos;

    public MediaSelection(int row, int pos) {
        this.row = row;
        this.pos = pos;
    }

    public int getRow() {
        return row;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaSelection)) return false;
        MediaSelection other = (MediaSelection) obj;
        return row == other.row && pos == other.pos;
    }

    @Override
    public int hashCode() {
        return 31 * row + pos;
    }
}
