/*
 * Lets the user pick a region from a server-supplied list, and shows the province found by device
 * location. onViewCreated shows the loading dialog, sets up the list, asks for location permission
 * and starts location, then calls getProvince. A location result arrives as event 3030 and is
 * shown in tvCity, while getProvince caches each response and falls back to the cache when the
 * request fails. A tap either saves the pick as current_city and broadcasts it, or returns it to
 * the caller, depending on return_back.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.home.ChoseAreaAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.LocationUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>PackageName: com.ly.buildhome.activity</p>
 * <p>Description: 选择地区</p>
 */

@ContentView(R.layout.activity_chose_area)
public class ChoseAreaActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_chose_area_city)
    TextView tvCity;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.chose_area_recycler_view)
    RecyclerView recyclerView;
    /**
     * Replaced wholesale by the getProvince callbacks. The click listener reads this field by
     * position, so it sees the list most recently handed to the adapter.
     */
    private List<AreaModel> listArea = new ArrayList<>();
    private ChoseAreaAdapter choseAreaAdapter;
    /**
     * True when the caller asked for the pick to come back as an activity result instead of being
     * saved and broadcast.
     */
    private boolean returnBack = false;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        returnBack = getIntent().getBooleanExtra("return_back", false);
        // The dialog is dismissed by whichever finishes first: the province request or the
        // location event.
        showDialog();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        choseAreaAdapter = new ChoseAreaAdapter(this, listArea);
        recyclerView.setAdapter(choseAreaAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        choseAreaAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!returnBack) {
                        // In saved mode the pick is stored as JSON under current_city, had_chose
                        // is set, and event 3002 carries the region name and model. A
                        // JsonException skips finish, so the screen stays open.
                        PerfHelper.setInfo("current_city", JsonUtils.objectToJson(listArea.get(position)));
                        PerfHelper.setInfo("had_chose", true);
                        EventBus.getDefault().post(new MessageEvent(3002, listArea.get(position).getRegion_name(), listArea.get(position)));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("province_desc", JsonUtils.objectToJson(listArea.get(position)));
                        // In return mode the caller receives the model as JSON in province_desc
                        // with result code 200.
                        setResult(200, intent);
                    }
                    finish();
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        });
        // Location starts only from the permission callback, so event 3030 does not arrive while
        // permission is refused.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                LocationUtils.getInstance().startLocation();
            }
        }, R.string.ask_again, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        getProvince();
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setText("选择地区");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // location result
        if (event.code == 3030) {
            // The event object is taken to be an AMapLocation. Any exception while reading its
            // province is printed, so location is still stopped and the dialog is still dismissed.
            AMapLocation aMapLocation = (AMapLocation) event.object;
            try {
                tvCity.setText(aMapLocation.getProvince());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Location is stopped after the first result, so only one reading is used.
            LocationUtils.getInstance().stopLocation();
            dismissDialog();
        }
    }

    private void getProvince() {
        OkHttpUtils.post()
                .url(HostAddress.GET_PROVINCE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        // The adapter is refreshed here with whatever list onResponse or onError
                        // left in listArea. If neither produced one, it gets the previous list.
                        choseAreaAdapter.refreshAdapter(listArea);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the last stored response is reused, keyed by the request URL.
                        // With no stored response, listArea stays as it was.
                        String localData = PerfHelper.getStringData(HostAddress.GET_PROVINCE);
                        if (!TextUtils.isEmpty(localData)) {
                            try {
                                listArea = JsonUtils.jsonToArray(new JSONObject(localData).getString("data"), AreaModel.class);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (JsonException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is stored before getResultCode is checked, and it
                        // becomes the fallback for the next failed request.
                        PerfHelper.setInfo(HostAddress.GET_PROVINCE, response);
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String provinceData = jsonObject.getString("data");
                                listArea = JsonUtils.jsonToArray(provinceData, AreaModel.class);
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
