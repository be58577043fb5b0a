/*
 * Shows a confirmation screen after a history entry is added for a member. The member given to
 * newInstance travels in the argument bundle under the key "MemberItem". onCreateView reads it
 * back and uses it to fill a button labelled with the member's name and a line joining the history
 * text, name and date, next to localized title and message texts. onAttach must have run before
 * onCreateView, because every localized string is resolved against the activity it stores. The
 * button and onBackPressed both close the screen through FragmentUtil, and updateBranding re-tints
 * the two views that creation tinted with the client color.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

public class CongratulationsAddHistoryFragment extends ExtFragment {
    private FragmentActivity activity;
    private MemberItem detailMember;


    /**
     * Storing the member in the arguments rather than in a field lets it survive fragment
     * recreation; onCreateView reads it back under the same key.
     */
    public static CongratulationsAddHistoryFragment newInstance(MemberItem detailMember) {
        CongratulationsAddHistoryFragment fragment = new CongratulationsAddHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("MemberItem", detailMember);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_congratulation_add_history, container, false);

        if (getArguments() != null) {
            detailMember = getArguments().getParcelable("MemberItem");
        }

        ImageView imageCongratulation = parentView.findViewById(R.id.iv_title_image_congratulation_history_prospect);

        TextView titleView = parentView.findViewById(R.id.tv_congratulation_history_prospect);
        TextView messageView = parentView.findViewById(R.id.tv_message_history);
        TextView dateSavedView = parentView.findViewById(R.id.tv_date_congratulations_history_prospect);

        Button btnMember = parentView.findViewById(R.id.btn_back_to_prospect_congratulation_history);

        titleView.setText(LocStringUtil.getString(activity,R.string.CONGRATULATIONS_LBL_TAG));
        messageView.setText(LocStringUtil.getString(activity,R.string.MESSAGE_CONGRATULATION_ADD_HISTORY_LBL_TAG));
        // detailMember must be non-null here, so the fragment has to be built through newInstance
        // with a member. Example: a label L with first name Ana and last name Ruiz gives the
        // button text "L Ana Ruiz".
        btnMember.setText(String.format("%s %s %s",LocStringUtil.getString(activity,R.string.BACK_TO_LBL_TAG),detailMember.getFirstName(), detailMember.getLastName()));
        // Four parts separated by single spaces: history text, first name, last name, then the
        // history date text.
        dateSavedView.setText(String.format("%s %s %s %s", detailMember.getMemberHistoryText(),detailMember.getFirstName(), detailMember.getLastName(), detailMember.getMemberHistoryDateText()));

        ViewCompat.setBackgroundTintList(btnMember, ColorStateList.valueOf(Branding.clientColor));
        dateSavedView.setTextColor(Branding.clientColor);

        btnMember.setOnClickListener(v -> onBackPressed());

        // Runs every time this view is created, not only the first time the screen is shown.
        Globals.saveFirstAddHistoryProspect(activity);

        return parentView;
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity null, and the string lookups and FragmentUtil.remove
        // then receive null.
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
    }


    @Override
    public void updateBranding() {
        super.updateBranding();
        // Views are looked up again because no references to them are kept; parentView must
        // already be inflated, so this only works after onCreateView.
        Button btnMember = parentView.findViewById(R.id.btn_back_to_prospect_congratulation_history);
        TextView dateSavedView = parentView.findViewById(R.id.tv_date_congratulations_history_prospect);

        ViewCompat.setBackgroundTintList(btnMember, ColorStateList.valueOf(Branding.clientColor));
        dateSavedView.setTextColor(Branding.clientColor);
    }
}
