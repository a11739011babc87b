/*
 * Callback contract with four methods that mark the start and the finish of a SwipeMenuLayout menu
 * opening or closing.
 */
package com.ly.buildhome.componet.swipelayout.listener;

import com.ly.buildhome.componet.swipelayout.SwipeMenuLayout;

public interface SwipeSwitchListener {
    void beginMenuClosed(SwipeMenuLayout layout);

    void beginMenuOpened(SwipeMenuLayout layout);

    void endMenuClosed(SwipeMenuLayout layout);

    void endMenuOpened(SwipeMenuLayout layout);
}
