/*
 * Lets the user search houses by keyword in one of two categories, rentals or second-hand, and
 * lists the results. Typing schedules a search 4000 ms after the last keystroke, and the
 * keyboard's action key searches at once. Both paths and the category popup end in searchHouse,
 * which posts the keyword, searchType and page to the server. The response replaces listSearch,
 * which the adapter, the empty view and the item click handler all read. The category lives in
 * searchType and is changed only from the popup wired in getChildView.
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
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.SearchModel;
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

@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {
    @ViewID(R.id.ll_left_show_pop)
    LinearLayout llShowPop;
    @ViewID(R.id.tv_left_show_pop)
    TextView leftSearch;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.et_search)
    EditText editText;
    @ViewID(R.id.search_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.view_empty)
    View emptyView;
    private SearchModel searchModel;
    /**
     * Category code sent as the type parameter; it starts as "1", so the label first shows the
     * rental option and the popup marks rentals as chosen.
     */
    private String searchType = "1";
    private RecommendHouseAdapter adapter;
    /**
     * Page number sent with every search; it starts at 1 and no code here changes it.
     */
    private int page = 1;
    /**
     * Replaced by a new popup each time the category chooser is opened.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Starts empty and is handed to the adapter, then each successful response replaces it as a
     * whole rather than appending to it.
     */
    private List<HouseModel> listSearch = new ArrayList<>();

    /**
     * Routes clicks by view id: the back icon closes the screen and the category label opens the
     * chooser; other ids are ignored.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_left_show_pop:
                showChoseHouseType();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the category chooser under the label unless one is already showing, so repeated taps
     * do not stack popups. The layout is inflated and measured here only to size the window; the
     * popup builds its own view from the layout id, and passing this as the callback lets
     * getChildView wire that view.
     */
    private void showChoseHouseType() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_search_house_type, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_search_house_type)
                    .setWidthAndHeight(upView.getMeasuredWidth(), upView.getMeasuredHeight())
                    .setBackGroundLevel(1.0f)//全透明 0.5f半透明
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            popupWindow.showAsDropDown(llShowPop, 0, 0);
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("搜索");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);

        // The label follows searchType, which is still "1" at this point.
        if (searchType.equals("1")) {
            leftSearch.setText("租房");
        } else {
            leftSearch.setText("二手房");
        }
        // Raises the soft keyboard for the search box 500 ms after setup, from a Timer thread
        // rather than the main handler.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);

        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new RecommendHouseAdapter(this, listSearch);
        recyclerView.setAdapter(adapter);
        // Reads the listSearch field at click time, so after a new search the positions map into
        // the same new list that refreshAdapter was given.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResultActivity.this, HouseDetailsActivity.class);
                intent.putExtra("house_id", listSearch.get(position).getId());
                startActivity(intent);
            }
        });

        // Any editor action, whatever its actionId, hides the keyboard and searches at once when
        // the box is not empty; returning true consumes the event.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideInputMethod(SearchResultActivity.this, editText);
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    searchHouse(editText.getText().toString());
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
                // Example: typing three characters within 4000 ms leaves only the last posting, so
                // one search runs 4000 ms after the third character.
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    getHandler().removeCallbacks(delayRun);
                }
                //延迟4000ms，如果不再输入字符，则执行该线程的run方法
                getHandler().postDelayed(delayRun, 4000);
            }
        });
    }

    /**
     * Debounced search body; it is kept in a field so the same instance can be removed and posted
     * again. It checks the text when it runs, so clearing the box before the delay ends sends no
     * request.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            //在这里调用服务器的接口，获取数据
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                hideInputMethod(SearchResultActivity.this, editText);
                searchHouse(editText.getText().toString());
            }
        }
    };

    /**
     * Sends the stored user_token as the authorization header, with keyword, type and page as form
     * parameters. The callback shows a dialog while loading, fills listSearch from the response,
     * then redraws the list.
     */
    private void searchHouse(String search) {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("search", search);
        params.put("type", searchType);//1标示租房 2：二手房
        params.put("page", page + "");

        OkHttpUtils.post().url(HostAddress.SEARCH_HOUSE)
                .headers(header)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
                hideInputMethod(SearchResultActivity.this, editText);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                if (listSearch.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.refreshAdapter(listSearch);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        String data = new JSONObject(response).getString("data");
                        searchModel = JsonUtils.jsonToObject(data, SearchModel.class);
                        if (searchModel != null) {
                            if (searchModel.getData().size() <= 0) {
                                showToast("没有搜索到结果");
                            }
                            listSearch = searchModel.getData();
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

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_search_house_type:
                TextView tvRent = (TextView) view.findViewById(R.id.tv_pop_search_rent_house);
                TextView tvUsed = (TextView) view.findViewById(R.id.tv_pop_search_used_house);
                ImageView imgRent = (ImageView) view.findViewById(R.id.img_pop_search_rent_house);
                ImageView imgUsed = (ImageView) view.findViewById(R.id.img_pop_search_used_house);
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

                // Picking a category stores its code, updates the label, closes the popup and
                // reruns the search for the current text, so the results switch category without
                // retyping.
                view.findViewById(R.id.rl_pop_search_rent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchType = "1";
                        leftSearch.setText("租房");
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            searchHouse(editText.getText().toString());
                        }
                    }
                });
                // Second-hand choice: the same steps as the rental option, with code "2".
                view.findViewById(R.id.rl_pop_search_used).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchType = "2";
                        leftSearch.setText("二手房");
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
