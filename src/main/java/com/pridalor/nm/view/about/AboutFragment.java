/*
 * Shows an About screen with the app name, the app and server version lines and a privacy-policy
 * button, all styled from the shared Branding settings. onAttach stores the host activity, and
 * onCreateView relies on it: it finds the views, styles them in initLabels, fills them in setupUI
 * and then sets the localized labels. updateBranding runs the same styling and filling steps
 * again, so a branding change can refresh a screen that is already shown. The button opens the
 * policy page in a WebPageFragment that is added through FragmentUtil.
 */
package com.pridalor.nm.view.about;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.web.WebPageFragment;

public class AboutFragment extends ExtFragment {
	public String titleStr;
	private FragmentActivity activity;
	private Button mBtnLink;
	private TextView mTvTitle1, mTvTitleAppName, tvAppName, mTvVersion, tvServerVersion, mTvCompanyname, mTvTitleCompanyName, mtvTitleVersion;

	//==============================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view lookup must come before initLabels and setupUI, because both of them write to
		// these fields straight away.
		parentView = View.inflate(getActivity(), R.layout.fragment_about, null);
		mTvTitle1 = parentView.findViewById(R.id.tv_title_company_name);
		tvAppName = parentView.findViewById(R.id.tv_app_name);
		mTvVersion = parentView.findViewById(R.id.tv_version);
		tvServerVersion = parentView.findViewById(R.id.tv_server_version);
		mBtnLink = parentView.findViewById(R.id.btn_link);
		mTvCompanyname = parentView.findViewById(R.id.tv_company_name);
		mTvTitleAppName =  parentView.findViewById(R.id.tv_title_app_name);
		mtvTitleVersion = parentView.findViewById(R.id.title_version_name);
		initLabels();
		titleStr = LocStringUtil.getString(activity,R.string.ABOUT2_TAG);
		changeTitleToolbar(titleStr);
		setupUI();
		mTvTitle1.setText(LocStringUtil.getString(activity,R.string.COMPANY_NAME_LBL_TAG));
		mTvTitleAppName.setText(LocStringUtil.getString(activity,R.string.APP_NAME_LBL_TAG));
		mtvTitleVersion.setText(LocStringUtil.getString(activity,R.string.VERSION_TAG));
		mBtnLink.setText(LocStringUtil.getString(activity,R.string.PRIVACY_POLICY_LBL_TAG));
		return parentView;
	}

	@Override
	public void onDestroyView(){
		mTvTitle1 = null;
		tvAppName = null;
		mTvVersion = null;
		tvServerVersion = null;
		mBtnLink = null;
		activity = null;
		super.onDestroyView();
	}

	/**
	 * Setup UI Visual Interface
	 */
	private void setupUI(){
		// If the package lookup throws, the version part falls back to an empty string, and the
		// line still shows the server letter and the version code.
		String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "";
		}

		tvAppName.setText(Branding.aboutAppName);
		// For example, version name "1.2", server type "p" and version code 15 give "1.2p (15)".
		mTvVersion.setText(String.format("%s%s (%s)", versionName, getServerType(), Lib.getVersionCode(activity)));

		//server version, followed by the database name
		String extVersion = Globals.VERSION_STRING_EXTENDED;

		// The two parts are joined with a space, so "A" and "B" give "A B". If there is no
		// extended version, the database name is shown alone.
		String dbType = Globals.VERSION_DATABASE_NAME;
		if(!dbType.isEmpty()){
			if(!extVersion.isEmpty()){
				extVersion += " " + dbType;
			} else {
				extVersion = dbType;
			}
		}

		// When the combined string is empty, the view's visibility is left as it is.
		if(!extVersion.isEmpty()){
			tvServerVersion.setVisibility(View.VISIBLE);
			tvServerVersion.setText(extVersion);
		}

		ViewCompat.setBackgroundTintList(mBtnLink, ColorStateList.valueOf(Branding.clientColor));
		// Calling setupUI again from updateBranding sets a new listener, which replaces the old
		// one instead of adding a second.
		mBtnLink.setOnClickListener( view -> {
			String url;
			try {
				// Slashes are removed from the distro value, so "abc/" becomes "abc". Each value
				// is lowercased before it replaces its placeholder in the policy URL template.
				String clientName = Branding.apiDistro.replace("/", "");
				String country = Lib.getCountry();
				String language = Lib.getLanguage();

				url = Branding.privacyPolicyUrl
						.replace("@CLIENT_NAME", clientName.toLowerCase())
						.replace("@COUNTRY", country.toLowerCase())
						.replace("@LANGUAGE", language.toLowerCase());
			} catch (Exception e){
				// Any failure while building the URL ends the click without doing anything.
				return;
			}
			try {
				Bundle bundle = new Bundle();
				bundle.putString("webScreenLoadUrl", url);
				bundle.putBoolean("webViewDisableBack", true);
				bundle.putString("webViewTitle", LocStringUtil.getString(activity,R.string.PRIVACY_POLICY_LBL_TAG));
				WebPageFragment webPageFragment = new WebPageFragment();
				webPageFragment.setArguments(bundle);
				FragmentUtil.add(activity, webPageFragment, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Util to detect server destiny and return simplified naming
	 * @return "p", "t" or "r" depending on the host
	 */
	private String getServerType(){
		// Any host that matches neither fixed URL falls through to the default "r".
		String serverType = "r";

		String host = Branding.hostStr;
		if(host.contains("https://prod-clone.company.example")){
			serverType ="p";
		} else if(host.contains("https://staging.company.example")){
			serverType ="t";
		}

		return serverType;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
	}

	/**
	 * Removes this fragment
	 */
	@Override
	public void onBackPressed() {
		FragmentUtil.remove(activity);
	}

	private void initLabels(){
		// Title labels use the base size plus 4 in bold, and value labels use the base size in
		// normal weight. For example, a base size of 14 gives titles of 18.
		mTvTitleAppName.setTextSize(Branding.clientFont.baseFontSize + 4);
		mTvTitleAppName.setTypeface(Branding.clientFont.fontBold);

		tvAppName.setTextSize(Branding.clientFont.baseFontSize);
		tvAppName.setTypeface(Branding.clientFont.fontNormal);

		mtvTitleVersion.setTextSize(Branding.clientFont.baseFontSize + 4);
		mtvTitleVersion.setTypeface(Branding.clientFont.fontBold);

		mTvVersion.setTextSize(Branding.clientFont.baseFontSize);
		mTvVersion.setTypeface(Branding.clientFont.fontNormal);

		tvServerVersion.setTextSize(Branding.clientFont.baseFontSize);
		tvServerVersion.setTypeface(Branding.clientFont.fontNormal);
	}

	@Override
	public void updateBranding() {
		super.updateBranding();
		initLabels();
		setupUI();
	}
}
