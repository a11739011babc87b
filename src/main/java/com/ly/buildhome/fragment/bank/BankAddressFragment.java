/*
 * Shows one level of a province, city or district picker and reports the chosen row over EventBus.
 * getInstance stores the level code and parent id in static fields, so every instance reads
 * whatever the last getInstance call or 3010 event set. lazyLoadData picks the request from the
 * level code. Each request shows the progress bar, replaces listArea on success, and after a delay
 * hides the bar and pushes listArea into the adapter. A row click marks only that row chosen and
 * posts event 3009 with the level code and the row.
 */
package com.ly.buildhome.fragment.bank;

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
public class BankAddressFragment extends BaseFragment {
    @ViewID(R.id.pop_add_address_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.progress)
    ProgressBar progressBar;

    /**
     * Created in onViewCreated. The click listener, onHiddenChanged and the delayed refreshes all
     * use it, so it must exist before any of them run.
     */
    private AddressContentAdapter adapter;
    /**
     * Starts empty. A successful response replaces this reference with a new list rather than
     * filling it, so the list given to the adapter at construction is left unchanged and the new
     * rows reach the adapter only when refreshAdapter is handed the field.
     */
    private List<AreaModel> listArea = new ArrayList<>();
    /**
     * Level code: "0" loads provinces, "1" cities, and any other value districts. It is static, so
     * all instances share it, and both getInstance and event 3010 overwrite it.
     */
    public static String tag;
    /**
     * Static parent id, sent as province_id for cities or as city_id for districts; the province
     * request does not use it.
     */
    public static String parentId;


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        adapter = new AddressContentAdapter(getActivity(), listArea);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the static fields before creating the fragment. For example, getInstance("12", "1")
     * makes the next lazyLoadData request cities with province_id 12. Nothing goes into the
     * arguments, so a recreated fragment reads whatever the static fields hold at that time.
     */
    public static BankAddressFragment getInstance(String parent, String str) {
        tag = str;
        parentId = parent;
        BankAddressFragment bankAddressFragment = new BankAddressFragment();
        return bankAddressFragment;
    }

    @Override
    protected void initEventAndData(View view) {
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the chosen flag on every other row, so at most one row is chosen. For
                // example, clicking position 2 of 5 rows leaves only row 2 set.
                for (int i = 0; i < listArea.size(); i++) {
                    if (i == position) {
                        listArea.get(position).setChosed(true);
                    } else {
                        listArea.get(i).setChosed(false);
                    }
                }
                adapter.refreshAdapter(listArea);
                // The event carries the current level code as its message, alongside the clicked
                // AreaModel.
                MessageEvent msg = new MessageEvent(3009, tag, listArea.get(position));
                EventBus.getDefault().post(msg);
            }
        });
    }


    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Event 3010 replaces the level code. It takes effect at the next lazyLoadData, not on
        // rows already shown.
        if (event.code == 3010) {
            tag = event.msg;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the adapter is refreshed from listArea, which may have
        // been replaced while the fragment was hidden.
        if (!hidden) {
            adapter.refreshAdapter(listArea);
        }
    }

    @Override
    protected void lazyLoadData() {
        // tag "0" calls getProvince, "1" calls getCity, and "2" or any other value calls getArea.
        // equals is called on tag, so a null tag throws here.
        if (tag.equals("0")) {
            getProvince();
        } else if (tag.equals("1")) {
            getCity();
        } else {
            getArea();
        }

    }

    //获取区适配器
    private void getArea() {
        Map<String, String> params = new HashMap<>();
        // parentId is the city whose districts are requested.
        params.put("city_id", parentId);
        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.AREA);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs once the request has finished. Hiding the bar and refreshing are deferred
                // by 500 ms. After a failure listArea still holds the previous rows, so those are
                // shown again.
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
                // Only hides the bar; listArea is left as it was.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                // Parses only when getResultCode accepts the body, reading the list from its
                // "data" field. On a parse error the stack trace is printed and listArea keeps its
                // old rows.
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonData = jsonObject.getString("data");
                        listArea = JsonUtils.jsonToArray(jsonData, AreaModel.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //获取市适配器
    private void getCity() {

        Map<String, String> params = new HashMap<>();
        // Cities are requested for the province id held in parentId.
        params.put("province_id", parentId);
        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.CITY);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Same sequence as in getArea, but with a 1000 ms delay.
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
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonData = jsonObject.getString("data");
                        listArea = JsonUtils.jsonToArray(jsonData, AreaModel.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    //获取省适配器
    private void getProvince() {
        // Provinces are requested with no form parameters, so parentId is ignored.
        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.PROVINCE);
        builder.build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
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
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonData = jsonObject.getString("data");
                        listArea = JsonUtils.jsonToArray(jsonData, AreaModel.class);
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
