/*
 * Hosts the SendBird UIKit ChannelFragment for one group channel under a custom header that shows
 * a title, an icon and either a member count or a last-seen line. The channel URL goes into the
 * arguments in newInstance and is read back in onCreate. onCreateView then builds the child
 * ChannelFragment and starts an asynchronous fetch of the GroupChannel, whose result fills the
 * header. The settings button opens ChatSettingsFragment with this fragment as its listener, and
 * its callbacks refresh the header and notify the outer listener. onDestroyView clears the views
 * and any pending handler posts, and the fetch callback checks tvChatTitle so a late result is
 * dropped.
 */
package com.pridalor.nm.view.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.chat.listener.ChatSendBirdWrapperFragmentListener;
import com.pridalor.nm.view.chat.listener.ChatSettingsFragmentListener;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.uikit.fragments.ChannelFragment;
import com.sendbird.uikit.interfaces.OnInputTextChangedListener;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class ChatSendBirdWrapperFragment extends ExtFragment implements ChatSettingsFragmentListener {

    /**
     * Set from the arguments in onCreate; it is an empty string when the bundle lacks the key, and
     * null after onDestroyView.
     */
    public String mChannelUrl;
    /**
     * Assigned in onAttach only when the host is a FragmentActivity, otherwise left null; used for
     * localized strings, hiding the keyboard and FragmentUtil calls.
     */
    private FragmentActivity activity;
    private TextView tvChatTitle, tvLastSeen;
    private ImageView ivChatIcon;
    private View ivSettings;
    private ChatSettingsFragment settingsFragment;
    private GroupChannel groupChannel;
    private ChatSendBirdWrapperFragmentListener listener;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; it
     * carries the delayed member-count update and is emptied in onDestroyView.
     */
    private final Handler handler = new Handler();

    public static ChatSendBirdWrapperFragment newInstance(String channelUrl) {
        ChatSendBirdWrapperFragment fragment = new ChatSendBirdWrapperFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelUrl", channelUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mChannelUrl stays null, so getGroupChannel returns at once and the
        // header is never filled.
        if (null != getArguments()) {
            mChannelUrl = getArguments().getString("channelUrl", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // parentView is the inherited root field; it is also passed to Lib.hideSoftKeyboard in
        // onBackPressed and set to null in onDestroyView.
        parentView = inflater.inflate(R.layout.fragment_wrapper_sendbird_chat, container, false);

        tvChatTitle = parentView.findViewById(R.id.tv_chat_title);
        tvLastSeen = parentView.findViewById(R.id.tv_chat_last_seen);
        ivChatIcon = parentView.findViewById(R.id.iv_chat_icon);
        View ivBack = parentView.findViewById(R.id.rl_back);
        ivSettings = parentView.findViewById(R.id.rl_settings);

        // Stays hidden until the fetched channel decides whether a member count or a last-seen
        // time is shown.
        tvLastSeen.setVisibility(View.GONE);

        ivSettings.setOnClickListener(v -> showCustomChannelSettingsFragment());
        ivBack.setOnClickListener(v -> onBackPressed());

        OnInputTextChangedListener hideTypingIndicator = (charSequence, i, i1, i2) -> {

        };

        // Create a new instance of ChannelFragment and add it to the frame layout.
        Fragment fragment = new ChannelFragment.Builder(mChannelUrl)
                .setUseHeader(false)
                .setUseTypingIndicator(false)
                .setInputHint(LocStringUtil.getString(activity, R.string.sb_text_channel_input_text_hint))
                .setOnInputTextChangedListener(hideTypingIndicator)
                .build();
        // After a recreation the child manager restores the earlier ChannelFragment into
        // frame_layout, so adding again would stack a second copy; in that case the fragment built
        // above is simply discarded.
        if (getChildFragmentManager().findFragmentById(R.id.frame_layout) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, fragment, ChannelFragment.class.getCanonicalName())
                    .commit();
        }

        // The fetch is asynchronous, so the view is returned with an empty header that the
        // callback fills later.
        getGroupChannel();
        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the delayed member-count post from getGroupChannel so it cannot run after
        // tvLastSeen is cleared below.
        handler.removeCallbacksAndMessages(null);
        activity = null;
        mChannelUrl = null;
        parentView = null;
        settingsFragment = null;
        tvChatTitle = tvLastSeen = null;
        ivChatIcon = null;
        groupChannel = null;
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        Lib.hideSoftKeyboard(activity, parentView);

        // Removes the child ChannelFragment first (the commit is asynchronous), then
        // FragmentUtil.remove takes this wrapper off the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment channelFragmentParent = getChildFragmentManager().findFragmentById(R.id.frame_layout);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (channelFragmentParent != null) {
            transaction.remove(channelFragmentParent);
        }
        transaction.commit();

        FragmentUtil.remove(activity);
    }

    @Override
    public void onUpdateNameGroup() {
        // Reads the name from the same GroupChannel reference that was handed to the settings
        // fragment through setChannelGroup.
        tvChatTitle.setText(groupChannel.getName());
        if (listener != null) {
            listener.onChannelUpdated();
        }
    }

    @Override
    public void onUpdateCoverGroup(String imageFullPath) {
        Lib.loadImage(ivChatIcon, imageFullPath, true);
        if (listener != null) {
            listener.onChannelUpdated();
        }
    }

    @Override
    public void onBackPressChatSettings() {
        // Closes the settings screen, notifies the listener, then closes this wrapper too, so
        // leaving settings this way also leaves the chat.
        settingsFragment.onBackPressed();
        if (listener != null) {
            listener.onChannelUpdated();
        }
        onBackPressed();
    }

    private void showCustomChannelSettingsFragment() {
        // A new settings fragment is made on each click; registering this as its listener routes
        // its three callbacks back to the methods above.
        settingsFragment = ChatSettingsFragment.newInstance();
        settingsFragment.setListener(this);
        settingsFragment.setChannelGroup(groupChannel);

        FragmentUtil.add(activity, settingsFragment, true);
    }

    public void setListener(ChatSendBirdWrapperFragmentListener listener) {
        this.listener = listener;
    }

    private void getGroupChannel() {
        // Covers both a missing arguments bundle (null) and a bundle without the key (empty
        // string).
        if (mChannelUrl == null || mChannelUrl.isEmpty()) {
            return;
        }
        GroupChannel.getChannel(mChannelUrl, (groupChannel, e) -> {
            // A null title view means onDestroyView has already run, so the late result is
            // ignored.
            if (tvChatTitle == null) {
                return;
            }
            if (e != null) {
                e.printStackTrace();
                return;
            }

            this.groupChannel = groupChannel;
            // Opening the chat marks the whole channel as read.
            groupChannel.markAsRead();
            tvChatTitle.setText(this.groupChannel.getName());

            // Super channels show the member count minus one, excluding the current user: with 5
            // members the line reads "4 " followed by the members label.
            if (this.groupChannel.isSuper()) {
                String coverUrl = this.groupChannel.getCoverUrl();
                if (coverUrl != null && !coverUrl.isEmpty()) {
                    Picasso.get().load(coverUrl).into(ivChatIcon);
                } else {
                    Picasso.get().load(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIcon);
                }
                // When the count minus one is 0 (a single member), the same text is set 500 ms
                // later through the handler; any other count is shown at once.
                if (this.groupChannel.getMemberCount() - 1 == 0) {
                    handler.postDelayed(() -> {
                        // The count is read again when the post runs, so it reflects the channel
                        // at that moment.
                        String membersString = Integer.toString(this.groupChannel.getMemberCount() - 1);
                        tvLastSeen.setText(String.format("%s %s", membersString, LocStringUtil.getString(activity, R.string.MEMBERS_SETTINGS_CHAT_LBL_TAG)));
                        tvLastSeen.setVisibility(View.VISIBLE);
                    }, 500);
                } else {
                    String membersString = Integer.toString(groupChannel.getMemberCount() - 1);
                    tvLastSeen.setText(String.format("%s %s", membersString, LocStringUtil.getString(activity, R.string.MEMBERS_SETTINGS_CHAT_LBL_TAG)));
                    tvLastSeen.setVisibility(View.VISIBLE);
                }
            } else {
                String lastSeen = "";
                Member interlocutor = null;
                // With one member or fewer no interlocutor is searched; otherwise the first member
                // whose user id differs from Globals.loginId is chosen, e.g. members [current
                // user, A, B] give A.
                if (this.groupChannel.getMembers().size() > 1) {
                    for (Member member : this.groupChannel.getMembers()) {
                        if (member.getUserId().equals(Globals.loginId)) {
                            continue;
                        }
                        interlocutor = member;
                        break;
                    }
                }

                // An announcement-style URL or the lack of another member shows the channel cover
                // and hides both the last-seen line and the settings button; this is the only
                // branch that hides settings.
                if (this.groupChannel.getUrl().contains("private_announcement_chat") || interlocutor == null) {
                    String coverUrl = this.groupChannel.getCoverUrl();
                    if (coverUrl != null && !coverUrl.isEmpty()) {
                        Picasso.get().load(coverUrl).into(ivChatIcon);
                    } else {
                        Picasso.get().load(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIcon);
                    }
                    tvLastSeen.setVisibility(View.GONE);
                    ivSettings.setVisibility(View.GONE);
                } else {
                    // Replaces the channel name set above with the other member's nickname.
                    tvChatTitle.setText(interlocutor.getNickname());

                    String coverUrl = interlocutor.getProfileUrl();
                    if (coverUrl != null && !coverUrl.isEmpty()) {
                        Picasso.get().load(coverUrl).into(ivChatIcon);
                    } else {
                        Picasso.get().load(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIcon);
                    }

                    long lastSeenAt = interlocutor.getLastSeenAt();
                    // A lastSeenAt of 0 or less leaves the line hidden; otherwise PrettyTime turns
                    // the timestamp into relative text shown after the last-seen label.
                    if (lastSeenAt > 0) {
                        PrettyTime mPeriod = new PrettyTime();
                        lastSeen = mPeriod.format(new Date(lastSeenAt));
                        tvLastSeen.setText(String.format("%s %s", LocStringUtil.getString(activity, R.string.LAST_SEEN_LBL_TAG), lastSeen));
                        tvLastSeen.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }
}
