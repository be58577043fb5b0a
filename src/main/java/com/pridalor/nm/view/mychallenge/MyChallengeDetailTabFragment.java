/*
 * Shows one tab of a challenge's detail screen: a list of tasks, of history items or of
 * leaderboard rows, chosen by which key the factory method put into the arguments Bundle.
 * onCreateView reads that key into exactly one of the tasks, history or leaderBoards fields, and
 * initViews builds a matching RecyclerView adapter. For the tasks tab, check, restore and trash
 * taps from MyDayAdapter send an alert-status update through ServiceApiHelper. On success the task
 * is dropped from the local list, a "MSG_CONTENT_CHANGED" broadcast goes out and the host listener
 * is told to refresh. On failure an error dialog is shown, or a pop is deferred while the app is
 * not visible.
 */
package com.pridalor.nm.view.mychallenge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.LeaderBoard;
import com.pridalor.nm.model.Tasks;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MyDayUpdateMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.mychallenge.adapters.MyChallengeHistoryAdapter;
import com.pridalor.nm.view.mychallenge.adapters.MyChallengeLeaderBoardsAdapter;
import com.pridalor.nm.view.myday.MyDayDividerItemDecoration;
import com.pridalor.nm.view.myday.adapters.MyDayAdapter;

import java.util.ArrayList;

/**
 * Registers itself as the MyDayAdapter listener, so the task row buttons arrive in the onClick
 * callbacks below.
 */
public class MyChallengeDetailTabFragment extends ExtFragment implements MyDayAdapter.MyDayListAdapterListener {

    /**
     * Set in onAttach only when the context is a FragmentActivity, and cleared in onDestroy; the
     * adapters, dp conversion and dialogs all use it.
     */
    private FragmentActivity activity;
    /**
     * Must be set through setListener before a task update succeeds, because the success callback
     * calls it without a null check.
     */
    private MyChallengeDetailTabFragmentListener listener;

    public MyChallengeDetailTabFragment() {
        // Required empty public constructor
    }

    public interface MyChallengeDetailTabFragmentListener {
        void onbackRefresh();
    }

    private MyDayAdapter adapterMyDay;
    private ArrayList<LeaderBoard> leaderBoards;
    private ArrayList<HistoryItem> history;
    private ArrayList<Tasks> tasks;
    private GeneralCards generalCards;
    /**
     * Only the update helper is assigned in the shown code; onDestroy calls stopCall on either
     * helper when it is non-null.
     */
    private ServiceApiHelper serviceApiHelperDeleteAlert;
    private ServiceApiHelper serviceApiHelperUpdateTasks;

    /**
     * Tasks go under "TASKS" with their GeneralCards under "generalCards"; onCreateView checks
     * "TASKS" first, so this tab type wins if several keys were present.
     */
    public static MyChallengeDetailTabFragment newTasksInstance(ArrayList<Tasks> tasks, GeneralCards generalCards) {
        MyChallengeDetailTabFragment myChallengeDetailTabFragment = new MyChallengeDetailTabFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("TASKS", tasks);
        args.putParcelable("generalCards", generalCards);
        myChallengeDetailTabFragment.setArguments(args);
        return myChallengeDetailTabFragment;
    }

    public static MyChallengeDetailTabFragment newHistoryInstance(ArrayList<HistoryItem> historyItems) {
        MyChallengeDetailTabFragment myChallengeDetailTabFragment = new MyChallengeDetailTabFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("HISTORY", historyItems);
        myChallengeDetailTabFragment.setArguments(args);
        return myChallengeDetailTabFragment;
    }

    public static MyChallengeDetailTabFragment newLeaderBoardInstance(ArrayList<LeaderBoard> leaderBoard) {
        MyChallengeDetailTabFragment myChallengeDetailTabFragment = new MyChallengeDetailTabFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("LEADERBOARD", leaderBoard);
        myChallengeDetailTabFragment.setArguments(args);
        return myChallengeDetailTabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_my_challenge_detail_tab, container, false);

        // With no arguments at all, initViews still runs, but every list field is null, so no
        // adapter is attached.
        if (getArguments() != null) {
            if (getArguments().containsKey("TASKS")) {
                history = null;
                tasks = getArguments().getParcelableArrayList("TASKS");
                generalCards = getArguments().getParcelable("generalCards");
            } else if (getArguments().containsKey("HISTORY")) {
                history = getArguments().getParcelableArrayList("HISTORY");
                tasks = null;
            } else if (getArguments().containsKey("LEADERBOARD")) {
                // Clearing tasks and history matters because initViews tests tasks, then history,
                // then leaderBoards, and takes the first non-null one.
                leaderBoards = getArguments().getParcelableArrayList("LEADERBOARD");
                tasks = null;
                history = null;
            } else {
                // An unrecognised Bundle leaves the RecyclerView without an adapter.
                return parentView;
            }
        }

        initViews();
        return parentView;
    }

    public void setListener(MyChallengeDetailTabFragmentListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        RecyclerView rvMyChallengeTabs = parentView.findViewById(R.id.rv_my_challenge_tabs);
        if (tasks != null) {
            ((RelativeLayout.LayoutParams) rvMyChallengeTabs.getLayoutParams()).topMargin = 0;
            // The fragment is passed twice, presumably as the listener for two separate roles;
            // "detail" is the mode string MyDayAdapter receives.
            adapterMyDay = new MyDayAdapter(activity, this, this, "detail");
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            rvMyChallengeTabs.setHasFixedSize(true);
            rvMyChallengeTabs.setLayoutManager(layoutManager);
            rvMyChallengeTabs.setAdapter(adapterMyDay);
            MyDayDividerItemDecoration divider = new MyDayDividerItemDecoration(activity, true);
            rvMyChallengeTabs.addItemDecoration(divider);
            // The adapter is handed the same tasks list object that taskEdit later mutates, then
            // passed it again to refresh.
            adapterMyDay.setList(tasks, generalCards, 0);
        } else if (history != null) {
            ((RelativeLayout.LayoutParams) rvMyChallengeTabs.getLayoutParams()).topMargin = Lib.converDpToPixel(activity, 10);
            MyChallengeHistoryAdapter adapter = new MyChallengeHistoryAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            // Only the history list is laid out without a fixed size; the other two tabs use
            // setHasFixedSize(true).
            rvMyChallengeTabs.setHasFixedSize(false);
            rvMyChallengeTabs.setLayoutManager(layoutManager);
            rvMyChallengeTabs.setAdapter(adapter);
            adapter.setList(history);
        } else if (leaderBoards != null) {
            ((RelativeLayout.LayoutParams) rvMyChallengeTabs.getLayoutParams()).topMargin = Lib.converDpToPixel(activity, 10);
            MyChallengeLeaderBoardsAdapter adapter = new MyChallengeLeaderBoardsAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            rvMyChallengeTabs.setHasFixedSize(true);
            rvMyChallengeTabs.setLayoutManager(layoutManager);
            rvMyChallengeTabs.setAdapter(adapter);
            adapter.setList(leaderBoards);
        }
    }

    @Override
    public void onDestroy() {
        // References are released and in-flight helpers stopped before super.onDestroy, so a late
        // callback finds these fields null.
        activity = null;
        if (serviceApiHelperDeleteAlert != null) {
            serviceApiHelperDeleteAlert.stopCall();
        }
        if(serviceApiHelperUpdateTasks != null) {
            serviceApiHelperUpdateTasks.stopCall();
        }
        serviceApiHelperDeleteAlert = null;
        serviceApiHelperUpdateTasks = null;
        adapterMyDay = null;
        leaderBoards = null;
        history = null;
        tasks = null;
        super.onDestroy();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    /**
     * The id string is parsed with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException before any request is built; the same holds for restore and trash.
     */
    @Override
    public void onClickCheckButton(String id) {
        taskEdit(Integer.parseInt(id), Types.AlertStatusType.COMPLETED.getValue());
    }

    @Override
    public void onClickRestoreButton(String id) {
        taskEdit(Integer.parseInt(id), Types.AlertStatusType.UNREAD.getValue());
    }

    @Override
    public void onClickTrashButton(String id) {
        taskEdit(Integer.parseInt(id), Types.AlertStatusType.DELETED.getValue());
    }

    /**
     * Sends one alert-update message carrying the task id and the new status value; check maps to
     * COMPLETED, restore to UNREAD and trash to DELETED.
     */
    private void taskEdit(final int taskId, int status) {
        RequestObject request = new RequestObject(MyDayUpdateMessage.create(taskId, status), Constants.MsgTypeAlertUpdate);

        // The helper is kept in a field so onDestroy can stop the call.
        serviceApiHelperUpdateTasks = ServiceApiHelper.getInstance(activity);
        serviceApiHelperUpdateTasks.enqueue(request, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse response) {

                // Other screens listening on LocalBroadcastManager for this action learn that the
                // content changed.
                Intent intent = new Intent("MSG_CONTENT_CHANGED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                // Matching compares strings: for taskId 42 the task whose getId() equals "42" is
                // removed. The break right after remove keeps the for-each from throwing
                // ConcurrentModificationException.
                for(Tasks task: tasks) {
                    if(task.getId().equals(String.valueOf(taskId))) {
                        tasks.remove(task);
                        break;
                    }
                }
                // The list is re-set after every success, even when no id matched.
                adapterMyDay.setList(tasks, generalCards, 0);

                listener.onbackRefresh();
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();

            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * When an activity is visible, onReady and Lib.RemoveProgress run before the error dialog.
     * Otherwise pendingPop, inherited from ExtFragment, is set instead. Exceptions are only
     * printed.
     */
    private void onFailure() {
        try {
            if(NmApplication.isActivityVisible()) {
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
     * Both the OK button and the dialog's second callback lead to returnToHome; the button first
     * cancels the Dialog stored in the clicked view's tag.
     */
    private void onError() {
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                        returnToHome();
                    }
                }, dialog -> returnToHome());
    }

    @Override
    public void resize() {
    }
}
