// Stand-in for the Sendbird UIKit's adapter.SendBirdUIKitAdapter (not served): what the app hands to SendBirdUIKit.init
// (application id, access token, the user to connect as).
package com.sendbird.uikit.adapter;

import com.sendbird.uikit.interfaces.UserInfo;

public interface SendBirdUIKitAdapter {
    String getAppId();

    String getAccessToken();

    UserInfo getUserInfo();
}
