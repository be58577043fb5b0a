/*
 * Binds each row of a RecyclerView to the fragment's filteredThreeWayCallList, which the adapter
 * reads by position but never owns or changes in size. A row shows the person's name, the status
 * and the added date. Its message lines and progress bar follow the item's waitingForCallResponse
 * and requestStatus flags. Items whose status is not PENDING get a button that flips those flags
 * and asks the fragment to start or cancel a call. The new flags show in the row's text when it is
 * next bound. A long press on a row hands that item to the listener.
 */
package com.pridalor.nm.view.threewaycall.adapters;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.threewaycall.ThreeWayCallListFragment;

/**
 * Row views are built from row_item_three_way_call. Each bind first resets visibility and then
 * hides parts by item state, so recycled holders never keep another item's layout.
 */
public class ThreeWayCallListAdapter extends RecyclerView.Adapter<ThreeWayCallListAdapter.ViewHolderThreeWayCall>
{
    public interface ThreeWayCallListAdapterListener
    {
        void onThreeWayCallItemSelected(ThreeWayCallItem threeWayCallItem);
    }

    /**
     * Used for colors, drawables and localized strings while binding.
     */
    private FragmentActivity                  activity;
    private ThreeWayCallListAdapterListener   listener;
    /**
     * Owns the filtered list that the adapter indexes and performs the call and cancel requests.
     */
    private ThreeWayCallListFragment          threeWayCallListFragment;

    public ThreeWayCallListAdapter(FragmentActivity activity, ThreeWayCallListFragment threeWayCallListFragment, ThreeWayCallListAdapterListener listener)
    {
        this.activity = activity;
        this.threeWayCallListFragment = threeWayCallListFragment;
        this.listener = listener;
    }

    @Override
    public ViewHolderThreeWayCall onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView                    = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_three_way_call, parent, false);
        return new ViewHolderThreeWayCall(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolderThreeWayCall holder, int position)
    {
        // Any exception while binding is only printed, so the row can be left partly bound, with
        // values from its previous item.
        try
        {
            final ThreeWayCallItem threeWayCallItem = threeWayCallListFragment.filteredThreeWayCallList.get(position);

            // The two message lines show only while a call request is in progress; requestStatus 0
            // means still waiting, and any other value means an answer has come back.
            if(threeWayCallItem.waitingForCallResponse)
            {
                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.VISIBLE);

                // Waiting state: an attempt message with the full name, a please-wait line and a
                // spinner tinted with the client color.
                if (threeWayCallItem.requestStatus == 0)
                {
                    holder.tv1.setText(String.format("%s %s %s",
                            LocStringUtil.getString(threeWayCallListFragment.getActivity(),R.string.HELPER_CALL_ATTEMPT_PART1_TAG), threeWayCallItem.firstName, threeWayCallItem.lastName));

                    holder.tv2.setText(LocStringUtil.getString(threeWayCallListFragment.getActivity(),R.string.PLEASE_WAIT_MSG_TAG));
                    holder.progressBar.getIndeterminateDrawable().setColorFilter(Branding.clientColor, PorterDuff.Mode.SRC_IN );
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Answered state: a success message with the name, the returned status text on
                    // the second line and no spinner.
                    holder.tv1.setText(String.format("%s %s %s",
                            LocStringUtil.getString(threeWayCallListFragment.getActivity(),R.string.HELPER_CALL_SUCCESS_MSG_TAG), threeWayCallItem.firstName, threeWayCallItem.lastName));

                    holder.tv2.setText(threeWayCallItem.requestStatusStr);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.statusTV.setText(threeWayCallItem.getStatus().toString(activity));

            holder.statusTV.setTextColor(Branding.clientColor);

            holder.nameTV.setText(String.format("%s %s", threeWayCallItem.firstName, threeWayCallItem.lastName));

            // This gray is the status color that remains, because it is set after the client color
            // above.
            holder.statusTV.setTextColor(ContextCompat.getColor(activity, R.color.ltGray2));

            holder.dateTV.setText(String.format("%s %s",
                    LocStringUtil.getString(threeWayCallListFragment.getActivity(),R.string.ADDED_LBL_TAG), Lib.DateTimeStringToLocalPrintable6(threeWayCallItem.statusDateTimeStr)));

            holder.dateTV.setVisibility(View.VISIBLE);
            holder.dateTV.setTextColor(ContextCompat.getColor(activity, R.color.ltGray2));

            // The circle-stroke drawable is given a 1 dp stroke in the client color and a white
            // fill before it becomes the button background.
            GradientDrawable shape = (GradientDrawable)ContextCompat.getDrawable(activity, R.drawable.circle_stroke);

            shape.setStroke(Lib.converDpToPixel(activity, 1), Branding.clientColor);
            shape.setColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));

            holder.btnVisible.setBackground(shape);
            holder.btnVisible.setTextColor(Branding.clientColor);

            holder.btnVisible.setVisibility(View.VISIBLE);

            // Everything is shown here first, and the status check below hides what a given item
            // does not need.
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.dateTV.setVisibility(View.VISIBLE);
            holder.statusTV.setVisibility(View.VISIBLE);

            // PENDING items keep their date and status, but lose the button and bottom area; every
            // other status hides the date and status and offers the call button.
            if (threeWayCallItem.getStatus() != Types.HelperStatusType.PENDING)
            {
                holder.dateTV.setVisibility(View.GONE);

                holder.statusTV.setVisibility(View.GONE);

                holder.btnVisible.setOnClickListener(new OnOneClickListener()
                {
                    @Override
                    public void onOneClick(View v)
                    {
                        // Acts as a toggle. When the item is not waiting, it marks it waiting with
                        // status 0 and starts a call for it. When it is waiting, it clears the
                        // flag and cancels. Both the "cancel" and the "clear" labels lead to the
                        // cancel branch.
                        if (!threeWayCallItem.waitingForCallResponse)
                        {
                            threeWayCallItem.waitingForCallResponse = true;
                            threeWayCallItem.requestStatus = 0;

                            threeWayCallListFragment.callRequest(threeWayCallItem);
                        }
                        else
                        {
                            threeWayCallItem.waitingForCallResponse = false;
                            threeWayCallItem.requestStatus = 0;

                            threeWayCallListFragment.callCancelRequest();
                        }
                    }
                });

                // The label mirrors the click branch: waiting with status 0 gives "cancel call",
                // waiting with any other status gives "clear", and not waiting gives "request
                // call".
                if (threeWayCallItem.waitingForCallResponse)
                {
                    if (threeWayCallItem.requestStatus == 0)
                    {
                        holder.btnVisible.setText(LocStringUtil.getString(activity, R.string.HELPER_CANCEL_CALL_LBL_TAG));
                    }
                    else
                    {
                        holder.btnVisible.setText(LocStringUtil.getString(activity, R.string.CLEAR_LBL_TAG));
                    }
                }
                else
                {
                    holder.btnVisible.setText(LocStringUtil.getString(activity, R.string.HELPER_REQUEST_CALL_LBL_TAG));
                }
            }
            else
            {
                holder.btnVisible.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (threeWayCallListFragment.filteredThreeWayCallList != null) ? threeWayCallListFragment.filteredThreeWayCallList.size(): 0;
    }

    /**
     * Holds the row's views, found once, and handles long presses on the whole row.
     */
    class ViewHolderThreeWayCall extends RecyclerView.ViewHolder implements View.OnLongClickListener
    {
        TextView                    tv1;
        TextView                    tv2;
        TextView                    nameTV;
        TextView                    statusTV;
        TextView                    dateTV;
        Button                      btnVisible;
        View                        bottomLayout;
        ProgressBar                 progressBar;

        ViewHolderThreeWayCall(View view)
        {
            super(view);

            tv1                 = view.findViewById(R.id.threeWayCallListMsg1TV);
            tv2                 = view.findViewById(R.id.threeWayCallListMsg2TV);
            nameTV              = view.findViewById(R.id.threeWayCallListNameTV);
            statusTV            = view.findViewById(R.id.threeWayCallListStatusTV);
            dateTV              = view.findViewById(R.id.threeWayCallListDateTV);
            btnVisible          = view.findViewById(R.id.requestBtn);
            bottomLayout        = view.findViewById(R.id.threeWayCallListBottomRL);
            progressBar         = view.findViewById(R.id.threeWayCallListMsgPB);
            // The long-press handler is set on the root item view, so a press anywhere in the row
            // counts.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v)
        {
            // The position can be NO_POSITION while the holder is being removed or its layout is
            // pending; such presses are not forwarded.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION)
            {
                listener.onThreeWayCallItemSelected(threeWayCallListFragment.filteredThreeWayCallList.get(position));
            }

            // Returning true consumes the long press even when nothing was forwarded, so no
            // regular click follows it.
            return true;
        }
    }
}
