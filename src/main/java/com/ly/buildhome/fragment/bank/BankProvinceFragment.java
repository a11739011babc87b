/*
 * Shows a paged, searchable list of provinces or cities and reports the entry the user taps.
 * getProvince posts the search text and page number to AREA_PROVINCE_LIST. onResponse replaces
 * listData for page 1 and appends to it for later pages. onAfter then hands the list to the
 * adapter and ends the pull refresh. page and searchKey are shared state: a 3012 event or a
 * pull-down resets page to 1, while a pull-up raises it and repeats searchKey. A tap posts a 3015
 * event with preIndex and the province name.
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
import com.ly.buildhome.adapter.bank.BankLiveProvinceAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.bank.LiveProvinceModel;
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
 * 选择省或者城市
 */
@ContentView(R.layout.fragment_chose_live_address)
public class BankProvinceFragment extends BaseFragment {
    @ViewID(R.id.progress)
    ProgressBar progressBar;
    @ViewID(R.id.chose_bank_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    private BankLiveProvinceAdapter adapter;
    /**
     * Last parsed page; its total drives the pull-up check, and it stays null until the first
     * successful response.
     */
    private LiveProvinceModel liveProvinceModel;
    /**
     * One-based page number sent with every request; pull-up raises it, a failed later page lowers
     * it again, and page 1 replaces the list rather than appending to it.
     */
    private int page = 1;
    /**
     * Set on each getProvince call so that pull-up repeats the current search.
     */
    private String searchKey = "";
    private List<LiveProvinceModel.ProvinceModel> listData = new ArrayList<>();
    /**
     * Static, so it is shared by all instances and overwritten by each getInstance call; it serves
     * as both the 3012 filter and the 3015 payload.
     */
    public static int preIndex = 0;

    @Override
    protected void initEventAndData(View rootView) {

    }

    public static BankProvinceFragment getInstance(int pre) {
        preIndex = pre;
        BankProvinceFragment bankProvinceFragment = new BankProvinceFragment();
        return bankProvinceFragment;
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        if (event.code == 3012 && (int) event.object == preIndex) {
            // A new search must start at page 1, so that onResponse replaces the list instead of
            // appending to an older search's rows.
            page = 1;
            getProvince(event.msg);
        }
    }

    @Override
    protected void lazyLoadData() {
        // The first load runs with the initial page of 1 and an empty search.
        getProvince("");
    }

    /**
     * 根据名字获取省份或者城市
     *
     * @param city 搜索关键字
     */
    private void getProvince(String city) {

        // Recorded before the request, so a pull-up issued while this request is pending already
        // uses the new text.
        searchKey = city;
        Map<String, String> params = new HashMap<String, String>();
        params.put("search", city);
        params.put("page", "" + page);

        OkHttpUtils.post()
                .url(HostAddress.AREA_PROVINCE_LIST)
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The spinner only appears while the list is empty; with rows already on
                        // screen, as when paging or pulling down, none is shown.
                        if (listData.size() == 0)
                            progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressBar.setVisibility(View.GONE);
                        adapter.refreshAdapter(listData);
                        if (listData.size() == 0) {
                            showToast("没有更多数据！");
                        }
                        // Called after every request, whether or not a pull gesture started it.
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        progressBar.setVisibility(View.GONE);
                        // Undoes the increment from onPullUpRefresh so the next pull-up asks for
                        // the same page again; for example, a failed page 3 leaves page at 2.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString("data");
                                liveProvinceModel = JsonUtils.jsonToObject(result, LiveProvinceModel.class);
                                // Page 1 takes the server's list as listData, and later pages
                                // append to that list; pages 1 and 2 of ten rows each give twenty
                                // rows.
                                if (page == 1) {
                                    listData = liveProvinceModel.getData();
                                } else {
                                    listData.addAll(liveProvinceModel.getData());
                                }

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
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new BankLiveProvinceAdapter(getActivity(), listData);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.code = 3015;
                messageEvent.object = preIndex;
                // Reads listData at click time, so i indexes the list most recently handed to the
                // adapter.
                messageEvent.msg = listData.get(i).getProvince();
                EventBus.getDefault().post(messageEvent);

            }
        });

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Pull-down reloads page 1 with an empty search, which also resets searchKey to an
                // empty string.
                page = 1;
                getProvince("");
            }

            @Override
            public void onPullUpRefresh() {
                // 每页10条，未加载完时请求下一页
                if (liveProvinceModel != null && 10 * page < liveProvinceModel.getTotal()) {
                    // With a total of 25: page 1 gives 10 < 25, so page 2 loads; then 20 < 25, so
                    // page 3 loads; then 30 < 25 fails and the else branch runs. Before any
                    // successful load, liveProvinceModel is null and the else branch runs as well.
                    page++;
                    getProvince(searchKey);
                } else {
                    // No request is made on this branch, so onAfter never runs; the delayed task
                    // shows the toast and ends the pull after 500 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast("没有更多数据！");
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });
    }
}
