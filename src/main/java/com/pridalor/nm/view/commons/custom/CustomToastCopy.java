package com.pridalor.nm.view.commons.custom;

import android.app.Activity;
import android.widget.Toast;

import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;

/**
 * Short toast shown after a text was copied to the clipboard.
 */
public class CustomToastCopy {

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, LocStringUtil.getString(activity, R.string.COPIED_TO_CLIPBOARD_LBL_TAG), Toast.LENGTH_SHORT).show();
    }
}
