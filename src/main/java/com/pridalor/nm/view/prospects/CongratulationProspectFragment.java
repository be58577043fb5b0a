/*
 * Shows a full-screen message after a prospect's status change, naming the member and the new
 * status with the status label in the brand color. The member comes from the fragment arguments,
 * and its state value is resolved to a ProspectState that supplies the label and the header image.
 * The back button and onBackPressed both remove the fragment through FragmentUtil. updateBranding
 * rebuilds the tint and the colored label so they follow a change to the brand color.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.squareup.picasso.Picasso;

public class CongratulationProspectFragment extends ExtFragment {

    private FragmentActivity activity;
    private ImageView ivTitleStateProspect;
    private MemberItem detailMember;

    /**
     * The member travels as a Parcelable under the "MemberItem" key, which onCreateView reads
     * back.
     */
    public static CongratulationProspectFragment newInstance(MemberItem detailMember){
        Bundle args = new Bundle();
        args.putParcelable("MemberItem", detailMember);
        CongratulationProspectFragment fragment = new CongratulationProspectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.parentView = inflater.inflate(R.layout.fragment_congratulation_prospect, container, false);

        Bundle args = getArguments();
        if (args != null){
            detailMember = args.getParcelable("MemberItem");
        }

        ivTitleStateProspect = parentView.findViewById(R.id.iv_title_state_prospect);
        TextView tvCongratulation = parentView.findViewById(R.id.tv_congratulation_prospect);
        TextView tvMessage = parentView.findViewById(R.id.tv_message_congratulations);
        TextView tvUserAction = parentView.findViewById(R.id.tv_user_action);
        Button btnBackToProspect = parentView.findViewById(R.id.btn_back_to_prospect_congratulation);

        // The status shown comes from the member's stored state value, resolved through the shared
        // ProspectStateHelper instance.
        ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState());
        // Formats the localized template with the full name and the label, converts it to upper
        // case, then colors the upper-cased label inside it with the brand color.
        tvUserAction.setText(Lib.colorized(String.format(LocStringUtil.getString(activity, R.string.HAS_BEEN_SET_AS_PROSPECT_STATUS_LBL_TAG),
                detailMember.getFirstName() + " " + detailMember.getLastName(), prospectState.getLabel()).toUpperCase(),prospectState.getLabel().toUpperCase(), Branding.clientColor));
        tvCongratulation.setText(LocStringUtil.getString(activity, R.string.CONGRATULATIONS_LBL_TAG));
        tvMessage.setText(LocStringUtil.getString(activity, R.string.CONGRATULATION_MESSAGE_PROSPECT_STATUS_LBL_TAG));

        setStateButton(prospectState);

        ViewCompat.setBackgroundTintList(btnBackToProspect, ColorStateList.valueOf(Branding.clientColor));
        btnBackToProspect.setText(LocStringUtil.getString(activity, R.string.BACK_TO_PROSPECTS_LBL_TAG));
        btnBackToProspect.setOnClickListener(v -> onBackPressed());

        // Runs every time the view is created, not only on the first change of a state.
        Globals.saveFirstChangeStateProspect(activity);

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * A named image is loaded in its large variant, e.g. "won.png" becomes "won_large.png"; with
     * no name, a drawable id other than -1 is loaded through Picasso.
     */
    private void setStateButton(ProspectState prospectState){
        try {
            if (prospectState.getImage() != null && !prospectState.getImage().isEmpty()){
                // A name without a dot gives -1 here, so substring throws; the catch below prints
                // the trace and the header image is left unset.
                int index = prospectState.getImage().lastIndexOf(".");
                String name = prospectState.getImage().substring(0, index);
                String ext = prospectState.getImage().substring(index);
                String imageName = name + "_large" + ext;
                Lib.loadImage(ivTitleStateProspect,imageName);
            }else {
                if (prospectState.getImageDrawable() != -1){
                    Picasso.get().load(prospectState.getImageDrawable()).into(ivTitleStateProspect);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the brand color again on the button and on the label span, since the values set in
     * onCreateView kept the old color.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        ViewCompat.setBackgroundTintList((Button) parentView.findViewById(R.id.btn_back_to_prospect_congratulation), ColorStateList.valueOf(Branding.clientColor));

        TextView tvUserAction = parentView.findViewById(R.id.tv_user_action);

        ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState());
        String text = String.format(LocStringUtil.getString(activity, R.string.HAS_BEEN_SET_AS_PROSPECT_STATUS_LBL_TAG),
                detailMember.getFirstName() + " " + detailMember.getLastName(), prospectState.getLabel()).toUpperCase();
        Spannable wordToSpan = new SpannableString(text);
        // Colors the last characters of the text, as many as the label has, e.g. a 40-character
        // text with "ACTIVE" colors indexes 34 to 40, which matches only when the template puts
        // the label last.
        wordToSpan.setSpan(new ForegroundColorSpan(Branding.clientColor), text.length() - prospectState.getLabel().toUpperCase().length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUserAction.setText(wordToSpan);
    }
}
