/*
 * Shows one campaign timeline entry: its title in the header and its content rendered as HTML in a
 * web view. newInstance passes the entry in as a Parcelable argument, and onCreate reads it back
 * so onCreateView can build the screen from it. Back, whether by the button or the system, removes
 * the fragment through FragmentUtil.
 */
package com.pridalor.nm.view.campaign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.model.campaign.CampaignTimeLine;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomClientWebView;
import com.pridalor.nm.view.web.WebPageFragment;

public class CampaignTimeLineDetailFragment extends ExtFragment {
	CampaignTimeLine campaignItem;
	private FragmentActivity activity;
	private WebPageFragment webPageFragment;


	/**
	 * The argument key must match the one read in onCreate.
	 */
	public static CampaignTimeLineDetailFragment newInstance(final CampaignTimeLine campaignItem) {
		final Bundle bundle = new Bundle();
		final CampaignTimeLineDetailFragment fragment = new CampaignTimeLineDetailFragment();
		bundle.putParcelable("CAMPAIGN_ITEM", campaignItem);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, campaignItem stays null and onCreateView fails on getTitle, so
		// instances should come from newInstance.
		if (getArguments() != null) {
			campaignItem = getArguments().getParcelable("CAMPAIGN_ITEM");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_campaign_time_line_detail, container, false);
		onReady();

		final View ivBackDetail = parentView.findViewById(R.id.iv_back_detail);
		final TextView title = (TextView) parentView.findViewById(R.id.tv_title);
		title.setText(campaignItem.getTitle());
		ivBackDetail.setOnClickListener(view -> onBackPressed());

		showWebView();

		return parentView;
	}

	@Override
	public void onBackPressed() {
		FragmentUtil.remove(activity);
	}

	@Override
	public void onDestroy() {
		// Drops the activity and fragment references when the fragment is destroyed.
		activity = null;
		webPageFragment = null;
		super.onDestroy();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		// Keeps the host as the FragmentActivity used by onBackPressed and showWebView; onAttach
		// runs before onCreateView, so it is set by then.
		if (context instanceof FragmentActivity) {
			this.activity = (FragmentActivity) context;
		}
	}

	public void showWebView() {

		final CustomClientWebView webViewDetail = parentView.findViewById(R.id.webview);

		webViewDetail.initView(activity, null,null,this);

			try {
				final String dataStr = campaignItem.getContent();
				// The content is loaded as an HTML string with no base URL; any exception here is
				// only printed, leaving the web view empty.
				webViewDetail.loadDataWithBaseURL(null, dataStr, "text/html", "UTF-8", null);
				webViewDetail.setVerticalScrollBarEnabled(false);
				webViewDetail.setHorizontalScrollBarEnabled(false);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
}
