// Stand-in for the Sendbird UIKit's interfaces.UserInfo (not served): who the app connects as (id, nickname, picture),
// read by the UIKit stand-in's SendBirdUIKit.connect.
package com.sendbird.uikit.interfaces;

public interface UserInfo {
    String getUserId();

    String getNickname();

    String getProfileUrl();
}
