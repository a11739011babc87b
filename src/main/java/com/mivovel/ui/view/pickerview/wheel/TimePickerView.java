/*
 * Hosts a date-and-time wheel picker in a FrameLayout with a title and a confirm button, and hands
 * the wheels to WheelTime. The layout's type attribute is read first and fixes the Type given to
 * WheelTime; then pv_time is inflated and the wheels start at the current time. setTime and
 * setRange reposition or bound the wheels afterwards. On confirm, WheelTime's text for the
 * selection is parsed back into a Date for the select listener, while the scroll listener is
 * called by WheelTime itself.
 */
package com.mivovel.ui.view.pickerview.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.ui.view.widget.FTextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends FrameLayout implements View.OnClickListener
{

    private OnTimeSelectListener mOnTimeSelectListener;
    private WheelTime mWheelTime;
    private Type mType = Type.getDefault();

    private View mTimepicker;
    private FTextView btnSure;
    private FTextView tvTitle;

    public TimePickerView(Context context)
    {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // This must run before WheelTime is built, because mType is passed to its constructor and
        // is never pushed to it again.
        initAttrs(context,attrs);
        mTimepicker = FContext.get().inflate(R.layout.pv_time, this);
        btnSure = (FTextView) findViewById(R.id.btnSure);
        tvTitle = (FTextView) findViewById(R.id.tvTitle);

        mWheelTime = new WheelTime(this, mType);
        //默认选中当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March arrives as 2; setTime passes months to WheelTime
        // in the same form.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        mWheelTime.setPicker(year, month, day, hours, minute);

        btnSure.setOnClickListener(this);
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


    public void setRange(int startYear, int endYear){
        mWheelTime.setStartYear(startYear);
        mWheelTime.setEndYear(endYear);
    }

    public void setTime(long date){
        setTime(new Date(date));
    }

    public void setCyclic(boolean cyclic){
        mWheelTime.setCyclic(cyclic);
    }

    public void setTime(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current time, the same as the constructor's preselection.
        if (date == null)
            calendar.setTimeInMillis(System.currentTimeMillis());
        else
            calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        mWheelTime.setPicker(year, month, day, hours, minute);
    }
    
    public void setTitle(String text)
    {
        tvTitle.setText(text);
    }

    public void setSureText(String text)
    {
        btnSure.setText(text);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener)
    {
        mOnTimeSelectListener = timeSelectListener;
    }

    public void setOnTimeScrollListener(OnTimeSelectListener timeSelectListener)
    {
        mWheelTime.setOnTimeSelectListener(timeSelectListener);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnSure)
        {
            try
            {
                // The selection comes back as text and is parsed with WheelTime's shared format.
                // If parsing fails, the stack trace is printed and the listener is not called.
                Date date = WheelTime.dateFormat.parse(mWheelTime.getTime());
                if (mOnTimeSelectListener != null)
                    mOnTimeSelectListener.onTimeSelected(date);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each constant carries the integer used by the layout's type attribute.
     */
    public enum Type
    {
        ALL(0),
        YEAR_MONTH_DAY(1),
        HOURS_MINS(2),
        MONTH_DAY_HOUR_MIN(3),
        YEAR_MONTH(4);

        private int mIntValue;

        Type(int intValue)
        {
            mIntValue = intValue;
        }

        int getIntValue()
        {
            return mIntValue;
        }

        /**
         * Does a linear scan over the constants, and any unmatched value falls back to ALL; for
         * example, 4 gives YEAR_MONTH and 9 gives ALL.
         */
        static Type mapIntToValue(final int modeInt)
        {
            for (Type value : Type.values())
            {
                if (modeInt == value.getIntValue())
                {
                    return value;
                }
            }
            return Type.getDefault();
        }

        static Type getDefault()
        {
            return Type.ALL;
        }
    }

    /**
     * 时间选择监听
     */
    public interface OnTimeSelectListener
    {
        void onTimeSelected(Date date);
    }

    private void initAttrs(Context context,AttributeSet attrs)
    {
        // A view created from code has no attribute set, so mType stays at the ALL default.
        if(attrs == null)
            return;

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.TimePickerView);
        // getInteger is only reached when the attribute is present, so its default of 0 is never
        // used here.
        if(ta.hasValue(R.styleable.TimePickerView_type))
            mType = Type.mapIntToValue(ta.getInteger(R.styleable.TimePickerView_type,0));
    }

}
