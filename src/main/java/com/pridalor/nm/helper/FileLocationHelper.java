/*
 * Lets the user pick a storage folder with the system document-tree picker and moves local files
 * into a fixed layout of subfolders inside it. openDocumentTree reuses the folder URI saved in
 * private preferences when a persisted read and write grant still matches it; otherwise it
 * launches the picker. The picker callback registered in onCreate takes the grant, saves the URI
 * and publishes it through the LiveData returned by getUriLocationFileString. saveFile builds a
 * branding-named folder with PDF, Picture, Calendar and Documents subfolders, picks one by
 * extension, creates the document, writes the source bytes and deletes the local source.
 * getFinalLocationDocument walks the same layout to find a file saved earlier.
 */
package com.pridalor.nm.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileLocationHelper implements DefaultLifecycleObserver {
    private final Activity activity;
    private final ActivityResultRegistry registry;
    /**
     * Folder name built from Branding.apiDistro with every "/" removed. It stays empty when that
     * value is null or empty, and then makeDoc and getFinalLocationDocument cannot reach a client
     * folder, so both return null.
     */
    private String clientName = "";
    public FileLocationHelper(@NonNull Activity activity, @NonNull ActivityResultRegistry registry) {
        this.activity = activity;
        this.registry = registry;
        if (null != Branding.apiDistro && !Branding.apiDistro.isEmpty()) {
            this.clientName = Branding.apiDistro.replace("/", "");
        }
    }
    /**
     * Names of the four category subfolders created under the client folder; getDestinationFolder
     * chooses among them by file extension.
     */
    private static final String folderPdfName   = "PDF";
    private static final String folderImageName = "Picture";
    private static final String folderCalendarName = "Calendar";
    private static final String folderDocs = "Documents";
    private ActivityResultLauncher<Intent> askPermissionResultLauncher;
    /**
     * Holds the chosen folder URI for observers. It is set by openDocumentTree when a saved grant
     * is still valid, by the picker callback on success, and to an empty string when the picker is
     * cancelled.
     */
    private final MutableLiveData<String> uriPath = new MutableLiveData<>();
    /**
     * Registers the picker launcher. The helper must observe the owner's lifecycle so this runs
     * before openDocumentTree can reach askPermission, and the androidx registry expects
     * registration before the owner is STARTED.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        askPermissionResultLauncher =
                registry.register("key", owner, new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent resultData = result.getData();
                                if (resultData != null) {
                                    if (resultData.getData() != null) {
                                        Uri uri = resultData.getData();
                                        // A picked URI whose decoded text ends in ":" is left
                                        // unhandled: no grant is taken, nothing is stored and
                                        // observers get no value.
                                        if (Uri.decode(uri.toString()).endsWith(":")) {
                                        } else {
                                            // Persisting the read and write grant lets
                                            // arePermissionsGranted find it on later runs, which
                                            // is what allows openDocumentTree to skip the picker.
                                            activity.getContentResolver().takePersistableUriPermission(uri,
                                                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            SharedPreferences.Editor edit = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                            edit.putString("SharedPreferencesFolderUri", uri.toString());
                                            edit.apply();
                                            // Called with no source file, makeDoc only checks that
                                            // the tree is reachable. If it is not, makeDoc drops
                                            // the grant and the saved URI and reopens the picker.
                                            makeDoc(uri  , null);
                                            String stored = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("SharedPreferencesFolderUri", "");
                                            // The URI is published only if the preference still
                                            // holds it after makeDoc, which can have reset it to
                                            // an empty string.
                                            if (uri.toString().equals(stored)) {
                                                uriPath.setValue(uri.toString());
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A cancelled pick hands observers an empty location, so they can
                                // stop waiting for one.
                                uriPath.setValue("");
                            }
                        }
                );
    }

    public LiveData<String> getUriLocationFileString() {
        return uriPath;
    }

    /**
     * Usa a uri salva quando a permissão ainda está concedida; caso contrário, pede ao usuário que escolha a pasta.
     */
    public void openDocumentTree() {
        SharedPreferences settings          = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String uri                          = settings.getString("SharedPreferencesFolderUri", null  );
            // A null or empty value, including the empty string written by releasePermissions,
            // means no folder is known yet. A saved URI with only a read grant, or with no grant,
            // also sends the user to the picker.
            if (null != uri && !uri.isEmpty()) {
                // Já tem uma uri salva
                if(arePermissionsGranted(uri)){
                    // Permissão já foi concedida
                    uriPath.setValue(uri);
                }else{
                    // Permissão não concedida anteriormente
                    askPermission();
                }
            } else {
                // Não há uri armazenada, pediremos permissão.
                askPermission();
            }
    }

    /**
     * Salva o arquivo na pasta escolhida pelo usuário.
     * @param fileUri uri da pasta escolhida
     * @param proposedUri arquivo local a ser copiado
     */
    public String saveFile(Uri fileUri, Uri proposedUri) {
        // fileUri is the tree URI of the chosen folder. The method returns the new document's
        // path, or null when the folder is gone, any folder or file in the layout cannot be found
        // or created, or the copy fails.
        return makeDoc(fileUri, proposedUri);
    }

    /**
     * Provide a file's last known location
     * @return DocumentFile if exists, else null
     */
    public DocumentFile getFinalLocationDocument(String  fileUri, String extFileDinamic) {
        // Walks chosen folder, then client folder, then category folder, then file, and returns
        // null at the first missing step. For example, extFileDinamic "/cache/report.PDF" gives
        // filename "report.PDF" and extension "pdf", so the method looks in the client's PDF
        // folder for "report.PDF". extFileDinamic must not be null.
        DocumentFile folderPai  = null;
        DocumentFile folderCliente  = null;
        DocumentFile doc            = null;
        DocumentFile theFolder      = null;

        String filename = "";
        if (!extFileDinamic.isEmpty()){
            filename                    = extFileDinamic.substring(extFileDinamic.lastIndexOf("/") + 1);
        }
        if (fileUri != null && !fileUri.isEmpty()) {
            folderPai = DocumentFile.fromTreeUri(activity, Uri.parse(fileUri));
        }
        if (!clientName.isEmpty() && folderPai != null) {
            folderCliente = folderPai.findFile(clientName);
        }
        if (folderCliente != null && !filename.isEmpty()) {
            theFolder = getDestinationFolder(folderCliente, getExt(filename));
        }
        if(null != theFolder) {
            doc = theFolder.findFile(filename);
        }
        return doc;
    }

    /**
     * Copia o arquivo local para a pasta do cliente dentro da pasta escolhida.
     * @return caminho do documento criado, ou null
     */
    private String makeDoc(@Nullable Uri uri, @Nullable Uri proposedUri) {
        // A tree that no longer exists means the saved location is unusable. The grant and saved
        // URI are cleared, the picker is shown again, and this call produces nothing.
        DocumentFile dir = DocumentFile.fromTreeUri(activity, uri);
        if (dir == null || !dir.exists()) {
            // Não tenho mais permissão, solicitarei novamente.
            releasePermissions(uri);
            openDocumentTree();
            return null;
        }
        String filename = "";
        if (null != proposedUri) {
            try {
                DocumentFile theFolder = null;
                DocumentFile folderCliente = null;
                DocumentFile doc = null;
                // Ensures the client folder and its four category folders exist before one is
                // looked up, so the first save into a newly picked folder still finds its
                // destination.
                createDirContainer(dir);
                String path = proposedUri.getPath();
                if (null != path && !path.isEmpty()) {
                    // Only the last path segment becomes the new document's name; for example,
                    // ".../cache/event.ics" becomes "event.ics".
                    filename = path.substring(path.lastIndexOf("/") + 1);
                }
                if (!clientName.isEmpty()) {
                    folderCliente = dir.findFile(clientName);
                }
                if (folderCliente != null && !filename.isEmpty()) {
                    theFolder = getDestinationFolder(folderCliente, getExt(filename));
                }
                if (theFolder != null) {
                    // The MIME type comes from the source URI. If createFile returns null, the
                    // save ends with null.
                    doc = theFolder.createFile(getMimeType(proposedUri), filename);
                }
                if (doc != null && doc.canWrite()) {
                    // uri is reused to hold the new document's URI, and the bytes are then written
                    // into that document.
                    uri = doc.getUri();
                    return alterDocument(uri, proposedUri);
                }
            }catch (Exception e) {
                // Any exception, including one raised while building folders, is printed, and the
                // save returns null.
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Returns the lowercased text after the last dot, or "" when there is no dot or the dot is the
     * first character. For example, "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz" and ".ics"
     * gives "". A null name throws inside the try and also yields "".
     */
    public String getExt(String filename){
        try{
            int extIndex = filename.lastIndexOf(".");
            if (extIndex > 0){
                String mimeType = filename.substring(extIndex+1).toLowerCase();
                return mimeType;
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the whole source file into memory, overwrites the destination through a write-mode
     * descriptor, then deletes the local source, so the file is moved rather than copied. It
     * returns the destination URI's path, or null if any step throws; in that case this method has
     * not deleted the source.
     */
    private String alterDocument(@NonNull Uri destination, @Nullable Uri proposedUri) {
        try {
            File source = new File(proposedUri.getPath());
            byte[] byteArray = FileUtils.readFileToByteArray(source);
            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(destination, "w");
            FileDescriptor fd = pfd.getFileDescriptor();
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            try {
                fos.write(byteArray);
            } finally {
                // Closing the descriptor in finally releases it even when the write throws.
                pfd.close();
            }
            source.delete();
            return destination.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps extensions without regard to case: jpg, jpeg, gif, bmp and png go to Picture, pdf to
     * PDF, ics to Calendar, and anything else, including "", to Documents. Returns null if that
     * subfolder is missing.
     */
    private DocumentFile getDestinationFolder(DocumentFile dir, String fileExt) {
        String ext = fileExt;
        switch (ext.toLowerCase()) {
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
            case "png":
                return dir.findFile(folderImageName);
            case "pdf":
                return dir.findFile(folderPdfName);
            case "ics":
                return dir.findFile(folderCalendarName);
        }
        return dir.findFile(folderDocs);
    }

    /**
     * Creates the branding folder and each of its four subfolders only where findFile finds none,
     * so repeated saves reuse them. The folder name is built the same way as clientName, so
     * makeDoc finds it right after.
     */
    private void createDirContainer(DocumentFile dir) {
        String distroName       ="";
        distroName              = Branding.apiDistro.replace("/", "");
        DocumentFile folderPai  = dir.findFile(distroName);
        if (folderPai == null) {
            folderPai = dir.createDirectory(distroName);
        }
        if (null != folderPai) {
            DocumentFile PDF        = folderPai.findFile(folderPdfName);
            if  (PDF == null) {
                folderPai.createDirectory(folderPdfName);
            }
            DocumentFile picture    = folderPai.findFile(folderImageName);
            if  (picture == null) {
                folderPai.createDirectory(folderImageName);
            }
            DocumentFile calendar   = folderPai.findFile(folderCalendarName);
            if  (calendar == null) {
                folderPai.createDirectory(folderCalendarName);
            }
            DocumentFile docs = folderPai.findFile(folderDocs);
            if  (docs == null) {
                folderPai.createDirectory(folderDocs);
            }
        }
    }

    /**
     * Matches the URI string exactly against each persisted grant, and requires that grant to hold
     * both read and write access.
     */
    private boolean arePermissionsGranted(String uri) {
        List<UriPermission> permissionList = activity.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : permissionList) {
            if (permission.getUri().toString().equals(uri)){
                if (permission.isWritePermission() && permission.isReadPermission()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A content URI asks the ContentResolver for its type. Any other scheme guesses the type from
     * the extension in the URI string, which yields null for an extension MimeTypeMap does not
     * know.
     */
    private String getMimeType(Uri uri) {
        String mimeType = "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = activity.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Writing an empty string instead of removing the key makes openDocumentTree treat the
     * location as unknown and ask the user again.
     */
    private void releasePermissions(@NonNull Uri uri) {
        activity.getContentResolver().releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        SharedPreferences.Editor edit = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
        edit.putString("SharedPreferencesFolderUri", "");
        edit.apply();
    }

    /**
     * Opens the system folder picker. The result arrives in the callback registered in onCreate,
     * and until onCreate has run the launcher field is null.
     */
    private void askPermission() {
        @SuppressLint("InlinedApi")
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Requests read, write, persistable and prefix access to the picked tree, which matches
        // the grant that takePersistableUriPermission keeps.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        askPermissionResultLauncher.launch(intent);
    }
}
