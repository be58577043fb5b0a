/*
 * Shows the signed-in user's SendBird group channels in a list, with pull-to-refresh, a local text
 * filter and a flow for starting new chats. Creating the view wires up the search toolbar and a
 * keyboard detector. The first onResume after that connects through SendBirdUIKit, updates the
 * user profile, registers the Firebase push token and loads the channel list. While the fragment
 * is resumed, channel and reconnect handlers registered under fixed ids reload the list on most
 * events, and onPause removes them. One-to-one chats are created as distinct channels with the
 * contact added directly; group chats are created as super channels whose members are then added
 * through a backend request.
 */
package com.pridalor.nm.view.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.pridalor.nm.model.message.GroupChatMembersAddMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.chat.adapter.ChatListAdapter;
import com.pridalor.nm.view.chat.helper.NewChatFlowHelper;
import com.pridalor.nm.view.chat.listener.NewChatFlowHelperListener;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.GroupChannelParams;
import com.sendbird.android.OpenChannel;
import com.sendbird.android.ReactionEvent;
import com.sendbird.android.SendBird;
import com.sendbird.android.User;
import com.sendbird.uikit.SendBirdUIKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat list fragment
 */

public class ChatListFragment extends ExtFragment implements ChatListAdapter.ChatListAdapterListener, NewChatFlowHelperListener {

    /**
     * Receives the channel pages from getChatsList and filters them in place for performSearch; it
     * also reports row taps back through onChatSelected.
     */
    private ChatListAdapter chatListAdapter;
    /**
     * Set in onAttach only when the host is a FragmentActivity, and cleared in onDestroyView;
     * every progress, alert, string and navigation call passes it.
     */
    private FragmentActivity activity;
    private View emptyChats;
    private RecyclerView rvChats;
    /**
     * A channel to open automatically once the list has loaded. It comes from the "CHAT_URL"
     * argument and is cleared after its first use in getChatsList, so later reloads don't reopen
     * it.
     */
    private String chatUrl;
    /**
     * Fixed ids let onPause remove exactly the handlers that updateChatMessage registered, even
     * though each resume registers them again.
     */
    private static final String CHANNEL_HANDLER_ID = "channelHandlerId";
    private static final String CONNECTION_HANDLER_ID = "handlerId";
    /**
     * Edge flag for the layout listener, so the toolbars are toggled only when the keyboard state
     * actually changes rather than on every layout pass.
     */
    private boolean keyboardIsOpen;
    private View searchView;
    private NewChatFlowHelper newChatFlowHelper;
    /**
     * Raised at the end of onCreateView so that the next updateChatMessage, normally from
     * onResume, runs setUpChat once; the initBranding call inside onCreateView runs before it is
     * raised, so it does not connect.
     */
    private boolean onCreate = false;
    /**
     * Kept so onDestroyView can stop an add-members request that is still pending.
     */
    private ServiceApiHelper serviceApiHelperAddMembersToChat;
    /**
     * Held in a field so the same instance can be removed on detach and in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private SwipeRefreshLayout swipeRefreshLayout;



    public String title;
    private CustomEditText etSearch;
    private View toolBar;

    public ChatListFragment() {
        // Required empty public constructor
    }

    /**
     * The URL is stored under "CHAT_URL" and read back in onCreate; after the list loads, openChat
     * opens that channel.
     */
    public static ChatListFragment newInstance(String chatUrl) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putString("CHAT_URL", chatUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChatListFragment newInstance(){
        return new ChatListFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The order matters here: initPullRefresh must assign swipeRefreshLayout before
        // initBranding uses it, or initBranding fails with a null reference.
        parentView = inflater.inflate(R.layout.fragment_list_chat, container, false);

        initPullRefresh();
        initBranding();

        // The loading state started here ends only in getChatsList's success path or in
        // onErrorResponse.
        onProgress();

        Lib.ShowProgress(activity);
        toolBar = parentView.findViewById(R.id.toolbar);
        emptyChats = super.parentView.findViewById(R.id.rl_card_empty);
        rvChats = super.parentView.findViewById(R.id.rv_chats);
        etSearch = super.parentView.findViewById(R.id.et_search_list);
        searchView = super.parentView.findViewById(R.id.rl_search_toolbar);
        View addChat = super.parentView.findViewById(R.id.add_chat);
        View nonSearchView = super.parentView.findViewById(R.id.view_non_search);
        View searchViewIcon = super.parentView.findViewById(R.id.rl_search_view);
        ImageView drawableSearch = super.parentView.findViewById(R.id.iv_search_icon);
        View drawableClose = super.parentView.findViewById(R.id.img_icon_search_check);
        TextView noItems = super.parentView.findViewById(R.id.tv_message_empty_Card);
        noItems.setText(LocStringUtil.getString(activity, R.string.NO_CHAT_GROUPS_LBL));
        // The empty-state card is reused here with only its main message, so the secondary text is
        // hidden.
        super.parentView.findViewById(R.id.tv_message_get_content_card).setVisibility(View.GONE);
        title = LocStringUtil.getString(activity, R.string.CHATS_TAG);
        changeTitleToolbar(title);

        etSearch.setTextColor(ContextCompat.getColor(activity,R.color.black_common));
        rvChats.setHasFixedSize(true);
        rvChats.setLayoutManager(new LinearLayoutManager(activity));
        chatListAdapter = new ChatListAdapter(this);
        rvChats.setAdapter(chatListAdapter);

        addChat.setOnClickListener(new OnOneClickListener(){
            @Override
            public void onOneClick(View v) {
                startNewChatProcess();
            }
        });

        // Pressing the keyboard's search action filters the list and returns true to consume the
        // event; other actions fall through to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = "";
                if(etSearch.getText() != null){
                    query = etSearch.getText().toString();
                }
                performSearch(query);
                return true;
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field has text.
                if (etSearch.length() > 0){
                    drawableClose.setVisibility(View.VISIBLE);
                }else{
                    drawableClose.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the search resets the text, reloads the full list and puts the toolbar back in
        // its collapsed state: field hidden, add button shown, and the border moved from the
        // container back to the icon.
        drawableClose.setOnClickListener(new OnOneClickListener(){
            @Override
            public void onOneClick(View view) {
                cancelSearch(etSearch);
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                addChat.setVisibility(View.VISIBLE);
                searchViewIcon.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            }
        });

        searchViewIcon.setOnClickListener(new OnOneClickListener(){
            @Override
            public void onOneClick(View view) {
                // Acts as a toggle. If the field is open, it runs the same reset as the clear
                // icon; otherwise it expands the field, hides the add button and moves the border
                // onto the container.
                if (etSearch.getVisibility() == View.VISIBLE){
                    cancelSearch(etSearch);
                    etSearch.setVisibility(View.GONE);
                    drawableClose.setVisibility(View.GONE);
                    addChat.setVisibility(View.VISIBLE);
                    searchViewIcon.setBackground(null);
                    drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                }else{
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    addChat.setVisibility(View.GONE);
                    searchViewIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                    drawableSearch.setBackground(null);
                }


            }
        });

        Button buttonLeft = super.parentView.findViewById(R.id.btn_left);
        // Cancels the search like the clear icon, and also hides the keyboard-time search bar and
        // brings back the normal toolbar.
        buttonLeft.setOnClickListener(new OnOneClickListener(){
            @Override
            public void onOneClick(View v) {
                cancelSearch(etSearch);
                searchView.setVisibility(View.INVISIBLE);
                nonSearchView.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                addChat.setVisibility(View.VISIBLE);
                searchViewIcon.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            }
        });

        Button buttonRight = super.parentView.findViewById(R.id.btn_right);
        buttonRight.setOnClickListener(new OnOneClickListener(){
            @Override
            public void onOneClick(View v) {
                String query = "";
                if(etSearch.getText() != null){
                    query = etSearch.getText().toString();
                }
                performSearch(query);
            }
        });


        // Guesses keyboard visibility from how much of the root view lies outside the visible
        // window frame. For example, a root 2000 pixels high with a visible frame from 0 to 1200
        // gives 800, which is above 500 and counts as open; a frame from 0 to 1900 gives 100,
        // which counts as closed.
        treeObserver = () -> {
            if(parentView != null){
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > 500) { // threshold
                    if(!keyboardIsOpen) {
                        // keyboard is open

                        shouldHideBottomToolbar(true);
                        searchView.setVisibility(View.VISIBLE);

                        keyboardIsOpen = true;
                    }
                } else {
                    if(keyboardIsOpen) {
                        // keyboard is closed

                        searchView.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);

                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removes the layout listener when the view leaves the window, in addition to the removal
        // in onDestroyView, so it stops running against a detached view.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        onCreate = true;
        return parentView;
    }

    private void initPullRefresh() {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        // A pull registers the handlers again and reloads. The spinner is stopped right away
        // instead of waiting for the asynchronous query, which shows its own progress.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            updateChatMessage();
            getChatsList();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            chatUrl = args.getString("CHAT_URL", null);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the host is not a FragmentActivity, activity stays null.
        if(context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers the SendBird handlers again; on the first resume after view
        // creation this also triggers setUpChat.
        updateChatMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause so list reloads stop while the fragment is not in front; onResume adds
        // them back.
        SendBird.removeConnectionHandler(CONNECTION_HANDLER_ID);
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID);

    }


    @Override
    public void onDestroyView() {
        // Teardown order: pending network work and the new-chat flow are stopped, the
        // SendBirdUIKit connection is closed, the layout listener is removed, and then view and
        // activity references are dropped so late callbacks cannot hold them.
        if(serviceApiHelperAddMembersToChat != null){
            serviceApiHelperAddMembersToChat.stopCall();
        }

        if (newChatFlowHelper != null) {
            newChatFlowHelper.onStop();
        }
        try {
            SendBirdUIKit.disconnect(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }
        treeObserver = null;
        serviceApiHelperAddMembersToChat = null;
        etSearch = null;
        searchView = null;
        activity = null;
        parentView = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Both the night and the day value go to handleDarkMode; an undefined night-mode value
        // skips it.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void handleDarkMode() {


    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onChatSelected(String chatUrl) {
        // The listener passed here reloads the list with refresh set to true when the chat screen
        // reports back.
        ChatSendBirdWrapperFragment chatFragment = ChatSendBirdWrapperFragment.newInstance(chatUrl);
        chatFragment.setListener(() -> getChatsList(true));
        FragmentUtil.add(activity, chatFragment, true);
    }

    /**
     * Called when the new-chat flow picks a group; switchRespGroup chooses the payload shape later
     * built in addMembersToChat.
     */
    @Override
    public void onSelectedReps(ArrayList<ChatRankGroup> reps, String chatName, boolean switchRespGroup) {
        addChat(reps, chatName, switchRespGroup);
    }

    @Override
    public void onSelectedRep(ChatMember chatMember, String chatName) {
        addChat(chatMember, chatName);
    }

    /**
     * Registers list-refreshing SendBird handlers and recolours the toolbar icons, then performs
     * the one-time connect if onCreate is set. It is called from onCreateView through
     * initBranding, from onResume, from pull-to-refresh and from updateBranding.
     */
    private void updateChatMessage() {

        StartupActivity.setColorToImages((ViewGroup) super.parentView.findViewById(R.id.toolbar));

        // Message, reaction, receipt, typing, delete and leave events all reload the list;
        // onChannelChanged passes refresh set to true. The remaining channel events are ignored.
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                getChatsList();
            }

            @Override
            public void onMessageUpdated(BaseChannel baseChannel, BaseMessage baseMessage) {
                getChatsList();
            }

            @Override
            public void onMessageDeleted(BaseChannel baseChannel, long l) {
                getChatsList();
            }

            @Override
            public void onMentionReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                getChatsList();
            }

            @Override
            public void onReactionUpdated(BaseChannel baseChannel, ReactionEvent reactionEvent) {
                getChatsList();
            }

            @Override
            public void onChannelChanged(BaseChannel baseChannel) {
                getChatsList(true);
            }

            @Override
            public void onChannelDeleted(String s, BaseChannel.ChannelType channelType) {
                getChatsList();
            }

            @Override
            public void onUserLeft(GroupChannel groupChannel, User user) {
                getChatsList();
            }

            @Override
            public void onDeliveryReceiptUpdated(GroupChannel groupChannel) {
                getChatsList();
            }

            @Override
            public void onReadReceiptUpdated(GroupChannel groupChannel) {
                getChatsList();
            }

            @Override
            public void onUserExited(OpenChannel openChannel, User user) {
                getChatsList();
            }

            @Override
            public void onTypingStatusUpdated(GroupChannel groupChannel) {getChatsList();}

            @Override
            public void onChannelHidden(GroupChannel groupChannel){}

            @Override
            public void onChannelFrozen(BaseChannel baseChannel) {

            }

            @Override
            public void onChannelUnfrozen(BaseChannel baseChannel) {

            }

            @Override
            public void onMetaDataCreated(BaseChannel baseChannel, Map map) {

            }

            @Override
            public void onMetaDataUpdated(BaseChannel baseChannel, Map map) {

            }

            @Override
            public void onMetaDataDeleted(BaseChannel baseChannel, List<String> list) {

            }

            @Override
            public void onUserMuted(BaseChannel baseChannel, User user) {

            }

            @Override
            public void onUserUnmuted(BaseChannel baseChannel, User user) {

            }

            @Override
            public void onUserBanned(BaseChannel baseChannel, User user) {

            }

            @Override
            public void onUserUnbanned(BaseChannel baseChannel, User user) {

            }

            @Override
            public void onUserDeclinedInvitation(GroupChannel groupChannel, User user, User user1) {

            }

            @Override
            public void onUserEntered(OpenChannel openChannel, User user) {

            }

            @Override
            public void onUserJoined(GroupChannel groupChannel, User user) {

            }

            @Override
            public void onUserReceivedInvitation(GroupChannel groupChannel, User user, List<User> list) {

            }
        });

        SendBird.addConnectionHandler(CONNECTION_HANDLER_ID, new SendBird.ConnectionHandler() {
            @Override
            public void onReconnectStarted() {
            }

            @Override
            public void onReconnectSucceeded() {
                // A reconnect can miss events, so the list is reloaded once it succeeds.
                getChatsList();
            }

            @Override
            public void onReconnectFailed() {

            }
        });
        // Cleared right after use, so the connect sequence runs once per view creation and not on
        // every resume.
        if(onCreate){
            setUpChat();
            onCreate = false;
        }
    }

    /**
     * Waits 500 ms, calls onResume to register the handlers again, and then opens the chat.
     * getChatsList calls this for a chatUrl passed in the arguments.
     */
    public void openChat(String chatUrl){
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            onResume();
            onChatSelected(chatUrl);
        }, 500);
    }

    /**
     * Connect, then update the profile; only after the profile update succeeds is the list loaded.
     * A failure in either step ends in onErrorResponse. The unread count and the push-token
     * registration run in parallel with the profile update.
     */
    private void setUpChat(){
        SendBirdUIKit.connect((user, e) -> {
            if (e == null) {
                SendBirdUIKit.updateUserInfo(Globals.userName, Globals.userProfilePicture, e1 -> {
                    if (e1 == null) {
                        getChatsList();
                    } else {
                        e1.printStackTrace();
                        onErrorResponse();
                    }
                });
                SendBird.getTotalUnreadMessageCount((count, e1) -> {
                    if (e1 == null) {
                        Globals.setUnReadChatCount(activity, count);
                    }
                });
                try {
                    // getToken(true) forces a fresh installation token. A failed task gives a null
                    // result and is skipped, and push-registration errors are only logged.
                    FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(
                            task -> {
                                InstallationTokenResult result = task.isSuccessful() ? task.getResult() : null;
                                if (result != null) {
                                    String token = result.getToken();
                                    SendBird.registerPushTokenForCurrentUser(token, (pushTokenRegistrationStatus, e11) -> {
                                        if (e11 != null) {
                                            e11.printStackTrace();
                                        }
                                    });
                                }
                            });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else{
                e.printStackTrace();
                onErrorResponse();
            }
        });
    }

    private void getChatsList() {
        getChatsList(false);
    }

    /**
     * Loads one page of the user's group channels, including channels with no messages, and
     * refresh is passed on to the adapter. If the page is empty, only the empty card is shown and
     * the adapter keeps its earlier rows.
     */
    private void getChatsList(boolean refresh) {
        // The invitation preference is sent on every load; an error here is only logged and does
        // not stop the query.
        SendBird.setChannelInvitationPreference(true, sendBirdException -> {
            if (sendBirdException != null) {
                sendBirdException.printStackTrace();
            }
        });
        GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
        query.setIncludeEmpty(true);

        query.next((list, e) -> {
            if (e == null) {
                if(list.isEmpty()){
                    emptyChats.setVisibility(View.VISIBLE);
                    rvChats.setVisibility(View.GONE);
                } else{
                    emptyChats.setVisibility(View.GONE);
                    rvChats.setVisibility(View.VISIBLE);
                    chatListAdapter.setChatList(list, refresh);
                }
                // Opens the channel requested through the arguments after the first successful
                // load, then clears it so later reloads don't reopen it.
                if(chatUrl != null && !chatUrl.isEmpty()){
                    openChat(chatUrl);
                    chatUrl = null;
                }

                SendBird.getTotalUnreadMessageCount((count, e1) -> {
                    if (e1 == null) {
                        Globals.setUnReadChatCount(activity, count);
                    }
                });

                // The toolbar becomes visible and the loading state ends only on a successful
                // load; an error goes to onErrorResponse instead.
                toolBar.setVisibility(View.VISIBLE);

                Lib.RemoveProgress();
                onReady();
            } else{
                onErrorResponse();
            }
        });
    }

    /**
     * Filters only the rows the adapter already holds, with no server query. Blank or
     * whitespace-only input returns early and leaves the current list unchanged.
     */
    private void performSearch(String query) {

        if(query == null || query.trim().isEmpty()){
            return;
        }

        if( query.length() == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            // Pull-to-refresh is turned off while a filter is applied, because a reload would
            // replace the filtered rows; cancelSearch turns it back on.
            swipeRefreshLayout.setEnabled(false);
        }

        Lib.ShowProgress(activity);

        chatListAdapter.filterList(query);

        Lib.RemoveProgress();

        onReady();
        Lib.hideSoftKeyboard(activity, parentView);
    }

    /**
     * Hides the keyboard, enables refresh again, clears the text and reloads the full list from
     * SendBird.
     */
    private void cancelSearch(CustomEditText etSearch) {
        Lib.hideSoftKeyboard(activity, etSearch);
        swipeRefreshLayout.setEnabled(true);
        etSearch.setText("");
        getChatsList();
    }

    /**
     * Any running flow is stopped first, so only one new-chat flow is active at a time. The flow
     * reports back through onSelectedRep or onSelectedReps.
     */
    private void startNewChatProcess() {
        if (newChatFlowHelper != null){
            newChatFlowHelper.onStop();
        }
        newChatFlowHelper = new NewChatFlowHelper(activity, this);
        newChatFlowHelper.onStart();
    }

    /**
     * Creates a private one-to-one channel with the current user as operator. Because it is
     * distinct, SendBird may return an existing channel with the same members instead of creating
     * a new one. A null name aborts before progress is shown.
     */
    private void addChat(ChatMember contactDto, String groupName) {
        if(groupName == null){
            return;
        }

        List<User> users = new ArrayList<>();
        users.add(SendBird.getCurrentUser());

        GroupChannelParams params = new GroupChannelParams()
                .setPublic(false)
                .setEphemeral(false)
                .setDistinct(true)
                .setSuper(false)
                .addUserId(contactDto.getLoginId())
                .setOperators(users)
                .setName(groupName);

        Lib.ShowProgress(activity);
        // On success the list is reloaded and the channel is opened; the progress removed here was
        // started just above.
        GroupChannel.createChannel(params, (groupChannel, e) -> {
            if (e == null) {

                getChatsList();
                onChatSelected(groupChannel.getUrl());

                Lib.RemoveProgress();
            } else{
                onErrorResponse();
            }
        });
    }

    /**
     * Creates a private super channel that holds only the current user as operator. The chosen
     * reps are added afterwards by addMembersToChat, which also removes the progress and opens the
     * chat once the add succeeds.
     */
    private void addChat(ArrayList<ChatRankGroup> reps, String groupName, boolean switchRespGroup) {
        if(reps == null){
            return;
        }

        List<User> users = new ArrayList<>();
        users.add(SendBird.getCurrentUser());

        GroupChannelParams params = new GroupChannelParams()
                .setPublic(false)
                .setEphemeral(false)
                .setDistinct(false)
                .setSuper(true)
                .setOperators(users)
                .setName(groupName);

        Lib.ShowProgress(activity);

        GroupChannel.createChannel(params, (groupChannel, e) -> {
            if (e == null) {
                addMembersToChat(groupChannel.getUrl(), reps, switchRespGroup);
            }else{
                onErrorResponse();
            }
        });
    }

    /**
     * Builds the member payload. Per-rank mode gives, for rank 3 with ids a and b plus rank 5 with
     * c, [{"RankId":3,"Members":["a","b"]},{"RankId":5,"Members":["c"]}]; switchRespGroup mode
     * flattens the same input to ["a","b","c"].
     */
    private void addMembersToChat(String channelUrl, ArrayList<ChatRankGroup> reps, boolean switchRespGroup){
        JSONArray repsArray = null;
        try {
            repsArray = new JSONArray();
            if(!switchRespGroup){
                for(ChatRankGroup respGroup: reps){
                    JSONObject repsObj = new JSONObject();
                    JSONArray repsListPerRank = new JSONArray();
                    for(ChatMember member: respGroup.getReps()){
                        repsListPerRank.put(member.getLoginId());
                    }
                    repsObj.put("RankId", respGroup.getRank().getId());
                    repsObj.put("Members", repsListPerRank);
                    repsArray.put(repsObj);
                }
            } else {
                for(ChatRankGroup respGroup: reps){
                    for(ChatMember member: respGroup.getReps()){
                        repsArray.put(member.getLoginId());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = GroupChatMembersAddMessage.create(channelUrl, repsArray, switchRespGroup);
        RequestObject requestObject = new RequestObject(jsonObject, Constants.MsgTypeAddMembersChat);
        serviceApiHelperAddMembersToChat = ServiceApiHelper.getInstance(activity);
        // Success reloads the list and opens the new channel. Both failure kinds go to
        // onErrorResponse, which also ends the progress started in addChat.
        serviceApiHelperAddMembersToChat.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject object) {
                getChatsList();
                onChatSelected(channelUrl);

                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String msg) {
                onErrorResponse();
            }

            @Override
            public void onHttpFailure() {
                onErrorResponse();
            }
        });

    }

    /**
     * Ends the loading state, shows the empty card in place of the list and opens an alert. The OK
     * handler expects the button's tag to hold its Dialog and cancels it.
     */
    private void onErrorResponse(){
        emptyChats.setVisibility(View.VISIBLE);
        rvChats.setVisibility(View.GONE);
        Lib.RemoveProgress();
        onReady();
        Lib.ShowAlertDialog(
                activity,
                null,
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                v -> {
                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                }
        );

    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    /**
     * Applies the brand colour to the refresh spinner, then calls updateChatMessage again, which
     * registers the handlers anew and recolours the toolbar icons.
     */
    private void initBranding() {

        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        updateChatMessage();

    }


}
