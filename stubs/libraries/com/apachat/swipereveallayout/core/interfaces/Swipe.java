// Stand-in for the swipe-reveal-layout library's interfaces.Swipe (com.apachat, not served): told when a SwipeLayout
// closes, opens, or slides (slide offset 0 = closed .. 1 = open).
package com.apachat.swipereveallayout.core.interfaces;

import com.apachat.swipereveallayout.core.SwipeLayout;

public interface Swipe {
    void onClosed(SwipeLayout view);

    void onOpened(SwipeLayout view);

    void onSlide(SwipeLayout view, float slideOffset);
}
