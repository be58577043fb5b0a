/*
 * Shows contacts grouped under letter headers in one flat list, where a String item is a header
 * row and a Contact item is a contact row the user can tick, in either single or multi selection
 * mode. setMemberList fills both the shown list and a full copy with the same objects. filter
 * rebuilds the shown list from the copy, and the check flag lives on each Contact, so ticks
 * survive filtering. A tap toggles the contact's flag through onMemberSelected, redraws, and then
 * reports the contact to NewContactListAdapterListener.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Contact;

import java.util.ArrayList;

public class ContactsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LABEL = 0;
    private static final int VIEW_TYPE_INFO = 1;

    /**
     * Rows currently shown, with String headers and Contact rows in display order.
     */
    private final ArrayList<Object> memberListWithAlphabet = new ArrayList<>();
    /**
     * Full unfiltered list set by setMemberList; filter reads from it and never changes its
     * contents.
     */
    private final ArrayList<Object> memberListWithAlphabetCopy = new ArrayList<>();
    private final NewContactListAdapterListener listener;
    private final FragmentActivity activity;
    /**
     * When false, onMemberSelected clears every check before it toggles, so at most one contact
     * stays checked.
     */
    private boolean multiSelection;

    public ContactsListAdapter(
            FragmentActivity activity,
            NewContactListAdapterListener listener,
            boolean multiSelection
    ) {
        this.activity = activity;
        this.listener = listener;
        this.multiSelection = multiSelection;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LABEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_contact_alphabet, parent, false);
            return new ViewHolderChatAlphabet(view);
        } else if (viewType == VIEW_TYPE_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_contacts, parent, false);
            return new ViewHolderContact(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the item's class: a String gives a header row and a Contact gives
        // a contact row.
        Object item = this.memberListWithAlphabet.get(position);
        if (item instanceof String) return VIEW_TYPE_LABEL;
        else if (item instanceof Contact) return VIEW_TYPE_INFO;
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever it showed before.
        try {
            Object item = memberListWithAlphabet.get(position);
            if (holder instanceof ViewHolderChatAlphabet && item instanceof String) {
                ViewHolderChatAlphabet alphabet = (ViewHolderChatAlphabet) holder;
                String txt = (String) item;
                alphabet.tvName.setText(txt);
            } else if (holder instanceof ViewHolderContact && item instanceof Contact) {
                final ViewHolderContact holderContact = (ViewHolderContact) holder;
                Contact contact = (Contact) item;
                // Divider only between contacts of the same letter group
                boolean hasNextChat = memberListWithAlphabet.size() - 1 != position;
                // Example: for ["A", Ann, Al, "B", Bob], Ann shows a divider, Al does not because
                // a header follows, and Bob does not because he is last.
                if (hasNextChat) hasNextChat = !(memberListWithAlphabet.get(position + 1) instanceof String);
                if (hasNextChat) holderContact.divider.setVisibility(View.VISIBLE);
                else holderContact.divider.setVisibility(View.INVISIBLE);
                // The first name is wrapped in bold with a fixed font color, and the last name
                // follows in the view's own style. Both names are inserted as given, so any HTML
                // characters in them are parsed as markup.
                String htmlText = String.format("<b><font color='#333333'>%s </font></b>%s", contact.getName(), contact.getLastName());
                holderContact.tvName.setText(Html.fromHtml(htmlText));
                // FROM_HTML_MODE_COMPACT needs API 24 (N); older releases use the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holderContact.tvName.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holderContact.tvName.setText(Html.fromHtml(htmlText));
                }
                // The background is set to white on every bind, so a recycled row never keeps
                // another color.
                holderContact.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                holderContact.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // position is the index from bind time, and notifyItemChanged uses it in
                        // multi mode.
                        onMemberSelected(contact, position);
                        if (listener != null) listener.onMemberSelected(contact);
                    }
                });
                holderContact.ivState.setVisibility(View.VISIBLE);
                // A checked row gets a box filled and outlined in Branding.clientColor. An
                // unchecked row gets only a grey 1dp outline and loses any image. Both use 15dp
                // rounded corners.
                if (contact.getIsChecked() == 1) {
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setColor(Branding.clientColor);
                    gdDefault.setShape(GradientDrawable.RECTANGLE);
                    gdDefault.setStroke(Lib.converDpToPixel(activity, 1), Branding.clientColor);
                    gdDefault.setCornerRadius(Lib.converDpToPixel(activity, 15));
                    holderContact.ivState.setBackground(gdDefault);
                } else {
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setShape(GradientDrawable.RECTANGLE);
                    gdDefault.setStroke(Lib.converDpToPixel(activity, 1), ContextCompat.getColor(activity, R.color.ltGray20));
                    gdDefault.setCornerRadius(Lib.converDpToPixel(activity, 15));
                    holderContact.ivState.setBackground(gdDefault);
                    holderContact.ivState.setImageDrawable(null);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return memberListWithAlphabet.size();
    }

    /**
     * Worked case in single mode: a contact that is already checked is first cleared by the loops
     * and then toggled from 0 to 1, so tapping it keeps it checked. In multi mode the same tap
     * unchecks it.
     */
    public void onMemberSelected(Contact member, int position) {
        if (!multiSelection) {
            // Clearing the copy also reaches contacts hidden by the current filter, which the
            // shown list does not hold.
            for (Object item : memberListWithAlphabetCopy) {
                if (item instanceof Contact) {
                    Contact tmpMember = (Contact) item;
                    tmpMember.setIsChecked(0);
                }
            }
            for (Object item : memberListWithAlphabet) {
                if (item instanceof Contact) {
                    Contact tmpMember = (Contact) item;
                    tmpMember.setIsChecked(0);
                }
            }
        }
        if (member.getIsChecked() == 1) {
            member.setIsChecked(0);
        } else {
            member.setIsChecked(1);
        }
        // Multi mode changes only the tapped row, while single mode may have unchecked any row, so
        // everything is redrawn.
        if (multiSelection) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void onMemberUnSelected(int position) {
        try {
            // If position holds a header, the cast fails, the exception is printed, and nothing
            // changes.
            Contact member = (Contact) memberListWithAlphabet.get(position);
            member.setIsChecked(0);
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Filters contacts by first and last name; an empty text restores the full list
    public void filter(String filterText) {
        memberListWithAlphabet.clear();
        // Only a truly empty string restores the copy with its headers. A string of spaces trims
        // to empty, matches every contact, and returns them without headers.
        if (filterText.isEmpty()) {
            memberListWithAlphabet.addAll(memberListWithAlphabetCopy);
        } else {
            // Only contacts are added, so headers disappear while a filter is active. Example:
            // "Ann S" becomes "ann s", which is found in "ann smith" for Ann Smith.
            filterText = filterText.trim().toLowerCase();
            for (Object item : memberListWithAlphabetCopy) {
                if (item instanceof Contact) {
                    Contact member = (Contact) item;
                    String textToSearchNoAccent = member.getName().toLowerCase() +
                            " " + member.getLastName().toLowerCase() + "";
                    if (textToSearchNoAccent.contains(filterText))
                        memberListWithAlphabet.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Expects 1 or 0 as elsewhere in this adapter. Only the displayed rows are changed; the full
     * copy holds the same Contact objects, so it keeps every row and sees the new check state.
     */
    public void checkAll(int isChecked) {
        for (Object item : memberListWithAlphabet) {
            if (item instanceof Contact) {
                Contact member = (Contact) item;
                member.setIsChecked(isChecked);
            }
        }
        notifyDataSetChanged();
    }

    public void setMemberList(ArrayList<Object> memberListWithAlphabet) {
        // Both lists get the same element references, so check flags set through either list are
        // shared.
        this.memberListWithAlphabet.clear();
        this.memberListWithAlphabet.addAll(memberListWithAlphabet);
        this.memberListWithAlphabetCopy.clear();
        this.memberListWithAlphabetCopy.addAll(memberListWithAlphabet);
        notifyDataSetChanged();
    }

    static class ViewHolderChatAlphabet extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolderChatAlphabet(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_chat_alphabet);
        }
    }

    static class ViewHolderContact extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivState;
        View divider;

        ViewHolderContact(@NonNull View itemView) {
            super(itemView);
            this.ivState = itemView.findViewById(R.id.iv_chat_member_check);
            this.tvName = itemView.findViewById(R.id.tv_chat_member_name);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    public interface NewContactListAdapterListener {
        void onMemberSelected(Contact member);
    }
}
