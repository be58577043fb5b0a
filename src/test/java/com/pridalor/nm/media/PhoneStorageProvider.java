package com.pridalor.nm.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * The phone's storage as the system folder picker hands it out: a documents tree of folders and files under a
 * directory, whose document ids are paths below it ("storage", "storage/demo/Picture/a.png"). It answers the
 * documents calls the app makes (look-ups, children, create, open for writing); Robolectric hands the platform's
 * DocumentsProvider only the old query form, which that class refuses.
 */
public class PhoneStorageProvider extends ContentProvider {

    static final String AUTHORITY = "com.android.externalstorage.documents";
    static final String TOP = "storage";
    private File root;

    /** Registers the provider under the phone storage's authority, its files under root. */
    static void install(File root) {
        PhoneStorageProvider provider = Robolectric.setupContentProvider(PhoneStorageProvider.class, AUTHORITY);
        provider.root = root;
        new File(root, TOP).mkdirs();
    }

    /** What the folder picker hands back when the user chooses the top folder. */
    static Uri pickedFolder() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, TOP);
    }

    private File file(String documentId) {
        return new File(root, documentId);
    }

    private static String type(File f) {
        if (f.isDirectory()) return Document.MIME_TYPE_DIR;
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return type != null ? type : "application/octet-stream";
    }

    private void addRow(MatrixCursor c, String documentId) {
        File f = file(documentId);
        if (!f.exists()) return;
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, type(f))
                .add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE)
                .add(Document.COLUMN_SIZE, f.length());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document (.../document/{id}) or its children (.../document/{id}/children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE});
        String documentId = DocumentsContract.getDocumentId(uri);
        if (uri.getPathSegments().size() == 5) {
            String[] names = file(documentId).list();
            if (names != null) for (String name : names) addRow(c, documentId + "/" + name);
        } else {
            addRow(c, documentId);
        }
        return c;
    }

    /** DocumentsContract.createDocument: a folder or an empty file under the parent document. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:createDocument".equals(method)) return null;
        Uri parent = extras.getParcelable("uri");
        String documentId = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
        File f = file(documentId);
        try {
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !f.mkdir() : !f.createNewFile())
                return null;
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, documentId));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return type(file(DocumentsContract.getDocumentId(uri)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
