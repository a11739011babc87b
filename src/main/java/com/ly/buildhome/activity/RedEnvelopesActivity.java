/*
 * Lists the user's red packets page by page and shows their total count. onViewCreated sets up the
 * list and pull-to-refresh, then loads page 1. getRedPacket posts the page with the saved user
 * token and keeps the parsed RedPacketModel, whose total decides whether a pull-up may fetch
 * another page. The first page replaces the list and updates the count, later pages are appended,
 * and the adapter is redrawn once each request finishes.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.RedEnvelopesAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.mine.RedPacketModel;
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

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "FieldCanBeLocal"})
@ContentView(R.layout.activity_red_envelopes)
public class RedEnvelopesActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.red_envelopes_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.red_envelopes_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.tv_total)
    TextView tvTotal;
    //适配器
    private RedEnvelopesAdapter adapter;
    //数据
    private List<RedPacketModel.RedPacket> listRedPacket = new ArrayList<>();
    //页码
    private int page = 1;
    //实例化数据
    private RedPacketModel redPacketModel;
    // Title text taken from the launching Intent's "title" extra.
    private String title;


    // Only the back button is handled, and it closes the screen.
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
    protected void onViewCreated(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Going back to page 1 makes the next response replace the list and the count.
                page = 1;
                getRedPacket();
            }

            @Override
            public void onPullUpRefresh() {
                // Pages are taken to hold 5 items. With a total of 12, page 2 gives 10 < 12, so
                // page 3 is fetched; with a total of 10 the check fails and no request is made.
                // Before any response arrives redPacketModel is null, so a pull-up only shows the
                // toast.
                if (redPacketModel != null && page * 5 < redPacketModel.getTotal()) {
                    page++;
                    getRedPacket();
                } else {
                    showToast("没有更多数据了！");
                    // No request is sent here, so onAfter never runs and the refresh indicator has
                    // to be closed by hand after a short delay.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 800);
                }
            }
        });
        adapter = new RedEnvelopesAdapter(this, listRedPacket);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);// 使列表滑动顺畅

        getRedPacket();
    }

    // Sends the current page with the stored user token as the authorization header.
    private void getRedPacket() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        OkHttpUtils.post().url(HostAddress.GET_PACKET).headers(header).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            // Redrawing here with listRedPacket is what makes a list that onResponse replaced show
            // up, because the adapter still holds the old list.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                adapter.refreshAdapter(listRedPacket);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                // Steps the page back after a failed pull-up so the same page is requested again.
                if (page > 1) {
                    page--;
                }
                dismissDialog();
                adapter.refreshAdapter(listRedPacket);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                // When the result code reports failure, nothing is parsed and no message is shown.
                boolean result = getResultCode(response);
                try {
                    if (result) {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        try {
                            // Kept in the field so onPullUpRefresh can compare the pages loaded
                            // against its total.
                            redPacketModel = JsonUtils.jsonToObject(data, RedPacketModel.class);
                            if (redPacketModel != null) {
                                // Page 1 replaces both the list and the count; later pages are
                                // appended, and an empty later page only shows a toast.
                                if (page == 1) {
                                    tvTotal.setText(redPacketModel.getRed_count() + "");
                                    listRedPacket = redPacketModel.getData();
                                } else {
                                    if (redPacketModel.getData().size() > 0) {
                                        listRedPacket.addAll(redPacketModel.getData());
                                    } else {
                                        showToast("没有更多数据了！");
                                    }
                                }
                            }
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // The title is read from the Intent each time the title bar is set up.
        title = this.getIntent().getStringExtra("title");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText(title);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
