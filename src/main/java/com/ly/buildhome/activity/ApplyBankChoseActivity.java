/*
 * Runs a three-step picker of bank, then city, then branch, each step a fragment pushed onto
 * listFragment at index 0, 1 or 2, with preIndex marking the one shown. Search text goes to the
 * fragments as event 3012, together with the current step index. It is sent either on the keyboard
 * action or 4000 ms after the last edit. A fragment reports a pick as event 3013: the activity
 * stores the name and pushes the next step, or at the last step re-posts the picked object as 3014
 * and finishes. Back pops the top fragment.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.fragment.bank.BankCityFragment;
import com.ly.buildhome.fragment.bank.BankDotFragment;
import com.ly.buildhome.fragment.bank.BankFragment;
import com.ly.buildhome.model.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择银行
 */
@ContentView(R.layout.activity_apply_bank)
public class ApplyBankChoseActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @ViewID(R.id.apply_bank_et_mid_search)
    EditText etSearch;

    private List<Fragment> listFragment = new ArrayList<>();
    private int preIndex = -1;
    /**
     * The bank and city names picked in the first two steps, kept so the branch fragment can be
     * built from both.
     */
    private String bankName = "";
    private String cityName = "";

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                // At step 0 back closes the screen. Otherwise the top fragment is popped and
                // handed to changeFragment; e.g. from step 2 it is removed from the fragment
                // manager and step 1, already added, is shown again.
                if (preIndex == 0) {
                    finish();
                } else if (preIndex == 1) {
                    Fragment temp = listFragment.remove(listFragment.size() - 1);
                    changeFragment(0, temp);
                } else {
                    Fragment temp = listFragment.remove(listFragment.size() - 1);
                    changeFragment(1, temp);
                }
                break;
            default:

                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        listFragment.add(BankFragment.getInstance(0));
        changeFragment(listFragment.size() - 1, null);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                // The delay is rescheduled on every edit, so the search fires 4000 ms after the
                // last keystroke, not after the first.
                getHandler().postDelayed(delayRun, 4000);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action searches at once and consumes the event. Empty text only
                // hides the keyboard.
                hideInputMethod(ApplyBankChoseActivity.this, etSearch);
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    sendMessage(preIndex, etSearch.getText().toString());
                }
                return true;
            }
        });
    }

    /**
     * Reads the text when it runs, not when it was scheduled. Empty text sends nothing.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                hideInputMethod(ApplyBankChoseActivity.this, etSearch);
                sendMessage(preIndex, etSearch.getText().toString());
            }
        }
    };

    /**
     * Sends the text as event 3012, with the index of the step shown at the time boxed into
     * object.
     */
    private void sendMessage(int index, String search) {
        MessageEvent msg = new MessageEvent();
        msg.code = 3012;
        msg.object = index;
        msg.msg = search;
        EventBus.getDefault().post(msg);
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Which step the pick belongs to comes from preIndex, not from the event's contents.
        if (event.code == 3013) {
            switch (preIndex) {
                case 0:
                    // Clearing the field fires afterTextChanged, which schedules delayRun again.
                    // It finds the text empty and sends nothing.
                    etSearch.setText("");
                    bankName = event.msg;
                    listFragment.add(BankCityFragment.getInstance(1));
                    changeFragment(listFragment.size() - 1, null);
                    break;
                case 1:
                    etSearch.setText("");
                    cityName = event.msg;
                    listFragment.add(BankDotFragment.getInstance(2, bankName, cityName));
                    changeFragment(listFragment.size() - 1, null);
                    break;
                default:
                    // At the branch step the picked object is passed on unchanged as event 3014
                    // before this screen finishes.
                    MessageEvent msg = new MessageEvent();
                    msg.code = 3014;
                    msg.object = event.object;
                    EventBus.getDefault().post(msg);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("选择银行");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    /**
     * 切换到指定的Fragment
     *
     * @param position 位置
     * @param fragment fragment
     */
    private void changeFragment(int position, Fragment fragment) {
        // Same show, hide and remove logic as in the other pickers, except that position -1
        // finishes only this activity.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position == -1) {//越界即退出
            finish();
        } else {
            //首先判断Fragment是否已经添加过, 若添加过则不用添加, 只需显示和隐藏
            if (!listFragment.get(position).isAdded()) {//未添加
                if (preIndex == -1) {//上一个显示的Fragment索引为-1即代表还没有添加的Fragment要显示
                    transaction.add(R.id.rl_bank_content, listFragment.get(position)).commit();
                } else {//已经添加了Fragment要显示
                    transaction.hide(listFragment.get(preIndex))
                            .add(R.id.rl_bank_content, listFragment.get(position)).commit();
                }
            } else {//已经添加过的Fragment显示
                if (fragment == null) {
                    transaction.hide(listFragment.get(preIndex))
                            .show(listFragment.get(position)).commit();
                } else {
                    transaction.remove(fragment)
                            .show(listFragment.get(position)).commit();
                }
            }
            preIndex = position; //把当前的Fragment索引设为上一个显示了的Fragment索引
            listFragment.get(preIndex).setUserVisibleHint(true); //到这里肯定只有条目一个Fragment是可见的
        }
    }
}
