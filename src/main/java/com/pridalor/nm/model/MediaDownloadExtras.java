/*
 * Mutable holder pairing the raw bytes of a GIF with a decoded Bitmap for downloaded media; it is
 * neither parceled nor serialized.
 */
package com.pridalor.nm.model;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class MediaDownloadExtras {
    private ByteBuffer gifBuffer;
    private Bitmap imageBitmap;

    /**
     * Leaves both fields null until the setters run.
     */
    public MediaDownloadExtras() {}

    public MediaDownloadExtras(ByteBuffer gifBuffer, Bitmap imageBitmap) {
        this.gifBuffer = gifBuffer;
        this.imageBitmap = imageBitmap;
    }

    public ByteBuffer getGifBuffer() {
        return gifBuffer;
    }

    public void setGifBuffer(ByteBuffer gifBuffer) {
        this.gifBuffer = gifBuffer;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
