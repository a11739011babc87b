/*
 * No-op SwipeFractionListener whose two callbacks are empty, so a subclass only needs to override
 * the one callback it uses.
 */
package com.ly.buildhome.componet.swipelayout.listener;

import com.ly.buildhome.componet.swipelayout.SwipeMenuLayout;

public class SimpleSwipeFractionListener implements SwipeFractionListener {
    @Override
    public void beginMenuSwipeFraction(SwipeMenuLayout layout, float fraction) {

    }

    @Override
    public void endMenuSwipeFraction(SwipeMenuLayout layout, float fraction) {

    }
}
