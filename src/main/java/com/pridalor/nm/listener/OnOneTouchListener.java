/*
 * Touch listener that forwards every ACTION_DOWN to onOneTouchDown without throttling, but
 * forwards ACTION_UP to onOneTouchUp only when more than 2000 ms have passed since the last
 * accepted up. A dropped up, and any other action, returns false, so the touch is not consumed.
 * clickTime starts 4000 ms in the past so the first up passes.
 */
package com.pridalor.nm.listener;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public abstract class OnOneTouchListener implements View.OnTouchListener {
    //intervalo mínimo entre toques, em ms
    public static final int minClickDelayMs = 2000;
    Calendar clickTime;
    public OnOneTouchListener(){
        clickTime = Calendar.getInstance();
        clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - (minClickDelayMs *2));
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            return onOneTouchDown( v, event );
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            if( Calendar.getInstance().getTimeInMillis() > clickTime.getTimeInMillis() + OnOneTouchListener.minClickDelayMs){
                clickTime = Calendar.getInstance();
                return onOneTouchUp(v, event);
            }
        }
        return false;
    }


    public abstract boolean onOneTouchDown(View v, MotionEvent event);
    public abstract boolean onOneTouchUp(View v, MotionEvent event);


}
