/*
 * EditText that applies the shared default typeface from TTF as it is constructed. The
 * context-only constructor forwards null attributes, so init runs either way.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mivovel.data.TTF;

public class FEditText extends EditText {

    public FEditText(Context context) {
        this(context,null);
    }

    public FEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        this.setTypeface(TTF.get().getDefaultFont());
    }
}
