package com.ly.buildhome.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ChoseAreaActivity;
import com.ly.buildhome.activity.CreditQueryActivity;
import com.ly.buildhome.activity.CreditResultActivity;
import com.ly.buildhome.activity.FinancialCalculationActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.util.CrashHandler;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.RongIMUtil;
import com.ly.buildhome.util.UploadImageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.fast.activity.HomeActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.ly.buildhome.jobs.MineJobsTest.idle;
import static com.ly.buildhome.jobs.MineJobsTest.mine;
import static com.ly.buildhome.jobs.MineJobsTest.open;
import static com.ly.buildhome.jobs.MineJobsTest.picture;
import static com.ly.buildhome.jobs.MineJobsTest.tap;
import static com.ly.buildhome.jobs.MineJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 63 to 67, 69 and 70: the tools of the Mine tab and the helpers under them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class ToolJobsTest {

    /**
     * The payment texts come from the server's answer, so each one is awaited rather than read at
     * once.
     */
    @Test
    public void loanCalculatorAsksTheServerForTheMonthlyPayment() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        tap(main, "金融计算");
        final FinancialCalculationActivity calculator = open(main, FinancialCalculationActivity.class);
        final TextView result = calculator.findViewById(R.id.tv_used_financial_result);
        // With the price field empty, the action must stop at the toast.
        calculator.findViewById(R.id.tv_used_financial_action).performClick();
        assertEquals("请输入房屋总价！", toast());

        ((EditText) calculator.findViewById(R.id.et_used_financial_house_price)).setText("100");
        calculator.findViewById(R.id.tv_used_financial_action).performClick();
        AppTest.await(() -> result.getText().toString().contains("每月月供：3715.09 元"));
        assertTrue(result.getText().toString().contains("贷款总额：700000.00 元"));
        // Switching to equal principal changes the result text, so it is awaited again before it
        // is read.
        calculator.findViewById(R.id.rb_used_financial_equal_principal).performClick();
        calculator.findViewById(R.id.tv_used_financial_action).performClick();
        AppTest.await(() -> result.getText().toString().contains("首月月供：4802.78 元"));
        // The fund option puts its own rate into the rate field.
        calculator.findViewById(R.id.tv_used_financial_fund).performClick();
        assertEquals("3.25", ((EditText) calculator.findViewById(R.id.et_used_financial_rate)).getText().toString());
    }

    @Test
    public void rentCalculatorFillsTheTableForTheMonthlyRent() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        tap(main, "金融计算");
        FinancialCalculationActivity calculator = open(main, FinancialCalculationActivity.class);
        // The rent page is switched in and given time to settle before its views are used.
        calculator.findViewById(R.id.ll_more_house_rent).performClick();
        idle(100);
        calculator.findViewById(R.id.tv_minne_rent_calculator_action).performClick();
        assertEquals("请输入月租金！", toast());
        ((EditText) calculator.findViewById(R.id.et_rent_money)).setText("1500");
        calculator.findViewById(R.id.tv_minne_rent_calculator_action).performClick();
        // The table is a custom view, so its cells are found by drawing it onto a canvas that
        // records text.
        String table = drawnTexts(calculator.findViewById(R.id.table_chart_view));
        // 6000 is four times the 1500 rent, and 10500 is seven times it.
        for (String cell : new String[]{"19.95元", "1519.95元", "6000元", "10500元"}) {
            assertTrue(table, table.contains(cell));
        }
        // A decimal rent is taken in whole yuan; text that is no number is refused.
        ((EditText) calculator.findViewById(R.id.et_rent_money)).setText("2000.5");
        calculator.findViewById(R.id.tv_minne_rent_calculator_action).performClick();
        // 8000 is four times 2000, not four times 2000.5, so the decimal part was dropped.
        assertTrue(drawnTexts(calculator.findViewById(R.id.table_chart_view)).contains("8000元"));
        ((EditText) calculator.findViewById(R.id.et_rent_money)).setText(".");
        calculator.findViewById(R.id.tv_minne_rent_calculator_action).performClick();
        assertEquals("请输入正确的数字！", toast());
        View grid = calculator.findViewById(R.id.rent_calculation_grid_mid_btn_view);
        // The grid is drawn once before it is touched; the texts it returns are not used.
        drawnTexts(grid);
        float x = grid.getWidth() / 2f, y = grid.getHeight() / 2f;
        // A press and a release 50 ms apart at the grid's centre count as a tap on its middle
        // button.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("立即办理", toast());
    }

    @Test
    public void creditQueryShowsTheReportOfTheIdNumber() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = mine();
        tap(main, "风险查询");
        CreditQueryActivity query = open(main, CreditQueryActivity.class);
        ((EditText) query.findViewById(R.id.fet_credit_name)).setText("王五");
        ((EditText) query.findViewById(R.id.fet_credit_card_no)).setText("500103199001011234");
        ((EditText) query.findViewById(R.id.fet_credit_phone)).setText("13900000003");
        // This number differs from the accepted one below only in its last, check character, so
        // the local check must refuse it.
        query.findViewById(R.id.tv_credit_query).performClick();
        assertEquals("请输入合法的身份证号！", toast());

        ((EditText) query.findViewById(R.id.fet_credit_card_no)).setText("500103199001011232");
        query.findViewById(R.id.tv_credit_query).performClick();
        // The report opens only after the server answers, so its start is awaited.
        AppTest.await(() -> shadowOf(query).peekNextStartedActivity() != null);
        CreditResultActivity report = open(query, CreditResultActivity.class);
        idle(100);
        String texts = AppTest.texts(report);
        for (String shown : new String[]{"法院被执行人", "执行标的：52000元", "网贷逾期", "逾期金额：8600元", "680", "良好",
                "7d    1次", "手机号命中：无", "被查询人身份证号：500103199001011232"}) {
            assertTrue(texts, texts.contains(shown));
        }
    }

    @Test
    public void theFixIsStoredAndTheChosenCityKept() {
        // The first fix is in Chongqing. Latitude is stored as text, and current_city as JSON
        // holding the province id.
        AppTest.locateInChongqing();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.await(() -> PerfHelper.getStringData("local_city").contains("重庆市"));
        assertEquals("29.523", PerfHelper.getStringData("latitude"));
        assertTrue(PerfHelper.getStringData("current_city").contains("\"id\":\"30\""));

        // The geocoder now names another province, and opening the area screen replaces
        // current_city with that province's id.
        HostGeocoder.set("四川省", "成都市", "武侯区");
        fix(30.64, 104.04);
        main.findViewById(R.id.ll_base_left_img_right).performClick();
        final ChoseAreaActivity area = open(main, ChoseAreaActivity.class);
        AppTest.await(() -> "四川省".equals(((TextView) area.findViewById(R.id.tv_chose_area_city)).getText().toString()));
        assertTrue(PerfHelper.getStringData("current_city").contains("\"id\":\"23\""));
        AppTest.await(() -> AppTest.find(area.getWindow().getDecorView(), "重庆") != null);
        // Tapping a province in the list sets current_city back to it.
        tap(area, "重庆");
        assertTrue(PerfHelper.getStringData("current_city").contains("\"id\":\"30\""));

        // A later fix updates latitude and local_city but must not overwrite the city the user
        // chose.
        fix(30.66, 104.06);
        main.findViewById(R.id.tv_main_tab_store).performClick();
        AppTest.await(() -> PerfHelper.getStringData("latitude").equals("30.66"));
        // The tab's list answer stops location, so it is awaited here and not left to reach the next test.
        RecyclerView stores = main.findViewById(R.id.store_fragment_recycler_view);
        AppTest.await(() -> stores.getAdapter().getItemCount() > 0);
        assertTrue(PerfHelper.getStringData("local_city").contains("\"id\":\"23\""));
        assertTrue(PerfHelper.getStringData("current_city").contains("\"id\":\"30\""));
    }

    /** A fix in any province stores that province's id; location still works after the main screen was closed and opened again. */
    @Test
    public void aFixElsewhereIsStoredAndLocationOutlivesTheMainScreen() {
        // The fix is set before the main screen is built, so its very first location falls in
        // Hubei.
        AppTest.locateInChongqing();
        HostGeocoder.set("湖北省", "武汉市", "武昌区");
        fix(30.55, 114.31);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.await(() -> PerfHelper.getStringData("current_city").contains("\"id\":\"17\""));
        AppTest.await(() -> AppTest.texts(first.get()).contains("湖北省"));
        // Destroying the first screen must not stop location on the next one.
        first.pause().stop().destroy();

        fix(30.6, 114.3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.await(() -> PerfHelper.getStringData("latitude").equals("30.6"));
        main.findViewById(R.id.ll_base_left_img_right).performClick();
        final ChoseAreaActivity area = open(main, ChoseAreaActivity.class);
        AppTest.await(() -> "湖北省".equals(((TextView) area.findViewById(R.id.tv_chose_area_city)).getText().toString()));
        RecyclerView list = area.findViewById(R.id.chose_area_recycler_view);
        // The province list is scrolled step by step until a Hubei row is laid out and can be
        // found.
        AppTest.await(() -> {
            list.scrollBy(0, 200);
            return AppTest.find(list, "湖北") != null;
        });
        tap(area, "湖北");
        assertTrue(PerfHelper.getStringData("current_city").contains("\"id\":\"17\""));
    }

    @Test
    public void imagesAreUploadedAndServedBack() throws Exception {
        AppTest.login(true, AppTest.USER_PHONE);
        String red = picture(Color.RED), blue = picture(Color.BLUE);
        final List<UploadImageModel> saved = new ArrayList<>();
        // Only two models come back and the second one is the blue file, so the server URL in the
        // middle is not uploaded again.
        UploadImageUtil.upload(AppTest.host() + "/api/index/android_uploadImage",
                Arrays.asList(red, AppTest.host() + "/static/house_1.png", blue), new UploadImageUtil.ImageCallBack() {
                    @Override
                    public void onFinish(List<UploadImageModel> list) {
                        saved.addAll(list);
                    }

                    @Override
                    public void onError(String msg) {
                        throw new AssertionError(msg);
                    }
                });
        AppTest.await(() -> saved.size() == 2);
        // The saved URL must serve back exactly the bytes that were uploaded.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(saved.get(1).getSave_url()).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(new File(blue).toPath()), response.body().bytes());
        }
    }

    @Test
    public void aCrashIsLoggedAndHandedOn() throws Exception {
        // The application has already installed CrashHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is put in place as the one that CrashHandler hands crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        // init runs twice, and the recorder must still receive the crash, so the second call must
        // not make CrashHandler hand on to itself.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("账单加载失败");
        }, "bill-loader");
        thread.start();
        thread.join();
        // After init, CrashHandler is the default handler again.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == crashHandler);
        assertEquals("账单加载失败", handedOn[0].getMessage());
        // The crash is written to a file in the crash folder under external files, naming the
        // thread and the exception.
        File[] logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "crash").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("Thread: bill-loader") && log.contains("IllegalStateException: 账单加载失败"));
    }

    @Test
    public void theImConnectsAtStartAndAChatOpens() {
        AppTest.login(true, AppTest.USER_PHONE);
        // The IM is logged out first, so the connected state must come from opening the Mine tab.
        RongIM.getInstance().logout();
        MainActivity main = mine();
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        RongIMUtil.getInstance().connect(main, PerfHelper.getStringData("rong_token"), "5");
        // idle(0) lets the chat start run before the screen is looked up.
        idle(0);
        assertTrue(AppTest.texts(open(main, HomeActivity.class)).contains("聊天中"));
    }

    /**
     * Sends one GPS fix through the location manager's shadow, as a device would report it.
     */
    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The texts a custom view draws on its canvas. */
    private static String drawnTexts(View view) {
        final StringBuilder out = new StringBuilder();
        // Bitmaps of zero width or height are refused, so a view that is not laid out still gets a
        // 1×1 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text).append('\n');
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                out.append(text, index, count).append('\n');
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                out.append(text, start, end).append('\n');
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
                                    boolean isRtl, Paint paint) {
                out.append(text, index, count).append('\n');
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
                                    boolean isRtl, Paint paint) {
                out.append(text, start, end).append('\n');
            }
        };
        view.draw(canvas);
        return out.toString();
    }
}
