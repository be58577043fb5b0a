package com.pridalor.nm.view.commons.custom.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF file as a vertical list of its pages, each rendered to the list's width
 * when it scrolls into view.
 */
public class PDFViewer {

    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;

    private PDFViewer(FragmentActivity activity, File file) throws IOException {
        this.activity = activity;
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            fileDescriptor.close();
            throw e;
        }

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new PageAdapter());
    }

    /**
     * Opens the file. Throws IOException when the file is missing or is not a PDF.
     */
    public static PDFViewer newInstance(FragmentActivity activity, File file) throws IOException {
        return new PDFViewer(activity, file);
    }

    public View getView() {
        return recyclerView;
    }

    /**
     * Closes the file. The view shows nothing afterwards.
     */
    public void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        try {
            if (renderer != null) renderer.close();
            if (fileDescriptor != null) fileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        fileDescriptor = null;
        recyclerView = null;
        activity = null;
    }

    private Bitmap renderPage(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Pages are drawn on a transparent bitmap; PDF pages are white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new PageViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            if (renderer == null) {
                return;
            }
            int width = recyclerView != null ? recyclerView.getWidth() : 0;
            if (width <= 0) {
                width = activity.getResources().getDisplayMetrics().widthPixels;
            }
            try {
                holder.imageView.setImageBitmap(renderPage(position, width));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return renderer != null ? renderer.getPageCount() : 0;
        }
    }

    private static class PageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
