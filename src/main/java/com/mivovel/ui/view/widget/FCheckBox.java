/*
 * AppCompat check box that takes the shared default typeface from TTF in init. Both constructors
 * reach init because the one-argument form delegates with null attributes.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.mivovel.data.TTF;

public class FCheckBox extends AppCompatCheckBox {

    public FCheckBox(Context context) {
        this(context,null);
    }

    public FCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        this.setTypeface(TTF.get().getDefaultFont());
    }
}
