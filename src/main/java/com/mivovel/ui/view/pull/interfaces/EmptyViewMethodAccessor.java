/*
 * Declares the two setters through which an empty-state view is attached.
 */
package com.mivovel.ui.view.pull.interfaces;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
