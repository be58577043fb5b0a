/*
 * Shows a sectioned member picker from one flat list. String entries are alphabet headers and
 * ChatMember entries are member rows, and getItemViewType picks the layout for each. A displayed
 * list and a full copy are both filled by setMemberList; filter rebuilds the displayed list from
 * the copy. Checked state lives on the ChatMember objects themselves (isChecked 0 or 1), which
 * both lists share, so a tick survives filtering. isEdit decides whether the checkbox shows and
 * whether rows respond to taps, and only members with hasApp == 1 can be tapped.
 */
package com.pridalor.nm.view.chat.adapter;

import android.graphics.drawable.GradientDrawable;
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
import com.pridalor.nm.model.ChatMember;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatNewMembersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LABEL = 0;
    private static final int VIEW_TYPE_INFO = 1;
    /**
     * The list being shown, in the caller's order, with header strings placed among the members.
     */
    private final ArrayList<Object> memberListWithAlphabet = new ArrayList<>();
    /**
     * The unfiltered list as last given to setMemberList. filter reads from it and never changes
     * it.
     */
    private final ArrayList<Object> memberListWithAlphabetCopy = new ArrayList<>();
    private final NewChatMemberListAdapterListener listener;
    private final FragmentActivity activity;
    /**
     * Starts true, so checkboxes are visible and rows with the app are tappable until
     * setEdit(false).
     */
    private boolean isEdit = true;

    public ChatNewMembersListAdapter(FragmentActivity activity, NewChatMemberListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LABEL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_chat_member_alphabet, parent, false);
            return new ViewHolderChatAlphabet(v);
        } else if (viewType == VIEW_TYPE_INFO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_chat_member, parent, false);
            return new ViewHolderChatMember(v);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = memberListWithAlphabet.get(position);
        if (object instanceof String) {
            return VIEW_TYPE_LABEL;
        } else if (object instanceof ChatMember) {
            return VIEW_TYPE_INFO;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderView, int position) {
        try {
            Object object = memberListWithAlphabet.get(position);

            // Both the holder type and the object type are checked, so a holder that does not
            // match its entry is left unbound.
            if (holderView instanceof ViewHolderChatAlphabet && object instanceof String) {
                ViewHolderChatAlphabet holder = (ViewHolderChatAlphabet) holderView;
                String stringLabel = (String) object;
                holder.tvName.setText(stringLabel);
            } else if (holderView instanceof ViewHolderChatMember && object instanceof ChatMember) {
                ViewHolderChatMember holder = (ViewHolderChatMember) holderView;
                ChatMember member = (ChatMember) object;

                // Uses image first, then profilePicture. Only when both are null or empty is the
                // pending load cancelled and the view cleared, which keeps a recycled row from
                // showing someone else's picture.
                if (member.getImage() != null && !member.getImage().isEmpty()) {
                    Picasso.get()
                            .load(member.getImage())
                            .into(holder.ivProfile);
                } else {
                    if (member.getProfilePicture() != null && !member.getProfilePicture().isEmpty()) {
                        Picasso.get()
                                .load(member.getProfilePicture())
                                .into(holder.ivProfile);
                    } else {
                        Picasso.get().cancelRequest(holder.ivProfile);
                        holder.ivProfile.setImageDrawable(null);
                    }
                }

                // String.format prints "null" for a missing part, e.g. first name "Ana" with a
                // null last name shows "Ana null".
                holder.tvName.setText(String.format("%s %s", member.getFirstName(), member.getLastName()));
                holder.tvLoginId.setText(member.getLoginId());
                holder.tvAssociate.setText(member.getRankName());

                // clear any listener left over from a recycled row
                holder.itemView.setOnClickListener(null);

                // Members with the app get a white row and, in edit mode, a tap handler. Others
                // get a grey row and stay untappable because the listener was cleared above.
                if (member.getHasApp() == 1) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    if (isEdit) {
                        holder.itemView.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                // Local state is toggled before the listener is called, so the
                                // listener sees the member's new isChecked value.
                                onMemberSelected(member, position);

                                if (listener != null) listener.onMemberSelected(member);
                            }
                        });
                    }
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.ltGray1));
                }

                if (isEdit) {

                    holder.ivState.setVisibility(View.VISIBLE);

                    // Checked draws a box filled with Branding.clientColor, with a 1dp grey
                    // stroke, 3dp corners and a checkmark. Unchecked draws the same box with no
                    // fill and no icon. A new drawable is built on each bind.
                    if (member.getIsChecked() == 1) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Branding.clientColor);
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setStroke(Lib.converDpToPixel(activity, 1), ContextCompat.getColor(activity, R.color.ltGray20));
                        drawable.setCornerRadius(Lib.converDpToPixel(activity, 3));
                        holder.ivState.setBackground(drawable);
                        holder.ivState.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_active_checkmark));
                    } else {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setStroke(Lib.converDpToPixel(activity, 1), ContextCompat.getColor(activity, R.color.ltGray20));
                        drawable.setCornerRadius(Lib.converDpToPixel(activity, 3));
                        holder.ivState.setBackground(drawable);
                        holder.ivState.setImageDrawable(null);
                    }
                } else {
                    holder.ivState.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return memberListWithAlphabet.size();
    }

    /**
     * Any value other than 1, not just 0, becomes 1. Only the given position is redrawn, so it
     * must be the member's current index.
     */
    public void onMemberSelected(ChatMember member, int position) {
        if (member.getIsChecked() == 1) {
            member.setIsChecked(0);
        } else {
            member.setIsChecked(1);
        }

        notifyItemChanged(position);
    }

    /**
     * If the position holds a header string, the cast throws; that exception, like an out-of-range
     * index, is caught and printed.
     */
    public void onMemberUnSelected(int position) {
        try {
            ((ChatMember) memberListWithAlphabet.get(position)).setIsChecked(0);
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty match restores the full copy, headers included. Otherwise headers are dropped and a
     * member is kept when "first last loginId rank", lowercased, contains the trimmed, lowercased
     * keyword. For example, "  Li " becomes "li" and matches "ana li a123 associate". A
     * whitespace-only match trims to "", which matches every member but still drops the headers.
     * match, first name, last name and login id must not be null; a null rank name is treated as
     * "".
     */
    public void filter(String match) {
        memberListWithAlphabet.clear();
        if (match.isEmpty()) {
            memberListWithAlphabet.addAll(memberListWithAlphabetCopy);
        } else {
            String keyword = match.trim().toLowerCase();

            for (Object object : memberListWithAlphabetCopy) {

                if (object instanceof ChatMember) {
                    ChatMember member = (ChatMember) object;
                    String associate = "";
                    if (member.getRankName() != null) {
                        associate = member.getRankName();
                    }

                    String memberProfile = member.getFirstName().toLowerCase() + " " +
                            member.getLastName().toLowerCase() + " " +
                            member.getLoginId().toLowerCase() + " " +
                            associate.toLowerCase();

                    if (memberProfile.contains(keyword)) {
                        memberListWithAlphabet.add(object);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only members with the app are changed, and only those in the displayed list. The copy holds
     * the same ChatMember objects, so entries hidden by an active filter and the labels are
     * brought back by filter("").
     */
    public void checkAll(int isCheck) {
        for (Object object : memberListWithAlphabet) {
            if (object instanceof ChatMember) {
                ChatMember member = (ChatMember) object;
                if (member.getHasApp() == 1) {
                    member.setIsChecked(isCheck);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The list is copied into both the displayed list and the full copy, so any later filter
     * starts from this content.
     */
    public void setMemberList(ArrayList<Object> list) {
        memberListWithAlphabet.clear();
        memberListWithAlphabet.addAll(list);

        memberListWithAlphabetCopy.clear();
        memberListWithAlphabetCopy.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Switching edit mode also overwrites every displayed member's state: true checks all of them,
     * including members without the app, and false unchecks all. Members hidden by an active
     * filter keep their state.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;

        for (int i = 0; i < memberListWithAlphabet.size(); i++) {

            if (memberListWithAlphabet.get(i) instanceof ChatMember) {
                ChatMember chatMember = (ChatMember) memberListWithAlphabet.get(i);
                if (isEdit) {
                    chatMember.setIsChecked(1);
                } else {
                    chatMember.setIsChecked(0);
                }

                // Writes back the same object it read, so the list's content does not change.
                memberListWithAlphabet.set(i, chatMember);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Called after the adapter has already toggled the member's isChecked.
     */
    public interface NewChatMemberListAdapterListener {
        void onMemberSelected(ChatMember member);
    }

    static class ViewHolderChatAlphabet extends RecyclerView.ViewHolder {

        TextView tvName;

        ViewHolderChatAlphabet(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_chat_alphabet);
        }
    }

    static class ViewHolderChatMember extends RecyclerView.ViewHolder {
        ImageView ivState;
        ImageView ivProfile;
        TextView tvName;
        TextView tvLoginId;
        TextView tvAssociate;

        ViewHolderChatMember(@NonNull View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.iv_chat_member_check);
            ivProfile = itemView.findViewById(R.id.iv_chat_member_profile);
            tvName = itemView.findViewById(R.id.tv_chat_member_name);
            tvLoginId = itemView.findViewById(R.id.tv_chat_member_login_id);
            tvAssociate = itemView.findViewById(R.id.tv_associate);
        }
    }
}
