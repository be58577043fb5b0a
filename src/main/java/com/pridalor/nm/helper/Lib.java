package com.pridalor.nm.helper;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ActionButton;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.model.message.ServerLogMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.GenericListAdapter;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.send.listener.SendViewListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers shared by every screen: the modal progress, the alert dialogs, locale and date
 * formatting, layout sizes, image loading and intents.
 *
 * Every dialog button carries its dialog as the view tag, so a listener closes it with
 * ((Dialog) v.getTag()).cancel(). A button without a listener just dismisses the dialog. A dialog
 * needs an Activity behind the given context; without one nothing is shown and null is returned.
 *
 * Server dates are UTC strings "yyyy-MM-dd HH:mm" (optionally with ":ss"); a bare "yyyy-MM-dd" is
 * read as a local day. "0000-00-00 00:00" means no date.
 */
public class Lib {

    private static final String PDF_CACHE_FOLDER = "mkPDFs";

    private static AppCompatDialog progressDialog;
    /**
     * Share of the dark mode shift, taken from Branding.darkModePercentage by initColors.
     */
    private static float darkModeFraction = 0f;

    /**
     * Receives the result of the date-time pickers. Cancelling a picker calls onNothingSelected.
     */
    public interface SelectedDateListener {
        void onSelectedDate(Calendar calendar);

        void onNothingSelected();
    }

    // ---------------------------------------------------------------------------------------------
    // Hidden strings

    /**
     * Returns its argument unchanged.
     */
    public static String getString(String str) {
        return str;
    }

    // ---------------------------------------------------------------------------------------------
    // Progress

    /**
     * Shows the one shared modal spinner. A spinner already showing is kept.
     */
    public static void ShowProgress(Context context) {
        ShowProgress(getActivity(context), false);
    }

    /**
     * With reset, a spinner already showing is closed and a new one shown.
     */
    public static void ShowProgress(Activity activity, boolean reset) {
        if (activity == null || activity.isFinishing())
            return;
        runOnMain(() -> {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (!reset && getActivity(progressDialog.getContext()) == activity)
                        return;
                    progressDialog.dismiss();
                }
                progressDialog = null;
                if (activity.isFinishing())
                    return;
                AppCompatDialog dialog = new AppCompatDialog(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.lib_progress, null);
                ProgressBar progressBar = view.findViewById(R.id.lib_progress_bar);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Branding.clientColor));
                dialog.setContentView(view);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog = dialog;
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Closes the shared spinner, from any thread.
     */
    public static void RemoveProgress() {
        runOnMain(() -> {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity owner = getActivity(progressDialog.getContext());
                    if (owner == null || !owner.isDestroyed())
                        progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs

    public static AppCompatDialog ShowSimpleAlertDialog(Context context, String msg) {
        return ShowSimpleAlertDialog(context, null, msg, null);
    }

    public static AppCompatDialog ShowSimpleAlertDialog(Context context, String title, String msg) {
        return ShowSimpleAlertDialog(context, title, msg, null);
    }

    /**
     * One button, labelled okLbl or the OK text when okLbl is null.
     */
    public static AppCompatDialog ShowSimpleAlertDialog(Context context, String title, String msg, String okLbl) {
        if (okLbl == null)
            okLbl = LocStringUtil.getString(context, R.string.OK_LBL_TAG);
        return ShowAlertDialog(context, title, msg, okLbl, null, null, null);
    }

    public static AppCompatDialog ShowAlertDialog(Context context, String title, CharSequence msg, String btnLbl,
                                                  View.OnClickListener listener) {
        return ShowAlertDialog(context, title, msg, btnLbl, null, listener, null);
    }

    /**
     * The dismiss listener runs however the dialog closes.
     */
    public static AppCompatDialog ShowAlertDialog(Context context, String title, CharSequence msg, String btnLbl,
                                                  View.OnClickListener listener, DialogInterface.OnDismissListener onDismiss) {
        AppCompatDialog dialog = ShowAlertDialog(context, title, msg, btnLbl, null, listener, null);
        if (dialog != null && onDismiss != null)
            dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    /**
     * Two buttons: okLbl (primary) and cancelLbl. A null or empty label leaves its button out.
     */
    public static AppCompatDialog ShowAlertDialog(Context context, String title, CharSequence msg, String okLbl, String cancelLbl,
                                                  View.OnClickListener okListener, View.OnClickListener cancelListener) {
        AppCompatDialog dialog = buildDialog(context, title, msg);
        if (dialog == null)
            return null;
        addButton(dialog, okLbl, true, okListener);
        addButton(dialog, cancelLbl, false, cancelListener);
        return showDialog(dialog);
    }

    /**
     * The generic error dialog: the message, or the generic error text when it is null. With
     * finishOnClose the activity is finished when the dialog is closed.
     */
    public static AppCompatDialog ShowErrorAlertDialog(Context context, String msg, boolean finishOnClose) {
        String message = (msg == null || msg.isEmpty()) ? LocStringUtil.getString(context, R.string.ERROR_MSG) : msg;
        AppCompatDialog dialog = ShowAlertDialog(context, LocStringUtil.getString(context, R.string.ERROR_LBL_TAG), message,
                LocStringUtil.getString(context, R.string.OK_LBL_TAG), null);
        if (dialog != null && finishOnClose) {
            final Activity activity = getActivity(context);
            dialog.setOnDismissListener(d -> activity.finish());
        }
        return dialog;
    }

    /**
     * Message with a checkbox (R.id.generalDialogMsgCB, read back by the listeners through the
     * dialog in the view tag) and two buttons.
     */
    public static AppCompatDialog ShowAlertDialogWithCheckbox(AppCompatDialog previousDialog, Context context, String msg,
                                                              String checkboxLbl, String okLbl, String cancelLbl, String title,
                                                              View.OnClickListener okListener, View.OnClickListener cancelListener,
                                                              DialogInterface.OnDismissListener onDismiss) {
        dismissQuietly(previousDialog);
        AppCompatDialog dialog = buildDialog(context, title, msg);
        if (dialog == null)
            return null;
        CheckBox checkBox = dialog.findViewById(R.id.generalDialogMsgCB);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(checkboxLbl);
        checkBox.setButtonTintList(ColorStateList.valueOf(Branding.clientColor));
        addButton(dialog, okLbl, true, okListener);
        addButton(dialog, cancelLbl, false, cancelListener);
        if (onDismiss != null)
            dialog.setOnDismissListener(onDismiss);
        return showDialog(dialog);
    }

    /**
     * The in-app notification: title, message, a line about unread alerts and one button per
     * ActionButton, stacked when there are more than two. Only one notification dialog shows at a
     * time; it is kept in Globals.notificationDialog while it is open.
     */
    public static AppCompatDialog ShowNotificationAlertDialog(Context context, String title, String msg, String unreadLine,
                                                              ArrayList<ActionButton> buttons,
                                                              DialogInterface.OnDismissListener onDismiss) {
        AppCompatDialog dialog = buildDialog(context, title, msg);
        if (dialog == null)
            return null;
        setFooter(dialog, unreadLine);
        if (buttons != null) {
            for (ActionButton button : buttons) {
                if (button != null)
                    addButton(dialog, button.getLabel(), button.isPrimary(), button.getListener());
            }
        }
        return showNotificationDialog(dialog, onDismiss);
    }

    public static AppCompatDialog ShowNotificationAlertDialog(Context context, String title, String msg, String okLbl, String cancelLbl,
                                                              View.OnClickListener okListener, View.OnClickListener cancelListener) {
        AppCompatDialog dialog = buildDialog(context, title, msg);
        if (dialog == null)
            return null;
        addButton(dialog, okLbl, true, okListener);
        addButton(dialog, cancelLbl, false, cancelListener);
        return showNotificationDialog(dialog, null);
    }

    /**
     * Offers the two ways to add a prospect: typed in, or picked from the device contacts.
     */
    public static AppCompatDialog ShowAlertAddProspect(AppCompatDialog previousDialog, Context context,
                                                       View.OnClickListener newProspectListener,
                                                       View.OnClickListener fromContactsListener) {
        dismissQuietly(previousDialog);
        AppCompatDialog dialog = buildDialog(context, LocStringUtil.getString(context, R.string.ADD_PROSPECTS_LBL), null);
        if (dialog == null)
            return null;
        setButtonsVertical(dialog);
        addButton(dialog, LocStringUtil.getString(context, R.string.SEND_VIEW_PROSPECT_MANUAL_ENTRY), true, newProspectListener);
        addButton(dialog, LocStringUtil.getString(context, R.string.SEND_VIEW_ADDRESS_BOOK_LBL_TAG), true, fromContactsListener);
        addButton(dialog, LocStringUtil.getString(context, R.string.CANCEL_LBL_TAG), false, null);
        return showDialog(dialog);
    }

    /**
     * Shows the caller's view with up to two buttons; a null label leaves its button out.
     */
    public static AppCompatDialog ShowAlertDialogIntermedia(AppCompatDialog previousDialog, Context context, View content,
                                                            String lbl1, View.OnClickListener listener1,
                                                            String lbl2, View.OnClickListener listener2) {
        dismissQuietly(previousDialog);
        AppCompatDialog dialog = buildDialog(context, null, null);
        if (dialog == null)
            return null;
        setContent(dialog, content);
        addButton(dialog, lbl1, true, listener1);
        addButton(dialog, lbl2, lbl1 == null, listener2);
        return showDialog(dialog);
    }

    public static AppCompatDialog ShowAlertDialogToFilter(AppCompatDialog previousDialog, Context context, String title, View content,
                                                          String okLbl, String cancelLbl,
                                                          View.OnClickListener okListener, View.OnClickListener cancelListener) {
        dismissQuietly(previousDialog);
        AppCompatDialog dialog = buildDialog(context, title, null);
        if (dialog == null)
            return null;
        setContent(dialog, content);
        addButton(dialog, okLbl, true, okListener);
        addButton(dialog, cancelLbl, false, cancelListener);
        return showDialog(dialog);
    }

    /**
     * Title, message and a footer line (the step counter) with two buttons.
     */
    public static AppCompatDialog ShowAlertDialogTrainingUnlock(AppCompatDialog previousDialog, Context context, String title, String msg,
                                                                String footer, String okLbl, String closeLbl,
                                                                View.OnClickListener okListener, View.OnClickListener closeListener) {
        dismissQuietly(previousDialog);
        AppCompatDialog dialog = buildDialog(context, title, msg);
        if (dialog == null)
            return null;
        setFooter(dialog, footer);
        addButton(dialog, okLbl, true, okListener);
        addButton(dialog, closeLbl, false, closeListener);
        return showDialog(dialog);
    }

    /**
     * A list to pick one row from; the listener gets the row text and its position and closes the
     * dialog itself.
     */
    public static AppCompatDialog ShowAlertDialogWithGenericList(Context context, String title, ArrayList<String> items, boolean cancelable,
                                                                 GenericListAdapter.GenericListListener listener,
                                                                 DialogInterface.OnDismissListener onDismiss) {
        AppCompatDialog dialog = buildDialog(context, title, null);
        if (dialog == null)
            return null;
        RecyclerView recyclerView = new RecyclerView(dialog.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        recyclerView.setAdapter(new GenericListAdapter(items, listener));
        setContent(dialog, recyclerView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (onDismiss != null)
            dialog.setOnDismissListener(onDismiss);
        return showDialog(dialog);
    }

    /**
     * One radio button per item, tagged with its Integer index and checked where checked[i] is
     * true. The change listener is attached first, so it also hears the initial check.
     */
    public static AppCompatDialog ShowAlertDialogWithRadioButton(Context context, String title, String okLbl, String cancelLbl,
                                                                 ArrayList<String> items, List<Boolean> checked,
                                                                 RadioGroup.OnCheckedChangeListener checkedChangeListener,
                                                                 View.OnClickListener okListener, View.OnClickListener cancelListener) {
        AppCompatDialog dialog = buildDialog(context, title, null);
        if (dialog == null)
            return null;
        RadioGroup group = new RadioGroup(dialog.getContext());
        group.setOrientation(RadioGroup.VERTICAL);
        group.setOnCheckedChangeListener(checkedChangeListener);
        int checkedId = View.NO_ID;
        for (int i = 0; items != null && i < items.size(); i++) {
            RadioButton radioButton = new RadioButton(dialog.getContext());
            radioButton.setId(View.generateViewId());
            radioButton.setTag(i);
            radioButton.setText(items.get(i));
            radioButton.setButtonTintList(ColorStateList.valueOf(Branding.clientColor));
            group.addView(radioButton);
            if (checked != null && i < checked.size() && Boolean.TRUE.equals(checked.get(i)))
                checkedId = radioButton.getId();
        }
        if (checkedId != View.NO_ID)
            group.check(checkedId);
        setContent(dialog, group);
        addButton(dialog, okLbl, true, okListener);
        addButton(dialog, cancelLbl, false, cancelListener);
        return showDialog(dialog);
    }

    /**
     * The upgrade prompt. Any non-zero upgradeNeeded blocks the app: the dialog cannot be closed,
     * and its button opens the store page (Globals.googleAppStoreUrl, else this package's market
     * page) while the dialog stays.
     */
    public static AppCompatDialog upgradeApp(Context context, int upgradeNeeded, String msg) {
        if (upgradeNeeded == 0)
            return null;
        final Activity activity = getActivity(context);
        if (activity == null)
            return null;
        String message = (msg == null || msg.isEmpty()) ? LocStringUtil.getString(context, R.string.UPGRADE_NEEDED_MSG) : msg;
        AppCompatDialog dialog = buildDialog(activity, null, message);
        if (dialog == null)
            return null;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        addButton(dialog, LocStringUtil.getString(context, R.string.UPGRADE_LBL_TAG), true, v -> {
            String url = Globals.googleAppStoreUrl;
            if (url == null || url.isEmpty())
                url = "market://details?id=" + activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        return showDialog(dialog);
    }

    private static AppCompatDialog buildDialog(Context context, String title, CharSequence msg) {
        Activity activity = getActivity(context);
        if (activity == null || activity.isFinishing())
            return null;
        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.lib_dialog, null));
        TextView tvTitle = dialog.findViewById(R.id.lib_dialog_title);
        if (title == null || title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        TextView tvMessage = dialog.findViewById(R.id.lib_dialog_message);
        if (msg == null || msg.length() == 0) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(msg);
            tvMessage.setMovementMethod(new ScrollingMovementMethod());
        }
        dialog.findViewById(R.id.lib_dialog_content).setVisibility(View.GONE);
        dialog.findViewById(R.id.lib_dialog_footer).setVisibility(View.GONE);
        dialog.findViewById(R.id.generalDialogMsgCB).setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static void setContent(AppCompatDialog dialog, View content) {
        if (content == null)
            return;
        FrameLayout frame = dialog.findViewById(R.id.lib_dialog_content);
        if (content.getParent() instanceof ViewGroup)
            ((ViewGroup) content.getParent()).removeView(content);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setVisibility(View.VISIBLE);
    }

    private static void setFooter(AppCompatDialog dialog, String footer) {
        if (footer == null || footer.isEmpty())
            return;
        TextView tvFooter = dialog.findViewById(R.id.lib_dialog_footer);
        tvFooter.setText(footer);
        tvFooter.setVisibility(View.VISIBLE);
    }

    private static void setButtonsVertical(AppCompatDialog dialog) {
        LinearLayout buttons = dialog.findViewById(R.id.lib_dialog_buttons);
        buttons.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The button's tag is the dialog. Without a listener a click dismisses the dialog.
     */
    private static void addButton(final AppCompatDialog dialog, String label, boolean primary, View.OnClickListener listener) {
        if (label == null || label.isEmpty())
            return;
        LinearLayout buttons = dialog.findViewById(R.id.lib_dialog_buttons);
        Button button = new Button(dialog.getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setTag(dialog);
        if (primary) {
            button.setBackgroundTintList(ColorStateList.valueOf(Branding.clientColor));
            button.setTextColor(Color.WHITE);
        } else {
            button.setTextColor(Branding.clientColor == Color.WHITE ? Color.DKGRAY : Branding.clientColor);
        }
        button.setOnClickListener(listener != null ? listener : v -> dialog.dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (buttons.getChildCount() > 0) {
            if (buttons.getChildCount() >= 2)
                buttons.setOrientation(LinearLayout.VERTICAL);
            params.setMarginStart(converDpToPixel(dialog.getContext(), 8));
        }
        if (buttons.getOrientation() == LinearLayout.VERTICAL) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                buttons.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        buttons.addView(button, params);
    }

    private static AppCompatDialog showDialog(AppCompatDialog dialog) {
        try {
            dialog.show();
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    private static AppCompatDialog showNotificationDialog(final AppCompatDialog dialog, final DialogInterface.OnDismissListener onDismiss) {
        dismissQuietly(Globals.notificationDialog);
        Globals.notificationDialog = dialog;
        dialog.setOnDismissListener(d -> {
            if (Globals.notificationDialog == dialog)
                Globals.notificationDialog = null;
            if (onDismiss != null)
                onDismiss.onDismiss(d);
        });
        return showDialog(dialog);
    }

    private static void dismissQuietly(AppCompatDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Screens and pickers

    /**
     * Opens the send screen with the given steps ("prospect_entry_view",
     * "prospect_confirmation_view", "prospect_address_sample_confirmation_view") and data.
     */
    public static void showSendView(Activity activity, String title, ArrayList<String> views, JSONObject data,
                                    boolean isVisibleBackNavInFirstView, boolean showAskForAddress, boolean showReminder,
                                    SendViewListener listener) {
        showSendView(activity, title, views, data, isVisibleBackNavInFirstView, showAskForAddress, showReminder, 0, listener);
    }

    /**
     * startingPage is the step the screen opens on.
     */
    public static void showSendView(Activity activity, String title, ArrayList<String> views, JSONObject data,
                                    boolean isVisibleBackNavInFirstView, boolean showAskForAddress, boolean showReminder,
                                    int startingPage, SendViewListener listener) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("views", views);
        bundle.putString("title", title);
        bundle.putBoolean("showEntryview", true);
        bundle.putBoolean("isVisibleBackNavInFirstView", isVisibleBackNavInFirstView);
        bundle.putBoolean("showAskForAddress", showAskForAddress);
        bundle.putBoolean("showReminder", showReminder);
        bundle.putInt("startingPage", startingPage);
        pushSendFragment(activity, bundle, data, listener);
    }

    /**
     * Share one template (templateId) with a prospect, who is then asked for or confirmed.
     */
    public static void showSendViewToShareMedia(Activity activity, String title, String templateId, MemberItem member,
                                                boolean showProspectConsent, SendViewListener listener,
                                                boolean autoShare, boolean autoCloseView) {
        JSONObject data = shareMediaData(member, showProspectConsent);
        try {
            if (templateId != null)
                data.put(Constants.memberTemplateTemplateId, templateId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pushSendFragment(activity, shareMediaBundle(title, autoShare, autoCloseView), data, listener);
    }

    /**
     * Share several templates at once.
     */
    public static void showSendViewToShareMedia(Activity activity, String title, ArrayList<String> templateIds, MemberItem member,
                                                boolean showProspectConsent, SendViewListener listener,
                                                boolean autoShare, boolean autoCloseView) {
        JSONObject data = shareMediaData(member, showProspectConsent);
        try {
            if (templateIds != null)
                data.put(Constants.memberTemplateTemplateIds, new JSONArray(templateIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pushSendFragment(activity, shareMediaBundle(title, autoShare, autoCloseView), data, listener);
    }

    /**
     * Invite a prospect (given, or asked for) to a campaign.
     */
    public static void showSendViewToShareCampaign(Activity activity, String title, MemberItem member, CampaignItem campaign,
                                                   boolean isVisibleBackNavInFirstView, boolean showEntryview,
                                                   SendViewListener listener) {
        JSONObject data = new JSONObject();
        try {
            data.put(Constants.memberTemplateViewType, Types.SendView.CAMPAIGN.getValue());
            if (campaign != null) {
                data.put(Constants.memberSendCampaign, new JSONObject(new Gson().toJson(campaign)));
                data.put(Constants.memberTemplateTemplateId, campaign.getTemplateId());
            }
            if (member != null)
                data.put(Constants.memberSendMembers, new JSONObject(new Gson().toJson(member)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("views", defaultSendViews());
        bundle.putString("title", title);
        bundle.putBoolean("showEntryview", showEntryview);
        bundle.putBoolean("isVisibleBackNavInFirstView", isVisibleBackNavInFirstView);
        pushSendFragment(activity, bundle, data, listener);
    }

    private static JSONObject shareMediaData(MemberItem member, boolean showProspectConsent) {
        JSONObject data = new JSONObject();
        try {
            data.put(Constants.memberTemplateViewType, Types.SendView.SHARE.getValue());
            data.put("showProspectConsent", showProspectConsent);
            if (member != null)
                data.put(Constants.memberSendMembers, new JSONObject(new Gson().toJson(member)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static Bundle shareMediaBundle(String title, boolean autoShare, boolean autoCloseView) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("views", defaultSendViews());
        bundle.putString("title", title);
        bundle.putBoolean("showEntryview", autoShare);
        bundle.putBoolean("isVisibleBackNavInFirstView", autoCloseView);
        return bundle;
    }

    private static ArrayList<String> defaultSendViews() {
        ArrayList<String> views = new ArrayList<>();
        views.add("prospect_entry_view");
        views.add("prospect_confirmation_view");
        return views;
    }

    private static void pushSendFragment(Activity activity, Bundle bundle, JSONObject data, SendViewListener listener) {
        if (!(activity instanceof FragmentActivity))
            return;
        SendFragment fragment = new SendFragment();
        fragment.setArguments(bundle);
        fragment.setAllData(data);
        fragment.setListener(listener);
        FragmentUtil.add((FragmentActivity) activity, fragment, true);
    }

    /**
     * Pops the back stack down to MainViewFragment.
     */
    public static void returnToMainView(Activity activity) {
        if (activity instanceof FragmentActivity)
            FragmentUtil.removeUntilClassName((FragmentActivity) activity, "MainViewFragment");
    }

    /**
     * Date then time picker, starting at calendar; days before today cannot be picked.
     */
    public static void showDateTimePicker(Context context, Calendar calendar, SelectedDateListener listener) {
        showDateTimePicker(context, calendar, listener, false);
    }

    /**
     * Date then time picker, starting at calendar; days after today cannot be picked.
     */
    public static void showDateTimePickerPastAndPresent(Context context, Calendar calendar, SelectedDateListener listener) {
        showDateTimePicker(context, calendar, listener, true);
    }

    private static void showDateTimePicker(final Context context, Calendar calendar, final SelectedDateListener listener,
                                           boolean pastAndPresent) {
        Activity activity = getActivity(context);
        if (activity == null || activity.isFinishing())
            return;
        final Calendar start = Calendar.getInstance();
        if (calendar != null)
            start.setTimeInMillis(calendar.getTimeInMillis());

        DatePickerDialog datePicker = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            final Calendar selected = Calendar.getInstance();
            selected.setTimeInMillis(start.getTimeInMillis());
            selected.set(year, month, dayOfMonth);
            TimePickerDialog timePicker = new TimePickerDialog(activity, (timeView, hourOfDay, minute) -> {
                selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selected.set(Calendar.MINUTE, minute);
                selected.set(Calendar.SECOND, 0);
                selected.set(Calendar.MILLISECOND, 0);
                if (listener != null)
                    listener.onSelectedDate(selected);
            }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
            timePicker.setOnCancelListener(d -> {
                if (listener != null)
                    listener.onNothingSelected();
            });
            timePicker.show();
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (pastAndPresent) {
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        } else {
            datePicker.getDatePicker().setMinDate(cloneOnlyDate(Calendar.getInstance()).getTimeInMillis());
        }
        datePicker.setOnCancelListener(d -> {
            if (listener != null)
                listener.onNothingSelected();
        });
        datePicker.show();
    }

    // ---------------------------------------------------------------------------------------------
    // Intents

    /**
     * A chooser for the intent that leaves out the apps whose package names are listed in
     * excludedPackages (an entry also matches as a part of a package name).
     */
    public static Intent customChooserIntent(Context context, Intent intent, ArrayList<String> excludedPackages, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (excludedPackages != null && !excludedPackages.isEmpty()) {
            ArrayList<ComponentName> excluded = new ArrayList<>();
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolveInfos) {
                String packageName = info.activityInfo.packageName;
                for (String excludedPackage : excludedPackages) {
                    if (excludedPackage != null && !excludedPackage.isEmpty() && packageName.contains(excludedPackage)) {
                        excluded.add(new ComponentName(packageName, info.activityInfo.name));
                        break;
                    }
                }
            }
            if (!excluded.isEmpty())
                chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
        }
        return chooser;
    }

    public static void sendEmailIntent(Activity activity, String to) {
        sendEmailIntent(activity, to, null, null);
    }

    /**
     * Opens the mail composer addressed to "to" with the subject and body filled in.
     */
    public static void sendEmailIntent(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null && !to.isEmpty())
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null)
            intent.putExtra(Intent.EXTRA_TEXT, body);
        startOrAlert(activity, intent);
    }

    /**
     * Opens the SMS composer for the number.
     */
    public static void sendTextIntent(Activity activity, String phone) {
        startOrAlert(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone))));
    }

    /**
     * Opens the dialer with the number; the user places the call.
     */
    public static void callPhoneIntent(Activity activity, String phone) {
        startOrAlert(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }

    /**
     * Opens the link in a browser; a link without a scheme gets "http://".
     */
    public static void openURL(Activity activity, String url) {
        if (url == null || url.isEmpty())
            return;
        String link = url.trim();
        if (!link.contains("://"))
            link = "http://" + link;
        startOrAlert(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static void startOrAlert(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NO_BROWSER_LBL));
        }
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    /**
     * True when an installed app other than excludedPackage can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent, String excludedPackage) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfos) {
            if (excludedPackage == null || !excludedPackage.equals(info.activityInfo.packageName))
                return true;
        }
        return false;
    }

    /**
     * The first installed package of the share method with this tag (Globals.shareAppPackageNames),
     * or null when none is installed.
     */
    public static String isAppInstalled(Context context, int methodTag) {
        ArrayList<String> packageNames = Globals.shareAppPackageNames == null ? null
                : Globals.shareAppPackageNames.get(Integer.toString(methodTag));
        if (packageNames == null)
            return null;
        for (String packageName : packageNames) {
            if (isPackageInstalled(context, packageName))
                return packageName;
        }
        return null;
    }

    /**
     * The first installed package of a comma-separated list, or null when none is installed.
     */
    public static String isAppInstalled(Context context, String packageNames) {
        if (packageNames == null)
            return null;
        for (String packageName : packageNames.split(",")) {
            if (isPackageInstalled(context, packageName.trim()))
                return packageName.trim();
        }
        return null;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty())
            return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads the PDF into the cache folder on a background thread. When done the progress is
     * removed and the file's location is broadcast locally as broadcastAction (its Uri under
     * "message"); a failure shows the error dialog instead.
     */
    public static void DownloadPdfFromUrl(final Activity activity, final String url, final String fileName, final String broadcastAction) {
        final Context appContext = activity.getApplicationContext();
        new Thread(() -> {
            File file = null;
            try {
                File dir = new File(appContext.getCacheDir(), PDF_CACHE_FOLDER);
                if (!dir.exists())
                    dir.mkdirs();
                File target = new File(dir, fileName);
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1)
                                out.write(buffer, 0, read);
                        }
                        file = target;
                    }
                } finally {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final File result = file;
            runOnMain(() -> {
                RemoveProgress();
                if (result != null) {
                    Intent intent = new Intent(broadcastAction);
                    intent.putExtra("message", Uri.fromFile(result).toString());
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                } else if (!activity.isFinishing()) {
                    ShowErrorAlertDialog(activity, null, false);
                }
            });
        }).start();
    }

    /**
     * The file name the link points at, ending in ".pdf".
     */
    public static String getPdfFilenameFromUrl(Context context, String url) {
        String name = URLUtil.guessFileName(url, null, "application/pdf");
        if (name == null || name.isEmpty())
            name = "document.pdf";
        if (!name.toLowerCase(Locale.US).endsWith(".pdf"))
            name = name + ".pdf";
        return name;
    }

    /**
     * Reads the contact picked with ACTION_PICK on Contacts.CONTENT_URI: its name, telephones,
     * e-mails and postal addresses. Null when nothing can be read.
     */
    public static Person getPersonFromIntent(Intent data, Activity activity) {
        if (data == null || data.getData() == null)
            return null;
        ContentResolver resolver = activity.getContentResolver();
        Person person = new Person();
        String contactId = null;
        try (Cursor cursor = resolver.query(data.getData(),
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                person.name = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactId == null)
            return null;

        person.telephones = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Telephone telephone = new Telephone();
                telephone.number = cursor.getString(0);
                telephone.description = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(),
                        cursor.getInt(1), cursor.getString(2)).toString();
                person.telephones.add(telephone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        person.emails = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.LABEL},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Email email = new Email();
                email.address = cursor.getString(0);
                email.type = ContactsContract.CommonDataKinds.Email.getTypeLabel(activity.getResources(),
                        cursor.getInt(1), cursor.getString(2)).toString();
                person.emails.add(email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        person.addresses = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.LABEL},
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Address address = new Address();
                address.street = cursor.getString(0);
                address.street2 = cursor.getString(1);
                address.city = cursor.getString(2);
                address.state = cursor.getString(3);
                address.zipCode = cursor.getString(4);
                address.country = cursor.getString(5);
                address.type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(activity.getResources(),
                        cursor.getInt(6), cursor.getString(7)).toString();
                person.addresses.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return person;
    }

    /**
     * Reports the installed packages to the server as a server log (type 95).
     */
    public static void sendInstalledApps(Context context) {
        try {
            StringBuilder apps = new StringBuilder();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if (apps.length() > 0)
                    apps.append(",");
                apps.append(info.packageName);
            }
            RequestObject request = new RequestObject(ServerLogMessage.create("InstalledApps: " + apps, false), Constants.MsgTypeServerLog);
            ServiceApiHelper serviceApiHelper = ServiceApiHelper.getInstance(context);
            serviceApiHelper.enableErrorAlerts(false);
            serviceApiHelper.enqueue(request, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets file:// URIs be handed to other apps (shared images, calendar and PDF files).
     */
    public static void disableDeathOnFileUriExposure() {
        try {
            Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the finalizer watchdog, whose timeout would kill the process when a finalizer is slow.
     * Where the runtime has no such daemon nothing happens.
     */
    public static void handleFinalizerWatchdogDaemon() {
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instanceField = clazz.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object watchdog = instanceField.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(watchdog);
        } catch (Throwable e) {
            // not available on this runtime
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Locale and strings

    /**
     * The device language code, "zh-rCN" / "zh-rTW" for simplified / traditional Chinese.
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            String country = locale.getCountry();
            String script = locale.getScript();
            if (script.equals("Hant") || country.equals("TW") || country.equals("HK") || country.equals("MO"))
                return "zh-rTW";
            return "zh-rCN";
        }
        return language;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static boolean isLanguageEN() {
        return "en".equals(getLanguage());
    }

    public static String capitalizeFirstLetter(String str) {
        if (str == null || str.isEmpty())
            return str;
        return str.substring(0, 1).toUpperCase(getLocale()) + str.substring(1);
    }

    public static String capitalizeFirstLetterEachWord(String str) {
        if (str == null || str.isEmpty())
            return str;
        StringBuilder result = new StringBuilder(str.length());
        boolean startOfWord = true;
        for (char c : str.toLowerCase(getLocale()).toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * The text with every occurrence of part drawn in color.
     */
    public static CharSequence colorized(String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        if (part != null && !part.isEmpty()) {
            int index = text.indexOf(part);
            while (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), index, index + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(part, index + part.length());
            }
        }
        return spannable;
    }

    public static void setUnderlineInTextView(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static boolean IsEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True for a single http(s) link, false for markup or plain text.
     */
    public static boolean isStringUrl(String str) {
        if (str == null)
            return false;
        String s = str.trim();
        return URLUtil.isNetworkUrl(s) && !s.contains("<") && !s.contains(" ") && !s.contains("\n");
    }

    /**
     * True for a web address, with or without a scheme ("www.example.com").
     */
    public static boolean isValidUrl(String str) {
        return str != null && Patterns.WEB_URL.matcher(str.trim()).matches();
    }

    // ---------------------------------------------------------------------------------------------
    // Dates

    /**
     * A server date as a Calendar in the local time zone, or null when it cannot be read.
     */
    public static Calendar ApiStringToDate(String str) {
        if (str == null)
            return null;
        String s = str.trim();
        Calendar calendar = parse(s, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
        if (calendar == null)
            calendar = parse(s, "yyyy-MM-dd HH:mm", TimeZone.getTimeZone("UTC"));
        if (calendar == null)
            calendar = parse(s, "yyyy-MM-dd", TimeZone.getDefault());
        return calendar;
    }

    /**
     * Like ApiStringToDate, but null for an empty string and for the "0000-00-00" no-date value.
     */
    public static Calendar apiStringToDateIfValid(String str) {
        if (str == null || str.trim().isEmpty() || str.trim().startsWith("0000-00-00"))
            return null;
        return ApiStringToDate(str);
    }

    private static Calendar parse(String s, String pattern, TimeZone timeZone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(timeZone);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(s));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The local time of a server date, e.g. "3:05 PM"; "" when it cannot be read.
     */
    public static String DateTimeStringToLocalTime(String str) {
        return DateTimeCalendarToLocalTime2(ApiStringToDate(str));
    }

    /**
     * Long date, e.g. "March 5, 2024".
     */
    public static String DateTimeStringToLocalPrintable2(String str) {
        return formatDate(ApiStringToDate(str), java.text.DateFormat.LONG);
    }

    /**
     * Medium date, e.g. "Mar 5, 2024".
     */
    public static String DateTimeStringToLocalPrintable3(String str) {
        return DateTimeCalendarToLocalPrintable3(ApiStringToDate(str));
    }

    /**
     * Short date, e.g. "3/5/24".
     */
    public static String DateTimeStringToLocalPrintable4(String str) {
        return formatDate(ApiStringToDate(str), java.text.DateFormat.SHORT);
    }

    /**
     * Medium date and short time, e.g. "Mar 5, 2024 3:05 PM".
     */
    public static String DateTimeStringToLocalPrintable5(String str) {
        Calendar calendar = ApiStringToDate(str);
        if (calendar == null)
            return "";
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, getLocale())
                .format(calendar.getTime());
    }

    /**
     * Short date and short time, e.g. "3/5/24 3:05 PM".
     */
    public static String DateTimeStringToLocalPrintable6(String str) {
        Calendar calendar = ApiStringToDate(str);
        if (calendar == null)
            return "";
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, getLocale())
                .format(calendar.getTime());
    }

    public static String DateTimeCalendarToLocalPrintable3(Calendar calendar) {
        return formatDate(calendar, java.text.DateFormat.MEDIUM);
    }

    public static String DateTimeCalendarToLocalTime2(Calendar calendar) {
        if (calendar == null)
            return "";
        return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getLocale()).format(calendar.getTime());
    }

    private static String formatDate(Calendar calendar, int style) {
        if (calendar == null)
            return "";
        return java.text.DateFormat.getDateInstance(style, getLocale()).format(calendar.getTime());
    }

    /**
     * Relative time, e.g. "3 hours ago"; "" without a date.
     */
    public static String dateToPrettyTime(Context context, Calendar calendar) {
        if (calendar == null)
            return "";
        return new PrettyTime(getLocale()).format(calendar.getTime());
    }

    /**
     * A copy at midnight of the same day.
     */
    public static Calendar cloneOnlyDate(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * A copy one hour later, on the full hour: 14:37 gives 15:00.
     */
    public static Calendar addHour(Calendar calendar) {
        Calendar next = (Calendar) calendar.clone();
        next.add(Calendar.HOUR_OF_DAY, 1);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        return next;
    }

    // ---------------------------------------------------------------------------------------------
    // Layout and graphics

    public static int converDpToPixel(Context context, int dp) {
        return convertDpToPixel(context, (float) dp);
    }

    public static int convertDpToPixel(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return activity.getResources().getDimensionPixelSize(resourceId);
        return convertDpToPixel(activity, 24f);
    }

    public static void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams params = layoutParams(view);
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setLayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = layoutParams(view);
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = layoutParams(view);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private static ViewGroup.LayoutParams layoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * Fades the views to full alpha over 400 ms.
     */
    public static void fadeIn(View... views) {
        for (View view : views) {
            if (view == null)
                continue;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * Hides the view at once (alpha 0); fadeIn shows it again.
     */
    public static void fadeOut(View view) {
        if (view != null)
            view.setAlpha(0f);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftKeyboard(context, view, 0);
    }

    /**
     * flags as for InputMethodManager.hideSoftInputFromWindow (1 implicit only, 2 not always).
     * Without a view the activity's focused view is used.
     */
    public static void hideSoftKeyboard(Context context, View view, int flags) {
        if (context == null)
            return;
        if (view == null) {
            Activity activity = getActivity(context);
            if (activity != null)
                view = activity.getCurrentFocus();
        }
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        if (context == null || editText == null)
            return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A rounded shape filled with fillColor and a 1 dp border in strokeColor (both "#RRGGBB").
     */
    public static Drawable getDrawableBorder(Context context, String fillColor, String strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(convertDpToPixel(context, 50f));
        drawable.setColor(Color.parseColor(fillColor));
        drawable.setStroke(converDpToPixel(context, 1), Color.parseColor(strokeColor));
        return drawable;
    }

    /**
     * Sets the fill color of the view's shape background.
     */
    public static void setGradientDrawableColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null)
            return;
        background = background.mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            background.setTint(color);
        }
    }

    /**
     * Reads the branding's dark mode percentage used by the color helpers below.
     */
    public static void initColors(Context context) {
        darkModeFraction = Math.max(0, Math.min(100, Branding.darkModePercentage)) / 100f;
    }

    /**
     * Each RGB channel scaled down by percent (0-100); alpha is kept.
     */
    public static int darkerColor(int color, float percent) {
        float factor = 1f - Math.max(0f, Math.min(100f, percent)) / 100f;
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    /**
     * The color moved toward black by the dark mode percentage.
     */
    public static int makeDarkColor(int color) {
        return darkerColor(color, darkModeFraction * 100f);
    }

    /**
     * The color moved toward white by the dark mode percentage.
     */
    public static int makeLightColor(int color) {
        float f = darkModeFraction;
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) + (255 - Color.red(color)) * f),
                Math.round(Color.green(color) + (255 - Color.green(color)) * f),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * f));
    }

    /**
     * Loads the image with Picasso; an empty url clears the view.
     */
    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, false);
    }

    /**
     * With round the image is cropped to a circle.
     */
    public static void loadImage(ImageView imageView, String url, boolean round) {
        if (imageView == null)
            return;
        try {
            RequestCreator request = Picasso.get().load(url == null || url.trim().isEmpty() ? null : url.trim());
            if (round)
                request = request.transform(new CircleTransformation());
            request.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads with Glide, which also plays animated GIFs.
     */
    public static void loadAnimatedImage(Context context, ImageView imageView, String url) {
        try {
            Glide.with(context).load(url).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As loadAnimatedImage, with 10 dp rounded corners.
     */
    public static void loadAnimatedImageRound(Context context, ImageView imageView, String url) {
        try {
            Glide.with(context).load(url).transform(new RoundedCorners(converDpToPixel(context, 10))).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            if (squared != source)
                source.recycle();
            Bitmap result = Bitmap.createBitmap(size, size, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            squared.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Data

    /**
     * The objects of the array in order; entries that are not objects are left out.
     */
    public static ArrayList<JSONObject> copyToJsonArrayList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null)
                list.add(object);
        }
        return list;
    }

    public static List<String> convertJsonArrayToListString(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    /**
     * The object's entries as [key, value] pairs.
     */
    public static ArrayList<ArrayList<String>> jsonObjectToStringArray(JSONObject object) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        if (object == null)
            return result;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            ArrayList<String> pair = new ArrayList<>();
            pair.add(key);
            pair.add(object.optString(key));
            result.add(pair);
        }
        return result;
    }

    /**
     * The position of value in the list, or -1.
     */
    public static int getIndexFromArray(List<String> list, String value) {
        if (list == null)
            return -1;
        return list.indexOf(value);
    }

    public static boolean[] convertBooleanArraytobooleanArray(List<Boolean> list) {
        if (list == null)
            return new boolean[0];
        boolean[] array = new boolean[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = Boolean.TRUE.equals(list.get(i));
        return array;
    }

    public static List<Boolean> convertbooleanArraytoBooleanArray(boolean[] array) {
        ArrayList<Boolean> list = new ArrayList<>();
        if (array == null)
            return list;
        for (boolean b : array)
            list.add(b);
        return list;
    }

    public static long getVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
