/*
 * Shows a manual-entry form for adding one prospect and sends it to the server in two requests.
 * initViews hides the other ways to pick a prospect, then fills and watches four text fields.
 * Continue is enabled only when a first or last name is entered and the email is not invalid.
 * Continue copies the trimmed fields into invitationItem, and addProspect sends them as a single
 * contact. The new member id from the reply is then fetched by getJustRecentCreatedMember, and the
 * resulting member goes to the listener. A failure on either request ends in onFailureResponse.
 * The progress indicator shown before the first request is removed there or after the second
 * reply.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.Contact;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.BulkcontactsMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.prospects.listener.MemberAddListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MemberAddFragment extends ExtFragment {
    private FragmentActivity activity;
    /**
     * Cleared in onDestroyView, so a recreated view needs setListener again before a member can be
     * reported.
     */
    private MemberAddListener listener;
    /**
     * Holds the values to send; it is created on the first Continue, reused on later taps and
     * cleared with the view.
     */
    private InvitationItem invitationItem = null;
    private ServiceApiHelper serviceApiHelper;
    /**
     * Holds the four fields in the order first name, last name, phone, email; the watcher's flag
     * indices depend on this order.
     */
    private List<EditText> fields;
    public String titleStr;

    public static MemberAddFragment newInstance(boolean showOnlyEntry) {

        Bundle args = new Bundle();
        args.putBoolean("ShowOnlyEntry", showOnlyEntry);
        MemberAddFragment lTest = new MemberAddFragment();
        lTest.setArguments(args);
        return lTest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.view_send_select_prospect, container, false);

         titleStr = LocStringUtil.getString(activity, R.string.ADD_PROSPECTS_LBL);
        changeTitleToolbar(titleStr);

        initViews();
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tints the toolbar images on every resume, not only at creation.
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onDestroyView() {
        // Also drops the listener, so replies that arrive after this point reach no listener.
        parentView = null;
        invitationItem = null;
        fields = null;
        listener = null;
        activity = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
    }

    @Override
    public void onBackPressed() {
        // Removes this screen through FragmentUtil before running the inherited back handling.
        FragmentUtil.remove(activity);

        super.onBackPressed();
    }

    private void initViews() {
        parentView.findViewById(R.id.iv_back_detail).setOnClickListener((v) -> onBackPressed());

        ((TextView)parentView.findViewById(R.id.tv_existing_prospects)).setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_EXISTING_PROSECTS));
        ((TextView)parentView.findViewById(R.id.tv_address_book)).setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_ADDRESS_BOOK_LBL_TAG));
        ((TextView)parentView.findViewById(R.id.tv_manual_entry)).setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_PROSPECT_MANUAL_ENTRY));
        ((TextView)parentView.findViewById(R.id.tv_or)).setText(LocStringUtil.getString(activity, R.string.OR_LBL_TAG));

        ((TextView)parentView.findViewById(R.id.tv_title_first_name)).setText(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG));
        ((TextView)parentView.findViewById(R.id.tv_title_last_name)).setText(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG));
        ((TextView)parentView.findViewById(R.id.tv_title_phone)).setText(LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG));
        ((TextView)parentView.findViewById(R.id.tv_title_email)).setText(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS));

        Button btnContinue = parentView.findViewById(R.id.btn_continue);
        ImageView icConcierge = parentView.findViewById(R.id.ViewSendButtonMemberListIV);
        // The icon height is fixed at 110 dp, converted to pixels for the screen density.
        icConcierge.getLayoutParams().height = Lib.converDpToPixel(activity, 110);

        (parentView.findViewById(R.id.tv_or)).setVisibility(View.GONE);
        (parentView.findViewById(R.id.ViewSendButtonAddressBookRL)).setVisibility(View.GONE);
        (parentView.findViewById(R.id.tv_existing_prospects)).setVisibility(View.GONE);
        // Of the layout's choices only manual entry stays visible: the separator, address book row
        // and existing-prospects label are hidden, and the toolbar is shown.
        parentView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        // Continue starts gray; the text watchers switch it to the client color once the fields
        // allow it.
        ViewCompat.setBackgroundTintList(btnContinue, ContextCompat.getColorStateList(activity, R.color.ltGray13));
        btnContinue.setText(LocStringUtil.getString(activity, R.string.CONTINUE2_LBL_TAG));

        // Values used to prepopulate the EditText fields, taken from the invitation item if there is one
        String firstName = "", lastName = "", telephone = "", email = "";

        if (invitationItem != null) {
            firstName = invitationItem.firstName;
            lastName = invitationItem.lastName;
            telephone = invitationItem.telephone;
            email = invitationItem.email;
        }

        // Index 0 is first name, 1 last name, 2 phone and 3 email. For the names 1 means entered,
        // but for the email 1 means invalid. The phone flag is never set to 1, so the phone never
        // affects the button.
        int[] validDots = new int[4]; // One flag per EditText field
        fields = new ArrayList<>();

        EditText firstNameTE = parentView.findViewById(R.id.firstNameTEId);
        fields.add(firstNameTE);
        // A null value is written as empty text.
        if (firstName != null) {
            firstNameTE.setText(firstName);
        } else {
            firstNameTE.setText("");
        }
        EditText lastNameTE = parentView.findViewById(R.id.lastNameTEId);
        fields.add(lastNameTE);
        if (lastName != null) {
            lastNameTE.setText(lastName);
        } else {
            lastNameTE.setText("");
        }

        EditText telephoneTE = parentView.findViewById(R.id.telephoneTEId);
        fields.add(telephoneTE);
        if (telephone != null) {
            telephoneTE.setText(telephone);
        } else {
            telephoneTE.setText("");
        }

        EditText emailTE = parentView.findViewById(R.id.emailTEId);
        fields.add(emailTE);
        if (email != null) {
            emailTE.setText(email);
        } else {
            emailTE.setText("");
        }

        for (int i = 0; i < fields.size(); i++) {
            final int fieldIndex = i;
            // These watchers are attached after the first setText calls, so that prefill does not
            // update the flags or the button.
            fields.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean canEnableButton = false;
                    // Clearing a field resets its flag to 0, so an empty email never blocks the
                    // button. The button stays disabled when both names are 0 or the email is invalid.
                    if (s.toString().isEmpty()) {
                        validDots[fieldIndex] = 0;
                        // Example: with the first name flag at 1, clearing the email sets index 3
                        // to 0 and canEnableButton starts true. The loop below finds a name flag
                        // set, so the button is enabled.
                        canEnableButton = validDots[3] != 1;
                        for (int j = 0; j < validDots.length; j++) {
                            // The button stays disabled while neither first nor last name is entered
                            if ((j != 2 && j != 3) && validDots[j] == 0 && validDots[0] == 0 && validDots[1] == 0) {
                                canEnableButton = false;
                            }
                        }
                    } else {
                        if (fieldIndex == 0 || fieldIndex == 1) { // First or last name
                            if (!s.toString().isEmpty())
                                validDots[fieldIndex] = 1;
                            else
                                validDots[fieldIndex] = 0;
                        }
                        // Editing the phone field changes no flag in this branch, so only the
                        // names and the email decide the result below.
                        if (fieldIndex == 3) {
                            if (s.toString().isEmpty())
                                validDots[fieldIndex] = 0;
                            else if (!Lib.IsEmailValid(s.toString()))
                                validDots[fieldIndex] = 1; // Invalid email, the button must stay disabled
                            else
                                validDots[fieldIndex] = 0;
                        }
                        // Enabled when a first or last name is entered and the email is not invalid
                        canEnableButton = (validDots[0] == 1 || validDots[1] == 1) && validDots[3] != 1;
                    }

                    // Example: typing a first name gives flags {1,0,0,0} and enables Continue.
                    // Then typing an email that Lib.IsEmailValid rejects gives {1,0,0,1} and
                    // disables it again.
                    if (canEnableButton) {
                        btnContinue.setEnabled(true);
                        ViewCompat.setBackgroundTintList(btnContinue, ColorStateList.valueOf(Branding.clientColor));
                    } else {
                        btnContinue.setEnabled(false);
                        ViewCompat.setBackgroundTintList(btnContinue, ContextCompat.getColorStateList(getContext(), R.color.ltGray13));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }

        RelativeLayout ViewSendButtonMemberListRL = parentView.findViewById(R.id.ViewSendButtonMemberListRL);

        // These setText calls run after the watchers exist, so they do update the flags and the
        // Continue button for prefilled values.
        if (invitationItem != null) {
            EditText firstNameL = parentView.findViewById(R.id.firstNameTEId);
            if (invitationItem.firstName != null) {
                firstNameL.setText(invitationItem.firstName);
            }

            EditText lastNameL = parentView.findViewById(R.id.lastNameTEId);
            if (invitationItem.lastName != null) {
                lastNameL.setText(invitationItem.lastName);
            }

            EditText emailL = parentView.findViewById(R.id.emailTEId);
            if (invitationItem.email != null) {
                emailL.setText(invitationItem.email);
            }

            EditText telephoneL = parentView.findViewById(R.id.telephoneTEId);
            if (invitationItem.telephone != null) {
                telephoneL.setText(invitationItem.telephone);
            }
        }

        // The fields are read fresh from the view and trimmed, so surrounding spaces never reach
        // the request.
        btnContinue.setOnClickListener((v -> {
            EditText firstName12 = parentView.findViewById(R.id.firstNameTEId);
            EditText lastName12 = parentView.findViewById(R.id.lastNameTEId);
            EditText email12 = parentView.findViewById(R.id.emailTEId);
            EditText telephone12 = parentView.findViewById(R.id.telephoneTEId);

            String firs = firstName12.getText().toString().trim();
            String laas = lastName12.getText().toString().trim();
            String emai = email12.getText().toString().trim();
            String tele = telephone12.getText().toString().trim();

            // An email rejected by Lib.IsEmailValid is blanked, so addProspect then adds no email
            // entry for the contact.
            if (!Lib.IsEmailValid(emai)) {
                emai = "";
            }

            // A new item is created only when none exists yet. The typed values are always copied
            // into it.
            if (invitationItem == null) {
                invitationItem = new InvitationItem();
                invitationItem.isProspect = false;
                invitationItem.reminderScheduleDate = null;
                invitationItem.address = null;
            }
            invitationItem.firstName = firs;
            invitationItem.lastName = laas;
            invitationItem.email = emai;
            invitationItem.telephone = tele;
            Lib.hideSoftKeyboard(getActivity(), parentView);
            addProspect();
        }));

    }

    private void addProspect() {

        // Builds a single contact from invitationItem. The names are always set, while the email
        // and phone lists are added only for non-empty values, each with one entry labelled by the
        // localized field title.
        Contact contact = new Contact();
        contact.setName(invitationItem.firstName);
        contact.setLastName(invitationItem.lastName);

        if(invitationItem.email != null && !invitationItem.email.isEmpty())
        contact.setEmails(new ArrayList<>(Collections.singletonList(new EmailsAndPhones(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS), invitationItem.email))));

        if(invitationItem.telephone != null && !invitationItem.telephone.isEmpty())
            contact.setPhones(new ArrayList<>(Collections.singletonList(new EmailsAndPhones(LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG), invitationItem.telephone))));


        // Progress stays up across both requests; it is removed after the second reply or by
        // onFailureResponse.
        Lib.ShowProgress(activity);
        // The one contact is wrapped in a list because the message carries a bulk contact list.
        RequestObject requestObject = new RequestObject(BulkcontactsMessage.create(new ArrayList<>(Collections.singletonList(contact))), Constants.MsgTypeAddContactsProspects);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                try {
                    if (msg.has("Message") && msg.getJSONObject("Message").has("Members")) {
                        // Only the first entry of Message.Members is used, since exactly one
                        // contact was sent.
                        String newMemberId = msg.getJSONObject("Message").getJSONArray("Members").getJSONObject(0).getString("MemberId");
                        getJustRecentCreatedMember(newMemberId);
                    } else {
                        onFailureResponse();
                    }
                } catch (Exception ex) {
                    // An empty Members array or a missing MemberId throws a JSON exception, and it
                    // is handled like any other failure.
                    ex.printStackTrace();
                    onFailureResponse();
                }
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });

    }

    private void getJustRecentCreatedMember(String memberId){
        // Fetches the new member by id, so the listener receives the member as the server returns
        // it, not the typed values.
        RequestObject requestObject = new RequestObject(MembersMessage.create(memberId), Constants.MsgTypeMemberList);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);

        serviceApiHelper.enqueue(requestObject, false, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse msg) {
                // An empty list is handled as a failure; with a null listener the member is not
                // reported.
                if(msg.getMembers().size() > 0) {
                    if (listener != null)
                        listener.onMemberAdd(msg.getMembers().get(0));
                } else
                    onFailureResponse();

                // Runs on both branches; on the failure branch, onFailureResponse may already have
                // removed it.
                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void onFailureResponse() {
        try {
            // When the app is not visible, no dialog is shown and the progress indicator is left
            // as is; the inherited pendingPop flag is set instead.
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Must be set before a member is added; without it the added member is not reported.
     */
    public void setListener(MemberAddListener listener) {
        this.listener = listener;
    }
}
