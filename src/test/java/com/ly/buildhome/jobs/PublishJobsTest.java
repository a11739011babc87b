/*
 * Robolectric tests that walk the owner-entrust and agent-publish flows by clicking real views,
 * much as a user taps them. Each screen a click starts is built from its started intent by open,
 * and a chooser's result is handed back to its caller by answer. Agent accounts and listings are
 * created directly on the server through post, in newAgent and release, and the stored listings
 * are read back through houses. Timing is driven by hand: idle runs main-looper tasks due now,
 * later moves the clock forward, and HouseKit's settle runs after steps that start work. A screen
 * must have been started before open consumes its intent, and a chooser must have finished before
 * answer delivers its result.
 */
package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ChoseAreaActivity;
import com.ly.buildhome.activity.ChoseTrafficLineActivity;
import com.ly.buildhome.activity.ChoseVillageActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.HouseManagerActivity;
import com.ly.buildhome.activity.HouseManagerSearchActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.OwnerEntrustActivity;
import com.ly.buildhome.activity.PublishHouseActivity;
import com.ly.buildhome.activity.StoreChoseActivity;
import com.ly.buildhome.util.PerfHelper;
import com.ly.imagebase.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static com.ly.buildhome.jobs.HouseKit.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 24 to 32: owners entrust houses, agents publish, edit, find and close their listings; through the app's
 * screens as the app starts them, against the server replacement. Agents who change listings are new agents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class PublishJobsTest {

    /**
     * Runs before each test. It fixes the device location through AppTest and grants the camera,
     * storage and call permissions up front, so the screens under test find them already granted.
     */
    @Before
    public void start() {
        AppTest.locateInChongqing();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE);
    }

    /**
     * An empty submit is checked first. The fields are then filled one by one, and each chooser
     * screen is built with open and its result delivered with answer before the next field is
     * touched.
     */
    @Test
    public void job24_aUserEntrustsAHouseWithPhotos() throws Exception {
        OwnerEntrustActivity owner = entrust();
        assertTrue(AppTest.texts(owner).contains("租房信息"));
        owner.findViewById(R.id.tv_submit_publish_house).performClick();
        // Submitting before any field is filled must be refused with this toast.
        assertEquals("请完善资料再试！", toast());
        owner.findViewById(R.id.tv_chose_aptitude).performClick();
        popupSure();
        owner.findViewById(R.id.tv_chose_store).performClick();
        // The store chooser opens only because a brand was confirmed in the aptitude popup two
        // steps earlier; job 25 checks the refusal when no brand has been chosen.
        StoreChoseActivity stores = open(owner, StoreChoseActivity.class);
        settle();
        click(stores.findViewById(R.id.search_recycler_view), 2);
        answer(owner, stores);
        owner.findViewById(R.id.tv_input_village_name).performClick();
        ChoseVillageActivity village = open(owner, ChoseVillageActivity.class);
        type(village, R.id.et_search, "阳光");
        // The village search runs after a delay, so one second of clock time passes before row 0
        // of the results is tapped.
        later(1);
        click(village.findViewById(R.id.recycler_view_search_village), 0);
        answer(owner, village);
        owner.findViewById(R.id.tv_house_type).performClick();
        popupSure();
        owner.findViewById(R.id.tv_house_high_floor).performClick();
        popupSure();
        owner.findViewById(R.id.tv_chose_orientation).performClick();
        settle();
        popupSure();
        type(owner, R.id.et_house_area, "88");
        type(owner, R.id.et_house_price, "2600");
        type(owner, R.id.et_owner_phone, "13912345678");
        type(owner, R.id.et_house_desc, "业主自住，拎包入住");
        // Row 1 of the config list is toggled. Then row 0 of the picture grid opens the image
        // picker, which pick completes with two generated files.
        click(owner.findViewById(R.id.owner_entrust_recycler_house_config), 1);
        click(owner.findViewById(R.id.owner_entrust_recycler_pic), 0);
        pick(owner, 2);
        owner.findViewById(R.id.tv_submit_publish_house).performClick();
        settle();
        assertEquals("发布成功！", toast());
        // The screen finishes itself on success. Its views still hold the chosen values, which the
        // last assertion reads.
        assertTrue(owner.isFinishing());
        String texts = AppTest.texts(owner);
        assertTrue(texts, texts.contains("链家春熙路店") && texts.contains("阳光小区") && texts.contains("第1层共1层") && texts.contains("东"));
    }

    /**
     * Tapping the store field before any brand is chosen is refused. With a brand chosen, the list
     * starts with three stores and a keyword narrows it to one.
     */
    @Test
    public void job25_theStoreIsFoundByKeywordAmongTheBrandsStores() {
        OwnerEntrustActivity owner = entrust();
        owner.findViewById(R.id.tv_chose_store).performClick();
        assertEquals("请先选择品牌！", toast());
        owner.findViewById(R.id.tv_chose_aptitude).performClick();
        popupSure();
        owner.findViewById(R.id.tv_chose_store).performClick();
        StoreChoseActivity stores = open(owner, StoreChoseActivity.class);
        settle();
        RecyclerView list = stores.findViewById(R.id.search_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        type(stores, R.id.et_search, "观音桥");
        // Four seconds of clock time let the keyword search fire and its reply arrive, after which
        // the adapter holds only the matching store.
        later(4);
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        answer(owner, stores);
        assertEquals("链家观音桥店", ((TextView) owner.findViewById(R.id.tv_chose_store)).getText().toString());
    }

    /**
     * By default the search finds a village that switching to the region row naming 四川 hides. A
     * name with no match can still be taken by tapping the no-data text, which returns the typed
     * text as the village name.
     */
    @Test
    public void job26_aVillageIsFoundInTheChosenRegionOrTypedFreely() {
        OwnerEntrustActivity owner = entrust();
        owner.findViewById(R.id.tv_input_village_name).performClick();
        ChoseVillageActivity village = open(owner, ChoseVillageActivity.class);
        type(village, R.id.et_search, "花园");
        later(1);
        RecyclerView list = village.findViewById(R.id.recycler_view_search_village);
        assertTrue(AppTest.texts(village).contains("沙坪坝花园"));
        village.findViewById(R.id.ll_base_right_img_left).performClick();
        ChoseAreaActivity area = open(village, ChoseAreaActivity.class);
        settle();
        // clickRow scans only the rows attached to the list, so the region row must be on screen
        // once settle returns.
        clickRow(area.findViewById(R.id.chose_area_recycler_view), "四川");
        answer(village, area);
        // The same keyword is typed again after the region changes, so the results come from the
        // new region.
        type(village, R.id.et_search, "花园");
        later(1);
        String texts = AppTest.texts(village);
        assertTrue(texts, texts.contains("四川") && texts.contains("锦江花园") && !texts.contains("沙坪坝花园"));
        type(village, R.id.et_search, "无名新村");
        later(1);
        assertEquals(0, list.getAdapter().getItemCount());
        village.findViewById(R.id.tv_no_data_desc).performClick();
        answer(owner, village);
        assertEquals("无名新村", ((TextView) owner.findViewById(R.id.tv_input_village_name)).getText().toString());
    }

    /**
     * The loop taps rows 0 to 3, and the fourth tap is refused with a toast. Tapping row 0 again
     * drops it and row 3 is then accepted, so rows 1, 2 and 3 end up chosen and the label lists
     * three line names.
     */
    @Test
    public void job27_atMostThreeTrafficLinesAreChosen() {
        PublishHouseActivity publish = publishScreen(agent(AppTest.AGENT_PHONE));
        Fragment rent = page(publish, 0);
        rent.getView().findViewById(R.id.tv_publish_rent_train).performClick();
        ChoseTrafficLineActivity lines = open(publish, ChoseTrafficLineActivity.class);
        settle();
        // Confirming with nothing chosen is refused first.
        lines.findViewById(R.id.ll_base_right_only_text).performClick();
        assertEquals("请选择交通线路！", toast());
        RecyclerView list = lines.findViewById(R.id.chose_traffic_line_recycler_view);
        for (int i = 0; i < 4; i++) {
            click(list, i);
        }
        assertEquals("最多只能选择3条线路！", toast());
        click(list, 0);
        click(list, 3);
        lines.findViewById(R.id.ll_base_right_only_text).performClick();
        answer(publish, lines);
        assertEquals("2号线 3号线 6号线", text(rent, R.id.tv_publish_rent_train).trim());
    }

    /**
     * An empty submit is refused. fill then supplies the common fields, the rental-only lists and
     * one traffic line are chosen, and a floor check is tripped before the submit that succeeds.
     */
    @Test
    public void job28_anAgentPublishesARental() throws Exception {
        PublishHouseActivity publish = publishScreen(agent(newAgent("13700000281")));
        Fragment rent = page(publish, 0);
        rent.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        // The publish action answers only after a delay, so two seconds pass before the toast is
        // read.
        later(2);
        assertEquals("请完善房源资料信息！", toast());
        fill(publish, rent, "江北整租两房", "3200");
        click(rent.getView().findViewById(R.id.recycler_publish_rent_type), 0);
        click(rent.getView().findViewById(R.id.publish_house_rent_pay_recycler), 0);
        click(rent.getView().findViewById(R.id.publish_house_rent_time_recycler), 2);
        rent.getView().findViewById(R.id.tv_publish_rent_train).performClick();
        ChoseTrafficLineActivity lines = open(publish, ChoseTrafficLineActivity.class);
        settle();
        click(lines.findViewById(R.id.chose_traffic_line_recycler_view), 1);
        lines.findViewById(R.id.ll_base_right_only_text).performClick();
        answer(publish, lines);
        // fill typed current floor 5 and top floor 18. Setting the top floor to 2 makes 5 greater
        // than 2, which the form must refuse before 18 is typed back.
        type(rent, R.id.et_house_rent_max_floor, "2");
        rent.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        later(2);
        assertEquals("房源当前楼层大于楼栋总楼层请修改后再试！", toast());
        type(rent, R.id.et_house_rent_max_floor, "18");
        rent.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        later(2);
        settle();
        assertEquals("发布成功", toast());
        assertTrue(publish.isFinishing());
        // The listing is then read from the server through houses, so title, price and line are
        // checked as stored, not only as shown.
        String mine = houses();
        assertTrue(mine, mine.contains("江北整租两房") && mine.contains("3200") && mine.contains("2号线"));
    }

    @Test
    public void job29_anAgentPublishesASale() throws Exception {
        // After the publish screen opens, the tab labelled 出售 is found by its text and its parent
        // view is clicked. The sale form is then page 1 of the pager.
        PublishHouseActivity publish = publishScreen(agent(newAgent("13700000291")));
        ((View) AppTest.find(publish.findViewById(R.id.tab_layout_publish_house), "出售").getParent()).performClick();
        settle();
        Fragment sale = page(publish, 1);
        sale.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        later(2);
        assertEquals("请完善房源资料信息！", toast());
        fill(publish, sale, "南岸三房急售", "168");
        // This option is tapped once, and the stored listing is then expected to carry
        // payment_type 0 and type 2.
        sale.getView().findViewById(R.id.tv_publish_rent_no_fq).performClick();
        sale.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        later(2);
        settle();
        assertEquals("发布成功", toast());
        assertTrue(publish.isFinishing());
        String mine = houses();
        assertTrue(mine, mine.contains("南岸三房急售") && mine.contains("\"payment_type\":0") && mine.contains("\"type\":2"));
    }

    /**
     * Two listings are created through the server first. Deleting the row at position 0 removes
     * the sale and leaves one. The tab behind ll_house_manager_finish then shows none, and the tab
     * behind ll_house_manager_scaling shows a row whose details open with the manager section
     * visible.
     */
    @Test
    public void job30_anAgentSeesDeletesAndAddsListings() {
        String phone = newAgent("13700000301");
        release(phone, 1, "解放碑一室", "2100");
        release(phone, 2, "解放碑两室", "95");
        HouseManagerActivity manager = manager(agent(phone));
        RecyclerView list = manager.findViewById(R.id.house_manager_swipe_refresh_layout);
        String texts = AppTest.texts(manager);
        assertTrue(texts, texts.contains("解放碑一室") && texts.contains("解放碑两室"));
        // Runs pending main-looper tasks before the row's holder is read, so the view inside its
        // swipe menu can be clicked.
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smMenuViewRight).performClick();
        // The delete asks for confirmation. The row count drops only after the dialog's 确定 item is
        // tapped and the reply is settled.
        dialog("确定");
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(AppTest.texts(manager).contains("解放碑两室"));
        manager.findViewById(R.id.ll_house_manager_finish).performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        manager.findViewById(R.id.ll_house_manager_scaling).performClick();
        settle();
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        HouseDetailsActivity details = open(manager, HouseDetailsActivity.class);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_manager_house_details).getVisibility());
        manager.findViewById(R.id.img_house_manager_publish).performClick();
        // open checks that the manager's publish button started the publish screen.
        open(manager, PublishHouseActivity.class);
    }

    /**
     * Three listings are created, and two of them share the keyword 江景. The search screen starts
     * on one filter, and switching the filter through its popup changes both the label and the
     * results.
     */
    @Test
    public void job31_anAgentSearchesTheirListings() {
        String phone = newAgent("13700000311");
        release(phone, 1, "江景一号", "1800");
        release(phone, 2, "江景二号", "120");
        release(phone, 1, "山景三号", "1500");
        HouseManagerActivity manager = manager(agent(phone));
        manager.findViewById(R.id.ll_search_house).performClick();
        HouseManagerSearchActivity search = open(manager, HouseManagerSearchActivity.class);
        TextView label = search.findViewById(R.id.tv_left_show_pop);
        assertEquals("未成交", label.getText().toString());
        // The search field must already have been laid out with a width; a zero from getWidth
        // would fail here.
        assertTrue(search.findViewById(R.id.et_search).getWidth() > 0);
        // A pull-up before any search has answered finds nothing more to load.
        HouseKit.pullUp(search.findViewById(R.id.store_fragment_pull_refresh_layout));
        assertEquals("没有更多数据了！", toast());
        type(search, R.id.et_search, "江景");
        // Four seconds let the typed keyword search run and its reply arrive.
        later(4);
        RecyclerView list = search.findViewById(R.id.search_recycler_view);
        String texts = AppTest.texts(search);
        assertTrue(texts, texts.contains("江景一号") && texts.contains("江景二号") && !texts.contains("山景三号"));
        search.findViewById(R.id.ll_left_show_pop).performClick();
        // getLatestPopupWindow returns the window shown last, so the content view is fetched again
        // after each tap on the label.
        View rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.findViewById(R.id.rl_pop_search_rent).performClick();
        // The row tapped names the filter that the label then shows.
        assertEquals(((TextView) rows.findViewById(R.id.tv_pop_search_rent_house)).getText().toString(), label.getText().toString());
        settle();
        // Under this filter none of the created listings appear. The list is empty, the empty view
        // shows, and the load reply again reports no more data.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_empty).getVisibility());
        assertEquals("没有更多数据了！", toast());
        search.findViewById(R.id.ll_left_show_pop).performClick();
        rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.findViewById(R.id.rl_pop_search_used).performClick();
        assertEquals(((TextView) rows.findViewById(R.id.tv_pop_search_used_house)).getText().toString(), label.getText().toString());
        settle();
        idle();
        // Under the other filter the row at position 1 is opened. Its details need only mention
        // the shared keyword, so either matching listing passes.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.smContentView).performClick();
        HouseDetailsActivity details = open(search, HouseDetailsActivity.class);
        settle();
        assertTrue(AppTest.texts(details).contains("江景"));
    }

    /**
     * One sale and one rental are created. The sale is closed from its details screen and then
     * edited under the other tab. The rental is edited from a details screen built by id, and its
     * stored price_type must stay unchanged.
     */
    @Test
    public void job32_anAgentClosesADealAndEditsAListing() {
        String phone = newAgent("13700000321");
        release(phone, 2, "观音桥四房", "210");
        // Only the rental's id is kept, because its details screen is later built directly from
        // that id.
        String rental = release(phone, 1, "观音桥单间", "900");
        HouseManagerActivity manager = manager(agent(phone));
        RecyclerView list = manager.findViewById(R.id.house_manager_swipe_refresh_layout);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        HouseDetailsActivity details = open(manager, HouseDetailsActivity.class);
        settle();
        // After confirmation this button closes the deal. The details screen then finishes, and
        // the manager's list drops the sale.
        details.findViewById(R.id.tv_replay_chat).performClick();
        dialog("确定");
        settle();
        assertEquals("已成交！", toast());
        assertTrue(details.isFinishing());
        settle();
        String texts = AppTest.texts(manager);
        assertTrue(texts, texts.contains("观音桥单间") && !texts.contains("观音桥四房"));
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        details = open(manager, HouseDetailsActivity.class);
        settle();
        // On the remaining row the same button is refused with a toast, and no dialog is answered.
        details.findViewById(R.id.tv_replay_chat).performClick();
        assertEquals("此房源已成交", toast());

        manager.findViewById(R.id.ll_house_manager_scaling).performClick();
        settle();
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        details = open(manager, HouseDetailsActivity.class);
        settle();
        details.findViewById(R.id.rl_update_house_info).performClick();
        PublishHouseActivity publish = open(details, PublishHouseActivity.class);
        later(2);
        settle();
        // Editing the sale opens the publish screen with the pager already on page 1, and the sale
        // form is filled from the stored listing.
        assertEquals(1, ((android.support.v4.view.ViewPager) publish.findViewById(R.id.viewpager_publish_house)).getCurrentItem());
        Fragment sale = page(publish, 1);
        assertEquals("观音桥四房", text(sale, R.id.et_house_rent_title));
        sale.getView().findViewById(R.id.tv_house_renovation_type).performClick();
        popupSure();
        // Only the renovation choice and the price change. The stored listing must then show price
        // 199, read back through houses.
        type(sale, R.id.et_scale_price, "199");
        sale.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        later(2);
        settle();
        assertEquals("修改成功", toast());
        String mine = houses();
        assertTrue(mine, mine.contains("\"price\":199"));

        // The rental, paid yearly, keeps its pay option through an edit.
        details = Robolectric.buildActivity(HouseDetailsActivity.class, new Intent().putExtra("house_id", rental).putExtra("bottom_type", 1)).setup().get();
        settle();
        details.findViewById(R.id.rl_update_house_info).performClick();
        publish = open(details, PublishHouseActivity.class);
        later(2);
        Fragment rent = page(publish, 0);
        rent.getView().findViewById(R.id.tv_house_renovation_type).performClick();
        popupSure();
        rent.getView().findViewById(R.id.tv_publish_rent_action).performClick();
        later(2);
        assertEquals("修改成功", toast());
        mine = houses();
        assertTrue(mine, mine.contains("\"price_type\":3"));
    }

    // ---- the screens as a user reaches them

    /** A user logs in, opens Home's 业主委托 and picks 我要出租. */
    private static OwnerEntrustActivity entrust() {
        AppTest.login(true, AppTest.USER_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 3 of the home list opens a dialog, and its 我要出租 item starts the entrust screen.
        click(main.findViewById(R.id.home_recycler_view), 3);
        dialog("我要出租");
        OwnerEntrustActivity owner = open(main, OwnerEntrustActivity.class);
        settle();
        return owner;
    }

    /** The agent opens Mine and its 房源管理. */
    private static HouseManagerActivity manager(MainActivity main) {
        main.findViewById(R.id.tv_main_tab_mine).performClick();
        settle();
        click(main.findViewById(R.id.mine_recycler_agent_center), 0);
        HouseManagerActivity manager = open(main, HouseManagerActivity.class);
        settle();
        return manager;
    }

    /**
     * Reaches the publish screen the way an agent does: Mine, then 房源管理, then the publish button.
     * It returns once the screen has settled.
     */
    private static PublishHouseActivity publishScreen(MainActivity main) {
        HouseManagerActivity manager = manager(main);
        manager.findViewById(R.id.img_house_manager_publish).performClick();
        PublishHouseActivity publish = open(manager, PublishHouseActivity.class);
        settle();
        return publish;
    }

    private static MainActivity agent(String phone) {
        // Logs in with the false flag that the agent tests use. Each call builds a new main screen
        // for that account.
        AppTest.login(false, phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Everything of the form but the kind's own choices: two photos, the title, 住宅, 阳光小区, sizes, floors, 南, furniture, 精装, price. */
    private static void fill(PublishHouseActivity publish, Fragment form, String title, String price) throws Exception {
        View root = form.getView();
        click(root.findViewById(R.id.fragment_publish_house_recycler_upload_img), 0);
        pick(publish, 2);
        type(form, R.id.et_house_rent_title, title);
        click(root.findViewById(R.id.publish_house_style_house_type), 0);
        root.findViewById(R.id.tv_jump_to_chose_village).performClick();
        ChoseVillageActivity village = open(publish, ChoseVillageActivity.class);
        type(village, R.id.et_search, "阳光");
        later(1);
        click(village.findViewById(R.id.recycler_view_search_village), 0);
        answer(publish, village);
        // numbers and ids are parallel arrays typed pairwise by index: area 89, rooms 2, hall 1,
        // toilet 1, kitchen 1, current floor 5 and top floor 18.
        String[] numbers = {"89", "2", "1", "1", "1", "5", "18"};
        int[] ids = {R.id.et_house_rent_area, R.id.et_house_rent_room, R.id.et_house_rent_hall, R.id.et_house_rent_toilet,
                R.id.et_house_rent_kitchen, R.id.et_house_rent_current_floor, R.id.et_house_rent_max_floor};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], numbers[i]);
        }
        // Only the sale form has et_scale_price. In the rental form the lookup gives null, and the
        // price goes into et_house_rent_price instead.
        type(form, root.findViewById(R.id.et_scale_price) != null ? R.id.et_scale_price : R.id.et_house_rent_price, price);
        click(root.findViewById(R.id.house_chose_recycler_orientation), 2);
        // Config rows 3 and 9 are both tapped, each one toggled once.
        click(root.findViewById(R.id.house_chose_recycler_config), 3);
        click(root.findViewById(R.id.house_chose_recycler_config), 9);
        root.findViewById(R.id.tv_house_renovation_type).performClick();
        popupSure();
    }

    // ---- the server's side: new agents and their listings

    private static JSONObject post(String path, String... form) {
        // form is read as name/value pairs, so it must have an even length. With an odd count,
        // form[i + 1] runs past the end and throws before any request is sent.
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The header carries the token stored under user_token, so the call acts for whoever
        // AppTest.login signed in last.
        Request request = new Request.Builder().url(AppTest.host() + path).post(body.build())
                .header("authorization", PerfHelper.getStringData("user_token")).build();
        // The call runs synchronously on the app's own OkHttp client, and any reply code other
        // than 200 fails with the whole reply as the message. That AssertionError is an Error
        // rather than an Exception, so it passes through unchanged. IO and JSON failures are
        // wrapped in a new AssertionError.
        try (Response response = OkHttpUtils.getOkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            assertEquals(reply.toString(), 200, reply.getInt("code"));
            return reply;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an agent of store 7 (成都) with this phone, as job 4's screens do. */
    private static String newAgent(String phone) {
        // The SMS endpoint returns the code in its reply, and it is passed straight to register.
        // The three calls must run in this order.
        String code = post("/api/index/sendSms", "phone", phone, "is_use", "2").optJSONObject("data").optString("sms_code");
        post("/api/agent/register", "phone", phone, "password", AppTest.PASSWORD, "code", code);
        post("/api/agent/agentData", "phone", phone, "password", AppTest.PASSWORD, "user_name", "新经纪人", "nick_name", "新经纪人",
                "card_number", "510101199001011234", "store_id", "7");
        // Returning the phone lets calls be chained, as in agent(newAgent(phone)).
        return phone;
    }

    /** A listing of the agent's, as the publish form sends it. */
    /** A listing as the form sends it; a rental is paid yearly (pay option 3). Returns its id. */
    private static String release(String phone, int type, String title, String price) {
        // Logs in as that agent first, so post sends their token. This also leaves that agent
        // signed in for the screens built afterwards.
        AppTest.login(false, phone);
        // A type of 1 goes to the rental endpoint, and any other value goes to the sale endpoint.
        // Every other field is fixed, including price_type 3, which job 32 checks survives an
        // edit.
        return post(type == 1 ? "/api/agent/releaseRentHouse" : "/api/agent/releasePayHouse", "house_name", title, "village_id", "12",
                "house_area", "70", "price", price, "house_type", "1", "house_room", "2", "house_hall", "1", "house_storey", "3",
                "house_storey_max", "20", "house_orientation_id", "3", "house_banner", "[]", "renovation_type", "2", "price_type", "3")
                .optJSONObject("data").optString("id");
    }

    /** The signed-in agent's listings as the server holds them. */
    private static String houses() {
        // Only page 1 is fetched. The data object comes back as raw JSON text, so callers check
        // fields by substring, such as "\"price\":199".
        return post("/api/agent/isDealAgentHouse", "page", "1").optJSONObject("data").toString();
    }

    // ---- how a user works the screens

    /** The screen the caller started last, built as the system builds it. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the caller's queue, so each started
        // screen is opened once. If nothing was started the intent is null and the call fails.
        // setup takes the new screen through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the closed screen's result back to the screen that started it for one. */
    static void answer(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The pending for-result request is consumed here. Its intent routes the finished screen's
        // code and data back to the caller's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The picker: the user chooses the gallery and confirms n new image files there. */
    static void pick(Activity caller, int n) throws Exception {
        // The picker first shows a chooser dialog, and its item at position 1 is tapped.
        ImageSelectorActivity picker = open(caller, ImageSelectorActivity.class);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each file is a fresh temp file in the app's cache directory. Only the bytes written
            // below go into it, enough for its path to exist.
            File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            }
            paths.add(file.getPath());
        }
        // The chosen paths reach the picker as a broadcast carrying this action and filter extra.
        // idle delivers it on the main looper before answer collects the picker's result.
        Intent selected = new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
        selected.putExtra("filter", "futil.intent.action.MEDIA_SELECTED");
        selected.putStringArrayListExtra("intent_data", paths);
        RuntimeEnvironment.getApplication().sendBroadcast(selected);
        idle();
        answer(caller, picker);
    }

    static Fragment page(PublishHouseActivity publish, int index) {
        // FragmentPagerAdapter tags each page it creates with this pattern of pager view id and
        // index. The lookup therefore returns null for a page not yet created.
        return publish.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_publish_house + ":" + index);
    }

    static void click(View list, int position) {
        // settle runs before the lookup so the list can bind its rows.
        // findViewHolderForAdapterPosition finds only laid-out rows, so an off-screen position
        // gives null and the click throws.
        settle();
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static void clickRow(View list, String text) {
        settle();
        // Every attached child that contains the text is clicked, not only the first. Rows not
        // attached to the list are not searched.
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            if (AppTest.find(((RecyclerView) list).getChildAt(i), text) != null) {
                ((RecyclerView) list).getChildAt(i).performClick();
            }
        }
        settle();
    }

    /**
     * setText fires any text watchers on the field, which is how typed searches get started.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Taps the item of the dialog that shows. */
    static void dialog(String item) {
        // Idling before the lookup makes sure the dialog shown by the last click exists. Idling
        // after the tap runs the work its click posted.
        idle();
        AppTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        idle();
    }

    /** Confirms the wheel popup that shows, at its first items. */
    static void popupSure() {
        settle();
        // btnSure in the latest popup window confirms whatever the wheels currently hold.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSure).performClick();
        idle();
    }

    static String toast() {
        // Lets a toast posted to the main looper show before AppTest reads the latest one.
        idle();
        return AppTest.toast();
    }

    /** Time passes (debounced searches, delayed checks), then the requests it started are answered. */
    static void later(int seconds) {
        // idleFor moves the main-looper clock forward and runs every task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    static void idle() {
        // Runs only the tasks due now, without moving the clock, so delayed work stays queued
        // until later is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
