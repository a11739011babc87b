/*
 * Shows a searchable list of bank cities, fetched in one request and paged on the client, and
 * posts the chosen city over EventBus. getInstance sets a static tab index, and event 3012 with
 * that index runs a new search. A successful response keeps the whole result in listTotal, wraps
 * it in a ListPageUtil and shows its first page in listCity. Pull-down returns to the first page
 * and pull-up appends the next one, both without a request. A row click posts event 3013 with the
 * city name and the index.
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
import com.ly.buildhome.adapter.bank.BankCityAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.bank.BankCityModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.ListPageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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

@ContentView(R.layout.fragment_chose_brank)
public class BankCityFragment extends BaseFragment {
    @ViewID(R.id.chose_bank_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.progress)
    ProgressBar progressBar;
    @ViewID(R.id.pull_refresh_layout_chose_bank)
    PullRefreshLayout pullRefreshLayout;

    private BankCityAdapter cityAdapter;
    /**
     * Rows shown, made up of the pages loaded so far. The adapter was built with this list, and
     * the field is cleared and filled in place, never reassigned.
     */
    private List<BankCityModel> listCity = new ArrayList<>();
    /**
     * Full result of the last successful request.
     */
    private List<BankCityModel> listTotal = new ArrayList<>();
    /**
     * Static and shared by all instances; only getInstance sets it.
     */
    public static int currentIndex = 0;

    /**
     * Zero-based index of the last page added to listCity.
     */
    private int page = 0;
    /**
     * Null until a non-empty result arrives, and set back to null when a search returns nothing.
     */
    private ListPageUtil listPageUtil;

    /**
     * Nothing is stored in the arguments, so the index lives only in the static field.
     */
    public static BankCityFragment getInstance(int index) {
        currentIndex = index;
        BankCityFragment fragment = new BankCityFragment();
        return fragment;
    }

    @Override
    protected void initEventAndData(View view) {

    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // The page is not reset here because onResponse sets it to 0 itself. The cast throws if
        // the event's object is not an Integer.
        if (event.code == 3012 && (int) event.object == currentIndex) {
            getBankCity(event.msg);
        }
    }

    @Override
    protected void lazyLoadData() {
        getBankCity("");
    }


    private void getBankCity(String search) {

        Map<String, String> params = new HashMap<>();
        params.put("search", search);

        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.BANK_PROVINCE_LIST);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The bar shows on every request, even when rows are already listed.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressBar.setVisibility(View.GONE);
                // Refreshes with listCity, which onResponse has refilled in place.
                cityAdapter.refreshAdapter(listCity);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Leaves listTotal, listPageUtil and the shown rows as they were.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonData = jsonObject.getString("data");
                        listTotal = JsonUtils.jsonToArray(jsonData, BankCityModel.class);
                        // The page size of 20 applies only on the client; the server returns the
                        // full list. ListPageUtil refuses an empty list, so no match leaves no rows.
                        listCity.clear();
                        page = 0;
                        listPageUtil = listTotal.isEmpty() ? null : new ListPageUtil<>(listTotal, 20);
                        if (listPageUtil != null && listPageUtil.getPageCount() > 0) {
                            // The rows shown are replaced by the first page of the new result.
                            listCity.addAll(listPageUtil.getPagedList(page));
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
        // The RecyclerView does not take part in nested scrolling with its parent layouts.
        recyclerView.setNestedScrollingEnabled(false);
        cityAdapter = new BankCityAdapter(getActivity(), listCity);
        recyclerView.setAdapter(cityAdapter);
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Pull-down makes no request; it rebuilds the first page from the cached result.
                listCity.clear();
                page=0;
                // listPageUtil stays null until a response succeeds; until then nothing is added.
                if (listPageUtil != null) {
                    listCity.addAll(listPageUtil.getPagedList(page));
                }
                cityAdapter.refreshAdapter(listCity);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onPullUpRefresh() {
                // Appends the next page while page is below getPageCount. For example, from page 0
                // a pull-up sets page to 1 and appends getPagedList(1). Otherwise a toast is
                // shown.
                if (listPageUtil != null && page < listPageUtil.getPageCount()) {
                    page++;
                    listCity.addAll(listPageUtil.getPagedList(page));
                    cityAdapter.refreshAdapter(listCity);
                } else {
                    showToast("\u6ca1\u6709\u66f4\u591a\u4e86\uff01");
                }
                // The gesture ends in both branches.
                pullRefreshLayout.onRefreshComplete();
            }
        });
        cityAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageEvent event = new MessageEvent();
                event.code = 3013;
                // Only the city name is sent, with this tab's index as the object.
                event.msg =listCity.get(position).getCity();
                event.object = currentIndex;
                EventBus.getDefault().post(event);
            }
        });
    }


}
