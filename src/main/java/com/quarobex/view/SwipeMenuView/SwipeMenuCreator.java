/*
 * Declares a callback that fills the SwipeMenu passed to create.
 */
package com.quarobex.view.SwipeMenuView;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
