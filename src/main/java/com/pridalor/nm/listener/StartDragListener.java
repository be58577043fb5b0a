package com.pridalor.nm.listener;

import androidx.recyclerview.widget.RecyclerView;

// Listener de eventos para iniciar o arrasto
public interface StartDragListener {
    /**
     * Asks the owner to start a drag for this row, since long-press drag is off.
     */
    void requestDrag(RecyclerView.ViewHolder viewHolder );
}
