/*
 * Searches the agent's houses by text, filters them by a deal state and pages through the results
 * in a pull-refresh list. A keyboard action, delayRun, pull-down, pull-up and a filter change in
 * the popup each set page and call searchHouse. The TextWatcher reposts delayRun on every edit, so
 * it fires only after 4000 ms with no typing. searchHouse posts page, searchType (as is_deal) and
 * the text, stores the parsed result in houseManager and listHouse, and in onAfter refreshes the
 * adapter and toggles the empty view. page, searchType, listHouse and houseManager are the shared
 * state that each trigger reads or sets.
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
import android.view.LayoutInflater;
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
import com.ly.buildhome.adapter.house.HouseManagerAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.house.HouseManagerModel;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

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

/**
 * 房源管理搜索
 */
@ContentView(R.layout.activity_search_house_manager)
public class HouseManagerSearchActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    @ViewID(R.id.ll_left_show_pop)
    LinearLayout llShowPop;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_left_show_pop)
    TextView leftSearch;
    @ViewID(R.id.et_search)
    EditText editText;
    @ViewID(R.id.store_fragment_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.search_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.view_empty)
    View emptyView;

    private CommonPopupWindow popupWindow;
    private int page = 1;
    /**
     * Used only in the pull-up check against the total; the request itself sends the page number
     * but no page size.
     */
    private int pageSize = 10;
    /**
     * Search results, indexed by position in the item click listener; a page-1 result replaces the
     * reference, and onAfter passes the new reference to the adapter.
     */
    private List<HouseModel> listHouse = new ArrayList<>();
    private HouseManagerAdapter adapter;
    /**
     * Last parsed search response; null until a search succeeds, and its total decides whether
     * pull-up may load another page.
     */
    private HouseManagerModel houseManager;
    //类型 0为未成交，1为成交
    private String searchType = "0";
    /**
     * Runs 4000 ms after the last edit. Nothing is searched on empty text; page is reset to 1 so a
     * new search starts from the first page.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                // The keyboard is hidden before the delayed search starts, just as on the editor
                // action.
                hideInputMethod(HouseManagerSearchActivity.this, editText);
                page = 1;
                searchHouse(editText.getText().toString());
            }
        }
    };
    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_left_show_pop:
                showChoseHouseType();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        tvMidTitle.setText("房源管理搜索");
        // A one-shot Timer task asks the input method to show the keyboard for editText 500 ms
        // after the view is created.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 500);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        // The adapter starts on the current list reference; later results reach it through
        // refreshAdapter in onAfter.
        adapter = new HouseManagerAdapter(this, listHouse);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Pull-down searches the current text even when it is empty, unlike the editor
                // action and delayRun, which skip empty text.
                page = 1;
                searchHouse(editText.getText().toString());
            }

            @Override
            public void onPullUpRefresh() {
                // houseManager is null until one search has succeeded; a pull-up before that
                // loads nothing more.
                if (houseManager != null && page * pageSize < houseManager.getTotal()) {
                    page++;
                    searchHouse(editText.getText().toString());
                } else {
                    showToast("没有更多数据了！");
                    pullRefreshLayout.onRefreshComplete();
                }
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //房源详情
                Intent intent = new Intent(HouseManagerSearchActivity.this, HouseDetailsActivity.class);
                // position indexes listHouse, which must match the list last handed to the
                // adapter.
                intent.putExtra("house_id", listHouse.get(position).getId());
                intent.putExtra("bottom_type", 1);
                startActivity(intent);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, but a search runs only when there
                // is text; it then starts again from page 1.
                hideInputMethod(HouseManagerSearchActivity.this, editText);
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    page = 1;
                    searchHouse(editText.getText().toString());
                }
                // Returning true consumes the action, so the default editor handling does not run.
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                //延迟4秒，如果不再输入字符，则执行该线程的run方法
                getHandler().postDelayed(delayRun, 4000);
            }
        });
    }

    /**
     * 模糊搜索
     */
    private void searchHouse(String search) {
        Map<String, String> headers = new HashMap<>();
        // The same token header and list endpoint are used as on the manager screen, with the
        // search text added as a parameter.
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // searchType is sent as is given, "0" or "1", as set by the popup rows.
        params.put("is_deal", searchType);
        params.put("search", search);
        OkHttpUtils.post().url(HostAddress.GET_AGENT_HOUSE)
                .headers(headers)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                adapter.refreshAdapter(listHouse);
                pullRefreshLayout.onRefreshComplete();
                // The empty view follows the list size after success or error, so an empty first
                // page, or a failed search with nothing loaded, shows it.
                if (listHouse.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed page is stepped back so the next pull-up asks for it again; page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        houseManager = JsonUtils.jsonToObject(data, HouseManagerModel.class);
                        if (houseManager.getData() != null && houseManager.getData().size() > 0) {
                            // Page 1 replaces the results; later pages append to the loaded list.
                            if (page == 1) {
                                listHouse.clear();
                                listHouse = houseManager.getData();
                            } else {
                                listHouse.addAll(houseManager.getData());
                            }
                        } else {
                            // An empty first page clears old results before the toast; an empty
                            // later page keeps them.
                            if (page == 1) {
                                listHouse.clear();
                            }
                            showToast("没有更多数据了！");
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

    /**
     * 弹出类型选择
     */
    private void showChoseHouseType() {
        // A new popup is built only when none is showing, so a second tap while it is open does
        // nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            hideInputMethod(this,editText);
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_search_house_manager_type, null);

            // A separately inflated copy of the layout is measured to get the size for the popup,
            // because the builder inflates its own view from the layout id.
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_search_house_manager_type)
                    .setWidthAndHeight(upView.getMeasuredWidth(), upView.getMeasuredHeight())
                    .setBackGroundLevel(1f)
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            // The popup drops down directly below the filter label with no offset.
            popupWindow.showAsDropDown(llShowPop, 0, 0);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // The popup hands over its inflated view here, and each row's look is set from the current
        // searchType before the click handlers are attached.
        switch (layoutResId) {
            case R.layout.pop_search_house_manager_type:
                TextView tvRent = view.findViewById(R.id.tv_pop_search_rent_house);
                TextView tvUsed = view.findViewById(R.id.tv_pop_search_used_house);
                ImageView imgRent = view.findViewById(R.id.img_pop_search_rent_house);
                ImageView imgUsed = view.findViewById(R.id.img_pop_search_used_house);
                // "1" marks the rent row as chosen (white text, visible marker), and any other
                // value marks the used row.
                if (searchType.equals("1")) {
                    imgRent.setVisibility(View.VISIBLE);
                    imgUsed.setVisibility(View.INVISIBLE);
                    tvRent.setTextColor(getResources().getColor(R.color.color_white));
                    tvUsed.setTextColor(getResources().getColor(R.color.color_black2));
                } else {
                    imgUsed.setVisibility(View.VISIBLE);
                    imgRent.setVisibility(View.INVISIBLE);
                    tvRent.setTextColor(getResources().getColor(R.color.color_black2));
                    tvUsed.setTextColor(getResources().getColor(R.color.color_white));
                }
                view.findViewById(R.id.rl_pop_search_rent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Changing the filter resets page, so the search starts from the first
                        // page. The search is only repeated if there is text.
                        searchType = "1";
                        page = 1;
                        leftSearch.setText("成交");
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            searchHouse(editText.getText().toString());
                        }
                    }
                });
                view.findViewById(R.id.rl_pop_search_used).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Choosing this row sets the filter to "0", labels it 未成交, closes the
                        // popup and, if there is text, searches again from page 1.
                        searchType = "0";
                        page = 1;
                        leftSearch.setText("未成交");
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            searchHouse(editText.getText().toString());
                        }
                    }
                });
                break;
        }
    }
}
