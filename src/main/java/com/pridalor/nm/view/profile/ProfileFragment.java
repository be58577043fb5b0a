/*
 * Builds the profile screen: it asks the server for the member's profile, fills fixed rows and a
 * sorted list of options from the reply, and shows app and server version text. Tapping the photo
 * area starts a picture upload through UploadPictureHelper; the returned URL is sent to the server
 * as a profile update, and on success it is saved in Globals, pushed to SendBird and announced
 * with a local broadcast. Both requests go through the shared serviceApiHelper field, which
 * onDestroy stops. The activity field set in onAttach is used by nearly every step, so the view
 * and network work assume the fragment is attached.
 */
package com.pridalor.nm.view.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.ProfileMessage;
import com.pridalor.nm.model.message.UpdateMemberInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.pridalor.nm.view.commons.listener.OnPictureUploadedListener;
import com.pridalor.nm.view.profile.adapter.ProfileOptionsListAdapter;
import com.sendbird.uikit.SendBirdUIKit;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  This Fragment handles the Profile Display
 */
public class ProfileFragment extends ExtFragment {

    // Fields
    public String titleStr = null;

    // View Items
    private ImageView profileImage;
    /**
     * Text views found once in onCreateView and filled later by onResponseSetFields.
     */
    private TextView tvAppName;
    private TextView mTvVersion;
    private TextView tvServerVersion;

    // Local Fields
    private FragmentActivity activity = null;
    /**
     * Holds whichever request was enqueued last: getProfileInfo and sendImageToServerAndNotify
     * both overwrite it, so onDestroy can only stop that most recent call.
     */
    private ServiceApiHelper serviceApiHelper = null;

    /**
     * @return Will return the instance of the ProfileFragment with the corresponded parameters
     */
    public static ProfileFragment newInstance() {
        // No arguments are stored, unlike fragments that read a title from their Bundle; the title
        // is set from a string resource in onCreateView.
        return new ProfileFragment();
    }

    /**
     * Will init the view
     * @param inflater Is used to inflate the content of the view
     * @param container Is the main fragment container
     * @param savedInstanceState Is the state of the fragment
     * @return The instance of the parentView that contains all the view we want to display
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        parentView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Progress starts here and is cleared by onReady at the end of onResponseSetFields, or by
        // onFailure if the request fails.
        onProgress();
        profileImage = (ImageView) parentView.findViewById(R.id.iv_member_profile);
        tvAppName = (TextView) parentView.findViewById(R.id.tv_app_name);
        mTvVersion = (TextView) parentView.findViewById(R.id.tv_version);
        tvServerVersion = (TextView) parentView.findViewById(R.id.tv_server_version);
        View parentPhotoView = parentView.findViewById(R.id.parent_photo);

        // Relies on activity having been set by onAttach, which the fragment lifecycle runs before
        // onCreateView.
        titleStr = LocStringUtil.getString(activity, R.string.PROFILE_TAG);
        changeTitleToolbar(titleStr);
        // The request is asynchronous, so the view is returned before any profile data arrives;
        // the reply fills views found through parentView.
        getProfileInfo();
        // OnOneClickListener is used so a quick double tap does not open two picture pickers.
        parentPhotoView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                changeProfile();
            }
        });
        return parentView;
    }

    /**
     * Initiate the context and analysis it
     * @param context  Is the main context of the caller parent
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity is kept; any other context leaves activity null, and later calls
        // that pass it would get null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Will release the resources and null the pointers
     */
    @Override
    public void onDestroy() {
        // Stops the pending request so its callback does not run against views of a destroyed
        // fragment.
        if (serviceApiHelper != null) {
            serviceApiHelper.stopCall();
        }
        // Must run before activity is nulled, because the helper is looked up with that same
        // activity.
        UploadPictureHelper.getInstance(activity).onStop();
        serviceApiHelper = null;
        titleStr = null;
        activity = null;
        super.onDestroy();
    }

    /**
     * When on back button it will remove the fragment from the container
     */
    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Will re-apply the branding to the inflated body
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        // Applies branding on top of what the base class does; initBranding currently changes no
        // views.
        initBranding();
    }

    /**
     * Lets the user pick a new picture and uploads it as the profile image
     */
    private void changeProfile() {
        try {
            // The listener drives the whole flow: onProgress shows a spinner, onPictureUploaded
            // hands the URL on, and onError shows the error dialog.
            UploadPictureHelper.getInstance(activity).uploadProfilePicture(new OnPictureUploadedListener() {
                @Override
                public void onProgress() {
                    Lib.ShowProgress(activity);
                }

                @Override
                public void onPictureUploaded(String photoUrl) {
                    // The picture is only stored locally; the server still has to accept the new
                    // URL, so the spinner stays up until the SendBird update finishes or fails.
                    sendImageToServerAndNotify(photoUrl);
                }

                @Override
                public void onError() {
                    // onFailure removes the progress shown in onProgress and shows the generic
                    // error alert.
                    onFailure();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method will handle the http request of profile change image and notify (sendbird) on it
     * @param photoUrl is the uploaded photo
     */
    private void sendImageToServerAndNotify(String photoUrl) {
        // Uses the same profile update message type as other member updates, built here from the
        // photo URL alone.
        RequestObject requestObject = new RequestObject(UpdateMemberInfoMessage.create(photoUrl), Constants.MsgTypeProfileUpdate);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                // Local state and SendBird change only after the server confirms the update;
                // either failure path leaves the old picture in place.
                onSuccessUpdateImage(photoUrl);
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
     * This method will handle the GetProfileInfo http request
     */
    private void getProfileInfo() {
        // Asks for profile fields; the reply is parsed only in onResponseSetFields, and both
        // failure callbacks end in onFailure.
        RequestObject requestObject = new RequestObject(ProfileMessage.create(), Constants.MsgTypeProfileFields);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onResponseSetFields(jsonObject);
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
     * This method will handle the local profile picture update in case of success call when executing the change profile picture http post
     * @param photoUrl is the uploaded photo
     */
    private void onSuccessUpdateImage(String photoUrl) {
        // Saved first so Globals holds the new picture before SendBird and the image view read it.
        Globals.saveProfilePicture(activity, photoUrl);

        // update the sendbird image
        SendBirdUIKit.connect((user, e) -> {
            // On a connect error the progress is removed and the SendBird profile is left as it
            // was; the local save above is kept.
            if (e != null) {
                // Handle error.
                e.printStackTrace();
                Lib.RemoveProgress();
                return;
            }
            // Name and picture are read from Globals when the callback runs, not taken from
            // photoUrl.
            SendBirdUIKit.updateUserInfo(Globals.userName, Globals.userProfilePicture, e1 -> {
                if (e1 != null) {
                    e1.printStackTrace();
                }
                Lib.RemoveProgress();
                // The connection is opened only for this update, so it is closed after the update
                // whether or not it succeeded.
                SendBirdUIKit.disconnect(null);// close this connection
            });
        });

        // Runs right away, without waiting for SendBird, so the new picture shows at once.
        Lib.loadImage(profileImage, Globals.userProfilePicture, true);

        // notify the fragment for changing dp
        Intent msgIntent = new Intent("MSG_PROFILE_CHANGED");
        // A local broadcast lets other screens in this app listening for MSG_PROFILE_CHANGED
        // reload the picture.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(msgIntent);
    }

    /**
     * This method will handle the getProfileInfo response
     * expected response format:
     *
     *   {
     *       "ProfileData":{
     *                       "Profile":{
     *                                   "Address1":  {"Icon": "","Value": ""},
     *                                   "Email":     {"Icon": "","Value": "user@mail.example"},
     *                                   "FullName":  {"Icon": "","Value": "Demo Demo Demo"},
     *                                   .....
     *                       },
     *                       "Options":[
     *                               {
     *                                   "Label":"Expense, Travel & Corporate Cards",
     *                                   "Value":"Expense, Travel & Corporate Cards"
     *                               },
     *
     *                       ]
     *       }
     *  }
     *  @param resJsonObj in the http response we have a JSONObject that contains a whole array, but additional fields.
     */
    private void onResponseSetFields(JSONObject resJsonObj) {
        try {
            // If ProfileData is missing, nothing is filled, not even the version rows, and only
            // onReady runs.
            if (resJsonObj.has("ProfileData")) {//first definition
                JSONObject profileData = resJsonObj.getJSONObject("ProfileData");
                if (profileData.has("Profile")) {//second
                    JSONObject profileObj = profileData.getJSONObject("Profile");
                    // Each field follows the same pattern: Value goes into its text view through
                    // LocStringUtil, and a non-empty Icon is loaded into its image view with
                    // Picasso. A missing key leaves the layout's default content.
                    if (profileObj.has("FullName")) {//1
                        JSONObject fullnameObj = profileObj.getJSONObject("FullName");
                        TextView tv = parentView.findViewById(R.id.tvName);
                        ImageView iv = parentView.findViewById(R.id.ivName);
                        if (fullnameObj.has("Value")) {
                            tv.setText(LocStringUtil.getString(activity,fullnameObj.getString("Value")));
                        }
                        if (fullnameObj.has("Icon") && !fullnameObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(fullnameObj.getString("Icon")).into(iv);
                        }
                    }
                    if (profileObj.has("ID")) {//2
                        JSONObject userIdObj = profileObj.getJSONObject("ID");
                        TextView tv = parentView.findViewById(R.id.tvId);
                        ImageView iv = parentView.findViewById(R.id.ivId);
                        if (userIdObj.has("Value")) {
                            tv.setText(LocStringUtil.getString(activity,userIdObj.getString("Value")));
                        }
                        if (userIdObj.has("Icon") && !userIdObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(userIdObj.getString("Icon")).into(iv);
                        }
                    }
                    if (profileObj.has("PostalCode")) {//3
                        JSONObject postalCodeObj = profileObj.getJSONObject("PostalCode");
                        TextView tv = parentView.findViewById(R.id.tvPostalCode);
                        ImageView iv = parentView.findViewById(R.id.ivPostalCode);
                        if (postalCodeObj.has("Value")) {
                            tv.setText(LocStringUtil.getString(activity,postalCodeObj.getString("Value")));
                        }
                        if (postalCodeObj.has("Icon") && !postalCodeObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(postalCodeObj.getString("Icon")).into(iv);
                        }
                    }
                    if (profileObj.has("Country")) {//4
                        JSONObject countryObj = profileObj.getJSONObject("Country");
                        TextView tv = parentView.findViewById(R.id.tvCountry);
                        ImageView iv = parentView.findViewById(R.id.ivCountry);
                        if (countryObj.has("Value")) {
                            tv.setText(LocStringUtil.getString(activity,countryObj.getString("Value")));
                        }
                        if (countryObj.has("Icon") && !countryObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(countryObj.getString("Icon")).into(iv);
                        }
                    }
                    if (profileObj.has("Email")) {//5
                        JSONObject emailObj = profileObj.getJSONObject("Email");
                        TextView tv = parentView.findViewById(R.id.tvEmail);
                        ImageView iv = parentView.findViewById(R.id.ivEmail);
                        if (emailObj.has("Value")) {
                            tv.setText(LocStringUtil.getString(activity,emailObj.getString("Value")));
                        }
                        if (emailObj.has("Icon") && !emailObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(emailObj.getString("Icon")).into(iv);
                        }
                    }
                    if (profileObj.has("Telephone")) {//6
                        JSONObject phoneObj = profileObj.getJSONObject("Telephone");
                        TextView tv = parentView.findViewById(R.id.tvPhone);
                        ImageView iv = parentView.findViewById(R.id.ivPhone);
                        if (phoneObj.has("Value")) {
                            tv.setText(LocStringUtil.getString(activity,phoneObj.getString("Value")));
                        }
                        if (phoneObj.has("Icon") && !phoneObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(phoneObj.getString("Icon")).into(iv);
                        }
                    }
                    // Unlike the other fields, the URL text is shown as is, not passed through
                    // LocStringUtil, and is styled as a link in every case.
                    if (profileObj.has("WebURL")) {//7
                        JSONObject urlObj = profileObj.getJSONObject("WebURL");
                        TextView tv = parentView.findViewById(R.id.tvURL);
                        ImageView iv = parentView.findViewById(R.id.ivURL);
                        if (urlObj.has("Value")) {
                            String str = urlObj.getString("Value");
                            tv.setText(str);
                            tv.setTextColor(Branding.clientColorLinkFont);
                            Lib.setUnderlineInTextView(tv);
                            // The tap handler is only attached for a valid URL, so other text
                            // looks like a link but does nothing when tapped.
                            if (Lib.isValidUrl(str)) {//check whether the str is url or something else
                                 // open the link when the user taps it
                                 tv.setOnClickListener(v -> Lib.openURL(activity, str));
                             }
                        }
                        if (urlObj.has("Icon") && !urlObj.getString("Icon").isEmpty()) {
                            Picasso.get().load(urlObj.getString("Icon")).into(iv);
                        }
                    }
                    // If ProfileImage is present with an empty Value, no image is loaded here; if
                    // the key is absent, the picture already stored in Globals is shown.
                    if (profileObj.has("ProfileImage")) {//8
                        JSONObject imageObj = profileObj.getJSONObject("ProfileImage");

                        if (imageObj.has("Value") && !imageObj.getString("Value").isEmpty()) {
                            Globals.saveProfilePicture(activity,imageObj.getString("Value"));
                            // load the profile image
                            Lib.loadImage(profileImage, Globals.userProfilePicture);
                        }
                    } else {
                        // load the profile image
                        Lib.loadImage(profileImage, Globals.userProfilePicture);
                    }
                }
                // Options drive a RecyclerView; each entry may hold its own nested Options array,
                // which opens a sub-screen instead of an action.
                if (profileData.has("Options")) {
                    JSONArray arrTmp = profileData.getJSONArray("Options");// get  the array of values
                    // SORTING AN ARRAY
                    ArrayList<JSONObject> jSONObjectList = Lib.copyToJsonArrayList(arrTmp);
                    // Entries are ordered by Sequence read as a string and parsed, e.g. "1" before
                    // "2". If either entry lacks it or it does not parse, the pair counts as equal
                    // and keeps its order, since Collections.sort is stable.
                    Collections.sort(jSONObjectList, new Comparator<JSONObject>() {
                        private static final String KEY_NAME = "Sequence";
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            int key1;
                            int key2;

                            try {
                                key1 = Integer.parseInt(a.getString(KEY_NAME));
                                key2 = Integer.parseInt(b.getString(KEY_NAME));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                            return key1 - key2;
                        }
                    });
                    //setup recyclerView
                    RecyclerView options_rv = parentView.findViewById(R.id.rv_data_options);
                    // Fixed size and no nested scrolling suit a list shown inside an outer
                    // scrolling layout, where the parent scrolls and the list only lays out its
                    // rows.
                    options_rv.setHasFixedSize(true);
                    ViewCompat.setNestedScrollingEnabled(options_rv, false);
                    LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
                    options_rv.setLayoutManager(linearLayout);
                    ProfileOptionsListAdapter dataSettingsAdapter = new ProfileOptionsListAdapter(jSONObjectList, activity);
                    // On tap, Value becomes the label, and Action and SubAction default to empty
                    // strings. Any exception here, such as a host that is not a StartupActivity,
                    // is caught and only printed.
                    dataSettingsAdapter.setListener(option -> {
                        try {
                            String label = "";
                            if (option.has("Value")) {
                                label = option.getString("Value");
                            }
                            String action = "";
                            if (option.has("Action")) {
                                action = option.getString("Action");
                            }
                            String subaction = "";
                            if (option.has("SubAction")) {
                                subaction = option.getString("SubAction");
                            }
                            JSONArray optionTmp = null;
                            if (option.has("Options")) {
                                optionTmp = option.getJSONArray("Options");// get  the array of values
                            }
                            // An entry without nested Options runs its action through the host
                            // activity; one with them pushes ProfileOptionsFragment with that
                            // array, added to the back stack.
                            if (optionTmp == null) {
                                ((StartupActivity) activity).goToAction(action, subaction, null, label, null);
                            } else {
                                FragmentUtil.add(activity, ProfileOptionsFragment.newInstance(label, optionTmp), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    options_rv.setAdapter(dataSettingsAdapter);
                }

                // Version
                String versionName = "";
                // A failed package lookup leaves versionName empty, so the text still shows, e.g.
                // "v r (45)".
                try {
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvAppName.setText(Branding.aboutAppName);
                // Version text joins name, server letter and code, e.g. versionName "2.3",
                // getServerType "r", version code 45 gives "v 2.3r (45)".
                mTvVersion.setText(String.format("v %s%s (%s)", versionName,getServerType(), Lib.getVersionCode(activity)));

                // Server Version
                String serverVersion = Globals.VERSION_STRING_EXTENDED;
                // Combines version and database name, e.g. "1.0" and "MAIN" give "1.0 MAIN"; an
                // empty version gives just "MAIN"; an empty name keeps the version alone.
                String dbName = Globals.VERSION_DATABASE_NAME;
                if (!dbName.isEmpty()) {
                    if (!serverVersion.isEmpty()) {
                        serverVersion = serverVersion + " " + dbName;
                    } else {
                        serverVersion = dbName;
                    }
                }
                // When both are empty the view keeps its visibility from the layout.
                if (!serverVersion.isEmpty()) {
                    tvServerVersion.setVisibility(View.VISIBLE);
                    tvServerVersion.setText(serverVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure();
        }
        onReady();
    }

    /**
     * This method will be called when we got an error from the http response (show the alert, remove progress)
     */
    private void onFailure() {
        // Also called from the catch in onResponseSetFields, which then calls onReady again, so
        // onReady may run twice; any exception here is swallowed so a failure path cannot crash.
        try {
            onReady();
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(activity, null, false);
        }catch (Exception ignored){}
    }

    /**
     * Will determinate the server type based on hardcoded values (and domains)
     * @return The corresponding labelto be dispalyed
     */
    private String getServerType() {
        // Picks a one-letter tag from Branding.hostStr by substring match: "p" for the first host,
        // "t" for the second, else "r". The first match wins.
        String serverTypeN = "r";
        String hostStr = Branding.hostStr;
        if (hostStr.contains("https://prod-clone.appvendor.example")) {
            serverTypeN = "p";
        } else if (hostStr.contains("https://staging.appvendor.example")) {
            serverTypeN = "t";
        }
        return serverTypeN;
    }


    // hook for applying branding colors to the views
    private void initBranding() {
        //We dont need to update the initialized colors
    }
}
