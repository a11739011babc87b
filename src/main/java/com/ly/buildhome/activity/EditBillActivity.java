/*
 * Shows an account-rebinding form for a loan holder, prefilled from a UserLoanModel passed in the
 * "bean" extra, and lets the user pick a bank and a cross-bank flag. Clicks go through things: the
 * bank row opens ApplyBankChoseActivity, whose choice returns later as a MessageEvent handled in
 * onMessageEvent, and the flag row opens a bottom popup. CommonPopupWindow calls back getChildView
 * with the popup's inflated layout, where the wheel and confirm button are wired. Two fields carry
 * state between these paths: bankNo, set by the event and checked on apply, and gjjLoanRate, the
 * flag index kept between popup openings.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.widget.FTextView;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.bank.BankDotModel;
import com.ly.buildhome.model.bank.loan.UserLoanModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.VerCodeCount;

import java.util.ArrayList;

@ContentView(R.layout.act_editbill)
public class EditBillActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    @ViewID(R.id.get_yzm)
    TextView get_yzm;
    @ViewID(R.id.eb_txt8)
    EditText eb_txt8;
    @ViewID(R.id.eb_txt10)
    TextView eb_txt10;
    @ViewID(R.id.base_view)
    LinearLayout base_view;
    @ViewID(R.id.eb_txt1)
    TextView eb_txt1;//姓名
    @ViewID(R.id.eb_txt2)
    TextView eb_txt2;//性别
    @ViewID(R.id.eb_txt3)
    TextView eb_txt3;//身份证号
    @ViewID(R.id.eb_txt4)
    TextView eb_txt4;//有效期
    @ViewID(R.id.eb_txt5)
    TextView eb_txt5;//手机号
    @ViewID(R.id.eb_txt6)
    TextView eb_txt6;
    @ViewID(R.id.eb_txt7)
    TextView eb_txt7;//账号
    @ViewID(R.id.eb_txt9)
    TextView eb_txt9;//跨行标志
    /**
     * The popup created most recently; showGjjLoanRate checks it so a second one is not stacked on
     * top, and the confirm button dismisses it.
     */
    CommonPopupWindow popupWindow;
    VerCodeCount mVerCodeCount;
    /**
     * Choices shown in the cross-bank wheel; gjjLoanRate stores an index into this array, so index
     * 0 is "行内卡" and 1 is "行外卡".
     */
    private String[] gjjDesc = {"行内卡", "行外卡"};
    /**
     * Index of the last confirmed cross-bank choice; it starts at 0 and sets the wheel's position
     * each time the popup opens.
     */
    int gjjLoanRate = 0;
    UserLoanModel userLoanModel;
    /**
     * Bank code of the chosen bank; the empty string means none chosen yet, which the apply check
     * relies on.
     */
    String bankNo = "";

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.tv_apply:
                // The eb_txt8 input is checked before the bank, and its own hint becomes the toast
                // text, so one tap shows at most one message.
                if (eb_txt8.getText().toString().equals(""))
                    showToast(eb_txt8.getHint().toString());
                else if (bankNo.equals("")) {
                    showToast("请选择新绑定账号开户银行");
                }
                break;
            case R.id.eb_txt10:
                // The chosen bank does not come back as an activity result but as a MessageEvent
                // handled in onMessageEvent.
                startActivity(new Intent(this, ApplyBankChoseActivity.class));
                break;
            case R.id.eb_txt9:
                showGjjLoanRate();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // If the extra is missing, userLoanModel stays null and initView leaves the text views as
        // the layout set them.
        if (getIntent().getSerializableExtra("bean") != null) {
            userLoanModel = (UserLoanModel) getIntent().getSerializableExtra("bean");
        }
        initView();
    }

    public void initView() {
        if (userLoanModel != null) {
            // A non-null model is expected to carry a non-null zs_user, since every line below
            // dereferences getZs_user() without a check.
            eb_txt1.setText(userLoanModel.getZs_user().getCustomerName());
            eb_txt3.setText(userLoanModel.getZs_user().getCertNo());
            eb_txt4.setText(userLoanModel.getZs_user().getExpirationDate());
            eb_txt5.setText(userLoanModel.getZs_user().getMobileNo());
            // Only the card number and account number are null-checked; when either is null its
            // view keeps its previous text.
            if (userLoanModel.getEcardNo() != null) {
                eb_txt6.setText(userLoanModel.getEcardNo());
            }
            if (userLoanModel.getZs_user().getAccNo() != null) {
                eb_txt7.setText(userLoanModel.getZs_user().getAccNo());
            }

        }
        mVerCodeCount = new VerCodeCount(get_yzm);
        get_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        // After the base handling, only events with code 3014 are used; their object is cast to
        // BankDotModel, its name is shown and its code kept in bankNo for the apply check.
        super.onMessageEvent(event);
        if (event.code == 3014) {
            BankDotModel bankDotModel = (BankDotModel) event.object;
            eb_txt10.setText(bankDotModel.getBank_name());
            bankNo = bankDotModel.getBank_code();
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            // Runs for the layout that showGjjLoanRate passes to the builder, building the wheel
            // from gjjDesc and wiring the confirm button.
            case R.layout.pop_financial_calculation_gjj_loan_rate:
                FTextView tvTitle = (FTextView) view.findViewById(R.id.tvTitle);
                tvTitle.setText("跨行标志");
                final ArrayList<String> gjjList = new ArrayList<String>();
                gjjList.clear();
                for (int i = 0; i < gjjDesc.length; i++) {
                    gjjList.add(gjjDesc[i]);
                }
                final WheelView wheelViewGjjRate;
                wheelViewGjjRate = (WheelView) view.findViewById(R.id.gjj_loan_rate_wheel_view_1);
                wheelViewGjjRate.setCyclic(false);
                // Restores the last confirmed choice; for example, after "行外卡" was confirmed,
                // gjjLoanRate is 1 and the wheel reopens on that entry.
                wheelViewGjjRate.setCurrentItem(gjjLoanRate);
                wheelViewGjjRate.setAdapter(new ArrayWheelAdapter(gjjList));
                view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button writes the choice; closing the popup another way
                        // leaves gjjLoanRate and eb_txt9 unchanged.
                        gjjLoanRate = wheelViewGjjRate.getCurrentItem();
                        eb_txt9.setText(gjjDesc[gjjLoanRate]);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showGjjLoanRate() {
        // A new popup is built only when none exists or the previous one is no longer showing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            // This copy is inflated only to measure its height for the popup size; the builder
            // inflates its own copy from the resource id.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_financial_calculation_gjj_loan_rate, null);
            CommonUtil.measureWidthAndHeight(view);
            popupWindow = new CommonPopupWindow.Builder(getContext())
                    .setView(R.layout.pop_financial_calculation_gjj_loan_rate)
                    .setWidthAndHeight(RadioGroup.LayoutParams.MATCH_PARENT,
                            view.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            // Anchored to the bottom of base_view, with the background dimmed to level 0.5.
            popupWindow.showAtLocation(base_view, Gravity.BOTTOM, 0, 0);
        }
    }

}
