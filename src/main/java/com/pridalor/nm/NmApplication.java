package com.pridalor.nm;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.sendbird.uikit.SendBirdUIKit;
import com.sendbird.uikit.adapter.SendBirdUIKitAdapter;
import com.sendbird.uikit.interfaces.UserInfo;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class NmApplication extends MultiDexApplication {
    private static LruCache picassoCache;

    public NmApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Globals.init runs before initializeSendBird, which reads Globals.serverApiUrl and the
        // user fields.
        Globals.init(this);
        Branding.init(this);

        setCacheObjectForPicasso();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initializeSendBird(this);
    }

    /**
     * Holds whichever of activityResumed or activityPaused ran last; starts false.
     */
    private static boolean activityVisible; // Variable that will check the current activity state

    public static boolean isActivityVisible() {
        return activityVisible;                     // return true or false
    }

    public static void activityResumed() {
        activityVisible = true;                     // this will set true when activity resumed

    }

    public static void activityPaused() {
        activityVisible = false;                    // this will set false when activity paused
    }

    private void setCacheObjectForPicasso() {
        try {
            Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
            // Kept in a static field so other code can reach it through getPicassoCache.
            picassoCache = new LruCache(getApplicationContext());
            builder.memoryCache(picassoCache);
            // Picasso allows only one singleton; a second call throws, and the catch below
            // swallows it.
            Picasso.setSingletonInstance(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null if setCacheObjectForPicasso failed before the cache was assigned.
     */
    public static LruCache getPicassoCache() {
        return picassoCache;
    }

    public static void initializeSendBird(Context context) {
        // Initialize the UIKit only when an application ID is configured.
        if (!Globals.serverApiUrl.isEmpty()) {
            SendBirdUIKit.init(new SendBirdUIKitAdapter() {
                @Override
                public String getAppId() {
                    return Globals.serverApiUrl;       // Specify your Sendbird application ID.
                }

                @Override
                public String getAccessToken() {
                    return "";                  // Specify your Sendbird access token or null. (Optional)
                }

                @Override
                public UserInfo getUserInfo() {
                    return new UserInfo() {
                        @Override
                        public String getUserId() {
                            // Read on each call, so later changes to Globals are seen by later
                            // calls.
                            return Globals.loginId;           // Specify your user ID.
                        }

                        @Override
                        public String getNickname() {
                            return Globals.userName;         // Specify your user's nickname.
                        }

                        @Override
                        public String getProfileUrl() {
                            return Globals.userProfilePicture;       // Specify your user's profile image URL.
                        }
                    };
                }
            }, context);
        }
    }
}
