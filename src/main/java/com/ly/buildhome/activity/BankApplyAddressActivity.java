/*
 * Lets the user pick a residence area by moving through a stack of fragments shown in one
 * container. listFragment holds that stack and preIndex the index of the visible fragment, and
 * only changeFragment moves preIndex. Typed search text goes out as EventBus code 3012, tagged
 * with preIndex. Code 3015 coming back either pushes the city/area fragment or, from level 1,
 * starts an area-code lookup. The code found is posted as 3016 before the screen closes.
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
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.fragment.bank.BankCityAreaFragment;
import com.ly.buildhome.fragment.bank.BankProvinceFragment;
import com.ly.buildhome.model.MessageEvent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_apply_bank_user_address)
public class BankApplyAddressActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.apply_bank_et_mid_search)
    EditText etSearch;

    /**
     * Index 0 holds the BankProvinceFragment added in onViewCreated. Index 1 holds the
     * BankCityAreaFragment added when a 3015 event arrives from level 0.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * -1 means nothing is shown yet. changeFragment relies on this to add the first fragment
     * without a hide step.
     */
    private int preIndex = -1;

    /**
     * afterTextChanged re-posts this on every edit, so it runs only after the text has stayed
     * unchanged for 4 seconds. It sends nothing when the field is empty.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(etSearch.getText().toString())){
                hideInputMethod(BankApplyAddressActivity.this, etSearch);
                sendMessage(preIndex, etSearch.getText().toString());
            }
        }
    };

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                // Back closes the screen at level 0. At a deeper level it pops the top fragment
                // and passes it to changeFragment, so that fragment is removed from the manager.
                // The one below is then shown again; from level 1, for example, the hidden
                // province fragment reappears and preIndex returns to 0.
                if (preIndex == 0 ){
                    finish();
                }else if (preIndex == 1){
                    // 清除前面的fragment
                    Fragment fra = listFragment.remove(listFragment.size() - 1);
                    changeFragment(0, fra);
                }else{
                    // 清除前面的fragment
                    Fragment fra = listFragment.remove(listFragment.size() - 1);
                    changeFragment(1, fra);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        listFragment.add(BankProvinceFragment.getInstance(0));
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
                if (delayRun != null){
                    // Cancelling the pending run before re-posting restarts the 4-second wait on
                    // each keystroke instead of queuing one search per keystroke.
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 4000);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submitting from the keyboard searches at once, and returning true consumes the
                // action. An empty field only hides the keyboard.
                hideInputMethod(BankApplyAddressActivity.this, etSearch);
                if (!TextUtils.isEmpty(etSearch.getText().toString())){
                    sendMessage(preIndex, etSearch.getText().toString());
                }
                return true;
            }
        });
    }

    /**
     * The event's object carries the level the text belongs to, and msg carries the text itself.
     */
    private void sendMessage(int index, String context) {
        MessageEvent me = new MessageEvent();
        me.code = 3012;
        me.object = index;
        me.msg = context;
        EventBus.getDefault().post(me);
    }


    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Event 3015 reports a selection, and its object is the level it came from.
        if (event.code == 3015){
            int pre = (int) event.object;
            BankCityAreaFragment fra;
            switch (pre){
                case 0:
                    // Clearing the field fires afterTextChanged and schedules delayRun. The run
                    // finds the text empty and sends nothing, so the new level starts without a
                    // stale search.
                    etSearch.setText("");
                    fra = BankCityAreaFragment.getInstance(1, event.msg);
                    listFragment.add(fra);
                    changeFragment(listFragment.size() - 1, null);
                    break;
                case 1:
                    // 获取所在地区的code
                    String msg = event.msg;
                    // Keeps everything after the first space, so "A B" gives "B". With no space,
                    // indexOf returns -1 and the whole text is used.
                    String address = msg.substring(msg.indexOf(" ") + 1);
                    getAreaId(msg, address);
                    break;
            }
        }
    }

    /**
     * Requests page 1 of areas matching the city name and takes the area_code of the first hit.
     * data.data is itself a JSON string, hence the second parse into an array. An empty array
     * posts nothing and leaves the screen open.
     */
    private void getAreaId(final String msg, String address) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("city", address);
        OkHttpUtils.post()
                .url(HostAddress.AREA_CODE_LIST)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)){
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject objData = obj.getJSONObject("data");
                                String data = objData.getString("data");
                                JSONArray array = new JSONArray(data);
                                if (array.length() > 0){
                                    JSONObject objContext = array.getJSONObject(0);
                                    MessageEvent me = new MessageEvent();
                                    me.code = 3016;
                                    me.msg = objContext.getString("area_code");
                                    // Receivers get the area code in msg and the full selection
                                    // text in object.
                                    me.object = msg;
                                    EventBus.getDefault().post(me);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }


    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("\u9009\u62e9\u4f4f\u5740");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }



    /**
     * 切换当前fragment
     * @param index -1：关闭当前activity；>=0切换当前fragment
     * @param fragment 当前显示fragment
     */
    private void changeFragment(int index, Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == -1){
            finish();
        }else{
            // 尚未添加的fragment
            if (!listFragment.get(index).isAdded()) {
                if (preIndex == -1) {
                    transaction.add(R.id.rl_bank_content, listFragment.get(index)).commit();
                } else {
                    transaction.hide(listFragment.get(preIndex)).add(R.id.rl_bank_content, listFragment.get(index)).commit();
                }
            } else {
                if (fragment == null){
                    transaction.hide(listFragment.get(preIndex)).show(listFragment.get(index)).commit();
                }else{
                    transaction.remove(fragment).show(listFragment.get(index)).commit();
                }
            }
            preIndex = index;
            listFragment.get(preIndex).setUserVisibleHint(true);
        }
    }
}
