package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ApplyBankChoseActivity;
import com.ly.buildhome.activity.BillListActivity;
import com.ly.buildhome.activity.CurrentBillActivity;
import com.ly.buildhome.activity.EditBillActivity;
import com.ly.buildhome.activity.FinishHouseActivity;
import com.ly.buildhome.activity.LoanListActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.activity.MyContractActivity;
import com.ly.buildhome.activity.TransactionDetailsActivity;
import com.ly.buildhome.activity.UserContractActivity;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.ly.imagebase.ImageSelectorActivity;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.window.interaction.InteractionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 50 to 55: bills, repayment, the repayment account, applied and accepted houses with their contracts; each
 * from MainActivity's Mine tab as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    /** Job 50: the month's bill, a repayment of the next month's term, and the history row with no history. */
    @Test
    public void currentBillRepaysTheMonthsTerm() throws Exception {
        // A new user on house 1. Menu item 3 opens the current bill of the newest loan.
        newUserWithPaidLoan("1");
        final CurrentBillActivity bill = billFromMine(3, CurrentBillActivity.class);
        await(bill, "当前没有账单");
        click(bill, R.id.img_pay_now);
        // With no bill this month, the pay button opens no confirmation dialog.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof InteractionDialog));
        click(bill, R.id.rl_current_bill_hkls);
        assertEquals("当前无还款历史", toast());
        click(bill, R.id.tv_next_month);
        await(bill, "立即还款");
        // Each of the six terms is 103.60. Six make 621.60 and two make 207.20, which the tests
        // below expect.
        assertEquals("103.60", text(bill, R.id.tv_surplus_pay_value));
        click(bill, R.id.img_pay_now);
        confirm("确认向银行提交提前还款申请？");
        await(bill, "已还款");
        assertEquals("还款成功", toast());
        click(bill, R.id.tv_next_month);
        await(bill, "立即还款");
    }

    /** Job 50's overdue branch: the seeded loan's first term fell due 15 days ago; paying it sends the user to staff. */
    @Test
    public void overdueBillSendsTheUserToStaff() {
        AppTest.login(true, AppTest.USER_PHONE);
        LoanListActivity loans = next(fromMine(3), LoanListActivity.class);
        RecyclerView rows = (RecyclerView) loans.findViewById(R.id.recycler_view_loan);
        AppTest.await(() -> rows.getAdapter().getItemCount() >= 2);
        clickRow(rows, rows.getAdapter().getItemCount() - 1);
        CurrentBillActivity bill = next(loans, CurrentBillActivity.class);
        // Going 45 days back and then one month on lands about 15 days ago. When that falls in the
        // previous month, the screen is stepped back to it.
        LocalDate today = LocalDate.now(), due = today.minusDays(45).plusMonths(1);
        if (due.getMonthValue() != today.getMonthValue()) {
            // The layout already reads 立即还款; the month's own answer must be in before the next, or it lands last.
            HouseKit.settle();
            click(bill, R.id.tv_pre_month);
        }
        await(bill, "逾期立即还款");
        click(bill, R.id.img_pay_now);
        confirm("您已逾期，请联系线下工作人员！联系人：李华，联系方式：13800000000");
    }

    /** Job 51: the six terms by year (paid out today, they reach into the next year at most), the total, early payoff. */
    @Test
    public void instalmentBillByYearAndEarlyPayoff() throws Exception {
        newUserWithPaidLoan("1");
        final BillListActivity bills = billFromMine(4, BillListActivity.class);
        final RecyclerView rows = (RecyclerView) bills.findViewById(R.id.bill_list_recycler_view);
        await(bills, "621.60");
        // The year's list answers apart from the total; a late one would overwrite the year chosen next.
        HouseKit.settle();
        // Paid out today, the six terms split between this year and at most the next. The count
        // for next year is 6 minus this year's count.
        int year = Integer.parseInt(Tools.getCurrentYear());
        click(bills, R.id.tv_pre_year);
        showsYear(bills, year - 1);
        // The year before the payout holds no terms, so the empty view shows.
        assertEquals(View.VISIBLE, bills.findViewById(R.id.view_empty_collect).getVisibility());
        click(bills, R.id.tv_next_year);
        showsYear(bills, year);
        int thisYear = rows.getAdapter().getItemCount();
        if (thisYear < 6) {
            click(bills, R.id.tv_next_year);
            showsYear(bills, year + 1);
            assertEquals(6 - thisYear, rows.getAdapter().getItemCount());
        }
        await(bills, "第6期\n103.60\n未出账");
        click(bills, R.id.tv_before_payment);
        confirm("确认向银行提交提前还款申请？");
        AppTest.await(() -> "提前还款成功".equals(toast()));
        // The list is reloaded by pull-to-refresh, which shows the paid sixth term.
        AppTest.pullDown(bills.findViewById(R.id.red_envelopes_pull_refresh_layout));
        await(bills, "第6期\n103.60\n已还款");
    }

    /** Job 52: two terms repaid; the bill's totals and its 还款历史 row with the paid terms under their year. */
    @Test
    public void repaymentHistoryListsThePaidTerms() throws Exception {
        String loanId = newUserWithPaidLoan("4");
        String token = PerfHelper.getStringData("user_token");
        // Terms 1 and 2 are repaid straight through the server with the user's token, before the
        // bill screen is opened.
        post("/api/ZsBank/repaymentMoeny", token, "loan_id", loanId, "term_no", "1");
        post("/api/ZsBank/repaymentMoeny", token, "loan_id", loanId, "term_no", "2");
        CurrentBillActivity bill = billFromMine(3, CurrentBillActivity.class);
        await(bill, "2条记录");
        assertEquals("207.20", text(bill, R.id.tv_current_payed));
        click(bill, R.id.rl_current_bill_hkls);
        TransactionDetailsActivity history = next(bill, TransactionDetailsActivity.class);
        await(history, "还款历史\n" + Tools.getCurrentYear() + "年\n2期账单已还清\n103.60\n1期账单已还清\n103.60\n");
    }

    /** Job 53: the holder's data, the checks (no account, no bank), 跨行标志 and a bank chosen on job 41's screen. */
    @Test
    public void changeRepaymentAccountChecksItsFields() throws Exception {
        newUserWithPaidLoan("4");
        CurrentBillActivity bill = billFromMine(3, CurrentBillActivity.class);
        // The account entered at loan creation, masked.
        await(bill, "6222020****56677889");
        click(bill, R.id.edit_account);
        EditBillActivity edit = next(bill, EditBillActivity.class);
        assertEquals("赵六", text(edit, R.id.eb_txt1));
        assertEquals("6222020200556677889", text(edit, R.id.eb_txt7));
        click(edit, R.id.tv_apply);
        assertEquals("请输入新绑定账号", toast());
        ((TextView) edit.findViewById(R.id.eb_txt8)).setText("6222020200001112223");
        click(edit, R.id.tv_apply);
        assertEquals("请选择新绑定账号开户银行", toast());
        click(edit, R.id.eb_txt9);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.gjj_loan_rate_wheel_view_1)).setCurrentItem(1);
        popup.findViewById(R.id.btnSure).performClick();
        assertEquals("行外卡", text(edit, R.id.eb_txt9));
        click(edit, R.id.eb_txt10);
        ApplyBankChoseActivity banks = next(edit, ApplyBankChoseActivity.class);
        // Each pick pushes a new fragment, so the first row of the newest one is tapped three
        // times. The third pick finishes the screen.
        for (int step = 0; step < 3; step++) {
            List<Fragment> shown = banks.getSupportFragmentManager().getFragments();
            clickRow((RecyclerView) shown.get(shown.size() - 1).getView().findViewById(R.id.chose_bank_recycler_view), 0);
        }
        assertTrue(banks.isFinishing());
        assertEquals("浙商银行重庆分行营业部", text(edit, R.id.eb_txt10));
        ShadowToast.reset();
        click(edit, R.id.tv_apply);
        // Once a bank and an account are filled in, applying gives no check toast.
        assertEquals("", toast());
    }

    /** Job 54: the seeded user's applied houses (oldest last: loan 1 on house 1 with two contracts, loan 2 on house 4 with none). */
    @Test
    public void userSeesTheContractsOfAnAppliedHouse() {
        AppTest.login(true, AppTest.USER_PHONE);
        FinishHouseActivity houses = next(fromMine(2), FinishHouseActivity.class);
        await(houses, "我申请的房源");
        RecyclerView rows = (RecyclerView) houses.findViewById(R.id.my_examine_recycler_view);
        AppTest.await(() -> rows.getAdapter().getItemCount() >= 2);
        int last = rows.getAdapter().getItemCount() - 1;
        // Rows run oldest last. last - 1 is loan 2 on house 4, which has no contracts, and last is
        // loan 1 with one contract in each of two grids.
        clickRow(rows, last - 1);
        UserContractActivity none = next(houses, UserContractActivity.class);
        // Counting starts only after the loading dialog has closed. Before that, an empty grid
        // proves nothing.
        AppTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, grid(none, R.id.contract_rent_recycler) + grid(none, R.id.contract_month_pay_recycler));
        clickRow(rows, last);
        final UserContractActivity contracts = next(houses, UserContractActivity.class);
        AppTest.await(() -> grid(contracts, R.id.contract_rent_recycler) == 1 && grid(contracts, R.id.contract_month_pay_recycler) == 1);
        assertEquals(0, grid(contracts, R.id.contract_used_pay_recycler));
        clickRow((RecyclerView) contracts.findViewById(R.id.contract_month_pay_recycler), 0);
        GalleryPreviewActivity preview = next(contracts, GalleryPreviewActivity.class);
        GalleryConfig shown = preview.getIntent().getParcelableExtra("intent_data");
        assertTrue(shown.getData().toString().contains("/static/contract_divid_1.png"));
    }

    /** Job 55: the agent's newest accepted house; a cancelled pick uploads nothing, two picked images upload, one is deleted. */
    @Test
    public void agentUploadsAndDeletesContracts() throws Exception {
        newUserWithPaidLoan("1");
        // The agent logs in after the new loan is accepted, so that house is the newest row, at 0.
        AppTest.login(false, AppTest.AGENT_PHONE);
        FinishHouseActivity houses = next(fromMine(2), FinishHouseActivity.class);
        await(houses, "我受理的房源");
        await(houses, "南坪精装两房");
        clickRow((RecyclerView) houses.findViewById(R.id.my_examine_recycler_view), 0);
        final MyContractActivity contracts = next(houses, MyContractActivity.class);
        AppTest.await(() -> grid(contracts, R.id.contract_rent_recycler) >= 2 && grid(contracts, R.id.contract_month_pay_recycler) >= 2);
        final RecyclerView used = (RecyclerView) contracts.findViewById(R.id.contract_used_pay_recycler);
        final int before = used.getAdapter().getItemCount();
        clickRow(used, before - 1);
        // A cancelled pick adds no contract.
        shadowOf(contracts).receiveResult(shadowOf(contracts).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, used.getAdapter().getItemCount());

        clickRow(used, before - 1);
        Intent request = shadowOf(contracts).getNextStartedActivityForResult().intent;
        // The picker is built from the screen's own request. Item 1 of its dialog is chosen, and
        // the broadcast then delivers two paths as the selection. Idling hands that broadcast over
        // before the result is read.
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, request).setup().get();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent selected = new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
        selected.putExtra("filter", "futil.intent.action.MEDIA_SELECTED");
        selected.putStringArrayListExtra("intent_data", new ArrayList<>(Arrays.asList(image("contract1"), image("contract2"))));
        RuntimeEnvironment.getApplication().sendBroadcast(selected);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(contracts).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTest.await(() -> used.getAdapter().getItemCount() == before + 2);

        // Edit mode shows the delete button on each contract. The label then reads 完成.
        click(contracts, R.id.ll_base_right_only_text);
        assertEquals("完成", text(contracts, R.id.tv_base_right_only_text));
        AppTest.await(() -> used.findViewHolderForAdapterPosition(0) != null);
        used.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_contract_del).performClick();
        confirm("确认删除此合同信息？");
        AppTest.await(() -> used.getAdapter().getItemCount() == before + 1);
    }

    private static String image(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        // Eight bytes with no pixel data. Only the path of an existing .png file is handed on.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        return file.getAbsolutePath();
    }

    private static int grid(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static void showsYear(final Activity bills, final int year) {
        AppTest.await(() -> text(bills, R.id.tv_current_year).equals(year + "年"));
    }

    private static void await(final Activity activity, final String text) {
        AppTest.await(() -> AppTest.texts(activity).contains(text));
    }

    /**
     * Unlike AccountJobsTest.click, this neither checks that the view is shown nor checks its
     * size. It idles the looper so the effects of the tap have run.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return AppTest.toast();
    }

    private static void confirm(String message) {
        InteractionDialog dialog = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, dialog.getMessage().getText().toString());
        dialog.getBtnLeft().performClick();
    }

    /**
     * Only the very next started screen is taken. It must be of the class, since nothing is
     * skipped here.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until the row exists and is bound, so its item view can be tapped.
     */
    private static void clickRow(final RecyclerView list, final int position) {
        AppTest.await(() -> list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Mine tab's menu item at pos (2 我的合同, 3 当期账单, 4 分期账单). */
    private static Activity fromMine(int pos) {
        // A fresh launcher for each call. The row positions are listed above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_tab_mine);
        clickRow((RecyclerView) main.findViewById(R.id.mine_recycler_menu), pos);
        return main;
    }

    /** Mine → 当期账单 or 分期账单 → the application list → its first (newest) row. */
    private static <T extends Activity> T billFromMine(int pos, Class<T> cls) {
        LoanListActivity loans = next(fromMine(pos), LoanListActivity.class);
        clickRow((RecyclerView) loans.findViewById(R.id.recycler_view_loan), 0);
        return next(loans, cls);
    }

    /** A user registered just now whose 6-month loan of 600 yuan on the house the bank paid out today; the app logs in. */
    private static String newUserWithPaidLoan(String houseId) throws Exception {
        // The same 137 plus eight-digit scheme as AccountJobsTest.freshPhone.
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        String code = post("/api/index/sendSms", null, "phone", phone, "is_use", "1").getJSONObject("data").optString("sms_code");
        post("/api/user/register", null, "phone", phone, "password", AppTest.PASSWORD, "code", code);
        AppTest.login(true, phone);
        String user = PerfHelper.getStringData("user_token");
        post("/api/ZsBank/createUser", user, "house_id", houseId, "customerName", "赵六", "certNo", "500103199201011236",
                "mobileNo", phone, "accNo", "6222020200556677889", "openBankNo", "316653000011", "openBankName", "浙商银行重庆分行营业部",
                "liveCity", "500100", "expirationDate", "2036-01-01", "LoanAmt", "600", "Term", "6", "RefundDayType", "1",
                "EntrusteeAccNo", "6222020200998877665");
        // The new user's only loan is row 0.
        String loanId = "" + post("/api/ZsBank/userLoanList", user).getJSONArray("data").getJSONObject(0).getInt("id");
        // The seeded agent approves the loan. The user then fetches the contract and applies for
        // payout with placeholder PDFs, and finally the app logs back in as the user.
        AppTest.login(false, AppTest.AGENT_PHONE);
        post("/api/ZsBank/approval", PerfHelper.getStringData("user_token"), "loca_id", loanId, "agent_status", "1");
        post("/api/ZsBank/getContractUrl", user, "loan_id", loanId);
        post("/api/ZsBank/ApplyLend", user, "loan_id", loanId, "house_roperty_pdf", "a.pdf", "landlord_pdf", "b.pdf",
                "landlord_side_pdf", "c.pdf", "contract_pdf", "d.pdf", "entrust_contract_pdf", "e.pdf");
        AppTest.login(true, phone);
        return loanId;
    }

    /**
     * The token goes in the authorization header only when it is not null. Unlike
     * AccountJobsTest.post, this returns the whole reply rather than its data.
     */
    private static JSONObject post(String path, String token, String... kv) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) {
                form.add(kv[i], kv[i + 1]);
            }
            Request.Builder request = new Request.Builder().url(AppTest.host() + path).post(form.build());
            if (token != null) {
                request.header("authorization", token);
            }
            try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                assertEquals(path + ": " + json, 200, json.getInt("code"));
                return json;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
