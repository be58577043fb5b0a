/*
 * Shows a congratulation screen that names a prospect. newInstance stores the prospect name in the
 * arguments Bundle, and onCreate reads it back. onCreateView inflates the layout, sets the toolbar
 * title and localized texts, inserts the name into the sent-to message and tints the done button
 * with Branding.clientColor. The done button and the back key both leave through goToMainView,
 * which uses the activity captured in onAttach. onDestroy drops the held references.
 */
package com.pridalor.nm.view.samples;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

public class PurchaseSampleFragment extends ExtFragment {

    /**
     * Bundle key shared by newInstance, which writes the name, and onCreate, which reads it back.
     */
    private static final String PROSPECT_NAME = "PROSPECT_NAME";

    private FragmentActivity activity;
    private String titleStr;
    private String prospectName;

    /**
     * Passing the name through setArguments rather than a field lets the framework restore it when
     * it recreates the fragment.
     */
    public static PurchaseSampleFragment newInstance(String prospectName){
        PurchaseSampleFragment fragment = new PurchaseSampleFragment();

        Bundle args = new Bundle();
        args.putString(PROSPECT_NAME, prospectName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without arguments keeps prospectName null, and that null then reaches
        // the format call in onCreateView.
        if (getArguments() != null) {
            prospectName = getArguments().getString(PROSPECT_NAME);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_congratulation_purchase_sample, container, false);

        // activity comes from onAttach, which the framework calls before onCreateView; it stays
        // null when the host is not a FragmentActivity.
        titleStr = LocStringUtil.getString(activity, R.string.SAMPLE_LBL_TAG);
        changeTitleToolbar(titleStr);

        Button btnDone = parentView.findViewById(R.id.btn_done);
        TextView tvSentSampleTo = parentView.findViewById(R.id.tv_sent_sample_to);
        TextView tvSentSampleCongrats = parentView.findViewById(R.id.tv_sent_sample_congrats);

        btnDone.setText(LocStringUtil.getString(activity, R.string.DONE_LBL_TAG));
        tvSentSampleCongrats.setText(LocStringUtil.getString(activity, R.string.CONGRATULATIONS_LBL_TAG));
        // The localized template receives prospectName as its only format argument.
        tvSentSampleTo.setText(String.format(LocStringUtil.getString(activity, R.string.SENT_SAMPLE_TO_LBL_TAG), prospectName));

        ViewCompat.setBackgroundTintList(btnDone, ColorStateList.valueOf(Branding.clientColor));

        // This is the same exit as onBackPressed, so the button and the back key both end in
        // Lib.returnToMainView.
        btnDone.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                goToMainView();
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // No else branch, so for a non-FragmentActivity host every later use of activity receives
        // null.
        if(context instanceof FragmentActivity)
            activity = (FragmentActivity) context;

    }

    @Override
    public void onDestroy() {
        // Clears the held references, including the host activity, before the superclass teardown
        // runs.
        prospectName = null;
        titleStr = null;
        activity = null;
        super.onDestroy();
    }

    /**
     * Re-applies the client tint so that a branding change after inflation reaches the button;
     * this needs parentView to be inflated already.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    private void initBranding(){
        Button btnDone = parentView.findViewById(R.id.btn_done);
        ViewCompat.setBackgroundTintList(btnDone, ColorStateList.valueOf(Branding.clientColor));
    }

    @Override
    public void onBackPressed() {
        goToMainView();
    }

    private void goToMainView(){
        Lib.returnToMainView(activity);
    }
}
