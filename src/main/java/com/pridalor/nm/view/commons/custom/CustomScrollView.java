/*
 * Scroll view that by default never takes touch events away from its children, yet feeds down and
 * cancel events into its own scroll handling. Clearing the flag restores normal ScrollView
 * interception.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    Boolean useOnInterceptTouchEvent;

    public CustomScrollView(Context context) {
        super(context);
        useOnInterceptTouchEvent = true;
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useOnInterceptTouchEvent = true;
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useOnInterceptTouchEvent = true;
    }

    public void setUseOnInterceptTouchEvent(Boolean newUseOnInterceptTouchEvent) {
        // Passing null would make onInterceptTouchEvent throw when the flag is unboxed.
        useOnInterceptTouchEvent = newUseOnInterceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (useOnInterceptTouchEvent) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    super.onTouchEvent(e);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    super.onTouchEvent(e);
                    break;
            }

            // Returning false leaves the gesture with the children; the scroll view scrolls only
            // from events they do not consume.
            return false;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);
        // Always claiming the event keeps the rest of a gesture coming to this view once it
        // receives one.
        return true;
    }


}
