/*
 * Shows and edits the settings of one chat channel: its title and picture, a notification switch,
 * a list of member ranks loaded from the server, and actions to add members, delete, hide or leave
 * the chat. The channel must be given through setChannelGroup before the view is created, because
 * setInformationChatGroup reads it once while building the screen and shows an error if it is
 * missing. Member ranks come from getMemberChat and go into the adapter, and every later change
 * refreshes them through the same call. Members are added through NewChatFlowHelper, whose
 * selection callbacks build a request and reload the list when it succeeds. The registered
 * listener hears about renames, cover changes and exits, and onDestroy stops pending calls before
 * it drops every reference.
 */
package com.pridalor.nm.view.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.pridalor.nm.model.message.GroupChatMembersAddMessage;
import com.pridalor.nm.model.message.GroupChatMembersGetMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Rank;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.chat.adapter.MembersChatListRanksAdapter;
import com.pridalor.nm.view.chat.helper.NewChatFlowHelper;
import com.pridalor.nm.view.chat.listener.ChatSettingsFragmentListener;
import com.pridalor.nm.view.chat.listener.ChatSettingsMembersFragmentlistener;
import com.pridalor.nm.view.chat.listener.NewChatFlowHelperListener;
import com.pridalor.nm.view.commons.custom.CustomClientSwitch;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.pridalor.nm.view.commons.listener.OnPictureUploadedListener;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for three sources: taps on a rank group in the adapter, member removals
 * reported by ChatSettingsMembersFragment, and member picks from the new chat flow.
 */
public class ChatSettingsFragment extends ExtFragment implements MembersChatListRanksAdapter.MembersChatListRanksAdapterListener, ChatSettingsMembersFragmentlistener, NewChatFlowHelperListener {

    /**
     * Set in onAttach only when the context is a FragmentActivity. It is used for every dialog,
     * request and helper below, and onDestroy clears it.
     */
    private FragmentActivity activity;
    /**
     * Passed in through setChannelGroup rather than fragment arguments, so it has to be set before
     * onCreateView runs.
     */
    private GroupChannel groupChannel;

    private TextView tvLabelAddGroup;
    private ImageView ivChatIconSettings;
    private CustomClientSwitch scNotifications;
    private View rlBack;
    private EditText etChangeTitle;
    private View btnChangeProfile;
    private TextView tvLabelDeleteGroup;
    private View layoutDeleteChatSettings;
    private View layoutAddChatSettings;
    private TextView tvEditChatProfile;
    private View layoutLeaveChatSettings;
    private TextView tvLabelLeaveGroup;
    private RecyclerView rvMembersGroupRanks;

    private ChatSettingsFragmentListener listener;
    private MembersChatListRanksAdapter adapter;
    private NewChatFlowHelper newChatFlowHelper;
    /**
     * Both request helpers are kept in fields so onDestroy can stop calls still in flight. Each
     * new request replaces the field.
     */
    private ServiceApiHelper serviceApiHelperGetChatMembersSettings;
    private ServiceApiHelper serviceApiHelperAddMembersToChat;
    /**
     * While this is true, the switch listener returns at once. It is set while the switch is
     * turned back after a failed update, so that the revert does not send the opposite option to
     * the server.
     */
    private boolean revertingNotifications;

    /**
     * Takes no arguments. The channel and listener are supplied afterwards through the setters.
     */
    public static ChatSettingsFragment newInstance() {
        ChatSettingsFragment fragment = new ChatSettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_chat_settings, container, false);
        onReady();
        ivChatIconSettings = parentView.findViewById(R.id.iv_chat_icon);
        scNotifications = parentView.findViewById(R.id.switch_notification_chat_settings);
        rlBack = parentView.findViewById(R.id.rl_back_chat_settings);
        etChangeTitle = parentView.findViewById(R.id.et_chat_title_settings);
        TextView tvLabelNotifications = parentView.findViewById(R.id.tv_notifications_name_title);
        tvLabelDeleteGroup = parentView.findViewById(R.id.tv_label_delete_trash_group);
        layoutDeleteChatSettings = parentView.findViewById(R.id.layout_delete_chat_settings);
        layoutAddChatSettings = parentView.findViewById(R.id.layout_add_chat_settings);
        tvLabelAddGroup = parentView.findViewById(R.id.tv_label_add_group);
        btnChangeProfile = parentView.findViewById(R.id.btn_change_picture);
        tvEditChatProfile = parentView.findViewById(R.id.tv_edit_chat_profile);
        layoutLeaveChatSettings = parentView.findViewById(R.id.layout_leave_chat_settings);
        tvLabelLeaveGroup = parentView.findViewById(R.id.tv_label_leave_group);
        rvMembersGroupRanks = parentView.findViewById(R.id.rv_group_members_chat_settings);
        tvLabelNotifications.setText(LocStringUtil.getString(getActivity(), R.string.NOTIFICATION_SETTINGS_CHAT_LBL_TAG));
        tvLabelAddGroup.setText(LocStringUtil.getString(getActivity(), R.string.ADD_MEMBERS_LBL_TAG));
        btnChangeProfile.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                changeCover();
            }
        });
        // Runs only after every view has been looked up, because it reads and wires all the view
        // fields.
        setInformationChatGroup();
        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    /**
     * Pending calls and helpers are stopped before their fields are nulled. UploadPictureHelper is
     * looked up with activity, so this must happen before activity is cleared.
     */
    @Override
    public void onDestroy() {
        if (serviceApiHelperGetChatMembersSettings != null) {
            serviceApiHelperGetChatMembersSettings.stopCall();
        }
        if (serviceApiHelperAddMembersToChat != null) {
            serviceApiHelperAddMembersToChat.stopCall();
        }
        UploadPictureHelper.getInstance(activity).onStop();
        activity = null;
        groupChannel = null;
        serviceApiHelperGetChatMembersSettings = null;
        serviceApiHelperAddMembersToChat = null;
        listener = null;
        adapter = null;
        if (newChatFlowHelper != null) {
            newChatFlowHelper.onStop();
        }
        newChatFlowHelper = null;
        ivChatIconSettings = null;
        scNotifications = null;
        rlBack = null;
        etChangeTitle = null;
        tvLabelDeleteGroup = null;
        layoutDeleteChatSettings = null;
        tvLabelAddGroup = null;
        layoutAddChatSettings = null;
        tvEditChatProfile = null;
        layoutLeaveChatSettings = null;
        tvLabelLeaveGroup = null;
        rvMembersGroupRanks = null;
        btnChangeProfile = null;
        parentView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Opens the members screen for the tapped rank, passing that rank's JSON, the channel url and
     * this fragment. The members screen then calls back into onDeleteMembers after a removal.
     */
    @Override
    public void onClickGroupSelected(JSONObject rankMembers) {
        ChatSettingsMembersFragment chatSettingsMembersFragment = ChatSettingsMembersFragment.newInstance();
        chatSettingsMembersFragment.setChannelGroup(rankMembers);
        chatSettingsMembersFragment.setUrlChatAndListener(groupChannel.getUrl(), this);
        FragmentUtil.add(activity, chatSettingsMembersFragment, true);
    }

    @Override
    public void onDeleteMembers() {
        getMemberChat();
    }

    public void setChannelGroup(GroupChannel groupChannel) {
        this.groupChannel = groupChannel;
    }

    /**
     * Builds the screen from groupChannel. The user counts as leader only when the channel
     * creator's user id equals Globals.loginId, so a channel with no creator gives false. For
     * super channels, a leader can edit, add, delete, leave and change the picture, while other
     * members can only leave. One-to-one channels only offer leave.
     */
    private void setInformationChatGroup() {
        rlBack.setOnClickListener(v -> onBackPressed());
        boolean isLeader = false;
        if (groupChannel != null) {
            if (groupChannel.getCreator() != null) {
                isLeader = groupChannel.getCreator().getUserId().equals(Globals.loginId);
            }
            // The title stays read-only until the edit label is tapped.
            etChangeTitle.setEnabled(false);
            rvMembersGroupRanks.setHasFixedSize(true);
            rvMembersGroupRanks.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new MembersChatListRanksAdapter(activity, this, isLeader, groupChannel.isSuper());
            rvMembersGroupRanks.setAdapter(adapter);
            etChangeTitle.setText(groupChannel.getName());
            if (groupChannel.isSuper()) {
                String coverUrl = groupChannel.getCoverUrl();
                // A null or empty cover url shows the default multi-chat icon instead of asking
                // Picasso to load it.
                if (coverUrl == null || coverUrl.isEmpty()) {
                    Picasso.get().load(R.drawable.ic_multiple_chat_icon).placeholder(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                } else {
                    Picasso.get().load(coverUrl).error(R.drawable.ic_multiple_chat_icon).placeholder(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                }
                if (isLeader) {
                    tvEditChatProfile.setVisibility(View.VISIBLE);
                    layoutAddChatSettings.setVisibility(View.VISIBLE);
                    layoutDeleteChatSettings.setVisibility(View.VISIBLE);
                    layoutLeaveChatSettings.setVisibility(View.VISIBLE);
                    btnChangeProfile.setVisibility(View.VISIBLE);
                } else {
                    layoutLeaveChatSettings.setVisibility(View.VISIBLE);
                    tvEditChatProfile.setVisibility(View.GONE);
                    layoutAddChatSettings.setVisibility(View.GONE);
                    layoutDeleteChatSettings.setVisibility(View.GONE);
                    btnChangeProfile.setVisibility(View.GONE);
                }
            } else {
                // One-to-one chat: show the other member's name and picture
                Member member = null;
                // Picks the first member whose id differs from the logged-in id. If no such member
                // exists, member stays null, and the title and icon keep the values set above.
                if (groupChannel.getMembers().size() > 0) {
                    for (Member memberSendBird : groupChannel.getMembers()) {
                        if (!memberSendBird.getUserId().equals(Globals.loginId)) {
                            member = memberSendBird;
                            break;
                        }
                    }
                }
                if (member != null) {
                    etChangeTitle.setText(member.getNickname());
                    if (member.getProfileUrl() == null || member.getProfileUrl().isEmpty()) {
                        Picasso.get().load(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                    } else {
                        Picasso.get().load(member.getProfileUrl()).placeholder(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                    }
                }
                btnChangeProfile.setVisibility(View.GONE);
                tvEditChatProfile.setVisibility(View.GONE);
                layoutAddChatSettings.setVisibility(View.GONE);
                layoutDeleteChatSettings.setVisibility(View.GONE);
                layoutLeaveChatSettings.setVisibility(View.VISIBLE);
            }
            // Checked means muted: the switch is on for any option other than ALL, so OFF gives
            // checked. The state is set before the listener is attached further down, so this
            // first setChecked sends no update.
            scNotifications.setChecked(!groupChannel.getMyPushTriggerOption().equals(GroupChannel.PushTriggerOption.ALL));
            tvLabelDeleteGroup.setText(LocStringUtil.getString(activity, R.string.DELETE_GROUP_LBL));
            tvLabelLeaveGroup.setText(LocStringUtil.getString(activity, R.string.LEAVE_CHAT_DEFAULT_LBL_TAG));
            // After confirmation, a super channel is deleted through delete() and the host
            // activity, which must be a StartupActivity, is told to drop it by url. Any other
            // channel is only hidden. On success the listener is asked to go back, and the dialog
            // that ShowAlertDialog stored in the clicked view's tag is cancelled.
            layoutDeleteChatSettings.setOnClickListener(v -> Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.DELETE_GROUP_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v2) {
                            if (groupChannel.isSuper()) {
                                groupChannel.delete(e -> {
                                    if (e != null) {
                                        e.printStackTrace();
                                        onError();
                                    } else {
                                        ((StartupActivity) activity).deleteChat(groupChannel.getUrl());
                                        if (listener != null) {
                                            listener.onBackPressChatSettings();
                                        }
                                        ((Dialog) v2.getTag()).cancel();
                                    }
                                });
                            } else {
                                groupChannel.hide(false, true, e -> {
                                    if (e != null) {
                                        e.printStackTrace();
                                        onError();
                                    } else {
                                        if (listener != null) {
                                            listener.onBackPressChatSettings();
                                        }
                                        ((Dialog) v2.getTag()).cancel();
                                    }
                                });
                            }
                        }
                    },
                    null
            ));
            // Leaves the channel after confirmation. On success it closes the screen through the
            // listener and cancels the dialog kept in the view's tag, and on failure it shows the
            // error dialog.
            layoutLeaveChatSettings.setOnClickListener(v -> Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.LEAVE_GROUP_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG),
                    view1 -> {
                        groupChannel.leave(e -> {
                            if (e != null) {
                                e.printStackTrace();
                                onError();
                            } else {
                                if (listener != null) {
                                    listener.onBackPressChatSettings();
                                }
                                ((Dialog) view1.getTag()).cancel();
                            }
                        });
                    },
                    null
            ));
            scNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (revertingNotifications) {
                    return;
                }
                // Checked maps to OFF and unchecked maps to ALL, which mirrors how the initial
                // state was read.
                GroupChannel.PushTriggerOption option = isChecked ? GroupChannel.PushTriggerOption.OFF : GroupChannel.PushTriggerOption.ALL;
                groupChannel.setMyPushTriggerOption(option, e -> {
                    if (e != null) {
                        e.printStackTrace();
                        onError();
                        // The flag wraps the revert so the listener's early return skips the
                        // reverse request.
                        revertingNotifications = true;
                        buttonView.setChecked(!isChecked);
                        revertingNotifications = false;
                    }
                });
            });
            // Works as a two-state toggle driven by the label text. If the label equals the
            // localized edit text, the title field opens and the label becomes save. Otherwise the
            // field closes and a rename is sent only when the title is non-empty and differs from
            // the current name. For example, "Team" left as "Team" sends nothing, and on failure
            // the field goes back to the channel name.
            tvEditChatProfile.setOnClickListener(view -> {
                String editLbl = LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG);
                if (tvEditChatProfile.getText().toString().equals(editLbl)) {
                    etChangeTitle.setEnabled(true);
                    tvEditChatProfile.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
                    etChangeTitle.requestFocus();
                    Lib.showSoftKeyboard(activity, etChangeTitle);
                } else {
                    etChangeTitle.setEnabled(false);
                    tvEditChatProfile.setText(editLbl);
                    String title = etChangeTitle.getText().toString();
                    if (!title.isEmpty() && !title.equals(groupChannel.getName())) {
                        etChangeTitle.clearFocus();
                        Lib.hideSoftKeyboard(activity, etChangeTitle);
                        groupChannel.updateChannel(title, groupChannel.getCoverUrl(), groupChannel.getData(), (updatedChannel, e) -> {
                            if (e != null) {
                                e.printStackTrace();
                                if (groupChannel != null) {
                                    etChangeTitle.setText(groupChannel.getName());
                                }
                                onError();
                            } else {
                                if (listener != null) {
                                    listener.onUpdateNameGroup();
                                }
                            }
                        });
                    }
                }
            });
            layoutAddChatSettings.setOnClickListener(view -> startNewChatProcess());
            // Loads the member ranks once the screen is wired.
            getMemberChat();
        } else {
            // With no channel set, nothing is wired and only the error dialog appears.
            onError();
        }
    }

    /**
     * Starts a picture upload keyed by the channel url. When it finishes, the channel keeps its
     * name and data and gets the new cover url, then the icon is reloaded and the listener is
     * told. Upload errors go to onFailure, and an exception thrown while starting the upload is
     * only printed.
     */
    private void changeCover() {
        try {
            UploadPictureHelper.getInstance(activity).uploadChatGroupPicture(groupChannel.getUrl(), new OnPictureUploadedListener() {
                @Override
                public void onProgress() {
                    Lib.ShowProgress(activity);
                }

                @Override
                public void onPictureUploaded(String pictureUrl) {
                    groupChannel.updateChannel(groupChannel.getName(), pictureUrl, groupChannel.getData(),
                            (groupChannel, e) -> {
                                if (e != null) {
                                    e.printStackTrace();
                                    onError();
                                } else {
                                    Lib.loadImage(ivChatIconSettings, pictureUrl, true);
                                    if (listener != null) {
                                        listener.onUpdateCoverGroup(pictureUrl);
                                    }
                                }
                            });
                }

                @Override
                public void onError() {
                    onFailure();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public because the add flow and the members screen also use it to refresh. It needs
     * groupChannel to be non-null, because the request is keyed by the channel url. A received
     * reply is parsed by membersGroupChatResponse, and both failure kinds go to onFailure.
     */
    public void getMemberChat() {
        RequestObject requestObject = new RequestObject(GroupChatMembersGetMessage.create(groupChannel.getUrl()), Constants.MsgTypeGetMemberChat);
        serviceApiHelperGetChatMembersSettings = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetChatMembersSettings.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                membersGroupChatResponse(jsonObject);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Expects the reply to look like {"Channel": {"RankMembers": [...]}} and copies each array
     * element into the adapter in order. If a key is missing or an element is not an object, the
     * JSONException is printed and the adapter keeps its previous list.
     */
    private void membersGroupChatResponse(JSONObject response) {
        try {
            JSONObject channel = response.getJSONObject("Channel");
            JSONArray ranks = channel.getJSONArray("RankMembers");
            ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
            JSONObject rankJson;
            for (int i = 0; i < ranks.length(); i++) {
                rankJson = ranks.getJSONObject(i);
                jsonObjectArrayList.add(rankJson);
            }
            adapter.setRankMembers(jsonObjectArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(ChatSettingsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Always shows the generic error message dialog after clearing any progress. It is used for
     * failures reported by the chat SDK.
     */
    private void onError() {
        onReady();
        Lib.RemoveProgress();
        Lib.ShowSimpleAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG));
    }

    /**
     * Used for server and upload failures. It shows the error dialog only while the app is
     * visible. Otherwise it just sets pendingPop, and any exception raised here is swallowed.
     */
    public void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops any earlier flow so only one helper is ever active, then starts a fresh one with this
     * fragment receiving the picks.
     */
    private void startNewChatProcess() {
        if (newChatFlowHelper != null) {
            newChatFlowHelper.onStop();
        }
        newChatFlowHelper = new NewChatFlowHelper(activity, this, true);
        newChatFlowHelper.onStart();
    }

    @Override
    public void onSelectedReps(ArrayList<ChatRankGroup> rankGroups, String groupName, boolean isSuper) {
        addMembersToChat(groupChannel.getUrl(), rankGroups, isSuper);
    }

    /**
     * Builds the ranks payload. Without isSuper, each group becomes {"RankId": id, "Members":
     * [loginIds]}, so rank 3 holding a and b plus rank 5 holding c gives two objects. With
     * isSuper, the same picks become the flat list [a, b, c] and no objects are built. If an
     * exception stops the loop, the partly built array is still sent, and an empty selection sends
     * an empty array. On success the rank list is reloaded.
     */
    private void addMembersToChat(String url, ArrayList<ChatRankGroup> rankGroups, boolean isSuper) {
        JSONArray ranks = null;
        try {
            ranks = new JSONArray();
            for (ChatRankGroup chatRankGroup : rankGroups) {
                JSONObject js = new JSONObject();
                JSONArray ids = new JSONArray();
                for (ChatMember chatMember : chatRankGroup.getReps()) {
                    ids.put(chatMember.getLoginId());
                    // Select-all sends the excluded members as one flat list of login ids.
                    if (isSuper) ranks.put(chatMember.getLoginId());
                }
                if (isSuper) continue;
                js.put("RankId", chatRankGroup.getRank().getId());
                js.put("Members", ids);
                ranks.put(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestObject requestObject = new RequestObject(GroupChatMembersAddMessage.create(url, ranks, isSuper), Constants.MsgTypeAddMembersChat);
        serviceApiHelperAddMembersToChat = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAddMembersToChat.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                getMemberChat();
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    @Override
    public void onSelectedRep(ChatMember chatMember, String groupName) {
        ArrayList<ChatRankGroup> rankGroups = new ArrayList<>();
        ArrayList<ChatMember> members = new ArrayList<>();
        members.add(chatMember);
        // The rank is held as a string and must parse as an int, or this throws
        // NumberFormatException. A member without a rank goes with the individuals id -1, as
        // several individual picks do.
        Rank rank = new Rank(chatMember.getRank().isEmpty() ? -1 : Integer.parseInt(chatMember.getRank()), chatMember.getRankName());
        rankGroups.add(new ChatRankGroup(rank, members));
        addMembersToChat(groupChannel.getUrl(), rankGroups, false);
    }
}
