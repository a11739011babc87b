/*
 * RadioButton that sets the default typeface from TTF in init. The one-argument constructor
 * delegates with null attributes, so every instance built through these constructors gets the
 * font.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.mivovel.data.TTF;

public class FRadioButton  extends RadioButton {

    public FRadioButton(Context context) {
        this(context,null);
    }

    public FRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        this.setTypeface(TTF.get().getDefaultFont());
    }
}
