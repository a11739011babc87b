package com.ly.buildhome.componet.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ly.buildhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonPopupWindowTest {

    @Test
    public void createBindsInflatedLayoutAndShowDimsUntilDismiss() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A real content view for the popup to anchor on.
        activity.setContentView(new FrameLayout(activity));
        final View[] bound = new View[1];
        final int[] boundId = new int[1];
        CommonPopupWindow popup = new CommonPopupWindow.Builder(activity)
                .setView(R.layout.item_bank_chose)
                .setWidthAndHeight(300, 200)
                .setBackGroundLevel(0.5f)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        bound[0] = view;
                        boundId[0] = layoutResId;
                    }
                })
                .create();
        assertNotNull(bound[0].findViewById(R.id.tv_item_bank_chose));
        assertEquals(R.layout.item_bank_chose, boundId[0]);
        popup.showAtLocation(activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        assertTrue(popup.isShowing());
        // A background level of 0.5 dims the activity through its window alpha, and dismiss must
        // bring it back to 1.0.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0.001f);
        popup.dismiss();
        assertFalse(popup.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
    }
}
