/*
 * Button that sets the app-wide default typeface from TTF when it is built. The one-argument
 * constructor passes null attributes to the two-argument one, so init runs on both paths.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivovel.data.TTF;

public class FButton extends Button {
    public FButton(Context context) {
        this(context,null);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        this.setTypeface(TTF.get().getDefaultFont());
    }

}
