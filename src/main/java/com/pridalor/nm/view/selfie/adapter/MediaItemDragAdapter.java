/*
 * Backs the reorderable list: it holds its own copy of the items, binds each title into a row, and
 * starts a drag when a row's handle is touched. On each move it shifts the item through adjacent
 * swaps, reports the whole list to the listener, and animates the move. Row background colours
 * mark a held row and reset it on release.
 */
package com.pridalor.nm.view.selfie.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.listener.ItemTouchHelperContract;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.view.selfie.listener.MediaItemDragAdapterListener;

import java.util.ArrayList;
import java.util.Collections;

public class MediaItemDragAdapter extends RecyclerView.Adapter<MediaItemDragAdapter.MyViewHolder>
        implements ItemTouchHelperContract {

    /**
     * The adapter's own copy of the items, filled in the constructor, so reordering does not
     * modify the caller's list.
     */
    private ArrayList<MediaItem> data = new ArrayList<>();

    private final MediaItemDragAdapterListener listener;

    private final StartDragListener mStartDragListener;

    public MediaItemDragAdapter(ArrayList<MediaItem> selfies, MediaItemDragAdapterListener listener, StartDragListener startDragListener) {
        this.data.clear();
        this.data.addAll(selfies);
        this.mStartDragListener = startDragListener;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_selfie, parent, false);
        return new MyViewHolder(rootView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final MediaItem data = this.data.get(position);

        holder.mTitle.setText(data.title);

        // Pressing the handle starts a drag at once through the start-drag listener. Returning
        // false leaves the touch event unconsumed.
        holder.dragView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });

    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps move one item and shift the items between by one place. For example, [A,
        // B, C, D] moved from 0 to 2 becomes [B, C, A, D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }

        for(int i = 0; i < data.size(); i++){
            MediaItem item = data.get(i);
        }

        if(listener != null){
            // Passes the adapter's live list after every single move, so the receiver always sees
            // the complete current order.
            listener.onNewSortedSelfies(data);
        }

        // Notifying after the list change keeps RecyclerView's row positions in step with data.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Grey marks the row while it is held; onRowClear sets it back to white when released.
        myViewHolder.rowView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        myViewHolder.rowView.setBackgroundColor(Color.WHITE);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private View rowView, dragView;

        private TextView mTitle;

        private ImageView ivIcon;

        /**
         * Looks up the title, drag handle and icon once for each row view, so binding does not
         * search the view tree again.
         */
        MyViewHolder(View itemView) {
            super(itemView);

            rowView = itemView;

            mTitle = itemView.findViewById(R.id.tv_selfie);

            dragView = itemView.findViewById(R.id.iv_drag);

            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
