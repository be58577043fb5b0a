/*
 * Builds an editable list of email addresses or phone numbers, one EmailsAndPhones per row, with
 * the mode fixed by isEmailOrPhone (true means email). Typing writes straight into the row's
 * EmailsAndPhones value through a TextWatcher. Adding and deleting rows are handed to
 * ListCustomInputsAdapterListener, and the adapter never changes the list itself. Only the last
 * row shows the add control, only the first row shows the icon, and a lone empty row cannot be
 * deleted.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;

public class ListCustomInputsAdapter extends RecyclerView.Adapter<ListCustomInputsAdapter.ViewHolderListCustomInputsPhoneOrEmail> {
    /**
     * Held by reference, not copied; setListEmailOrPhone swaps it and redraws every row.
     */
    private ArrayList<EmailsAndPhones> listEmailOrPhone;
    private final ListCustomInputsAdapterListener listener;
    private final FragmentActivity activity;
    private final boolean isEmailOrPhone;

    public ListCustomInputsAdapter(boolean isEmailOrPhone,
                                   FragmentActivity activity,
                                   ArrayList<EmailsAndPhones> listEmailOrPhone,
                                   ListCustomInputsAdapterListener listener) {
        this.isEmailOrPhone = isEmailOrPhone;
        this.listEmailOrPhone = listEmailOrPhone;
        this.activity = activity;
        this.listener = listener;
    }

    public void setListEmailOrPhone(ArrayList<EmailsAndPhones> listEmailOrPhone) {
        this.listEmailOrPhone = listEmailOrPhone;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderListCustomInputsPhoneOrEmail onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderListCustomInputsPhoneOrEmail(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_input_phone_or_email, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderListCustomInputsPhoneOrEmail holder, int position) {
        try {
            EmailsAndPhones object = listEmailOrPhone.get(position);
            // An empty name falls back to a localized default label, either an email address or a
            // mobile number depending on the mode.
            String label = object.getName().isEmpty() ? isEmailOrPhone ? LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) : LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG) : object.getName();
            holder.titleProspectEdit.setText(label);
            // The old watcher must come off before setText. Otherwise, filling the recycled field
            // would fire it and write this row's text into the previous row's object.
            if (holder.textWatcher != null) {
                holder.memberDetailEditContactET.removeTextChangedListener(holder.textWatcher);
            }
            holder.memberDetailEditContactET.setText(object.getValue());

            if (isEmailOrPhone) {
                holder.lblAdd.setText(LocStringUtil.getString(activity, R.string.ADD_EMAIL_LBL_TAG));
                holder.layoutAdd.setOnClickListener(view -> listener.onClickAddEmail());
                holder.layoutDelete.setOnClickListener(view -> {
                    // Delete first clears a filled field. Only an already empty field asks the
                    // listener to remove the row, and never when it is the only row.
                    if (!holder.memberDetailEditContactET.getText().toString().isEmpty()) {
                        // By click time the new watcher is attached, so this setText also stores
                        // the empty value through it.
                        holder.memberDetailEditContactET.setText("");
                        object.setValue("");
                    } else {
                        if (listEmailOrPhone.size() != 1) {
                            listener.onClickDeleteEmail(object);
                        }
                    }
                });
                holder.ivIconFirstInput.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_email));
                holder.memberDetailEditContactET.setHint(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
                holder.memberDetailEditContactET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                holder.lblAdd.setText(LocStringUtil.getString(activity, R.string.ADD_PHONE_LBL_TAG));
                holder.layoutAdd.setOnClickListener(view -> listener.onClickAddPhone());
                holder.layoutDelete.setOnClickListener(view -> {
                    if (!holder.memberDetailEditContactET.getText().toString().isEmpty()) {
                        holder.memberDetailEditContactET.setText("");
                        object.setValue("");
                    } else {
                        if (listEmailOrPhone.size() != 1) {
                            listener.onClickDeletePhone(object);
                        }
                    }
                });
                holder.ivIconFirstInput.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_phone));
                holder.memberDetailEditContactET.setHint(LocStringUtil.getString(activity, R.string.PHONE_LBL_TAG));
                holder.memberDetailEditContactET.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // This is called before the watcher is attached, so any text the listener sets here is
            // not written back to the object.
            listener.onValueSet(holder.memberDetailEditContactET, position, isEmailOrPhone);

            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // With one row left, an empty field hides delete and any text brings it back.
                    if (holder.memberDetailEditContactET.getText().toString().isEmpty() && listEmailOrPhone.size() == 1) {
                        holder.layoutDelete.setVisibility(View.GONE);
                    } else {
                        holder.layoutDelete.setVisibility(View.VISIBLE);
                    }
                    object.setValue(holder.memberDetailEditContactET.getText().toString());
                }
            };
            holder.memberDetailEditContactET.addTextChangedListener(holder.textWatcher);
            // Delete is shown by default and is hidden below only for a lone empty row.
            holder.layoutDelete.setVisibility(View.VISIBLE);
            // Example with three rows: positions 0 and 1 hide the add control, and position 2
            // shows it.
            if (position == listEmailOrPhone.size() - 1) {
                holder.layoutAdd.setVisibility(View.VISIBLE);
            } else {
                holder.layoutAdd.setVisibility(View.GONE);
            }

            // A single row is also the last row, so add is shown; delete is hidden while its field
            // is empty.
            if (listEmailOrPhone.size() == 1) {
                if (holder.memberDetailEditContactET.getText().toString().isEmpty()) {
                    holder.layoutDelete.setVisibility(View.GONE);
                }
                holder.layoutAdd.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                holder.ivIconFirstInput.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, unlike GONE, so later rows keep the same
                // indent.
                holder.ivIconFirstInput.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listEmailOrPhone.size();
    }

    @Override
    public long getItemId(int position) {
        // position is never negative, so this returns the position itself as a long.
        return Integer.toUnsignedLong(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type. RecyclerView reuses a holder only within one
        // type, so a row's holder is never handed to a different position.
        return position;
    }

    /**
     * onValueSet receives the field after it has been filled and set up for the row, with isEmail
     * matching the adapter's mode.
     */
    public interface ListCustomInputsAdapterListener {
        void onValueSet(EditText editText, int position, boolean isEmail);

        void onClickAddEmail();

        void onClickDeleteEmail(EmailsAndPhones emailsAndPhones);

        void onClickAddPhone();

        void onClickDeletePhone(EmailsAndPhones emailsAndPhones);
    }

    static class ViewHolderListCustomInputsPhoneOrEmail extends RecyclerView.ViewHolder {
        EditText memberDetailEditContactET;
        TextView titleProspectEdit, lblAdd;
        View layoutDelete, layoutAdd;
        ImageView ivIconFirstInput;
        /**
         * The watcher currently attached to memberDetailEditContactET, kept so the next bind can
         * remove it.
         */
        TextWatcher textWatcher;

        public ViewHolderListCustomInputsPhoneOrEmail(@NonNull View itemView) {
            super(itemView);
            this.memberDetailEditContactET = itemView.findViewById(R.id.memberDetailEditContactET);
            this.titleProspectEdit = itemView.findViewById(R.id.title_prospect_edit);
            this.layoutAdd = itemView.findViewById(R.id.layout_add);
            this.lblAdd = itemView.findViewById(R.id.lbl_add);
            this.layoutDelete = itemView.findViewById(R.id.layout_delete);
            this.ivIconFirstInput = itemView.findViewById(R.id.iv_icon_first_input);
        }
    }
}
