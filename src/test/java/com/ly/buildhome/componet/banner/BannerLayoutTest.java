package com.ly.buildhome.componet.banner;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerLayoutTest {

    @Test
    public void clickReportsIndexOfShownItemAndPagesLoop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerLayout banner = new BannerLayout(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(480, 300));
        final Map<ImageView, Object> shown = new HashMap<>();
        final List<Integer> clicks = new ArrayList<>();
        banner.setImageResources(new ArrayList<>(Arrays.asList("a", "b", "c")), new BannerLayout.PagerBannersListener() {
            @Override
            public void ShowImage(Object item, ImageView iv) {
                shown.put(iv, item);
            }

            @Override
            public void onImageClick(int position, View v) {
                clicks.add(position);
            }
        }, 0);
        // The banner's first child is taken to be its pager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Steps are relative to the start item, which need not be 0.
        int start = pager.getCurrentItem();
        int[] steps = {0, 1, 2, 3, 4};
        // Three items repeat: step 3 shows "a" again and step 4 shows "b". The click index is the
        // step mod 3, for example 4 % 3 = 1.
        String[] expected = {"a", "b", "c", "a", "b"};
        for (int i = 0; i < steps.length; i++) {
            // No scroll animation, so the page is in place right after layout.
            pager.setCurrentItem(start + steps[i], false);
            // Measure and lay out again so the pager creates and positions the page for the new
            // item.
            layout(banner);
            View page = currentPage(pager, shown);
            assertEquals(expected[i], shown.get(page));
            page.performClick();
            assertEquals(Integer.valueOf(steps[i] % 3), clicks.get(i));
        }
    }

    private void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 300);
    }

    private View currentPage(ViewPager pager, Map<ImageView, Object> shown) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The shown page is the child whose left edge is at the pager's scroll position. Only
            // children given an image count.
            if (child.getLeft() - pager.getScrollX() == 0 && shown.containsKey(child)) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }
}
