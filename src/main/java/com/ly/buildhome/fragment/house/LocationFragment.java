/*
 * Lists the cities of the stored province on the left, and shows a LocationDetailsFragment with
 * the areas of the selected city. lazyLoadData reads the saved "current_city" JSON to get its id,
 * posts it as province_id to the city endpoint with a progress dialog open during the call, and
 * fills listData with the first city marked chosen. A tap marks that row alone as chosen and swaps
 * the details fragment. Building each details fragment also writes its city id into the shared
 * filter model. Event code 3004 repeats the whole load.
 */
package com.ly.buildhome.fragment.house;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseLocationAreaAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.house.AddressChoseModel;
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

@ContentView(R.layout.fragment_house_location)
public class LocationFragment extends BaseFragment {

    @ViewID(R.id.house_location_recycler_menu)
    RecyclerView recyclerMenu;

    private HouseLocationAreaAdapter houseLocationAreaAdapter;

    private int preIndex = -1;

    /**
     * Filled by each successful response and read by setCurrentPage and the row click listener.
     */
    private List<AddressChoseModel> listData = new ArrayList<>();

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void initEventAndData(View view) {
        recyclerMenu.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
    }

    /**
     * Replaces the details container with a new fragment for the city at this position, so page
     * must be a valid index into listData. Because LocationDetailsFragment.getInstance writes the
     * city into Constant.choseLimitModel, switching rows changes the filter's city immediately.
     */
    private void setCurrentPage(int page) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        BaseFragment currentFragment = LocationDetailsFragment.getInstance(listData.get(page).getAreaModel().getId());
        transaction.replace(R.id.rl_house_location_details, currentFragment).commit();
        currentFragment.setUserVisibleHint(true);
    }

    @Override
    protected void lazyLoadData() {
        // If nothing is stored, or the stored JSON has no "id", the request still goes out with
        // this empty province id.
        String provinceId = "";
        String provinceData = PerfHelper.getStringData("current_city");
        if (!TextUtils.isEmpty(provinceData)) {
            try {
                provinceId = new JSONObject(provinceData).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("province_id", provinceId);

        OkHttpUtils.post().url(HostAddress.GET_CITY)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // onBefore opens the progress dialog and onAfter closes it, so it is removed
                    // once the request finishes.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Skips the toast when the fragment is no longer attached, since getString
                        // needs an attached activity.
                        if (getActivity() == null) return;
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A reply that comes after the screen was left has no activity to show in.
                        if (getActivity() == null) return;
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                List<AreaModel> listTemp = JsonUtils.jsonToArray(data, AreaModel.class);
                                listData.clear();
                                for (int i = 0; i < listTemp.size(); i++) {
                                    AddressChoseModel acm = new AddressChoseModel();
                                    // The first city is marked chosen so that it matches the
                                    // setCurrentPage(0) call below.
                                    if (i == 0) {
                                        acm.setChose(true);
                                    } else {
                                        acm.setChose(false);
                                    }
                                    acm.setAreaModel(listTemp.get(i));
                                    listData.add(acm);
                                }

                                // A new adapter is built on each response, which is why the click
                                // listener is attached again right after it.
                                houseLocationAreaAdapter = new HouseLocationAreaAdapter(getActivity(), listData);
                                recyclerMenu.setAdapter(houseLocationAreaAdapter);
                                houseLocationAreaAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        // This selection is exclusive and does not toggle: the
                                        // tapped row is chosen and every other row is cleared,
                                        // even when the tapped row was already chosen. The details
                                        // page is then replaced for that city.
                                        for (int k = 0; k < listData.size(); k++) {
                                            if (i == k) {
                                                listData.get(k).setChose(true);
                                            } else {
                                                listData.get(k).setChose(false);
                                            }
                                        }
                                        setCurrentPage(i);
                                        houseLocationAreaAdapter.notifyDataSetChanged();
                                    }
                                });
                                // Guards setCurrentPage, which would index past the end of an
                                // empty list.
                                if (!listData.isEmpty()) {
                                    setCurrentPage(0);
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

    @Override
    public void onMessageEventNormal(MessageEvent messageEvent) {
        super.onMessageEventNormal(messageEvent);
        // A reload fetches the cities again, selects the first one and replaces the details
        // fragment, which also resets the stored city to that first city.
        if (messageEvent.code == 3004) {
            lazyLoadData();
        }
    }
}
