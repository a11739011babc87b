/*
 * Builds the home screen: a city label, a search entry, a banner, a scrolling notice line, a
 * four-item menu and two house lists ("recommended" and "guess you like"). lazyLoadData reads the
 * stored city and requests home data for its id, and the pull-down handler repeats that request.
 * The single request callback fills the notices and banner directly and replaces the two list
 * fields; onAfter then shows or hides the empty views and hands the lists to their adapters.
 * City-change events only relabel the title, but they also update areaModel, so the next pull-down
 * loads the new city.
 */
package com.ly.buildhome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.interaction.MenuDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.ChoseAreaActivity;
import com.ly.buildhome.activity.CreditQueryActivity;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.HouseListActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MapHouseResourceActivity;
import com.ly.buildhome.activity.MoreHouseResourceActivity;
import com.ly.buildhome.activity.NoticeListActivity;
import com.ly.buildhome.activity.OwnerEntrustActivity;
import com.ly.buildhome.activity.SearchResultActivity;
import com.ly.buildhome.activity.WebViewActivity;
import com.ly.buildhome.adapter.home.HomeMidMenuAdapter;
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.banner.BannerLayout;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.home.BannerModel;
import com.ly.buildhome.model.home.HomeDataModel;
import com.ly.buildhome.model.home.NoticeModel;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.GetWindowWH;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.MarqueeView;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 首页
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Current city parsed from the stored "current_city" JSON by setBaseLeft or lazyLoadData. It
     * stays null until a stored city parses, and while it is null a pull-down only ends the
     * refresh.
     */
    private AreaModel areaModel;
    /**
     * Latest parsed home response. The marquee click listener reads this field when clicked, so it
     * always sees the most recent notices, not those from when the listener was set.
     */
    private HomeDataModel homeDataModel;

    /**
     * headerView
     */
    @ViewID(R.id.tv_banner_layout)
    BannerLayout bannerLayout;//轮播图
    @ViewID(R.id.marqueeView)
    MarqueeView marqueeView;//公告
    @ViewID(R.id.home_recycler_view)
    RecyclerView recyclerViewMenu;//中部菜单

    @ViewID(R.id.home_fragment_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.home_pull_scroll_view)
    ScrollView pullScrollView;

    /**
     * 推荐房源
     */
    @ViewID(R.id.home_recycler_view_house)
    RecyclerView recyclerViewHouse;
    /**
     * Built over the initial empty listRecommend. Later responses reach it only through
     * refreshAdapter in onAfter.
     */
    private RecommendHouseAdapter recommendAdapter;
    @ViewID(R.id.view_empty_commend)
    View emptyCommend;

    /**
     * 猜你喜欢
     */
    @ViewID(R.id.home_recycler_view_like_house)
    RecyclerView recyclerViewLike;
    private RecommendHouseAdapter likeAdapter;
    @ViewID(R.id.view_empty_like)
    View emptyLike;

    /**
     * 标题栏
     */
    @ViewID(R.id.ll_base_left_img_right)
    LinearLayout llBaseLeft;//左边
    @ViewID(R.id.tv_base_left_img_right)
    TextView tvBaseLeft;

    @ViewID(R.id.tv_base_mid_search)
    TextView tvMidSearch;
    @ViewID(R.id.et_base_mid_search)
    EditText etSearch;
    @ViewID(R.id.img_base_mid_clear_search)
    ImageView imgClearSearch;

    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llBaseRight;//右边
    /**
     * Bound to the same view id as llBaseRight, so both fields refer to one view.
     */
    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llMap;

    @ViewID(R.id.rl_base_mid_search)
    RelativeLayout rlMidSearch;
    @ViewID(R.id.rl_base_mid_2_search)
    RelativeLayout rlMid2Search;

    /**
     * Replaced by the banner list of each successful response. Banner clicks index into whatever
     * list is held at click time.
     */
    private ArrayList<BannerModel> imageUrlList = new ArrayList<>();
    /**
     * Reassigned, not refilled, in onResponse. The click listeners call get on this field, so they
     * read the current list rather than the one given to the adapter's constructor.
     */
    private List<HouseModel> listLike = new ArrayList<>();
    private List<HouseModel> listRecommend = new ArrayList<>();
    /**
     * Notice titles fed to the marquee. The list is cleared before each refill so titles do not
     * build up across refreshes.
     */
    private List<String> listTemp = new ArrayList<>();

    @Override
    protected void initEventAndData(View view) {
        // The recommended and like lists sit inside pullScrollView, so nested scrolling is turned
        // off and full-size layout managers are used. Without this each list would scroll
        // separately inside the page.
        recyclerViewHouse.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        recommendAdapter = new RecommendHouseAdapter(getContext(), listRecommend);
        recyclerViewHouse.setAdapter(recommendAdapter);
        recyclerViewHouse.setNestedScrollingEnabled(false);

        recyclerViewLike.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        likeAdapter = new RecommendHouseAdapter(getActivity(), listLike);
        recyclerViewLike.setAdapter(likeAdapter);
        recyclerViewLike.setNestedScrollingEnabled(false);

        // Four columns; the switch below handles positions 0 to 3, and any other position does
        // nothing.
        recyclerViewMenu.setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        HomeMidMenuAdapter menuAdapter = new HomeMidMenuAdapter(getContext());
        recyclerViewMenu.setAdapter(menuAdapter);
        recyclerViewMenu.setNestedScrollingEnabled(false);
        menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Positions 0 and 1 open the same house list and differ only in the
                        // "is_first_in" extra, 0 or 1.
                        getActivity().startActivity(new Intent(getActivity(), HouseListActivity.class).putExtra("is_first_in", 0));
                        break;
                    case 1:
                        getActivity().startActivity(new Intent(getActivity(), HouseListActivity.class).putExtra("is_first_in", 1));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), MapHouseResourceActivity.class));
                        break;
                    case 3:
                        // Publishing needs both a stored token and a true "user_flag". Without a
                        // token, or with the flag false, the same toast is shown and no dialog
                        // opens.
                        if (PerfHelper.getStringData("user_token").equals("")) {
                            showToast("经纪人发布房源请去房源管理添加房源！");
                        } else {
                            if (PerfHelper.getBooleanData("user_flag")) {
                                ArrayList<String> listDialog = new ArrayList<>();
                                listDialog.add("我要出租");
                                listDialog.add("我要卖房");
                                // Dialog item order matters: position 0 ("rent out") or 1 ("sell")
                                // is passed on unchanged as "rent_or_scale".
                                final MenuDialog menuDialog = new MenuDialog(getActivity(), listDialog);
                                menuDialog.show();
                                menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The token is checked again when an item is tapped,
                                        // because it may have been cleared while the dialog was
                                        // open. If it is empty, the login prompt is shown instead.
                                        if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                                            toShowLoginDialog();
                                        } else {
                                            startActivity(new Intent(getActivity(), OwnerEntrustActivity.class).putExtra("rent_or_scale", position));
                                        }
                                    }
                                });
                            } else {
                                showToast("经纪人发布房源请去房源管理添加房源！");
                            }
                        }

                        break;
                }
            }
        });

        likeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HouseDetailsActivity.class);
                // The position indexes the current listLike field, which onAfter also gave to
                // likeAdapter, so adapter rows and list entries line up.
                intent.putExtra("house_id", listLike.get(position).getId());
                getActivity().startActivity(intent);
            }
        });
        recommendAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HouseDetailsActivity.class);
                intent.putExtra("house_id", listRecommend.get(position).getId());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void intBaseTitle(View view) {
        // The base title set-up runs first, then this fragment shows the left city button, the
        // right map button and the tap-to-search bar.
        super.intBaseTitle(view);
        llBaseLeft.setVisibility(View.VISIBLE);
        llBaseRight.setVisibility(View.VISIBLE);
        rlMid2Search.setVisibility(View.VISIBLE);

        // Sets the city label from storage right away; until a city is stored it falls back to the
        // default label.
        setBaseLeft();
        tvMidSearch.setHint("请输入搜索内容...");
        rlMid2Search.setOnClickListener(this);
        imgClearSearch.setOnClickListener(this);
        llBaseLeft.setOnClickListener(this);//base左点击
        llBaseRight.setOnClickListener(this);//base右点击
        // Same view as llBaseRight, so this call replaces the listener set on the line above with
        // the same listener.
        llMap.setOnClickListener(this);//地图找房
    }

    private void setBaseLeft() {
        String temp = PerfHelper.getStringData("current_city");
        if (!TextUtils.isEmpty(temp)) {
            try {
                // On a JsonException the label and areaModel keep their earlier values; only the
                // stack trace is printed.
                areaModel = JsonUtils.jsonToObject(temp, AreaModel.class);
                tvBaseLeft.setText(areaModel.getRegion_name());
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } else {
            // Only the label changes here; areaModel is left as it was, so pull-down still has no
            // city id to load.
            tvBaseLeft.setText("重庆");
        }
    }

    @Override
    protected void lazyLoadData() {
        String temp = PerfHelper.getStringData("current_city");
        if (!TextUtils.isEmpty(temp)) {
            try {
                areaModel = JsonUtils.jsonToObject(temp, AreaModel.class);
                // The first load is delayed by 1000 ms. It only runs when a city has been stored;
                // with no stored city, nothing loads until a fix or the city picker stores one and
                // the user pulls down.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The id is read when the runnable runs, so a city change during the delay
                        // is picked up.
                        getHomeData("" + areaModel.getId());
                    }
                }, 1000);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        // The pull-down listener is attached here, in the lazy load step, rather than in
        // initEventAndData. Pull-up is left empty, so the page never loads more.
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                if (areaModel == null) {
                    // The refresh must be completed here by hand, because no request is made whose
                    // onAfter would close the spinner.
                    pullRefreshLayout.onRefreshComplete();
                    return;
                }
                getHomeData("" + areaModel.getId());
            }

            @Override
            public void onPullUpRefresh() {

            }
        });
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Codes 3002 and 3030 both mean the city changed. The title is refreshed and areaModel is
        // replaced, but no request is sent until the next pull-down.
        if (event.code == 3002 || event.code == 3030) {//切换城市
            setBaseLeft();
        }
    }

    private void getHomeData(String cityId) {
        Map<String, String> header = new HashMap<>();
        // The stored token is sent as the authorization header even when it is empty, so guests
        // get data too.
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("city", cityId);
        OkHttpUtils.post().url(HostAddress.HOME_DATA).headers(header).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // In OkHttpUtils onBefore runs before the request starts and onAfter runs
                        // after onResponse or onError. The loading dialog therefore opens here and
                        // always closes in onAfter.
                        super.onBefore(request, id);
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs on both success and failure. On failure the two lists keep their
                        // previous contents, and these steps show them again together with the
                        // matching empty views.
                        pullRefreshLayout.onRefreshComplete();
                        dismissDialog();
                        if (listRecommend.size() > 0) {
                            emptyCommend.setVisibility(View.GONE);
                        } else {
                            emptyCommend.setVisibility(View.VISIBLE);
                        }
                        if (listLike.size() > 0) {
                            emptyLike.setVisibility(View.GONE);
                        } else {
                            emptyLike.setVisibility(View.VISIBLE);
                        }
                        // The adapters take the lists onResponse has just reassigned. Without this
                        // step the new houses would never reach the lists on screen.
                        likeAdapter.refreshAdapter(listLike);
                        recommendAdapter.refreshAdapter(listRecommend);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast. The notices, banner and lists keep
                        // what they last showed.
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("------" + response);
                        // getResultCode decides whether the body counts as a success. If it does
                        // not, nothing is parsed and onAfter redisplays the old lists.
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                homeDataModel = JsonUtils.jsonToObject(data, HomeDataModel.class);
                                listTemp.clear();
                                for (NoticeModel noticeModel : homeDataModel.getNotice()) {
                                    listTemp.add(noticeModel.getTitle());
                                }
                                marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, TextView textView) {
                                        Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                                        // The whole notice list is passed whatever marquee item
                                        // was tapped; position is not used.
                                        intent.putExtra("notice_list", homeDataModel.getNotice());
                                        startActivity(intent);
                                    }
                                });
                                // Restarts the marquee with the fresh titles on every successful
                                // load.
                                marqueeView.startWithList(listTemp, R.anim.anim_bottom_in, R.anim.anim_top_out);

                                imageUrlList = homeDataModel.getBanner();
                                int h = GetWindowWH.getWidth(getActivity());
                                // The banner height is 4/7 of the screen width in integer math.
                                // For example, a width of 1080 gives 1080*4/7 = 617. The height is
                                // applied even when there are no banner images.
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 4 / 7);
                                bannerLayout.setLayoutParams(params1);
                                // With an empty banner list the images are not replaced, so the
                                // banner keeps whatever it showed before.
                                if (imageUrlList.size() > 0) {
                                    bannerLayout.setImageResources(imageUrlList, new BannerLayout.PagerBannersListener() {
                                        @Override
                                        public void ShowImage(Object imageURL, ImageView imageView) {
                                            BannerModel temp = (BannerModel) imageURL;
                                            Tools.loadImage(getActivity(), temp.getImage().toString(), R.mipmap.img_home_banner_1, imageView);
                                        }

                                        @Override
                                        public void onImageClick(int position, View imageView) {
                                            try {
                                                // The position is taken modulo the list size, so
                                                // positions past the end wrap around. With three
                                                // banners, position 4 selects index 1. Banners with
                                                // an empty URL do nothing when clicked.
                                                if (!TextUtils.isEmpty(imageUrlList.get(position % imageUrlList.size()).getUrl())) {
                                                    // The marker "jumpzs" opens the credit query page
                                                    // for logged-in users only. Any other non-empty URL
                                                    // opens the web view with the whole BannerModel as
                                                    // "entry".
                                                    if (imageUrlList.get(position % imageUrlList.size()).getUrl().equals("jumpzs")) {
                                                        if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                                                            showToast("需先登录！");
                                                        } else {
                                                            startActivity(new Intent(getActivity(), CreditQueryActivity.class));
                                                        }
                                                    } else {
                                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                        intent.putExtra("flag", 0);
                                                        intent.putExtra("entry", imageUrlList.get(position % imageUrlList.size()));
                                                        startActivity(intent);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 0);
                                }

                                // Both lists are assigned last, so if an earlier parsing step
                                // throws, the previous lists stay and onAfter shows them again.
                                listLike = homeDataModel.getWantlike();
                                listRecommend = homeDataModel.getGoodHouse();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marquee flipping follows the fragment's visible lifetime: it starts in onStart and stops
        // in onStop.
        marqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Both "more" links are wired here, after the views exist, rather than through @ViewID
        // fields.
        findViewById(R.id.tv_home_recommend_more).setOnClickListener(this);
        findViewById(R.id.tv_home_like_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_img_right://base左点击
                startActivity(new Intent(getContext(), ChoseAreaActivity.class));
                break;
            case R.id.ll_base_right_only_image://地图
                startActivity(new Intent(getActivity(), MapHouseResourceActivity.class));
                break;
            case R.id.rl_base_mid_2_search:
                startActivity(new Intent(getActivity(), SearchResultActivity.class));
                break;
            case R.id.img_base_mid_clear_search:
                // With an empty field, the button hides the typing layout, shows the tap-to-search
                // bar again, and scrolls the page to the top of the recommended list.
                if (etSearch.getText().toString().equals("")) {//回到搜索框初始状态
                    rlMid2Search.setVisibility(View.VISIBLE);
                    rlMidSearch.setVisibility(View.GONE);
                    int y = recyclerViewHouse.getTop();
                    pullScrollView.smoothScrollTo(0, y);
                } else {//删除光标前的一个字符
                    // With text present, the button deletes one character before the cursor. For
                    // example, with "abc" and the cursor at 2, delete(1, 2) leaves "ac". At cursor
                    // 0 nothing is deleted.
                    int index = etSearch.getSelectionStart();
                    Editable editable = etSearch.getText();
                    if (index > 0) {
                        editable.delete(index - 1, index);
                    }
                }
                break;
            case R.id.tv_home_recommend_more:
                // Both "more" links open the same screen with "is_first_in" set to 0, so they
                // behave the same.
                startActivity(new Intent(getActivity(), MoreHouseResourceActivity.class).putExtra("is_first_in", 0));
                break;
            case R.id.tv_home_like_more:
                startActivity(new Intent(getActivity(), MoreHouseResourceActivity.class).putExtra("is_first_in", 0));
                break;
        }
    }

    /**
     * 显示未登录dialog
     */
    private void toShowLoginDialog() {
        // The dialog cannot be dismissed by touching outside it. Only the left button ("OK") gets
        // a listener here; it closes the dialog and opens login with "flag_back" set to true.
        final InteractionDialog dialog = new InteractionDialog(getActivity());//提示未登录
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
