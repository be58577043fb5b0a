/*
 * Shows a small dialog for entering a name plus either an email address or a phone number, and
 * hands the entry back through a listener. The boolean and the existing entries travel in the
 * fragment arguments, are read back in onCreate and then decide which branch onCreateView wires
 * up. Text watchers on both fields keep the add button greyed and disabled until the name is
 * non-empty and the second field passes its format check. A tap on the button rejects values
 * already in the list and otherwise reports the entry to the listener and closes the dialog.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;

public class AddPhoneOrEmailDialog extends DialogFragment {

    /**
     * Host activity captured in onAttach; the view code uses it as the Context for localized
     * strings and colors.
     */
    private FragmentActivity activity;
    /**
     * Chooses the email branch when true and the phone branch when false; it stays false when no
     * arguments were supplied.
     */
    private boolean isEmail;
    /**
     * Entries that already exist; a new value that exactly equals the value of any of them is
     * refused.
     */
    private ArrayList<EmailsAndPhones> listPhoneOrEmail;
    /**
     * Receives the accepted entry; it must be set through setListener before the add button is
     * tapped.
     */
    private AddPhoneOrEmailDialogListener listener;

    /**
     * Puts both inputs into the arguments Bundle rather than into fields, so onCreate can read
     * them back from the same keys.
     */
    public static AddPhoneOrEmailDialog newInstance(boolean isEmail, ArrayList<EmailsAndPhones> listPhoneOrEmail){
        AddPhoneOrEmailDialog addPhoneOrEmailDialog = new AddPhoneOrEmailDialog();
        Bundle args = new Bundle();
        args.putBoolean("isEmail", isEmail);
        args.putParcelableArrayList("listPhoneOrEmail", listPhoneOrEmail);
        addPhoneOrEmailDialog.setArguments(args);
        return addPhoneOrEmailDialog;
    }

    /**
     * Stored in a plain field only and not in the arguments, so it has to be set on each instance
     * that is shown.
     */
    public void setListener(AddPhoneOrEmailDialogListener myListener) {
        listener = myListener;
    }

    public AddPhoneOrEmailDialog(){ }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read only when arguments exist; otherwise isEmail keeps its false
        // default and the list stays null.
        if (getArguments() != null){
            isEmail = getArguments().getBoolean("isEmail", false);
            listPhoneOrEmail = getArguments().getParcelableArrayList("listPhoneOrEmail");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_phone_or_email_dialog, container, false);

        // Clears the window background and drops the title bar so that only the inflated layout is
        // visible.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView labelName = view.findViewById(R.id.label_input_name);
        EditText etName = view.findViewById(R.id.et_name);
        TextView labelData = view.findViewById(R.id.label_input_data);
        EditText etData = view.findViewById(R.id.et_data);
        TextView btnAdd = view.findViewById(R.id.btn_add);
        TextView errorMessage = view.findViewById(R.id.error_message);
        View viewBack = view.findViewById(R.id.view_back);

        // Starts the add button in the grey color the watchers use for the invalid state.
        btnAdd.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));

        TextView tv_back = view.findViewById(R.id.tv_back);
        tv_back.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        labelName.setText(LocStringUtil.getString(activity, R.string.NAME2_LBL_TAG));

        viewBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });

        // Both branches have the same structure and differ only in labels, validator, listener
        // method, error text and keyboard type.
        if(isEmail){
            labelData.setText(LocStringUtil.getString(activity, R.string.EMAIL2_LBL_TAG));
            btnAdd.setText(LocStringUtil.getString(activity, R.string.ADD_EMAIL_LBL_TAG));

            etData.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if(!etName.getText().toString().isEmpty() && Lib.IsEmailValid(editable.toString())){
                        btnAdd.setTextColor(Branding.clientColor);
                        btnAdd.setEnabled(true);
                    }else{
                        btnAdd.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));
                        btnAdd.setEnabled(false);
                    }
                }
            });

            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if(!editable.toString().isEmpty() && Lib.IsEmailValid(etData.getText().toString())){
                        btnAdd.setTextColor(Branding.clientColor);
                        btnAdd.setEnabled(true);
                    }else{
                        btnAdd.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));
                        btnAdd.setEnabled(false);
                    }
                }
            });

            // Checks the same conditions again before acting, so the tap handler relies on the
            // validation rather than only on the enabled state.
            btnAdd.setOnClickListener(v -> {
                String name = etName.getText().toString();
                String email = etData.getText().toString();
                if(!name.isEmpty() && !email.isEmpty() && Lib.IsEmailValid(email)){
                    long countEmails =
                            listPhoneOrEmail.stream()
                                    .filter(x -> x.getValue().equals(email))
                                    .count();

                    // The dialog closes only when the value is new; a duplicate keeps it open and
                    // shows the error text instead.
                    if (countEmails == 0){
                        listener.addEmail(name, email);
                        dismiss();
                    }else {
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(LocStringUtil.getString(activity, R.string.ALREADY_ADDED_EMAIL_MSG));
                    }
                }
            });

            // Sets the email keyboard after the listeners are attached; this changes only the
            // keyboard, not the validation.
            etData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else{
            labelData.setText(LocStringUtil.getString(activity, R.string.PHONE_LBL2_TAG));
            btnAdd.setText(LocStringUtil.getString(activity, R.string.ADD_PHONE_LBL_TAG));

            etData.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Uses the Android Patterns.PHONE regular expression as the format test; the
                    // whole string has to match, not just part of it.
                    if(!etName.getText().toString().isEmpty() && Patterns.PHONE.matcher(editable.toString()).matches()){
                        btnAdd.setTextColor(Branding.clientColor);
                        btnAdd.setEnabled(true);
                    }else{
                        btnAdd.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));
                        btnAdd.setEnabled(false);
                    }
                }
            });

            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if(!editable.toString().isEmpty() && Patterns.PHONE.matcher(etData.getText().toString()).matches()){
                        btnAdd.setTextColor(Branding.clientColor);
                        btnAdd.setEnabled(true);
                    }else{
                        btnAdd.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));
                        btnAdd.setEnabled(false);
                    }
                }
            });

            btnAdd.setOnClickListener(v -> {
                String name = etName.getText().toString();
                String phone = etData.getText().toString();
                // Same rule as the email branch: empty fields or a failed Patterns.PHONE match
                // make the tap do nothing at all.
                if(!name.isEmpty() && !phone.isEmpty() && Patterns.PHONE.matcher(phone).matches()){
                    long countPhones =
                            listPhoneOrEmail.stream()
                                    .filter(x -> x.getValue().equals(phone))
                                    .count();
                    if (countPhones == 0){
                        listener.addPhone(name, phone);
                        dismiss();
                    }else {
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(LocStringUtil.getString(activity, R.string.ALREADY_ADDED_TELEPHONE_MSG));
                    }
                }
            });

            // Selects the phone keypad for the data field.
            etData.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is a FragmentActivity; the views rely on
        // onAttach having run before onCreateView, which the fragment lifecycle provides.
        if (context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Callbacks for an accepted entry; each mode calls exactly one of the two methods, and only
     * after the duplicate check passes.
     */
    public interface AddPhoneOrEmailDialogListener {
        void addPhone(String name, String phone);
        void addEmail(String name, String email);
    }

}
