/*
 * Searches one brand's stores by keyword and returns the chosen store to the caller. A search
 * starts from page 1 on first load, on the keyboard action, on pull down, or 4000 ms after typing
 * stops; pull up moves to the next page while more remain. searchStore posts paging, distance
 * ordering, the brand id, the keyword and the stored coordinates. Page 1 replaces listAgency and
 * later pages append to it, and onAfter then updates the adapter and the empty view. Tapping a
 * store returns it under "brand_info" with result code 200 and closes the screen.
 */
package com.ly.buildhome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.ChoseStoreAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.brand.AgencyModel;
import com.ly.buildhome.model.brand.StoreListModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.LocationUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_search_store_result)
public class StoreChoseActivity extends BaseActivity {

    @ViewID(R.id.search_recycler_view)
    RecyclerView recyclerView;

    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    @ViewID(R.id.et_search)
    EditText editText;

    @ViewID(R.id.store_fragment_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    @ViewID(R.id.view_empty)
    View emptyView;

    private ChoseStoreAdapter storeAdapter;
    private String brandId;
    /**
     * Holds the last parsed page; its total decides whether pull up may fetch more.
     */
    StoreListModel storeListModel;
    /**
     * 1-based page sent to the server. Pull up raises it before fetching, and a failed request
     * lowers it again.
     */
    private int page = 1;

    /**
     * Sent as "limit", and also used to count how many stores have already been requested.
     */
    private int pageSize = 10;
    /**
     * Page 1 replaces this reference, so the list handed to the adapter must always be re-read
     * from the field, as onAfter does.
     */
    private List<AgencyModel> listAgency = new ArrayList<>();
    /**
     * Run on the activity handler after the typing pause. An empty field starts no search;
     * otherwise the keyboard is hidden and the search restarts at page 1.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                hideInputMethod(StoreChoseActivity.this, editText);
                page = 1;
                searchStore(editText.getText().toString());
            }
        }
    };

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Sent as the "id" parameter of every search.
        brandId = getIntent().getStringExtra("brand_id");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);

        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        tvMidTitle.setText("门店搜索");

        //延时500毫秒开启输入法
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);

        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        storeAdapter = new ChoseStoreAdapter(this, listAgency);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(storeAdapter);

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                page = 1;
                searchStore(editText.getText().toString());
            }

            @Override
            public void onPullUpRefresh() {
                // Pages are pageSize long, so page 2 of 10 gives 20; more are fetched only while
                // that is under the server total. storeListModel is null if no response has
                // arrived, in which case nothing more is fetched.
                if (storeListModel != null && page * pageSize < storeListModel.getTotal()) {
                    page++;
                    searchStore(editText.getText().toString());
                } else {
                    // Shown also when no response has yet set storeListModel.
                    showToast("没有更多数据了！");
                    //关闭刷新动画
                    pullRefreshLayout.onRefreshComplete();
                }
            }
        });

        storeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Indexes into the current listAgency, which by now matches what the adapter last
                // received.
                intent.putExtra("brand_info", (Serializable) listAgency.get(position));
                setResult(200, intent);
                finish();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the keyboard and is consumed by returning true. Empty
                // text starts no search.
                hideInputMethod(StoreChoseActivity.this, editText);
                if(!TextUtils.isEmpty(editText.getText().toString())){
                    page = 1;
                    searchStore(editText.getText().toString());
                }
                return true;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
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
                // Each change restarts a 4000 ms wait, so only the last edit searches. The search
                // starts again from page 1.
                getHandler().postDelayed(delayRun, 4000);
            }
        });

        // The first load runs with whatever text the field holds, even an empty keyword.
        searchStore(editText.getText().toString());

    }

    /**
     * Builds the search parameters from the current page, pageSize and brandId. The busy dialog
     * opens in onBefore; onAfter closes it, ends the refresh and syncs the adapter and empty view
     * with listAgency.
     */
    private void searchStore(final String search) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "" + pageSize);
        params.put("order", "distance");
        params.put("sort", "asc");
        params.put("id", brandId);
        params.put("search", search);

        //获取经纬度
        params.put("lat", PerfHelper.getStringData("latitude"));
        // The coordinates are read from stored preferences at the moment each request is made.
        params.put("lng", PerfHelper.getStringData("longitude"));

        OkHttpUtils.post().url(HostAddress.GET_STORE_LIST).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showDialog();
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
                // The empty view is visible only when no stores are held, after either a success
                // or a failure.
                if (listAgency.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                storeAdapter.refreshAdapter(listAgency);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoing the increment lets the next pull up retry the same page. Page 1 is never
                // lowered, so the page stays at 1 or above.
                if (page > 1) {
                    page--;
                }
                showToast(getString(R.string.net_error));
                dismissDialog();
                storeAdapter.refreshAdapter(listAgency);
            }

            @Override
            public void onResponse(String response, int id) {
                // Location updates stop as soon as any response arrives, whatever its result code.
                LocationUtils.getInstance().stopLocation();
                if (getResultCode(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        storeListModel = JsonUtils.jsonToObject(data, StoreListModel.class);

                        // Page 1 replaces the list and later pages append to it; with a limit of
                        // 10, page 3 brings the held list up to 30 stores when each page is full.
                        if (page == 1) {
                            listAgency = storeListModel.getData();
                        } else {
                            listAgency.addAll(storeListModel.getData());
                        }

                        if(listAgency.size()>0){
                                LocationUtils.getInstance().stopLocation();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }
}
