package com.pridalor.nm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pridalor.nm.R;
import com.pridalor.nm.view.medias.MediaGridFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The detail sheet of each media type, with post, copy, download and the viewed log (152). */
public class MediaDetailTest extends MediaTestBase {

    /** A tap on the cell opens the sheet; returns its content. */
    private View openSheet(MediaGridFragment grid, String title) {
        click(grid.getView(), title);
        waitUntil("sheet of " + title, () -> shownSheet(title) != null);
        return shownSheet(title);
    }

    /** The showing dialog with the title: an error alert may already stand over the sheet. */
    private static View shownSheet(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && findByText(dialog.getWindow().getDecorView(), title) != null)
                return dialog.getWindow().getDecorView();
        return null;
    }

    private void closeSheet(View sheet) {
        later();
        sheet.findViewById(R.id.view_back).performClick();
        idle();
    }

    private boolean logged(String mediaId, String action) {
        JsonObject m = server.state().lastMessage(152);
        return m != null && m.get("MediaId").getAsString().equals(mediaId) && m.get("Action").getAsString().equals(action);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** A downloaded PDF (its bytes start with %PDF) under the folder. */
    private static java.io.File pdfIn(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        if (files == null) return null;
        for (java.io.File f : files) {
            if (f.isDirectory()) {
                java.io.File found = pdfIn(f);
                if (found != null) return found;
            } else if (f.getName().endsWith(".pdf")) {
                try (java.io.InputStream in = new java.io.FileInputStream(f)) {
                    byte[] head = new byte[4];
                    if (in.read(head) == 4 && new String(head).equals("%PDF")) return f;
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    @Test
    public void imageSheetCopiesPostsAndDownloads() {
        MediaGridFragment grid = openGrid();
        View sheet = openSheet(grid, "Product overview");
        waitUntil("viewed logged", () -> logged("601", "viewed"));
        ImageView photo = sheet.findViewById(R.id.photo_view);
        waitUntil("image loaded", () -> photo.getDrawable() != null);

        sheet.findViewById(R.id.btnMediaCopy).performClick();
        waitUntil("copy logged", () -> logged("601", "copy"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Our product in one picture.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Download: the shown picture goes to the cache, the folder picker opens and the picture is saved into
        // the chosen folder.
        java.io.File storage = new java.io.File(activity.getFilesDir().getParentFile(), "phone-storage");
        PhoneStorageProvider.install(storage);
        sheet.findViewById(R.id.btnDownload).performClick();
        waitUntil("download logged", () -> logged("601", "download"));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertTrue(new java.io.File(activity.getCacheDir(), "Product_overview.png").length() > 0);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PhoneStorageProvider.pickedFolder()));
        waitUntil("saved message", () -> dialogWith("The image has been saved") != null);
        assertTrue(new java.io.File(storage, "storage/demo/Picture/Product_overview.png").length() > 0);
        clickInDialog("OK");

        // Post: the stand-in's warning, then the text, then the chooser without the excluded app.
        sheet.findViewById(R.id.btnMediaPost).performClick();
        idle();
        clickInDialog("Continue");
        idle();
        clickInDialog("OK");
        waitUntil("post logged", () -> logged("601", "post"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Ask me about it."));
    }

    /** A picture whose file is missing shows no image; a tap on download then does nothing. */
    @Test
    public void downloadOfAPictureThatDidNotLoadDoesNothing() {
        JsonObject item = server.state().seed.getAsJsonObject("media").getAsJsonArray("Items").get(0).getAsJsonObject();
        item.addProperty("Id", item.get("Id").getAsString().replace("photo601.png", "missing.png"));
        MediaGridFragment grid = openGrid();
        View sheet = openSheet(grid, "Product overview");
        waitUntil("load failed", () -> sheet.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(((ImageView) sheet.findViewById(R.id.photo_view)).getDrawable());

        sheet.findViewById(R.id.btnDownload).performClick();
        idle();
        assertFalse(logged("601", "download"));
    }

    @Test
    public void videoPdfAndTemplateSheets() {
        MediaGridFragment grid = openGrid();
        View sheet = openSheet(grid, "How it works");
        assertNotNull(find(sheet, YouTubePlayerView.class));
        closeSheet(sheet);

        sheet = openSheet(grid, "Customer story");
        WebView vimeo = find(sheet, WebView.class);
        assertTrue(shadowOf(vimeo).getLastLoadDataWithBaseURL().data.contains("https://player.vimeo.com/video/76979871"));
        closeSheet(sheet);

        sheet = openSheet(grid, "Factory tour");
        assertEquals(View.GONE, sheet.findViewById(R.id.btnMediaPost).getVisibility());
        WebView youku = find(sheet, WebView.class);
        assertTrue(shadowOf(youku).getLastLoadDataWithBaseURL().data.contains("https://player.youku.com/embed/XNDc0MjU2MTU2"));
        closeSheet(sheet);

        // The PDF comes from the bucket through the AWS stand-in into the cache (PdfRenderer, which then draws it,
        // has no implementation under Robolectric).
        View pdfSheet = openSheet(grid, "Price list");
        waitUntil("pdf fetched", () -> pdfIn(activity.getCacheDir()) != null
                && pdfSheet.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(logged("605", "download"));
        closeSheet(pdfSheet);

        View template = openSheet(grid, "Welcome letter");
        waitUntil("template", () -> server.state().receivedCount(45) > 0 && find(template, WebView.class) != null
                && shadowOf(find(template, WebView.class)).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(find(template, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Welcome, </h1>"));
        assertEquals("T606", server.state().lastMessage(45).get("TemplateId").getAsString());
    }
}
