package com.pridalor.nm.view;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.FileLocationHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MediaDownloadExtras;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.message.CopyMessage;
import com.pridalor.nm.model.message.InviteMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.IntentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomToastCopy;
import com.pridalor.nm.view.medias.listener.MediaGridViewListener;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the share, post, copy, download and view actions for media and invitations, and reports
 * each to the server.
 */
public class StartupActivity extends AppCompatActivity {

    private ServiceApiHelper serviceApiHelperInviteMessage;
    private FileLocationHelper observer;
    /**
     * The open send-to-chat sheet; reset to null once dismissed.
     */
    private CustomBottomSheetGenericView bottomSheetDialog;

    /**
     * Location of the last image or GIF saved by onDownload.
     */
    private Uri fileImageUri;

    public interface OnShareListener {
        void onSuccessShare(JSONObject responseObj, InvitationItem invitationItem);
    }

    public void onShare(HashMap<String, Object> params, Fragment onCloseFragment, boolean close, boolean goHome, MediaGridViewListener mediaGridViewListener, Integer isHandDelivered, OnShareListener listenerShare) {
        InvitationItem invitationItem = null;
        Calendar reminderScheduleDateTime = null;
        // Keys absent from params leave these at -1, "-1" or null.
        int method = -1;
        int methodApp = -1;
        String memberId = "-1";
        String templateId = "-1";
        CustomMsg mCustomMsg = null;
        String emailId = null;
        String telephoneId = null;
        JSONArray templateIds = null;


        if (params != null) {
            if (params.containsKey("reminderScheduleDateTime")) {
                reminderScheduleDateTime = (Calendar) params.get("reminderScheduleDateTime");
            }
            if (params.containsKey("method")) {
                // The value must be an Integer; the cast unboxes it and fails on null or on
                // another type.
                method = (int) params.get("method");
            }
            if (params.containsKey("methodApp")) {
                methodApp = (int) params.get("methodApp");
            }
            if (params.containsKey("invitationItem")) {
                invitationItem = (InvitationItem) params.get("invitationItem");
            }
            if (params.containsKey("memberId")) {
                memberId = (String) params.get("memberId");
            }
            if (params.containsKey("templateId")) {
                templateId = (String) params.get("templateId");
            }
            if (params.containsKey("mCustomMsg")) {
                mCustomMsg = (CustomMsg) params.get("mCustomMsg");
            }
            if (params.containsKey("emailId") && params.get("emailId") != null) {
                emailId = (String) params.get("emailId");
            }
            if (params.containsKey("telephoneId") && params.get("telephoneId") != null) {
                telephoneId = (String) params.get("telephoneId");
            }
            if (params.containsKey("templateIds") && params.get("templateIds") != null) {
                templateIds = (JSONArray) params.get("templateIds");
            }
        }


        RequestObject requestObject;

        // A templateIds array takes precedence; templateId is then ignored.
        if (templateIds != null) {
            requestObject = new RequestObject(InviteMessage.create(invitationItem, memberId,
                    reminderScheduleDateTime, method, methodApp, templateIds,
                    mCustomMsg, isHandDelivered, emailId, telephoneId), 5);
        } else {
            requestObject = new RequestObject(InviteMessage.create(invitationItem, memberId,
                    reminderScheduleDateTime, method, methodApp, templateId,
                    mCustomMsg, isHandDelivered, emailId, telephoneId), 5);
        }


        // Effectively final copy so the anonymous callback can capture it.
        InvitationItem finalInvitationItem = invitationItem;
        serviceApiHelperInviteMessage = ServiceApiHelper.getInstance(this);
        serviceApiHelperInviteMessage.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responseObj) {
                final String methodTag;

                // Sent before any parsing, so listeners refresh on every successful response, even
                // if the steps below throw.
                Intent intent = new Intent("MSG_CONTENT_CHANGED");
                LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(intent);

                String onFinishedAction = null;
                String msg = null;
                try {
                    // An empty OnFinishedAction counts as absent.
                    if (responseObj.has("OnFinishedAction") && responseObj.getString("OnFinishedAction").length() > 0) {
                        onFinishedAction = responseObj.getString("OnFinishedAction");
                    }
                    if (responseObj.has("Text")) {
                        msg = responseObj.getString("Text");
                    }
                } catch (JSONException e) {
                    // On a parse error no action is run, but a Text already read is kept.
                    onFinishedAction = null;
                }

                try {
                    // Only one of Sms, Email or a plain Text dialog is handled per response, in
                    // that order.
                    if (responseObj.has("Sms")) {
                        try {
                            // MethodApp present means a chat app with a confirmation sheet; absent
                            // means a native SMS.
                            if (responseObj.has("MethodApp")) {
                                JSONArray smsmsgArray = responseObj.getJSONArray("Sms");
                                // An empty Sms array shows nothing and falls through to
                                // navigation. Only the first entry is used.
                                if (smsmsgArray.length() > 0) {
                                    JSONObject smsMsgObject = smsmsgArray.getJSONObject(0);

                                    String originalMsgObject = smsMsgObject.getString("SmsText");

                                    // a trailing '#' is stripped from the SMS text
                                    String newMsgObject = originalMsgObject;
                                    // An empty SmsText makes charAt(-1) throw. The outer catch
                                    // then skips the navigation and the share listener.
                                    if (originalMsgObject.charAt(originalMsgObject.length() - 1) == '#') {
                                        newMsgObject = originalMsgObject.substring(0, originalMsgObject.length() - 1);
                                    }

                                    // Turns the two-character sequence backslash-n into a real
                                    // line break, e.g. "Hi\\nBye" becomes two lines.
                                    final String smsText = newMsgObject.replace("\\n", "\n");
                                    final String smsPhoneNumbers = smsMsgObject.getString("SmsPhoneNumbers");

                                    final int methodAppId = responseObj.getInt("MethodApp");
                                    methodTag = SendFragment.getStringFromSendToMethodTag(StartupActivity.this, methodAppId);

                                    String dialogTitle = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SHARE_TO_LBL_MSG), methodTag);
                                    String sharedBtnTitle = LocStringUtil.getString(StartupActivity.this, R.string.START_LBL_TAG) + " " + methodTag;
                                    String msgText = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SEND_TO_CHAT_DIALOG_MSG), methodTag);


                                    // Copied before the sheet opens, so the text can be pasted in
                                    // the chat app.
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(StartupActivity.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("text", smsText);
                                    if (clipboard != null) {
                                        clipboard.setPrimaryClip(clip);
                                    }

                                    View view = (StartupActivity.this.getLayoutInflater()).inflate(R.layout.view_send_to_chat, null);
                                    TextView msgTexView = view.findViewById(R.id.send_to_chat_msg_text);
                                    msgTexView.setText(msgText);
                                    TextView sendTextText = view.findViewById(R.id.send_to_chat_sms_text);
                                    sendTextText.setText(smsText);

                                    Button startBtn = view.findViewById(R.id.send_to_chat_start_btn);
                                    ViewCompat.setBackgroundTintList(startBtn, ColorStateList.valueOf(Branding.clientColor));
                                    startBtn.setText(sharedBtnTitle);
                                    startBtn.setOnClickListener(new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View v) {
                                            try {
                                                // The chat app is launched through the first
                                                // Globals.methodsSequence entry whose MethodApp
                                                // matches. With no match nothing launches, yet the
                                                // sheet is still dismissed.
                                                onSendDetailSampleHandDeliver(responseObj, isHandDelivered);
                                                for (JSONObject mJSONObject : Globals.methodsSequence) {
                                                    if (methodAppId == mJSONObject.getInt("MethodApp")) {
                                                        IntentUtil.sendMessage(StartupActivity.this, mJSONObject, smsText, smsPhoneNumbers);
                                                        break;
                                                    }
                                                }


                                                bottomSheetDialog.dismiss();
                                                bottomSheetDialog = null;
                                            } catch (Exception e) {
                                                // Any failure here takes the same path as a failed
                                                // request: error dialog, and close if asked.
                                                onShareFailure(mediaGridViewListener, close);
                                            }
                                        }
                                    });

                                    Button cancelBtn = view.findViewById(R.id.send_to_chat_cancel_btn);
                                    cancelBtn.setText(LocStringUtil.getString(StartupActivity.this, R.string.CANCEL_SHARING_LBL_TAG));
                                    cancelBtn.setOnClickListener(new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View v) {
                                            try {
                                                bottomSheetDialog.dismiss();
                                                bottomSheetDialog = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // The sheet is assigned after both listeners are built. They
                                    // read the field only at click time, so it is set by then.
                                    bottomSheetDialog = new CustomBottomSheetGenericView(StartupActivity.this, dialogTitle, view);
                                    // show() does not block: the navigation and share listener
                                    // below run at once, while the sheet is still open and before
                                    // the user picks Start or Cancel.
                                    bottomSheetDialog.show();
                                }
                            } else {

                                JSONArray smsmsgArray = responseObj.getJSONArray("Sms");
                                // SmsFirstTimeMsg is required on this path. Without it the
                                // JSONException is caught below, nothing is sent, but the
                                // navigation still runs.
                                String smsMsg = responseObj.getString("SmsFirstTimeMsg");

                                String smsText = smsmsgArray.getJSONObject(0).getString("SmsText").replace("\\n", "\n");
                                final String smsPhoneNumbers = smsmsgArray.getJSONObject(0).getString("SmsPhoneNumbers");

                                // The first send asks for confirmation. Yes clears the flag in
                                // memory and in "Preferences", so later sends go straight out. No
                                // leaves it set, so the question comes back next time.
                                if (Globals.firstTimeSendSms) {

                                    Lib.ShowAlertDialog(StartupActivity.this, "", smsMsg, LocStringUtil.getString(StartupActivity.this, R.string.YES_LBL_TAG), LocStringUtil.getString(StartupActivity.this, R.string.NO_LBL_TAG),
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    onSendDetailSampleHandDeliver(responseObj, isHandDelivered);
                                                    SharedPreferences.Editor sps = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                                                    sps.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);
                                                    Globals.firstTimeSendSms = false;
                                                    // apply() writes in the background;
                                                    // Globals.firstTimeSendSms is already false in
                                                    // memory above.
                                                    sps.apply();
                                                    SmsUtil.sendSmsMsg(StartupActivity.this, smsPhoneNumbers, smsText);
                                                    ((Dialog) v.getTag()).cancel();
                                                }
                                            },
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    ((Dialog) v.getTag()).cancel();
                                                }
                                            }
                                    );
                                } else {
                                    onSendDetailSampleHandDeliver(responseObj, isHandDelivered);
                                    SmsUtil.sendSmsMsg(StartupActivity.this, smsPhoneNumbers, smsText);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseObj.has("Email")) {

                        try {
                            JSONObject emailMsg = responseObj.getJSONObject("Email");

                            // Missing email fields are passed as empty strings.
                            String emailSubject = "";
                            String emailAddress = "";
                            String emailText = "";

                            if (emailMsg.has("EmailSubject")) {
                                emailSubject = emailMsg.getString("EmailSubject");
                            }
                            if (emailMsg.has("EmailAddress")) {
                                emailAddress = emailMsg.getString("EmailAddress");
                            }
                            if (emailMsg.has("EmailText")) {
                                emailText = emailMsg.getString("EmailText").replace("\\n", "\n");
                            }

                            // Delivery is recorded before MethodApp is read, so a missing
                            // MethodApp still leaves the record made but opens no app.
                            onSendDetailSampleHandDeliver(responseObj, isHandDelivered);

                            int methodAppId = responseObj.getInt("MethodApp");
                            for (JSONObject mJSONObject : Globals.methodsSequence) {
                                if (methodAppId == mJSONObject.getInt("MethodApp")) {
                                    // Entries of Type "email" use the mail intent; any other type
                                    // goes through IntentUtil.
                                    if (mJSONObject.getString("Type").equals("email")) {
                                        Lib.sendEmailIntent(StartupActivity.this, emailAddress, emailSubject, emailText);
                                    } else {
                                        IntentUtil.sendMessage(StartupActivity.this, mJSONObject, emailAddress, emailSubject, emailText);
                                    }
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else{
                        // The plain message is shown only when no OnFinishedAction follows, since
                        // that action navigates away.
                        if(msg != null && msg.length() > 0 && onFinishedAction == null){
                            Lib.ShowAlertDialog(StartupActivity.this, "", msg, LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((Dialog) v.getTag()).cancel();
                                }
                            });
                        }
                    }

                    // A server OnFinishedAction overrides the goHome and close flags and skips
                    // mediaGridViewListener.onClosedView().
                    if (onFinishedAction != null) {
                        goHome();
                        goToAction(onFinishedAction, null, null, null, null);
                    } else {
                        if (mediaGridViewListener != null) {
                            mediaGridViewListener.onClosedView();
                        }
                        if (goHome) {
                            goHome();
                            // This return means listenerShare is not called when goHome is set and
                            // no OnFinishedAction came back.
                            return;
                        } else if (close) {
                            onBackPressed();
                        }
                    }

                    if(listenerShare!=null){
                        listenerShare.onSuccessShare(responseObj, finalInvitationItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMsgFailure(String errorMsg) {
                // Server-reported and HTTP failures are handled the same way.
                onShareFailure(mediaGridViewListener, close);
            }

            @Override
            public void onHttpFailure() {
                onShareFailure(mediaGridViewListener, close);
            }
        });
    }

    /**
     * Acts only while the app is visible; otherwise the failure is dropped. Exceptions are
     * swallowed so the callback never throws.
     */
    private void onShareFailure(MediaGridViewListener mediaGridViewListener, boolean close){
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(this, null, false);
                if (mediaGridViewListener != null) {
                    mediaGridViewListener.onClosedView();
                }
                if (close) {
                    onBackPressed();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Priority: web page or external link, then a one-button message, then a warning, then the
     * post itself.
     */
    public void onPost(final MediaItem mediaItem, final ArrayList<String> doNotPostIds, String webPage, String message, String okLabel, String cancelLabel, String urlExternalPage, String warningMessage) {
        if (webPage != null) {
            onShowCreditPurchaseDialog(message, okLabel, cancelLabel, webPage, urlExternalPage);
        }  else if(message != null){
            // The two-argument overload takes cancelLabel as its only button label.
            onShowCreditPurchaseDialog(message, cancelLabel);
        } else if (warningMessage != null) {
            onShowWarningDialog(warningMessage, mediaItem, doNotPostIds);
        } else {
            onPostContinue(mediaItem, doNotPostIds);
        }
    }

    private void onShowWarningDialog(String message, final MediaItem mediaItem, final ArrayList<String> doNotPostIds) {
        // After an earlier "do not show again" the warning is skipped. The checkbox is saved only
        // on Continue, not on Cancel.
        if(!Globals.creditPurchaseTextDoNotShowDialogB) {
            Lib.ShowAlertDialogWithCheckbox(null, this, message, LocStringUtil.getString(this, R.string.DIALOG_DO_NOT_SHOW_AGAIN),
                    LocStringUtil.getString(this, R.string.CONTINUE_LBL_TAG),
                    LocStringUtil.getString(this, R.string.CANCEL_LBL2_TAG), null, view -> {
                        Dialog dialog = (Dialog) view.getTag();
                        boolean isChecked = ((CheckBox) dialog.findViewById(R.id.generalDialogMsgCB)).isChecked();
                        if(isChecked) {
                            Globals.setCreditPurchaseTextDoNotShowDialog(this, true);
                        }
                        onPostContinue(mediaItem, doNotPostIds);
                        dialog.cancel();
                    }, view -> ((Dialog) view.getTag()).cancel(), null);
        } else {
            onPostContinue(mediaItem, doNotPostIds);
        }
    }

    /**
     * urlExternalPage wins over webPage. Either way the top fragment is removed afterwards; Cancel
     * only closes the dialog.
     */
    private void onShowCreditPurchaseDialog(String message, String okLabel, String cancelLabel, String webPage, String urlExternalPage) {
        Lib.ShowAlertDialog(this, null, message, okLabel, cancelLabel, view -> {
            ((Dialog) view.getTag()).cancel();
            if (urlExternalPage != null) {
                try {
                    // startActivity throws when no app handles the URL; that is caught and the
                    // fragment is still removed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlExternalPage)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle extras = new Bundle();
                extras.putString("webViewPageName", webPage);
                WebPageFragment fragment = new WebPageFragment();
                fragment.setArguments(extras);
                FragmentUtil.add(this, fragment, true);
            }
            FragmentUtil.remove(this);
        }, view -> ((Dialog) view.getTag()).cancel());
    }

    private void onShowCreditPurchaseDialog(String message, String okLabel) {
        Lib.ShowAlertDialog(this, null, message, okLabel, view -> {
            ((Dialog) view.getTag()).cancel();
            FragmentUtil.remove(this);
        });
    }

    private void onPostContinue(final MediaItem mediaItem, final ArrayList<String> doNotPostIds) {
        try {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Nothing is shared when both fields are null. Empty but non-null strings still go on.
            if(mediaItem.postText ==null && mediaItem.postMessage == null){
                return;
            }

            String stringToPost = "";
            if(mediaItem.postText!=null && !mediaItem.postText.isEmpty()) {
                stringToPost = mediaItem.postText + "\n";
            }

            if (mediaItem.postMessage != null && !mediaItem.postMessage.isEmpty()) {
                stringToPost += mediaItem.postMessage;
            }
            // getPostUrl() must not return null here. With postText "A", postMessage "B" and URL
            // "u" the text is "A\nB u"; a URL alone gives " u".
            if (!mediaItem.getPostUrl().isEmpty()) {
                stringToPost += " " + mediaItem.getPostUrl();
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, stringToPost);

            // With a postMessage the text is copied and confirmed first, and the chooser opens
            // only after OK. Otherwise the chooser opens at once.
            if (mediaItem.postMessage != null && !mediaItem.postMessage.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", stringToPost);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                String dialogTitle = String.format(LocStringUtil.getString(this, R.string.SEND_TO_CHAT_DIALOG_MSG), LocStringUtil.getString(this, R.string.SEND_TO_SELECTED_APP_MSG));

                Lib.ShowAlertDialog(this, dialogTitle, stringToPost,
                        LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Globals.isOtherActivityInFront = true;
                                // The post is logged when the user proceeds, before the chooser
                                // opens.
                                dataUI(mediaItem.mediaId, "post");
                                final String choose_app_to_share = LocStringUtil.getString(StartupActivity.this, R.string.CHOOSE_APP_TO_SHARE_MSG);
                                final Intent intent = Lib.customChooserIntent(StartupActivity.this, shareIntent, doNotPostIds, choose_app_to_share);
                                startActivity(intent);
                                ((Dialog) v.getTag()).cancel();
                            }
                        });
            } else {
                Globals.isOtherActivityInFront = true;
                dataUI(mediaItem.mediaId, "post");
                final String choose_app_to_share = LocStringUtil.getString(this, R.string.CHOOSE_APP_TO_SHARE_MSG);
                startActivity(Lib.customChooserIntent(this, shareIntent, doNotPostIds, choose_app_to_share));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCopy(MediaItem mediaItem) {
        Lib.copyTextToClipboard(this, mediaItem.getCopy());
        CustomToastCopy.show(this);
        dataUI(mediaItem.mediaId, "copy");
    }

    /**
     * Logged as a download up front, even when nothing is saved. Only type "I" with extras saves,
     * and a bitmap wins over a GIF buffer.
     */
    public void onDownload(MediaItem mediaItemViewFragment, MediaDownloadExtras extras) {
        dataUI(mediaItemViewFragment.mediaId, "download");
        File file = null;

        if(mediaItemViewFragment.mediaType.equals("I") && extras!=null) {
            Lib.ShowProgress(this);
            String name = mediaItemViewFragment.title;

            if (extras.getImageBitmap() != null) {
                try {
                    Bitmap imageBitmap = extras.getImageBitmap();

                    // save bitmap to cache directory
                    try {
                        String cacheDirPath = getApplicationContext().getCacheDir().toString();
                        if(name!=null && !name.isEmpty()){
                            // Spaces and slashes become underscores so the title stays one file
                            // name in the cache directory, e.g. "My/Pic 1" gives "My_Pic_1.png". A
                            // null title yields "null.png".
                            name = name.replace(" ", "_").replace("/", "_").replace("\\", "_");
                        }

                        File cacheFile = new File(cacheDirPath, name + ".png");
                        OutputStream out;
                        try {
                            out = new FileOutputStream(cacheFile);
                            // PNG is lossless, so the quality value 100 has no effect.
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            // file is set only after a complete write. If it stays null,
                            // Uri.fromFile throws and the outer catch skips opening the document
                            // tree.
                            file = cacheFile;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The field is set first, so it already holds the new file when the document
                    // tree is opened.
                    fileImageUri = Uri.fromFile(file);
                    observer.openDocumentTree();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (extras.getGifBuffer() != null) {
                try {
                    ByteBuffer buffer = extras.getGifBuffer();
                    // save gif to cache directory
                    try {
                        String cacheDirPath = getApplicationContext().getCacheDir().toString();
                        if(name!=null && !name.isEmpty()){
                            name = name.replace(" ", "_").replace("/", "_").replace("\\", "_");
                        }
                        File cacheFile = new File(cacheDirPath, name + ".gif");
                        OutputStream out;
                        try {
                            out = new FileOutputStream(cacheFile);
                            // Reads the whole buffer from 0 to capacity, whatever the caller's
                            // position and limit, through a duplicate, so the shared buffer's
                            // position is left untouched. The cast to Buffer keeps clear()
                            // compiling against both the Java 8 and the later ByteBuffer
                            // signatures.
                            byte[] bytes = new byte[buffer.capacity()];
                            ((ByteBuffer) ((Buffer) buffer.duplicate()).clear()).get(bytes);
                            out.write(bytes, 0, bytes.length);
                            out.flush();
                            out.close();
                            file = cacheFile;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fileImageUri = Uri.fromFile(file);
                    observer.openDocumentTree();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void onViewed(MediaItem mediaItem) {
        // Items of type "P" are never logged as viewed.
        if(mediaItem.mediaType.equals("P")){
            return;
        }
        dataUI(mediaItem.mediaId, "viewed");
    }

    /**
     * Fire-and-forget event log: no callback, and error alerts are turned off so a failed log
     * shows no dialog.
     */
    public void dataUI(String mediaId, String type) {

        RequestObject requestObject = new RequestObject(CopyMessage.create(mediaId, type), 152);
        ServiceApiHelper serviceApiHelper = ServiceApiHelper.getInstance(this);
        serviceApiHelper.enableErrorAlerts(false);
        serviceApiHelper.enqueue(requestObject, false, null);
    }

}
