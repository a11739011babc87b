/*
 * Shows one level of a province, city and district picker as a selectable list, loads that level
 * from the server, and reports the user's choice over EventBus. getInstance stores the parent id
 * and level tag in static fields that every instance shares. lazyLoadData picks the request from
 * the tag, and each request's callbacks replace listArea on success and then, after a short delay,
 * push it into the adapter. Clicking a row marks it as the only chosen item and posts code 3009
 * with the tag and the chosen model. A code 3010 event overwrites the tag, so later loads and
 * click events use the new value.
 */
package com.ly.buildhome.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.AddressContentAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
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

@ContentView(R.layout.pop_fragment_address)
public class AddressFragment extends BaseFragment {

    //当前项 父id
    public static String parentId;
    //当前项tag，以此获取对应id的父id
    public static String tag;

    @ViewID(R.id.progress)
    ProgressBar progressBar;

    @ViewID(R.id.pop_add_address_recycler_view)
    RecyclerView recyclerView;

    /**
     * Each successful onResponse replaces this list with a new one rather than filling it in
     * place, so the adapter only sees new data once refreshAdapter is called with the current
     * reference.
     */
    private List<AreaModel> listArea = new ArrayList<>();
    private AddressContentAdapter adapter;


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // The adapter starts with the empty list; real rows arrive later through refreshAdapter.
        adapter = new AddressContentAdapter(getActivity(), listArea);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the shared static fields before building the fragment, so calling it again for another
     * level also changes what an existing instance will load.
     */
    public static AddressFragment getInstance(String parentId, String tag) {

        AddressFragment.tag = tag;
        AddressFragment.parentId = parentId;

        AddressFragment fragment = new AddressFragment();
        return fragment;
    }


    @Override
    protected void initEventAndData(View view) {


        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the chosen flag on exactly one row and clears any earlier choice: for 5
                // rows and position 2, row 2 becomes true and rows 0, 1, 3 and 4 become false.
                for (int i = 0; i < listArea.size(); i++) {
                    if (i == position) {
                        listArea.get(position).setChosed(true);
                    } else {
                        listArea.get(i).setChosed(false);
                    }
                }

                adapter.refreshAdapter(listArea);
                //点击后发送事件给父fragment
                MessageEvent msg = new MessageEvent(3009, tag, listArea.get(position));
                EventBus.getDefault().post(msg);
            }
        });

    }

    //接收父Fragment请求，传递正常请求码和当前要请求fragment对应tag
    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Only code 3010 is handled here; any other code gets only the base handling.
        if (event.code == 3010) {
            tag = event.msg;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Redraws from listArea when the fragment becomes visible again, because its data may have
        // been replaced while it was hidden.
        if (!hidden) {
            adapter.refreshAdapter(listArea);
        }
    }


    @Override
    protected void lazyLoadData() {

        // Any tag other than "0" or "1" falls through to getArea, which then needs parentId to
        // hold a city id.
        if (tag.equals("0")) {
            getProvince();
        } else if (tag.equals("1")) {
            getCity();
        } else {
            getArea();
        }
    }


    //传递城市id，获取地区
    private void getArea() {

        Map<String, String> params = new HashMap<>();
        // parentId is sent as city_id; it holds whatever the last getInstance call stored.
        params.put("city_id", parentId);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(HostAddress.AREA);
        builder.params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // In this library onAfter follows onResponse or onError, so listArea already
                    // holds the parsed result here. The delayed runnable then hides the progress
                    // bar and shows the list. The area request waits 500 ms, while the city and
                    // province requests wait 1000 ms.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        //等待0.5s，显示接口获取到的地区
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                adapter.refreshAdapter(listArea);
                            }
                        }, 500);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error only the progress bar is hidden; onAfter still runs
                        // and redraws the existing list.
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // If the result code check fails or parsing throws, listArea keeps its
                        // previous contents and nothing is shown beyond the printed stack trace.
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                // The array under "data" becomes the new list; onAfter refreshes
                                // the adapter from it later.
                                listArea = JsonUtils.jsonToArray(data, AreaModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (com.ly.buildhome.util.JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }


    //传递省级id，获取城市
    private void getCity() {

        Map<String, String> params = new HashMap<>();
        // Follows the same flow as getArea, but sends parentId as province_id and waits 1000 ms
        // before showing the list.
        params.put("province_id", parentId);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(HostAddress.CITY);
        builder.params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        //等待1s，显示接口获取到的城市
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                adapter.refreshAdapter(listArea);
                            }
                        }, 1000);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                listArea = JsonUtils.jsonToArray(data, AreaModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (com.ly.buildhome.util.JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }


    //无参数，获取省份
    private void getProvince() {

        // Provinces are the top level, so this request carries no parameters; the callbacks follow
        // the same pattern as getCity and getArea.
        OkHttpUtils.post()
                .url(HostAddress.PROVINCE)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        //等待1s，显示接口获取到的省份
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                adapter.refreshAdapter(listArea);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                listArea = JsonUtils.jsonToArray(data, AreaModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (com.ly.buildhome.util.JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

}
