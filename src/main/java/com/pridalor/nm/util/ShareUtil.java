package com.pridalor.nm.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a picture handed over by a web page ("pridalor:Share:Facebook:<base64>").
 */
public class ShareUtil {
    private static final String CACHE_FOLDER = "mkShare";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Decodes the picture (a "data:image/...;base64," prefix is allowed), stores it in the cache
     * and shares it with Facebook, or through the chooser when Facebook is not installed. The text,
     * when given, goes along. The result comes back as Globals.REQUEST_SHARE_FACEBOOK.
     */
    public static void shareToFacebook(Activity activity, String photoBase64, String text) {
        try {
            String data = photoBase64 == null ? "" : photoBase64;
            int comma = data.indexOf(',');
            if (data.startsWith("data:") && comma >= 0)
                data = data.substring(comma + 1);
            byte[] bytes = Base64.decode(Uri.decode(data), Base64.DEFAULT);

            File dir = new File(activity.getCacheDir(), CACHE_FOLDER);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    activity.getString(R.string.file_provider_authority), file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (text != null)
                intent.putExtra(Intent.EXTRA_TEXT, text);

            if (Lib.isAppInstalled(activity, FACEBOOK_PACKAGE) != null) {
                intent.setPackage(FACEBOOK_PACKAGE);
            } else {
                intent = Lib.customChooserIntent(activity, intent, null,
                        LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
            }
            activity.startActivityForResult(intent, Globals.REQUEST_SHARE_FACEBOOK);
        } catch (Exception e) {
            e.printStackTrace();
            Lib.ShowErrorAlertDialog(activity, null, false);
        }
    }
}
