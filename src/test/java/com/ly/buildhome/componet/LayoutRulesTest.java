package com.ly.buildhome.componet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutRulesTest {

    @Test
    public void pileOverlapsEachAvatarByAThird() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PileLayout pile = new PileLayout(activity);
        for (int i = 0; i < 3; i++) {
            pile.addView(new View(activity), new ViewGroup.MarginLayoutParams(90, 90));
        }
        // AT_MOST 1000 is wider than needed, so the measured width must be the content width, not
        // the limit.
        pile.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pile.layout(0, 0, pile.getMeasuredWidth(), pile.getMeasuredHeight());
        assertEquals(210, pile.getMeasuredWidth());
        assertEquals(0, pile.getChildAt(0).getLeft());
        assertEquals(60, pile.getChildAt(1).getLeft());
        assertEquals(120, pile.getChildAt(2).getLeft());
    }

    @Test
    public void expandableListMeasuresAllRowsInsideAScrollingPage() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomExpandableListView list = new CustomExpandableListView(activity);
        // With no dividers and no indicator, the height is made of rows only.
        list.setDividerHeight(0);
        list.setGroupIndicator(null);
        list.setAdapter(new BaseExpandableListAdapter() {
            public int getGroupCount() { return 4; }
            public int getChildrenCount(int g) { return 2; }
            public Object getGroup(int g) { return g; }
            public Object getChild(int g, int c) { return c; }
            public long getGroupId(int g) { return g; }
            public long getChildId(int g, int c) { return c; }
            public boolean hasStableIds() { return false; }
            public boolean isChildSelectable(int g, int c) { return false; }
            public View getGroupView(int g, boolean e, View v, ViewGroup p) { return row(activity); }
            public View getChildView(int g, int c, boolean l, View v, ViewGroup p) { return row(activity); }
        });
        // Groups are expanded before measuring so that their child rows are included.
        for (int g = 0; g < 4; g++) {
            list.expandGroup(g);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(12 * 40, list.getMeasuredHeight());
    }

    private static View row(Activity activity) {
        View v = new View(activity);
        // -1 is MATCH_PARENT. The fixed 40 px height is what each row contributes.
        v.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, 40));
        return v;
    }
}
