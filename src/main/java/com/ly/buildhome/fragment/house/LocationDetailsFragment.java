/*
 * Shows the areas of one city as tappable marks in a WrapLayout and records the chosen area id in
 * Constant.choseLimitModel. getInstance stores the city id and writes the city into the model
 * straight away, before any view exists. lazyLoadData posts that id to the area endpoint, wraps
 * each returned AreaModel in an AddressChoseModel, and passes the list to the layout with a click
 * listener that keeps exactly one mark chosen.
 */
package com.ly.buildhome.fragment.house;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.WrapLayout;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.house.AddressChoseModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_house_location_details)
public class LocationDetailsFragment extends BaseFragment {

    @ViewID(R.id.house_location_wrap_layout)
    WrapLayout wrapLayout;

    private String id;
    private List<AddressChoseModel> modelList;

    /**
     * The id goes both into a field and into the arguments Bundle. The field is lost if the system
     * re-creates the fragment, but the arguments survive, and lazyLoadData falls back to them.
     */
    public static LocationDetailsFragment getInstance(String id) {
        LocationDetailsFragment f = new LocationDetailsFragment();
        f.id = id;
        Bundle args = new Bundle();
        args.putString("city_id", id);
        f.setArguments(args);
        Constant.choseLimitModel.setCity(id);
        return f;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The list is created here and reused by every response. The handler clears it and refills
        // it, so this must have run before a reply arrives.
        modelList = new ArrayList<>();
    }

    @Override
    protected void initEventAndData(View view) {

    }

    @Override
    protected void lazyLoadData() {
        // Only reads the argument when the field is empty, which is the case after the fragment
        // has been re-created.
        if (id == null && getArguments() != null) {
            id = getArguments().getString("city_id");
        }
        final Map<String, String> params = new HashMap<>();
        params.put("city_id", id);

        OkHttpUtils.post()
                .url(HostAddress.GET_AREA)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onResponse(String response, int id) {
                        // The body is parsed only when getResultCode accepts the response;
                        // otherwise the layout keeps whatever it showed before.
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                List<AreaModel> listTemp = JsonUtils.jsonToArray(data, AreaModel.class);
                                // Clearing first stops a repeated load from adding duplicate
                                // marks.
                                modelList.clear();
                                for (AreaModel model : listTemp) {
                                    AddressChoseModel acm = new AddressChoseModel();
                                    acm.setChose(false);
                                    acm.setAreaModel(model);
                                    modelList.add(acm);
                                }
                                wrapLayout.setData(modelList, getActivity());
                                wrapLayout.setMarkClickListener(new WrapLayout.MarkClickListener() {
                                    @Override
                                    public void clickMark(int index) {
                                        // Selection is exclusive and cannot be undone: tapping a
                                        // mark that is already chosen keeps it chosen and writes
                                        // the same area id again. The whole list is then passed
                                        // back to the layout so it can redraw.
                                        for (int i = 0; i < modelList.size(); i++) {
                                            if (i == index) {
                                                modelList.get(i).setChose(true);
                                                Constant.choseLimitModel.setArea(modelList.get(i).getAreaModel().getId());
                                            } else {
                                                modelList.get(i).setChose(false);
                                            }
                                        }
                                        wrapLayout.setData(modelList, getActivity());
                                    }
                                });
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
