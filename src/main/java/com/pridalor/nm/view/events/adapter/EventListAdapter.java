/*
 * Displays event items as rows of title and relative time in a RecyclerView and reports taps back
 * to the owner. setList copies the caller's items into an internal list and refreshes every row,
 * and onBindViewHolder reads that list by position. Each EventListViewHolder looks up its current
 * adapter position on a click or long press and passes the matching EventItem and gesture to
 * EventListAdapterListener.
 */
package com.pridalor.nm.view.events.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.events.Gesture;
import com.pridalor.nm.view.events.listener.EventListAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setList copies into it, so later changes to the caller's list do not
     * reach the rows until setList is called again.
     */
    private final List<EventItem> list = new ArrayList<>();
    private final FragmentActivity activity;
    private final EventListAdapterListener listener;

    public EventListAdapter(FragmentActivity activity, EventListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_event, parent, false);
        return new EventListViewHolder(view);
    }

    /**
     * An exception while binding is printed, and whatever text the row's views already held is
     * left in place.
     */
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EventItem eventItem = list.get(position);
        EventListViewHolder eventListViewHolder = (EventListViewHolder)holder;
        try {
            // The title is rendered as HTML. A null title clears the title text, and a null date
            // clears the time text.
            if(eventItem.title != null)
                eventListViewHolder.eventListTitleTV.setText(Html.fromHtml(eventItem.title));
            else
                eventListViewHolder.eventListTitleTV.setText("");

            if(eventItem.getDate() != null)
                eventListViewHolder.eventListTimeTV.setText(Lib.dateToPrettyTime(activity, eventItem.getDate()));
            else
                eventListViewHolder.eventListTimeTV.setText("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override public int getItemCount() {
        return list.size();
    }

    /**
     * Passing null empties the list. notifyDataSetChanged rebinds every row because no finer
     * change set is computed.
     */
    public void setList(List<EventItem> itemList) {
        this.list.clear();
        if (itemList != null) {
            this.list.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    /**
     * An inner class, so the click handlers can read the adapter's list and listener directly.
     */
    public class EventListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomClientTextView eventListTimeTV;
        CustomClientTextView eventListTitleTV;
        View parentView;

        EventListViewHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            eventListTimeTV = itemView.findViewById(R.id.eventListTimeTV);
            eventListTitleTV = itemView.findViewById(R.id.eventListTitleTV);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while an item is being removed or before
            // layout, so such taps are dropped instead of indexing the list.
            if(listener != null && position != RecyclerView.NO_POSITION) {
                listener.onEventSelected(list.get(position), Gesture.SINGLE_CLICK);
            }
        }

        @Override public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if(listener != null && position != RecyclerView.NO_POSITION) {
                listener.onEventSelected(list.get(position), Gesture.LONG_CLICK);
            }
            // Returning true consumes the long press, so a normal click is not also fired for the
            // same touch.
            return true;
        }
    }
}
