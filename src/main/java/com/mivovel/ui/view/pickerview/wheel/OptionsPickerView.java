/*
 * Wraps a three-level linked option wheel in a FrameLayout with a title and a confirm button. The
 * constructor inflates the pv_opts layout into this view, and WheelOptions then looks up its three
 * wheels inside it, so that layout must contain them. Option data goes in through setPicker and
 * preselection through setCurrentItems, and both are handed straight to WheelOptions. On confirm,
 * the current non-empty selections are read back from WheelOptions and passed to the select
 * listener, while the scroll listener is called by WheelOptions itself as the wheels move.
 */
package com.mivovel.ui.view.pickerview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.entity.Options;
import com.mivovel.ui.view.widget.FTextView;

import java.util.ArrayList;

public class OptionsPickerView extends FrameLayout implements View.OnClickListener
{

    private WheelOptions mWheelOptions;
    private OnOptionsSelectListener mOnOptionsSelectListener;

    private FTextView tvTitle;
    private FTextView btnSure;

    public OptionsPickerView(Context context)
    {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OptionsPickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        FContext.get().inflate(R.layout.pv_opts, this);
        btnSure = (FTextView) findViewById(R.id.btnSure);
        tvTitle = (FTextView) findViewById(R.id.tvTitle);

        mWheelOptions = new WheelOptions(this);

        btnSure.setOnClickListener(this);
    }

    /**
     * WheelOptions.setPicker sets every wheel back to non-cyclic, so this has to be called after
     * setPicker to take effect.
     */
    public void setCyclic(boolean cyclic)
    {
        mWheelOptions.setCyclic(cyclic);
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    public boolean isShow()
    {
        if (getVisibility() == View.VISIBLE)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }

    public void hide()
    {
        setVisibility(GONE);
    }

    /**
     * The list must hold at least one entry, because the second and third levels are first loaded
     * from its first item.
     */
    public void setPicker(ArrayList<Options> options)
    {
        mWheelOptions.setPicker(options);
    }

    /**
     * The shorter overloads fill the missing levels with index 0. The Options versions fill them
     * with null, which usually finds no match and so also lands on index 0.
     */
    public void setCurrentItems(int option1)
    {
        setCurrentItems(option1, 0, 0);
    }

    public void setCurrentItems(int option1, int option2)
    {
        setCurrentItems(option1, option2, 0);
    }

    public void setCurrentItems(int option1, int option2, int option3)
    {
        mWheelOptions.setCurrentItems(option1, option2, option3);
    }

    public void setCurrentItems(Options option1)
    {
        setCurrentItems(option1, null, null);
    }

    public void setCurrentItems(Options option1, Options option2)
    {
        setCurrentItems(option1, option2, null);
    }

    public void setCurrentItems(Options option1, Options option2, Options option3)
    {
        mWheelOptions.setCurrentItems(option1, option2, option3);
    }

    public void setTitle(String text)
    {
        tvTitle.setText(text);
    }

    public void setSureText(String text)
    {
        btnSure.setText(text);
    }
    
    public void setOnOptionsSelectListener(OnOptionsSelectListener listener)
    {
        mOnOptionsSelectListener = listener;
    }

    /**
     * Unlike the select listener, WheelOptions calls this one on each wheel selection change, with
     * no press of the confirm button.
     */
    public void setOnOptionsScrollListener(OnOptionsSelectListener listener)
    {
        mWheelOptions.setOnOptionsSelectListener(listener);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnSure && mOnOptionsSelectListener != null)
        {
            Options[] os = mWheelOptions.getCurrentItems();
            ArrayList<Options> options = new ArrayList<>();

            // Levels marked empty are skipped, so the list holds zero to three options in level
            // order; for two-level data it holds two.
            if (os[0].isEmpty() == false) options.add(os[0]);
            if (os[1].isEmpty() == false) options.add(os[1]);
            if (os[2].isEmpty() == false) options.add(os[2]);

            mOnOptionsSelectListener.onOptionsSelected(options);
        }
    }

    /**
     * 选项选择监听
     */
    public interface OnOptionsSelectListener
    {
        void onOptionsSelected(ArrayList<Options> options);
    }

}
