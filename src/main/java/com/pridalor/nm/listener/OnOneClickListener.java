/*
 * Click listener that drops clicks arriving within minClickDelayMs of the last accepted one;
 * onClick is final, so subclasses handle clicks only in onOneClick. The no-argument constructor
 * sets the delay to 2000, replacing the field's initial 2500. clickTime starts twice the delay in
 * the past so the first click passes.
 */
package com.pridalor.nm.listener;

import android.view.View;

import java.util.Calendar;

public abstract class OnOneClickListener implements View.OnClickListener {
    public int minClickDelayMs = 2500;
    Calendar clickTime;
    public OnOneClickListener(){
        init(2000);
    }

    private void init(int minClickDelayMs){
        this.minClickDelayMs = minClickDelayMs;
        clickTime = Calendar.getInstance();
        clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - (this.minClickDelayMs*2));
    }

    public OnOneClickListener(int minClickDelayMs){
        init(minClickDelayMs);
    }

    @Override
    public final void onClick(View view) {
        if( Calendar.getInstance().getTimeInMillis() > clickTime.getTimeInMillis() + this.minClickDelayMs){
            clickTime = Calendar.getInstance();
            onOneClick( view );
        }
    }

    public abstract void onOneClick(View v);

}
