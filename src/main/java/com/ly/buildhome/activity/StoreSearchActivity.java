/*
 * Searches stores by keyword and shows them, nearest first, in a paged list with pull-to-refresh.
 * A search starts from the keyboard action key, or by itself four seconds after the text last
 * changes, and both reset to page one; pulling up loads the next page while the total reported by
 * the server allows it. searchStore posts the query with the saved coordinates, then replaces or
 * extends listAgency from the reply, and onAfter pushes that list to the adapter and toggles the
 * empty view. The page and storeListModel fields are shared by all these paths, so the last
 * reply's total decides whether another page exists.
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
import com.ly.buildhome.adapter.StoreAdapter;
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
import com.zhy.http.okhttp.builder.PostFormBuilder;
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

/**
 * 门店搜索
 */

@ContentView(R.layout.activity_search_store_result)
public class StoreSearchActivity extends BaseActivity {
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    /**
     * Last parsed reply. Its total bounds paging in onPullUpRefresh, and it stays null until a
     * search succeeds, which blocks pulling up before then.
     */
    StoreListModel storeListModel;
    @ViewID(R.id.store_fragment_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.search_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.et_search)
    EditText editText;
    @ViewID(R.id.view_empty)
    View emptyView;

    /**
     * 1-based page number sent to the server. Every new search resets it to 1, pull-up raises it,
     * and a failed request lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;
    private StoreAdapter storeAdapter;
    /**
     * Rows shown by the adapter. A first-page reply replaces this reference and later pages append
     * to it; item clicks read from it by position.
     */
    private List<AgencyModel> listAgency = new ArrayList<>();

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle parm) {
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        tvMidTitle.setText("门店搜索");

        // Asks once for the soft keyboard on the search box, 500 ms after setup, from a timer
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);

        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        storeAdapter = new StoreAdapter(this, listAgency);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(storeAdapter);
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Pull down repeats the current text as a fresh first-page search; unlike the
                // other triggers, it does not skip empty text.
                page = 1;
                searchStore(editText.getText().toString());
            }

            @Override
            public void onPullUpRefresh() {
                // Loads another page only while the rows already requested fall short of the
                // total. With pageSize 10 and total 25, page 2 gives 20 < 25, so page 3 is
                // fetched; after that, 30 is not below 25, and the toast shows.
                if (storeListModel != null && page * pageSize < storeListModel.getTotal()) {
                    page++;
                    searchStore(editText.getText().toString());
                } else {
                    showToast("没有更多数据了！");
                    // Ends the pull animation here, since no request runs to end it in onAfter.
                    pullRefreshLayout.onRefreshComplete();
                }
            }
        });
        storeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(StoreSearchActivity.this, StoreDetailsActivity.class);
                intent.putExtra("is_first_in", 0);
                // Passes the tapped store to the details screen; the AgencyModel must be
                // Serializable for this cast to succeed.
                intent.putExtra("brand_info", (Serializable) listAgency.get(position));
                intent.putExtra("brand_type", 0);
                startActivity(intent);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action hides the keyboard and consumes the event, but empty text
                // starts no search.
                hideInputMethod(StoreSearchActivity.this, editText);
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    page = 1;
                    searchStore(editText.getText().toString());
                }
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
                // Each edit cancels the pending delayed search and schedules a new one. Typing at
                // 0 s and again at 1 s therefore produces a single search at 5 s.
                if (delayRun != null) {
                    getHandler().removeCallbacks(delayRun);
                }
                getHandler().postDelayed(delayRun, 4 * 1000);
            }
        });
    }

    private void searchStore(String search) {
        // Asks the server for one page of stores matching the text, sorted by distance ascending,
        // around the latitude and longitude kept in preferences.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("limit", pageSize + "");
        params.put("order", "distance");
        params.put("sort", "asc");
        params.put("search", search);
        params.put("lat", PerfHelper.getStringData("latitude"));
        params.put("lng", PerfHelper.getStringData("longitude"));
        ((PostFormBuilder) OkHttpUtils.post().url(HostAddress.GET_STORE_LIST)).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showDialog();
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                // Closes the dialog and the pull animation, and shows the empty view when no rows
                // are held. It then rebinds the adapter to the current listAgency, which may be a
                // new list after a first-page reply.
                super.onAfter(id);
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
                if (listAgency.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                storeAdapter.refreshAdapter(listAgency);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the page step made by pull-up, so the next pull asks for the same page
                // again; page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                showToast(getString(R.string.net_error));
                dismissDialog();
                storeAdapter.refreshAdapter(listAgency);
            }

            @Override
            public void onResponse(String response, int id) {
                // Stops location updates once any reply arrives, whether or not it reports
                // success.
                LocationUtils.getInstance().stopLocation();
                if (getResultCode(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String data = jo.getString("data");
                        storeListModel = JsonUtils.jsonToObject(data, StoreListModel.class);
                        // A first page replaces the held rows with the reply's list, and later
                        // pages append to them, so the rows keep the server's distance order
                        // across pages.
                        if (page == 1) {
                            listAgency = storeListModel.getData();
                        } else {
                            listAgency.addAll(storeListModel.getData());
                        }
                        if (listAgency.size() > 0) {
                            LocationUtils.getInstance().stopLocation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A reply whose result code fails shows its message and keeps the current
                    // rows.
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    /**
     * Debounced search fired by the text watcher. It is skipped if the box has been cleared;
     * otherwise it hides the keyboard and starts a first-page search.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                hideInputMethod(StoreSearchActivity.this, editText);
                page = 1;
                searchStore(editText.getText().toString());
            }
        }
    };
}
