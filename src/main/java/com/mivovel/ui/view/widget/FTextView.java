package com.mivovel.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivovel.data.TTF;

/**
 * TextView that applies the shared default font from TTF at construction.
 */
public class FTextView extends TextView {
    public FTextView(Context context) {
        // Null attrs lead to the same init, so both constructors set the font.
        this(context, null);
    }

    public FTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This runs after super, so it overrides any typeface set through XML attrs.
     */
    private void init() {
        this.setTypeface(TTF.get().getDefaultFont());
    }

}
