/*
 * Lists the timeline messages of one campaign page by page, with pull-to-refresh, an empty-state
 * card and an add button that shares the campaign. updateList sends a timeline request for the
 * page in currentIndexAll and appends the reply to timeLinesAll, which is then handed whole to
 * CampaignsTimeLineAdapter. The loadMoreItems flag is cleared before each request and set again in
 * every callback. This means scrolling to the end and refreshing cannot start a second request
 * while one is pending. Tapping a timeline item opens CampaignTimeLineDetailFragment on top.
 */
package com.pridalor.nm.view.campaign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.model.campaign.CampaignTimeLine;
import com.pridalor.nm.model.message.CampaignTimeLineMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.campaign.adapters.CampaignsTimeLineAdapter;
import com.pridalor.nm.view.campaign.listener.CampaignsTimeLineListener;
import com.pridalor.nm.view.send.listener.SendViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CampaignsTimeLineFragment extends ExtFragment implements CampaignsTimeLineListener {
	private static final String KEY_CAMPAIGN_BUNDLE = "CAMPAIGN";
	private static final String KEY_MEMBER_BUNDLE = "MEMBER";
	private static final String KEY_SHOW_ADD_BUNDLE = "SHOW_ADD";
	private static final String KEY_TITLE_BUNDLE = "TITLE";


	private FragmentActivity activity;

	private MemberItem memberItem;
	private CampaignItem campaign;
	private CampaignsTimeLineAdapter adapter;
	private ServiceApiHelper serviceApiHelperGetTimeLine;
	private SwipeRefreshLayout swipeRefreshLayout;

	private boolean showAdd = true;
	private boolean firstOnResume;
	private TextView tvCount;
	public String titleStr = "";


	/**
	 * All four values travel as arguments so onCreate can restore them; campaign is required,
	 * since initViews and updateList read it.
	 */
	public static CampaignsTimeLineFragment newInstance(final String titleStr, final CampaignItem campaign, final MemberItem memberItem, final boolean showAdd) {
		final Bundle bundle = new Bundle();
		final CampaignsTimeLineFragment fragment = new CampaignsTimeLineFragment();
		bundle.putParcelable(KEY_CAMPAIGN_BUNDLE, campaign);
		bundle.putParcelable(KEY_MEMBER_BUNDLE, memberItem);
		bundle.putBoolean(KEY_SHOW_ADD_BUNDLE, showAdd);
		bundle.putString(KEY_TITLE_BUNDLE, titleStr);
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			campaign = getArguments().getParcelable(KEY_CAMPAIGN_BUNDLE);
			memberItem = getArguments().getParcelable(KEY_MEMBER_BUNDLE);
			// Missing arguments fall back to showing the add button and an empty title, which
			// initViews later replaces with a default label.
			showAdd = getArguments().getBoolean(KEY_SHOW_ADD_BUNDLE, true);
			titleStr = getArguments().getString(KEY_TITLE_BUNDLE, "");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set here so that the first onResume after each new view loads page 0 with the progress
		// shown.
		firstOnResume = true;

		parentView = inflater.inflate(R.layout.fragment_campaigns_time_line, container, false);
		initPullRefresh();
		initViews();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recolors the toolbar images on every resume.
		StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));

		if (firstOnResume) {
			firstOnResume = false;
			// Blocks scroll and pull-to-refresh loads until this first response or failure
			// arrives.
			loadMoreItems = false;
			updateList(true);
		}
	}

	@Override
	public void onDestroyView() {
		// Asks the helper to stop the pending timeline call before the views and adapter it would
		// update are released.
		if (serviceApiHelperGetTimeLine != null) {
			serviceApiHelperGetTimeLine.stopCall();
		}

		tvCount = null;
		swipeRefreshLayout = null;
		adapter = null;
		serviceApiHelperGetTimeLine = null;
		timeLinesAll = null;
		campaign = null;

		parentView = null;
		activity = null;
		super.onDestroyView();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			this.activity = (FragmentActivity) context;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentUtil.remove(activity);
		super.onBackPressed();
	}

	@Override
	public void onItemTimeLineSelected(final CampaignTimeLine item) {
		final CampaignTimeLineDetailFragment fragment = CampaignTimeLineDetailFragment.newInstance(item);
		FragmentUtil.add(activity, fragment, true);
	}

	/**
	 * True when no timeline request is pending; guards both scroll paging and pull-to-refresh.
	 */
	private boolean loadMoreItems = true;
	/**
	 * Every page received since the last refresh, in arrival order.
	 */
	private ArrayList<CampaignTimeLine> timeLinesAll = new ArrayList<>();
	/**
	 * Page index sent in the next request; preCurrentIndexAll holds the index to fall back to if
	 * that request fails.
	 */
	private int currentIndexAll = 0;
	private int preCurrentIndexAll = 0;
	/**
	 * Total message count from the last response, used to stop paging once all messages are held.
	 */
	private int totalItems = 0;


	private void initViews() {
		final View ivBackDetail = parentView.findViewById(R.id.iv_back_detail);
		final TextView title = (TextView) parentView.findViewById(R.id.tv_title);
		final RecyclerView rv = (RecyclerView) parentView.findViewById(R.id.recyclerview);
		final ImageView btnAdd = (ImageView) parentView.findViewById(R.id.btn_add);
		tvCount = (TextView) parentView.findViewById(R.id.tv_active_prospect);

		// Without a passed title, the localized campaign label is used. Otherwise each hyphen
		// followed by a line break is removed; for example, "Fall-", a line break and "Sale"
		// become "FallSale".
		if (titleStr == null || titleStr.isEmpty()) {
			titleStr = LocStringUtil.getString(activity, R.string.CAMPAIGN_LBL_TAG);
		} else {
			titleStr = titleStr.replaceAll("-\n", "");
		}

		changeTitleToolbar(titleStr);

		ivBackDetail.setOnClickListener(view -> onBackPressed());
		btnAdd.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(final View v) {
				startSendSequence();
			}
		});

		// The header shows the campaign name, while the toolbar shows titleStr.
		title.setText(campaign.getName());

		if (showAdd) {
			btnAdd.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.GONE);
		}

		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		adapter = new CampaignsTimeLineAdapter(activity, this);

		rv.setHasFixedSize(true);
		rv.setLayoutManager(linearLayoutManager);
		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Load the next page once the last item is visible
				final int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
				// Index of the last adapter position, compared against the last visible position.
				final int itemCount = linearLayoutManager.getItemCount() - 1;
				// Pages only while fewer messages are held than TotalMessages reported. For
				// example, with 20 of 45 held and the last row visible, page currentIndexAll + 1
				// is requested without a progress indicator.
				if (timeLinesAll.size() < totalItems && lastVisibleItemPosition == itemCount) {
					if (loadMoreItems) {
						loadMoreItems = false;

						preCurrentIndexAll = currentIndexAll;
						currentIndexAll++;
						updateList(false);

					}
				}

			}
		});

		rv.setAdapter(adapter);
	}

	private void initPullRefresh() {
		swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
		// A refresh starts only when no request is pending, and it restarts at page 0 after
		// clearing the held messages.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			if (loadMoreItems) {
				loadMoreItems = false;
				currentIndexAll = 0;
				// On failure the next load-more then requests page 0 again.
				preCurrentIndexAll = currentIndexAll - 1;
				// Clearing before the request means the reply replaces the list instead of being
				// appended to old pages.
				timeLinesAll.clear();
				updateList(true);
			}
			// The swipe spinner is hidden at once; the request shows its own progress.
			swipeRefreshLayout.setRefreshing(false);
		});
	}


	private void updateList(final boolean showProgress) {
		// The request carries the campaign id and the page index currentIndexAll.
		final RequestObject requestObject = new RequestObject(CampaignTimeLineMessage.create(campaign.getId(), currentIndexAll), Constants.MsgTypeTimeLineCampaign);

		serviceApiHelperGetTimeLine = ServiceApiHelper.getInstance(activity);
		serviceApiHelperGetTimeLine.enqueue(requestObject, showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(final JSONObject message) {
				final Gson mGson = new Gson();
				final Type listTimeLineType = new TypeToken<ArrayList<CampaignTimeLine>>() {
				}.getType();
				try {
					// The Messages field holds a JSON array string, which Gson parses into
					// timeline items that are appended to the held list.
					final List<CampaignTimeLine> timeLinesCurrents = mGson.fromJson(message.getString("Messages"), listTimeLineType);
					timeLinesAll.addAll(timeLinesCurrents);
					totalItems = message.getInt("TotalMessages");
					message.getInt("StartIndex");
					message.getInt("MessagesInMessage");

					// Passes the whole accumulated list, not just the new page, so the adapter
					// always shows every page loaded so far.
					onShowTimeLine(timeLinesAll);
				} catch (final Exception e) {
					e.printStackTrace();
				}
				// Set after the try, so a reply that fails to parse still allows the next load.
				loadMoreItems = true;
			}

			@Override
			public void onMsgFailure(final String failureMessage) {
				onFailure();
				// Restores the page index so the same page is asked for again. For example, a
				// failed request for page 3 leaves the index at 2, and the next scroll to the end
				// requests page 3 again.
				currentIndexAll = preCurrentIndexAll;
				loadMoreItems = true;
			}

			@Override
			public void onHttpFailure() {
				currentIndexAll = preCurrentIndexAll;
				onFailure();
				loadMoreItems = true;
			}
		});
	}

	/**
	 * Opens the send view for sharing this campaign; the host activity must be a StartupActivity
	 * for the cast in onSendReady.
	 */
	private void startSendSequence() {
		Lib.showSendViewToShareCampaign(activity, titleStr, memberItem, campaign, true, true, new SendViewListener() {
			@Override
			public void onSendReady(final HashMap<String, Object> data, final Fragment sendFragment) {
				((StartupActivity) activity).onShare(data,
						sendFragment,
						false,
						false,
						null,
						0,
						new StartupActivity.OnShareListener() {
							@Override
							public void onSuccessShare(final JSONObject obj, final InvitationItem invitationItem) {
								// An invitation tied to a different campaign shows the reassigned
								// message, one with no campaign shows the other-prospect message,
								// and one tied to this campaign shows nothing.
								if (invitationItem.campaign != null && invitationItem.campaign.getId() != null) {
									//MEMBER_REASSIGNED_LBL_TAG
									if (!campaign.getId().equals(invitationItem.campaign.getId())) {
										Lib.ShowAlertDialog(activity, "",
												String.format(LocStringUtil.getString(activity, R.string.MEMBER_REASSIGNED_LBL_TAG), invitationItem.firstName + " " + invitationItem.lastName, campaign.getName()),
												LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
									}
								} else {
									Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.INVITATION_OTHER_PROSPECT_SEND_LBL_TAG), invitationItem.firstName + " " + invitationItem.lastName, campaign.getName()), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
								}
							}
						});
			}
		});
	}

	private void onShowTimeLine(final List<CampaignTimeLine> timeLineItems) {
		// The count line shows the campaign's member count, not the number of timeline messages.
		tvCount.setText(String.format(LocStringUtil.getString(activity, R.string.COUNT_MEMBERS_CAMPAIGN_LBL_TAG), campaign.getCountMembers()));

		adapter.setList(timeLineItems);

		final View emptyCard = parentView.findViewById(R.id.rl_card_empty);

		final TextView tvEmpty = (TextView) parentView.findViewById(R.id.tv_message_empty_Card);
		final TextView getContentTV = parentView.findViewById(R.id.tv_message_get_content_card);
		final RecyclerView rv = (RecyclerView) parentView.findViewById(R.id.recyclerview);


		// An empty list hides the recycler and shows the empty card with the no-messages text and
		// without the get-content line.
		if (timeLineItems.size() == 0) {
			rv.setVisibility(View.GONE);
			emptyCard.setVisibility(View.VISIBLE);
			tvEmpty.setText(LocStringUtil.getString(activity, R.string.NO_CAMPAIGNS_MESSAGES_LBL_TAG));
			getContentTV.setVisibility(View.GONE);
		} else {
			rv.setVisibility(View.VISIBLE);
			emptyCard.setVisibility(View.GONE);
		}


	}


	/**
	 * When the app is visible, clears the progress and shows an error dialog; otherwise it only
	 * sets the inherited pendingPop flag. Exceptions are printed and ignored.
	 */
	private void onFailure() {
		try {
			if (NmApplication.isActivityVisible()) {
				onReady();
				Lib.RemoveProgress();
				Lib.ShowErrorAlertDialog(activity, null, false);
			} else {
				pendingPop = true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
