// Stand-in for the Sendbird UIKit's SendBirdUIKit (not served): init with the app's adapter, connect as the adapter's
// user, update that user's nickname and picture, disconnect; all through the SendBird stand-in's in-memory chat.
package com.sendbird.uikit;

import android.content.Context;

import com.sendbird.android.SendBird;
import com.sendbird.uikit.adapter.SendBirdUIKitAdapter;
import com.sendbird.uikit.interfaces.UserInfo;

public class SendBirdUIKit {
    private static SendBirdUIKitAdapter adapter;

    private SendBirdUIKit() {
    }

    public static void init(SendBirdUIKitAdapter uikitAdapter, Context context) {
        adapter = uikitAdapter;
        SendBird.init(uikitAdapter.getAppId(), context.getApplicationContext());
    }

    /**
     * Connects as the adapter's user; a nickname or picture set there is applied to the user once connected.
     */
    public static void connect(SendBird.ConnectHandler handler) {
        if (adapter == null) {
            SendBird.connect(null, null, handler);
            return;
        }
        UserInfo info = adapter.getUserInfo();
        SendBird.connect(info.getUserId(), adapter.getAccessToken(), (user, e) -> {
            if (e != null) {
                handler.onConnected(null, e);
                return;
            }
            String nickname = info.getNickname();
            String profileUrl = info.getProfileUrl();
            boolean nickChanged = nickname != null && !nickname.isEmpty() && !nickname.equals(user.getNickname());
            boolean picChanged = profileUrl != null && !profileUrl.isEmpty() && !profileUrl.equals(user.getProfileUrl());
            if (nickChanged || picChanged) {
                SendBird.updateCurrentUserInfo(nickChanged ? nickname : null, picChanged ? profileUrl : null,
                        e1 -> handler.onConnected(user, e1));
            } else {
                handler.onConnected(user, null);
            }
        });
    }

    public static void updateUserInfo(String nickname, String profileUrl, SendBird.UserInfoUpdateHandler handler) {
        SendBird.updateCurrentUserInfo(nickname, profileUrl, handler);
    }

    public static void disconnect(SendBird.DisconnectHandler handler) {
        SendBird.disconnect(handler);
    }
}
