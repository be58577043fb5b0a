package com.pridalor.nm;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * PdfRenderer draws with the platform's native PDF library, which Robolectric doesn't have: opening a file fails the
 * way it fails for a file the platform can't read (IOException), instead of stopping at an Android-only
 * FileDescriptor method that the JVM lacks (reached once surefire opens java.io for Robolectric's file descriptors).
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        throw new IOException("PdfRenderer has no implementation under Robolectric");
    }
}
