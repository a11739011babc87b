/*
 * Shows the branches of one bank in one city as a list and reports the one the user taps.
 * lazyLoadData loads the list with an empty search. A 3012 event addressed to this fragment's
 * index loads it again, using the event's text as the search. Both paths go through getBankDot,
 * whose callback replaces listData and hands it to the adapter. A tap posts a 3013 event carrying
 * the chosen BankDotModel itself.
 */
package com.ly.buildhome.fragment.bank;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.bank.BankDotAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.bank.BankDotModel;
import com.ly.buildhome.model.bank.BankDotTotalModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行地址
 */
@ContentView(R.layout.fragment_chose_brank)
public class BankDotFragment extends BaseFragment {
    @ViewID(R.id.progress)
    ProgressBar progressBar;
    @ViewID(R.id.chose_bank_recycler_view)
    RecyclerView recyclerView;
    /**
     * Last parsed response body; only its data list is used, and onResponse moves it into
     * listData.
     */
    private BankDotTotalModel bankDotTotalModel;

    private BankDotAdapter adapter;
    private List<BankDotModel> listData = new ArrayList<>();
    /**
     * Sent as the page parameter, but nothing in this class changes it, so every request asks for
     * page 1.
     */
    private int page = 1;

    /**
     * Read only through argString in getBankDot, as fallbacks when the fragment has no arguments.
     */
    public static String bankName;
    public static String cityName;

    /**
     * Stands in for the index argument in onMessageEventNormal when arguments are absent.
     */
    public static int currentIndex = 0;

    /**
     * The bank, city and index are kept in the fragment's arguments, so each instance keeps its
     * own values, also after recreation; the static fields only hold the latest call.
     */
    public static BankDotFragment getInstance(int index, String bankN, String cityN) {
        bankName = bankN;
        cityName = cityN;
        currentIndex = index;
        BankDotFragment fragment = new BankDotFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("bank", bankN);
        args.putString("city", cityN);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the stored string, or fallback when there are no arguments, the key is missing or a
     * null value is stored under it.
     */
    private String argString(String key, String fallback) {
        Bundle args = getArguments();
        return args != null ? args.getString(key, fallback) : fallback;
    }

    @Override
    protected void initEventAndData(View rootView) {

    }

    @Override
    public void onMessageEventNormal(MessageEvent messageEvent) {
        super.onMessageEventNormal(messageEvent);
        Bundle args = getArguments();
        // An instance built by getInstance always carries an index argument, so the static
        // fallback only serves when arguments are absent.
        int myIndex = args != null ? args.getInt("index", currentIndex) : currentIndex;
        // Event 3012 carries the target index in object as an Integer; only the fragment whose
        // index matches runs the search text in msg.
        if (messageEvent.code == 3012 && messageEvent.object instanceof Integer
                && (Integer) messageEvent.object == myIndex) {
            getBankDot(messageEvent.msg);
        }
    }

    @Override
    protected void lazyLoadData() {
        // The first load sends an empty search string together with the bank and city.
        getBankDot("");
    }

    /**
     * 获取网点
     *
     * @param search 搜索关键字
     */
    private void getBankDot(String search) {

        // All four values go as POST form fields; city and bank come from the arguments, falling
        // back to the static fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("search", search);
        params.put("city", argString("city", cityName));
        params.put("bank", argString("bank", bankName));
        params.put("page", "" + page);

        OkHttpUtils.post()
                .url(HostAddress.BANK_CODE_LIST)
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Shown before every request, including searches, and hidden again in
                        // onAfter or onError.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressBar.setVisibility(View.GONE);
                        // Runs after onResponse, so the adapter gets the list just stored; if
                        // getResultCode rejected the response or parsing threw, listData keeps its
                        // previous rows and those are shown again.
                        adapter.refreshAdapter(listData);
                        // Fires whenever the list held after this request is empty, for example
                        // when a search matches no branch.
                        if (listData.size() == 0) {
                            showToast("没有更多数据！");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("data");
                                bankDotTotalModel = JsonUtils.jsonToObject(result, BankDotTotalModel.class);
                                // listData is replaced, not filled, so the new rows reach the
                                // adapter only through refreshAdapter in onAfter.
                                listData = bankDotTotalModel.getData();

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
    protected void onViewCreated(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // The adapter starts with the empty initial list; each later list reaches it through
        // refreshAdapter.
        adapter = new BankDotAdapter(getActivity(), listData);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.code = 3013;
                // Reads the field at click time, so position i indexes the list most recently
                // handed to the adapter.
                messageEvent.object = listData.get(i);
                EventBus.getDefault().post(messageEvent);

            }
        });
    }
}
