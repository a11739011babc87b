/*
 * Lists the cities of one province page by page, filtered by a search term, and posts the city the
 * user picks over EventBus. Province and tab index are kept both in static fields and in the
 * fragment arguments. Event 3012 with a matching index starts a new search. getBankCity records
 * the search and posts page, search and province. Its callbacks replace the list on page 1 or
 * append to it on later pages, then refresh the adapter and end the pull gesture. Pull-down
 * restarts at page 1 with no search; pull-up asks for the next page while more remain.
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
import com.ly.buildhome.adapter.bank.BankLiveCityAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.bank.LiveCityModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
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

@ContentView(R.layout.fragment_chose_live_address)
public class BankCityAreaFragment extends BaseFragment {
    @ViewID(R.id.chose_bank_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.progress)
    ProgressBar progressBar;
    @ViewID(R.id.pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    private BankLiveCityAdapter cityAdapter;
    /**
     * Rows shown. On page 1 the reference is replaced by the model's list, and later pages are
     * appended to that same list.
     */
    private List<LiveCityModel.CityModel> listCity = new ArrayList<>();
    /**
     * Last parsed response; its total decides whether pull-up may load more. It stays null until
     * the first successful response.
     */
    private LiveCityModel liveCityModel;
    /**
     * Static, so all instances share the latest value from getInstance or from the arguments.
     */
    public static String province;
    public static int currentIndex = 0;

    /**
     * Page number sent to the server, starting at 1. Pull-up raises it before the request, and
     * onError lowers it again.
     */
    private int page = 1;
    /**
     * Search used by the last request. Pull-up reuses it so later pages keep the same filter.
     */
    private String lastSearch = "";

    public static BankCityAreaFragment getInstance(int index, String pro) {
        currentIndex = index;
        province = pro;
        BankCityAreaFragment fragment = new BankCityAreaFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("province", pro);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEventAndData(View view) {
        // After the system recreates the fragment, its arguments give back its province and index.
        if (getArguments() != null) {
            currentIndex = getArguments().getInt("index", currentIndex);
            province = getArguments().getString("province", province);
        }

    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // The cast of event.object to int throws if a 3012 event is posted without an Integer
        // object. The page is reset to 1, so a search replaces the list.
        if (event.code == 3012 && (int) event.object == currentIndex) {
            page = 1;
            getBankCity(event.msg);
        }
    }

    @Override
    protected void lazyLoadData() {
        getBankCity("");
    }


    private void getBankCity(String search) {
        // Recorded before the request so that a later pull-up can repeat it.
        lastSearch = search;

        Map<String, String> params = new HashMap<>();
        params.put("search", search);
        params.put("page", page + "");
        params.put("province", province);

        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.AREA_CITY_LIST);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The bar shows only while the list is empty, so paging and refreshing keep the
                // existing rows visible.
                if (listCity.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs once the request has finished, so the pull gesture ends on both success and
                // failure.
                progressBar.setVisibility(View.GONE);
                cityAdapter.refreshAdapter(listCity);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progressBar.setVisibility(View.GONE);
                // Undoes the increment made by pull-up. For example, a failed page 3 sets page
                // back to 2, so the next pull-up asks for page 3 again. Page 1 is left as it is.
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonData = jsonObject.getString("data");
                        liveCityModel = JsonUtils.jsonToObject(jsonData, LiveCityModel.class);
                        // Page 1 replaces the rows; any later page is appended to them.
                        if (page == 1) {
                            listCity = liveCityModel.getData();
                        } else {
                            listCity.addAll(liveCityModel.getData());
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
        cityAdapter = new BankLiveCityAdapter(getActivity(), listCity);
        recyclerView.setAdapter(cityAdapter);

        cityAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageEvent event = new MessageEvent();
                event.code = 3015;
                // The message joins province and city with one space, so province "A" and city "B"
                // give "A B". The object is this tab's index.
                event.msg = province + " " + listCity.get(position).getCity();
                event.object = currentIndex;
                EventBus.getDefault().post(event);
            }
        });

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Pull-down starts over at page 1 with an empty search, which also resets
                // lastSearch.
                page = 1;
                getBankCity("");
                //页面刷新
            }

            @Override
            public void onPullUpRefresh() {
                // Counts 10 rows per page. With a total of 25, pull-ups load page 2 (10 < 25) and
                // page 3 (20 < 25), then stop because 30 is not below 25. Before any response
                // liveCityModel is null, so nothing more is loaded.
                if (liveCityModel != null && (page * 10) < liveCityModel.getTotal()) {
                    page++;
                    getBankCity(lastSearch);
                } else {
                    // The toast and the end of the gesture are delayed by 500 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01");
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });
    }
}
