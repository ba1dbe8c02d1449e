package com.jeremyfeinstein.slidingmenu.lib.app;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for SlidingMenu's SlidingActivityBase: what an activity holding a SlidingMenu offers.
 */
public interface SlidingActivityBase {

    SlidingMenu getSlidingMenu();

    void toggle();
}
