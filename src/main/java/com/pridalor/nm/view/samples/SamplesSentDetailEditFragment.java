/*
 * Shows a form for editing the recipient name, contact and shipping address of one sent sample,
 * then sends the edit to the server. The sample and a JSON list of states per country arrive as
 * fragment arguments; setDataToViews fills the fields and, when the sample's country has a states
 * list, turns the state field into a picker. Save goes through updateSentSample, which validates,
 * skips unchanged input, copies the fields into the model and calls modifySampleServerSide, whose
 * callbacks end in onUpdateSample or onFailure. A global layout listener guesses from window
 * height whether the soft keyboard is open and swaps in a Close/Next toolbar that steps focus
 * through the text fields.
 */
package com.pridalor.nm.view.samples;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.SampleHistoryEditInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.samples.listener.SamplesSentDetailEditFragmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Arguments come from newInstance and are read in onCreate, and the activity is captured in
 * onAttach, so both must be in place before onCreateView, which relies on them to load labels and
 * build the form.
 */
public class SamplesSentDetailEditFragment extends ExtFragment {

    private View bottomNavToolbar;
    /**
     * Last field in the list below to gain focus; it is never cleared when focus is lost, so it
     * may point at a field that no longer has focus.
     */
    private AppCompatEditText fieldInFocus;
    /**
     * Focus order for the Next button: names, email, phone, both street lines, city and zip. The
     * state and country fields are left out.
     */
    private ArrayList<EditText> fields;
    /**
     * Remembers the last keyboard state so the toolbar is toggled once per open or close, not on
     * every layout pass.
     */
    private boolean keyboardIsOpen;

    public String titleStr;

    private FragmentActivity activity;

    private AppCompatEditText etSampleFirstName;
    private AppCompatEditText etSampleLastName;
    private AppCompatEditText etSampleEmail;
    private AppCompatEditText etSamplePhone;

    private AppCompatEditText memberAddressLine1ET;
    private AppCompatEditText memberAddressLine2ET;
    private AppCompatEditText memberAddressCityET;
    private AppCompatEditText memberAddressStateET;
    private AppCompatEditText memberAddressZipET;
    private AppCompatEditText memberAddressCountryET;

    private AppCompatButton btnActionCancel;

    private AppCompatButton btnActionSave;

    private SentSample sentSample;

    /**
     * Keyed by the state name shown in the picker, with the state abbreviation as the value; built
     * only when the sample's country has a states list.
     */
    private HashMap<String, String> states;
    private SamplesSentDetailEditFragmentListener listener;
    private ServiceApiHelper serviceApiHelperUpdateSample;
    private String statesStr;
    /**
     * Position in the sorted state names that the picker opens on; updated each time a state is
     * picked.
     */
    private int stateIndex;
    /**
     * Abbreviation that is saved to the model; it comes from the picker, or from the typed state
     * text when no states list exists.
     */
    private String selectedStateAbbr;
    /**
     * Set after a failed send, so the next Save sends again even if the fields match the model,
     * which was already overwritten before that failed send.
     */
    private boolean resendOnSave;

    /**
     * Kept in a field so the same listener instance can be removed on detach and in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;

    /**
     * Builds the fragment with the sample and the raw states JSON under the keys that onCreate
     * reads back.
     */
    public static SamplesSentDetailEditFragment newInstance(SentSample sample, String states) {
        SamplesSentDetailEditFragment fragment = new SamplesSentDetailEditFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("SENT_SAMPLE", sample);
        bundle.putString("STATES", states);

        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(SamplesSentDetailEditFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            sentSample = bundle.getParcelable("SENT_SAMPLE");
            statesStr = bundle.getString("STATES");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is stored only when the context is a FragmentActivity, and every label,
        // dialog and picker below depends on it.
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, so its root takes no layout parameters from the
        // container.
        parentView = inflater.inflate(R.layout.fragment_samples_sent_detail_edit, null);

        etSampleFirstName = parentView.findViewById(R.id.et_sample_first_name);
        etSampleLastName = parentView.findViewById(R.id.et_sample_last_name);
        etSampleEmail = parentView.findViewById(R.id.et_sample_email);
        etSamplePhone = parentView.findViewById(R.id.et_sample_phone);

        memberAddressLine1ET = parentView.findViewById(R.id.memberAddressLine1ET);
        memberAddressLine2ET = parentView.findViewById(R.id.memberAddressLine2ET);
        memberAddressCityET = parentView.findViewById(R.id.memberAddressCityET);
        memberAddressStateET = parentView.findViewById(R.id.memberAddressStateET);
        memberAddressZipET = parentView.findViewById(R.id.memberAddressZipET);
        memberAddressCountryET = parentView.findViewById(R.id.memberAddressCountryET);

        btnActionCancel = parentView.findViewById(R.id.btn_action_cancel);

        btnActionSave = parentView.findViewById(R.id.btn_action_save);

        bottomNavToolbar = parentView.findViewById(R.id.rl_search_toolbar);
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);

        // The toolbar title is cleared for this screen.
        titleStr = "";
        changeTitleToolbar(titleStr);

        fields = new ArrayList<>();

        fields.add(etSampleFirstName);
        fields.add(etSampleLastName);
        fields.add(etSampleEmail);
        fields.add(etSamplePhone);
        fields.add(memberAddressLine1ET);
        fields.add(memberAddressLine2ET);
        fields.add(memberAddressCityET);
        fields.add(memberAddressZipET);

        // Focus listeners record only focus gains, so fieldInFocus always names the field that
        // last gained focus.
        for (EditText field : fields) {
            field.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    fieldInFocus = (AppCompatEditText) view;
                }
            });
        }

        // Compares the visible window frame with the root view's height to infer the keyboard. For
        // example, a 2000 px root with a visible frame from 0 to 1200 gives 800 px, which is above
        // 500, so the keyboard counts as open: the app's bottom toolbar is hidden and the
        // Close/Next bar is shown.
        treeObserver = () -> {
            if (parentView != null) {
                Rect r = new Rect();
                View rootView = parentView.getRootView();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 500) {
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        bottomNavToolbar.setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                    }
                } else {
                    // Runs only on the change from open to closed, so the keyboard bar is hidden
                    // and the app's bottom toolbar comes back once.
                    if (keyboardIsOpen) {
                        bottomNavToolbar.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removing the layout listener on detach stops it from firing for a view that is off
        // screen; onDestroyView removes it again in case it is still registered.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));

        btnLeft.setOnClickListener(v -> keyboardToolbarEntryCloseCB());

        btnRight.setOnClickListener(v -> keyboardToolbarEntryNextCB());

        // Must come after every field is looked up above, because setDataToViews writes to all of
        // them.
        setDataToViews();

        return parentView;
    }

    @Override
    public void onDestroyView() {

        // Detaches the keyboard listener and stops any edit request still in flight, so no
        // callback touches the views or the model after they are released below.
        if (parentView != null)
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        if (serviceApiHelperUpdateSample != null)
            serviceApiHelperUpdateSample.stopCall();

        // All view, model and listener references are dropped before super.onDestroyView, so any
        // later callback on this fragment finds nulls.
        bottomNavToolbar = null;
        fields = null;
        fieldInFocus = null;
        etSampleFirstName = null;
        etSampleLastName = null;
        etSampleEmail = null;
        etSamplePhone = null;
        memberAddressLine1ET = null;
        memberAddressLine2ET = null;
        memberAddressCityET = null;
        memberAddressStateET = null;
        memberAddressZipET = null;
        memberAddressCountryET = null;
        btnActionCancel = null;
        btnActionSave = null;
        sentSample = null;
        statesStr = null;
        activity = null;
        states = null;
        listener = null;
        serviceApiHelperUpdateSample = null;
        selectedStateAbbr = null;
        treeObserver = null;

        super.onDestroyView();
    }

    /**
     * Leaves the screen through FragmentUtil using the stored activity.
     */
    private void onBack() {
        FragmentUtil.remove(activity);
    }

    /**
     * Does nothing until some field in the focus list has gained focus.
     */
    private void keyboardToolbarEntryCloseCB() {
        if (fieldInFocus != null) {
            Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
        }
    }

    /**
     * Finds the focused field and moves focus to the next one in the list. From the last field,
     * the zip code, it closes the keyboard instead. If no field has focus, nothing happens.
     */
    private void keyboardToolbarEntryNextCB() {
        try {
            for (EditText field : fields) {
                if (field == fieldInFocus) {
                    int index = fields.indexOf(field) + 1;
                    if (index < fields.size()) {
                        fields.get(index).requestFocus();
                        break;
                    } else {
                        keyboardToolbarEntryCloseCB();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the form from the sample, sets up the state picker, wires the Save and Cancel buttons
     * and loads the localized labels. When there is no sample, none of this happens and only
     * onReady runs.
     */
    private void setDataToViews() {
        if (sentSample != null) {

            // Shows the raw state abbreviation first; this is replaced by the state name when the
            // country has a states list.
            memberAddressStateET.setText(sentSample.getStateAbbr());

            // setup states
            try {
                // A picker is built only when both the states JSON and the sample's country
                // abbreviation are non-empty.
                if (statesStr != null && !statesStr.isEmpty() && sentSample.getCountryAbbr() != null && !sentSample.getCountryAbbr().isEmpty()) {
                    String countryAbbr = sentSample.getCountryAbbr();

                    JSONObject json = new JSONObject(statesStr);
                    // The JSON is keyed by country abbreviation. A country whose value is a plain
                    // string, or that is missing, gets an empty map, which leaves the state field
                    // as free text.
                    if (json.has(countryAbbr) && !(json.get(countryAbbr) instanceof String)) {
                        JSONObject stateObject = json.getJSONObject(countryAbbr);
                        states = SamplesFragment.getHashMap(stateObject.getJSONArray("States"));
                    } else {
                        states = new HashMap<>();
                    }

                    if (states != null && states.size() > 0) {

                        // Looks up the state name whose value is the saved abbreviation, then
                        // sorts all state names so the picker lists them alphabetically.
                        String selectedState = SamplesFragment.getKeyFromValue(states, sentSample.getStateAbbr());
                        ArrayList<String> statesArr = new ArrayList<>(states.keySet());
                        Collections.sort(statesArr);

                        if (states.containsKey(selectedState)) {
                            selectedStateAbbr = states.get(selectedState);
                        }

                        stateIndex = statesArr.indexOf(selectedState);

                        // When the saved state is not among the names, the picker opens on the
                        // first sorted entry rather than at -1.
                        if (stateIndex == -1) stateIndex = 0;

                        memberAddressStateET.setText(selectedState);

                        memberAddressStateET.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                if (statesArr.size() > 0) {

                                    // Picking row i shows that state name, remembers i as the next
                                    // starting position, and maps the name back to its
                                    // abbreviation through the states map.
                                    CustomBottomSheetListView statesView = new CustomBottomSheetListView(activity, null, LocStringUtil.getString(activity, R.string.STATE_LBL_TAG), statesArr, null, null, false, true, false, stateIndex, i -> {
                                        String stateStr = statesArr.get(i);
                                        memberAddressStateET.setText(stateStr);
                                        stateIndex = i;
                                        try {
                                            selectedStateAbbr = states.get(statesArr.get(i));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    });

                                    // Colors the picker list with the client brand color before
                                    // showing it.
                                    if (statesView.getAdapter() != null) {
                                        statesView.getAdapter().setNewColors(-2, -2, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                                    }
                                    statesView.show();
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Cancel closes the keyboard before leaving, so the keyboard does not stay open over
            // the previous screen.
            btnActionCancel.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    keyboardToolbarEntryCloseCB();
                    onBack();
                }
            });

            btnActionSave.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Save always passes true, so a changed form is saved only after the user
                    // confirms.
                    updateSentSample(true);
                }
            });

            btnActionSave.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
            btnActionCancel.setText(LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG));

            // Save takes the client brand color and Cancel a fixed light gray; initBranding later
            // re-tints only Save.
            ViewCompat.setBackgroundTintList(btnActionSave, ColorStateList.valueOf(Branding.clientColor));
            ViewCompat.setBackgroundTintList(btnActionCancel, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));

            TextView tv = parentView.findViewById(R.id.tv_shipping_label);
            tv.setText(LocStringUtil.getString(activity, R.string.SHIPPING_ADDRESS_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_first_name_label);
            tv.setText(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_last_name_label);
            tv.setText(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_email_label);
            tv.setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_telephone_label);
            tv.setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_street_label);
            tv.setText(LocStringUtil.getString(activity, R.string.EVENT_STREET_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_street2_label);
            tv.setText(LocStringUtil.getString(activity, R.string.STREET2_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_city_label);
            tv.setText(LocStringUtil.getString(activity, R.string.CITY_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_state_label);
            tv.setText(LocStringUtil.getString(activity, R.string.STATE_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_zip_code_label);
            tv.setText(LocStringUtil.getString(activity, R.string.EVENT_ZIPCODE_LBL_TAG));

            tv = parentView.findViewById(R.id.tv_country_label);
            tv.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));

            // Fills the text fields from the model. The country is shown but updateSentSample
            // never reads it back, so the model keeps its own country abbreviation.
            etSampleFirstName.setText(sentSample.getFirstName());
            etSampleLastName.setText(sentSample.getLastName());
            etSampleEmail.setText(sentSample.getEmail());
            etSamplePhone.setText(sentSample.getTelephone());

            memberAddressLine1ET.setText(sentSample.getStreet());
            memberAddressLine2ET.setText(sentSample.getStreet2());
            memberAddressCityET.setText(sentSample.getCity());
            memberAddressZipET.setText(sentSample.getPostalCode());

            memberAddressCountryET.setText(sentSample.getCountryAbbr());

        }

        // Runs even when there is no sample to show.
        onReady();
    }

    /**
     * Reads the trimmed field values, validates them, and sends only when the form differs from
     * the model or the last send failed. With check true, a Yes/No dialog runs first and the model
     * is updated only on Yes; with check false, the model is updated and sent at once.
     */
    private void updateSentSample(boolean check) {

        final String firstName = etSampleFirstName.getText().toString().trim();
        final String lastName = etSampleLastName.getText().toString().trim();
        final String email = etSampleEmail.getText().toString().trim();
        final String telephone = etSamplePhone.getText().toString().trim();
        final String street1 = memberAddressLine1ET.getText().toString().trim();
        final String street2 = memberAddressLine2ET.getText().toString().trim();
        final String city = memberAddressCityET.getText().toString().trim();
        final String postalCode = memberAddressZipET.getText().toString().trim();
        // Without a states list there is no picker, so the state is the text typed in its field.
        if (states == null || states.isEmpty()) selectedStateAbbr = memberAddressStateET.getText().toString().trim();
        // Fixed here, after the fallback above, so validation sees either the picked abbreviation
        // or the typed text.
        final String state = selectedStateAbbr;

        // validations

        if (errorsExist(firstName, lastName, email, telephone, street1, city, state, postalCode)) {
            return;
        }

        // When nothing differs from the model and the last send did not fail, no request is sent
        // and the keyboard stays as it is.
        if (resendOnSave || hasSampleInfoChanged()) {

            if (check) {
                // The Yes listener finds its dialog in the clicked view's tag and cancels it
                // itself. No has no listener, which leaves the model untouched.
                Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.SURE_TO_EDIT_SAMPLE_LBL_TAG), LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {

                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) (v.getTag())).cancel();

                        sentSample.setFirstName(firstName);
                        sentSample.setLastName(lastName);
                        // The derived display fields are rebuilt from the edited values; for
                        // example "Ann", "Lee", city "Austin", state "TX" and country "US" give
                        // "Ann Lee" and "Austin TX US".
                        sentSample.setProspectName(String.format("%s %s", firstName, lastName));
                        sentSample.setProspectAddress(String.format("%s %s %s", city, selectedStateAbbr, sentSample.getCountryAbbr()));
                        sentSample.setEmail(email);
                        sentSample.setTelephone(telephone);
                        sentSample.setStreet(street1);
                        sentSample.setStreet2(street2);
                        sentSample.setCity(city);
                        sentSample.setStateAbbr(selectedStateAbbr);
                        sentSample.setPostalCode(postalCode);

                        modifySampleServerSide();
                    }
                }, null);
            } else {
                sentSample.setFirstName(firstName);
                sentSample.setLastName(lastName);
                sentSample.setProspectName(String.format("%s %s", firstName, lastName));
                sentSample.setProspectAddress(String.format("%s %s %s", city, selectedStateAbbr, sentSample.getCountryAbbr()));
                sentSample.setEmail(email);
                sentSample.setTelephone(telephone);
                sentSample.setStreet(street1);
                sentSample.setStreet2(street2);
                sentSample.setCity(city);
                sentSample.setStateAbbr(selectedStateAbbr);
                sentSample.setPostalCode(postalCode);

                modifySampleServerSide();
            }

            // Runs as soon as the dialog is shown or the request is started, not after the user
            // answers. Any error while hiding the keyboard is only logged.
            try {
                Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the edit message from the already updated model and enqueues it; each outcome lands
     * in onUpdateSample or onFailure.
     */
    private void modifySampleServerSide() {
        // API Request
        RequestObject reqObj = new RequestObject(SampleHistoryEditInfoMessage.create(sentSample), Constants.MsgTypeSamplesEditInfo);
        // Cleared before sending; onFailure sets it again if this send fails.
        resendOnSave = false;
        serviceApiHelperUpdateSample = ServiceApiHelper.getInstance(activity);
        serviceApiHelperUpdateSample.enqueue(reqObj, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onUpdateSample(response);
            }

            @Override
            public void onMsgFailure(final String errMsg) {
                onFailure(errMsg);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }
        });
    }

    /**
     * A non-empty "Text" in the response is shown as a message whose dismissal leaves the screen.
     * Either way, a returned "ProspectAddress" replaces the locally built one and the listener
     * receives the updated model.
     */
    private void onUpdateSample(JSONObject jsonObject) {
        try {
            if (jsonObject.has("Text")) {
                String errorMsg = jsonObject.getString("Text");

                if (!errorMsg.isEmpty()) {
                    Lib.ShowAlertDialog(activity, null, errorMsg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null, dialog -> onBack());
                }
            }


            if (jsonObject.has("ProspectAddress")) {
                sentSample.setProspectAddress(jsonObject.getString("ProspectAddress"));
            }

            if (listener != null)
                listener.onSentSampleUpdated(sentSample);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used for both message failures and HTTP failures; the HTTP case passes a null message. It
     * removes the progress indicator and arms resendOnSave.
     */
    private void onFailure(String errMsg) {
        try {
            Lib.RemoveProgress();
            resendOnSave = true;

            // With the app in the background, no dialog is shown; the inherited pendingPop flag is
            // set instead.
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, errMsg, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares each trimmed field with the model; for example, a field holding " Ann " matches a
     * model first name of "Ann". The state is compared through selectedStateAbbr, which
     * updateSentSample settles first.
     */
    private boolean hasSampleInfoChanged() {

        final String firstName = etSampleFirstName.getText().toString().trim();
        final String lastName = etSampleLastName.getText().toString().trim();
        final String email = etSampleEmail.getText().toString().trim();
        final String telephone = etSamplePhone.getText().toString().trim();
        final String street1 = memberAddressLine1ET.getText().toString().trim();
        final String street2 = memberAddressLine2ET.getText().toString().trim();
        final String city = memberAddressCityET.getText().toString().trim();
        final String postalCode = memberAddressZipET.getText().toString().trim();

        if (
                !sentSample.getFirstName().equals(firstName) ||
                        !sentSample.getLastName().equals(lastName) ||
                        !sentSample.getEmail().equals(email) ||
                        !sentSample.getTelephone().equals(telephone) ||
                        !sentSample.getStreet().equals(street1) ||
                        !sentSample.getStreet2().equals(street2) ||
                        !sentSample.getCity().equals(city) ||
                        !sentSample.getPostalCode().equals(postalCode) ||
                        !sentSample.getStateAbbr().equals(selectedStateAbbr)
        ) {
            return true;
        }

        return false;
    }

    private boolean errorsExist(String firstName, String lastName, String email, String telephone, String street1, String city, String state, String zipCode) {
        // Labels of missing fields are joined with ", "; for example, a missing first name and
        // city give "First Name, City" before the "required" suffix.
        String combineRequiredFields = "";
        boolean retValue = false;

        try {
            int missingFieldCount = 0;
            if (firstName == null || firstName.length() == 0) {
                combineRequiredFields += LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            if (lastName == null || lastName.length() == 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            String emailMessage = "";
            // An empty email counts as missing. A long or malformed email gets its own message
            // instead and does not raise missingFieldCount.
            if (email == null || email.length() <= 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            } else {
                // Above 128 characters the format check is skipped and only the too-long message
                // is used.
                if (email.length() > 128) {
                    emailMessage = LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ";
                    retValue = true;
                } else {
                    if (!Lib.IsEmailValid(email)) {
                        emailMessage = email + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG) + " ";
                        retValue = true;
                    }
                }
            }
            if (telephone == null || telephone.length() == 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            if (street1 == null || street1.length() == 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.EVENT_STREET_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            if (city == null || city.length() == 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.CITY_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            if (state == null || state.trim().length() == 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.STATE_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            if (zipCode == null || zipCode.length() == 0) {
                if (combineRequiredFields.length() != 0)
                    combineRequiredFields += ", ";
                combineRequiredFields += LocStringUtil.getString(activity, R.string.EVENT_ZIPCODE_LBL_TAG);
                ++missingFieldCount;
                retValue = true;
            }
            if (retValue) {
                // One missing field takes the singular "required" string and two or more take the
                // plural one. When only the email is wrong, the list stays empty and the email
                // message follows after a blank line.
                if (missingFieldCount > 0) {
                    if (missingFieldCount == 1) {
                        combineRequiredFields += " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG);
                    } else {
                        combineRequiredFields += " " + LocStringUtil.getString(activity, R.string.VALIDATE_ARE_REQUIRED_STR);
                    }
                }
                String msg = combineRequiredFields;
                if (emailMessage.length() > 0) {
                    msg += "\n\n" + emailMessage;
                }
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), msg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    private void initBranding() {
        ViewCompat.setBackgroundTintList(btnActionSave, ColorStateList.valueOf(Branding.clientColor));
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen.
    }
}
