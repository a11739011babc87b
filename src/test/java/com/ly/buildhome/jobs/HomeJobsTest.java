/*
 * Drives the Home, city, notice, list, map, search and Found screens end to end under Robolectric,
 * tapping by visible text or view through HouseKit and waiting through AppTest.await. Most tests
 * start a launcher with HouseKit.home, follow the screens it starts with next, and check what
 * those screens show or the extras they were started with. The assertions lean on the test data,
 * for example house 3 being 解放碑江景三房 and house 1 being 南坪精装两房. Map taps are raw MotionEvents placed
 * with the map's projection.
 */
package com.ly.buildhome.jobs;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ChoseAreaActivity;
import com.ly.buildhome.activity.FootprintCollectionActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.HouseListActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.MapHouseResourceActivity;
import com.ly.buildhome.activity.MoreHouseResourceActivity;
import com.ly.buildhome.activity.NoticeListActivity;
import com.ly.buildhome.activity.SearchResultActivity;
import com.ly.buildhome.activity.VillageHouseActivity;
import com.ly.buildhome.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ly.buildhome.jobs.HouseKit.idle;
import static com.ly.buildhome.jobs.HouseKit.next;
import static com.ly.buildhome.jobs.HouseKit.shows;
import static com.ly.buildhome.jobs.HouseKit.tap;
import static com.ly.buildhome.jobs.HouseKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 17: the Home feed, the city, notices, lists, filters, map search, villages, search, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class, qualifiers = "w360dp-h1600dp")
public class HomeJobsTest {

    /** Job 9: banner, notices, recommended and liked houses, the menu; the credit banner asks a guest to log in. */
    @Test
    public void homeFeedShowsTheCitysHousesAndOpensThem() {
        MainActivity main = HouseKit.home();
        assertTrue(AppTest.texts(main).contains("端午节门店营业时间调整"));
        // Only houses of the stored city appear; 春熙路精装两房 shows up only once 四川 is picked in
        // choosingACityReloadsHomeForIt.
        assertTrue(shows(main, "南坪精装两房") && shows(main, "龙湖源著大四房") && shows(main, "南坪学区两房"));
        assertFalse(shows(main, "春熙路精装两房"));

        // A guest tapping this banner is told to log in instead of having a page opened.
        HouseKit.tapBanner(main.findViewById(R.id.tv_banner_layout), 2, 0);
        assertEquals("需先登录！", toast());
        tap(main, "南坪学区两房");
        // Each card passes its house id as a string extra.
        assertEquals("4", next(main, HouseDetailsActivity.class).getIntent().getStringExtra("house_id"));
        tap(main, "租房");
        // The default of -1 tells a missing extra apart: the 租房 menu item sends 1 and the liked
        // list's more link sends 0.
        assertEquals(1, next(main, HouseListActivity.class).getIntent().getIntExtra("is_first_in", -1));
        tap(main.findViewById(R.id.tv_home_like_more));
        assertEquals(0, next(main, MoreHouseResourceActivity.class).getIntent().getIntExtra("is_first_in", -1));
    }

    /** Job 9 before any fix: pulling Home down with no city stored loads nothing, and the app goes on. */
    @Test
    public void homePulledDownWithNoCityStoredLoadsNothing() {
        // Built directly rather than through HouseKit.home, so no city has been stored before the
        // pull.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.pullDown(main.findViewById(R.id.home_fragment_pull_refresh_layout));
        // One second of idling gives any request time to answer before the check.
        idle(1000);
        // Listed prices carry 万元, so its absence means no house was shown.
        assertFalse(AppTest.texts(main).contains("万元"));
    }

    /** Job 10: the city label opens the province list; the pick becomes Home's city, and a later fix keeps it. */
    @Test
    public void choosingACityReloadsHomeForIt() {
        MainActivity main = HouseKit.home();
        // The title bar's left label opens the area list.
        tap(main.findViewById(R.id.ll_base_left_img_right));
        ChoseAreaActivity area = next(main, ChoseAreaActivity.class);
        AppTest.await(() -> shows(area, "四川") && shows(area, "重庆") && shows(area, "重庆市"));
        tap(area, "四川");
        // Picking a province finishes the list at once, and the label takes the province name.
        assertTrue(area.isFinishing());
        assertEquals("四川", ((TextView) main.findViewById(R.id.tv_base_left_img_right)).getText().toString());

        AppTest.locateInChongqing();
        idle(100);
        // A location fix after the manual pick must not replace it.
        assertEquals("四川", ((TextView) main.findViewById(R.id.tv_base_left_img_right)).getText().toString());
        AppTest.pullDown(main.findViewById(R.id.home_fragment_pull_refresh_layout));
        // Pulling down reloads Home for the picked province, replacing the other city's houses.
        AppTest.await(() -> shows(main, "春熙路精装两房"));
        assertFalse(shows(main, "南坪精装两房"));
    }

    /** Job 11: the marquee opens the notice list, a notice its details from the server; a banner its own page. */
    @Test
    public void noticesAndBannerArticlesOpen() {
        MainActivity main = HouseKit.home();
        tap(main, "端午节门店营业时间调整");
        NoticeListActivity list = next(main, NoticeListActivity.class);
        assertTrue(shows(list, "端午节门店营业时间调整") && shows(list, "租金分期服务说明") && shows(list, "谨防虚假房源"));
        tap(list, "谨防虚假房源");
        WebViewActivity notice = next(list, WebViewActivity.class);
        // The notice page fills from the server, so the wait is on its date appearing.
        AppTest.await(() -> AppTest.texts(notice).contains("2024-06-01"));
        assertTrue(AppTest.texts(notice).contains("谨防虚假房源"));

        // Unlike the banner tap in the feed test, this one opens its article page.
        HouseKit.tapBanner(main.findViewById(R.id.tv_banner_layout), 2, 1);
        WebViewActivity article = next(main, WebViewActivity.class);
        assertTrue(AppTest.texts(article).contains("租金分期上线啦"));
    }

    /** Job 12: the sale list of the city, its end, a house; the wider list switches to rentals and to the map. */
    @Test
    public void saleAndRentalListsShowTheCitysHouses() {
        MainActivity main = HouseKit.home();
        tap(main, "二手房");
        HouseListActivity sale = next(main, HouseListActivity.class);
        AppTest.await(() -> shows(sale, "解放碑江景三房"));
        assertTrue(shows(sale, "南坪学区两房") && shows(sale, "龙湖源著大四房"));
        // Rentals and the sold house are kept out of the sale list.
        assertFalse(shows(sale, "南坪精装两房") || shows(sale, "阳光小区三房（已成交）"));
        HouseKit.pullUp(sale.findViewById(R.id.pull_refresh_layout));
        // All sale houses fit on one page, so pulling up reports that there is no more.
        assertEquals("没有更多数据了！", toast());
        tap(sale, "解放碑江景三房");
        assertEquals("3", next(sale, HouseDetailsActivity.class).getIntent().getStringExtra("house_id"));

        tap(main.findViewById(R.id.tv_home_recommend_more));
        MoreHouseResourceActivity more = next(main, MoreHouseResourceActivity.class);
        AppTest.await(() -> shows(more, "解放碑江景三房"));
        tap(more.findViewById(R.id.ll_more_house_rent));
        // Switching to rentals replaces the list rather than adding to it.
        AppTest.await(() -> shows(more, "观音桥合租单间"));
        assertFalse(shows(more, "解放碑江景三房"));
        tap(more.findViewById(R.id.rl_more_house_right));
        assertEquals(1, next(more, MapHouseResourceActivity.class).getIntent().getIntExtra("is_first_in", -1));
        // Backing out of the wider list leaves the launcher on top for later taps.
        HouseKit.back(more);
    }

    /** Job 13: rooms, sort, price and area narrow the rental list; a floor range with one end is ignored. */
    @Test
    public void filterAndSortNarrowTheList() {
        MainActivity main = HouseKit.home();
        tap(main, "租房");
        HouseListActivity rent = next(main, HouseListActivity.class);
        AppTest.await(() -> shows(rent, "南坪精装两房"));

        tap(rent, "房型");
        // One room plus a floor range with only a minimum: the range is ignored, so only the room
        // count narrows the list.
        tap(rent, "一居");
        ((EditText) rent.findViewById(R.id.et_min_floors)).setText("2");
        tap(rent, "确定");
        AppTest.await(() -> !shows(rent, "南坪精装两房"));
        assertTrue(shows(rent, "观音桥合租单间") && shows(rent, "白象街一室一厅") && shows(rent, "三峡广场临街商铺"));

        tap(rent, "排序");
        tap(rent, "价格由低到高");
        // The price sort is checked by the order in which the titles appear in the screen's text.
        AppTest.await(() -> AppTest.texts(rent).indexOf("观音桥合租单间") < AppTest.texts(rent).indexOf("白象街一室一厅"));
        assertTrue(AppTest.texts(rent).indexOf("白象街一室一厅") < AppTest.texts(rent).indexOf("三峡广场临街商铺"));

        tap(rent, "租金");
        AppTest.await(() -> shows(rent, "2000-3000元"));
        tap(rent, "2000-3000元");
        tap(rent, "确定");
        // Confirming the 2000-3000元 range drops houses outside it.
        AppTest.await(() -> !shows(rent, "观音桥合租单间"));
        assertTrue(shows(rent, "白象街一室一厅") && !shows(rent, "三峡广场临街商铺"));

        tap(rent, "位置");
        AppTest.await(() -> shows(rent, "南岸区"));
        tap(rent, "南岸区");
        tap(rent, "确定");
        // No rental in 南岸区 is left after all the filters, so the empty view shows.
        AppTest.await(() -> shows(rent, "暂无数据"));
        assertFalse(shows(rent, "白象街一室一厅"));

        // Left while 位置 still loads its cities: their answer comes to no screen.
        HouseKit.back(rent);
        tap(main, "租房");
        HouseListActivity again = next(main, HouseListActivity.class);
        tap(again, "位置");
        // Backing out before the city list answers, then settling, lets that late reply arrive
        // after the screen is gone.
        HouseKit.back(again);
        HouseKit.settle();
    }

    /** Map taps: a double tap zooms in; a tap at a point hits the marker there. */
    private static void doubleTap(MapView map) {
        // Two down-up pairs 100 ms apart at the map's centre make one double tap.
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        // Settling lets the map finish handling the zoom before the next tap.
        HouseKit.settle();
    }

    private static void tapMap(MapView map, LatLng where, int above) {
        // The projection turns the coordinates into the pixel where the map draws them at the
        // current zoom.
        Point p = map.getMap().getProjection().toScreenLocation(where);
        long t = SystemClock.uptimeMillis();
        // The tap lands the given number of pixels above that point.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - above, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p.x, p.y - above, 0));
        idle(400);
    }

    /** Jobs 14 and 15: zooming the map in shows villages; one opens its houses, sale and rental; the list icon.
     *  The map's last mode does not carry over to a later sale list's price panel. */
    @Test
    public void mapSearchOpensAVillagesHouses() {
        MainActivity main = HouseKit.home();
        tap(main, "房源地图");
        MapHouseResourceActivity map = next(main, MapHouseResourceActivity.class);
        MapView view = map.findViewById(R.id.map_view);
        // 1.1 seconds of clock pass before settling so that the map's first load has run.
        idle(1100);
        HouseKit.settle();
        // Four double taps zoom in far enough to show village markers.
        for (int i = 0; i < 4; i++) {
            doubleTap(view);
        }
        tapMap(view, new LatLng(29.5230, 106.5670), 30);
        VillageHouseActivity village = next(map, VillageHouseActivity.class);
        // The marker at these coordinates is village 7, and its list opens on sale houses.
        assertEquals("7", village.getIntent().getStringExtra("village_id"));
        AppTest.await(() -> shows(village, "南坪学区两房"));
        assertFalse(shows(village, "南坪精装两房"));
        // Switching to rentals swaps which of the two houses is shown.
        tap(village.findViewById(R.id.ll_more_house_rent));
        AppTest.await(() -> shows(village, "南坪精装两房"));
        assertFalse(shows(village, "南坪学区两房"));
        tap(village, "南坪精装两房");
        assertEquals("1", next(village, HouseDetailsActivity.class).getIntent().getStringExtra("house_id"));

        HouseKit.back(village);

        tap(map, "售价");
        AppTest.await(() -> shows(map, "200-300万"));
        tap(map, "200-300万");
        tap(map, "确定");
        HouseKit.settle();
        tapMap(view, new LatLng(29.5230, 106.5670), 30);
        // With the 200-300万 filter, village 7 has no match, so tapping where it was starts
        // nothing, while village 8 still opens.
        assertEquals(null, shadowOf(map).getNextStartedActivity());
        tapMap(view, new LatLng(29.5560, 106.5790), 30);
        assertEquals("8", next(map, VillageHouseActivity.class).getIntent().getStringExtra("village_id"));

        tap(map.findViewById(R.id.ll_more_house_rent));
        tap(map.findViewById(R.id.rl_more_house_right));
        MoreHouseResourceActivity list = next(map, MoreHouseResourceActivity.class);
        assertEquals(1, list.getIntent().getIntExtra("is_first_in", -1));
        HouseKit.back(map);
        // Backing out of both screens returns to the launcher.
        HouseKit.back(list);
        tap(main, "二手房");
        HouseListActivity sale = next(main, HouseListActivity.class);
        tap(sale, "售价");
        // A new sale list offers 100-150万 in its price panel, so the map's rental mode has not
        // carried over.
        AppTest.await(() -> shows(sale, "100-150万"));
        HouseKit.back(sale);
    }

    /** Job 16: a keyword finds rentals, then sales; a keyword that matches nothing says so. */
    @Test
    public void keywordSearchFindsHousesOfTheChosenKind() {
        MainActivity main = HouseKit.home();
        tap(main.findViewById(R.id.rl_base_mid_2_search));
        SearchResultActivity search = next(main, SearchResultActivity.class);
        EditText field = search.findViewById(R.id.et_search);
        field.setText("南坪");
        // 4.1 seconds of clock pass so that the search started by typing has run.
        idle(4100);
        AppTest.await(() -> shows(search, "南坪精装两房"));
        // The default kind is rentals, so the sale house is absent.
        assertFalse(shows(search, "南坪学区两房"));
        tap(search.findViewById(R.id.ll_left_show_pop));
        // The left popup switches the kind to 二手房.
        tap(search, "二手房");
        AppTest.await(() -> shows(search, "南坪学区两房"));
        assertFalse(shows(search, "南坪精装两房"));

        field.setText("不存在的小区");
        // The search key runs the query for text that matches nothing.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppTest.await(() -> shows(search, "暂无数据"));
        assertEquals("没有搜索到结果", toast());
    }

    /** Job 17: a guest is asked to log in; a user's viewed and collected houses show on 发现 and in the full lists. */
    @Test
    public void favouritesAndFootprintsFollowTheUser() {
        MainActivity main = HouseKit.home();
        tap(main, "发现");
        AppTest.pullDown(main.findViewById(R.id.found_fragment_refresh_layout));
        idle(600);
        // The 确定 button of the guest's login prompt opens login with flag_back true.
        tap(main, "确定");
        assertTrue(next(main, LoginActivity.class).getIntent().getBooleanExtra("flag_back", false));

        HouseKit.newUser("13910100017");
        // House 1 is only viewed and house 3 is viewed and collected, as the lists below show.
        HouseKit.see("1", false);
        HouseKit.see("3", true);
        // Leaving 发现 and opening it again reloads it for the logged-in user.
        tap(main, "首页");
        tap(main, "发现");
        AppTest.await(() -> shows(main, "解放碑江景三房") && shows(main, "南坪精装两房"));
        tap(main.findViewById(R.id.tv_found_foot_print_more));
        FootprintCollectionActivity foot = next(main, FootprintCollectionActivity.class);
        AppTest.await(() -> shows(foot, "解放碑江景三房") && shows(foot, "南坪精装两房"));
        tap(main.findViewById(R.id.tv_found_collect_more));
        FootprintCollectionActivity collect = next(main, FootprintCollectionActivity.class);
        AppTest.await(() -> AppTest.texts(collect).contains("解放碑江景三房"));
        // The collection list holds house 3 only, not the merely viewed house 1.
        assertFalse(AppTest.texts(collect).contains("南坪精装两房"));
    }
}
