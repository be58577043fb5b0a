/*
 * Shows the members of a group chat, read from the JSON object given to setChannelGroup, in a list
 * that can be searched and edited so members can be removed. onCreateView builds the views and
 * fills the adapter through setInformationChatGroup. The Edit/Done header action switches the
 * adapter's edit mode, and the adapter reports member taps to onMemberSelected, which keeps the
 * removal selection. Tapping Done sends that selection to the server through deleteChatMembers,
 * and a successful reply rebuilds the list without those members and notifies the listener.
 * setChannelGroup must run before the view is created, and setUrlChatAndListener before a removal,
 * since the chat URL goes into the request and the listener is called on success.
 */
package com.pridalor.nm.view.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.message.GroupChatMembersDeleteMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.chat.adapter.ChatNewMembersListAdapter;
import com.pridalor.nm.view.chat.helper.NewChatFlowHelper;
import com.pridalor.nm.view.chat.listener.ChatSettingsMembersFragmentlistener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingsMembersFragment extends ExtFragment implements ChatNewMembersListAdapter.NewChatMemberListAdapterListener{
    private FragmentActivity activity;
    private TextView tvMembersSettings;
    /**
     * Members picked for removal, in the order they were picked; filled by onMemberSelected, read
     * by deleteChatMembers and emptied only after a successful removal reply.
     */
    private ArrayList<ChatMember> selectedRemoveIndividualReps= new ArrayList<>();
    private ChatNewMembersListAdapter adapter;
    /**
     * The list handed to the adapter, as returned by NewChatFlowHelper.membersWithLabel; it can
     * hold entries other than ChatMember, which is why the removal reply filters by type before
     * rebuilding it.
     */
    private ArrayList<Object> rankmemberlist = new ArrayList<>();
    /**
     * Group data expected to carry a "Members" array; when it is null, setInformationChatGroup
     * shows the error dialog instead of a list.
     */
    private JSONObject members;
    private ImageView ivIconSearch;
    private View rlBack;
    private View rlSearch;
    private View rlRightActions;
    private EditText etSearchList;
    private View ivSearchCheckClose;
    /**
     * Kept so onDestroyView can stop a removal call that is still pending.
     */
    private ServiceApiHelper serviceApiHelperRemoveMembersChat;
    private ChatSettingsMembersFragmentlistener listener;
    /**
     * Chat identifier sent in the removal request; it stays null until setUrlChatAndListener is
     * called.
     */
    private String chatUrl;

    public static ChatSettingsMembersFragment newInstance() {
        return  new ChatSettingsMembersFragment();
    }
    public ChatSettingsMembersFragment() {

    }

    public void setChannelGroup(JSONObject members) {
        this.members =members;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
         load xml resource layout
         @ @return: fragment_chat_settings_members
         */
        parentView = inflater.inflate(R.layout.fragment_chat_settings_members, container, false);

        onReady();
        // Each new view starts with an empty removal selection, so picks made in an earlier view
        // of this fragment do not carry over.
        selectedRemoveIndividualReps = new ArrayList<>();

        /*
        RecyclerView rv_chat_members_settings
         */
        RecyclerView rvMembers = parentView.findViewById(R.id.rv_chat_members_settings);
        rlBack =parentView.findViewById(R.id.rl_back_chat_settings);
        TextView tvTitleMembersSettings =parentView.findViewById(R.id.title_members_settings);
        TextView tvCancelMemberList =parentView.findViewById(R.id.tv_cancel_member_list);
        ivIconSearch = parentView.findViewById(R.id.img_icon_search);
        rlSearch = parentView.findViewById(R.id.layout_parent_search);
        rlRightActions =parentView.findViewById(R.id.rl_right_actions);
        etSearchList = parentView.findViewById(R.id.et_search_list);
        ivSearchCheckClose =parentView.findViewById(R.id.img_icon_search_check);

        View rlRightSideEdit=parentView.findViewById(R.id.relativeLayout5);
        tvMembersSettings =parentView.findViewById(R.id.edit_members_settings);

        tvTitleMembersSettings.setText(LocStringUtil.getString(getActivity(),R.string.GROUP_TEXT_MEMBERS_TAG));
        tvCancelMemberList.setText(LocStringUtil.getString(activity,R.string.CANCEL_LBL2_TAG));
        // The header action starts with the Edit label, and the click handler below compares
        // against this exact text to tell which mode it is in.
        tvMembersSettings.setText(LocStringUtil.getString(activity,R.string.EDIT_LBL_TAG));

        rvMembers.setHasFixedSize(true);
        /*
         set the layout as linear layout type
         add the list to adapter and set the adapter
         */

        LinearLayoutManager linearLayoutManager;
        // activity is set in onAttach, which runs before onCreateView, so it is available here.
        linearLayoutManager = new LinearLayoutManager(activity);
        rvMembers.setLayoutManager(linearLayoutManager);
        adapter = new ChatNewMembersListAdapter(activity,this);

        rvMembers.setAdapter(adapter);
        // The list opens in view-only mode; edit mode is turned on only from the header action.
        adapter.setEdit(false);


        // This must come after the adapter is set, because it fills the adapter and attaches the
        // search listeners that call adapter.filter.
        setInformationChatGroup();

        // Toggles on the label text: Edit switches to Done and enables selection; Done switches
        // back, disables selection and sends any selected members for removal.
        rlRightSideEdit.setOnClickListener(v -> {
            if(tvMembersSettings.getText().toString().equals(LocStringUtil.getString(activity,R.string.EDIT_LBL_TAG))){
                tvMembersSettings.setText(LocStringUtil.getString(activity,R.string.DONE_LBL_TAG2));
                adapter.setEdit(true);
            }else{
                tvMembersSettings.setText(LocStringUtil.getString(activity,R.string.EDIT_LBL_TAG));
                adapter.setEdit(false);
                // Runs on every Done tap; with an empty selection it sends nothing.
                deleteChatMembers();
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }


    @Override
    public void onDestroy() {
        this.listener =null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onDestroyView() {
        // Asks the helper to stop a pending removal call before the fields its callback uses are
        // cleared below.
        if (serviceApiHelperRemoveMembersChat !=null) {
            serviceApiHelperRemoveMembersChat.stopCall();
        }
        serviceApiHelperRemoveMembersChat =null;
        this.selectedRemoveIndividualReps=null;
        this.rankmemberlist=null;
        this.ivIconSearch =null;
        this.rlBack=null;
        this.rlSearch=null;
        this.rlRightActions=null;
        this.etSearchList=null;
        this.ivSearchCheckClose=null;
        this.tvMembersSettings=null;


        adapter =null;
        super.onDestroyView();
    }


    /**
     * This function serves to load the information of a group chat
     */


    private void setInformationChatGroup() {
        this.rlBack.setOnClickListener(view -> onBackPressed());

        ArrayList<ChatMember> arrayList = new ArrayList<>();
        // A null group skips all parsing and shows the generic error dialog.
        if (this.members !=null) {
            try {
                if (this.members.has("Members")) {
                    JSONArray jArray = this.members.getJSONArray("Members");
                    // With an empty array, nothing is set on the adapter and the search controls
                    // get no listeners.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject mem = jArray.getJSONObject(i);
                            String FirstName = "";
                            String LastName = "";
                            String LoginId = "";
                            String ProfilePicture = "";
                            String Rank="";
                            int HasApp=1;
                            int Level=0;
                            // Each field is read on its own, so a missing or mistyped key only
                            // leaves that field at its default (empty text, HasApp 1, Level 0),
                            // and the member is still added.
                            try {
                                FirstName = mem.getString("FirstName");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                LastName = mem.getString("LastName");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                LoginId = mem.getString("LoginId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                ProfilePicture = mem.getString("ProfilePicture");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                HasApp = mem.getInt("HasApp");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Level = mem.getInt("Level");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Rank = mem.getString("Rank");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            ChatMember chatMember = new ChatMember(FirstName, LastName, LoginId, ProfilePicture, HasApp, Level, Rank,"",0);

                            arrayList.add(chatMember);

                            // This is recomputed from the whole growing list on every pass, so
                            // after the last member the result covers all of them; with three
                            // members, membersWithLabel runs three times and only the third result
                            // is kept.
                            rankmemberlist = NewChatFlowHelper.membersWithLabel(arrayList);
                        }

                        adapter.setMemberList(rankmemberlist);

                        // Toggles the search field: opening hides the right-side actions and moves
                        // the bordered background from the icon to the search bar, while closing
                        // reverses that and clears the filter so the full list shows again.
                        ivIconSearch.setOnClickListener(view -> {
                            if (etSearchList.getVisibility()==View.VISIBLE)
                            {
                                etSearchList.setVisibility(View.GONE);
                                ivSearchCheckClose.setVisibility(View.GONE);
                                rlRightActions.setVisibility(View.VISIBLE);
                                adapter.filter("");
                                ivIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                                rlSearch.setBackground(null);
                            }else {
                                etSearchList.setVisibility(View.VISIBLE);
                                ivSearchCheckClose.setVisibility(View.VISIBLE);
                                rlRightActions.setVisibility(View.GONE);
                                ivIconSearch.setBackground(null);
                                rlSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                            }
                        });
                        //on change event for search edit text
                        etSearchList.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int start, int count) {

                            }
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Filters on every edit, using the full current text.
                                adapter.filter(editable.toString());
                            }
                        });

                        //close search text input
                        ivSearchCheckClose.setOnClickListener(view -> {
                            // Has the same result as closing from the search icon: the bar is
                            // hidden, the actions come back and the filter is cleared.
                            etSearchList.setVisibility(View.GONE);
                            ivSearchCheckClose.setVisibility(View.GONE);
                            rlRightActions.setVisibility(View.VISIBLE);
                            ivIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                            rlSearch.setBackground(null);
                            adapter.filter("");
                        });
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onError();
        }

    }


    private void onError() {
        Lib.ShowSimpleAlertDialog(activity, null, LocStringUtil.getString(activity,R.string.ERROR_MSG));
    }


     /**
      * Collects the login IDs of the selected members and sends one removal request for this chat.
      * The selection is kept until a successful reply, so after a failure it is still there for
      * the next Done tap.
      */
     void deleteChatMembers() {
        // We check if we delete any member of the group
        if (selectedRemoveIndividualReps.size() > 0) {
            ArrayList<String>m_members =new ArrayList<>();
            for(ChatMember member:selectedRemoveIndividualReps){
                m_members.add(member.getLoginId());
            }


            RequestObject requestObject = new RequestObject(GroupChatMembersDeleteMessage.create(this.chatUrl,m_members), Constants.MsgTypeRemoveMemberGroupChat);
            // Initialize Service API Helper for the network calls
            serviceApiHelperRemoveMembersChat = ServiceApiHelper.getInstance(activity);
            serviceApiHelperRemoveMembersChat.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
                @Override
                public void onMsgReceive(JSONObject responseJSON) {
                    removeMembersGroupChatResponse(responseJSON);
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
    }

    /**
     * Handles a successful removal reply without reading its content: it drops the selected
     * members from the shown list, rebuilds the labelled list from the ChatMember entries left,
     * refreshes the adapter, notifies the listener and empties the selection.
     */
    private void removeMembersGroupChatResponse(JSONObject respUpdateGroupChat) {

        for(ChatMember member: selectedRemoveIndividualReps){
            // remove matches by equality and drops only the first matching entry.
            rankmemberlist.remove(member);
        }

        ArrayList<ChatMember>arrayList =new ArrayList<>();



        // Keeps only ChatMember entries, so membersWithLabel is given plain members again.
        for(int indexList=0;indexList <rankmemberlist.size();indexList++){
            if(rankmemberlist.get(indexList) instanceof  ChatMember){
                arrayList.add((ChatMember) rankmemberlist.get(indexList));
            }
        }

        // The list is cleared and refilled in place rather than replaced by a new object.
        rankmemberlist.clear();
        rankmemberlist.addAll(NewChatFlowHelper.membersWithLabel(arrayList));
        adapter.setMemberList(rankmemberlist);

        // This needs a listener supplied through setUrlChatAndListener.
        listener.onDeleteMembers();
        selectedRemoveIndividualReps.clear();
    }

    @Override
    public void onMemberSelected(ChatMember member) {
            // A member whose checked flag reads 0 is added to the selection, and any other value
            // removes one matching entry; adding the same member twice gives two entries and two
            // login IDs in the request.
            if(member.getIsChecked()==0){
                selectedRemoveIndividualReps.add(member);
            }else{
                selectedRemoveIndividualReps.remove(member);
            }
    }


    private void onFailure() {
        Lib.ShowErrorAlertDialog(activity, null, false);
    }

    /**
     * Must be called before a removal, because chatUrl goes into the request and the listener is
     * called after a successful reply.
     */
    public void setUrlChatAndListener(String chatUrl,ChatSettingsMembersFragmentlistener listener) {
        this.chatUrl=chatUrl;
        this.listener = listener;
    }
}
