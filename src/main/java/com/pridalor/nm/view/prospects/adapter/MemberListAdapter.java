/*
 * Shows prospect members as rows with a state icon, name, latest history status and time, a
 * follow-up bell, a tag marker and an edit-mode checkmark, built on a footer-loading base adapter.
 * setMemberList copies the data and passes the count to the base class, which calls back into
 * getYourItemId, getYourItemViewHolder and bindYourViewHolder. Each bind attaches click handlers
 * that capture the member and its position and report actions to MemberListAdapterListener. The
 * editModeEnabled flag and the selectedPos field are shared by every row's handlers. In edit mode,
 * taps toggle a member's checked flag; otherwise they select the row, open details, change state
 * or set a follow-up.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.inifinitescroll.FooterLoaderAdapter;
import com.pridalor.nm.view.prospects.MemberActions;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.MemberListAdapterListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemberListAdapter extends FooterLoaderAdapter {

    /**
     * Used as the Context for dp conversion, relative date text and drawable lookup during
     * binding.
     */
    private final FragmentActivity activity;
    private final MemberListAdapterListener listener;
    private final boolean showBells;
    private final ArrayList<MemberItem> memberList = new ArrayList<>();
    /**
     * Index of the selected row, or -1 when no row is selected.
     */
    private int selectedPos = -1;
    /**
     * When true, each tap handler toggles the row's checkmark instead of sending its normal
     * action, and long press does nothing.
     */
    private boolean editModeEnabled;

    public MemberListAdapter(FragmentActivity act, MemberListAdapterListener listener, boolean showBells) {
        super(act);
        this.activity = act;
        this.listener = listener;
        this.showBells = showBells;
    }

    @Override
    public long getYourItemId(int position) {
        // The member id string is parsed as an int and used as the stable row id, so "42" gives
        // 42L; an id that is not a decimal int throws NumberFormatException here.
        return Integer.parseInt(memberList.get(position).getMemberId());
    }

    @Override
    public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
        // mInflater comes from FooterLoaderAdapter; the row is inflated against the parent without
        // being attached, as RecyclerView requires.
        return new ViewHolderMember(mInflater.inflate(R.layout.row_item_member, parent, false));
    }

    @Override
    public void bindYourViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderMember) {
            ViewHolderMember vh = (ViewHolderMember) holder;
            // Any exception while binding prints its trace and stops the bind, so the remaining
            // views keep what a previous bind gave them.
            try {
                final MemberItem memberItem = memberList.get(position);

                // Sets 12dp top and bottom padding on every bind.
                vh.labelParentProspects.setPadding(0, Lib.converDpToPixel(activity, 12), 0, Lib.converDpToPixel(activity, 12));

                if (memberItem.getMemberHistoryDateTime() != null) {
                    vh.tvHistoryStatusDate.setText(Lib.dateToPrettyTime(activity, memberItem.getMemberHistoryDateTime()));
                } else {
                    vh.tvHistoryStatusDate.setText("");
                }


                vh.ivState.setUseClientColor(true);

                // When showBells is true, the bell is hidden; otherwise it is shown.
                if (showBells) {
                    vh.ivFollowUp.setVisibility(View.GONE);
                } else {
                    vh.ivFollowUp.setVisibility(View.VISIBLE);
                }

                // Kept in its own try so a failed state lookup or image load skips only the icon,
                // not the rest of the row.
                try {
                    ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(memberItem.getState());
                    // A state image takes precedence; the drawable resource is used only when
                    // there is no image and the resource is not -1, otherwise the icon is left
                    // unchanged.
                    if (prospectState.getImage() != null) {
                        Lib.loadImage(vh.ivState, prospectState.getImage());
                    } else if (prospectState.getImageDrawable() != -1) {
                        Picasso.get().load(prospectState.getImageDrawable()).into(vh.ivState);
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                vh.tvName.setText(String.format("%s %s", memberItem.getFirstName(), memberItem.getLastName()));

                // Null or whitespace-only status text clears the label; non-blank text is shown in
                // the client color.
                if (memberItem.getMemberHistoryStatusText() != null && !memberItem.getMemberHistoryStatusText().trim().isEmpty()) {
                    vh.tvHistoryStatus.setText(memberItem.getMemberHistoryStatusText());
                    vh.tvHistoryStatus.setTextColor(Branding.clientColor);
                } else {
                    vh.tvHistoryStatus.setText("");
                }


                if (editModeEnabled) {
                    vh.ivEditCheck.setVisibility(View.VISIBLE);
                    // The checkmark is tinted with the client color before its image is chosen
                    // from the member's checked flag.
                    ImageViewCompat.setImageTintList(vh.ivEditCheck, ColorStateList.valueOf(Branding.clientColor));
                    StartupActivity.setColorToImage(vh.ivEditCheck);
                    if (memberItem.isChecked()) {
                        vh.ivEditCheck.setImageResource(R.drawable.ic_active_checkmark);
                    } else {
                        vh.ivEditCheck.setImageResource(R.drawable.ic_non_selected);
                    }
                } else {
                    vh.ivEditCheck.setVisibility(View.GONE);
                }


                // Any non-null reminder string, even an empty one, shows the active bell in the
                // client color.
                if (memberItem.getReminderScheduleDateTimeStr() != null) {
                    vh.ivFollowUp.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell_active));
                    vh.ivFollowUp.setUseClientColor(true);
                } else {

                    vh.ivFollowUp.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell));
                    vh.ivFollowUp.setUseClientColor(false);
                }


                // Only a count of exactly zero hides the tag icon.
                if (memberItem.getCustomTagsCount() == 0) {
                    vh.ivTag.setVisibility(View.GONE);
                } else {
                    vh.ivTag.setVisibility(View.VISIBLE);
                }

                // Handlers capture memberItem and position from this bind; they stay valid because
                // setMemberList and the selection methods rebind every row.
                vh.ivState.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (editModeEnabled) {
                            setCheck(memberItem, position);
                        } else {
                            if (listener != null) {
                                listener.onMember(memberItem, position, MemberActions.CHANGE_STATE);
                            }
                        }
                    }
                });

                vh.mainView.setOnClickListener(v -> {

                    if (editModeEnabled) {
                        setCheck(memberItem, position);
                    } else {
                        // Tapping the selected row clears the selection and tapping another
                        // selects it: with selectedPos 3, tapping row 3 gives -1 and tapping row 5
                        // gives 5.
                        if (position == selectedPos) {
                            selectedPos = -1;
                        } else {
                            selectedPos = position;
                        }

                        // A full rebind is used because both the old and the new selected rows may
                        // need to change.
                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onMember(memberItem, position, MemberActions.CHANGED_SELECTED_POS);
                        }
                    }


                });

                vh.mainView.setOnLongClickListener(v -> {
                    if (!editModeEnabled) {
                        if (listener != null) {
                            listener.onMember(memberItem, position, MemberActions.DELETE_MEMBER);
                        }
                    }
                    // The long press is consumed, so lifting the finger does not also click the row.
                    return true;
                });

                vh.itemView.setOnClickListener(v -> {
                    if (editModeEnabled) {
                        setCheck(memberItem, position);
                    } else {
                        // mainView is itemView, so this listener also carries the selection toggle.
                        if (position == selectedPos) {
                            selectedPos = -1;
                        } else {
                            selectedPos = position;
                        }

                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onMember(memberItem, position, MemberActions.CHANGED_SELECTED_POS);
                            // Sent after CHANGED_SELECTED_POS, so the listener already sees the
                            // updated selection when asked to show details.
                            listener.onMember(memberItem, position, MemberActions.SHOW_DETAILS);
                        }
                    }

                });
                vh.ivFollowUp.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (editModeEnabled) {
                            setCheck(memberItem, position);
                        } else {
                            if (listener != null) {
                                listener.onMember(memberItem, position, MemberActions.SET_FOLLOW_UP);
                            }
                        }
                    }
                });

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Flips the member's checked flag, stores it back at its index, and rebinds only that row so
     * the checkmark image switches; the listener then gets CHECK with the new state.
     */
    private void setCheck(MemberItem memberItem, int position) {
        memberItem.setChecked(!memberItem.isChecked());
        memberList.set(position, memberItem);
        notifyItemChanged(position);

        if (listener != null) {
            listener.onMember(memberItem, position, MemberActions.CHECK);
        }
    }

    /**
     * Lets the owner set or clear the selection (-1) from outside and rebinds every row.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * affect it, though the MemberItem objects are shared.
     */
    public void setMemberList(ArrayList<MemberItem> memberList) {
        this.memberList.clear();
        this.memberList.addAll(memberList);
        // Passes the new count to the base class before the full rebind.
        setItems(memberList.size());
        notifyDataSetChanged();
    }

    /**
     * Looks up each row view once when the holder is created; mainView is the row's root view.
     */
    static class ViewHolderMember extends RecyclerView.ViewHolder {
        View mainView;
        CustomClientImageView ivState;
        TextView tvName;
        TextView tvHistoryStatus;
        TextView tvHistoryStatusDate;
        CustomClientImageView ivFollowUp;
        ImageView ivEditCheck;
        RelativeLayout nonEditParentView;
        CustomClientImageView ivTag;
        RelativeLayout labelParentProspects;

        ViewHolderMember(View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.memberListPhotoIV);
            tvName = itemView.findViewById(R.id.memberListNameTV);
            tvHistoryStatus = itemView.findViewById(R.id.memberListHistoryStatusTV);
            tvHistoryStatusDate = itemView.findViewById(R.id.memberListHistoryStatusDateTV);
            ivFollowUp = itemView.findViewById(R.id.memberListMoreIV);
            ivEditCheck = itemView.findViewById(R.id.memberListRowEditModeIV);
            nonEditParentView = itemView.findViewById(R.id.memberListRowNonEditModeRL);
            ivTag = itemView.findViewById(R.id.tag);
            labelParentProspects = itemView.findViewById(R.id.label_parent_prospects);
            mainView = itemView;
        }
    }
}
