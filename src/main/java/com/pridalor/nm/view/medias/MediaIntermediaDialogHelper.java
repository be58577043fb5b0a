/*
 * Builds three intermediate dialogs for content codes: success after adding, success after
 * removing, and confirmation before removing. Each one inflates its own layout with no parent and
 * fills an action line, the code text and a follow-up line from localized strings. It also turns
 * on the client color for the icon, then hands the view to Lib.ShowAlertDialogIntermedia and
 * returns the dialog it gets back. The success dialogs get only an upper-cased Continue button
 * with no listener. The confirmation dialog gets Remove and Cancel buttons wired to the caller's
 * listeners.
 */
package com.pridalor.nm.view.medias;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;

public class MediaIntermediaDialogHelper {

    /**
     * Only this dialog also colours its title with the client color and upper-cases it.
     */
    public static AppCompatDialog ShowSuccessDialog(Activity activity, String code) {

        LayoutInflater inflater = activity.getLayoutInflater();

        View responseLayout = inflater.inflate(R.layout.view_intermedia_success, null);

        CustomClientImageView imgType;
        TextView tvTitle, tvAction, tvCode, tvNextAction;

        imgType = responseLayout.findViewById(R.id.img_type);
        tvTitle = responseLayout.findViewById(R.id.generalDialogTitleTV);
        tvAction = responseLayout.findViewById(R.id.tv_action);
        tvCode = responseLayout.findViewById(R.id.tv_code);
        tvNextAction = responseLayout.findViewById(R.id.tv_next_action);

        imgType.setUseClientColor(true);
        tvTitle.setTextColor(Branding.clientColor);

        tvTitle.setText(LocStringUtil.getString(activity, R.string.CONGRATULATIONS_LBL_TAG).toUpperCase());
        tvAction.setText(LocStringUtil.getString(activity, R.string.ADD_NEW_CONTENT_CODE_LBL));
        tvCode.setText(code);
        tvNextAction.setText(LocStringUtil.getString(activity, R.string.TAP_CONTINUE_TO_SEE_YOUR_NEW_CONTENT_LBL));

        return Lib.ShowAlertDialogIntermedia(null, activity, responseLayout, null, null
                , LocStringUtil.getString(activity, R.string.CONTINUE_LBL_TAG).toUpperCase(), null);
    }

    /**
     * The text passed as code is shown as the entry's label; AddMediaFragment passes the media
     * name here.
     */
    public static AppCompatDialog ShowSuccessRemoveDialog(Activity activity, String code) {

        LayoutInflater inflater = activity.getLayoutInflater();

        View responseLayout = inflater.inflate(R.layout.view_intermedia_success_remove, null);

        CustomClientImageView imgType;
        TextView tvAction, tvCode, tvNextAction;

        imgType = responseLayout.findViewById(R.id.img_type);
        tvAction = responseLayout.findViewById(R.id.tv_action);
        tvCode = responseLayout.findViewById(R.id.tv_code);
        tvNextAction = responseLayout.findViewById(R.id.tv_next_action);

        tvAction.setText(LocStringUtil.getString(activity, R.string.CONTENT_CODE_LBL));
        tvCode.setText(code);
        tvNextAction.setText(LocStringUtil.getString(activity, R.string.HAS_BEEN_REMOVED_LBL));

        imgType.setUseClientColor(true);

        return Lib.ShowAlertDialogIntermedia(null, activity, responseLayout, null, null
                , LocStringUtil.getString(activity, R.string.CONTINUE_LBL_TAG).toUpperCase(), null);
    }

    /**
     * The Remove label is passed as it is, while Cancel is upper-cased. The caller's listeners
     * decide what each button does, including dismissing the dialog.
     */
    public static AppCompatDialog ShowConfirmRemoveDialog(Activity activity, String code
            , View.OnClickListener confirmListener, View.OnClickListener cancelListener) {

        LayoutInflater inflater = activity.getLayoutInflater();

        View responseLayout = inflater.inflate(R.layout.view_intermedia_confirm_remove, null);

        CustomClientImageView imgType;
        TextView tvAction, tvCode, tvNextAction;

        imgType = responseLayout.findViewById(R.id.img_type);
        tvAction = responseLayout.findViewById(R.id.tv_action);
        tvCode = responseLayout.findViewById(R.id.tv_code);
        tvNextAction = responseLayout.findViewById(R.id.tv_next_action);

        tvAction.setText(LocStringUtil.getString(activity, R.string.REMOVE_CONTENT_CODE_LBL));
        tvCode.setText(code);
        tvNextAction.setText(LocStringUtil.getString(activity, R.string.CONFIRM_REMOVE_CONTENT_CODE_LBL));

        imgType.setUseClientColor(true);

        return Lib.ShowAlertDialogIntermedia(null, activity, responseLayout
                , LocStringUtil.getString(activity, R.string.REMOVE_LBL_TAG)
                , confirmListener
                , LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG).toUpperCase(), cancelListener);
    }
}
