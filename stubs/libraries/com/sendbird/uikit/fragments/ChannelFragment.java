// Stand-in for the Sendbird UIKit's fragments.ChannelFragment (not served): a minimal conversation screen over the
// SendBird stand-in's in-memory chat. Views are built in code: an optional header with the channel name, the channel's
// messages (sender and text, own messages on the right), and an input with a send button. Messages from others arrive
// through a ChannelHandler while the fragment is resumed and are marked read.
package com.sendbird.uikit.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.User;
import com.sendbird.uikit.interfaces.OnInputTextChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends Fragment {
    private static final String KEY_CHANNEL_URL = "KEY_CHANNEL_URL";
    private static final String KEY_USE_HEADER = "KEY_USE_HEADER";
    private static final String KEY_USE_TYPING_INDICATOR = "KEY_USE_TYPING_INDICATOR";
    private static final String KEY_INPUT_HINT = "KEY_INPUT_HINT";
    private static final int PAGE = 100;

    private OnInputTextChangedListener inputTextChangedListener;
    private String channelUrl;
    private GroupChannel channel;
    private final List<BaseMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private TextView header;
    private ListView listView;
    private EditText input;
    private Button send;

    public static class Builder {
        private final Bundle args = new Bundle();
        private OnInputTextChangedListener listener;

        public Builder(String channelUrl) {
            args.putString(KEY_CHANNEL_URL, channelUrl);
        }

        public Builder setUseHeader(boolean useHeader) {
            args.putBoolean(KEY_USE_HEADER, useHeader);
            return this;
        }

        /**
         * The in-memory chat carries no typing events, so an indicator would never show: kept as an argument only.
         */
        public Builder setUseTypingIndicator(boolean useTypingIndicator) {
            args.putBoolean(KEY_USE_TYPING_INDICATOR, useTypingIndicator);
            return this;
        }

        public Builder setInputHint(String hint) {
            args.putString(KEY_INPUT_HINT, hint);
            return this;
        }

        public Builder setOnInputTextChangedListener(OnInputTextChangedListener listener) {
            this.listener = listener;
            return this;
        }

        public ChannelFragment build() {
            ChannelFragment fragment = new ChannelFragment();
            fragment.setArguments(args);
            fragment.inputTextChangedListener = listener;
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        channelUrl = args.getString(KEY_CHANNEL_URL);
        int pad = dp(8);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        header = new TextView(requireContext());
        header.setPadding(pad, pad, pad, pad);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.setVisibility(args.getBoolean(KEY_USE_HEADER, true) ? View.VISIBLE : View.GONE);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(requireContext());
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(requireContext());
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setPadding(pad, pad, pad, pad);
        input = new EditText(requireContext());
        input.setHint(args.getString(KEY_INPUT_HINT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                send.setEnabled(s.toString().trim().length() > 0);
                if (inputTextChangedListener != null) {
                    inputTextChangedListener.onInputTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        send = new Button(requireContext());
        send.setText(android.R.string.ok);
        send.setEnabled(false);
        send.setOnClickListener(v -> sendMessage());
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadChannel();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        SendBird.addChannelHandler(handlerId(), new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                if (baseChannel.getUrl().equals(channelUrl)) {
                    loadMessages();
                    if (channel != null) {
                        channel.markAsRead();
                    }
                }
            }

            @Override
            public void onChannelChanged(BaseChannel baseChannel) {
                if (baseChannel.getUrl().equals(channelUrl) && header != null) {
                    header.setText(baseChannel.getName());
                }
            }
        });
        if (channel != null) {
            loadMessages();
            channel.markAsRead();
        }
    }

    @Override
    public void onPause() {
        SendBird.removeChannelHandler(handlerId());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        header = null;
        listView = null;
        input = null;
        send = null;
        super.onDestroyView();
    }

    private String handlerId() {
        return "CHANNEL_FRAGMENT_" + channelUrl;
    }

    private void loadChannel() {
        if (channelUrl == null || channelUrl.isEmpty()) {
            return;
        }
        GroupChannel.getChannel(channelUrl, (groupChannel, e) -> {
            if (e != null || header == null) {
                if (e != null) {
                    e.printStackTrace();
                }
                return;
            }
            channel = groupChannel;
            header.setText(groupChannel.getName());
            loadMessages();
            groupChannel.markAsRead();
        });
    }

    private void loadMessages() {
        if (channel == null) {
            return;
        }
        channel.getPreviousMessagesByTimestamp(Long.MAX_VALUE, PAGE, (list, e) -> {
            if (e != null) {
                e.printStackTrace();
                return;
            }
            messages.clear();
            messages.addAll(list);
            adapter.notifyDataSetChanged();
            if (listView != null && !messages.isEmpty()) {
                listView.setSelection(messages.size() - 1);
            }
        });
    }

    private void sendMessage() {
        if (channel == null || input == null) {
            return;
        }
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        send.setEnabled(false);
        channel.sendUserMessage(text, (message, e) -> {
            if (e != null) {
                e.printStackTrace();
                if (send != null) {
                    send.setEnabled(true);
                }
                return;
            }
            if (input != null) {
                input.setText("");
            }
            loadMessages();
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int pad = dp(8);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            BaseMessage m = messages.get(position);
            User sender = m.getSender();
            User me = SendBird.getCurrentUser();
            boolean mine = me != null && sender != null && me.getUserId().equals(sender.getUserId());
            row.setGravity(mine ? Gravity.END : Gravity.START);
            String name = sender == null ? "" : sender.getNickname();
            row.setText(mine || name == null || name.isEmpty() ? m.getMessage() : name + "\n" + m.getMessage());
            return row;
        }
    }
}
