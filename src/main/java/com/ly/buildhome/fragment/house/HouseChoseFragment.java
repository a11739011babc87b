/*
 * Lets the user choose a house orientation (one at a time) and any number of furniture or
 * configuration items, and writes each choice straight into the shared filter model
 * `Constant.choseLimitModel`. `initEventAndData` builds empty lists and their adapters, attaches
 * the click handlers, then starts one POST request per list. Each request callback replaces the
 * list field with the parsed `"data"` array, and its `onAfter` pushes that field into the adapter.
 * The orientation list falls back to a locally stored copy of the last response when the request
 * fails. A bottom-reset event (code 3004) clears the highlight flags in both lists.
 */
package com.ly.buildhome.fragment.house;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseTypeAdapter;
import com.ly.buildhome.adapter.house.NewHouseChoseConfigAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.ChoseModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//房源筛选
@ContentView(R.layout.fragment_house_chose)
public class HouseChoseFragment extends BaseFragment {
    @ViewID(R.id.house_chose_recycler_orientation)
    RecyclerView recyclerHouseOrientation;
    @ViewID(R.id.house_chose_recycler_config)
    RecyclerView recyclerHouseConfig;

    private List<HouseConfigPicModel> listConfig;
    private NewHouseChoseConfigAdapter configAdapter;
    private HouseTypeAdapter orientationAdapter;
    /**
     * Replaced wholesale by the request callbacks rather than filled in place. The click handler
     * and the reset handler read this field, not a captured local, so they always see the newest
     * list.
     */
    private List<ChoseModel> listOrientation;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // The orientation grid has 3 columns and the configuration grid has 6. The full-height
        // layout manager and the disabled nested scrolling below let both grids size to their
        // content inside the page's own scrolling.
        recyclerHouseOrientation.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerHouseConfig.setLayoutManager(new FullyGridLayoutManager(getActivity(), 6));
        recyclerHouseOrientation.setNestedScrollingEnabled(false);
        recyclerHouseConfig.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initEventAndData(final View view) {
        // Both lists start empty so the adapters can be built before any data arrives. They are
        // filled later by `getOrientation` and `getConfigs`.
        listOrientation = new ArrayList<>();
        listConfig = new ArrayList<>();

        orientationAdapter = new HouseTypeAdapter(getActivity(), listOrientation);
        recyclerHouseOrientation.setAdapter(orientationAdapter);

        configAdapter = new NewHouseChoseConfigAdapter(getActivity(), listConfig);
        recyclerHouseConfig.setAdapter(configAdapter);

        // Single-select toggle. Suppose item 1 of three is chosen. Tapping item 1 again makes
        // `tempFlag` true, so item 1 is cleared along with the others and the filter id becomes
        // "". Tapping item 2 instead marks only item 2 and stores item 2's id.
        orientationAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean tempFlag = listOrientation.get(position).isChose();
                for (int i = 0; i < listOrientation.size(); i++) {
                    if (position == i) {
                        if (tempFlag) {
                            listOrientation.get(i).setChose(false);
                            Constant.choseLimitModel.setHouse_orientation_id("");
                        } else {
                            listOrientation.get(i).setChose(true);
                            Constant.choseLimitModel.setHouse_orientation_id(listOrientation.get(i).getId());
                        }
                    } else {
                        listOrientation.get(i).setChose(false);
                    }
                }
                orientationAdapter.notifyDataSetChanged();
            }
        });

        // Multi-select toggle. Only the tapped item flips, and the whole list is then handed to
        // the filter model, so the model sees every item's clicked state.
        configAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean tempFlag = listConfig.get(position).isClicked();
                if (tempFlag) {
                    listConfig.get(position).setClicked(false);
                } else {
                    listConfig.get(position).setClicked(true);
                }
                Constant.choseLimitModel.setFurniture(listConfig);
                configAdapter.notifyDataSetChanged();
            }
        });

        // Called after the adapters exist, because each request's `onAfter` calls `refreshAdapter`
        // on them.
        getOrientation();
        getConfigs();
    }

    //获取房屋朝向
    private void getOrientation() {
        // `onResponse` or `onError` sets `listOrientation` first, and `onAfter` runs once the
        // request has finished to show whichever list ended up in the field.
        OkHttpUtils.post()
                .url(HostAddress.GET_ORIENTATION)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        orientationAdapter.refreshAdapter(listOrientation);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Offline fallback: re-parses the raw text last stored under the URL key
                        // in `onResponse`. If parsing fails, the exceptions are only logged, and
                        // `onAfter` redisplays the list as it was.
                        String response = PerfHelper.getStringData(HostAddress.GET_ORIENTATION);
                        try {
                            String data = new JSONObject(response).getString("data");
                            List<ChoseModel> listTemp = JsonUtils.jsonToArray(data, ChoseModel.class);
                            listOrientation = listTemp;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (JsonException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw body is stored before parsing and without a result-code check,
                        // so the next failed request replays exactly this text.
                        PerfHelper.setInfo(HostAddress.GET_ORIENTATION, response);
                        try {
                            String data = new JSONObject(response).getString("data");
                            listOrientation = JsonUtils.jsonToArray(data, ChoseModel.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取房屋配置
    private void getConfigs() {
        OkHttpUtils.post()
                .url(HostAddress.FURNITURE_LIST)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        configAdapter.refreshAdapter(listConfig);
                    }

                    // No fallback here. On failure `listConfig` keeps its current contents, which
                    // are empty on a first load, and `onAfter` still refreshes with it.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The list is replaced only when `getResultCode` accepts the response;
                        // otherwise the previous list stays.
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                listConfig = JsonUtils.jsonToArray(data, HouseConfigPicModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * All loading happens in `initEventAndData`, so the lazy-load hook has nothing to do.
     */
    @Override
    protected void lazyLoadData() {

    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Code 3004 is the bottom reset. It clears only the display flags of both lists and
        // redraws them.
        if (event.code == 3004) {
            for (ChoseModel choseModel : listOrientation) {
                choseModel.setChose(false);
            }
            orientationAdapter.refreshAdapter(listOrientation);
            for (HouseConfigPicModel choseModel : listConfig) {
                choseModel.setClicked(false);
            }
            configAdapter.refreshAdapter(listConfig);
        }
    }
}
