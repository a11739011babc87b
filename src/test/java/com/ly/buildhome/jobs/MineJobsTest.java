package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.AboutUsActivity;
import com.ly.buildhome.activity.AgentAuthenActivity;
import com.ly.buildhome.activity.ForgetPasswordActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.ProblemsConsultationActivity;
import com.ly.buildhome.activity.ProtocolActivity;
import com.ly.buildhome.activity.RedEnvelopesActivity;
import com.ly.buildhome.activity.SettingsActivity;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.util.PerfHelper;
import com.ly.imagebase.ImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import io.rong.fast.activity.HomeActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 56 to 62: the Mine tab and the screens it opens, as a user (or agent) taps through them. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * Counts the users registered by newUser across every test in this class. It is never reset,
     * so each call gets a phone that no earlier call in the same run used.
     */
    private static int phones;

    @Test
    public void mineTabAsksAGuestToLogInAndShowsAnAgentItsCentre() {
        // An empty token means nobody is logged in. mine() then skips its wait for the header,
        // which would never come.
        PerfHelper.setInfo("user_token", "");
        MainActivity guest = mine();
        assertTrue(AppTest.texts(guest).contains("未登录，点击登录"));
        tap(guest, "红包");
        assertEquals("需先登录！", toast());
        guest.findViewById(R.id.rl_no_login).performClick();
        LoginActivity login = open(guest, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13900000004");
        ((EditText) login.findViewById(R.id.et_login_password)).setText(AppTest.PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        // The header masks the middle four digits: 13900000004 shows as 139****0004.
        AppTest.await(() -> AppTest.texts(guest).contains("139****0004"));
        assertFalse(AppTest.texts(guest).contains("未登录，点击登录"));

        // The false flag is the agent login, as agent() in the publish jobs uses it.
        AppTest.login(false, "13800000006");
        MainActivity agent = mine();
        String texts = AppTest.texts(agent);
        assertTrue(texts, texts.contains("138****0006") && texts.contains("经纪人中心") && texts.contains("我的订单"));
        tap(agent, "经纪人认证");
        assertNotNull(shadowOf(agent).getNextStartedActivity().getSerializableExtra("agent_info"));
        tap(agent, "当期账单");
        assertEquals("请切换到用户登录！", toast());
    }

    @Test
    public void myMessagesOpensTheConversationsAndTheBadgeShowsTheUnreadCount() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        // The last argument, 2, is the unread count the badge is expected to show. The 100 ms idle
        // lets the event reach its subscriber on the main looper.
        EventBus.getDefault().post(new MessageEvent(3008, "", 2));
        idle(100);
        // The badge sits in the same row as the label, so it is looked up from the label's parent.
        View badge = ((View) AppTest.find(main.getWindow().getDecorView(), "我的消息").getParent()).findViewById(R.id.tv_unread_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());
        tap(main, "我的消息");
        Activity messages = open(main, HomeActivity.class);
        assertTrue(AppTest.texts(messages).contains("暂无消息"));
    }

    @Test
    public void redPacketsListPageByPageUnderTheirTotal() throws Exception {
        // The inviter's code comes from shareRegister. Each of the six users registered with it
        // adds one red packet to the inviter's list.
        String inviter = newUser("");
        String code = api("/api/index/shareRegister", login(inviter), "red_id", "1").getJSONObject("data").getString("invitation_code");
        for (int i = 0; i < 6; i++) {
            newUser(code);
        }
        AppTest.login(true, inviter);
        MainActivity main = mine();
        tap(main, "红包");
        final RedEnvelopesActivity packets = open(main, RedEnvelopesActivity.class);
        final RecyclerView list = packets.findViewById(R.id.red_envelopes_recycler_view);
        // The first page holds 5 of the 6 packets. The sixth comes only after a pull-up.
        AppTest.await(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(AppTest.texts(packets).contains("60.00"));
        assertTrue(AppTest.texts(packets).contains("邀请好友红包"));
        pullUp(packets.findViewById(R.id.red_envelopes_pull_refresh_layout), list);
        AppTest.await(() -> list.getAdapter().getItemCount() == 6);
        pullUp(packets.findViewById(R.id.red_envelopes_pull_refresh_layout), list);
        // The third pull, with all 6 packets already listed, finds nothing more.
        assertEquals("没有更多数据了！", toast());
    }

    @Test
    public void sharingForARedPacketSendsTheUsersInvitationLink() throws Exception {
        String phone = newUser("");
        AppTest.login(true, phone);
        MainActivity main = mine();
        tap(main, "分享得红包");
        // The share screen may start after a delay, so this waits for it. The chooser carries the
        // send intent inside EXTRA_INTENT.
        AppTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("注册享大礼！") && text.contains(AppTest.host() + "/share/sharedown.html?inviteCode="));
        // Everything after the first '=' is taken as the code, so the text must hold no '=' before
        // the link's inviteCode.
        newUser(text.substring(text.indexOf('=') + 1));
        // One user registered through the shared link gives the sharer exactly one packet.
        assertEquals(1, api("/api/index/getRedPacket", login(phone)).getJSONObject("data").getInt("total"));
    }

    @Test
    public void feedbackUploadsThePicturesAndIsSubmitted() throws Exception {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        tap(main, "问题与咨询");
        ProblemsConsultationActivity feedback = open(main, ProblemsConsultationActivity.class);
        feedback.findViewById(R.id.rl_problems_commit).performClick();
        assertEquals("请输入要反馈的问题描述或手机号码！", toast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = feedback.findViewById(R.id.problems_consultation_recycler);
        // Child 0 of the grid is the add tile.
        grid.getChildAt(0).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog is the gallery, as in pick() of the publish jobs.
        source.getListView().performItemClick(null, 1, 1);
        // This broadcast stands in for the gallery's selection. On receiving it, the picker sets
        // its result and finishes.
        Intent selected = new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
        selected.putExtra("filter", "futil.intent.action.MEDIA_SELECTED");
        selected.putStringArrayListExtra("intent_data", new ArrayList<>(Arrays.asList(picture(Color.RED), picture(Color.BLUE))));
        RuntimeEnvironment.getApplication().sendBroadcast(selected);
        idle(0);
        // Robolectric does not pass results between activities built apart, so the picker's result
        // is handed back by hand.
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(0);
        // 3 = the two chosen pictures + the add tile.
        assertEquals(3, grid.getAdapter().getItemCount());

        ((EditText) feedback.findViewById(R.id.et_feed_back_content)).setText("房源图片与实际不符");
        ((EditText) feedback.findViewById(R.id.et_feed_back_phone)).setText("1380000");
        feedback.findViewById(R.id.rl_problems_commit).performClick();
        // The phone "1380000" has only 7 digits and is refused.
        assertEquals("请输入合法的手机号！", toast());
        ((EditText) feedback.findViewById(R.id.et_feed_back_phone)).setText("13912345678");
        feedback.findViewById(R.id.rl_problems_commit).performClick();
        // Each poll advances the clock by 1 s, so the uploads and the submit can finish before the
        // screen closes.
        AppTest.await(() -> {
            idle(1000);
            return feedback.isFinishing();
        });
        assertEquals("问题反馈提交成功！", toast());
    }

    @Test
    public void informationPagesShowTheServersText() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        tap(main, "房租分期介绍");
        AboutUsActivity intro = open(main, AboutUsActivity.class);
        AppTest.await(() -> AppTest.texts(intro).contains("房租分期：符合条件的房源可申请"));
        assertTrue(AppTest.texts(intro).contains("分期介绍"));

        tap(main, "问题与咨询");
        ProblemsConsultationActivity feedback = open(main, ProblemsConsultationActivity.class);
        feedback.findViewById(R.id.tv_see_problem).performClick();
        AboutUsActivity faq = open(feedback, AboutUsActivity.class);
        AppTest.await(() -> AppTest.texts(faq).contains("如何还款？"));
        assertTrue(AppTest.texts(faq).contains("常见问题"));

        // ProtocolActivity has no caller; its manifest entry starts it as an empty page.
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertTrue(AppTest.texts(protocol).contains("详情"));
    }

    @Test
    public void settingsOpenPasswordChangeAndAboutUs() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        tap(main, "设置");
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.tv_update_pass_word).performClick();
        assertTrue(AppTest.texts(open(settings, ForgetPasswordActivity.class)).contains("修改密码"));
        settings.findViewById(R.id.tv_about_us).performClick();
        AboutUsActivity about = open(settings, AboutUsActivity.class);
        AppTest.await(() -> AppTest.texts(about).contains("一站式服务平台"));
        assertTrue(AppTest.texts(about).contains("关于我们"));
    }

    /** MainActivity with its Mine tab shown and, when someone is logged in, its header loaded. */
    static MainActivity mine() {
        // Called before the activity is built, whose requests go to this same host.
        AppTest.host();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops anything MainActivity started while being set up, so open() sees only the starts
        // that follow a tap.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_main_tab_mine).performClick();
        idle(0);
        // Only a logged-in user's header shows a masked phone. For a guest this wait would never
        // end.
        if (!PerfHelper.getStringData("user_token").isEmpty()) {
            AppTest.await(() -> AppTest.texts(main).contains("****"));
        }
        return main;
    }

    /** Taps the row or tile that shows this text. */
    static void tap(Activity activity, String text) {
        View view = AppTest.find(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest ancestor with a click listener. The text must sit inside such a
        // view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }


    /** Builds the screen the activity started last, which must be of this class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Consumes the most recent start, so each open() must follow its own tap.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String toast() {
        // Runs pending main-looper tasks so that a posted toast has shown.
        idle(0);
        return AppTest.toast();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void pullUp(View layout, RecyclerView list) {
        // The list must be at its last item for the drag to count as a pull-up at the bottom.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        // A drag from y=600 up to y=100 in ten 50 px steps, 500 px in all, over 120 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 600 - 50 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(0);
    }

    static String picture(int color) throws Exception {
        // A 40×30 image of one colour. Different colours make different files.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A user registered on the server with a phone of this test's own, invited by the code given (or not). */
    static String newUser(String invitationCode) throws Exception {
        // The first call gives "13715000001". The %06d field caps the run at 999999 users.
        String phone = String.format("13715%06d", ++phones);
        // is_use "1" here. newAgent in the publish jobs sends "2".
        String code = api("/api/index/sendSms", "", "phone", phone, "is_use", "1").getJSONObject("data").getString("sms_code");
        JSONObject reply = api("/api/user/register", "", "phone", phone, "password", AppTest.PASSWORD, "code", code,
                "invitation_code", invitationCode);
        // The whole reply goes into the failure message.
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return phone;
    }

    static String login(String phone) throws Exception {
        JSONObject data = api("/api/user/login", "", "phone", phone, "password", AppTest.PASSWORD).getJSONObject("data");
        // Joined with one space into the value the authorization header takes.
        return data.getString("token_type") + " " + data.getString("access_token");
    }

    static JSONObject api(String path, String token, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Params come in name/value pairs. An odd count overruns the array.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // An empty token sends an empty header, as in calls made before any login.
        Request request = new Request.Builder().url(AppTest.host() + path).header("authorization", token).post(form.build()).build();
        // The response is closed by the try. A fresh client is made per call.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
