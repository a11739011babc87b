/*
 * Provides the rent-price part of the house filter: a list of preset price ranges plus two text
 * fields for a custom minimum and maximum. Either input writes a money type and a min/max pair
 * into the shared `Constant.choseLimitModel`. `lazyLoadData` posts the `flag`-dependent type to
 * the price endpoint, caches good responses under a `flag`-specific key, and falls back to that
 * cache on error. Message code 3000 switches `flag` and reloads, and code 3004 clears both the
 * custom fields and the preset selection.
 */
package com.ly.buildhome.fragment.house;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.ChosePriceAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.house.PriceModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//房源租金
@ContentView(R.layout.fragment_house_price)
public class HousePriceFragment extends BaseFragment {
    @ViewID(R.id.house_price_recycler)
    RecyclerView recyclerPrice;
    @ViewID(R.id.et_min_money)
    EditText etMinMoney;
    @ViewID(R.id.et_max_money)
    EditText etMaxMoney;

    /**
     * Replaced by the request callbacks rather than filled in place. The click handler reads this
     * field, so it always sees the latest list.
     */
    private List<PriceModel> listData = new ArrayList<>();
    private ChosePriceAdapter adapter;
    /**
     * Chooses the request type and the cache key: 0 sends type "2", and any other value sends type
     * "1".
     */
    public int flag;

    /**
     * Sets `flag` directly on the new instance. Later a 3000 event can overwrite it.
     */
    public static HousePriceFragment getInstance(int flag) {
        HousePriceFragment priceFragment = new HousePriceFragment();
        priceFragment.flag = flag;
        return priceFragment;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        recyclerPrice.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerPrice.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Both fields share one handler, so editing either re-reads both and passes them to
        // `initMoney`.
        etMaxMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initMoney(etMinMoney.getText().toString(), etMaxMoney.getText().toString());
            }
        });

        etMinMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initMoney(etMinMoney.getText().toString(), etMaxMoney.getText().toString());
            }
        });
    }

    /**
     * Writes only when both fields hold text. Typing min "1000" alone writes nothing. Once max
     * "3000" is typed, money type "0" with "1000" and "3000" is stored as entered.
     */
    private void initMoney(String min, String max) {
        if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max)) {
            return;
        }
        Constant.choseLimitModel.setMoneyType("0");
        Constant.choseLimitModel.setMin_money(min);
        Constant.choseLimitModel.setMax_money(max);
    }

    @Override
    protected void initEventAndData(View view) {
        initData();
    }

    /**
     * Empties the list and builds a fresh adapter and listener each time. This lets a 3000 event
     * start over before reloading.
     */
    private void initData() {
        listData.clear();
        adapter = new ChosePriceAdapter(getActivity(), listData);
        recyclerPrice.setAdapter(adapter);
        // Single-select toggle over the presets. Choosing a range stores money type "0" with its
        // bounds, and tapping the chosen range again stores type "1" with empty bounds.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < listData.size(); i++) {
                    if (position == i) {
                        if (listData.get(i).isChose()) {
                            listData.get(i).setChose(false);
                            Constant.choseLimitModel.setMoneyType("1");
                            Constant.choseLimitModel.setMin_money("");
                            Constant.choseLimitModel.setMax_money("");
                        } else {
                            listData.get(i).setChose(true);
                            Constant.choseLimitModel.setMoneyType("0");
                            // The `+ ""` turns the model's bounds into the strings the filter
                            // model setters take.
                            Constant.choseLimitModel.setMin_money(listData.get(i).getMin_money() + "");
                            Constant.choseLimitModel.setMax_money(listData.get(i).getMax_money() + "");
                        }
                    } else {
                        listData.get(i).setChose(false);
                    }
                }
                adapter.refreshAdapter(listData);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        Map<String, String> params = new HashMap<>();
        if (flag == 0) {
            params.put("type", "2");
        } else {
            params.put("type", "1");
        }

        OkHttpUtils.post()
                .url(HostAddress.PRICE_LIST)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is shown before sending and dismissed in `onAfter`, which
                        // runs after `onResponse` or `onError` has set `listData`.
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        adapter.refreshAdapter(listData);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The key includes `flag`, so each request type keeps its own cached
                        // response.
                        String response = PerfHelper.getStringData(HostAddress.PRICE_LIST + flag);
                        try {
                            String data = new JSONObject(response).getString("data");
                            listData = JsonUtils.jsonToArray(data, PriceModel.class);
                        } catch (JSONException | JsonException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only responses accepted by `getResultCode` are cached and parsed. Others
                        // leave `listData` unchanged.
                        if (getResultCode(response)) {
                            PerfHelper.setInfo(HostAddress.PRICE_LIST + flag, response);
                            try {
                                String data = new JSONObject(response).getString("data");
                                listData = JsonUtils.jsonToArray(data, PriceModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        switch (event.code) {
            case 3000:   //切换页面
                // The new `flag` comes from the event payload. Then the list and adapter are
                // rebuilt, and data is fetched for the new type.
                flag = (int) event.object;
                initData();
                lazyLoadData();
                break;
            case 3004:   //底部重置
                // Clearing the fields fires both watchers, but `initMoney` returns at once on
                // empty text, so nothing is written to the filter model from here.
                etMinMoney.setText("");
                etMaxMoney.setText("");
                for (PriceModel choseModel : listData) {
                    choseModel.setChose(false);
                }
                adapter.refreshAdapter(listData);
                break;
        }
    }
}
