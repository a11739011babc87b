package com.mivovel.ui.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ly.buildhome.activity.SettingsActivity;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.interaction.MenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 78 as the app's screens use the dialogs: a titled menu hands the picked row to a listener set after
 * show and closes; a question's cancel closes it without acting, its confirm acts; none opens over a
 * screen that is closing.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsJobTest {

    @Test
    public void menuPicksAndQuestionAnswersAndNothingOpensOverAClosingScreen() {
        Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final List<String> done = new ArrayList<>();

        final MenuDialog menu = new MenuDialog(screen, "拍照", "从本地选择");
        menu.setTitle("设置头像");
        menu.show();
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                done.add(menu.getMenuItem(position));
            }
        });
        ListView rows = find(menu.getWindow().getDecorView(), ListView.class);
        find(rows.getAdapter().getView(1, null, rows), TextView.class).performClick();
        assertFalse(menu.isShowing());

        InteractionDialog question = new InteractionDialog(screen);
        question.setTitle("提示");
        question.setMessageText("确定要退出登录吗？");
        question.setLeftBtnText("取消");
        question.setRightBtnText("确定");
        question.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done.add("退出");
            }
        });
        question.show();
        question.getBtnLeft().performClick();
        assertFalse(question.isShowing());
        question.show();
        assertTrue(question.isShowing());
        question.getBtnRight().performClick();
        assertEquals(Arrays.asList("从本地选择", "退出"), done);

        question.dismiss();
        screen.finish();
        question.show();
        assertFalse(question.isShowing());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
