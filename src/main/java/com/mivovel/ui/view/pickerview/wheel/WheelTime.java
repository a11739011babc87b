package com.mivovel.ui.view.pickerview.wheel;

import android.view.View;

import com.mivovel.R;
import com.mivovel.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Drives the year, month, day, hour and minute wheels of pv_time. The wheels the type leaves out
 * are hidden but keep their values, so getTime always gives a full "yyyy-MM-dd HH:mm".
 */
public class WheelTime {

    /**
     * This pattern matches the string getTime builds, so notifyTime can parse it.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHours;
    private final WheelView wvMins;
    private final TimePickerView.Type type;

    /**
     * Both ends are inclusive. Year wheel index 0 is startYear.
     */
    private int startYear = 1900;
    private int endYear = 2100;

    private TimePickerView.OnTimeSelectListener mOnTimeSelectListener;

    public WheelTime(View view, TimePickerView.Type type) {
        this.type = type;
        wvYear = (WheelView) view.findViewById(R.id.year);
        wvMonth = (WheelView) view.findViewById(R.id.month);
        wvDay = (WheelView) view.findViewById(R.id.day);
        wvHours = (WheelView) view.findViewById(R.id.hour);
        wvMins = (WheelView) view.findViewById(R.id.min);

        // Year and month change the number of days, then every wheel reports the new time.
        OnItemSelectedListener dateChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
                notifyTime();
            }
        };
        OnItemSelectedListener timeChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                notifyTime();
            }
        };
        wvYear.setOnItemSelectedListener(dateChanged);
        wvMonth.setOnItemSelectedListener(dateChanged);
        // Day, hour and minute do not change the number of days.
        wvDay.setOnItemSelectedListener(timeChanged);
        wvHours.setOnItemSelectedListener(timeChanged);
        wvMins.setOnItemSelectedListener(timeChanged);
    }

    /**
     * @param month zero-based, as Calendar gives it
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        // Year and month are set before updateDays, since the day count depends on them; the day
        // is set after.
        wvYear.setAdapter(new ArrayWheelAdapter<>(numbers(startYear, endYear, false)));
        // A year outside the range is clamped to its nearer end.
        wvYear.setCurrentItem(Math.max(startYear, Math.min(endYear, year)) - startYear);
        wvMonth.setAdapter(new ArrayWheelAdapter<>(numbers(1, 12, true)));
        // A zero-based month is also the wheel index.
        wvMonth.setCurrentItem(month);
        updateDays();
        // The day is 1-based, so the index is day - 1.
        wvDay.setCurrentItem(day - 1);
        wvHours.setAdapter(new ArrayWheelAdapter<>(numbers(0, 23, true)));
        wvHours.setCurrentItem(h);
        wvMins.setAdapter(new ArrayWheelAdapter<>(numbers(0, 59, true)));
        wvMins.setCurrentItem(m);

        // Year shows only for types with a year. Month hides only for HOURS_MINS, and day also
        // hides for YEAR_MONTH. Hidden wheels keep their values.
        boolean date = type == TimePickerView.Type.ALL || type == TimePickerView.Type.YEAR_MONTH_DAY
                || type == TimePickerView.Type.YEAR_MONTH;
        wvYear.setVisibility(date ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(type != TimePickerView.Type.HOURS_MINS ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(type != TimePickerView.Type.HOURS_MINS && type != TimePickerView.Type.YEAR_MONTH
                ? View.VISIBLE : View.GONE);
        boolean time = type == TimePickerView.Type.ALL || type == TimePickerView.Type.HOURS_MINS
                || type == TimePickerView.Type.MONTH_DAY_HOUR_MIN;
        wvHours.setVisibility(time ? View.VISIBLE : View.GONE);
        wvMins.setVisibility(time ? View.VISIBLE : View.GONE);
    }

    public void setStartYear(int startYear) {
        // The year is read before startYear changes, because getYear depends on it. For example,
        // 1950 at index 50 moves to index 10 when the start becomes 1940.
        int year = getYear();
        this.startYear = startYear;
        resetYears(year);
    }

    public void setEndYear(int endYear) {
        int year = getYear();
        this.endYear = endYear;
        resetYears(year);
    }

    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMins.setCyclic(cyclic);
    }

    /**
     * The listener hears the new time each time a wheel comes to rest after a scroll.
     */
    public void setOnTimeSelectListener(TimePickerView.OnTimeSelectListener listener) {
        mOnTimeSelectListener = listener;
    }

    public String getTime() {
        // Indexes are turned back into 1-based month and day. Two digits keep the string parseable
        // by dateFormat.
        return getYear() + "-" + two(wvMonth.getCurrentItem() + 1) + "-" + two(wvDay.getCurrentItem() + 1)
                + " " + two(wvHours.getCurrentItem()) + ":" + two(wvMins.getCurrentItem());
    }

    private int getYear() {
        return startYear + wvYear.getCurrentItem();
    }

    private void resetYears(int year) {
        // Before setPicker the wheels have no adapters, so the new bound is only stored.
        if (wvYear.getAdapter() == null) {
            return;
        }
        wvYear.setAdapter(new ArrayWheelAdapter<>(numbers(startYear, endYear, false)));
        wvYear.setCurrentItem(Math.max(startYear, Math.min(endYear, year)) - startYear);
        updateDays();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time. Day 1 keeps a 31st from rolling into the next month while
        // year and month are set. February 2024 then gives 29.
        calendar.clear();
        calendar.set(getYear(), wvMonth.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The chosen day is kept but capped at the new month's last day: the 31st moving to April
        // becomes the 30th.
        int day = wvDay.getAdapter() == null ? 0 : wvDay.getCurrentItem();
        wvDay.setAdapter(new ArrayWheelAdapter<>(numbers(1, days, true)));
        wvDay.setCurrentItem(Math.min(day, days - 1));
    }

    private void notifyTime() {
        if (mOnTimeSelectListener != null) {
            try {
                // Parsed in the default time zone of the format.
                mOnTimeSelectListener.onTimeSelected(dateFormat.parse(getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private static ArrayList<String> numbers(int from, int to, boolean twoDigits) {
        ArrayList<String> list = new ArrayList<>();
        // Both ends are included. twoDigits pads 1..9 with a leading zero.
        for (int i = from; i <= to; i++) {
            list.add(twoDigits ? two(i) : String.valueOf(i));
        }
        return list;
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
