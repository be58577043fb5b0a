/*
 * Item click listener that ignores clicks arriving within 2000 ms of the last accepted one and
 * forwards the rest to onOneItemClick. The constructor backdates clickTime by 4000 ms so the first
 * click passes. For example, after a click accepted at t=10000, a click at 11500 is dropped
 * because it is not after 12000, while one at 12001 passes.
 */
package com.pridalor.nm.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class OnItemOneClickListener  implements AdapterView.OnItemClickListener {
   //intervalo mínimo entre cliques, em ms
   public static final int minClickDelayMs = 2000;
    Calendar clickTime;

    public OnItemOneClickListener(){
        clickTime = Calendar.getInstance();
        clickTime.setTimeInMillis( Calendar.getInstance().getTimeInMillis() - (minClickDelayMs *2) );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if( Calendar.getInstance().getTimeInMillis() > clickTime.getTimeInMillis() + OnItemOneClickListener.minClickDelayMs){
            clickTime = Calendar.getInstance();
            onOneItemClick( adapterView, view, i, l);
        }
    }

    public abstract void onOneItemClick(AdapterView<?> parent, View view, int position, long id);

}
