/*
 * Shows bottom-sheet dialogs for a prospects screen. They are a searchable contact picker with
 * letter headers, a prompt to confirm picking a contact for a photo, and pickers for an
 * email/phone entry or a call/text number. Each show method inflates its own layout and wires its
 * buttons. It then either swaps that view into the one shared CustomBottomSheetGenericView or
 * creates that sheet, and shows it if hidden. Choices go out through the constructor's
 * ContactBulkDialogListener or a per-call listener, and every finishing path runs onEndProcess,
 * which dismisses the sheet and clears the activity reference.
 */
package com.pridalor.nm.view.prospects.helper;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.Contact;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.prospects.adapter.CallOrTextAdapter;
import com.pridalor.nm.view.prospects.adapter.ContactsListAdapter;
import com.pridalor.nm.view.prospects.adapter.PhoneOrEmailAdapter;
import com.pridalor.nm.view.prospects.listener.CallOrTextListener;
import com.pridalor.nm.view.prospects.listener.ContactBulkDialogListener;
import com.pridalor.nm.view.prospects.listener.PhoneOrEmailListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactBulkDialog {

    private final ContactBulkDialogListener listener;
    /**
     * Contacts picked in the contact list, filled by the adapter callback and handed to
     * listener.addContacts; in single-select mode it holds at most one contact.
     */
    private final ArrayList<Contact> selectedIndividualReps = new ArrayList<>();
    /**
     * Held weakly so this helper does not keep the activity alive; onStop sets it to null, after
     * which the show methods have no context to inflate views with.
     */
    private WeakReference<FragmentActivity> activity;
    /**
     * Created by the first show call and reused by later ones through updateView, so consecutive
     * dialogs replace each other's content in one sheet.
     */
    private CustomBottomSheetGenericView bottomSheetMain;
    /**
     * Passed to the contact adapter as well; true gives add/remove selection with a confirmation
     * alert, false keeps one pick and hands it over at once.
     */
    private boolean multiSelector = true;

    public ContactBulkDialog(FragmentActivity activity, ContactBulkDialogListener contactBulkDialogListener, boolean multiSelector) {
        this.activity = new WeakReference<>(activity);
        this.listener = contactBulkDialogListener;
        this.multiSelector = multiSelector;
    }

    /**
     * Builds the adapter's flat list by placing a String header, the upper-cased first character
     * of the name, before the first contact that starts with it; blank names share an empty-string
     * header, and a null list yields an empty one. Headers are added only on first occurrence, so
     * grouping is right only for input already ordered by name: "anna","Alex","bob" gives ["A",
     * anna, Alex, "B", bob], but "anna","bob","amy" gives ["A", anna, "B", bob, amy].
     */
    public static ArrayList<Object> membersWithLabel(ArrayList<Contact> members) {
        ArrayList<Object> membersWithLabel = new ArrayList<>();
        if (members != null)
            for (int i = 0; i < members.size(); i++) {
                Contact repsInformation = members.get(i);
                if (!repsInformation.getName().trim().isEmpty()) {
                    // Takes the first character of the untrimmed name, so a name with a leading
                    // space gets a " " header.
                    String title = String.valueOf(repsInformation.getName().charAt(0)).toUpperCase();
                    // contains also scans the Contact entries, but only an equal String matches,
                    // so each header appears once.
                    if (!membersWithLabel.contains(title.toUpperCase())) {
                        membersWithLabel.add(title);
                    }
                } else {
                    if (!membersWithLabel.contains("")) {
                        membersWithLabel.add("");
                    }
                }
                membersWithLabel.add(repsInformation);
            }
        return membersWithLabel;
    }

    /**
     * Asks the user to confirm before picking a contact for a photo; Select calls
     * listener.confirmSelectContact before closing, Cancel only closes.
     */
    public void showConfirmSelectContactToGetPhoto() {
        View viewDialog = LayoutInflater.from(activity.get()).inflate(R.layout.view_confirm_select_photo, null);
        Button btnCancel = viewDialog.findViewById(R.id.btn_cancel);
        Button selectContact = viewDialog.findViewById(R.id.btn_select_contact);
        TextView tvAddPhoto = viewDialog.findViewById(R.id.tv_add_photo);

        btnCancel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        selectContact.setText(LocStringUtil.getString(activity.get(), R.string.SELECT_CONTACT_TAG));
        tvAddPhoto.setText(LocStringUtil.getString(activity.get(), R.string.TO_ADD_PHOTO_TAG));

        btnCancel.setOnClickListener(v -> {
            onEndProcess();
        });

        selectContact.setOnClickListener(v -> {
            listener.confirmSelectContact();
            onEndProcess();
        });

        // Reusing an open sheet swaps its content instead of stacking a second sheet, and show is
        // skipped when it is already visible.
        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, viewDialog);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, viewDialog);
        }
        if (!bottomSheetMain.isShowing()) {
            bottomSheetMain.show();
        }
    }

    /**
     * Lists the given contacts under letter headers for selection; Next hands
     * selectedIndividualReps to listener.addContacts, and that list is never reset by this method.
     */
    public void displayNewChatDialog(ArrayList<Contact> contacts) {
        ArrayList<Object> listContacts = membersWithLabel(contacts);
        View viewDialog = LayoutInflater.from(activity.get()).inflate(R.layout.view_contact_bulk, null);
        TextView tvCancelLabel = viewDialog.findViewById(R.id.tv_cancel_label);
        TextView tvNext = viewDialog.findViewById(R.id.tv_next);
        TextView tvTitleDialog = viewDialog.findViewById(R.id.tv_title_dialog);
        RecyclerView recyclerViewFriends = viewDialog.findViewById(R.id.rv_contacts);
        EditText etSearch = viewDialog.findViewById(R.id.tv_search);

        tvNext.setText(LocStringUtil.getString(activity.get(), R.string.NEXT_LBL2_TAG));
        tvCancelLabel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        tvTitleDialog.setText(LocStringUtil.getString(activity.get(), R.string.ADD_CONTACTS_LBL_TAG));

        tvCancelLabel.setOnClickListener(v -> {
            onEndProcess();
        });

        // Multi mode with a non-empty selection first shows an alert whose message is formatted
        // with the selection count, e.g. 3 picks give 3 in the text; an empty selection just
        // closes. Single mode passes the selection on immediately, even when it is empty.
        tvNext.setOnClickListener(v -> {
            if (multiSelector) {
                if (selectedIndividualReps.size() > 0) {
                    Lib.ShowAlertDialog(activity.get(), LocStringUtil.getString(activity.get(), R.string.ADD_CONTACTS_LBL_TAG),
                            String.format(LocStringUtil.getString(activity.get(), R.string.ADD_CONTACTS_MESSAGE_LBL_TAG), selectedIndividualReps.size()),
                            LocStringUtil.getString(activity.get(), R.string.ADD_CONTACTS_LBL_TAG),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismisses the alert taken from the clicked view's tag, then
                                    // closes the sheet.
                                    if (selectedIndividualReps.size() > 0) {
                                        listener.addContacts(selectedIndividualReps);
                                        ((Dialog) view.getTag()).dismiss();
                                        onEndProcess();
                                    }
                                }
                            }).show();
                } else {
                    onEndProcess();
                }
            } else {
                listener.addContacts(selectedIndividualReps);
                onEndProcess();
            }
        });

        recyclerViewFriends.setHasFixedSize(true);

        recyclerViewFriends.setLayoutManager(new LinearLayoutManager(activity.get(), LinearLayoutManager.VERTICAL, false));
        // Called on each toggle, where getIsChecked() == 1 means the contact was just checked.
        // Multi mode adds or removes that one contact; single mode clears first, so checking B
        // after A leaves only B, and unchecking leaves nothing.
        ContactsListAdapter adapter = new ContactsListAdapter(activity.get(), contact -> {
            if (contact.getIsChecked() == 1) {
                if (multiSelector) {
                    selectedIndividualReps.add(contact);
                } else {
                    selectedIndividualReps.clear();
                    selectedIndividualReps.add(contact);
                }

            } else {
                if (multiSelector) {
                    selectedIndividualReps.remove(contact);
                } else {
                    selectedIndividualReps.clear();
                }
            }
        }, multiSelector);
        adapter.setMemberList(listContacts);
        recyclerViewFriends.setAdapter(adapter);
        // Filtering runs both on the keyboard's search action and on every edit, each with trimmed
        // text, so " ann " and "ann" filter the same.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = etSearch.getText().toString().trim();
                adapter.filter(query);
                return true;
            }
            return false;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                adapter.filter(query);
            }
        });

        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, viewDialog);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, viewDialog);
        }
        if (!bottomSheetMain.isShowing()) {
            bottomSheetMain.show();
        }
    }

    /**
     * Lets the user pick one email or phone entry; the pick goes to phoneOrEmailListener and
     * closes the sheet.
     */
    public void showSelectEmailOrPhoneDialog(ArrayList<EmailsAndPhones> list, PhoneOrEmailListener phoneOrEmailListener) {
        View viewDialog = LayoutInflater.from(activity.get()).inflate(R.layout.view_select_email_or_phone, null);
        Button btnCancel = viewDialog.findViewById(R.id.btn_cancel);
        RecyclerView recyclerView = viewDialog.findViewById(R.id.rel_email_phone);

        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.get());
        recyclerView.setLayoutManager(layoutManager);
        PhoneOrEmailAdapter adapter = new PhoneOrEmailAdapter(list, emailsAndPhones -> {
            phoneOrEmailListener.selectItem(emailsAndPhones);
            onEndProcess();
        });
        recyclerView.setAdapter(adapter);

        btnCancel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        // When clientColor is -1 the button keeps the text colour from its layout.
        if (Branding.clientColor != -1)
            btnCancel.setTextColor(Branding.clientColor);

        btnCancel.setOnClickListener(v -> {
            onEndProcess();
        });

        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, viewDialog);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, viewDialog);
        }
        if (!bottomSheetMain.isShowing()) {
            bottomSheetMain.show();
        }
    }

    /**
     * Reuses the email/phone layout but fills it with number strings. The parameter named listener
     * shadows the field, so the chosen number and action go to this caller, not to the
     * ContactBulkDialogListener.
     */
    public void showSelectCallOrTextDialog(ArrayList<String> list, CallOrTextListener listener) {
        View viewDialog = LayoutInflater.from(activity.get()).inflate(R.layout.view_select_email_or_phone, null);
        RecyclerView recyclerView = viewDialog.findViewById(R.id.rel_email_phone);
        Button btnCancel = viewDialog.findViewById(R.id.btn_cancel);

        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.get());
        recyclerView.setLayoutManager(layoutManager);
        CallOrTextAdapter adapter = new CallOrTextAdapter(list, new CallOrTextListener() {
            @Override
            public void selectedItem(String number, int action) {
                listener.selectedItem(number, action);
                onEndProcess();
            }
        });
        recyclerView.setAdapter(adapter);

        btnCancel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        if (Branding.clientColor != -1)
            btnCancel.setTextColor(Branding.clientColor);

        btnCancel.setOnClickListener(v -> {
            onEndProcess();
        });

        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, viewDialog);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, viewDialog);
            // Cancellable is set only when the sheet is created here; a sheet reused from an
            // earlier dialog keeps its earlier setting.
            bottomSheetMain.setCancellable(true);
        }

        if (!bottomSheetMain.isShowing()) {
            bottomSheetMain.show();
        }
    }

    /**
     * Common exit for every button and pick: dismisses the sheet, then drops the activity and
     * sheet references through onStop.
     */
    private void onEndProcess() {
        if (bottomSheetMain != null)
            bottomSheetMain.dismiss();
        onStop();
    }

    /**
     * Leaves activity null, so this instance must not be asked to show another dialog afterwards.
     */
    public void onStop() {
        this.activity = null;
        this.bottomSheetMain = null;
    }

    /**
     * Hides the keyboard through Lib only when asked, then empties the search field.
     */
    private void cancelSearch(CustomEditText tvSearch, boolean hideKeyboard) {
        if (hideKeyboard)
            Lib.hideSoftKeyboard(activity.get(), tvSearch);
        tvSearch.setText("");
    }
}
