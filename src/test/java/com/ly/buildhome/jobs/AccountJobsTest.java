/*
 * Drives the app's account screens end to end under Robolectric: each test starts at MainActivity,
 * taps and types through real views, and follows the screens the app starts by reading
 * Robolectric's started-activity queues. open records every screen it builds in the static opened
 * list, and close destroys those screens after each test. Accounts that a test needs beforehand
 * are made over HTTP with OkHttp through post and account. SMS codes typed on screen are read from
 * toasts by smsCode. Waiting goes through AppTest.await with conditions it may check several
 * times, so the helpers that drain intent queues keep what they find in one-slot arrays.
 */
package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.AddressActivity;
import com.ly.buildhome.activity.AgentAuthenActivity;
import com.ly.buildhome.activity.BindPhoneActivity;
import com.ly.buildhome.activity.ForgetPasswordActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.MineInfoActivity;
import com.ly.buildhome.activity.RegisterActivity;
import com.ly.buildhome.activity.RegisterNextActivity;
import com.ly.buildhome.activity.SettingsActivity;
import com.ly.buildhome.applicaition.BuildHomeApplication;
import com.ly.buildhome.util.PerfHelper;
import com.ly.imagebase.ImageSelectorActivity;
import com.mivovel.data.Country;
import com.mivovel.ui.window.interaction.InteractionDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /** The screens a test opened; destroyed after it, so none stays subscribed to the events of the next test. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void server() {
        // Runs before every test; post and account use the result of this same call as the base
        // URL of each request.
        AppTest.host();
    }

    @After
    public void close() {
        // Screens stay in opened even after the app finishes them; only those not yet destroyed
        // are destroyed here, so none lingers into the next test.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // opened is static and shared by every test in the JVM, so it is emptied once its screens
        // are closed.
        opened.clear();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views are laid out
        // before the test clicks them; a null intent gives the launcher as it starts with no
        // extras.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The latest toast's text, the framework's own or Android's. */
    static String toast() {
        return AppTest.toast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger taps the control, so it must show with a size. */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A failure here names the control by its resource entry name, for example tv_login,
        // instead of clicking a view the user could not reach.
        assertTrue(activity.getResources().getResourceEntryName(id) + " can't be seen",
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** The next screen started (the queue is the application's), past permission requests. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as permission requests, are dropped until one that names
        // a screen class is found or the queue is empty.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    static void fillRegister(Activity register, String phone, String password) {
        type(register, R.id.et_register_phone, phone);
        // The code is fetched only after the phone is typed, because smsCode taps the get-code
        // button of this same form.
        type(register, R.id.et_sms_code, smsCode(register, R.id.tv_register_get_code));
        type(register, R.id.et_register_password, password);
        type(register, R.id.et_confirm_register_password, password);
        // Both password fields get the same text so that the form's confirmation check matches.
        click(register, R.id.rl_register_active);
    }

    /** Waits for the screen the activity starts for a result, past others in the application's queue. */
    static Intent startedForResult(Activity from, Class<?> cls) {
        // The one-element array lets the lambda, which AppTest.await may call repeatedly, hand its
        // match back, since a local variable captured by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        AppTest.await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            // Every started-for-result intent for another class is taken off the queue and lost,
            // so a later lookup for that class will not see it.
            while (started != null && !(started.intent.getComponent() != null
                    && started.intent.getComponent().getClassName().equals(cls.getName()))) {
                started = shadowOf(from).getNextStartedActivityForResult();
            }
            found[0] = started == null ? null : started.intent;
            // Returning false when the queue runs dry lets await check again once the app has had
            // time to start the screen.
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start a screen of the class and builds that screen, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] found = new Intent[1];
        AppTest.await(() -> {
            // The loop stops at the first match so that later intents stay queued for the next
            // call; started never returns an intent without a component, so getComponent is not
            // null here.
            for (Intent i = started(from); i != null && found[0] == null; i = started(from)) {
                found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            }
            return found[0] != null;
        });
        // The found intent is built into a real activity and recorded in opened, so close destroys
        // it after the test.
        return open(cls, found[0]).get();
    }

    /** The launcher with the Mine tab shown. */
    static MainActivity mine() {
        MainActivity main = open(MainActivity.class, null).get();
        click(main, R.id.tv_main_tab_mine);
        // The Mine tab's views exist only after the tab's content has been created, so the wait is
        // on its menu list rather than on the click.
        AppTest.await(() -> main.findViewById(R.id.mine_recycler_menu) != null);
        return main;
    }

    static LoginActivity loginFromMine() {
        MainActivity main = mine();
        // rl_no_login is the header row shown while no one is logged in; tapping it starts the
        // login screen.
        click(main, R.id.rl_no_login);
        return next(main, LoginActivity.class);
    }

    static MainActivity logIn(LoginActivity login, boolean user, String phone, String password) {
        // This is checked first because the await below waits for isFinishing, and a screen that
        // was already finishing would pass it at once without any login happening.
        assertFalse(login.isFinishing());
        // true selects the user tab and false selects the agent tab, matching the kind of account
        // that account(user) makes.
        click(login, user ? R.id.tv_login_user : R.id.tv_login_agent);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login);
        AppTest.await(login::isFinishing);
        // After a login a fresh launcher is expected to start; it is built here and switched to
        // the Mine tab.
        MainActivity main = next(login, MainActivity.class);
        click(main, R.id.tv_main_tab_mine);
        return main;
    }

    /** A phone number no test used before in this JVM. */
    static String freshPhone() {
        // Example: a nanoTime of 123456789012345 gives 123456789012 microseconds, whose last eight
        // digits 56789012 make 13756789012; %08d pads small remainders, so every result has 11
        // digits.
        return String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** A request to the server replacement, as a client other than the app makes it; its "data". */
    static JSONObject post(String path, String... pairs) {
        // pairs alternates names and values, so it needs an even length; an odd count reads past
        // the end and throws outside the try below.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(AppTest.host() + path).post(form.build()).build();
        // try-with-resources closes the response whether parsing succeeds or not.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            // A code other than 200 fails with the server's msg as the assertion message;
            // AssertionError is an Error, so the catch below passes it on unchanged.
            assertEquals(reply.optString("msg"), 200, reply.getInt("code"));
            return reply.getJSONObject("data");
        } catch (Exception e) {
            // IO and JSON failures, including a reply without a data object, become test failures.
            throw new AssertionError(e);
        }
    }

    /** An account of the test's own (password AppTest.PASSWORD): a user, or an agent with its data in. */
    static String account(boolean user) {
        String phone = freshPhone();
        // is_use is 1 for a user and 2 for an agent; the code returned in sms_code is sent
        // straight back to register, so no screen is involved.
        String code = post("/api/index/sendSms", "phone", phone, "is_use", user ? "1" : "2").optString("sms_code");
        post(user ? "/api/user/register" : "/api/agent/register", "phone", phone, "code", code, "password", AppTest.PASSWORD);
        if (!user) {
            // The province, city and area ids here are the same ones that fillAgentData hands back
            // from the address screen.
            post("/api/agent/agentData", "phone", phone, "password", AppTest.PASSWORD, "nick_name", "五哥", "user_name", "赵六",
                    "sex", "男", "age", "1991-01-01", "card_number", "500108199005210011", "province", "30", "city", "500100",
                    "area", "500108", "address", "南坪东路5号", "store_id", "4", "brand_id", "2", "icon", "", "aptitude_img",
                    "[\"" + AppTest.host() + "/static/aptitude_5.png\"]");
        }
        return phone;
    }

    /** Asks for the SMS code on the screen and reads it from the server's message, which the screen toasts. */
    static String smsCode(Activity activity, int getCode) {
        click(activity, getCode);
        // Waiting for this prefix skips any older toast that is still reported as the latest.
        AppTest.await(() -> toast().startsWith("验证码已发送"));
        // Every non-digit is removed: a toast made of the prefix followed by 482913 yields 482913,
        // so the toast must hold no other digits.
        return toast().replaceAll("\\D", "");
    }

    /** A small picture on the device, as the camera or the gallery gives one. */
    static String picture(String name) {
        // The file sits in the app's cache directory; calling this twice with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap filled with blue keeps the PNG tiny while still being an image that
            // can be decoded.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }

    /** Picks one photo in the app's picker that the screen opened for a result, and hands the answer back. */
    static void pickPhoto(Activity caller, String path) {
        // The picker is built from the intent that the caller started for a result, so it gets the
        // same extras as in the app.
        ImageSelectorActivity picker = open(ImageSelectorActivity.class,
                startedForResult(caller, ImageSelectorActivity.class)).get();
        // Selecting directly skips the picker's grid; the picker then sets its own result code and
        // data.
        picker.onPictureSelected(path, "image_selector");
        // Passing the picker's code and data to receiveResult delivers them to the caller's
        // onActivityResult, as happens after the picker closes.
        shadowOf(caller).receiveResult(new Intent(caller, ImageSelectorActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A view of the popup window shown last, or null. */
    static View popup(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Window views are kept in the order they were added, so walking backwards finds the
        // newest window holding the id first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** Fills the agent's data form (填写资料) as a new agent does and submits it. */
    static void fillAgentData(RegisterNextActivity next, String nick) {
        type(next, R.id.et_include_register_next_nick, nick);
        type(next, R.id.et_include_register_next_details_address, "南坪西路1号");
        click(next, R.id.ll_include_register_next_chose_girl);
        // The real-name, ID card and age fields are filled only while enabled; job7 checks that
        // editing existing data disables them.
        if (next.findViewById(R.id.et_include_register_next_true_name).isEnabled()) {
            type(next, R.id.et_include_register_next_true_name, "李四");
            type(next, R.id.et_include_register_next_card_number, "500108199005210011");
            click(next, R.id.tv_include_register_next_age);
            // Choosing the age opens a picker popup, and its confirm button takes the date it
            // shows.
            popup(R.id.tpacker).findViewById(com.mivovel.R.id.btnSure).performClick();
        }
        click(next, R.id.tv_include_register_next_address);
        // The address screen itself is never built; the test answers for it with code 200 and the
        // ids and description shown below.
        startedForResult(next, AddressActivity.class);
        shadowOf(next).receiveResult(new Intent(next, AddressActivity.class), 200, new Intent()
                .putExtra("province_id", "30").putExtra("city_id", "500100").putExtra("area_id", "500108")
                .putExtra("address_desc", "重庆重庆市南岸区"));
        // The brand and store wheel opens once the brands have loaded.
        AppTest.await(() -> {
            // Because the click is inside the awaited condition, it is retried on each check until
            // the wheel appears.
            click(next, R.id.tv_include_register_next_chose_brand);
            return popup(R.id.optionsview_brand) != null;
        });
        // Confirming takes the brand and store the wheel currently shows.
        popup(R.id.optionsview_brand).findViewById(com.mivovel.R.id.btnSure).performClick();
        // Camera and storage permissions are granted first, so tapping a credential slot goes
        // straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView images = (RecyclerView) next.findViewById(R.id.register_next_recycler_credentials);
        // The credentials list fills asynchronously; its first child is the slot that opens the
        // picker.
        AppTest.await(() -> images.getChildCount() > 0);
        images.getChildAt(0).performClick();
        pickPhoto(next, picture("aptitude"));
        // The outcome is left to callers, which wait on isFinishing or on a toast.
        click(next, R.id.tv_register_next_active);
    }

    static String nick(Activity main) {
        TextView nick = (TextView) main.findViewById(R.id.tv_mine_user_nick);
        // Returns an empty string while the Mine header is not inflated, so awaits on a nickname
        // keep waiting instead of throwing.
        return nick == null ? "" : nick.getText().toString();
    }

    @Test
    public void job1LogInAsUserThenAsAgent() {
        LoginActivity login = loginFromMine();
        // Tapping login with empty fields must stop at the phone check.
        click(login, R.id.tv_login);
        assertEquals("请输入手机号", toast());

        MainActivity main = logIn(login, true, AppTest.USER_PHONE, AppTest.PASSWORD);
        AppTest.await(() -> nick(main).equals("小王"));
        // user_flag is true after a user login and false after an agent login, as asserted further
        // down.
        assertTrue(PerfHelper.getBooleanData("user_flag"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_agent_center).getVisibility());

        // Logged out, the Found tab's login dialog opens login with flag_back: it returns to the same launcher.
        PerfHelper.setInfo("user_token", "");
        MainActivity agentMain = mine();
        click(agentMain, R.id.tv_main_tab_found);
        AppTest.await(() -> agentMain.findViewById(R.id.tv_found_collect_more) != null);
        click(agentMain, R.id.tv_found_collect_more);
        ((InteractionDialog) ShadowDialog.getLatestDialog()).getBtnLeft().performClick();
        // The dialog's left button leads to the login screen.
        LoginActivity again = next(agentMain, LoginActivity.class);
        click(again, R.id.tv_login_agent);
        type(again, R.id.et_login_phone, AppTest.AGENT_PHONE);
        type(again, R.id.et_login_password, AppTest.PASSWORD);
        click(again, R.id.tv_login);
        AppTest.await(again::isFinishing);
        // With flag_back set, the login finishes without starting another screen, so the queue is
        // empty and agentMain stays the launcher in use.
        assertNull(started(again));
        click(agentMain, R.id.tv_main_tab_mine);
        AppTest.await(() -> nick(agentMain).equals("三哥"));
        assertFalse(PerfHelper.getBooleanData("user_flag"));
        // An agent sees the agent centre and does not see the logged-out header.
        assertEquals(View.VISIBLE, agentMain.findViewById(R.id.ll_agent_center).getVisibility());
        assertEquals(View.GONE, agentMain.findViewById(R.id.rl_no_login).getVisibility());
    }

    @Test
    public void job2WechatLoginBindsAPhone() {
        // A fresh openid for each run comes from nanoTime; both properties are cleared in finally
        // so they cannot reach later tests.
        System.setProperty("wechat.openid", "wx-" + System.nanoTime());
        System.setProperty("wechat.name", "微信小李");
        try {
            MainActivity start = mine();
            click(start, R.id.rl_no_login);
            // The login screen is built from the first started intent, without next's class check.
            LoginActivity login = open(LoginActivity.class, started(start)).get();
            click(login, R.id.ll_login_wechat);
            Intent intent = startedForResult(login, BindPhoneActivity.class);
            // The bind screen must receive login_type "1".
            assertEquals("1", intent.getStringExtra("login_type"));
            BindPhoneActivity bind = open(BindPhoneActivity.class, intent).get();
            click(bind, R.id.rl_register_active);
            assertEquals("请先完善注册信息！", toast());

            String phone = freshPhone();
            type(bind, R.id.et_register_phone, phone);
            type(bind, R.id.et_sms_code, smsCode(bind, R.id.tv_register_get_code));
            type(bind, R.id.et_register_password, "wx123456");
            click(bind, R.id.rl_register_active);
            // Binding finishes the bind screen and starts a launcher directly from it.
            AppTest.await(bind::isFinishing);
            MainActivity main = next(bind, MainActivity.class);
            click(main, R.id.tv_main_tab_mine);
            AppTest.await(() -> nick(main).equals("微信小李"));
            // The Mine header masks the fourth to seventh digits: 13756789012 shows as
            // 137****9012.
            assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                    ((TextView) main.findViewById(R.id.tv_mine_user_phone)).getText().toString());
            // The login screen gets its result only here, and answering RESULT_CANCELED must
            // finish it.
            shadowOf(login).receiveResult(intent, Activity.RESULT_CANCELED, null);
            assertTrue(login.isFinishing());
        } finally {
            System.clearProperty("wechat.openid");
            System.clearProperty("wechat.name");
        }
    }

    @Test
    public void job3RegisterAsUserThenLogIn() {
        LoginActivity login = loginFromMine();
        click(login, R.id.tv_login_register);
        Intent intent = startedForResult(login, RegisterActivity.class);
        // Register opened from the user tab gets is_user_register set to true.
        assertTrue(intent.getBooleanExtra("is_user_register", false));
        RegisterActivity register = open(RegisterActivity.class, intent).get();
        click(register, R.id.rl_register_active);
        assertEquals("请先完善注册信息！", toast());

        String phone = freshPhone();
        fillRegister(register, phone, "reg12345");
        EditText loginPhone = (EditText) login.findViewById(R.id.et_login_phone);
        // After registration the login screen's fields hold the new phone and password, so the
        // login needs no typing.
        AppTest.await(() -> loginPhone.getText().toString().equals(phone));
        assertEquals("reg12345", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        click(login, R.id.tv_login);
        AppTest.await(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        click(main, R.id.tv_main_tab_mine);
        // A user without a nickname shows the masked phone in its place.
        AppTest.await(() -> nick(main).equals(phone.substring(0, 3) + "****" + phone.substring(7)));
    }

    @Test
    public void job4RegisterAsAgentInTwoSteps() {
        LoginActivity login = loginFromMine();
        // The agent tab is chosen first, so registering goes on to the data form rather than back
        // to login.
        click(login, R.id.tv_login_agent);
        click(login, R.id.tv_login_register);
        Intent intent = startedForResult(login, RegisterActivity.class);
        RegisterActivity register = open(RegisterActivity.class, intent).get();
        String phone = freshPhone();
        fillRegister(register, phone, "agent1234");
        RegisterNextActivity next = next(register, RegisterNextActivity.class);
        click(next, R.id.tv_register_next_active);
        // An empty data form is refused with a toast.
        assertEquals("请完善资料再试！", toast());

        // The avatar goes in by calling the screen's picture callback directly with the tag
        // avatar, skipping its picker.
        next.onPictureSelected(picture("avatar"), "avatar");
        fillAgentData(next, "四哥");
        AppTest.await(next::isFinishing);
        LoginActivity agentLogin = next(next, LoginActivity.class);
        // The login screen opened after the data form has its agent tab coloured agree_green.
        assertEquals(agentLogin.getResources().getColor(R.color.agree_green),
                ((TextView) agentLogin.findViewById(R.id.tv_login_agent)).getCurrentTextColor());
        MainActivity main = logIn(agentLogin, false, phone, "agent1234");
        AppTest.await(() -> nick(main).equals("四哥"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_agent_center).getVisibility());
    }

    @Test
    public void job5ResetTheAgentPasswordFromLogin() {
        // The agent account exists before any screen is used; it is made over HTTP with
        // AppTest.PASSWORD.
        String phone = account(false);
        LoginActivity login = loginFromMine();
        click(login, R.id.tv_login_agent);
        click(login, R.id.tv_login_forget);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        click(forget, R.id.rl_forget_password_active);
        // An empty reset form is refused.
        assertEquals("信息输入不完全！", toast());

        type(forget, R.id.et_forget_phone, phone);
        type(forget, R.id.et_forget_code, smsCode(forget, R.id.tv_forget_password_get_code));
        type(forget, R.id.et_forget_password, "new12345");
        click(forget, R.id.rl_forget_password_active);
        AppTest.await(forget::isFinishing);
        // The reset toast is checked once the screen has finished; a login screen is started from
        // it.
        assertEquals("密码重置成功，请重新登录", toast());
        MainActivity main = logIn(next(forget, LoginActivity.class), false, phone, "new12345");
        AppTest.await(() -> nick(main).equals("五哥"));
    }

    @Test
    public void job5ChangeTheUserPasswordFromSettings() {
        String phone = account(true);
        AppTest.login(true, phone);
        MainActivity main = mine();
        RecyclerView settings = (RecyclerView) main.findViewById(R.id.mine_recycler_settings);
        // The wait lasts until all five setting rows exist; the fifth one, index 4, opens the
        // settings screen.
        AppTest.await(() -> settings.getChildCount() == 5);
        settings.getChildAt(4).performClick();
        SettingsActivity settingsScreen = next(main, SettingsActivity.class);
        click(settingsScreen, R.id.tv_update_pass_word);
        ForgetPasswordActivity change = next(settingsScreen, ForgetPasswordActivity.class);
        // Opened from settings, the password screen carries the change-password title.
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.tv_base_mid_title)).getText().toString());
        type(change, R.id.et_forget_phone, phone);
        type(change, R.id.et_forget_code, smsCode(change, R.id.tv_forget_password_get_code));
        type(change, R.id.et_forget_password, "chg12345");
        click(change, R.id.rl_forget_password_active);
        AppTest.await(change::isFinishing);
        MainActivity again = logIn(next(change, LoginActivity.class), true, phone, "chg12345");
        AppTest.await(() -> nick(again).equals(phone.substring(0, 3) + "****" + phone.substring(7)));
    }

    /** The profile screen opened from the Mine tab's header of a logged-in launcher. */
    static MineInfoActivity profile(MainActivity main, String nick) {
        // Waiting for the expected nickname makes sure the header shows the logged-in account
        // before it is tapped.
        AppTest.await(() -> nick(main).equals(nick));
        click(main, R.id.rl_mine_info);
        return next(main, MineInfoActivity.class);
    }

    static void saveNick(MineInfoActivity info, String nick) {
        // The first tap on the title bar's right text switches to editing, which the 保存 label
        // confirms; the second tap saves.
        click(info, R.id.ll_base_right_only_text);
        assertEquals("保存", ((TextView) info.findViewById(R.id.tv_base_right_only_text)).getText().toString());
        type(info, R.id.et_nick_name, nick);
        click(info, R.id.ll_base_right_only_text);
        AppTest.await(() -> toast().equals("编辑成功！"));
    }

    @Test
    public void job6EditTheUserNicknameAndAvatar() {
        String phone = account(true);
        AppTest.login(true, phone);
        MainActivity main = mine();
        MineInfoActivity info = profile(main, phone.substring(0, 3) + "****" + phone.substring(7));
        saveNick(info, "新昵称");
        AppTest.await(() -> nick(main).equals("新昵称"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resetting toasts stops the success toast left by saveNick from satisfying the await for
        // the avatar save.
        ShadowToast.reset();
        click(info, R.id.img_mine_info_avatar);
        pickPhoto(info, picture("face"));
        AppTest.await(() -> toast().equals("编辑成功！"));
        // The stored user info must then hold an uploads path for the new avatar.
        AppTest.await(() -> PerfHelper.getStringData("u_user_info").contains("uploads"));
    }

    @Test
    public void job6EditTheAgentNickname() {
        String phone = account(false);
        AppTest.login(false, phone);
        MineInfoActivity info = profile(mine(), "五哥");
        // Brand and store come from brand_id 2 and store_id 4, which account(false) sent.
        assertEquals("链家", ((EditText) info.findViewById(R.id.et_user_brand)).getText().toString());
        assertEquals("链家南坪店", ((EditText) info.findViewById(R.id.et_user_store)).getText().toString());
        saveNick(info, "六哥");
        AppTest.await(() -> PerfHelper.getStringData("u_user_info").contains("六哥"));
    }

    @Test
    public void job7EditTheAgentDataFromCertification() {
        String phone = account(false);
        AppTest.login(false, phone);
        MainActivity main = mine();
        AppTest.await(() -> nick(main).equals("五哥"));
        RecyclerView agentGrid = (RecyclerView) main.findViewById(R.id.mine_recycler_agent_center);
        // The third cell of the agent centre grid opens the certification screen.
        agentGrid.getChildAt(2).performClick();
        AgentAuthenActivity authen = next(main, AgentAuthenActivity.class);
        assertEquals("链家南坪店", ((TextView) authen.findViewById(R.id.tv_tv_brand_name)).getText().toString());
        click(authen, R.id.rl_update_brand);
        RegisterNextActivity edit = next(authen, RegisterNextActivity.class);
        assertEquals("保存资料", ((TextView) edit.findViewById(R.id.tv_register_next_active)).getText().toString());
        // Editing existing data locks the real-name field, so fillAgentData skips the identity
        // fields.
        assertFalse(edit.findViewById(R.id.et_include_register_next_true_name).isEnabled());
        type(edit, R.id.et_include_register_next_nick, "七哥");
        click(edit, R.id.tv_register_next_active);
        // Saving with only a new nickname is refused until the credentials are chosen again.
        assertEquals("请重新选择资质文件！", toast());

        fillAgentData(edit, "七哥");
        AppTest.await(() -> toast().equals("资料修改成功"));
        // The main looper's clock moves one second ahead so that any step the screen posted with a
        // delay runs before next() looks for the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity again = logIn(next(edit, LoginActivity.class), false, phone, AppTest.PASSWORD);
        AppTest.await(() -> nick(again).equals("七哥"));
        // The new address from fillAgentData must be in the stored user info.
        assertTrue(PerfHelper.getStringData("u_user_info").contains("南坪西路1号"));
    }

    @Test
    public void job8LogOut() {
        AppTest.login(true, "13900000004");
        MainActivity main = mine();
        MineInfoActivity info = profile(main, "小李");
        click(info, R.id.tv_login_out_active);
        // The confirmation is the latest dialog shown.
        InteractionDialog dialog = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出？", dialog.getMessage().getText().toString());
        // Its left button confirms the logout.
        dialog.getBtnLeft().performClick();
        // Both tokens are stored as empty strings.
        assertEquals("", PerfHelper.getStringData("user_token"));
        assertEquals("", PerfHelper.getStringData("rong_token"));
        // Logout finishes both the launcher and the profile screen, and login is started from the
        // profile screen.
        assertTrue(main.isFinishing() && info.isFinishing());
        LoginActivity login = next(info, LoginActivity.class);
        // This login screen shows no back image.
        assertEquals(View.GONE, login.findViewById(R.id.ll_base_left_only_image).getVisibility());
        // A new launcher shows the logged-out header.
        assertEquals(View.VISIBLE, mine().findViewById(R.id.rl_no_login).getVisibility());
    }

    @Test
    public void job68StartUpTakesTheCityOfTheFirstFix() throws Exception {
        // The location set here is the first fix the start-up sees.
        AppTest.locateInChongqing();
        open(MainActivity.class, null);
        // current_city stays empty until the start-up stores the located city as JSON.
        AppTest.await(() -> !PerfHelper.getStringData("current_city").isEmpty());
        JSONObject city = new JSONObject(PerfHelper.getStringData("current_city"));
        // The id matches province 30, which account and fillAgentData use.
        assertEquals("30", city.getString("id"));
        assertEquals("重庆市", city.getString("region_name"));
        assertTrue(BuildHomeApplication.width > 0 && BuildHomeApplication.countrys != null);
        // Started again after the framework's release, the country data is asked for before it has loaded.
        Country.release();
        ((BuildHomeApplication) RuntimeEnvironment.getApplication()).initCountrys();
        // indexNameOf looks a country up by its Chinese name; getting CN back shows the list was
        // loaded again after release.
        assertEquals("CN", BuildHomeApplication.countrys.indexNameOf("中国").getCode());
    }
}
