/*
 * Shows a member's history list and lets the user add an entry, either a preset option or custom
 * text with a chosen date, or delete one. Add and delete each send a request through
 * ServiceApiHelper; on success getMemberDetail fetches the member again, redraws the list from it,
 * and for an add also copies the newest history text and date onto the member and may open the
 * congratulations screen, before the listener is told. Each failure callback goes to
 * onFailureResponse. The member must come through newInstance arguments, and setListener must be
 * called before any request succeeds, because notifyChanges calls the listener without a null
 * check.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.message.MemberDetailMessage;
import com.pridalor.nm.model.message.MemberHistoryAddMessage;
import com.pridalor.nm.model.message.MemberHistoryDeleteMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.MemberResponse;
import com.pridalor.nm.model.rest.response.MemberUpdatedHistoriesResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetAddHistory;
import com.pridalor.nm.view.commons.custom.CustomDividerItemDecoration;
import com.pridalor.nm.view.prospects.adapter.MemberHistoryListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the adapter listener so that a delete tapped on a row comes back to onDeleteHistory.
 */
public class MemberHistoryFragment extends ExtFragment implements MemberHistoryListAdapter.MemberHistoryListAdapterListener {

    private FragmentActivity activity;
    private MemberHistoryFragmentListener listener;
    /**
     * One helper per request kind, reassigned from getInstance on every enqueue, so onDestroyView
     * can call stopCall on whichever was last used.
     */
    private ServiceApiHelper serviceApiHelperModifyMembers, serviceApiHelperAddMemberHistory, serviceApiHelperGetDetail, serviceApiHelperDeleteMemberHistory;
    private RecyclerView rvHistory;
    /**
     * Starts as the member from the arguments and is replaced by each member fetched in
     * getMemberDetail.
     */
    private MemberResponse memberResponse;
    private ArrayList<HistoryItem> historyItems;
    /**
     * Date for the next added entry; reset to now each time the add sheet opens and replaced by
     * the picker's choice.
     */
    private Calendar addHistoriesDate;
    private SimpleDateFormat memberHistoryAddHeaderDF;
    /**
     * Public so a caller can set it before the view is built; a null or empty value falls back to
     * the default history label in initViews.
     */
    public String titleStr;

    /**
     * Tells getMemberDetail whether to run the add-only follow-up after the reload.
     */
    private enum HistoryAction {
        DELETE, ADD
    }

    public static MemberHistoryFragment newInstance(MemberResponse memberResponse) {
        Bundle bundle = new Bundle();
        // The key "MemberResponse" must match the one read back in onCreateView, or the fragment
        // starts with no member.
        bundle.putParcelable("MemberResponse", memberResponse);
        MemberHistoryFragment fragment = new MemberHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_member_history, container, false);
        Bundle bundle = this.getArguments();
        // Without arguments memberResponse stays null, so initViews skips showViewInfo and the
        // list stays empty.
        if (bundle != null) {
            memberResponse = bundle.getParcelable("MemberResponse");
        }

        initViews();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Each helper that was used gets stopCall before the references its callbacks would use
        // are cleared below.
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        if (serviceApiHelperAddMemberHistory != null) {
            serviceApiHelperAddMemberHistory.stopCall();
        }

        if (serviceApiHelperGetDetail != null) {
            serviceApiHelperGetDetail.stopCall();
        }

        if (serviceApiHelperDeleteMemberHistory != null) {
            serviceApiHelperDeleteMemberHistory.stopCall();
        }
        activity = null;
        listener = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperAddMemberHistory = null;
        serviceApiHelperGetDetail = null;
        serviceApiHelperDeleteMemberHistory = null;
        parentView = null;
        rvHistory = null;
        memberResponse = null;
        historyItems = null;
        addHistoriesDate = null;
        memberHistoryAddHeaderDF = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only for a FragmentActivity context; otherwise it stays null for every
        // later use in this class.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the mode from the current resources rather than newConfig; both light and dark
        // modes call handleDarkMode, and an undefined mode skips it.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO: // Night mode is not active, we're using the light theme
            case Configuration.UI_MODE_NIGHT_YES: // Night mode is active, we're using dark theme
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        // Re-applies the toolbar colour after the inherited branding update.
        initBranding();
    }

    public void setListener(MemberHistoryFragmentListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        View flToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        View viewBack = parentView.findViewById(R.id.view_back);
        View viewAction = parentView.findViewById(R.id.view_action);
        ImageView ivAction = parentView.findViewById(R.id.iv_action_icon);
        rvHistory = parentView.findViewById(R.id.rv_history);
        TextView tvBack = parentView.findViewById(R.id.tv_back);

        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        flToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        setDarkModeColors();

        ivAction.setImageResource(R.drawable.ic_ui_add_plus);
        // Sets the icon height to 14 dp converted to pixels for the current screen density.
        Lib.setLayoutHeight(ivAction, Lib.converDpToPixel(activity, 14));

        viewBack.setVisibility(View.VISIBLE);

        // A title set before the view is built is kept; only a missing one gets the localized
        // default.
        if (titleStr == null || titleStr.isEmpty())
            titleStr = LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG);
        changeTitleToolbar(titleStr);

        viewBack.setOnClickListener(view -> onBackPressed());
        // The action area opens the add-history bottom sheet.
        viewAction.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onOneClick(View v) {
                addHistoryClicked();
            }
        });

        if (memberResponse != null)
            showViewInfo(memberResponse);
    }

    private void showViewInfo(MemberResponse memberResponse) {
        this.memberResponse = memberResponse;
        // The adapter receives the member's own history list, so redrawing after each reload shows
        // the server's latest entries.
        historyItems = memberResponse.getMember().getMemberHistories();
        inflateMemberHistory();
    }

    private void handleDarkMode() {
        setDarkModeColors();
    }

    /**
     * Each refresh builds a new layout manager and adapter; the divider decoration is added once.
     * Exceptions are printed rather than thrown, so a failure leaves the previous list on screen.
     */
    private void inflateMemberHistory() {
        // Branding is re-applied on every refresh, because this runs after each member reload.
        initBranding();
        try {
            rvHistory.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            rvHistory.setLayoutManager(linearLayoutManager);
            MemberHistoryListAdapter memberHistoryListAdapter = new MemberHistoryListAdapter();
            memberHistoryListAdapter.setListener(this);
            rvHistory.setAdapter(memberHistoryListAdapter);
            // Each refresh replaces the adapter, but decorations persist on the RecyclerView, so
            // checking the count keeps dividers from stacking.
            if (rvHistory.getItemDecorationCount() == 0)
                rvHistory.addItemDecoration(new CustomDividerItemDecoration(activity, false));

            memberHistoryListAdapter.setHistoryItems(historyItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBranding() {
        parentView.findViewById(R.id.fl_navigation_toolbar).setBackgroundColor(Branding.appTopToolbarColor);
        setDarkModeColors();
    }

    private void setDarkModeColors() {
    }

    private void showCongratulationsFirstCongratulationsAddHistoryProspect() {
        // The congratulations screen opens only while Globals.getFirstAddHistoryProspect returns
        // false for this activity.
        if (!Globals.getFirstAddHistoryProspect(activity)) {
            CongratulationsAddHistoryFragment fragment = CongratulationsAddHistoryFragment.newInstance(memberResponse.getMember());
            FragmentUtil.add(activity, fragment, true);
        }
    }

    private void notifyChanges() {
        // Called after both add and delete; listener must be set by now, or this throws inside the
        // response callback.
        listener.onNotifyChanges(memberResponse);
    }

    @Override
    public void onDeleteHistory(HistoryItem historyItem) {
        // The adapter supplies the tapped item, and only its memberHistoryId is sent on.
        deleteMemberHistoryClicked(historyItem.memberHistoryId);
    }

    private void addMemberHistory(HistoryItemAdd selectedHistory, String customHistory, Calendar calendar, String memberId) {
        // Only the add path shows the progress indicator here; onFailureResponse removes it if the
        // request fails.
        Lib.ShowProgress(activity);

        // Exactly one of selectedHistory and customHistory is non-null: a preset option or typed
        // text.
        RequestObject object = new RequestObject(MemberHistoryAddMessage.create(selectedHistory, customHistory, calendar, memberId), Constants.MsgTypeMemberHistoryAdd);
        serviceApiHelperAddMemberHistory = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAddMemberHistory.enqueue(object, false, new ServiceApiHelper.CallBack<MemberUpdatedHistoriesResponse>() {
            @Override
            public void onMsgReceive(MemberUpdatedHistoriesResponse responseObj) {
                // The add response is passed on so its history text and date can be copied onto
                // the member after the reload.
                getMemberDetail(HistoryAction.ADD, responseObj);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void deleteMemberHistory(int historyId, String memberId) {
        RequestObject object = new RequestObject(MemberHistoryDeleteMessage.create(historyId, memberId), Constants.MsgTypeMemberHistoryDelete);
        serviceApiHelperDeleteMemberHistory = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMemberHistory.enqueue(object, true, new ServiceApiHelper.CallBack<MemberUpdatedHistoriesResponse>() {
            @Override
            public void onMsgReceive(MemberUpdatedHistoriesResponse responseObj) {
                getMemberDetail(HistoryAction.DELETE, responseObj);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void getMemberDetail(HistoryAction action, MemberUpdatedHistoriesResponse memberUpdatedHistoriesResponse) {
        // The detail is requested by the current member's ID, so the refreshed member includes the
        // change just made.
        RequestObject object = new RequestObject(MemberDetailMessage.create(memberResponse.getMember().getMemberId()), Constants.MsgTypeGetProspectDetail);
        serviceApiHelperGetDetail = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetDetail.enqueue(object, true, new ServiceApiHelper.CallBack<MemberResponse>() {
            @Override
            public void onMsgReceive(MemberResponse responseObj) {
                // showViewInfo replaces memberResponse first, so the text and date below are
                // written onto the freshly fetched member, not the old one.
                showViewInfo(responseObj);
                if (action == HistoryAction.ADD) {
                    memberResponse.getMember().setMemberHistoryText(memberUpdatedHistoriesResponse.getMemberHistory().getMemberHistoryText());
                    // The server's history date string is converted to a local printable form
                    // before being stored as the member's history date text.
                    memberResponse.getMember().setMemberHistoryDateText(Lib.DateTimeStringToLocalPrintable3(memberUpdatedHistoriesResponse.getMemberHistory().getMemberHistoryDate()));
                    showCongratulationsFirstCongratulationsAddHistoryProspect();
                }
                // Runs for both actions, handing the listener the reloaded member.
                notifyChanges();
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void addHistoryClicked() {
        final LinearLayout memberAddHistoryHeaderV = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_header_add_history, null);
        addHistoriesDate = Calendar.getInstance();
        // English puts the month first, others the day: 5 March at 2:30 PM becomes "03/05 2:30 pm"
        // or "05/03 2:30 pm", since the text is lowercased before display.
        if(Lib.isLanguageEN()) {
            memberHistoryAddHeaderDF = new SimpleDateFormat("MM/dd h:mm a", Lib.getLocale());
        }else {
            memberHistoryAddHeaderDF = new SimpleDateFormat("dd/MM h:mm a", Lib.getLocale());
        }
        TextView memberAddHistoryHeaderDateTimeTV = memberAddHistoryHeaderV.findViewById(R.id.memberAddHistoryHeaderDateTimeTV);
        memberAddHistoryHeaderDateTimeTV.setText(memberHistoryAddHeaderDF.format(addHistoriesDate.getTime()).toLowerCase());
        EditText tvCustomHistory = memberAddHistoryHeaderV.findViewById(R.id.tv_custom_history);
        tvCustomHistory.setHint(LocStringUtil.getString(activity, R.string.CUSTOM_HISTORY_LBL));
        Button memberAddHistoryHeaderEditDateTimeB = memberAddHistoryHeaderV.findViewById(R.id.memberAddHistoryHeaderEditDateTimeB);
        memberAddHistoryHeaderEditDateTimeB.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The picker opens on the current addHistoriesDate; a selection replaces it and
                // rewrites the header, while onNothingSelected keeps the previous date.
                Lib.showDateTimePickerPastAndPresent(activity, addHistoriesDate, new Lib.SelectedDateListener() {
                    @Override
                    public void onSelectedDate(Calendar calendar) {
                        try {
                            addHistoriesDate = calendar;
                            TextView memberAddHistoryHeaderDateTimeTV = memberAddHistoryHeaderV.findViewById(R.id.memberAddHistoryHeaderDateTimeTV);
                            memberAddHistoryHeaderDateTimeTV.setText(memberHistoryAddHeaderDF.format(addHistoriesDate.getTime()).toLowerCase());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                    }
                });
            }
        });

        // Labels are added in the order of getAddHistories, so the position passed to
        // onItemClicked indexes that same list.
        ArrayList<String> optionItems = new ArrayList<>();
        for(HistoryItemAdd item : memberResponse.getAddHistories()) {
            optionItems.add(item.text);
        }


        CustomBottomSheetAddHistory addHistoryListFragment = new CustomBottomSheetAddHistory(activity, memberAddHistoryHeaderV, LocStringUtil.getString(activity, R.string.ADD_HISTORY_LBL), optionItems, null, null, false, true, false, -1,
                new CustomBottomSheetAddHistory.OnCustomBottomSheetListDialogFragmentListener() {
            @Override
            public void onItemClicked(int position) {
                // A preset option is sent together with the date shown in the header, or the one
                // picked there.
                addMemberHistory(memberResponse.getAddHistories().get(position), null, addHistoriesDate, memberResponse.getMember().getMemberId());
            }

            @Override
            public void onSaveClicked() {
                // Empty text is ignored; the text is not trimmed, so a string of spaces is still
                // sent.
                if(!tvCustomHistory.getText().toString().isEmpty())
                    addMemberHistory(null, tvCustomHistory.getText().toString(), addHistoriesDate, memberResponse.getMember().getMemberId());
            }
        });
        addHistoryListFragment.show();
    }

    private void deleteMemberHistoryClicked(int memberHistoryId) {
        // The member ID always comes from the current memberResponse, which the last reload may
        // have replaced.
        deleteMemberHistory(memberHistoryId, memberResponse.getMember().getMemberId());
    }

    private void onFailureResponse() {
        try {
            // The alert appears only while the activity is visible; otherwise the inherited
            // pendingPop flag is set instead.
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host receive the reloaded member after each successful add or delete.
     */
    public interface MemberHistoryFragmentListener {
        void onNotifyChanges(MemberResponse memberResponse);
    }
}
