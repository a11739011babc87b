package com.ly.buildhome.jobs;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ApplyUserDataActivity;
import com.ly.buildhome.activity.FinancialCalculationActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.MapActivity;
import com.ly.buildhome.util.PerfHelper;
import com.mivovel.config.GalleryConfig;
import com.mivovel.data.FPath;
import com.mivovel.net.internal.Util;
import com.mivovel.ui.activity.GalleryPreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.rong.fast.activity.HomeActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.ly.buildhome.jobs.HouseKit.next;
import static com.ly.buildhome.jobs.HouseKit.shows;
import static com.ly.buildhome.jobs.HouseKit.tap;
import static com.ly.buildhome.jobs.HouseKit.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 to 23: a house's details, collecting it, its agent, sharing it, its map, the calculator and the application. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class, qualifiers = "w360dp-h1600dp")
public class HouseJobsTest {

    private static HouseDetailsActivity open(MainActivity main, String name) {
        tap(main, name);
        HouseDetailsActivity details = next(main, HouseDetailsActivity.class);
        // A filled floors field marks the details as loaded, and every check after this relies on
        // that.
        AppTest.await(() -> ((TextView) details.findViewById(R.id.tv_house_details_floors)).getText().length() > 0);
        return details;
    }

    private static void assertShows(HouseDetailsActivity details, String... texts) {
        String all = AppTest.texts(details);
        for (String text : texts) {
            // Adding the newline rules out a prefix hit, such as "南" inside "南坪...". A longer text
            // that merely ends with it can still match.
            assertTrue(text + " in " + all, all.contains(text + "\n"));
        }
    }

    /** Job 18: a rental's and a sale's details: price and terms, info grid, title, lines, floors, village; the banner's
     *  preview shows the picture and saves it to the phone (job 75). */
    @Test
    public void houseDetailsShowTheHouse() throws Exception {
        MainActivity main = HouseKit.home();
        HouseDetailsActivity rent = open(main, "南坪精装两房");
        assertShows(rent, "房源详情", "3500元", "（季付）", "整租", "月租计算器", "阳光小区", "2室1厅", "89.5㎡", "南", "精装房",
                "【住宅】精装 南坪精装两房", "3号线", "5/18F", "南岸区南坪东路1号3栋", "申请分期", "1/2");
        HouseKit.tapBanner(rent.findViewById(R.id.house_details_banner), 2, 1);
        GalleryPreviewActivity preview = next(rent, GalleryPreviewActivity.class);
        GalleryConfig config = preview.getIntent().getParcelableExtra("intent_data");
        // The URL at the preview's position. Fetching it directly gives the exact bytes that the
        // shown picture and the saved file must match.
        String url = ((List<?>) config.getData()).get(config.getPosition()).toString();
        byte[] picture = get(url);
        ImageView photo = preview.findViewById(R.id.galleryPreviewPhoto);
        AppTest.await(() -> photo.getDrawable() instanceof BitmapDrawable);
        int[] pixel = new int[1];
        // Only the top-left pixel is compared.
        BitmapFactory.decodeByteArray(picture, 0, picture.length).getPixels(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(pixel[0], ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
        // A phone's storage has room; the host reports none unless told.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        tap(preview.findViewById(R.id.titleRightA));
        tap(preview, "保存到手机");
        AppTest.await(() -> "图片已保存到本地".equals(toast()));
        // The file is named by the MD5 of the URL plus ".jpg", and it must hold the served bytes
        // unchanged.
        assertArrayEquals(picture, Files.readAllBytes(new File(FPath.get().SDCARD_IMAGE + "/" + Util.md5Hex(url) + ".jpg").toPath()));
        HouseKit.back(preview);
        HouseKit.back(rent);

        HouseDetailsActivity sale = open(main, "南坪学区两房");
        // On a sale, the price figure and its unit are separate texts.
        assertShows(sale, "98", "万元", "不可贷款", "贷款计算器", "简装房", "二手房", "3/7F", "申请贷款");
    }

    /** Job 19: a guest is sent to log in; a user collects the house, then uncollects it. */
    @Test
    public void collectAndUncollectAHouse() {
        MainActivity main = HouseKit.home();
        HouseDetailsActivity details = open(main, "解放碑江景三房");
        tap(details, "收藏");
        assertTrue(shows(details, "您未登录，立即登录？"));
        tap(details, "确定");
        assertTrue(next(details, LoginActivity.class).getIntent().getBooleanExtra("flag_back", false));

        HouseKit.newUser("13910100019");
        // Collecting must now work on the same screen, without reopening it. The label changes
        // only once the server answers, hence the wait.
        tap(details, "收藏");
        AppTest.await(() -> shows(details, "取消收藏"));
        tap(details, "取消收藏");
        AppTest.await(() -> shows(details, "收藏"));
        assertFalse(shows(details, "取消收藏"));
    }

    /** Job 20: the phone row dials the agent, chat opens a conversation after login; a house with no agent says so. */
    @Test
    public void contactTheAgentByPhoneAndChat() throws Exception {
        // Granted before Home starts, so the phone row goes straight to a dial intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = HouseKit.home();
        HouseDetailsActivity details = open(main, "南坪精装两房");
        tap(details, "在线咨询");
        assertTrue(shows(details, "您未登录，立即登录？"));
        // Dismisses the dialog without logging in, which leaves the details screen in front.
        tap(details, "取消");
        tap(details, "电话联系");
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000005", dial.getDataString());

        HouseKit.newUser("13910100020");
        tap(details, "在线咨询");
        // peek waits without consuming the intent, so next can still take it.
        AppTest.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("聊天中", next(details, HomeActivity.class).getIntent().getStringExtra(HomeActivity.EXTRA_TITLE));

        // A house entrusted through the user's own release request has no agent assigned. Its id
        // is read from data.id.
        Request entrust = new Request.Builder().url(AppTest.host() + "/api/user/userReleaseHouse")
                .header("authorization", PerfHelper.getStringData("user_token"))
                .post(new FormBody.Builder().add("type", "2").add("store_id", "7").add("village", "12").add("house_type", "1")
                        .add("price", "150").add("house_area", "90").add("tel", "13910100020").build()).build();
        String id;
        try (Response response = new OkHttpClient().newCall(entrust).execute()) {
            id = new JSONObject(response.body().string()).getJSONObject("data").getString("id");
        }
        HouseDetailsActivity owners = HouseKit.see(id, false);
        tap(owners, "电话联系");
        assertEquals("暂无经纪人相关信息！", toast());
    }

    /** Job 21: the share icon hands the house's link to the share sheet. */
    @Test
    public void shareAHouse() {
        MainActivity main = HouseKit.home();
        HouseDetailsActivity details = open(main, "龙湖源著大四房");
        tap(details.findViewById(R.id.ll_base_right_only_image));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("盖窝", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link ends with this house's id, 6.
        assertTrue(text, text.startsWith("好房源在盖窝！") && text.endsWith("/share/houseshare.html?houseId=6"));
    }

    /** Job 22: the village row opens the full map centred on the village, with its marker. */
    @Test
    public void theFullMapShowsTheHousesVillage() {
        MainActivity main = HouseKit.home();
        HouseDetailsActivity details = open(main, "白象街一室一厅");
        tap(details, "地图 >");
        MapActivity map = next(details, MapActivity.class);
        assertTrue(shows(map, "房源位置"));
        MapView view = map.findViewById(R.id.map_house);
        // The map centre is read back from the screen. The 0.001° tolerance is about 111 m of
        // latitude.
        LatLng centre = view.getMap().getProjection().fromScreenLocation(new Point(view.getWidth() / 2, view.getHeight() / 2));
        assertEquals(29.556, centre.latitude, 0.001);
        assertEquals(106.579, centre.longitude, 0.001);
    }

    /** Job 23: a rental opens the rent calculator and the application; a house that allows no instalments or loan says so. */
    @Test
    public void calculatorOrApplicationFromAHouse() {
        MainActivity main = HouseKit.home();
        HouseDetailsActivity rent = open(main, "南坪精装两房");
        tap(rent, "月租计算器");
        FinancialCalculationActivity calc = next(rent, FinancialCalculationActivity.class);
        assertTrue(shows(calc, "月租金（元）"));
        tap(rent, "申请分期");
        assertEquals("1", next(rent, ApplyUserDataActivity.class).getIntent().getStringExtra("house_id"));
        HouseKit.back(rent);

        HouseDetailsActivity shop = open(main, "三峡广场临街商铺");
        // The shop allows no instalments, and the sale house below allows no loan. Each answers
        // with a toast and opens no screen.
        tap(shop, "申请分期");
        assertEquals("不可分期", toast());
        HouseKit.back(shop);
        HouseDetailsActivity sale = open(main, "南坪学区两房");
        tap(sale, "申请贷款");
        assertEquals("不可贷款", toast());
        // After the refusal, the sale still opens the calculator, in its loan form.
        tap(sale, "贷款计算器");
        assertTrue(shows(next(sale, FinancialCalculationActivity.class), "房屋总价（万元）"));
    }

    /** The bytes the server serves at the URL. */
    private static byte[] get(String url) throws Exception {
        // The body is read in full before try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
