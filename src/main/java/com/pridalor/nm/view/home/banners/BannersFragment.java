/*
 * Shows the home banner carousel with dot indicators and a notification strip above it.
 * onCreateView reads Banner.getBannerList, hides the dots or the whole container for small lists,
 * and builds the broadcast receiver and the auto-advance runnable. initBanner, called from
 * onResume, computes the shared banner size into Globals, sets the pager adapter and page
 * listener, and posts the runnable. The runnable then reposts itself with each banner's own delay.
 * onPause and user drags cancel pending posts, and a drag ending resumes them. The strip text
 * comes from Globals.lastNotification, refreshed on resume and on "MSG_FCM_RECEIVE" local
 * broadcasts.
 */
package com.pridalor.nm.view.home.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Files;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomViewPager;
import com.pridalor.nm.view.home.banners.adapter.ImageViewPagerAdapter;

import java.util.ArrayList;

public class BannersFragment extends Fragment {

	/**
	 * Created in the constructor on the constructing thread's looper; onDestroyView nulls it and
	 * onCreateView recreates it.
	 */
	private Handler  handler;

	private CustomViewPager  mBannerViewPager;
	private ImageViewPagerAdapter    mBannerAdapter;
	private FragmentActivity activity;
	private LinearLayout     mIndicator;
	private BroadcastReceiver onFCMReceived;
	private RelativeLayout    notificationParent;
	private CustomClientTextView   tvNotification;
	private Runnable               runnable;
	private View                   viewContainer;
	private ServiceApiHelper       serviceApiHelperGetAlerts;

	/**
	 * Shared by the runnable, which sets it, and continueBannerAnimation, which reads it to pick
	 * the next delay.
	 */
	private       int  currentBannerPosition = 0;
	/**
	 * Set only when initBanner finds at least one banner; it gates updateBanner on resume and
	 * pausing on pause.
	 */
	private       boolean  bannersAreSetup   = false;
	/**
	 * Set when a drag starts, so only a user-driven idle state redraws dots and restarts the
	 * timer.
	 */
	private       boolean  isUserDraggingPage = false;
	private       ArrayList<Banner> mBannersList     = new ArrayList<>();

	public BannersFragment() {
		handler = new Handler();
	}

	public static BannersFragment newInstance() {
		return new BannersFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_banners, container, false);

		mBannerViewPager = root.findViewById(R.id.view_pager);
		mIndicator = root.findViewById(R.id.indicator);
		notificationParent = root.findViewById(R.id.rl_notification);
		tvNotification = root.findViewById(R.id.tv_notification);
		viewContainer = root.findViewById(R.id.view_container);
		activity = getActivity();
		if (handler == null) handler = new Handler();

		Lib.setLayoutHeight(notificationParent, LinearLayout.LayoutParams.WRAP_CONTENT);

		mBannersList = Banner.getBannerList();
		// With no banners, both the dots and the container are hidden; with exactly one, only the
		// dots are hidden.
		if (mBannersList == null || (mBannersList != null && mBannersList.size() <= 1)) {
			mIndicator.setVisibility(View.GONE);
			if (mBannersList == null || (mBannersList != null && mBannersList.size() <= 0))
				viewContainer.setVisibility(View.GONE);
		}

		notificationParent.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View view) {
				// alert_id is held as a string and parsed to a long; a parse failure leaves -1,
				// and the tap does nothing. The host activity must be a StartupActivity.
				if (Globals.lastNotification != null && Globals.lastNotification.has("alert_id")) {
					long messageId = -1;
					try {
						messageId = Long.parseLong(Globals.lastNotification.getString("alert_id"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (messageId != -1) {
						((StartupActivity) activity).showAlertDetail(messageId);
					}
				}
			}
		});

		// Registered in onStart and unregistered in onPause, so broadcasts only update the strip
		// while the fragment is visible.
		onFCMReceived = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNotificationReceived();
			}
		};

		runnable = () -> {
			try {
				if (mBannerViewPager != null && mBannerViewPager.getAdapter() != null && mBannersList != null && mBannersList.size() > 1) {
					// Starting from the pager's current item, not a private counter, keeps manual
					// swipes in effect.
					currentBannerPosition = mBannerViewPager.getCurrentItem();

					// cycle banners
					if (currentBannerPosition < mBannersList.size() - 1) {
						currentBannerPosition++;
					} else {
						// Example: with 3 banners and current item 2, the next position wraps to
						// 0.
						currentBannerPosition = 0;
					}

					// iterate banner with specific time
					mBannerViewPager.setCurrentItem(currentBannerPosition, true);
					// add indicating dot
					addDot(currentBannerPosition);
					// change delay on specific banner
					int newDelay = mBannersList.get(currentBannerPosition).mAutoSlideDelaySec * 1000;
					// continue again banners
					handler.postDelayed(runnable, newDelay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		return root;
	}

	/**
	 * Reuses the adapter made by initBanner and resets the dots to the first page; any failure,
	 * such as no adapter yet, is logged.
	 */
	public void updateBanner() {
		try {
			mBannersList = Banner.getBannerList();
			if (mBannersList.size() > 0) {
				if (mBannersList.size() == 1) {
					mIndicator.setVisibility(View.GONE);
				} else {
					mIndicator.setVisibility(View.VISIBLE);
				}
				viewContainer.setVisibility(View.VISIBLE);
				mBannerAdapter.setBannersList(mBannersList, Globals.bannerHeight, Globals.bannerWidth, Globals.bannerPosition);
				addDot(0);
			} else {
				mIndicator.setVisibility(View.GONE);
				viewContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter iFilterFCM = new IntentFilter("MSG_FCM_RECEIVE");
		// Registered against the activity's LocalBroadcastManager, which onPause and onDestroyView
		// use to unregister.
		LocalBroadcastManager.getInstance(activity).registerReceiver(onFCMReceived, iFilterFCM);
	}

	@Override
	public void onResume() {
		super.onResume();

		// When banners are already set up, the list is reloaded first; initBanner then rebuilds
		// the adapter and restarts the timer.
		if (bannersAreSetup) {
			updateBanner();
			initBanner();
		} else {
			initBanner();
		}

		onNotificationReceived();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(onFCMReceived);
		// Pending auto-advance posts are removed so the carousel does not advance while paused.
		if (bannersAreSetup) pauseBannerAnimation();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (serviceApiHelperGetAlerts != null) serviceApiHelperGetAlerts.stopCall();

		LocalBroadcastManager.getInstance(activity).unregisterReceiver(onFCMReceived);
		// Nulling the handler makes pause and continue return early if called after the view is
		// gone.
		handler = null;
		mBannerAdapter = null;
		mBannerViewPager = null;
		mIndicator = null;
		notificationParent = null;
		tvNotification = null;
		activity = null;
		runnable = null;
		mBannersList = null;
		onFCMReceived = null;
		serviceApiHelperGetAlerts = null;

		super.onDestroyView();
	}

	private void pauseBannerAnimation() {
		try {
			if (mBannersList == null || mBannersList.size() == 0 || handler == null)
				return;
			// Removes every pending post of the runnable, stopping the carousel until something
			// posts it again.
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void continueBannerAnimation() {
		try {
			if (mBannersList == null || mBannersList.size() == 0 || handler == null)
				return;
			// The delay comes from the position last set by the runnable; the next run reads the
			// pager's actual item itself.
			int newDelay = mBannersList.get(currentBannerPosition).mAutoSlideDelaySec * 1000;
			handler.postDelayed(runnable, newDelay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initBanner() {
		try {
			// The banner always spans the full display width.
			Globals.bannerWidth = Lib.getWidth(activity.getWindowManager().getDefaultDisplay());
			Globals.bannerHeight = 0;
			Globals.bannerPosition = 0;
			if (mBannersList != null && mBannersList.size() > 0) {
				if (mBannersList.get(0).mFiles != null) {
					ArrayList<Files> files = mBannersList.get(0).mFiles;
					if (files.size() > 1) {
						// pick the tallest banner file
						for (int i = 1; i < files.size(); i++) {
							// Picks the tallest file of the first banner. Example: heights 200,
							// 350, 300 give position 1.
							if (files.get(Globals.bannerPosition).mBannerHeight < files.get(i).mBannerHeight) Globals.bannerPosition = i;
						}
					}
					Files file = files.get(Globals.bannerPosition);
					// The factor is screenWidth / fileWidth. Example: a 750x350 file on a 1080 px
					// screen gives 1.44, so the height is 504.
					double sizeDivided = 1.0 / ((double) file.mBannerWidth / (double) Globals.bannerWidth);
					Globals.bannerHeight = (int) ((double) file.mBannerHeight * sizeDivided);
				} else {
					// Without files, the height is a fixed fraction of the width, just under half,
					// about 504 px for a 1080 px screen.
					Globals.bannerHeight = (int) ((double) Globals.bannerWidth * 0.4666666666666667);
				}

				// Each call creates a fresh adapter and adds another page-change listener to the
				// same pager.
				mBannerAdapter = new ImageViewPagerAdapter(getChildFragmentManager());
				mBannerViewPager.setAdapter(mBannerAdapter);

				mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Remembers the last selected page, so the dots can be redrawn once a drag
					// settles.
					int pageSelected;

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// empty
					}

					@Override
					public void onPageSelected(int position) {
						this.pageSelected = position;
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_DRAGGING) {
							isUserDraggingPage = true;
							// A user drag cancels auto-advance right away, so the timer cannot
							// move the page under the finger.
							pauseBannerAnimation();
						} else if (state == ViewPager.SCROLL_STATE_IDLE && isUserDraggingPage) {
							// add indicating dot
							addDot(pageSelected);
							continueBannerAnimation();
							isUserDraggingPage = false;
						}
					}
				});

				// Only the first banner's files decide the size shared by every page, and the
				// adapter passes it on to each page.
				Lib.setLayoutSize(mBannerViewPager, Globals.bannerWidth, Globals.bannerHeight);
				mBannerViewPager.requestLayout();
				mBannerAdapter.setBannersList(mBannersList, Globals.bannerHeight, Globals.bannerWidth, Globals.bannerPosition);
				addDot(0);

				int newDelay = mBannersList.get(0).mAutoSlideDelaySec * 1000;
				// The first advance waits for the first banner's own delay.
				handler.postDelayed(runnable, newDelay);
				bannersAreSetup = true;
			}

			manageBranding();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tints the curved notification background with the client color; a missing drawable leaves
	 * the old background.
	 */
	private void manageBranding() {
		try {
			Drawable notificationBkg = AppCompatResources.getDrawable(activity, R.drawable.notification_curved);
			if (notificationBkg != null) {
				Drawable wrapped = DrawableCompat.wrap(notificationBkg);
				DrawableCompat.setTint(wrapped, Branding.clientColor);
				notificationParent.setBackground(wrapped);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDot(int selected_position) {
		try {
			ArrayList<View> mDots = new ArrayList<>();

			// All dots are rebuilt on each call, one per banner, 11 dp wide with a 9 dp end
			// margin.
			mIndicator.removeAllViews();
			for (int i = 0; i < mBannersList.size(); i++) {
				View view1 = new View(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Lib.converDpToPixel(activity, 11), Lib.converDpToPixel(activity, 11));
				params.setMarginEnd(Lib.converDpToPixel(activity, 9));
				view1.setLayoutParams(params);

				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.OVAL);
				drawable.setColor(Color.WHITE);
				drawable.setStroke(Lib.converDpToPixel(activity, 2), Color.parseColor("#3A3A3A"));
				drawable.setAlpha(100);
				view1.setBackground(drawable);
				mDots.add(view1);
				mIndicator.addView(view1);
			}

			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(Branding.clientColor);
			drawable.setStroke(Lib.converDpToPixel(activity, 2), Color.WHITE);
			// An out-of-range position throws here; the exception is logged and every dot stays
			// unselected.
			mDots.get(selected_position).setBackground(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onNotificationReceived() {
		// A notification without a title leaves the current text, a read failure shows the welcome
		// text, and no notification at all also shows the welcome text.
		if (Globals.lastNotification != null) {
			try {
				if (Globals.lastNotification.has("title")) {
					tvNotification.setText(Globals.lastNotification.getString("title"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				tvNotification.setText(String.format("%s %s", LocStringUtil.getString(activity, R.string.WELCOME_TO_LBL_TAG), Branding.aboutAppName));
			}
		} else {
			tvNotification.setText(String.format("%s %s", LocStringUtil.getString(activity, R.string.WELCOME_TO_LBL_TAG), Branding.aboutAppName));
		}
	}
}
