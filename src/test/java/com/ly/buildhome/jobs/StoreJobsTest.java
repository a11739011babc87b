package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.BrandInfoActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.QuotedHouseActivity;
import com.ly.buildhome.activity.StoreAgentActivity;
import com.ly.buildhome.activity.StoreDetailsActivity;
import com.ly.buildhome.activity.StoreSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33 to 38: nearby stores, brands, a store's or brand's houses and agents, one agent's houses, store search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class StoreJobsTest {

    /** The 中介 tab of a fresh start, after the first fix. */
    private static MainActivity storeTab() {
        // The location is set before the activity is built, so the first fix is there when the tab
        // loads.
        AppTest.locateInChongqing();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_tab_store).performClick();
        AppTest.await(() -> rows(main, R.id.store_fragment_recycler_view) > 0);
        return main;
    }

    /** The tab shown now (Home's title bar has views of the same ids). */
    private static View tab(MainActivity main) {
        ViewGroup content = main.findViewById(R.id.fl_main_content);
        // Only the visible child is searched, so a hidden tab's views with the same ids are never
        // returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).isShown()) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A list or adapter not yet set up counts as 0 rows, so await keeps polling instead of
        // throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A finger scrolls the list to its end and pushes on, asking for more. */
    private static void pullUp(View view, View list) {
        // The list scrolls at most 20 × 500 pixels, so a list that never reports its end still
        // stops.
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 500);
        }
        // The drag is ten 50-pixel moves upward, from y=700 to y=200, a 500-pixel pull past the
        // list's end. It starts at 0 ms and ends at 120 ms, which is enough for the pull layout to
        // ask for the next page.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 700 - 50 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    private static IntentForResult asked;

    /** A view of a window on the screen now (a popup's, say). */
    private static <T extends View> T shown(int id) {
        // A popup has its own window root, so the activity's findViewById cannot reach it. The
        // first shown root holding the id wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("not on the screen");
    }

    /** Opens the 品牌 popup, taps the brand's row and builds the brand card it asks for; waits for the card's data. */
    private static BrandInfoActivity brandCard(MainActivity main, String name) {
        tab(main).findViewById(R.id.ll_base_left_img_right).performClick();
        final RecyclerView brands = shown(R.id.pop_chose_brand_recycler);
        // The popup must show both brands before a row is picked. If no row's name matches
        // exactly, nothing is started and asked.intent fails.
        AppTest.await(() -> brands.getChildCount() == 2);
        for (int i = 0; i < brands.getChildCount(); i++) {
            View row = brands.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_item_brand_name)).getText().toString().equals(name)) {
                row.performClick();
            }
        }
        // This is kept so the card's result can be handed back to main by hand later, since an
        // activity built on its own returns nothing to its caller.
        asked = shadowOf(main).getNextStartedActivityForResult();
        final BrandInfoActivity card = Robolectric.buildActivity(BrandInfoActivity.class, asked.intent).setup().get();
        AppTest.await(() -> AppTest.texts(card).contains(name));
        return card;
    }

    /** Builds the screen the activity started last. */
    private static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class first makes a tap that opened the wrong screen fail here, not
        // later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String toast() {
        return AppTest.toast();
    }

    @Test
    public void nearbyStoresListNearestFirstAndSayWhenNoMore() {
        final MainActivity main = storeTab();
        String texts = AppTest.texts(main);
        // The Nanping store must appear, and before the Jiefangbei one: nearest first.
        assertTrue(texts, texts.indexOf("链家南坪店") >= 0 && texts.indexOf("链家南坪店") < texts.indexOf("我爱我家解放碑店"));
        assertEquals(4, rows(main, R.id.store_fragment_recycler_view));
        pullUp(main.findViewById(R.id.store_fragment_pull_refresh_layout), main.findViewById(R.id.store_fragment_recycler_view));
        assertEquals("没有更多数据", toast());
    }

    @Test
    public void brandPopupOpensTheBrandCardAndItsStoreCountFiltersTheList() {
        final MainActivity main = storeTab();
        // 我爱我家 has no business code: its card says 未认证; back leaves the list as it was.
        BrandInfoActivity card = brandCard(main, "我爱我家");
        assertTrue(AppTest.texts(card).contains("未认证"));
        card.findViewById(R.id.ll_base_left_only_image).performClick();
        assertTrue(card.isFinishing());
        assertEquals(4, rows(main, R.id.store_fragment_recycler_view));
        card = brandCard(main, "链家");
        String texts = AppTest.texts(card);
        assertTrue(texts, texts.contains("已认证") && texts.contains("重庆市江北区观音桥步行街1号") && texts.contains("023-61234567"));
        assertEquals("3", ((TextView) card.findViewById(R.id.tv_brand_info_brand_count)).getText().toString());
        card.findViewById(R.id.ll_brand_info_brand_count).performClick();
        // This delivers the card's result to the store tab, standing in for the system's return to
        // the caller.
        shadowOf(main).receiveResult(asked.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // Only the three 链家 stores stay after the store-count filter.
        AppTest.await(() -> rows(main, R.id.store_fragment_recycler_view) == 3);
        assertFalse(AppTest.texts(main).contains("我爱我家解放碑店"));
        // The tab shown again drops the filter.
        main.findViewById(R.id.tv_main_tab_home).performClick();
        main.findViewById(R.id.tv_main_tab_store).performClick();
        AppTest.await(() -> rows(main, R.id.store_fragment_recycler_view) == 4);
    }

    @Test
    public void storePageListsItsHousesPerTabAndOpensOne() {
        MainActivity main = storeTab();
        RecyclerView stores = main.findViewById(R.id.store_fragment_recycler_view);
        stores.getChildAt(0).performClick();
        final StoreDetailsActivity page = start(main, StoreDetailsActivity.class);
        AppTest.await(() -> AppTest.texts(page).contains("南坪学区两房"));
        String texts = AppTest.texts(page);
        assertTrue(texts, texts.contains("店铺详情") && texts.contains("链家南坪店") && !texts.contains("南坪精装两房"));
        // A single store's page shows one overlapped image; the brand page below shows three, one
        // per store.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.img_overlap_view)).getChildCount());
        page.findViewById(R.id.ll_store_details_rent).performClick();
        AppTest.await(() -> AppTest.texts(page).contains("南坪精装两房"));
        assertFalse(AppTest.texts(page).contains("南坪学区两房"));
        ((RecyclerView) page.findViewById(R.id.recyclerView_content)).getChildAt(0).performClick();
        // The first rent row leads to the house whose id is "1".
        assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("house_id"));
    }

    @Test
    public void brandPageListsTheHousesOfAllItsStoresAndSaysWhenNoMore() {
        MainActivity main = storeTab();
        BrandInfoActivity card = brandCard(main, "链家");
        card.findViewById(R.id.ll_brand_info_house_number).performClick();
        final StoreDetailsActivity page = start(card, StoreDetailsActivity.class);
        // Both the rows and the overlapped images must reach 3 before the texts are read.
        AppTest.await(() -> rows(page, R.id.recyclerView_content) == 3
                && ((ViewGroup) page.findViewById(R.id.img_overlap_view)).getChildCount() == 3);
        String texts = AppTest.texts(page);
        assertTrue(texts, texts.contains("品牌详情") && texts.contains("南坪学区两房") && texts.contains("武侯三房"));
        page.findViewById(R.id.ll_store_details_rent).performClick();
        AppTest.await(() -> AppTest.texts(page).contains("春熙路精装两房"));
        assertEquals(4, rows(page, R.id.recyclerView_content));
        pullUp(page.findViewById(R.id.swipe_refresh_layout), page.findViewById(R.id.custom_scroll_view));
        AppTest.await(() -> toast().equals("没有更多数据了！"));
        // The row count is unchanged after the pull, so no empty or duplicate page was added.
        assertEquals(4, rows(page, R.id.recyclerView_content));
    }

    @Test
    public void agentsOfAStoreAndOfABrandWithTheirHouseCounts() {
        MainActivity main = storeTab();
        ((RecyclerView) main.findViewById(R.id.store_fragment_recycler_view)).getChildAt(0)
                .findViewById(R.id.rl_agent_avatar).performClick();
        final StoreAgentActivity store = start(main, StoreAgentActivity.class);
        AppTest.await(() -> rows(store, R.id.recyclerView_content) == 1);
        String texts = AppTest.texts(store);
        assertTrue(texts, texts.contains("店铺经纪人") && texts.contains("张三(链家南坪店)") && texts.contains("13800000005")
                && texts.contains("共2套"));
        BrandInfoActivity card = brandCard(main, "链家");
        card.findViewById(R.id.ll_brand_info_agent_count).performClick();
        final StoreAgentActivity brand = start(card, StoreAgentActivity.class);
        AppTest.await(() -> rows(brand, R.id.recyclerView_content) == 3);
        texts = AppTest.texts(brand);
        assertTrue(texts, texts.contains("品牌经纪人") && texts.contains("李华(链家观音桥店)") && texts.contains("赵磊(链家春熙路店)")
                && texts.contains("四川成都市锦江区"));
        assertEquals(3, ((ViewGroup) brand.findViewById(R.id.img_overlap_view)).getChildCount());
    }

    @Test
    public void housesListedByOneAgentAndBackToTheStore() {
        MainActivity main = storeTab();
        BrandInfoActivity card = brandCard(main, "链家");
        card.findViewById(R.id.ll_brand_info_agent_count).performClick();
        final StoreAgentActivity agents = start(card, StoreAgentActivity.class);
        AppTest.await(() -> rows(agents, R.id.recyclerView_content) == 3);
        RecyclerView list = agents.findViewById(R.id.recyclerView_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The agent row shows the name with the store in brackets, so only the start is
            // compared.
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_agent_name)).getText().toString().startsWith("李华")) {
                list.getChildAt(i).performClick();
            }
        }
        final QuotedHouseActivity quoted = start(agents, QuotedHouseActivity.class);
        AppTest.await(() -> rows(quoted, R.id.recyclerView_content) == 3);
        String texts = AppTest.texts(quoted);
        assertTrue(texts, texts.contains("挂牌房源") && texts.contains("李华(链家观音桥店)") && texts.contains("观音桥合租单间")
                && texts.contains("三峡广场临街商铺") && texts.contains("龙湖源著大四房") && !texts.contains("南坪"));
        pullUp(quoted.findViewById(R.id.pull_scroll_view), quoted.findViewById(R.id.custom_scroll_view));
        AppTest.await(() -> toast().equals("没有更多数据了！"));
        assertEquals(3, rows(quoted, R.id.recyclerView_content));
        ((RecyclerView) quoted.findViewById(R.id.recyclerView_content)).getChildAt(0).performClick();
        assertEquals(HouseDetailsActivity.class.getName(), shadowOf(quoted).getNextStartedActivity().getComponent().getClassName());
        // This returns to the store by finishing this screen.
        quoted.findViewById(R.id.tv_to_see).performClick();
        assertTrue(quoted.isFinishing());
    }

    @Test
    public void storeSearchWaitsForAKeywordThenListsMatchesNearestFirst() throws Exception {
        MainActivity main = storeTab();
        tab(main).findViewById(R.id.rl_store_fragment_search).performClick();
        final StoreSearchActivity search = start(main, StoreSearchActivity.class);
        EditText keyword = search.findViewById(R.id.et_search);
        // A search action with an empty keyword must list nothing.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Real time passes and the main looper is then drained, so any results from that search
        // would have had time to show.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(search, R.id.search_recycler_view));
        keyword.setText("链家");
        // No search action follows the typing. Moving the main clock four seconds lets any delayed
        // work queued by the text change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTest.await(() -> rows(search, R.id.search_recycler_view) == 3);
        String texts = AppTest.texts(search);
        // Both matches are listed with the Nanping store before the Guanyinqiao one, nearest
        // first.
        assertTrue(texts, texts.indexOf("链家南坪店") > 0 && texts.indexOf("链家南坪店") < texts.indexOf("链家观音桥店"));
        ((RecyclerView) search.findViewById(R.id.search_recycler_view)).getChildAt(0).performClick();
        final StoreDetailsActivity page = start(search, StoreDetailsActivity.class);
        AppTest.await(() -> AppTest.texts(page).contains("南坪学区两房"));
        assertTrue(AppTest.texts(page).contains("链家南坪店"));
    }
}
