/*
 * Builds the 发现 tab, which shows the signed-in user's collected houses and browsing footprint from
 * one server call, each in its own list with an empty placeholder. lazyLoadData reads the stored
 * user token, sets up pull-to-refresh, and loads at once only when a token exists. Without a
 * token, pulling to refresh and the two More links lead to a login prompt. getCollectionAndFoot
 * fills listFoot and listCollect in onResponse, then updates the adapters and placeholders in
 * onAfter. Tapping a row in either list opens house details for that row's id.
 */
package com.ly.buildhome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.FootprintCollectionActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.found.FoundHomeModel;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_found)
public class FoundFragment extends BaseFragment implements View.OnClickListener {
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.found_fragment_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.found_recycler_mine_collect)
    RecyclerView recyclerCollect;
    @ViewID(R.id.view_empty_collect)
    View emptyCollect;
    @ViewID(R.id.found_recycler_mine_see)
    RecyclerView recyclerSee;
    @ViewID(R.id.view_empty_foot_print)
    View emptyFootPrint;
    /**
     * Both sections use the same adapter class, each bound to its own list; the lists are cleared
     * and refilled in place, so each adapter keeps pointing at the same list object.
     */
    private RecommendHouseAdapter recycleFootAdapter;
    private RecommendHouseAdapter recycleCollectAdapter;
    /**
     * Read once in lazyLoadData; pull-to-refresh and the request header use this copy, while
     * onClick reads the stored value again on every tap.
     */
    private String token;
    private List<HouseModel> listFoot = new ArrayList<>();
    private List<HouseModel> listCollect = new ArrayList<>();


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        findViewById(R.id.tv_found_foot_print_more).setOnClickListener(this);
        findViewById(R.id.tv_found_collect_more).setOnClickListener(this);
    }

    @Override
    public void intBaseTitle(View view) {
        super.intBaseTitle(view);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("发现");
    }

    @Override
    protected void initEventAndData(View view) {
        recyclerSee.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        // Nested scrolling is turned off for both lists, so neither takes part in nested scrolling
        // with its parent layout.
        recyclerSee.setNestedScrollingEnabled(false);
        recyclerCollect.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        recyclerCollect.setNestedScrollingEnabled(false);
        recycleFootAdapter = new RecommendHouseAdapter(getContext(), listFoot);
        recyclerSee.setAdapter(recycleFootAdapter);
        recycleFootAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HouseDetailsActivity.class);
                // The id comes from the same list the adapter was built with, so position indexes
                // it directly.
                intent.putExtra("house_id", listFoot.get(position).getId());
                startActivity(intent);
            }
        });
        recycleCollectAdapter = new RecommendHouseAdapter(getContext(), listCollect);
        recyclerCollect.setAdapter(recycleCollectAdapter);
        recycleCollectAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HouseDetailsActivity.class);
                intent.putExtra("house_id", listCollect.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        token = PerfHelper.getStringData("user_token");
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Without a token no request is sent: the refresh indicator stays for 500 ms, then
                // closes and the login dialog opens.
                if (TextUtils.isEmpty(token)) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                            toShowLoginDialog();
                        }
                    }, 500);
                } else {
                    getCollectionAndFoot();
                }
            }

            @Override
            public void onPullUpRefresh() {
            }
        });

        // On first load with no token nothing is requested, so both lists stay empty and their
        // placeholders keep their layout visibility.
        if (!TextUtils.isEmpty(token)) {
            getCollectionAndFoot();
        }
    }

    private void getCollectionAndFoot() {
        showDialog();
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        // The token is sent in the authorization header; the request has no form parameters.
        postFormBuilder.url(HostAddress.FIND_HOME_DATA).addHeader("authorization", token).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            // Runs after onResponse or onError, so it always ends the pull-to-refresh and the
            // loading dialog. It then shows each empty view only when its list has no rows: for
            // example, 3 footprints and 0 collections hides the footprint placeholder and shows
            // the collection one.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                pullRefreshLayout.onRefreshComplete();
                dismissDialog();
                if (listFoot.size() > 0) {
                    emptyFootPrint.setVisibility(View.GONE);
                } else {
                    emptyFootPrint.setVisibility(View.VISIBLE);
                }
                if (listCollect.size() > 0) {
                    emptyCollect.setVisibility(View.GONE);
                } else {
                    emptyCollect.setVisibility(View.VISIBLE);
                }
                recycleCollectAdapter.refreshAdapter(listCollect);
                recycleFootAdapter.refreshAdapter(listFoot);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a toast is shown; the lists keep their previous rows, which onAfter then
                // redraws.
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    // The lists are cleared only after a good result code, so a failed request
                    // leaves the old rows on screen.
                    listFoot.clear();
                    listCollect.clear();
                    try {
                        String data = new JSONObject(response).getString("data");
                        FoundHomeModel foundHomeModel = JsonUtils.jsonToObject(data, FoundHomeModel.class);
                        if (foundHomeModel != null) {
                            // Collections and footprints both arrive as MyCollectModel entries;
                            // entries whose house is null are skipped, so a list may be shorter
                            // than the server array.
                            for (FoundHomeModel.MyCollectModel myCollectModel : foundHomeModel.getMyCollect()) {
                                if (myCollectModel.getHouse() != null) {
                                    listCollect.add(myCollectModel.getHouse());
                                }
                            }
                            for (FoundHomeModel.MyCollectModel collectModel : foundHomeModel.getMyFootprint()) {
                                if (collectModel.getHouse() != null) {
                                    listFoot.add(collectModel.getHouse());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A bad result code shows the server's message and leaves both lists
                    // unchanged.
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_found_collect_more:
                // The token is read fresh here, so these links notice a login made after
                // lazyLoadData, while pull-to-refresh still uses the older copy.
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    toShowLoginDialog();
                } else {
                    // Both links open the same activity; only the title extra differs, collections
                    // or footprint.
                    getActivity().startActivity(new Intent(getActivity(), FootprintCollectionActivity.class)
                            .putExtra("title", "我的收藏"));
                }
                break;
            case R.id.tv_found_foot_print_more:
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    toShowLoginDialog();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), FootprintCollectionActivity.class)
                            .putExtra("title", "我的足迹"));
                }
                break;
        }
    }

    /**
     * The dialog is not closed by touching outside it. The left button closes it and opens
     * LoginActivity with flag_back set; no listener is attached to the right button here.
     */
    private void toShowLoginDialog() {
        final InteractionDialog dialog = new InteractionDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackble(false);
        dialog.setTitle("温馨提示");
        dialog.setMessageText("您未登录，立即登录？").setLeftBtnText("确定").setRightBtnText("取消");
        dialog.setOnLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent login = new Intent(getActivity(), LoginActivity.class);
                login.putExtra("flag_back", true);
                startActivity(login);
            }
        });
        dialog.show();
    }
}
