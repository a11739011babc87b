/*
 * Shows the details of one brand, fetched by the "brand_id" extra, and lets the user open related
 * screens from the brand's counts. onViewCreated posts the id and shows a dialog while the request
 * runs. On success it parses the response's "data" field into brandModel and fills in the views.
 * things() handles clicks, and the three count rows only act once brandModel has been set.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.view.widget.RoundImageView;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.brand.BrandModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_brand_info)
public class BrandInfoActivity extends BaseActivity {

    @ViewID(R.id.imageView)
    RoundImageView imageView;

    @ViewID(R.id.tv_brand_name)
    TextView tvBrandName;
    @ViewID(R.id.tv_brand_info_brand_count)
    TextView tvBrandCount;
    @ViewID(R.id.tv_brand_info_agent_count)
    TextView tvAgentCount;
    @ViewID(R.id.tv_brand_info_house_number)
    TextView tvHouseCount;

    @ViewID(R.id.tv_brand_info_business_code)
    TextView tvBusinessCode;

    @ViewID(R.id.tv_brand_info_address)
    TextView tvBrandAddress;

    @ViewID(R.id.tv_brand_info_phone)
    TextView tvBrandTel;

    /**
     * Set only in onResponse after a successful parse; until then it is null.
     */
    private BrandModel brandModel;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_brand_info_brand_count:
                if (brandModel == null) {
                    break;
                }
                Intent result = new Intent();
                result.putExtra("current_id",brandModel.getId());
                // The brand id is returned under current_id with result code 2002, and the screen
                // closes so the caller can act on that brand.
                setResult(2002,result);
                finish();
                break;

            // Both of these branches pass the loaded model with brand_type 1 and then finish this
            // screen. They do nothing until the brand request has filled brandModel.
            case R.id.ll_brand_info_agent_count:
                if (brandModel == null) {
                    break;
                }
                Intent intent = new Intent(this,StoreAgentActivity.class);
                intent.putExtra("brand_info",brandModel);
                intent.putExtra("brand_type",1);
                startActivity(intent);
                finish();
                break;

            case R.id.ll_brand_info_house_number:
                if (brandModel == null) {
                    break;
                }
                Intent storeDetails = new Intent(this, StoreDetailsActivity.class);
                // is_first_in 0 is sent only to the store details screen; the agent screen
                // receives just the model and type.
                storeDetails.putExtra("is_first_in", 0);
                storeDetails.putExtra("brand_info", brandModel);
                storeDetails.putExtra("brand_type", 1);
                startActivity(storeDetails);
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        // The brand is fetched only when a non-empty brand_id extra is present. Otherwise
        // brandModel stays null, and the click branches that read it have no brand to use.
        String id = getIntent().getStringExtra("brand_id");
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            OkHttpUtils.post()
                    .url(HostAddress.GET_FIRST_BRAND)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The dialog opens before the request is sent, and onAfter dismisses
                            // it once the request has finished.
                            showDialog();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            dismissDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (getResultCode(response)) {
                                try {
                                    // The brand is read from the "data" field of the response
                                    // JSON, taken as a string and then mapped onto BrandModel.
                                    String data = new JSONObject(response).getString("data");
                                    brandModel = JsonUtils.jsonToObject(data, BrandModel.class);
                                    Tools.loadImage(BrandInfoActivity.this, brandModel.getLogo(),
                                            R.mipmap.img_brand_avator_mid, imageView);
                                    tvBrandName.setText(brandModel.getBrand_name());
                                    // The counts are joined to an empty string so that setText
                                    // receives text; setText with an int would treat the number as
                                    // a resource id.
                                    tvBrandCount.setText("" + brandModel.getStoreCount());
                                    tvAgentCount.setText("" + brandModel.getAgentCount());
                                    tvHouseCount.setText("" + brandModel.getHouseCount());
                                    // Any non-empty business_code shows as certified; an empty or
                                    // null code shows as uncertified.
                                    tvBusinessCode.setText(TextUtils.isEmpty(brandModel.getBusiness_code()) ? "未认证"
                                            : "已认证");
                                    // The province, city and area region names and the street
                                    // address are joined with no separator between them.
                                    tvBrandAddress.setText(brandModel.getProvince().getRegion_name() + brandModel.getCity().getRegion_name()
                                    + brandModel.getArea().getRegion_name() + brandModel.getAddress());
                                    tvBrandTel.setText(brandModel.getTel());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (JsonException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(getResultMsg(response));
                            }
                        }
                    });
        }
    }
}
