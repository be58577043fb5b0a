/*
 * Shows a single alert inside a child WebPageFragment and lets the user switch between two alerts
 * whose ids come from the arguments, an "older" one and a "first" one. It can also delete the
 * alert on screen through a listener, or go back. alertIdArg holds the id currently shown. Each
 * click on the switch buttons updates it, sets the tint and enabled state of both buttons, and
 * calls showAlert, which replaces the child page with one for that id.
 */
package com.pridalor.nm.view.alerts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.alerts.listener.AlertDetailFragmentListener;
import com.pridalor.nm.view.web.WebPageFragment;

import java.util.ArrayList;

/**
 * Displays the detail of an alert
 */
public class AlertDetailFragment extends ExtFragment {
	/**
	 * These are the switch buttons. A disabled button is tinted ltGray12, and an enabled one is
	 * tinted ltGray13.
	 */
	private AppCompatImageView ivOldAlert, ivFirstAlert;
	/**
	 * The first three come from the arguments. alertIdArg is the alert being shown now, and it
	 * starts at actualIdAlert.
	 */
	private long
					olderIdAlert,
					firstAlert,
					alertIdArg,
					actualIdAlert;

	private WebPageFragment webPageFragment;
	private FragmentActivity activity;
	private AlertDetailFragmentListener listener;

	/**
	 * The parameters map to the argument keys "olderAlert", "webViewAlertId" and "firstAlert", in
	 * that order.
	 */
	public static AlertDetailFragment newInstance(long alertIdBack, long alertId, long alertIdFirst) {
		AlertDetailFragment fragment = new AlertDetailFragment();
		Bundle args = new Bundle();
		args.putLong("webViewAlertId", alertId);
		args.putLong("olderAlert", alertIdBack);
		args.putLong("firstAlert", alertIdFirst);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, all three ids stay 0.
		if (getArguments() != null) {
			actualIdAlert = getArguments().getLong("webViewAlertId");
			olderIdAlert = getArguments().getLong("olderAlert");
			firstAlert = getArguments().getLong("firstAlert");
		}
	}

	//=========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_alert_detail, container, false);
		onReady();
		View backView = parentView.findViewById(R.id.iv_back_detail);

		ivFirstAlert = parentView.findViewById(R.id.iv_first_alert);
		ivOldAlert = parentView.findViewById(R.id.iv_older_alert);
		View actionView = parentView.findViewById(R.id.view_action);
		View older = parentView.findViewById(R.id.older_alert);
		View first = parentView.findViewById(R.id.first_alert);
		TextView deleteView = parentView.findViewById(R.id.tv_delete_detail);
		TextView backText = parentView.findViewById(R.id.tv_back);

		backText.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

		// At most one button starts disabled. If the current id equals the older id, the first
		// button stays enabled even when it also matches. For example, current 7, older 7 and
		// first 9 grey out the older button only.
		if(actualIdAlert == olderIdAlert){
			ImageViewCompat.setImageTintList(ivOldAlert, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
			ivOldAlert.setEnabled(false);
		} else if(actualIdAlert == firstAlert){
			ImageViewCompat.setImageTintList(ivFirstAlert, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
			ivFirstAlert.setEnabled(false);
		}

		// retrieve older alert
		older.setOnClickListener(view -> {
			// Clicking the button for the alert already shown does nothing, so the page is not
			// reloaded.
			if (alertIdArg != olderIdAlert ) {
				alertIdArg = olderIdAlert;
				ImageViewCompat.setImageTintList(ivOldAlert, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
				ivOldAlert.setEnabled(false);

				ImageViewCompat.setImageTintList(ivFirstAlert, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray13)));
				ivFirstAlert.setEnabled(true);
				showAlert(true, true);
			}
		});
		// Load first actual
		first.setOnClickListener(view -> {
			if(alertIdArg != firstAlert){
				alertIdArg = firstAlert;
				ImageViewCompat.setImageTintList(ivFirstAlert, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
				ivFirstAlert.setEnabled(false);

				ImageViewCompat.setImageTintList(ivOldAlert, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray13)));
				ivOldAlert.setEnabled(true);
				showAlert(true, true);
			}
		});
		// Delete alert
		actionView.setOnClickListener(view -> {
			// Deleting works only once showAlert has created a page. The listener must already be
			// set through setAlertDetailListener, and the fragment is removed after it is told of
			// the deletion.
			if(webPageFragment != null){
				listener.deletedAlert(alertIdArg);
				onBackPressed();
			}
		});
		backView.setOnClickListener(view -> onBackPressed());

		deleteView.setText(LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG));
		// showAlert reads alertIdArg, so it has to be set first.
		alertIdArg = actualIdAlert;
		showAlert(true, true);
		return parentView;
	}

	/**
	 * Removes this fragment
	 */
	@Override
	public void onBackPressed() {
		FragmentUtil.remove(activity);
	}

	@Override
	public void onDestroy() {
		activity = null;
		ivFirstAlert = null;
		ivOldAlert = null;
		webPageFragment = null;
		listener = null;
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
	}

	public void setAlertDetailListener(AlertDetailFragmentListener listener) {
		this.listener = listener;
	}

	public void showAlert(boolean bDisplayLogo, boolean isFirstScreen) {
		// Without a valid user id (not -1 and not 0) and a non-empty session id, nothing is shown,
		// and any page already there stays.
		if (Globals.userId == -1 || Globals.userId == 0) { return; }
		if (Globals.sessionId == null || Globals.sessionId.equals("")) { return; }

		// The previous page is removed first, so switching alerts replaces the child instead of
		// stacking a second page in the container.
		if(webPageFragment != null){
			FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
			fTrans.remove(webPageFragment);
			fTrans.commit();
		}

		Bundle bundle = new Bundle();
		bundle.putLong("webViewAlertId", alertIdArg);
		// Show the alert in full screen
		ArrayList<ArrayList<String>> options = new ArrayList<>();
		ArrayList<String> fullScreen = new ArrayList<>();
		fullScreen.add("FullScreen");
		fullScreen.add("1");
		options.add(fullScreen);
		bundle.putSerializable("options", options);
		webPageFragment = new WebPageFragment();
		webPageFragment.setArguments(bundle);
		FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();

		// The child is tagged with its class's simple name.
		fTrans.add(R.id.container_detail_alert, webPageFragment , webPageFragment.getClass().getSimpleName());
		fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fTrans.commit();
	}
}
