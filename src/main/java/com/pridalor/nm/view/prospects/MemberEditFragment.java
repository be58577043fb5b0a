/*
 * Edits a single member's first and last name, country, language and lists of phones and emails,
 * then saves the changes to the server or deletes the member. onCreateView reads the arguments,
 * and verifyInfo runs initViews only when a MemberResponse was supplied. initViews keeps the
 * received member as a baseline, fills an editable copy and binds two ListCustomInputsAdapter
 * lists whose rows report their EditTexts back through onValueSet. Saving validates the fields,
 * writes them into the copy and enqueues a modify request whose reply reaches the listener.
 * Leaving compares the fields against the baseline and asks whether to save first.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.model.rest.response.MemberResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.prospects.adapter.ListCustomInputsAdapter;
import com.pridalor.nm.view.prospects.listener.MemberEditFragmentListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class MemberEditFragment extends ExtFragment implements AddPhoneOrEmailDialog.AddPhoneOrEmailDialogListener, ListCustomInputsAdapter.ListCustomInputsAdapterListener {

    /**
     * Public and settable before the view is built; when it is still null or empty, initViews
     * fills it as "First Last" from the member.
     */
    public String titleStr;
    private String flagBaseUrl;
    private ArrayList<Countries> countriesArray;
    private ArrayList<Language> languagesArray;
    /**
     * Member as received in the MemberResponse; hasMemberInfoChanged compares the on-screen values
     * against it.
     */
    private MemberItem detailMember;
    private EditText etFirstName, etLastName, etCountry, etLanguage;
    /**
     * Maps country abbreviation to country name; it is null when building it threw, which hides
     * the country row.
     */
    private HashMap<StringSerializable, StringSerializable> countries;
    /**
     * Each entry is a two-key map holding "name" and "abbr"; it is null when building it threw,
     * which hides the language row.
     */
    private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    /**
     * Copy built from detailMember; saving writes the edited fields into it, and it is what the
     * modify and delete requests carry.
     */
    private MemberItem detailMemberToEdit;
    private View bottomNavToolbar;
    /**
     * Lets the layout listener act only when the keyboard state changes, not on every layout pass.
     */
    private boolean keyboardIsOpen;
    private FragmentActivity activity;
    private MemberEditFragmentListener listener;
    /**
     * Kept in a field so the same listener instance can be removed on detach and in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private String memberId;
    private MemberResponse memberResponse;
    /**
     * The delete and modify helpers are kept so onDestroyView can stop their calls before the
     * fields they report to are cleared.
     */
    private ServiceApiHelper serviceApiHelperDeleteMembers;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private TextView tvSave;
    /**
     * Rows shown by the phone and email adapters. onValueSet binds each entry to its EditText, and
     * the save and back paths replace these fields with filtered copies.
     */
    private ArrayList<EmailsAndPhones> listPhone = new ArrayList<>(), listEmail = new ArrayList<>();
    private RecyclerView rvInputsEmails, rvInputsPhone;
    private ListCustomInputsAdapter listCustomInputsAdapterEmail, listCustomInputsAdapterPhone;

    /**
     * The member is stored under the "MemberResponse" key, which is the only argument whose
     * presence makes verifyInfo build the screen.
     */
    public static MemberEditFragment newInstance(MemberResponse member) {
        Bundle args = new Bundle();
        args.putParcelable("MemberResponse", member);
        MemberEditFragment fragment = new MemberEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the item under the "MemberId" key; it sets no "MemberResponse", so the screen set-up
     * in initViews is skipped for a fragment made this way.
     */
    public static MemberEditFragment newInstance(MemberItem MemberId) {
        Bundle args = new Bundle();
        args.putParcelable("MemberId", MemberId);
        MemberEditFragment fragment = new MemberEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // parentView must be assigned before verifyInfo, because initViews finds every child view
        // through it.
        parentView = inflater.inflate(R.layout.fragment_member_edit, container, false);
        onReady();
        // Get the arguments supplied when this fragment was instantiated
        Bundle args = getArguments();
        if (args != null) {
            memberId = args.getString("MemberId");
            memberResponse = args.getParcelable("MemberResponse");
        }
        // Runs after the arguments are read, since initViews needs memberResponse.
        verifyInfo();
        return parentView;
    }

    @Override
    public void onDestroyView() {

        if (parentView != null) {
            // Removing the layout listener keeps keyboard checks from running against views that
            // are about to be released.
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }

        // Stopping the pending calls keeps their callbacks from arriving after the fields below
        // are set to null.
        if (serviceApiHelperDeleteMembers != null) {
            serviceApiHelperDeleteMembers.stopCall();
        }
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        // Drops each row's reference to its EditText so the entries no longer hold on to the
        // destroyed views.
        for (EmailsAndPhones emailsAndPhones : listEmail) {
            emailsAndPhones.setEditable(null);
        }

        for (EmailsAndPhones emailsAndPhones : listPhone) {
            emailsAndPhones.setEditable(null);
        }

        listEmail = null;
        listPhone = null;
        languages = null;
        countries = null;
        languagesArray = null;
        countriesArray = null;
        flagBaseUrl = null;
        etFirstName = null;
        etLastName = null;
        etCountry = null;
        etLanguage = null;
        bottomNavToolbar = null;
        detailMemberToEdit = null;
        activity = null;
        listener = null;
        treeObserver = null;
        serviceApiHelperDeleteMembers = null;
        serviceApiHelperModifyMembers = null;
        tvSave = null;
        parentView = null;
        rvInputsEmails = null;
        rvInputsPhone = null;
        listCustomInputsAdapterEmail = null;
        listCustomInputsAdapterPhone = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // A dialog is shown only when hasMemberInfoChanged finds a difference. Yes saves and stays
        // on the screen, and No leaves without saving. Each button finds its dialog through the
        // clicked view's tag.
        if (hasMemberInfoChanged()) {
            Lib.ShowAlertDialog(getActivity(),
                    null, LocStringUtil.getString(getActivity(), R.string.SAVE_CHANGES_MSG),
                    LocStringUtil.getString(getActivity(), R.string.YES_LBL_TAG),
                    LocStringUtil.getString(getActivity(), R.string.NO_LBL_TAG),
                    new OnOneClickListener() {
                        public void onOneClick(View v) {
                            sendMemberModifyMsg();
                            ((Dialog) v.getTag()).cancel();
                        }
                    }, new OnOneClickListener() {
                        public void onOneClick(View v) {
                            onBack();
                            ((Dialog) v.getTag()).cancel();
                        }
                    }
            );
        } else {
            onBack();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is a FragmentActivity; otherwise it stays
        // null.
        if (context instanceof FragmentActivity) {
            activity = ((FragmentActivity) context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        int nightModeFlags = getResources().getConfiguration().uiMode;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void addEmail(String title, String note) {
        // Callback from AddPhoneOrEmailDialog. It appends a new entry with the given title and
        // value, then hands the whole list back to the adapter. Any exception is only printed,
        // such as one from a list that onDestroyView has already cleared.
        try {
            EmailsAndPhones emailsAndPhones = new EmailsAndPhones();
            emailsAndPhones.setName(title);
            emailsAndPhones.setValue(note);
            listEmail.add(emailsAndPhones);
            listCustomInputsAdapterEmail.setListEmailOrPhone(listEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addPhone(String title, String note) {
        // Same as addEmail, but for the phone list and its adapter.
        try {
            EmailsAndPhones emailsAndPhones = new EmailsAndPhones();
            emailsAndPhones.setName(title);
            emailsAndPhones.setValue(note);
            listPhone.add(emailsAndPhones);
            listCustomInputsAdapterPhone.setListEmailOrPhone(listPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        // Reapplies the toolbar colour set in initViews whenever the branding changes.
        parentView.findViewById(R.id.fl_navigation_toolbar).setBackgroundColor(Branding.appTopToolbarColor);
    }

    @Override
    public void onClickAddEmail() {
        // The current email list is passed to the dialog. The flag true matches the email mode
        // used for the email adapter, and false selects the phone mode below.
        AddPhoneOrEmailDialog addPhoneOrEmailDialog = AddPhoneOrEmailDialog.newInstance(true, listEmail);
        addPhoneOrEmailDialog.setListener(this);
        addPhoneOrEmailDialog.show(getChildFragmentManager(), "AddPhoneOrEmailDialog");
    }

    @Override
    public void onClickAddPhone() {
        AddPhoneOrEmailDialog addPhoneOrEmailDialog = AddPhoneOrEmailDialog.newInstance(false, listPhone);
        addPhoneOrEmailDialog.setListener(this);
        addPhoneOrEmailDialog.show(getChildFragmentManager(), "AddPhoneOrEmailDialog");
    }

    @Override
    public void onClickDeleteEmail(EmailsAndPhones emailsAndPhones) {
        // The confirmation text is the delete format string filled with the entry's name.
        String msg = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), emailsAndPhones.getName());

        Lib.ShowAlertDialog(activity, null,
                msg,
                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                v -> {
                    try {
                        // Removes the first entry equal to the clicked one and then refreshes the
                        // adapter. Failures are printed, and the dialog is dismissed in either
                        // case.
                        listEmail.remove(emailsAndPhones);
                        listCustomInputsAdapterEmail.setListEmailOrPhone(listEmail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((Dialog) v.getTag()).dismiss();
                },
                v -> ((Dialog) v.getTag()).dismiss()).show();
    }

    @Override
    public void onClickDeletePhone(EmailsAndPhones emailsAndPhones) {
        // Same confirmation flow as for emails, applied to the phone list.
        String msg = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), emailsAndPhones.getName());

        Lib.ShowAlertDialog(activity, null,
                msg,
                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                v -> {
                    try {
                        listPhone.remove(emailsAndPhones);
                        listCustomInputsAdapterPhone.setListEmailOrPhone(listPhone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((Dialog) v.getTag()).dismiss();
                },
                v -> ((Dialog) v.getTag()).dismiss()).show();
    }

    @Override
    public void onValueSet(EditText editText, int index, boolean isEmail) {
        // The adapter reports the EditText for row index, and the entry keeps it so that saving
        // and change detection can later read the typed text. The index must be valid for the
        // list, or get throws.
        if (isEmail) {
            listEmail.get(index).setEditable(editText);
        } else {
            listPhone.get(index).setEditable(editText);
        }
    }

    private void verifyInfo() {
        // Without a MemberResponse no view is looked up or filled, and the fields that initViews
        // sets stay unset.
        if (this.memberResponse != null) {
            initViews();
        }
    }

    private void initViews() {
        View toolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        tvSave = parentView.findViewById(R.id.tv_label);
        View backView = parentView.findViewById(R.id.view_back);
        View actionView = parentView.findViewById(R.id.view_action);
        CustomClientTextView deleteBtn = parentView.findViewById(R.id.memberDetailEditDeleteBtn);

        etFirstName = parentView.findViewById(R.id.memberDetailFirstNameET);
        etLastName = parentView.findViewById(R.id.memberDetailLastNameET);
        etCountry = parentView.findViewById(R.id.memberDetailEditLocationCountryET);
        View countryContentView = parentView.findViewById(R.id.cl_content_country);
        etLanguage = parentView.findViewById(R.id.memberDetailEditLocationLanguageET);
        View languageContentView = parentView.findViewById(R.id.cl_content_language);
        bottomNavToolbar = parentView.findViewById(R.id.rl_search_toolbar);

        rvInputsPhone = parentView.findViewById(R.id.rv_inputs_phone);
        rvInputsEmails = parentView.findViewById(R.id.rv_inputs_email);

        TextView tvBack = parentView.findViewById(R.id.tv_back);

        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

        // The title defaults to the member's first and last name joined by one space, for example
        // "Ann Lee".
        if (titleStr == null || titleStr.isEmpty()) {
            titleStr = MessageFormat.format("{0} {1}", memberResponse.getMember().getFirstName(), memberResponse.getMember().getLastName());
        }
        changeTitleToolbar(titleStr);

        etFirstName.setHint(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG));
        etLastName.setHint(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG));
        etCountry.setHint(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
        etLanguage.setHint(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

        detailMember = memberResponse.getMember();
        languagesArray = memberResponse.getLanguages();
        countriesArray = memberResponse.getCountries();
        flagBaseUrl = memberResponse.getFlagBaseUrl();

        try {
            // A member with no phones gets one empty placeholder row labelled as a mobile number.
            // Otherwise each phone is copied into a new entry, so edits in the rows change those
            // copies and not the objects in detailMember's list.
            if(detailMember.getTelephones() == null || detailMember.getTelephones().isEmpty()){
                EmailsAndPhones mTelephone = new EmailsAndPhones(LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG), "");
                listPhone = new ArrayList<>();
                listPhone.add(mTelephone);
            }else{
                for (EmailsAndPhones phoneItem: detailMember.getTelephones()) {
                    listPhone.add(new EmailsAndPhones(phoneItem.getId(), phoneItem.getName(), phoneItem.getValue(), phoneItem.getSequence()));
                }
            }
            // The false flag puts this adapter in phone mode; the email adapter below is created
            // with true.
            listCustomInputsAdapterPhone = new ListCustomInputsAdapter(false, activity, listPhone, this);
            rvInputsPhone.setHasFixedSize(true);
            rvInputsPhone.setLayoutManager(new LinearLayoutManager(activity));
            rvInputsPhone.setAdapter(listCustomInputsAdapterPhone);


            // Emails follow the same rule as phones: an empty or null list gets one blank row
            // labelled as an email address, and otherwise each email is copied.
            if(detailMember.getEmails() == null || detailMember.getEmails().isEmpty()){
                EmailsAndPhones mEmail = new EmailsAndPhones(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS), "");
                listEmail = new ArrayList<>();
                listEmail.add(mEmail);
            }else {
                for (EmailsAndPhones emailItem: detailMember.getEmails()) {
                    listEmail.add(new EmailsAndPhones(emailItem.getId(), emailItem.getName(), emailItem.getValue(), emailItem.getSequence()));
                }
            }
            listCustomInputsAdapterEmail = new ListCustomInputsAdapter(true, activity, listEmail, this);
            rvInputsEmails.setHasFixedSize(true);
            rvInputsEmails.setLayoutManager(new LinearLayoutManager(activity));
            rvInputsEmails.setAdapter(listCustomInputsAdapterEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteBtn.setText(LocStringUtil.getString(activity, R.string.DELETE_PROSPECT_LBL_TAG));

        // Edits are written into this copy, while detailMember stays the baseline for
        // hasMemberInfoChanged.
        detailMemberToEdit = new MemberItem(detailMember);

        try {
            // Keys are abbreviations and values are names. Any exception, such as a null
            // countriesArray, leaves countries null.
            countries = new HashMap<>();
            for (int i = 0; i < countriesArray.size(); i++) {
                countries.put(new StringSerializable(countriesArray.get(i).getAbbr()), new StringSerializable(countriesArray.get(i).getName()));
            }
        } catch (Exception e) {
            countries = null;
        }

        try {
            // Each language becomes its own map with "name" and "abbr" keys, and the list keeps
            // the order of languagesArray. An exception sets it to null.
            languages = new ArrayList<>();
            HashMap<StringSerializable, StringSerializable> hashMap;
            for (int i = 0; i < languagesArray.size(); i++) {
                hashMap = new HashMap<>();
                hashMap.put(new StringSerializable("name"), new StringSerializable(languagesArray.get(i).getName()));
                hashMap.put(new StringSerializable("abbr"), new StringSerializable(languagesArray.get(i).getAbbr()));
                languages.add(hashMap);
            }
        } catch (Exception e) {
            languages = null;
        }

        // heightDiff is the root height minus the visible frame height. For example, 2200 minus
        // 1400 gives 800, which is above 500, so the keyboard counts as open: the bottom toolbar
        // is hidden and the bottom nav toolbar is shown. When the difference drops back, both are
        // reversed once.
        treeObserver = () -> {

            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);

                int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...

                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        bottomNavToolbar.setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                    }
                } else if (keyboardIsOpen) {
                    bottomNavToolbar.setVisibility(View.GONE);
                    shouldHideBottomToolbar(false);
                    keyboardIsOpen = false;
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Removing the listener on detach as well as in onDestroyView covers a view that leaves
        // its window before the fragment's view is destroyed.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });
        // apply branding
        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        ViewCompat.setBackgroundTintList(deleteBtn, ColorStateList.valueOf(Branding.clientColor));
        backView.setVisibility(View.VISIBLE);

        tvSave.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL));
        tvSave.setTextColor(Branding.clientColor);
        tvSave.setAllCaps(false);
        // populate data
        etFirstName.setText(detailMemberToEdit.getFirstName());
        etLastName.setText(detailMemberToEdit.getLastName());

        // The country row appears only when the country map exists and the member has a country.
        // Its text is the country name looked up from the abbreviation, or the raw abbreviation
        // when no key matches.
        if (showCountry()) {
            countryContentView.setVisibility(View.VISIBLE);
            if (detailMemberToEdit.getCountry() != null) {
                etCountry.setText(getCountryFromAbbr(detailMemberToEdit.getCountry()));
            }
            etCountry.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    showCountryDialog();
                }
            });
        } else {
            countryContentView.setVisibility(View.GONE);
        }

        // The language row follows the same rule; its text is the language name for the member's
        // abbreviation, or the abbreviation itself.
        if (showLanguage()) {
            languageContentView.setVisibility(View.VISIBLE);
            if (detailMemberToEdit.getLanguage() != null && languages != null) {
                etLanguage.setText(getLanguageFromAbbr(detailMemberToEdit.getLanguage()));
            }
            etLanguage.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    showLanguageDialog();
                }
            });
        } else {
            languageContentView.setVisibility(View.GONE);
        }

        // The back arrow runs the same unsaved-changes check as the system back.
        backView.setOnClickListener(v -> onBackPressed());

        // The save action sends without a confirmation dialog; sendMemberModifyMsg does the
        // validation.
        actionView.setOnClickListener(v -> sendMemberModifyMsg());

        // Asks for confirmation with the member's full name, then sends a delete request for a
        // one-element list holding this member's id. Passing null gives the No button no action.
        deleteBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                OnOneClickListener btnAction = new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        List<String> members = new ArrayList<>();
                        members.add(detailMemberToEdit.getMemberId());
                        deleteMembers(members);
                        ((Dialog) v.getTag()).cancel();
                    }
                };
                String fullName = detailMemberToEdit.getFirstName() + " " + detailMemberToEdit.getLastName();
                String msg = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), fullName);
                Lib.ShowAlertDialog(activity,
                        LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG),
                        msg,
                        LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                        LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                        btnAction, null);
            }
        });
    }

    private void showCountryDialog() {
        // Names are sorted and the flag icons are built in the same order, so icon i belongs to
        // entry i. Each icon URL is flagBaseUrl, a slash, the lower-cased abbreviation and
        // "50.png"; for example, abbreviation "FR" gives ".../fr50.png". The selected index is -1
        // when the current name is not in the list.
        if (countries != null) {
            String country = getCountryFromAbbr(detailMemberToEdit.getCountry());
            ArrayList<String> countryEntries = getCountries();
            Collections.sort(countryEntries);
            ArrayList<SelectableListAdapter.ListItemIcons> listIcons = new ArrayList<>();
            for (String countryItem : countryEntries) {
                String flagAbbr = getAbbrForCountry(countryItem).toLowerCase();
                String mFlagUrl = flagBaseUrl + "/" + flagAbbr + "50.png";
                listIcons.add(new SelectableListAdapter.ListItemIcons(mFlagUrl));
            }
            int countrySelectedIndex = countryEntries.indexOf(country);
            // A pick only changes etCountry's text; the abbreviation is worked out from that text
            // when saving.
            new CustomBottomSheetListView(
                    activity,
                    null,
                    LocStringUtil.getString(activity, R.string.CHOOSE_COUNTRY),
                    countryEntries,
                    null,
                    listIcons,
                    false,
                    true,
                    false,
                    countrySelectedIndex,
                    position -> etCountry.setText(countryEntries.get(position))
            ).show();
        }
    }

    private void showLanguageDialog() {
        try {
            // The language picker works the same way as the country picker, but without icons, and
            // its errors are only printed.
            if (languages != null) {
                String language = getLanguageFromAbbr(detailMemberToEdit.getLanguage());
                ArrayList<String> languageEntries = getLanguages();
                Collections.sort(languageEntries);
                int languageSelectedIndex = languageEntries.indexOf(language);

                new CustomBottomSheetListView(
                        activity,
                        null,
                        LocStringUtil.getString(activity, R.string.CHOOSE_LANGUAGE),
                        languageEntries,
                        null,
                        null,
                        false,
                        true,
                        false,
                        languageSelectedIndex,
                        position -> etLanguage.setText(languageEntries.get(position))
                ).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean showCountry() {
        // Also decides whether saving writes the country, so a member without a country never gets
        // one set here.
        return countries != null && detailMemberToEdit.getCountry() != null;
    }

    private boolean showLanguage() {
        // Also decides whether saving writes the language.
        return languages != null && detailMemberToEdit.getLanguage() != null;
    }

    private void deleteMembers(List<String> memberIds) {
        // Success calls onMemberDeleted; a message failure and an HTTP failure both go to
        // onFailureResponse.
        RequestObject requestObject = new RequestObject(MemberDeleteMessage.create(memberIds), Constants.MsgTypeMemberDelete);
        serviceApiHelperDeleteMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject object) {
                onMemberDeleted();
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void modifyMember() {
        // Sends the editable copy after sendMemberModifyMsg has written the new values into it.
        modifyMember(detailMemberToEdit);
    }

    public void onMemberModified(JSONObject msg) {
        // A local "MSG_CONTENT_CHANGED" broadcast goes out before the reply is parsed, so it is
        // sent even when parsing fails.
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        try {
            // A Campaign that arrives as a string is replaced with an empty JSON object, so it has
            // an object shape when Gson reads it into MemberResponse.
            if(msg.has("Member") && msg.getJSONObject("Member").has("Campaign") && msg.getJSONObject("Member").get("Campaign") instanceof String){
                msg.getJSONObject("Member").put("Campaign", new JSONObject());
            }
            // If parsing throws, memberResponse keeps its earlier value, and that value is what
            // the steps below pass to the listener and show.
            memberResponse = new Gson().fromJson(msg.toString(), MemberResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The listener receives the parsed response first, and then the response's text is
            // shown in a simple alert.
            if (memberResponse != null) {
                String msgToShow = memberResponse.getText();
                if (listener != null) {
                    listener.onMemberEdited(memberResponse);
                }
                Lib.ShowSimpleAlertDialog(activity, msgToShow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMemberDeleted() {
        try {
            // Any error from hiding the keyboard is caught, so the listener is still told about
            // the deletion.
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onMemberDeleted(detailMemberToEdit);
        }
    }

    private void onFailureResponse() {
        try {
            // When the app is visible, the progress indicator is removed and an error alert is
            // shown; otherwise only the inherited pendingPop flag is set.
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onError() {
        // Both the OK button and the second callback call returnToHome, so closing the error
        // dialog either way leads home.
        Lib.ShowAlertDialog(activity,
                null, LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        returnToHome();
                    }
                }, di -> returnToHome()
        );
    }

    private void onBack() {
        // Leaving is handled by the listener; with no listener set, nothing happens.
        if (listener != null) {
            listener.onBack();
        }
    }

    public void setListener(MemberEditFragmentListener listener) {
        // Held until onDestroyView clears it, and every callback checks it for null first.
        this.listener = listener;
    }

    private void sendMemberModifyMsg() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        // email and secondaryId are passed as empty strings with sendInvite true, so errorsExist
        // only checks the names.
        String email = "";
        String secondaryId = "";

        boolean error = errorsExist(firstName, lastName, email, secondaryId, true);

        if (!error) {

            boolean duplicateItemsPhone = false, emailValid = true, duplicateItemsEmail = false;
            String invalidEmail = "";

            // Each phone first takes its value from its bound EditText. Then every non-empty entry
            // with the same value, ignoring case, is counted; the count includes the phone itself,
            // so more than 1 means a duplicate. For example, "555" and "555" give 2, while empty
            // values always give 0. This loop never breaks.
            for (EmailsAndPhones phone : listPhone) {

                if(phone.getEditable() != null)
                    phone.setValue(phone.getEditable().getText().toString());

                long count = listPhone.stream().filter(
                        p -> !p.getValue().isEmpty() && p.getValue().toLowerCase().equals(phone.getValue().toLowerCase())
                ).count();

                if (count > 1)
                    duplicateItemsPhone = true;
            }

            // The email loop stops at the first duplicate or the first non-empty address that
            // Lib.IsEmailValid rejects, and keeps that address for the message.
            for (EmailsAndPhones mail : listEmail) {
                if(mail.getEditable() != null)
                    mail.setValue(mail.getEditable().getText().toString());

                long count = listEmail.stream().filter(
                        p -> !p.getValue().isEmpty() && p.getValue().toLowerCase().equals(mail.getValue().toLowerCase())).count();

                if (count > 1) {
                    duplicateItemsEmail = true;
                    break;
                }

                if (!mail.getValue().isEmpty() && !Lib.IsEmailValid(mail.getValue())) {
                    invalidEmail = mail.getValue();
                    emailValid = false;
                    break;
                }
            }

            // Messages are chosen in order: an invalid email first, then duplicates in both lists,
            // then duplicate emails only, then duplicate phones only. Only when none applies is
            // the member saved.
            if (!emailValid)
                Lib.ShowSimpleAlertDialog(activity, invalidEmail + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG));
            else if (duplicateItemsPhone && duplicateItemsEmail)
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.DUPLICATE_PHONE_EMAIL_MSG));
            else if(!duplicateItemsPhone && duplicateItemsEmail)
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.DUPLICATE_EMAIL_MSG));
            else if(duplicateItemsPhone && !duplicateItemsEmail)
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.DUPLICATE_PHONE_MSG));
            else {
                detailMemberToEdit.setFirstName(firstName);
                detailMemberToEdit.setLastName(lastName);
                // Country and language names are turned back into abbreviations. An unknown
                // country name becomes "US" and an unknown language name becomes "en".
                if (showCountry())
                    detailMemberToEdit.setCountry(getAbbrForCountry(etCountry.getText().toString()));
                if (showLanguage())
                    detailMemberToEdit.setLanguage(getAbbrForLanguage(etLanguage.getText().toString()));

               // An entry is kept if the member already had it or if it has a value. For example,
               // the blank placeholder row is dropped, while an emptied existing phone is kept.
               listPhone =
                       listPhone
                               .stream()
                               .filter(emailsAndPhones -> detailMemberToEdit.getTelephones().contains(emailsAndPhones) || !emailsAndPhones.getValue().isEmpty())
                               .collect(Collectors.toCollection(ArrayList::new));

                listEmail =
                        listEmail
                                .stream()
                                .filter(emailsAndPhones -> detailMemberToEdit.getEmails().contains(emailsAndPhones) || !emailsAndPhones.getValue().isEmpty())
                                .collect(Collectors.toCollection(ArrayList::new));

                detailMemberToEdit.setTelephones(listPhone);
                detailMemberToEdit.setEmails(listEmail);
                modifyMember();
            }

            // The keyboard is hidden whenever the name check passes, even when a duplicate or
            // invalid-email alert was shown instead of saving.
            try {
                Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when any field differs from detailMember. Any exception, such as a null country
     * or language on detailMember, makes it report no change. Phone and email values are first
     * refreshed from each entry's bound EditText, if any.
     */
    private boolean hasMemberInfoChanged() {
        boolean hasChanged = false;
        try {
            String firstName = etFirstName.getText().toString().trim();
            String lastName = etLastName.getText().toString().trim();
            // Text that matches no country name becomes "US", and text that matches no language
            // name becomes "en".
            String country = getAbbrForCountry(etCountry.getText().toString());
            String language = getAbbrForLanguage(etLanguage.getText().toString());

            for (EmailsAndPhones phone : listPhone) {
                if (phone.getEditable() != null)
                    phone.setValue(phone.getEditable().getText().toString());
            }
            for (EmailsAndPhones mail : listEmail) {
                if (mail.getEditable() != null)
                    mail.setValue(mail.getEditable().getText().toString());
            }

            // Applies the same pruning as the save path and replaces the fields with the filtered
            // copies.
            listPhone =
                    listPhone
                            .stream()
                            .filter(emailsAndPhones -> detailMemberToEdit.getTelephones().contains(emailsAndPhones) || !emailsAndPhones.getValue().isEmpty())
                            .collect(Collectors.toCollection(ArrayList::new));

            listEmail =
                    listEmail
                            .stream()
                            .filter(emailsAndPhones -> detailMemberToEdit.getEmails().contains(emailsAndPhones) || !emailsAndPhones.getValue().isEmpty())
                            .collect(Collectors.toCollection(ArrayList::new));


            // Additionally drops entries marked as manual values that are still empty.
            listPhone = new ArrayList<>(listPhone.stream().filter(emailsAndPhones -> !emailsAndPhones.isManualValue() || !emailsAndPhones.getValue().isEmpty()).collect(Collectors.toList()));
            listEmail = new ArrayList<>(listEmail.stream().filter(emailsAndPhones -> !emailsAndPhones.isManualValue() || !emailsAndPhones.getValue().isEmpty()).collect(Collectors.toList()));

            // Any single difference makes the result true. A null first name, last name, country
            // or language on detailMember throws, and the catch below turns that into false.
            if (!detailMember.getFirstName().equals(firstName) ||
                    !detailMember.getLastName().equals(lastName) ||
                    !compareEmailsAndPhone(detailMember.getTelephones(), listPhone) ||
                    !compareEmailsAndPhone(detailMember.getEmails(), listEmail) ||
                    !detailMember.getCountry().equals(country) ||
                    !detailMember.getLanguage().equals(language)
            ) {
                hasChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasChanged;
    }

    private boolean compareEmailsAndPhone(ArrayList<EmailsAndPhones> initial, ArrayList<EmailsAndPhones> current) {
        // Both lists are sorted in place, detailMember's lists included, so rows compare by sorted
        // position rather than by their order on screen. A null list throws to the caller.
        Collections.sort(initial);
        Collections.sort(current);

        if(initial.size() != current.size())
            return false;
        else{
            for(int i = 0; i < initial.size(); i++){
                EmailsAndPhones initialEmailAndPhone = initial.get(i);
                EmailsAndPhones currentEmailAndPhone = current.get(i);

                // After sorting, entries are compared by position on both name and value. A single
                // mismatch, or a different list size, gives false.
                if(!initialEmailAndPhone.getName().equals(currentEmailAndPhone.getName()) || !initialEmailAndPhone.getValue().equals(currentEmailAndPhone.getValue()))
                    return false;
            }
        }

        return true;
    }

    private boolean errorsExist(String firstName, String lastName, String email, String secondaryId, boolean sendInvite) {
        // An error is reported only when both names are empty. For example, first name "Ann" with
        // an empty last name passes.
        boolean error = true;
        String msg = "";

        if((firstName == null || firstName.length() == 0) && (lastName == null || lastName.length() == 0)){
            error = true;
            msg += (LocStringUtil.getString(activity, R.string.FIRST_OR_LAST_NAME_LBL_TAG)) + " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG) + " ";
        }else
            error = false;

        // This email check runs only when sendInvite is false; the only call in this file passes
        // true.
        if (!sendInvite && (email != null && !email.isEmpty() && !Lib.IsEmailValid(email))) {
            error = true;
            msg += (email + " " + (LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG)) + " ");
        }

        // The collected messages are shown together in one alert titled with the error label.
        if (error) {
            Lib.ShowSimpleAlertDialog(activity,
                    LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                    msg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }

        return error;
    }

    private ArrayList<String> getLanguages() {
        ArrayList<String> languageArray = new ArrayList<>();
        String key;
        // Collects each map's "name" value in list order and skips any that are null.
        for (HashMap<StringSerializable, StringSerializable> entries : languages) {
            for (StringSerializable entry : entries.keySet()) {
                key = entry.str;
                if (key.equals("name"))
                    if (entries.get(entry) != null) {
                        languageArray.add(entries.get(entry).str);
                    }
            }
        }
        return languageArray;
    }

    private ArrayList<String> getCountries() {
        // Returns the country names, the map's values, sorted alphabetically.
        Object[] countryObjects = countries.values().toArray();
        ArrayList<String> countryArray = new ArrayList<>();
        for (Object i : countryObjects) {
            countryArray.add(i.toString());
        }
        Collections.sort(countryArray);
        return countryArray;
    }

    private String getAbbrForLanguage(String language) {
        // Searches every language map for one whose "name" equals the given text and takes its
        // "abbr". It defaults to "en" when nothing matches or languages is null. If two maps share
        // a name, the later one wins.
        String abbr = "en";
        String key;
        if (languages != null) {
            for (HashMap<StringSerializable, StringSerializable> entries : languages) {
                for (StringSerializable entry : entries.keySet()) {
                    key = entry.str;
                    if (key.equals("name")) {
                        if (entries.get(entry) != null && entries.get(entry).str.equals(language)) {
                            for (StringSerializable entry1 : entries.keySet()) {
                                key = entry1.str;
                                if (key.equals("abbr")) {
                                    if (entries.get(entry1) != null) {
                                        abbr = (entries.get(entry1)).str;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return abbr;
    }

    private String getAbbrForCountry(String country) {
        // Reverse lookup from country name to abbreviation, returning "US" when no name matches or
        // the map is null.
        if (countries != null) {
            for (Map.Entry<StringSerializable, StringSerializable> entry : countries.entrySet()) {
                if (country.equals(entry.getValue().toString())) {
                    return entry.getKey().toString();
                }
            }
            return "US";
        } else {
            return "US";
        }
    }

    private String getLanguageFromAbbr(String language) {
        // Starts from the given abbreviation, so the abbreviation itself comes back when no map
        // has a matching "abbr" or when languages is null.
        String languageName = language;
        try {
            if (languages != null) {
                for (HashMap<StringSerializable, StringSerializable> entries : languages) {
                    for (StringSerializable entry : entries.keySet()) {
                        if (entry.str.equals("abbr")) {
                            StringSerializable ent = entries.get(entry);
                            if (ent != null && ent.str.equals(language)) {
                                for (StringSerializable entry1 : entries.keySet()) {
                                    if (entry1.str.equals("name")) {
                                        StringSerializable ent1 = entries.get(entry1);
                                        if (ent1 != null) {
                                            languageName = ent1.str;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // stop at the first language whose abbreviation matched
                    if (!languageName.equals(language)) break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageName;
    }

    private String getCountryFromAbbr(String country) {
        // Returns the name for the given abbreviation key, or the input unchanged when nothing
        // matches or the map is null.
        if (countries != null) {
            for (Map.Entry entry : countries.entrySet()) {
                StringSerializable key = (StringSerializable) entry.getKey();
                StringSerializable value = (StringSerializable) entry.getValue();
                if (country.equals(key.toString()))
                    return value.toString();
            }
        }
        return country;
    }

    private void modifyMember(MemberItem member) {

        // A successful reply goes to onMemberModified, and both kinds of failure go to
        // onFailureResponse. The helper is kept so onDestroyView can stop the call.
        RequestObject requestObject = new RequestObject(MemberModifyMessage.create(member), Constants.MsgTypeMemberModify);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject object) {
                onMemberModified(object);
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }
}
