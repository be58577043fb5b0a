package com.pridalor.nm.view.alerts;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.message.AlertUpdateMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.alerts.adapter.AlertListAdapter;
import com.pridalor.nm.view.alerts.listener.AlertDetailFragmentListener;
import com.pridalor.nm.view.commons.custom.inifinitescroll.EndlessRecyclerViewScrollListener;
import com.pridalor.nm.view.myday.MyDayDividerItemDecoration;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screen that lists the alerts page by page from the server (message 19), newest first. A tap
 * opens the alert in AlertDetailFragment, a long press offers to delete it (message 20).
 */
public class AlertListFragment extends ExtFragment implements AlertListAdapter.AlertListAdapterListener {

	public String titleStr;

	private FragmentActivity activity;
	private AlertListAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private EndlessRecyclerViewScrollListener scrollListener;
	private TextView tvEmpty;
	private BroadcastReceiver onAlertDeleteMsg;

	private ServiceApiHelper serviceApiHelperGetAlerts;
	private ServiceApiHelper serviceApiHelperDeleteAlert;

	private ArrayList<AlertItem> alertList = new ArrayList<>();
	private int currentIndex = 0;
	private int preCurrentIndex = 0;
	private int totalAlerts = 0;
	private boolean loadMoreItems = true;
	private boolean firstOnResume;
	/**
	 * Alert to open once the first page is shown, or -1.
	 */
	private long alertIdToShow = -1;

	public static AlertListFragment newInstance(long alertId) {
		AlertListFragment fragment = new AlertListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("ALERT_ID", alertId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static AlertListFragment newInstance(String title) {
		AlertListFragment fragment = new AlertListFragment();
		fragment.titleStr = title;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("ALERT_ID")) {
			alertIdToShow = getArguments().getLong("ALERT_ID");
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_alert_list, container, false);
		onProgress();
		firstOnResume = true;

		if (titleStr != null && !titleStr.isEmpty()) {
			titleStr = titleStr.replaceAll("-\n", "");
		} else {
			titleStr = LocStringUtil.getString(activity, R.string.ALERTS_LBL_TAG);
		}
		changeTitleToolbar(titleStr);

		tvEmpty = parentView.findViewById(R.id.tv_alert_list_empty);
		tvEmpty.setText(LocStringUtil.getString(activity, R.string.NO_ALERTS_LBL_TAG));

		RecyclerView rvAlerts = parentView.findViewById(R.id.rv_alert_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		adapter = new AlertListAdapter(activity, this);
		rvAlerts.setLayoutManager(layoutManager);
		rvAlerts.setAdapter(adapter);
		rvAlerts.addItemDecoration(new MyDayDividerItemDecoration(activity, true));

		rvAlerts.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// The next page is asked for only while fewer alerts are loaded than the server
				// total and no request is in flight.
				if (alertList.size() < totalAlerts && loadMoreItems) {
					adapter.showLoading(true);
					loadMoreItems = false;
					preCurrentIndex = currentIndex;
					currentIndex++;
					getAlerts(false);
				}
			}
		});

		swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
		swipeRefreshLayout.setOnRefreshListener(() -> {
			if (loadMoreItems) {
				applyFilterServer(true);
			}
			swipeRefreshLayout.setRefreshing(false);
		});

		// Sent by StartupActivity when an alert page deletes an alert; the server is told there.
		onAlertDeleteMsg = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					removeAlert(intent.getIntExtra("MSG_ALERT_ID", -1));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		LocalBroadcastManager.getInstance(activity).registerReceiver(onAlertDeleteMsg, new IntentFilter("MSG_ALERT_DELETE"));

		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstOnResume) {
			firstOnResume = false;
			getAlerts(true);
		}
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(onAlertDeleteMsg);
		if (serviceApiHelperGetAlerts != null)
			serviceApiHelperGetAlerts.stopCall();
		if (serviceApiHelperDeleteAlert != null)
			serviceApiHelperDeleteAlert.stopCall();
		serviceApiHelperGetAlerts = null;
		serviceApiHelperDeleteAlert = null;
		onAlertDeleteMsg = null;
		adapter = null;
		swipeRefreshLayout = null;
		scrollListener = null;
		tvEmpty = null;
		parentView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public void onBackPressed() {
		FragmentUtil.remove(activity);
	}

	/**
	 * Reloads the list from the first page.
	 */
	public void applyFilterServer(boolean showLoading) {
		if (adapter == null) {
			return;
		}
		loadMoreItems = false;
		currentIndex = 0;
		preCurrentIndex = 0;
		scrollListener.resetState();
		getAlerts(showLoading);
	}

	/**
	 * Opens the alert's detail above this list. The arrows of the detail lead to the next older
	 * alert of the list and to the newest one.
	 */
	public void retrieveAlert(long alertId) {
		Lib.RemoveProgress();
		if (activity == null) {
			return;
		}
		long firstId = alertList.isEmpty() ? alertId : alertList.get(0).getAlertId();
		long olderId = alertId;
		for (int i = 0; i < alertList.size(); i++) {
			if (alertList.get(i).getAlertId() == alertId) {
				alertList.get(i).setStatus(Types.AlertStatusType.READ);
				if (i + 1 < alertList.size()) {
					olderId = alertList.get(i + 1).getAlertId();
				}
				if (adapter != null) {
					adapter.notifyItemChanged(i);
				}
				break;
			}
		}
		AlertDetailFragment detailFragment = AlertDetailFragment.newInstance(olderId, alertId, firstId);
		detailFragment.setAlertDetailListener(new AlertDetailFragmentListener() {
			@Override
			public void deletedAlert(long deletedId) {
				deleteAlert(deletedId);
			}
		});
		FragmentUtil.add(activity, detailFragment, Boolean.TRUE);
	}

	@Override
	public void onAlertSelected(final AlertItem item, int position, AlertListAdapter.Gesture gesture) {
		if (gesture == AlertListAdapter.Gesture.SINGLE_CLICK) {
			retrieveAlert(item.getAlertId());
		} else if (gesture == AlertListAdapter.Gesture.LONG_CLICK) {
			String message = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), item.title);
			Lib.ShowAlertDialog(activity,
					LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG),
					message,
					LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
					LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
					new OnOneClickListener() {
						@Override
						public void onOneClick(View v) {
							deleteAlert(item.getAlertId());
							((Dialog) v.getTag()).cancel();
						}
					}, null);
		}
	}

	private void getAlerts(boolean showLoading) {
		final int requestedIndex = currentIndex;
		JSONObject params = AlertListMessage.create(requestedIndex, null, false, Types.AlertFilterType.ALL, null);
		RequestObject requestObject = new RequestObject(params, Constants.MsgTypeAlertList);
		serviceApiHelperGetAlerts = ServiceApiHelper.getInstance(activity);
		serviceApiHelperGetAlerts.enqueue(requestObject, showLoading, new ServiceApiHelper.CallBack<AlertsResponse>() {
			@Override
			public void onMsgReceive(AlertsResponse response) {
				if (adapter == null) {
					return;
				}
				adapter.showLoading(false);
				onShowAlerts(response, requestedIndex);
				loadMoreItems = true;
			}

			@Override
			public void onMsgFailure(String errorException) {
				currentIndex = preCurrentIndex;
				if (adapter != null) {
					adapter.showLoading(false);
				}
				onFailure();
				loadMoreItems = true;
			}

			@Override
			public void onHttpFailure() {
				currentIndex = preCurrentIndex;
				if (adapter != null) {
					adapter.showLoading(false);
				}
				onFailure();
				loadMoreItems = true;
			}
		});
	}

	/**
	 * The first page replaces the list, later pages are added to it.
	 */
	private void onShowAlerts(AlertsResponse response, int requestedIndex) {
		if (requestedIndex == 0) {
			alertList.clear();
		}
		totalAlerts = response.getTotalItems();
		List<AlertItem> alerts = response.getAlerts();
		if (alerts != null) {
			alertList.addAll(alerts);
		}
		showList();
		onReady();
		Lib.RemoveProgress();

		if (alertIdToShow != -1) {
			long alertId = alertIdToShow;
			alertIdToShow = -1;
			retrieveAlert(alertId);
		}
	}

	private void showList() {
		adapter.setList(alertList);
		tvEmpty.setVisibility(alertList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void deleteAlert(final long alertId) {
		JSONObject params = AlertUpdateMessage.create((int) alertId, Types.AlertStatusType.DELETED.getValue());
		RequestObject requestObject = new RequestObject(params, Constants.MsgTypeAlertUpdate);
		serviceApiHelperDeleteAlert = ServiceApiHelper.getInstance(activity);
		serviceApiHelperDeleteAlert.enqueue(requestObject, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
			@Override
			public void onMsgReceive(AlertsResponse response) {
				removeAlert(alertId);
				// The home cards reload their alerts on this broadcast.
				if (activity != null) {
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("MSG_CONTENT_CHANGED"));
				}
			}

			@Override
			public void onMsgFailure(String errorException) {
				onFailure();
			}

			@Override
			public void onHttpFailure() {
				onFailure();
			}
		});
	}

	private void removeAlert(long alertId) {
		Iterator<AlertItem> iterator = alertList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getAlertId() == alertId) {
				iterator.remove();
				totalAlerts = Math.max(0, totalAlerts - 1);
				if (adapter != null) {
					showList();
				}
				return;
			}
		}
	}

	private void onFailure() {
		try {
			// The error dialog is shown only while the app is visible; otherwise on the next
			// resume.
			if (NmApplication.isActivityVisible()) {
				onReady();
				Lib.RemoveProgress();
				Lib.ShowErrorAlertDialog(activity, null, false);
			} else {
				pendingPop = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
