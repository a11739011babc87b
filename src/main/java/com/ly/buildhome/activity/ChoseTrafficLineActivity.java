/*
 * Lets the user pick up to three metro lines from a three-column grid and returns the picks to the
 * caller. getTraffic loads the lines, caches a successful response in PerfHelper, and falls back
 * to that cache when the request fails. Each tap flips a line's chose flag in listTraffic and adds
 * or removes a matching IDModel in listChosed, so the two stay in step. The confirm button
 * serialises listChosed as JSON, joins the chosen names, and returns both with result code 200.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseTypeAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.ChoseModel;
import com.ly.buildhome.model.IDModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地铁线路
 */
@ContentView(R.layout.activity_chose_traffic_line)
public class ChoseTrafficLineActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.ll_base_right_only_text)
    LinearLayout llBaseRight;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.tv_base_right_only_text)
    TextView tvBaseRight;
    @ViewID(R.id.chose_traffic_line_recycler_view)
    RecyclerView recyclerView;
    private HouseTypeAdapter adapter;
    /**
     * Replaced by a new list on each successful parse; onAfter then hands that new list to the
     * adapter.
     */
    private List<ChoseModel> listTraffic=new ArrayList<>();
    //选好的交通线路集合
    private ArrayList<IDModel> listChosed=new ArrayList<>();
    /**
     * Names are appended to this field, each followed by a space; chosen lines "A" and "B" give "A
     * B ".
     */
    private String resultName="";
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_only_text:
                // Confirming with nothing chosen only shows a toast and keeps the screen open.
                if (listChosed.size()>0){
                    Intent back=new Intent();
                    try {
                        // Names are taken from the chose flags in listTraffic, while ids come from
                        // listChosed.
                        for (ChoseModel bean : listTraffic) {
                            if (bean.isChose()){
                                resultName +=  bean.getName() + " ";
                            }
                        }
                        // If serialisation throws, no result is set and the activity stays open.
                        String jsonChosed=JsonUtils.objectToJson(listChosed);
                        back.putExtra("characteristic_id",jsonChosed);
                        back.putExtra("characteristic_name",resultName);
                        // Callers receive result code 200, with the JSON id list under
                        // "characteristic_id" and the joined names under "characteristic_name".
                        setResult(200,back);
                        finish();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }else {
                    showToast("请选择交通线路！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseRight.setVisibility(View.VISIBLE);
        tvBaseRight.setText("确定");
        tvMidTitle.setText("选择交通线路");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Three lines per row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(ChoseTrafficLineActivity.this, 3));
        adapter = new HouseTypeAdapter(ChoseTrafficLineActivity.this,listTraffic);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once three lines are chosen, only taps on lines already chosen go through, so
                // the user can still deselect but cannot add a fourth.
                if (listChosed.size()>=3 && !listTraffic.get(position).isChose()) {
                    showToast("最多只能选择3条线路！");
                }else {
                    //切换选中状态
                    boolean haChosed = listTraffic.get(position).isChose();
                    if (haChosed) {
                        listTraffic.get(position).setChose(false);
                        // Removes the first IDModel whose id equals the tapped line's id. The
                        // break ends the loop right after removal, so the for-each iterator is
                        // never advanced over the modified list.
                        for (IDModel bean : listChosed) {
                            if (bean.getId().equals(listTraffic.get(position).getId())) {
                                listChosed.remove(bean);
                                break;
                            }
                        }
                    } else {
                        listTraffic.get(position).setChose(true);
                        // A fresh IDModel carries only the id, so listChosed serialises to a plain
                        // list of ids.
                        IDModel idModel = new IDModel();
                        idModel.setId(listTraffic.get(position).getId());
                        listChosed.add(idModel);
                    }
                    adapter.refreshAdapter(listTraffic);
                }
            }
        });
        getTraffic();
    }

    private void getTraffic() {
        Map<String,String> map=new HashMap<>();
        // The token travels as the authorization header, and no form fields are posted.
        map.put("authorization", PerfHelper.getStringData("user_token"));
        OkHttpUtils.post().url(HostAddress.GET_METRO_LIST).headers(map).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after success or failure, so the grid shows whichever list was parsed, or
                // the previous one if no parse succeeded.
                adapter.refreshAdapter(listTraffic);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The last successful raw response, cached with the endpoint URL as its key, is
                // the fallback when the request fails.
                String resultFail = PerfHelper.getStringData(HostAddress.GET_METRO_LIST);
                if (!TextUtils.isEmpty(resultFail)){
                    try {
                        JSONObject object = new JSONObject(resultFail);
                        //将我们的data转换成字符串
                        String jsonData = object.getString("data");
                        listTraffic = JsonUtils.jsonToArray(jsonData, ChoseModel.class);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (JsonException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    // The raw body is cached before parsing, so a body that later fails to parse
                    // is still stored.
                    PerfHelper.setInfo(HostAddress.GET_METRO_LIST,response);
                    String data;
                    try {
                        JSONObject object = new JSONObject(response);
                        //将我们的data转换成字符串
                        data = object.getString("data");
                        listTraffic = JsonUtils.jsonToArray(data, ChoseModel.class);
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
