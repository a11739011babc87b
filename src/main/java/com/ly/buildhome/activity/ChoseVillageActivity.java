/*
 * Searches villages by name within a province and returns the picked village to the caller. Typing
 * in etSearch schedules delayRun 800 ms later and cancels any pending run, so only a pause in
 * typing triggers searchVillage, and an empty query sends nothing. The province id starts from the
 * stored "current_city" JSON and is replaced when ChoseAreaActivity returns a new area. A picked
 * village is returned with result code 2004 and also posted on EventBus, while the no-results row
 * returns the typed text as the village name.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.ChoseVillageAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.VillageChoseModel;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择小区
 */
@ContentView(R.layout.activity_chose_village)
public class ChoseVillageActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_right_img_left)
    LinearLayout llBaseRight;
    @ViewID(R.id.img_base_right_img_left)
    ImageView imgBaseRight;
    @ViewID(R.id.tv_base_right_tv_right)
    TextView tvBaseRight;
    @ViewID(R.id.tv_no_data_desc)
    TextView tvNoData;
    @ViewID(R.id.recycler_view_search_village)
    RecyclerView recyclerView;
    @ViewID(R.id.et_search)
    EditText etSearch;
    private ChoseVillageAdapter adapter;
    /**
     * Reassigned to each parsed search result, so tapped positions refer to the latest search.
     */
    private List<VillageChoseModel> listVillage=new ArrayList<>();
    /**
     * Supplies the region name shown in the title bar; it is replaced by the area that
     * ChoseAreaActivity returns.
     */
    private AreaModel areaModel;
    private Handler handler;
    /**
     * Province id sent as "search[province]". It comes from the "id" field of the stored current
     * city, or is "30" when nothing is stored.
     */
    private String province;
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_img_left:
                // Request code 4002 is matched in onActivityResult, and "return_back" is passed as
                // true.
                startActivityForResult(new Intent(ChoseVillageActivity.this, ChoseAreaActivity.class).putExtra("return_back", true), 4002);
                break;
            case R.id.tv_no_data_desc://直接返回输入的小区名
                Intent result=new Intent();
                // tvNoData holds the query that found nothing, so this returns free text as the
                // name, with no village_id.
                result.putExtra("village_name",tvNoData.getText().toString());
                setResult(2004,result);
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The base class handler is kept so that delayRun is posted and cancelled on the same
        // handler.
        handler=getHandler();
        tvNoData.setVisibility(View.GONE);
        String provinceJson = PerfHelper.getStringData("current_city");
        // If the stored JSON has no "id" or fails to parse, the exception is printed and province
        // stays null.
        if (!TextUtils.isEmpty(provinceJson)){
            try {
                JSONObject object = new JSONObject(provinceJson);
                this.province = object.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            this.province = "30";
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(ChoseVillageActivity.this));
        adapter = new ChoseVillageAdapter(ChoseVillageActivity.this,listVillage);
        //分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(ChoseVillageActivity.this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent backData=new Intent();
                // The caller gets the name and id under "village_name" and "village_id", with
                // result code 2004.
                backData.putExtra("village_name",listVillage.get(position).getVillage_name());
                backData.putExtra("village_id",listVillage.get(position).getId());
                // The same pick is also posted with event code 3003 and the whole model, for
                // subscribers outside the activity-result path.
                MessageEvent messageEvent=new MessageEvent(3003,listVillage.get(position).getVillage_name(),listVillage.get(position));
                EventBus.getDefault().post(messageEvent);
                setResult(2004,backData);
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    // Cancelling the pending run before reposting it debounces input: three
                    // letters typed 300 ms apart yield one search, 800 ms after the last letter.
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 800);
            }
        });
        // The empty key makes this first call send no request, so the list starts empty.
        searchVillage("");
    }
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Reads the field's text when the delay ends, not when the run was scheduled, so the
            // search uses the final input.
            searchVillage(etSearch.getText().toString());
        }
    };
    private void searchVillage(final String key) {
        // Empty input is ignored, leaving the previous results and the no-data row as they were.
        if (!TextUtils.isEmpty(key)) {
            Map<String, String> map = new HashMap<>();
            map.put("village_name", key);
            map.put("search[province]", province);
            OkHttpUtils.post().url(HostAddress.SEARCH_VILLAGE).params(map).build().execute(new StringCallback() {
                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
                // Failed requests leave the list and the no-data row unchanged.
                @Override
                public void onError(Call call, Exception e, int id) {
                }
                @Override
                public void onResponse(String response, int id) {
                    if (getResultCode(response)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            //将我们的data转换成字符串
                            String data = object.getString("data");
                            listVillage = JsonUtils.jsonToArray(data, VillageChoseModel.class);
                            adapter.refreshAdapter(listVillage);
                            // An empty result shows the query in tvNoData, where tapping it
                            // returns that text as a new village name.
                            if (listVillage.size()>0){
                                tvNoData.setVisibility(View.GONE);
                            }else {
                                tvNoData.setText(key);
                                tvNoData.setVisibility(View.VISIBLE);
                            }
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
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        String areaJson = PerfHelper.getStringData("current_city");
        try {
            // A parse failure leaves areaModel null, and the title then shows an empty region
            // name.
            areaModel= JsonUtils.jsonToObject(areaJson,AreaModel.class);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("选择小区");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        llBaseRight.setVisibility(View.VISIBLE);
        tvBaseRight.setText(areaModel==null?"":areaModel.getRegion_name());
        imgBaseRight.setImageResource(R.mipmap.img_location);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 for request 4002 updates the area.
        if (requestCode==4002&&resultCode==200){
            String stringExtra = data.getStringExtra("province_desc");
            try {
                areaModel=JsonUtils.jsonToObject(stringExtra,AreaModel.class);
                // The returned area's id replaces province, so later searches are scoped to it;
                // the current list is not queried again here.
                this.province = areaModel.getId();
                tvBaseRight.setText(areaModel.getRegion_name());
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }
}
