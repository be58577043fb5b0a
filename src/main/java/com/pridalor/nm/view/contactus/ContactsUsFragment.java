/*
 * Shows a contact screen whose text, phone number and email targets all come from a server
 * response. onCreateView binds the views, shows progress and sends one request through
 * ServiceApiHelper. The JSON reply fills three sections: corporate, sampling and application. A
 * reply with "NewContactUs" is read as blocks sorted by "Sequence"; any other reply is read as a
 * flat "ContactUs" array by fixed position. Submit and mail buttons build an email body from the
 * prompts, the typed answers and a user and device footer, then hand it to a mail intent. A layout
 * listener hides the bottom toolbar while the soft keyboard is open.
 */
package com.pridalor.nm.view.contactus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.ContactsUsMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact Us screen
 */

public class ContactsUsFragment extends ExtFragment {

    /**
     * Host activity, set in onAttach only when the context is a FragmentActivity. It is used for
     * string lookups, dialogs and intents, and stays null otherwise.
     */
    private FragmentActivity activity;
    /**
     * Section containers. setContactsUS shows or hides each one depending on what the response
     * holds.
     */
    private View parentApplication, parentCorporate, parentSampling;
    /**
     * Labels of the sampling and application sections. Every one of them is filled from response
     * text, not from resources.
     */
    private TextView tvTitleOfficeSuport, tvDescriptionInputSamplingSupport,
            tvDescriptionInputSamplingSupport2, tvDescriptionInputSamplingSupport3,
            tvDescriptionSamplingSupport, tvDescriptionApplicationSupport,
            tvDescriptionInputApplicationSupport, tvTitleSamplingSupport, tvTitleApplicationSupport;
    private TextView tvDescriptionOfficeSupport, tvCall, tvMail;
    private View rlContentCallPhone, rlContentSendMail;
    private Button btnSubmitReportSamplingSupport, btnSubmitReportApplicationSupport;
    /**
     * Inputs whose text is copied into email bodies. sendEmailSupport empties all four of them
     * after each send.
     */
    private EditText etIssueSamplingDescription, etIssueSamplingDescription2,
            etIssueSamplingDescription3, etIssueApplicationDescription;
    /**
     * Toolbar title read from the "TITLE" argument. When it is missing or empty, onCreateView
     * swaps in a localized default.
     */
    public String titleStr;

    /**
     * Contact targets start as empty strings so the isEmpty checks work when the response leaves
     * them out. The click lambdas read these fields when clicked, not when created, so a later
     * assignment changes what gets dialed or mailed.
     */
    private String phoneCorporate = "", mailCorporate = "", mailCorporateSubject = "";
    private String mailSampling = "", mailApplication = "", mailSamplingSubject = "",
            mailApplicationSubject = "";

    /**
     * Kept after getContactsUs so onDestroy can stop the call it started. It is null before
     * onCreateView runs and after onDestroy.
     */
    private ServiceApiHelper serviceApiHelper;

    /**
     * Global layout listener to detect android keyboard.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Last keyboard state the layout listener saw. The toolbar is toggled only when this flips,
     * not on every layout pass.
     */
    private boolean keyboardIsOpen = false;

    /**
     * @param title expected toolbar title
     * @return ContactsUsFragment instance
     */
    public static ContactsUsFragment newInstance(String title) {
        // Stores the title under "TITLE", the same key onCreate reads back.
        Bundle args = new Bundle();
        ContactsUsFragment fragment = new ContactsUsFragment();
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the title argument. getArguments is null when the fragment was built without
     * newInstance, and titleStr then stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            titleStr = args.getString("TITLE", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parentView is inherited from ExtFragment and is set before anything below uses it.
        // attachToRoot is false because the fragment system adds the view to the container.
        parentView = inflater.inflate(R.layout.fragment_contacts_us, container, false);
        // Progress starts here. It ends in setContactsUS or onFailure through onReady.
        onProgress();
        // Views must be bound before getContactsUs, because the response handler writes straight
        // into them.
        bindingViews();
        if (titleStr != null && !titleStr.isEmpty()) {
            // Removes every "-\n" pair, so a title passed as "Contact-\nUs" shows as "ContactUs".
            titleStr = titleStr.replaceAll("-\n", "");
        } else {
            // activity is already set here because onAttach runs before onCreateView.
            titleStr = LocStringUtil.getString(activity, R.string.CONTACT_US_LBL_TAG);
        }
        changeTitleToolbar(titleStr);
        getContactsUs();

        //Here we detect when is the keyboard open in order to hide BottomToolbar.
        treeObserver = () -> {
            if (parentView != null) {
                // Pixel threshold. A gap larger than this counts as an open keyboard; smaller
                // gaps, such as the one a status bar leaves, do not.
                int keypadHeight = 500; // magic number

                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();

                // Example: root height 2000, frame top 60 and bottom 1100 gives 2000 - 1040 = 960,
                // which exceeds 500, so the keyboard counts as open. With the frame top at 60 and
                // bottom at 2000 the gap is 60, so it counts as closed.
                int keyboardHeight = screenHeight - (r.bottom - r.top);

                // shouldHideBottomToolbar is called only on a transition, not once per layout
                // pass.
                if (keyboardHeight > keypadHeight) {
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        keyboardIsOpen = true;
                    }
                } else if (keyboardIsOpen) {
                    shouldHideBottomToolbar(false);
                    keyboardIsOpen = false;
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Removes the layout listener when the view leaves the window, so it does not keep firing
        // against a detached view. onDestroy removes it again.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Stops the pending request and drops the layout listener. The helper is null if onCreateView
     * never ran, hence the check.
     */
    @Override
    public void onDestroy() {
        if (serviceApiHelper != null) {
            serviceApiHelper.stopCall();
        }
        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }
        treeObserver = null;
        serviceApiHelper = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back, from the system or from the toolbar view, removes this fragment through
        // FragmentUtil with the host activity.
        FragmentUtil.remove(activity);
    }

    /**
     * Shared handler for both failure callbacks. It ends the progress state and shows a generic
     * error alert, and it catches and drops any exception those calls throw.
     */
    public void onFailure() {
        try {
            onReady();
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(activity, null, false);
        } catch (Exception e) {
        }
    }

    private void getContactsUs() {
        // One contact-us request: a ContactsUsMessage payload tagged with the contact-us message
        // type. The helper instance is stored so it can be stopped later.
        RequestObject requestObject = new RequestObject(ContactsUsMessage.create(), Constants.MsgTypeContactUs);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        // A parsed reply goes to setContactsUS. A message-level failure and an HTTP failure both
        // end in onFailure.
        serviceApiHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                setContactsUS(response);

            }

            @Override
            public void onMsgFailure(String message) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Binds the data information from contact us to the different layouts
     * If the json has the NewContactUs object, will set the data with the new format
     *
     * @param jsonObject
     */
    private void setContactsUS(JSONObject jsonObject) {
        // Called first so the progress state ends even if parsing below throws.
        onReady();
        final ArrayList<JSONObject> newContactsUs;
        try {

            // "NewContactUs" selects the block format. Without it, the reply must hold a
            // "ContactUs" array, or getJSONArray throws into the outer catch.
            if (jsonObject.has("NewContactUs")) {
                // All three sections start hidden. Each one reappears only if its block has a
                // non-empty "Views" array and every position it reads exists.
                parentCorporate.setVisibility(View.GONE);
                parentSampling.setVisibility(View.GONE);
                parentApplication.setVisibility(View.GONE);
                JSONArray arr = jsonObject.getJSONArray("NewContactUs");
                ArrayList<JSONObject> contactUs = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    contactUs.add(arr.getJSONObject(i));
                }
                // Entries are handled in ascending "Sequence" order. If two entries carry the same
                // section key, the later one's values overwrite the earlier one's.
                sortArrayListJson(contactUs);
                // Footer added to every email body, in the form "<ID label> <loginId> -
                // <userName>" then a newline, then "Android <device model>".
                final StringBuilder logString = new StringBuilder();
                logString.append(LocStringUtil.getString(activity, R.string.ID_LBL_TAG));
                logString.append(" ");
                logString.append(Globals.loginId);
                logString.append(" ");
                logString.append("-");
                logString.append(" ");
                logString.append(Globals.userName);
                logString.append("\n");
                logString.append("Android");
                logString.append(" ");
                logString.append(android.os.Build.MODEL);

                // Each entry may carry any mix of the "Corporate", "Application" and "Sampling"
                // keys, and each key present is handled on its own.
                for (JSONObject j : contactUs) {
                    if (j.has("Corporate")) {
                        JSONObject corporate = j.getJSONObject("Corporate");
                        // The phone is optional. When it is absent, phoneCorporate keeps its
                        // earlier value, which starts as "".
                        if (corporate.has("Phone")) {
                            phoneCorporate = corporate.getString("Phone");
                        }
                        if (corporate.has("Email")) {
                            // An "Email" object must have both "Address" and "Subject". A missing
                            // one throws JSONException into the outer catch, which stops all
                            // remaining processing.
                            JSONObject email = corporate.getJSONObject("Email");
                            mailCorporate = email.getString("Address");
                            mailCorporateSubject = email.getString("Subject");
                        }
                        // "Views" is required. If it is absent, getJSONArray throws and the outer
                        // catch ends the method with this section still hidden.
                        JSONArray views = corporate.getJSONArray("Views");
                        if (views.length() > 0) {
                            ArrayList<JSONObject> viewList = new ArrayList<>();
                            for (int i = 0; i < views.length(); i++) {
                                viewList.add(views.getJSONObject(i));
                            }
                            // After sorting, texts are read by position: 0 is the title, 2 the
                            // description, 3 the call label and 4 the mail label. Position 1 is
                            // not read. Fewer than five views throws before the section is made
                            // visible.
                            sortArrayListJson(viewList);
                            tvTitleOfficeSuport.setText(viewList.get(0).getString("Text"));
                            tvDescriptionOfficeSupport.setText(viewList.get(2).getString("Text"));
                            tvCall.setText(viewList.get(3).getString("Text"));
                            tvMail.setText(viewList.get(4).getString("Text"));
                            // The call row appears only when a phone number is known. The click
                            // dials whatever phoneCorporate holds at click time.
                            if (!phoneCorporate.isEmpty()) {
                                rlContentCallPhone.setVisibility(View.VISIBLE);
                                rlContentCallPhone.setOnClickListener(v -> Lib.callPhoneIntent(activity, phoneCorporate));
                            } else {
                                rlContentCallPhone.setVisibility(View.GONE);
                            }
                            if (!mailCorporate.isEmpty()) {
                                // The corporate body is fixed when the response is parsed: five
                                // blank lines followed by the footer, with no user input in it.
                                StringBuilder bodyStringBuilder = new StringBuilder();
                                try {
                                    bodyStringBuilder.append("\n\n\n\n\n");
                                    bodyStringBuilder.append(logString.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                rlContentSendMail.setVisibility(View.VISIBLE);
                                rlContentSendMail.setOnClickListener(v -> sendEmailSupport(mailCorporate, mailCorporateSubject,
                                        bodyStringBuilder.toString()));
                            } else {
                                rlContentSendMail.setVisibility(View.GONE);
                            }

                            // The section is shown only after every read above has succeeded.
                            parentCorporate.setVisibility(View.VISIBLE);
                        } else {
                            parentCorporate.setVisibility(View.GONE);
                        }
                    }
                    if (j.has("Application")) {
                        JSONObject application = j.getJSONObject("Application");
                        if (application.has("Email")) {
                            JSONObject email = application.getJSONObject("Email");
                            mailApplication = email.getString("Address");
                            mailApplicationSubject = email.getString("Subject");
                        }
                        // Positions after sorting: 1 is the title, 3 the description, 4 the input
                        // prompt, 5 the input hint and 6 the button text. The block needs at least
                        // seven views.
                        JSONArray views = application.getJSONArray("Views");
                        if (views.length() > 0) {
                            final ArrayList<JSONObject> viewList = new ArrayList<>();
                            for (int i = 0; i < views.length(); i++) {
                                viewList.add(views.getJSONObject(i));
                            }
                            sortArrayListJson(viewList);
                            tvTitleApplicationSupport.setText(viewList.get(1).getString("Text"));
                            tvDescriptionApplicationSupport.setText(viewList.get(3).getString("Text"));
                            tvDescriptionInputApplicationSupport.setText(viewList.get(4).getString("Text"));
                            etIssueApplicationDescription.setHint(viewList.get(5).getString("Text"));
                            btnSubmitReportApplicationSupport.setText(viewList.get(6).getString("Text"));
                            // The body is built at click time, so it holds the current text: the
                            // prompt, the typed issue, three blank lines, then the footer.
                            btnSubmitReportApplicationSupport.setOnClickListener(v -> {
                                StringBuilder bodyStringBuilder = new StringBuilder();
                                try {
                                    bodyStringBuilder.append(viewList.get(4).getString("Text"));
                                    bodyStringBuilder.append("\n");
                                    bodyStringBuilder.append(etIssueApplicationDescription.getText().toString());
                                    bodyStringBuilder.append("\n\n\n\n");
                                    bodyStringBuilder.append(logString.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                sendEmailSupport(mailApplication, mailApplicationSubject,
                                        bodyStringBuilder.toString());
                            });
                            parentApplication.setVisibility(View.VISIBLE);
                        } else {
                            parentApplication.setVisibility(View.GONE);
                        }

                    }
                    if (j.has("Sampling")) {
                        JSONObject sampling = j.getJSONObject("Sampling");
                        if (sampling.has("Email")) {
                            JSONObject email = sampling.getJSONObject("Email");
                            mailSampling = email.getString("Address");
                            mailSamplingSubject = email.getString("Subject");
                        }
                        JSONArray views = sampling.getJSONArray("Views");
                        // Positions after sorting: 1 is the title and 3 the description. Positions
                        // 4/5, 6/7 and 8/9 are prompt and hint pairs for the three inputs, and 10
                        // is the button text. The block needs at least eleven views.
                        if (views.length() > 0) {
                            final ArrayList<JSONObject> viewList = new ArrayList<>();
                            for (int i = 0; i < views.length(); i++) {
                                viewList.add(views.getJSONObject(i));
                            }
                            sortArrayListJson(viewList);
                            tvTitleSamplingSupport.setText(viewList.get(1).getString("Text"));
                            tvDescriptionSamplingSupport.setText(viewList.get(3).getString("Text"));
                            tvDescriptionInputSamplingSupport.setText(viewList.get(4).getString("Text"));
                            etIssueSamplingDescription.setHint(viewList.get(5).getString("Text"));
                            tvDescriptionInputSamplingSupport2.setText(viewList.get(6).getString("Text"));
                            etIssueSamplingDescription2.setHint(viewList.get(7).getString("Text"));
                            tvDescriptionInputSamplingSupport3.setText(viewList.get(8).getString("Text"));
                            etIssueSamplingDescription3.setHint(viewList.get(9).getString("Text"));
                            btnSubmitReportSamplingSupport.setText(viewList.get(10).getString("Text"));
                            // The body holds three prompt-and-answer pairs separated by blank
                            // lines, then the footer. The prompts are the same positions 4, 6 and
                            // 8 that label the inputs.
                            btnSubmitReportSamplingSupport.setOnClickListener(v -> {
                                StringBuilder bodyStringBuilder = new StringBuilder();
                                try {
                                    bodyStringBuilder.append(viewList.get(4).getString("Text"));
                                    bodyStringBuilder.append("\n");
                                    bodyStringBuilder.append(etIssueSamplingDescription.getText().toString());
                                    bodyStringBuilder.append("\n\n");
                                    bodyStringBuilder.append(viewList.get(6).getString("Text"));
                                    bodyStringBuilder.append("\n");
                                    bodyStringBuilder.append(etIssueSamplingDescription2.getText().toString());
                                    bodyStringBuilder.append("\n\n");
                                    bodyStringBuilder.append(viewList.get(8).getString("Text"));
                                    bodyStringBuilder.append("\n");
                                    bodyStringBuilder.append(etIssueSamplingDescription3.getText().toString());
                                    bodyStringBuilder.append("\n\n\n\n");
                                    bodyStringBuilder.append(logString.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sendEmailSupport(mailSampling, mailSamplingSubject,
                                        bodyStringBuilder.toString());
                            });
                            parentSampling.setVisibility(View.VISIBLE);
                        } else {
                            parentSampling.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                // Flat format, read by fixed position with no sorting, so the array needs at least
                // 23 entries. Positions 0 to 4 are corporate, 6 to 15 are sampling and 17 to 22
                // are application.
                final JSONArray arr = jsonObject.getJSONArray("ContactUs");
                ArrayList<JSONObject> contactUs = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    contactUs.add(arr.getJSONObject(i));
                }
                tvTitleOfficeSuport.setText(contactUs.get(0).getString("Text"));
                tvDescriptionOfficeSupport.setText(contactUs.get(2).getString("Text"));
                tvCall.setText(contactUs.get(3).getString("Text"));
                // In this format the contact targets sit in the "Value" field: the phone at
                // position 3 and the mail address at position 4.
                phoneCorporate = contactUs.get(3).getString("Value");
                tvMail.setText(contactUs.get(4).getString("Text"));
                mailCorporate = contactUs.get(4).getString("Value");

                tvTitleSamplingSupport.setText(contactUs.get(6).getString("Text"));
                tvDescriptionSamplingSupport.setText(contactUs.get(8).getString("Text"));
                tvDescriptionInputSamplingSupport.setText(contactUs.get(9).getString("Text"));
                etIssueSamplingDescription.setHint(contactUs.get(10).getString("Text"));
                tvDescriptionInputSamplingSupport2.setText(contactUs.get(11).getString("Text"));
                etIssueSamplingDescription2.setHint(contactUs.get(12).getString("Text"));
                tvDescriptionInputSamplingSupport3.setText(contactUs.get(13).getString("Text"));
                etIssueSamplingDescription3.setHint(contactUs.get(14).getString("Text"));
                btnSubmitReportSamplingSupport.setText(contactUs.get(15).getString("Text"));
                // Position 15 carries the sampling button text, mail address and subject. Position
                // 22 does the same for application.
                mailSampling = contactUs.get(15).getString("Value");
                mailSamplingSubject = contactUs.get(15).getString("Subject");
                tvTitleApplicationSupport.setText(contactUs.get(17).getString("Text"));
                tvDescriptionApplicationSupport.setText(contactUs.get(19).getString("Text"));
                tvDescriptionInputApplicationSupport.setText(contactUs.get(20).getString("Text"));
                etIssueApplicationDescription.setHint(contactUs.get(21).getString("Text"));
                btnSubmitReportApplicationSupport.setText(contactUs.get(22).getString("Text"));
                mailApplication = contactUs.get(22).getString("Value");
                mailApplicationSubject = contactUs.get(22).getString("Subject");

                // Same rule as the block format: the call row is shown only when a phone number is
                // present.
                if (!phoneCorporate.isEmpty()) {
                    rlContentCallPhone.setVisibility(View.VISIBLE);
                    rlContentCallPhone.setOnClickListener(v -> Lib.callPhoneIntent(activity, phoneCorporate));
                } else {
                    rlContentCallPhone.setVisibility(View.GONE);
                }

                // Same footer as the block format. It is built after the positional reads, so a
                // short array throws before any click handler is set.
                final StringBuilder logString = new StringBuilder();
                logString.append(LocStringUtil.getString(activity, R.string.ID_LBL_TAG));
                logString.append(" ");
                logString.append(Globals.loginId);
                logString.append(" ");
                logString.append("-");
                logString.append(" ");
                logString.append(Globals.userName);
                logString.append("\n");
                logString.append("Android");
                logString.append(" ");
                logString.append(android.os.Build.MODEL);

                if (!mailCorporate.isEmpty()) {
                    StringBuilder bodyStringBuilder = new StringBuilder();
                    try {
                        bodyStringBuilder.append("\n\n\n\n\n");
                        bodyStringBuilder.append(logString.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rlContentSendMail.setVisibility(View.VISIBLE);
                    rlContentSendMail.setOnClickListener(v -> sendEmailSupport(mailCorporate, mailApplicationSubject,
                            bodyStringBuilder.toString()));
                } else {
                    rlContentSendMail.setVisibility(View.GONE);
                }
                // Final alias of the parsed list, captured by the two click lambdas below.
                newContactsUs = contactUs;
                btnSubmitReportApplicationSupport.setOnClickListener(v -> {
                    StringBuilder bodyStringBuilder = new StringBuilder();
                    try {
                        // The prompt at position 20 is re-read at click time. It matches the label
                        // set on tvDescriptionInputApplicationSupport.
                        bodyStringBuilder.append(newContactsUs.get(20).getString("Text"));
                        bodyStringBuilder.append("\n");
                        bodyStringBuilder.append(etIssueApplicationDescription.getText().toString());
                        bodyStringBuilder.append("\n\n\n\n");
                        bodyStringBuilder.append(logString.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEmailSupport(mailApplication, mailApplicationSubject,
                            bodyStringBuilder.toString());
                });
                // The sampling prompts come from positions 9, 11 and 13, the same entries that
                // label the three sampling inputs.
                btnSubmitReportSamplingSupport.setOnClickListener(v -> {
                    StringBuilder bodyStringBuilder = new StringBuilder();
                    try {
                        bodyStringBuilder.append(newContactsUs.get(9).getString("Text"));
                        bodyStringBuilder.append("\n");
                        bodyStringBuilder.append(etIssueSamplingDescription.getText().toString());
                        bodyStringBuilder.append("\n\n");
                        bodyStringBuilder.append(newContactsUs.get(11).getString("Text"));
                        bodyStringBuilder.append("\n");
                        bodyStringBuilder.append(etIssueSamplingDescription2.getText().toString());
                        bodyStringBuilder.append("\n\n");
                        bodyStringBuilder.append(newContactsUs.get(13).getString("Text"));
                        bodyStringBuilder.append("\n");
                        bodyStringBuilder.append(etIssueSamplingDescription3.getText().toString());
                        bodyStringBuilder.append("\n\n\n\n");
                        bodyStringBuilder.append(logString.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEmailSupport(mailSampling, mailSamplingSubject,
                            bodyStringBuilder.toString());
                });
            }

        } catch (Exception e) {
            // Any JSON or index error stops processing here. Sections and handlers already set
            // keep their state, and progress has already ended.
            e.printStackTrace();
        }

    }

    /**
     * Callers pass a body they have already built, so clearing the inputs first does not lose the
     * typed text. The keyboard is hidden before the mail intent opens.
     */
    void sendEmailSupport(String mail, String subject, String body) {
        etIssueSamplingDescription.setText("");
        etIssueSamplingDescription2.setText("");
        etIssueApplicationDescription.setText("");
        etIssueSamplingDescription3.setText("");
        Lib.hideSoftKeyboard(activity, parentView);
        Lib.sendEmailIntent(activity, mail, subject, body);
    }

    /**
     * @see #initBranding()
     */
    void bindingViews() {
        //Layouts
        parentApplication = parentView.findViewById(R.id.parent_application);
        // Every lookup expects its id in fragment_contacts_us. A missing id leaves the field null
        // and fails at first use.
        parentCorporate = parentView.findViewById(R.id.parent_corporate);
        parentSampling = parentView.findViewById(R.id.parent_sampling);

        //UI variables of the first layout "Corporate office phone"
        tvTitleOfficeSuport = parentView.findViewById(R.id.tv_title_office_suport);
        tvDescriptionOfficeSupport = parentView.findViewById(R.id.tv_description_office_support);
        rlContentCallPhone = parentView.findViewById(R.id.content_call_phone);
        rlContentSendMail = parentView.findViewById(R.id.content_send_mail);
        tvCall = parentView.findViewById(R.id.tv_call);
        tvMail = parentView.findViewById(R.id.tv_mail);

        //UI variables of the second layout "Sampling Support"
        tvTitleSamplingSupport = parentView.findViewById(R.id.tv_title_sampling_support);
        tvDescriptionSamplingSupport = parentView.findViewById(R.id.tv_description_sampling_support);
        tvDescriptionInputSamplingSupport = parentView.findViewById(R.id.tv_description_input_sampling_support);
        tvDescriptionInputSamplingSupport2 = parentView.findViewById(R.id.tv_description_input_sampling_support_2);
        tvDescriptionInputSamplingSupport3 = parentView.findViewById(R.id.tv_description_input_sampling_support_3);
        etIssueSamplingDescription = parentView.findViewById(R.id.et_issue_sampling_description);
        etIssueSamplingDescription2 = parentView.findViewById(R.id.et_issue_sampling_description_2);
        etIssueSamplingDescription3 = parentView.findViewById(R.id.et_issue_sampling_description_3);
        btnSubmitReportSamplingSupport = parentView.findViewById(R.id.btn_submit_report_sampling_support);

        //UI variables of the third layout "Application support"
        tvTitleApplicationSupport = parentView.findViewById(R.id.tv_title_application_support);
        tvDescriptionApplicationSupport = parentView.findViewById(R.id.tv_description_application_support);
        tvDescriptionInputApplicationSupport = parentView.findViewById(R.id.tv_description_input_application_support);
        etIssueApplicationDescription = parentView.findViewById(R.id.et_issue_application_description);
        btnSubmitReportApplicationSupport = parentView.findViewById(R.id.btn_submit_report_application_support);

        //Toolbar back view
        TextView tvBack = parentView.findViewById(R.id.tv_back);
        // activity is set by onAttach before onCreateView, so the localized back label resolves
        // here.
        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        View toolbar = parentView.findViewById(R.id.view_back);
        toolbar.setVisibility(View.VISIBLE);
        // The toolbar back view routes to onBackPressed, the same path as system back.
        toolbar.setOnClickListener(v -> onBackPressed());

        // Must run after the submit buttons are bound, because initBranding tints them.
        initBranding();
    }


    /**
     * Sort ArrayList<JSONObject>.
     * The business rule here is, order the contact us fields dynamically owing to the json has a "Sequence" value.
     *
     * @param arr ArrayList<JSONObject>
     */
    private void sortArrayListJson(ArrayList<JSONObject> arr) {

        // Sorts in place in ascending numeric "Sequence" order, so "3", "1", "2" become 1, 2, 3.
        // Collections.sort is stable, so entries with equal sequences keep their JSON order. A
        // missing or non-numeric sequence makes the pair compare as equal.
        Collections.sort(arr, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "Sequence";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                int valA = 0;
                int valB = 0;
                try {
                    // getString turns a numeric JSON value into its text, so "Sequence" may arrive
                    // as either a number or a string.
                    valA = Integer.parseInt(a.getString(KEY_NAME));
                    valB = Integer.parseInt(b.getString(KEY_NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                return valA - valB;
            }
        });
    }

    /**
     * @see com.pridalor.nm.view.ExtFragment#updateBranding()
     */
    @Override
    public void updateBranding() {
        // Re-applies the button tint whenever the inherited branding refresh runs.
        super.updateBranding();
        initBranding();
    }

    private void initBranding() {
        // Both submit buttons take the current Branding.clientColor as their background tint.
        ViewCompat.setBackgroundTintList(btnSubmitReportSamplingSupport,
                ColorStateList.valueOf(Branding.clientColor));
        ViewCompat.setBackgroundTintList(btnSubmitReportApplicationSupport,
                ColorStateList.valueOf(Branding.clientColor));
    }
}
