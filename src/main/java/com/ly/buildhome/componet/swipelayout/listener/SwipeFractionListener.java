/*
 * Callback contract that receives the SwipeMenuLayout and a float fraction when a menu swipe
 * begins and when it ends.
 */
package com.ly.buildhome.componet.swipelayout.listener;

import com.ly.buildhome.componet.swipelayout.SwipeMenuLayout;

public interface SwipeFractionListener {

    void beginMenuSwipeFraction(SwipeMenuLayout layout, float fraction);

    void endMenuSwipeFraction(SwipeMenuLayout layout, float fraction);

}
