package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.util.PerfHelper;
import com.mivovel.ui.window.interaction.InteractionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs 1 to 8 and the start-up (68), each from MainActivity through the screens the app opens, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AccountJobsTest {

    @Before
    public void server() {
        AppTest.host();
    }

    /** The latest toast's text, the framework's own or Android's. */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        TextView message = ShadowToast.getLatestToast().getView() == null ? null
                : (TextView) ShadowToast.getLatestToast().getView().findViewById(com.mivovel.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The next screen started (the queue is the application's), past permission requests. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The launcher with the Mine tab shown. */
    static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_tab_mine);
        AppTest.await(() -> main.findViewById(R.id.mine_recycler_menu) != null);
        return main;
    }

    static LoginActivity loginFromMine() {
        MainActivity main = mine();
        click(main, R.id.rl_no_login);
        return next(main, LoginActivity.class);
    }

    static MainActivity logIn(LoginActivity login, boolean user, String phone, String password) {
        click(login, user ? R.id.tv_login_user : R.id.tv_login_agent);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login);
        AppTest.await(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        click(main, R.id.tv_main_tab_mine);
        return main;
    }

    static String nick(Activity main) {
        TextView nick = (TextView) main.findViewById(R.id.tv_mine_user_nick);
        return nick == null ? "" : nick.getText().toString();
    }

    @Test
    public void job1LogInAsUserThenAsAgent() {
        LoginActivity login = loginFromMine();
        click(login, R.id.tv_login);
        assertEquals("请输入手机号", toast());

        MainActivity main = logIn(login, true, AppTest.USER_PHONE, AppTest.PASSWORD);
        AppTest.await(() -> nick(main).equals("小王"));
        assertTrue(PerfHelper.getBooleanData("user_flag"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_agent_center).getVisibility());

        // Logged out, the Found tab's login dialog opens login with flag_back: it returns to the same launcher.
        PerfHelper.setInfo("user_token", "");
        MainActivity agentMain = mine();
        click(agentMain, R.id.tv_main_tab_found);
        AppTest.await(() -> agentMain.findViewById(R.id.tv_found_collect_more) != null);
        click(agentMain, R.id.tv_found_collect_more);
        ((InteractionDialog) ShadowDialog.getLatestDialog()).getBtnLeft().performClick();
        LoginActivity again = next(agentMain, LoginActivity.class);
        click(again, R.id.tv_login_agent);
        type(again, R.id.et_login_phone, AppTest.AGENT_PHONE);
        type(again, R.id.et_login_password, AppTest.PASSWORD);
        click(again, R.id.tv_login);
        AppTest.await(again::isFinishing);
        assertNull(started(again));
        click(agentMain, R.id.tv_main_tab_mine);
        AppTest.await(() -> nick(agentMain).equals("三哥"));
        assertFalse(PerfHelper.getBooleanData("user_flag"));
        assertEquals(View.VISIBLE, agentMain.findViewById(R.id.ll_agent_center).getVisibility());
        assertEquals(View.GONE, agentMain.findViewById(R.id.rl_no_login).getVisibility());
    }
}
