/*
 * Drives the app's loan screens under Robolectric against a running server and checks both what
 * the screens show and what the server stores. Each test logs in through AppTest, then opens
 * screens with open or next; both record the controllers in OPENED so closeScreens can tear them
 * down after every test. The main looper is advanced by settle, search and await so that posted
 * work and network replies land before assertions. Server state is prepared or read directly with
 * post, agent, loans and apply, each of which calls AppTest.login first, so a screen opened
 * afterwards may run as a different account unless the test logs in again.
 */
package com.ly.buildhome.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.HostGeocoder;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.AddressActivity;
import com.ly.buildhome.activity.ApplyBankChoseActivity;
import com.ly.buildhome.activity.ApplyStagesActivity;
import com.ly.buildhome.activity.ApplyUserDataActivity;
import com.ly.buildhome.activity.BankApplyAddressActivity;
import com.ly.buildhome.activity.BankWebActivity;
import com.ly.buildhome.activity.CheckedProgressActivity;
import com.ly.buildhome.activity.ChoseHouseRecouseActivity;
import com.ly.buildhome.activity.CurrentBillActivity;
import com.ly.buildhome.activity.ExamineDetailsActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.LoanApplyResActivity;
import com.ly.buildhome.activity.LoanListActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.MineOrderListActivity;
import com.ly.buildhome.activity.MortgageStagesActivity;
import com.ly.buildhome.activity.MyExamineActivity;
import com.ly.buildhome.activity.UploadCardedActivity;
import com.ly.buildhome.util.PerfHelper;
import com.ly.imagebase.ImageSelectorActivity;
import com.mivovel.ui.activity.GalleryActivity;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.wheel.TimePickerView;

import io.rong.fast.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 39 to 49: loan applications and the bank's part in them, through the app's screens against the server
 * replacement. User 13900000009 (赵六) applies on agent 13800000007's houses 9 and 3; user 13900000003 holds seeded loans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGeocoder.class, HostPdfDocument.class})
public class LoanJobsTest {
    private static final String USER = "13900000009";
    private static final String AGENT = "13800000007";
    // Shared by every test in the class; filled by open and emptied by closeScreens, so it only
    // ever holds the current test's screens.
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    // ---------------------------------------------------------------- jobs

    @Test
    public void loanListShowsTheApplicationsAndOpensTheBill() {
        // An agent account tapping menu row 5 only gets a toast asking to switch to a user login;
        // the same row opens the loan list for a user.
        MainActivity main = mine(false, AppTest.AGENT_PHONE);
        tap(main.findViewById(R.id.mine_recycler_menu), 5);
        assertEquals("请切换到用户登录！", toast());

        main = mine(true, AppTest.USER_PHONE);
        tap(main.findViewById(R.id.mine_recycler_menu), 5);
        LoanListActivity list = next(main, LoanListActivity.class);
        // The status text appears only once the server's list has been bound, so waiting on it
        // avoids reading an empty list.
        await(list, "放款成功");
        String texts = AppTest.texts(list);
        assertTrue(texts, texts.contains("贷款总额：￥30000元") && texts.contains("贷款总额：￥200000元"));
        // The row is found by its amount rather than a fixed index because the order comes from
        // the server.
        int paid = position(list, R.id.recycler_view_loan, "￥30000元");
        tap(list.findViewById(R.id.recycler_view_loan), paid);
        // getNextStartedActivity lets the test inspect the bill intent without opening the bill
        // screen.
        Intent bill = shadowOf(list).getNextStartedActivity();
        assertEquals(CurrentBillActivity.class.getName(), bill.getComponent().getClassName());
        // The default of 0 would only come back if the extra were missing, so 1 proves the tapped
        // loan's id was passed.
        assertEquals(1, bill.getIntExtra("loan_id", 0));
        assertEquals("账单详情", bill.getStringExtra("title"));
    }

    @Test
    public void fillingInAnApplicationSendsItToTheBank() throws Exception {
        // Logging in here makes the house and form screens below run as this user.
        mine(true, USER);
        HouseDetailsActivity house = open(HouseDetailsActivity.class, new Intent().putExtra("house_id", "9"));
        await(house, "申请分期");
        house.findViewById(R.id.rl_apply_states).performClick();
        ApplyUserDataActivity form = next(house, ApplyUserDataActivity.class);
        assertTrue(AppTest.texts(form).contains("赵六"));

        // The count is read from the server before submitting, so the later check proves exactly
        // one loan was added.
        int before = loans(USER).length();
        // With nothing filled in, the first check to fail is the empty ID number.
        form.findViewById(R.id.tv_apply_user_data_submit).performClick();
        assertEquals("身份证号码不能为空！", toast());
        fill(form);
        form.findViewById(R.id.tv_apply_user_data_submit).performClick();
        // fill chose marriage item 1, which the server later stores as married, so the form now
        // demands the spouse's details.
        assertEquals("请输入妻子姓名！", toast());
        type(form, R.id.fet_wife_name, "王芳");
        type(form, R.id.fet_wife_card_no, "500103199202022345");
        type(form, R.id.fet_wife_phone, "13700000001");
        choose(form, R.id.fet_wife_card_type, 0);
        form.findViewById(R.id.tv_apply_user_data_submit).performClick();
        // Submitting posts in the background; the form finishes only after the reply, so the toast
        // is read after that.
        await(form::isFinishing);
        assertEquals("申请提交成功，请等待审核", toast());

        // Index 0 is taken as the newest loan; the house_id check below confirms it is the one
        // just sent.
        JSONObject loan = loans(USER).getJSONObject(0);
        assertEquals(before + 1, loans(USER).length());
        JSONObject zs = loan.getJSONObject("zs_user");
        assertEquals("赵六", zs.getString("customerName"));
        assertEquals("已婚", zs.getJSONObject("marriage").getString("marry"));
        // The residence city picked in fill arrives at the server as a region code, not as the
        // shown name.
        assertEquals("510700", zs.getString("liveCity"));
        assertEquals("316653000029", zs.getString("openBankNo"));
        assertTrue(zs.getString("card_hand").contains("/uploads/"));
        // The three ID photos are sent as three uploads, each in its own field.
        assertTrue(!zs.getString("card_positive").equals(zs.getString("card_side")) && !zs.getString("card_side").equals(zs.getString("card_hand")));
        assertEquals(9, loan.getInt("house_id"));
    }

    @Test
    public void choosingABankBranchBySearch() {
        ApplyUserDataActivity form = form();
        form.findViewById(R.id.apply_bank_tv_chose_bank).performClick();
        ApplyBankChoseActivity bank = next(form, ApplyBankChoseActivity.class);
        // tapRow returns the row's trimmed text, so an exact match means the row shows only the
        // bank's name.
        assertEquals("浙商银行", tapRow(bank, "浙商银行"));
        // A city search with no match empties the list; the next search fills it again.
        search(bank, "火星");
        // rows waits until the shown list has exactly this many entries, here none.
        rows(bank, 0);
        search(bank, "重庆");
        assertEquals("重庆市", tapRow(bank, "重庆市"));
        // After the city is picked the list switches to that city's branches.
        rows(bank, 2);
        search(bank, "不存在的支行");
        // An unmatched branch search is reported by a toast rather than by the row count, so the
        // toast is awaited.
        await(() -> "没有更多数据！".equals(toast()));
        search(bank, "南岸");
        assertEquals("浙商银行重庆南岸支行", tapRow(bank, "南岸"));
        // Picking a branch closes the chooser at once and writes the branch name back into the
        // form.
        assertTrue(bank.isFinishing());
        assertEquals("浙商银行重庆南岸支行", text(form, R.id.apply_bank_tv_chose_bank));
    }

    @Test
    public void choosingTheResidenceCity() {
        ApplyUserDataActivity form = form();
        form.findViewById(R.id.tv_examine_chose_address).performClick();
        BankApplyAddressActivity address = next(form, BankApplyAddressActivity.class);
        // Before any search the list holds the three top-level regions.
        rows(address, 3);
        search(address, "火星");
        // A province search with no match is reported by a toast.
        await(() -> "没有更多数据！".equals(toast()));
        search(address, "四");
        // The one-character filter leaves a single province.
        rows(address, 1);
        tapRow(address, "四川");
        // Tapping the province replaces the list with its cities.
        rows(address, 2);
        search(address, "绵");
        rows(address, 1);
        tapRow(address, "绵阳市");
        await(address::isFinishing);
        // The form shows the province and city joined by a space.
        assertEquals("四川 绵阳市", text(form, R.id.tv_examine_chose_address));
    }

    @Test
    public void uploadingTheIdPhotos() throws Exception {
        ApplyUserDataActivity form = form();
        uploadCards(form);
        assertEquals("已上传", text(form, R.id.apply_bank_tv_upload_img));
    }

    @Test
    public void choosingProvinceCityAndArea() {
        ApplyUserDataActivity form = form();
        form.findViewById(R.id.pop_bank_work_address).performClick();
        // The form starts the area picker for a result with request code 1030; started drains the
        // queue and returns that request.
        ShadowActivity.IntentForResult request = started(form, AddressActivity.class);
        assertEquals(1030, request.requestCode);
        // The picker is built from the very intent the form sent, so it gets the same extras.
        AddressActivity address = open(AddressActivity.class, request.intent);
        tapRow(address, "重庆");
        address.findViewById(R.id.tv_sure_chose_address).performClick();
        // Confirming before an area is chosen is refused with a toast and no result.
        assertEquals("请选择地址区域", toast());
        tapRow(address, "重庆市");
        tapRow(address, "南岸区");
        address.findViewById(R.id.tv_sure_chose_address).performClick();
        assertEquals(200, shadowOf(address).getResultCode());
        Intent result = shadowOf(address).getResultIntent();
        assertEquals("500108", result.getStringExtra("area_id"));
        // The picker was built apart from the form, so its result is handed back by hand as the
        // framework would deliver it.
        shadowOf(form).receiveResult(request.intent, 200, result);
        assertEquals("重庆 重庆市 南岸区", text(form, R.id.pop_bank_work_address));
    }

    @Test
    public void checkingProgressAndSigningTheContract() throws Exception {
        // The loan is created and approved straight through the server so the screens start at the
        // signing stage.
        int id = apply(USER, "9");
        agent("/api/ZsBank/approval", "loca_id", "" + id, "agent_status", "1");
        MainActivity main = mine(true, USER);
        // Menu row 6 also opens the loan list.
        tap(main.findViewById(R.id.mine_recycler_menu), 6);
        LoanListActivity list = next(main, LoanListActivity.class);
        await(list, "合同未签约");
        tap(list.findViewById(R.id.recycler_view_loan), 0);
        CheckedProgressActivity progress = next(list, CheckedProgressActivity.class);
        await(progress, "点击去签约");
        assertTrue(AppTest.texts(progress).contains("合同未签约"));
        // The residence city sent by apply is shown as its raw code.
        assertEquals("500100", text(progress, R.id.tv_examine_chose_address));
        progress.findViewById(R.id.tv_sign_contract).performClick();
        // The web screen is started only after the click's background work, so the test waits for
        // the start.
        await(() -> shadowOf(progress).peekNextStartedActivity() != null);
        BankWebActivity web = next(progress, BankWebActivity.class);
        assertEquals(AppTest.host() + "/sign/contract.html?loan_id=" + id,
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_bank_sign)).getLastLoadedUrl());

        // A fresh progress screen for the same loan shows the next stage and hides the sign
        // button, proving the signing step moved the loan on.
        CheckedProgressActivity again = open(CheckedProgressActivity.class, new Intent().putExtra("loan_id", id));
        await(again, "放款未申请");
        assertEquals(View.GONE, again.findViewById(R.id.tv_sign_contract).getVisibility());
    }

    @Test
    public void requestingTheDisbursementWithDocuments() throws Exception {
        int id = apply(USER, "3");
        agent("/api/ZsBank/approval", "loca_id", "" + id, "agent_status", "1");
        AppTest.login(true, USER);
        // Asking for the contract URL directly as the user advances the loan past signing, as the
        // list status below shows.
        post("/api/ZsBank/getContractUrl", "loan_id", "" + id);
        MainActivity main = mine(true, USER);
        // Row 1 of the settings list also opens the loan list.
        tap(main.findViewById(R.id.mine_recycler_settings), 1);
        LoanListActivity list = next(main, LoanListActivity.class);
        await(list, "放款未申请");
        tap(list.findViewById(R.id.recycler_view_loan), 0);
        LoanApplyResActivity lend = next(list, LoanApplyResActivity.class);
        assertTrue(AppTest.texts(lend).contains("赵六"));

        lend.findViewById(R.id.rl_loan_apply_commit).performClick();
        // Committing before any document is uploaded is refused with a toast.
        assertEquals("请选择委托租赁合同！", toast());
        // Each slot opens the image picker; the contract slot is answered with two pictures, the
        // others with one.
        int[] slots = {R.id.ll_carded_index, R.id.ll_carded_back, R.id.ll_property, R.id.ll_contract, R.id.ll_entrust_contract};
        for (int slot : slots) {
            // Clearing toasts first makes the await below see this slot's upload toast, not the
            // previous slot's.
            ShadowToast.reset();
            lend.findViewById(slot).performClick();
            pick(lend, slot == R.id.ll_contract ? 2 : 1);
            await(() -> "上传成功！".equals(toast()));
        }
        lend.findViewById(R.id.rl_loan_apply_commit).performClick();
        await(() -> "放款成功".equals(toast()));
        JSONObject loan = loans(USER).getJSONObject(0);
        assertEquals(id, loan.getInt("id"));
        // pay_status becomes 1 once the disbursement request succeeds.
        assertEquals(1, loan.getInt("pay_status"));
    }

    @Test
    public void agentReviewsApplications() throws Exception {
        apply(USER, "9");
        // Only the second application's id is kept, because the review list shows newest first and
        // row 0 must be that one.
        int id = apply(USER, "3");
        MainActivity main = mine(false, AGENT);
        tap(main.findViewById(R.id.mine_recycler_agent_center), 1);
        MyExamineActivity examine = next(main, MyExamineActivity.class);
        // The review list loads in the background, so the test waits until both applications are
        // in it.
        await(() -> count(examine.findViewById(R.id.my_examine_recycler_view)) >= 2);
        tap(examine.findViewById(R.id.my_examine_recycler_view), 0);
        Intent details = shadowOf(examine).getNextStartedActivity();
        assertEquals(id, details.getIntExtra("loan_id", 0));
        ExamineDetailsActivity review = open(ExamineDetailsActivity.class, details);
        await(review, "赵六");
        // A second review screen on the same loan is opened before the first acts, so its refusal
        // later hits an already decided loan.
        ExamineDetailsActivity twice = open(ExamineDetailsActivity.class, details);
        review.findViewById(R.id.tv_agree_apply).performClick();
        await(review::isFinishing);
        assertEquals("审核通过，银行已批准贷款", toast());
        twice.findViewById(R.id.tv_refuse_apply).performClick();
        await(() -> "失败".equals(toast()));
        // A failed refusal leaves the review screen open.
        assertTrue(!twice.isFinishing());
    }

    @Test
    public void agentSeesTheLoanOrders() {
        MainActivity main = mine(false, AGENT);
        // Agent-center row 3 opens the loan order list.
        tap(main.findViewById(R.id.mine_recycler_agent_center), 3);
        MineOrderListActivity orders = next(main, MineOrderListActivity.class);
        await(orders, "还有4天到期！");
        String texts = AppTest.texts(orders);
        assertTrue(texts, texts.contains("赵六") && texts.contains("12000元") && texts.contains("90天") && texts.contains("86天"));
        int row = position(orders, R.id.order_list_recycler, "还有4天到期！");
        // The row's item view is needed because the call and chat buttons live inside each row.
        View item = ((RecyclerView) orders.findViewById(R.id.order_list_recycler)).findViewHolderForAdapterPosition(row).itemView;
        item.findViewById(R.id.tv_mine_order_list_take_call).performClick();
        Intent dial = shadowOf(orders).getNextStartedActivity();
        // The call button starts a dial intent carrying the applicant's number rather than placing
        // a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000009", dial.getDataString());
        item.findViewById(R.id.tv_item_order_to_chat).performClick();
        // The chat screen is started after background work, so the test waits for the start before
        // checking its class.
        await(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingACollectedHouseToApply() throws Exception {
        AppTest.login(true, USER);
        // Collecting eight houses makes two pages at five to a page, with houses 9 and 3 collected
        // last and so shown first.
        for (String house : new String[]{"1", "2", "4", "5", "6", "7", "3", "9"}) {
            post("/api/index/userCollectionHouse", "houseId", house);
        }
        mine(true, USER);
        ChoseHouseRecouseActivity chose = open(ChoseHouseRecouseActivity.class, new Intent().putExtra("title", "按揭贷款"));
        await(chose, "白象街一室一厅");
        // Five to a page, newest first: pulled up at its end, the list adds the older ones, each once.
        RecyclerView houses = chose.findViewById(R.id.chose_house_recycler_view);
        // Scrolling to the last row and idling puts the list at its end, which the pull-up needs
        // to load the next page.
        houses.scrollToPosition(count(houses) - 1);
        HouseKit.idle(100);
        HouseKit.pullUp(chose.findViewById(R.id.chose_house_pull_refresh_layout));
        HouseKit.settle();
        // The list is laid out again so rows added by the second page get view holders before
        // their texts are read.
        lay(houses);
        String texts = text(houses);
        // The older house must now be present and the first page's house must appear once, proving
        // the page was appended without repeats.
        assertTrue(texts, texts.contains("南坪精装两房") && texts.indexOf("白象街一室一厅") == texts.lastIndexOf("白象街一室一厅"));
        int row = position(chose, R.id.chose_house_recycler_view, "解放碑江景三房");
        tap(houses, row);
        MortgageStagesActivity mortgage = next(chose, MortgageStagesActivity.class);
        lay(houses);
        // The tapped row shows the checked mark and the next row keeps the unchecked one.
        assertEquals(R.mipmap.img_chose_had_check, mark(houses, row));
        assertEquals(R.mipmap.img_chose_no_check, mark(houses, row + 1));
        assertTrue(AppTest.texts(mortgage).contains("按揭贷款"));
        mortgage.findViewById(R.id.tv_apply_mortgage).performClick();
        // The mortgage screen passes the chosen house's id on to the application screen.
        assertEquals("3", shadowOf(mortgage).getNextStartedActivity().getStringExtra("house_id"));

        // Applying for house 3 and approving it changes what the stages path shows for that house.
        int id = apply(USER, "3");
        agent("/api/ZsBank/approval", "loca_id", "" + id, "agent_status", "1");
        AppTest.login(true, USER);
        ChoseHouseRecouseActivity stages = open(ChoseHouseRecouseActivity.class, new Intent().putExtra("title", "申请分期"));
        await(stages, "解放碑江景三房");
        // For a house with an approved application the stages chooser opens a screen offering the
        // loan's progress.
        tap(stages.findViewById(R.id.chose_house_recycler_view), position(stages, R.id.chose_house_recycler_view, "解放碑江景三房"));
        ApplyStagesActivity apply = next(stages, ApplyStagesActivity.class);
        apply.findViewById(R.id.tv_see_progress).performClick();
        CheckedProgressActivity progress = next(apply, CheckedProgressActivity.class);
        await(progress, "点击去签约");
        progress.findViewById(R.id.tv_sign_contract).performClick();
        await(() -> shadowOf(progress).peekNextStartedActivity() != null);
        // The signing URL passed to the web screen ends with this loan's id.
        assertTrue(next(progress, BankWebActivity.class).getIntent().getStringExtra("sign_url").endsWith("loan_id=" + id));
    }

    // ---------------------------------------------------------------- the form and its choosers

    /** The application form of house 9, opened by a logged-in user as the house details screen opens it. */
    private static ApplyUserDataActivity form() {
        mine(true, USER);
        // The intent carries only the house id, as the house details screen sends it.
        return open(ApplyUserDataActivity.class, new Intent().putExtra("house_id", "9"));
    }

    /** Fills in every field as a married applicant, through the pickers and the screens the form opens. */
    private static void fill(ApplyUserDataActivity form) throws Exception {
        // Fields are filled in screen order; the two ID validity dates use the popups their labels
        // open.
        type(form, R.id.et_ic_card_no, "500103199101012345");
        form.findViewById(R.id.tv_examine_certificates_start).performClick();
        // GregorianCalendar months start at 0, so this is January 1st.
        date(new GregorianCalendar(2015, 0, 1));
        form.findViewById(R.id.tv_examine_certificates_continue).performClick();
        date(new GregorianCalendar(2035, 0, 1));
        // residence city
        form.findViewById(R.id.tv_examine_chose_address).performClick();
        BankApplyAddressActivity live = next(form, BankApplyAddressActivity.class);
        tapRow(live, "四川");
        tapRow(live, "绵阳市");
        // Picking a city closes the residence chooser and writes the city back into the form.
        await(live::isFinishing);
        type(form, R.id.fet_live_address, "涪城区临园路1号");
        // Item 1 of the marriage wheel is the married choice, which makes the form require spouse
        // fields.
        choose(form, R.id.tv_examine_marriage_state, 1);
        choose(form, R.id.tv_examine_education, 1);
        type(form, R.id.fet_work_company_name, "绵阳某科技有限公司");
        // work city
        form.findViewById(R.id.pop_bank_work_address).performClick();
        ShadowActivity.IntentForResult request = started(form, AddressActivity.class);
        AddressActivity address = open(AddressActivity.class, request.intent);
        tapRow(address, "四川");
        tapRow(address, "绵阳市");
        tapRow(address, "涪城区");
        address.findViewById(R.id.tv_sure_chose_address).performClick();
        // The work-area picker's result is handed back by hand, as in choosingProvinceCityAndArea.
        shadowOf(form).receiveResult(request.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        type(form, R.id.fet_work_company_address, "临园路2号");
        choose(form, R.id.pop_bank_work_type, 6);
        choose(form, R.id.pop_bank_work_duty, 0);
        type(form, R.id.fet_work_time, "5");
        type(form, R.id.fet_work_income, "9000");
        choose(form, R.id.ftv_state_tax, 0);
        // bank branch
        form.findViewById(R.id.apply_bank_tv_chose_bank).performClick();
        ApplyBankChoseActivity bank = next(form, ApplyBankChoseActivity.class);
        tapRow(bank, "浙商银行");
        tapRow(bank, "重庆市");
        // The third tap picks the branch, which closes the chooser.
        tapRow(bank, "南岸支行");
        type(form, R.id.apply_bank_et_bank_no, "6222020200556677889");
        type(form, R.id.fet_loan_money, "50000");
        choose(form, R.id.pop_bank_pay_qishu, 1);
        choose(form, R.id.pop_bank_pay_type, 1);
        choose(form, R.id.pop_bank_pay_date, 4);
        type(form, R.id.fet_entrustee_accNo, "6222020200998877665");
        // The ID photos come last, through their own upload screen.
        uploadCards(form);
    }

    private static void uploadCards(ApplyUserDataActivity form) throws Exception {
        form.findViewById(R.id.apply_bank_tv_upload_img).performClick();
        UploadCardedActivity upload = next(form, UploadCardedActivity.class);
        // Each of the three sides opens the image picker in turn and gets one picture.
        for (int side : new int[]{R.id.ll_carded_index, R.id.ll_carded_back, R.id.ll_carded_hand}) {
            upload.findViewById(side).performClick();
            pick(upload, 1);
        }
        upload.findViewById(R.id.tv_upload_carded_action).performClick();
        // Confirming uploads the photos in the background; the screen finishes once that is done.
        await(upload::isFinishing);
    }

    /** Opens the wheel popup of a field, turns the wheel to the item and confirms. */
    private static void choose(Activity form, int field, int item) {
        form.findViewById(field).performClick();
        // Only the most recent popup window is searched, so the field's click must have opened it
        // just before.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (View v : all(popup)) {
            // Every wheel in the popup is set to the same index, so multi-wheel popups get that
            // item on each wheel.
            if (v instanceof WheelView) {
                ((WheelView) v).setCurrentItem(item);
            }
        }
        popup.findViewById(R.id.btnSure).performClick();
    }

    private static void date(GregorianCalendar day) {
        // The date popup must already be open: callers click the date field first.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TimePickerView picker = popup.findViewById(R.id.tpacker);
        picker.setTime(day.getTime());
        picker.findViewById(R.id.btnSure).performClick();
    }

    /** Answers the image picker the screen opened, as the picker does: the camera's photo, or the gallery's pick. */
    private static void pick(Activity caller, int count) throws Exception {
        // The caller started the picker for a result; the same request is used to return the
        // answer.
        ShadowActivity.IntentForResult request = started(caller, ImageSelectorActivity.class);
        ImageSelectorActivity picker = open(ImageSelectorActivity.class, request.intent);
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each picture is a fresh 60 by 40 temporary PNG, so uploads get real image files with
            // distinct paths.
            File png = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
            files.add(png.getAbsolutePath());
        }
        // If the picker opened no gallery it took the camera route, so the first file is handed to
        // it as the taken photo.
        if (started(picker, GalleryActivity.class) == null) {
            picker.onPictureSelected(files.get(0), "image_selector");
        } else {
            // Otherwise the picked files are announced by broadcast the way the gallery does, then
            // the looper runs so the picker receives them.
            Intent selected = new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
            selected.putExtra("filter", "futil.intent.action.MEDIA_SELECTED");
            selected.putStringArrayListExtra("intent_data", files);
            RuntimeEnvironment.getApplication().sendBroadcast(selected);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whatever result the picker set is passed back to the caller's onActivityResult.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The latest screen started for a result (Robolectric keeps one queue for the whole app). */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> cls) {
        // Every pending result-request is drained; the first whose component matches is kept, the
        // rest are dropped, and null comes back when none matches.
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (found == null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) {
                found = r;
            }
        }
        return found;
    }

    private static void search(FragmentActivity screen, String words) {
        EditText box = screen.findViewById(R.id.apply_bank_et_mid_search);
        // Setting the text triggers the screen's own search; nothing is clicked.
        box.setText(words);
        // Four seconds of looper time let delayed search work run, then the remaining tasks and
        // the region lists' one-second answers are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    // ---------------------------------------------------------------- lists in the shown fragment

    private static RecyclerView shownList(FragmentActivity screen) {
        // Among added, visible fragments, the last RecyclerView found wins, so a nested list is
        // preferred over its container.
        RecyclerView list = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                for (View v : all(f.getView())) {
                    if (v instanceof RecyclerView) {
                        list = (RecyclerView) v;
                    }
                }
            }
        }
        return list;
    }

    private static void rows(final FragmentActivity screen, final int n) {
        // settle runs on every poll, since the list's answer is posted with a delay.
        await(() -> {
            settle();
            RecyclerView list = shownList(screen);
            return list != null && count(list) == n;
        });
    }

    /** Taps the first row of the shown list whose texts contain the words; returns the row's text. */
    private static String tapRow(final FragmentActivity screen, final String words) {
        // A one-element array lets the lambda hand back the tapped row's text.
        final String[] hit = new String[1];
        await(() -> {
            settle();
            RecyclerView list = shownList(screen);
            if (list == null) {
                return false;
            }
            // Laying the list out first gives every row a view holder, so rows off screen can be
            // read and tapped.
            lay(list);
            for (int i = 0; i < count(list); i++) {
                String t = text(list.findViewHolderForAdapterPosition(i).itemView);
                if (t.contains(words)) {
                    hit[0] = t.trim();
                    // Only the first matching row is tapped, and returning true stops the wait.
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                    return true;
                }
            }
            return false;
        });
        // Settling after the tap lets the screen's reaction, such as loading the next level, run.
        settle();
        return hit[0];
    }

    private static int position(Activity screen, int listId, String words) {
        RecyclerView list = screen.findViewById(listId);
        lay(list);
        for (int i = 0; i < count(list); i++) {
            if (text(list.findViewHolderForAdapterPosition(i).itemView).contains(words)) {
                return i;
            }
        }
        // A missing row fails the test with the searched words as the message.
        throw new AssertionError(words + " not in the list");
    }

    /** The picture of the row's choice mark. */
    private static int mark(RecyclerView list, int row) {
        ImageView mark = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.img_chose_index);
        // The shadow drawable tells which resource it was made from, so the mark is compared by
        // resource id.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void lay(RecyclerView list) {
        // A fixed 1080-pixel width and an unbounded height let the list lay out all its rows, not
        // just a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static void tap(RecyclerView list, int position) {
        // Settling before layout makes sure rows posted for later are bound before one is tapped.
        settle();
        lay(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // ---------------------------------------------------------------- screens, texts and the server

    /** Logs in, opens the app and its Mine tab, and waits for the account's header. */
    private static MainActivity mine(boolean user, String phone) {
        // Location and permissions are set before login so the main screen's start-up finds them
        // ready.
        AppTest.locateInChongqing();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        AppTest.login(user, phone);
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.tv_main_tab_mine).performClick();
        // The Mine header shows the phone's last four digits, for example "0009" for an 11-digit
        // number ending in 0009.
        AppTest.await(() -> AppTest.texts(main).contains(phone.substring(7)));
        return main;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started screen must be the expected class; otherwise the test fails before opening
        // anything.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and visible, so the screen is fully shown when
        // returned.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** Closes the screens a test opened, so none of them hears the next test's events. */
    @After
    public void closeScreens() {
        // Screens are closed newest first; a screen that throws while closing, for example one
        // already finishing, is skipped.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        OPENED.clear();
    }

    private static void await(final Activity screen, final String words) {
        AppTest.await(() -> AppTest.texts(screen).contains(words));
    }

    private static void await(Callable<Boolean> condition) {
        AppTest.await(condition);
    }

    /** Runs what the screens post for later (the region lists show their answer after a second). */
    private static void settle() {
        // Just over one second, so work the region lists post for one second later has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void type(Activity screen, int id, String words) {
        ((TextView) screen.findViewById(id)).setText(words);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return AppTest.toast();
    }

    private static String text(View view) {
        // Every text in the tree is joined depth-first, one per line, so a row's texts can be
        // searched as one string.
        StringBuilder out = new StringBuilder();
        for (View v : all(view)) {
            if (v instanceof TextView) {
                out.append(((TextView) v).getText()).append('\n');
            }
        }
        return out.toString();
    }

    private static List<View> all(View view) {
        List<View> out = new ArrayList<>();
        // The view itself is included before its children, so a lone TextView yields its own text.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments are taken as name and value pairs, in order.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(AppTest.host() + path)
                .header("authorization", PerfHelper.getStringData("user_token")).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            // Any reply code other than 200 fails the test with the whole reply as the message.
            assertEquals(reply.toString(), 200, reply.getInt("code"));
            return reply;
        }
    }

    private static JSONObject agent(String path, String... kv) throws Exception {
        // The agent's login stays in effect after the call, so tests log the user back in before
        // acting as the user.
        AppTest.login(false, AGENT);
        return post(path, kv);
    }

    private static JSONArray loans(String phone) throws Exception {
        AppTest.login(true, phone);
        // The user's loan list comes back in the reply's data array.
        return post("/api/ZsBank/userLoanList").getJSONArray("data");
    }

    /** An application as the form sends it (job 40), on the house; returns its id. */
    private static int apply(String phone, String house) throws Exception {
        AppTest.login(true, phone);
        // The fields mirror the filled-in form, with the choices given as the codes the form would
        // send.
        post("/api/ZsBank/createUser", "house_id", house, "customerName", "赵六", "certNo", "500103199101012345",
                "mobileNo", phone, "issuedDate", "2015-01-01", "expirationDate", "2035-01-01", "accNo", "6222020200556677889",
                "bankFlag", "1", "openBankName", "浙商银行重庆南岸支行", "openBankNo", "316653000029", "liveCity", "500100",
                "liveAddr", "南岸区南坪东路2号", "companyName", "重庆某公司", "companyAddr", "重庆 重庆市 南岸区南坪", "serviceYear", "5",
                "income", "9000", "marriageStatus", "10", "educationType", "10", "position", "10", "unitKind", "G", "taxType", "1",
                "LoanAmt", "50000", "Term", "6", "RefundDayType", "1", "EntrusteeAccNo", "6222020200998877665");
        // The newest loan is taken to be at index 0 of the user's list.
        return loans(phone).getJSONObject(0).getInt("id");
    }
}
