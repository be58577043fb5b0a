/*
 * Home screen fragment that hosts a banners child and a cards child inside a swipe-to-refresh
 * layout. onCreateView inflates the layout, snapshots Globals.newBanner and calls setViews, which
 * reuses children the child fragment manager already holds or creates and adds them. A
 * pull-to-refresh or updateBranding refreshes both children. When the cards child reports
 * onViewReady, the one-shot MainViewFragmentListener is told once and dropped. checkBannerVersion
 * compares the snapshot with the global counter, and updateOnlyBanner brings them back in step.
 */
package com.pridalor.nm.view.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.home.banners.BannersFragment;
import com.pridalor.nm.view.home.cards.CardsFragment;
import com.pridalor.nm.view.home.listener.MainViewFragmentListener;

public class MainViewFragment extends ExtFragment implements CardsFragment.CardsFragmentListener {

	private BannersFragment           bannersFragment = null;
	private CardsFragment             cardsFragment   = null;
	private SwipeRefreshLayout        swipeRefreshLayout;
	private MainViewFragmentListener  listener;
	private ServiceApiHelper          serviceApiHelperMediasMessage;
	/**
	 * Banner counter value seen when the view was built or last synced; checkBannerVersion
	 * compares it with Globals.newBanner.
	 */
	public int localBannerCount = 0;

	public static MainViewFragment newInstance() {
		return new MainViewFragment();
	}

	public MainViewFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_home_view, container, false);
		swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
		// The snapshot is taken before setViews, so a newer global value arriving later makes
		// checkBannerVersion return true.
		localBannerCount = Globals.newBanner;
		setViews();
		return parentView;
	}

	@Override
	public void onDestroyView() {
		// Any pending media-message call is stopped before the references are dropped, so it
		// cannot reach a destroyed view.
		if (serviceApiHelperMediasMessage != null) serviceApiHelperMediasMessage.stopCall();

		serviceApiHelperMediasMessage = null;
		parentView = null;
		bannersFragment = null;
		cardsFragment = null;
		super.onDestroyView();
	}

	// effectively handle on configuration changed
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both the night and day flags lead to the same handleDarkMode call; an undefined mode
		// does nothing.
		int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (nightModeFlags) {
			case Configuration.UI_MODE_NIGHT_YES:
			case Configuration.UI_MODE_NIGHT_NO:
				handleDarkMode();
				break;
		}
	}

	@Override
	public void onViewReady() {
		stopLoading();
	}

	@Override
	public void onLatestAlertReady() {
		// The null check covers alerts that arrive before setViews has run or after onDestroyView
		// has cleared the child.
		if (bannersFragment != null) bannersFragment.onNotificationReceived();
	}

	@Override
	public void updateBranding() {
		super.updateBranding();
		// This assumes setViews has already run, because onDestroyView sets both child references
		// to null.
		cardsFragment.changeColorAddCards();
		cardsFragment.onRefresh(true);
		bannersFragment.updateBanner();
		swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

	}

	private void setViews() {
		onProgress();
		enableNavigation();

		// After recreation the child fragment manager restores its children, so reusing them here
		// avoids adding a second copy into the same frame.
		bannersFragment = (BannersFragment) getChildFragmentManager().findFragmentById(R.id.frame_banners);
		boolean addBanners = bannersFragment == null;
		if (addBanners) bannersFragment = BannersFragment.newInstance();
		cardsFragment = (CardsFragment) getChildFragmentManager().findFragmentById(R.id.frame_cards);
		boolean addCards = cardsFragment == null;
		if (addCards) cardsFragment = CardsFragment.newInstance();
		// The listener is set on a reused child as well, so onViewReady reaches this instance
		// after recreation.
		cardsFragment.setListener(this);
		changeTitleToolbar(null);

		swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
		swipeRefreshLayout.setOnRefreshListener(() -> {
			cardsFragment.onRefresh(true);
			bannersFragment.updateBanner();
			// The spinner is hidden at once, because the child refreshes run on their own.
			swipeRefreshLayout.setRefreshing(false);
		});

		// A transaction is committed only for a newly created child; a restored child is already
		// attached.
		if (addBanners) {
			FragmentTransaction fragmentTransactionLabel = getChildFragmentManager().beginTransaction();
			fragmentTransactionLabel.add(R.id.frame_banners, bannersFragment);
			fragmentTransactionLabel.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransactionLabel.commit();
		}

		if (addCards) {
			FragmentTransaction fragmentTransactionCards = getChildFragmentManager().beginTransaction();
			fragmentTransactionCards.add(R.id.frame_cards, cardsFragment);
			fragmentTransactionCards.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransactionCards.commit();
		}
	}

	/**
	 * The listener is cleared after its first call, so later onViewReady calls run only onReady.
	 * Any exception is logged rather than thrown.
	 */
	private void stopLoading() {
		try {
			if (listener != null) {
				listener.onReady();
				listener = null;
			}
			onReady();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateOnlyBanner() {
		this.localBannerCount = Globals.newBanner;
		bannersFragment.updateBanner();
	}

	/**
	 * Example: snapshot 2 and Globals.newBanner 3 gives true until updateOnlyBanner copies 3 into
	 * the snapshot.
	 */
	public boolean checkBannerVersion() {
		return Globals.newBanner != this.localBannerCount;
	}

	public void setListener(MainViewFragmentListener listener) {
		this.listener = listener;
	}

	private void handleDarkMode(){
	}
}
