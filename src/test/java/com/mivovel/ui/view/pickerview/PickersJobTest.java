package com.mivovel.ui.view.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ly.buildhome.R;
import com.mivovel.entity.Options;
import com.mivovel.ui.view.pickerview.wheel.OptionsPickerView;
import com.mivovel.ui.view.pickerview.wheel.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 79 in the app's popups: the brand and store pair hands back the brand and its store, or the brand
 * alone when it has no store; the date picker keeps a date to its years and to the days its month has.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersJobTest {

    @Test
    public void brandStorePairAndDateKeepToWhatExists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        View brandPopup = LayoutInflater.from(context).inflate(R.layout.pop_show_chose_brand, null);
        OptionsPickerView brands = (OptionsPickerView) brandPopup.findViewById(R.id.optionsview_brand);
        ArrayList<Options> list = new ArrayList<>();
        for (String name : new String[]{"链家", "我爱我家"}) {
            Options brand = new Options();
            brand.setName(name);
            list.add(brand);
        }
        for (String name : new String[]{"南坪店", "观音桥店"}) {
            Options store = new Options();
            store.setName(name);
            list.get(0).getOptions().add(store);
        }
        brands.setPicker(list);
        final List<String> picked = new ArrayList<>();
        brands.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelected(ArrayList<Options> options) {
                picked.add(options.toString());
            }
        });
        brands.setCurrentItems(0, 1);
        brands.findViewById(R.id.btnSure).performClick();
        brands.setCurrentItems(1);
        brands.findViewById(R.id.btnSure).performClick();
        assertEquals("[[链家, 观音桥店], [我爱我家]]", picked.toString());

        View datePopup = LayoutInflater.from(context).inflate(R.layout.pop_show_chose_date, null);
        TimePickerView date = (TimePickerView) datePopup.findViewById(R.id.tpacker);
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        final List<String> chosen = new ArrayList<>();
        date.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(Date d) {
                chosen.add(day.format(d));
            }
        });
        date.setTime(day.parse("2016-02-29"));
        date.findViewById(R.id.btnSure).performClick();
        date.setRange(2017, 2100);
        date.findViewById(R.id.btnSure).performClick();
        assertEquals("[2016-02-29, 2017-02-28]", chosen.toString());
    }
}
