/*
 * Shows one banner image in a pager page and opens its link on a tap. newInstance packs file, url,
 * link mode and size into arguments; onCreate copies them into fields and clears the arguments,
 * and saved state restores them after recreation. onCreateView sizes the image, picks an animated
 * or static loader by file extension, and sets a click handler that opens the url in an external
 * browser or in an in-app WebPageFragment.
 */
package com.pridalor.nm.view.home.banners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.web.WebPageFragment;

public class BannerImageFragment extends Fragment {
	/**
	 * The same keys are used for the arguments and for the saved instance state.
	 */
	private static final String BANNER_FILE               = "banner_file";
	private static final String BANNER_URL                = "banner_url";
	private static final String BANNER_EXT                = "banner_ext";
	private static final String BANNER_WIDTH              = "banner_width";
	private static final String BANNER_HEIGHT             = "banner_height";

	private String mBannerFile;
	private String mBannerUrl;
	/**
	 * Link mode: 1 opens an external browser, 0 opens an in-app web page, and any other value,
	 * including the -1 default, makes a tap do nothing.
	 */
	private int    mBannerExt;
	private int    mBannerWidth;
	private int    mBannerHeight;
	private View   parentView;
	private FragmentActivity activity;

	public BannerImageFragment() {
	}

	public static BannerImageFragment newInstance(String file, String url, int banner_ext, int width, int height) {
		BannerImageFragment fragment = new BannerImageFragment();
		Bundle args = new Bundle();
		args.putString(BANNER_FILE, file);
		args.putString(BANNER_URL, url);
		args.putInt(BANNER_EXT, banner_ext);
		args.putInt(BANNER_WIDTH, width);
		args.putInt(BANNER_HEIGHT, height);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mBannerFile = getArguments().getString(BANNER_FILE, "");
			mBannerUrl = getArguments().getString(BANNER_URL, "");
			mBannerExt = getArguments().getInt(BANNER_EXT, -1);
			mBannerWidth = getArguments().getInt(BANNER_WIDTH, 0);
			mBannerHeight = getArguments().getInt(BANNER_HEIGHT, 0);
			// The arguments are emptied once read, so these fields and the saved instance state
			// hold the values.
			getArguments().clear();
		}
		// Saved state is read after the arguments and overrides them; since the arguments were
		// cleared, it is the only source after recreation.
		if (savedInstanceState != null) {
			mBannerFile = savedInstanceState.getString(BANNER_FILE, "");
			mBannerUrl = savedInstanceState.getString(BANNER_URL, "");
			mBannerExt = savedInstanceState.getInt(BANNER_EXT, -1);
			mBannerWidth = savedInstanceState.getInt(BANNER_WIDTH, 0);
			mBannerHeight = savedInstanceState.getInt(BANNER_HEIGHT, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BANNER_FILE, mBannerFile);
		outState.putString(BANNER_URL, mBannerUrl);
		outState.putInt(BANNER_EXT, mBannerExt);
		outState.putInt(BANNER_WIDTH, mBannerWidth);
		outState.putInt(BANNER_HEIGHT, mBannerHeight);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_banner_image, container, false);
		ImageView ivBanner = parentView.findViewById(R.id.iv_banner);
		// The size comes from the parent carousel, so every page matches the pager's computed
		// size.
		Lib.setLayoutSize(ivBanner, mBannerWidth, mBannerHeight);
		ivBanner.requestLayout();
		if (mBannerFile != null && !mBannerFile.isEmpty()) {
			// The extension is taken from the last dot. For example, "promo.GIF" gives ".GIF",
			// which lowercases to ".gif" and goes to the animated loader.
			int startString = mBannerFile.lastIndexOf(".");
			String ext = mBannerFile.substring(startString);
			if (ext.toLowerCase().equals(".gif")) {
				Lib.loadAnimatedImage(getContext(), ivBanner, mBannerFile);
			} else {
				Lib.loadImage(ivBanner, mBannerFile);
			}
		}

		ivBanner.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View view) {
				// A blank or whitespace-only url does nothing in either mode.
				if (mBannerExt == 1 && mBannerUrl != null && !mBannerUrl.trim().equals("")) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mBannerUrl));
						startActivity(i);
					} catch (Exception e) {
						// Starting the view intent throws when no app can handle it, and the user
						// then sees the no-browser alert.
						e.printStackTrace();
						Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.NO_BROWSER_LBL), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
					}
				} else if (mBannerExt == 0 && mBannerUrl != null && !mBannerUrl.trim().equals("")) {
					Bundle bundle = new Bundle();
					// WebPageFragment reads these argument keys: the url to load, plus a footer
					// flag.
					bundle.putString("webScreenLoadUrl", mBannerUrl);
					bundle.putBoolean("webViewFooter", true);
					WebPageFragment webPageFragment = new WebPageFragment();
					webPageFragment.setArguments(bundle);
					FragmentUtil.add(activity, webPageFragment, true);
				}
			}
		});

		return parentView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The activity is kept only when the context is a FragmentActivity; the click handler uses
		// it for dialogs and navigation.
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
	}

	@Override
	public void onDestroy() {
		// References are released in onDestroy, not onDestroyView, so fields stay set across a
		// view rebuild while the fragment lives.
		mBannerFile = null;
		mBannerUrl = null;
		activity = null;
		parentView = null;
		super.onDestroy();
	}
}
