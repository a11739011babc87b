/*
 * Shows a searchable list of banks and reports the bank the user taps. lazyLoadData loads the list
 * with an empty search. A 3012 event whose Integer object equals currentIndex reloads it, using
 * the event's msg as the search. getBankList posts the search to BANK_LIST; onResponse replaces
 * listData with the parsed array, and onAfter hands that list to the adapter. A tap posts a 3013
 * event with the bank name in msg and currentIndex in object.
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
import com.ly.buildhome.adapter.bank.BankAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.bank.BankModel;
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
 * 选择银行
 */
@ContentView(R.layout.fragment_chose_brank)
public class BankFragment extends BaseFragment {

    @ViewID(R.id.progress)
    ProgressBar progressBar;
    @ViewID(R.id.chose_bank_recycler_view)
    RecyclerView recyclerView;

    private BankAdapter adapter;
    private List<BankModel> listData = new ArrayList<>();
    /**
     * Static, so all instances share one value; each getInstance call overwrites it, and both the
     * 3012 filter and the 3013 payload use whatever it holds at that moment.
     */
    public static int currentIndex = 0;//当前选中的item

    @Override
    protected void initEventAndData(View rootView) {

    }

    /**
     * Keeps index only in the static field; the fragment itself gets no arguments.
     */
    public static BankFragment getInstance(int index) {
        currentIndex = index;
        BankFragment bankFragment = new BankFragment();
        return bankFragment;
    }

    @Override
    public void onMessageEventNormal(MessageEvent messageEvent) {
        super.onMessageEventNormal(messageEvent);
        // The instanceof check stops a null or non-Integer object from being unboxed; only a
        // matching index triggers a search.
        if (messageEvent.code == 3012 && messageEvent.object instanceof Integer
                && (Integer) messageEvent.object == currentIndex) {
            getBankList(messageEvent.msg);
        }
    }

    @Override
    protected void lazyLoadData() {
        // The first load sends an empty search string.
        getBankList("");
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // The adapter starts with the empty initial list; parsed lists reach it later through
        // refreshAdapter.
        adapter = new BankAdapter(getActivity(), listData);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.code = 3013;
                // Sends the bank name as text rather than the model, with currentIndex boxed as an
                // Integer in object.
                messageEvent.msg = listData.get(i).getBank();
                messageEvent.object = currentIndex;
                EventBus.getDefault().post(messageEvent);
            }
        });
    }

    /**
     * 获取银行
     *
     * @param search 搜索关键字
     */
    private void getBankList(String search) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the search text is sent; this request carries no page parameter.
        params.put("search", search);

        OkHttpUtils.post()
                .url(HostAddress.BANK_LIST)
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressBar.setVisibility(View.GONE);
                        // Runs after onResponse, so the newly parsed list is shown; an empty
                        // result here gives no toast.
                        adapter.refreshAdapter(listData);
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
                                // Replaces listData; if either parse step throws, the previous
                                // list stays and onAfter shows it again.
                                listData = JsonUtils.jsonToArray(result, BankModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }
}
