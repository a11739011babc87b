package com.ly.buildhome.componet;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.house.AddressChoseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WrapLayoutTest {

    @Test
    public void tagsWrapAndReportTheTappedIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WrapLayout wrap = new WrapLayout(activity);
        List<AddressChoseModel> list = new ArrayList<>();
        // Twelve tags, with only index 3 marked as chosen.
        for (int i = 0; i < 12; i++) {
            AreaModel area = new AreaModel();
            area.setRegion_name("区域" + i);
            AddressChoseModel model = new AddressChoseModel();
            model.setAreaModel(area);
            model.setChose(i == 3);
            list.add(model);
        }
        final List<Integer> clicks = new ArrayList<>();
        wrap.setData(list, activity);
        wrap.setMarkClickListener(new WrapLayout.MarkClickListener() {
            @Override
            public void clickMark(int index) {
                clicks.add(index);
            }
        });
        // At 400 px wide with unbounded height, twelve tags must wrap. A top above 0 on the last
        // tag shows it moved to a later row.
        wrap.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wrap.layout(0, 0, 400, wrap.getMeasuredHeight());
        assertEquals(12, wrap.getChildCount());
        assertEquals("区域7", ((TextView) wrap.getChildAt(7)).getText().toString());
        View last = wrap.getChildAt(11);
        assertTrue(last.getTop() > 0);
        // No tag may extend past the right edge.
        assertTrue(last.getRight() <= 400);
        wrap.getChildAt(7).performClick();
        // The listener gets the child's index, 7.
        assertEquals("[7]", clicks.toString());
        // Setting the data again must replace the tags, not add twelve more.
        wrap.setData(list, activity);
        assertEquals(12, wrap.getChildCount());
    }
}
