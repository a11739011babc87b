/*
 * Shows a house's contract images in three four-column grids: rent, divid and used. Each grid can
 * add images, preview them or delete them. The record of which grid started a pick lives in
 * contractType, which is set when the add slot is tapped and read later when the upload finishes.
 * onActivityResult then uploads the paths in listFile, which is shared with the picker config.
 * agentUploadContract sends the resulting saved URLs, and getContractData then reloads all three
 * grids. delContract removes one contract on the server and also reloads through getContractData,
 * so the server reply is the single source of what the grids show.
 */
package com.ly.buildhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.ContractAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.mine.Contract;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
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

@ContentView(R.layout.activity_my_contract)
public class MyContractActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_right_only_text)
    TextView tvBaseRight;
    @ViewID(R.id.ll_base_right_only_text)
    LinearLayout llBaseRight;
    @ViewID(R.id.my_contract_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.contract_rent_recycler)
    RecyclerView recyclerRent;
    @ViewID(R.id.contract_month_pay_recycler)
    RecyclerView recyclerMonthPay;
    @ViewID(R.id.contract_used_pay_recycler)
    RecyclerView recyclerUsed;
    /**
     * One adapter per grid; the edit toggle in things() is pushed to all three at once.
     */
    private ContractAdapter rentAdapter, dividAdapter, usedAdapter;

    /**
     * These three fields are reassigned by getContractData rather than filled in place. The click
     * listeners read the fields at click time, so they always see the list from the latest reply.
     */
    private List<Contract> listRent = new ArrayList<>();
    private List<Contract> listDivid = new ArrayList<>();
    private List<Contract> listUsed = new ArrayList<>();

    private ImageConfig imageConfig;
    /**
     * Handed to the picker config through pathList and later read as the list of files to upload.
     * It is cleared only after an upload succeeds.
     */
    private ArrayList<String> listFile = new ArrayList<>();
    /**
     * Both ids fall back to -1 when the starting intent lacks the extra, and both are sent to the
     * server as decimal strings.
     */
    private int userId;
    private int houseId;

    /**
     * Starts false, which matches the initial right-hand label set in intBaseTitle.
     */
    private boolean editable = false;   //编辑

    /**
     * Set to "1", "2" or "3" by the rent, divid and used grids just before the picker opens.
     * agentUploadContract sends it as the type parameter, so it must still hold the tapped grid's
     * value when the upload returns.
     */
    private String contractType = "1";

    /**
     * Click handler for the title bar: the left area closes the screen and the right text toggles
     * edit mode.
     */
    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_only_text:
                // Each tap flips the mode, and the label swaps between the two texts so it always
                // names the action the next tap will take.
                editable = !editable;
                if (editable) {
                    tvBaseRight.setText("完成");
                } else {
                    tvBaseRight.setText("编辑");
                }
                // All three grids get the same flag, so they never disagree about being in edit
                // mode.
                dividAdapter.setEditable(editable);
                rentAdapter.setEditable(editable);
                usedAdapter.setEditable(editable);
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The ids are read before anything else because every request built later in the screen
        // uses them.
        userId = getIntent().getIntExtra("user_id", -1);
        houseId = getIntent().getIntExtra("house_id", -1);
        // Picker config allowing up to nine images plus the camera. Request code 1003 is the value
        // onActivityResult checks before uploading.
        imageConfig = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                .mutiSelectMaxSize(9)
                .pathList(listFile)
                .showCamera()
                .requestCode(1003)
                .build();

        // Nested scrolling is turned off on each grid, and a grid layout manager with four columns
        // is used, so the grids sit inside the enclosing refresh layout.
        recyclerMonthPay.setNestedScrollingEnabled(false);
        dividAdapter = new ContractAdapter(MyContractActivity.this, listDivid);
        recyclerMonthPay.setLayoutManager(new FullyGridLayoutManager(MyContractActivity.this, 4));
        recyclerMonthPay.setAdapter(dividAdapter);

        // The adapter reports a position and a flag. A position equal to the list size means the
        // extra add slot after the last contract. Otherwise flag 0 opens a preview and any other
        // value asks to delete.
        dividAdapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(final int flagAdd, final int position) {
                // Example: with three contracts, positions 0 to 2 are images and position 3 is the
                // add slot, which opens the picker for type "2".
                if (position == listDivid.size()) {
                    contractType = "2";
                    ImageSelector.open(MyContractActivity.this, imageConfig);
                } else {
                    if (flagAdd == 0) {
                        // The preview receives the paths of every contract in this grid and starts
                        // at the tapped one, so the user can swipe through the whole grid.
                        List<String> listTemp = new ArrayList<>();
                        for (Contract contract : listDivid) {
                            listTemp.add(contract.getPath());
                        }
                        Intent intent = new Intent(MyContractActivity.this, GalleryPreviewActivity.class);
                        GalleryConfig galleryConfig = new GalleryConfig();
                        galleryConfig.setData(listTemp);
                        galleryConfig.setPosition(position);
                        galleryConfig.setSave(true);
                        galleryConfig.setDelete(true);
                        galleryConfig.setShared(true);
                        intent.putExtra("intent_data", galleryConfig);
                        startActivity(intent);
                    } else {
                        // The dialog cannot be dismissed by touching outside it or, going by
                        // setBackble(false), with back. Only its left button carries out the
                        // delete; the right one just cancels.
                        final InteractionDialog dialog = new InteractionDialog(MyContractActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setBackble(false);
                        dialog.setTitle("温馨提示");
                        dialog.setMessageText("确认删除此合同信息？").setLeftBtnText("确定").setRightBtnText("取消");
                        dialog.setOnLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // A contract with a server id is deleted remotely and the grids
                                // are reloaded. An entry marked with -1 is only dropped from the
                                // local list and redrawn.
                                if (!listDivid.get(position).getId().equals(-1)) {
                                    // The id is turned into a string by concatenation because
                                    // delContract posts it as a form value.
                                    delContract(listDivid.get(position).getId() + "");
                                } else {
                                    listDivid.remove(position);
                                    dividAdapter.refreshAdapter(listDivid);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        // The rent grid is set up like the divid grid, with its own list, and the add slot sets
        // type "1".
        recyclerRent.setNestedScrollingEnabled(false);
        recyclerRent.setLayoutManager(new FullyGridLayoutManager(MyContractActivity.this, 4));
        rentAdapter = new ContractAdapter(MyContractActivity.this, listRent);
        recyclerRent.setAdapter(rentAdapter);

        rentAdapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(final int flag, final int position) {
                // The add slot for rent sits at index listRent.size(); with an empty list it is
                // position 0.
                if (position == listRent.size()) {
                    contractType = "1";
                    ImageSelector.open(MyContractActivity.this, imageConfig);
                } else {
                    if (flag == 0) {
                        List<String> listTemp = new ArrayList<>();
                        for (Contract contract : listRent) {
                            listTemp.add(contract.getPath());
                        }
                        Intent intent = new Intent(MyContractActivity.this, GalleryPreviewActivity.class);
                        GalleryConfig galleryConfig = new GalleryConfig();
                        galleryConfig.setData(listTemp);
                        galleryConfig.setPosition(position);
                        galleryConfig.setSave(true);
                        galleryConfig.setDelete(true);
                        galleryConfig.setShared(true);
                        intent.putExtra("intent_data", galleryConfig);
                        startActivity(intent);
                    } else {
                        final InteractionDialog dialog = new InteractionDialog(MyContractActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setBackble(false);
                        dialog.setTitle("温馨提示");
                        dialog.setMessageText("确认删除此合同信息？").setLeftBtnText("确定").setRightBtnText("取消");
                        dialog.setOnLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Same delete rule as the divid grid, applied to listRent and
                                // rentAdapter.
                                if (!listRent.get(position).getId().equals("-1")) {
                                    delContract(listRent.get(position).getId() + "");
                                } else {
                                    listRent.remove(position);
                                    rentAdapter.refreshAdapter(listRent);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });


        // The used grid repeats the same setup for listUsed, and its add slot sets type "3".
        recyclerUsed.setNestedScrollingEnabled(false);
        recyclerUsed.setLayoutManager(new FullyGridLayoutManager(MyContractActivity.this, 4));
        usedAdapter = new ContractAdapter(MyContractActivity.this, listUsed);
        recyclerUsed.setAdapter(usedAdapter);

        usedAdapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(final int flag, final int position) {
                // Here contractType becomes "3", so an upload started from this grid is filed as a
                // used contract.
                if (position == listUsed.size()) {
                    contractType = "3";
                    ImageSelector.open(MyContractActivity.this, imageConfig);
                } else {
                    if (flag == 0) {
                        List<String> listTemp = new ArrayList<>();
                        for (Contract contract : listUsed) {
                            listTemp.add(contract.getPath());
                        }
                        Intent intent = new Intent(MyContractActivity.this, GalleryPreviewActivity.class);
                        GalleryConfig galleryConfig = new GalleryConfig();
                        galleryConfig.setData(listTemp);
                        galleryConfig.setPosition(position);
                        galleryConfig.setSave(true);
                        galleryConfig.setDelete(true);
                        galleryConfig.setShared(true);
                        intent.putExtra("intent_data", galleryConfig);
                        startActivity(intent);
                    } else {
                        final InteractionDialog dialog = new InteractionDialog(MyContractActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setBackble(false);
                        dialog.setTitle("温馨提示");
                        dialog.setMessageText("确认删除此合同信息？").setLeftBtnText("确定").setRightBtnText("取消");
                        dialog.setOnLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Stored entries are deleted on the server; local-only entries
                                // leave listUsed directly.
                                if (!listUsed.get(position).getId().equals("-1")) {
                                    delContract(listUsed.get(position).getId() + "");
                                } else {
                                    listUsed.remove(position);
                                    usedAdapter.refreshAdapter(listUsed);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        // A pull down refetches every grid. A pull up does nothing because one reply carries all
        // contracts and there are no further pages.
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                getContractData();
            }

            @Override
            public void onPullUpRefresh() {

            }
        });
        // First load, once all adapters and listeners are in place.
        getContractData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker with request code 1003 and a non-null result
        // starts an upload. Any other result leaves listFile as it is.
        if (requestCode == 1003 && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, listFile, new UploadImageUtil.ImageCallBack() {
                    @Override
                    public void onFinish(List<UploadImageModel> models) {

                        // The paths are cleared once the images are stored, so the next pick
                        // starts from an empty list.
                        listFile.clear();
                        //图片上传成功之后，将图片名称打包成一个json字符串上传到后台
                        agentUploadContract(models);
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure the paths stay in listFile and no contract record is sent.
                        showToast("合同上传失败！");
                    }
                });
            }
        }
    }

    /**
     * 经纪人代理上传合同
     */
    private void agentUploadContract(List<UploadImageModel> models) {

        // Sends the house, the grid type, the user and the saved image URLs as one form post, with
        // the stored user token as the authorization header.
        String url = HostAddress.AGENT_UPLOAD_CONTRACTS;

        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        params.put("house_id", houseId + "");
        params.put("type", contractType);

        // Example: two uploaded images give a JSON array holding their two save_url strings. If
        // conversion fails, myfile is sent as the empty string that jsonList started with.
        List<String> listTemp = new ArrayList<>();
        String jsonList = "";
        for (UploadImageModel model : models) {
            listTemp.add(model.getSave_url());
        }

        try {
            jsonList = JsonUtils.objectToJson(listTemp);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        params.put("myfile", jsonList);
        params.put("user_id", userId + "");
        OkHttpUtils.post().url(url).headers(headers).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getResources().getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // On success the grids are reloaded so the new images appear with their server
                // ids.
                if (getResultCode(response)) {
                    getContractData();
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }


    /**
     * 获取合同
     */
    private void getContractData() {
        // Fetches all three contract groups for houseId in one post. The reply holds each group as
        // a JSON string under its own key.
        String url = HostAddress.GET_CONTRACT;

        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        params.put("house_id", houseId + "");

        OkHttpUtils.post().url(url).headers(headers).params(params).build().execute(new StringCallback() {
            // The busy dialog opens before the request; onAfter closes it and ends the
            // pull-to-refresh animation whether the request succeeded or failed.
            @Override
            public void onBefore(Request request, int id) {
                showDialog();
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
                super.onAfter(id);
            }

            // Network errors show no message here; only onAfter's cleanup runs.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

                if (getResultCode(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // getString throws JSONException when a key is absent. The catch below
                        // then leaves all three lists as they were.
                        String rentContracts = object.getString("rentalContract");
                        String dividContracts = object.getString("dividContract");
                        String houseContracts = object.getString("payHouseContract");


                        // Each field is replaced by a freshly parsed list and then handed to its
                        // adapter, which keeps the fields and the adapters pointing at the same
                        // data.
                        listDivid = JsonUtils.jsonToArray(dividContracts, Contract.class);
                        listRent = JsonUtils.jsonToArray(rentContracts, Contract.class);
                        listUsed = JsonUtils.jsonToArray(houseContracts, Contract.class);

                        dividAdapter.refreshAdapter(listDivid);
                        rentAdapter.refreshAdapter(listRent);
                        usedAdapter.refreshAdapter(listUsed);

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


    /**
     * 删除合同
     */
    private void delContract(String id) {

        // Deletes one contract by id. A success reloads everything, and a failure shows the server
        // message or the network error text.
        String url = HostAddress.DEL_CONTRACT;

        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        params.put("id", id);


        OkHttpUtils.post().url(url).headers(headers).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showDialog();
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                dismissDialog();
                // The refresh animation is also ended here, since a delete can start while a pull
                // refresh is still showing.
                pullRefreshLayout.onRefreshComplete();
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    getContractData();
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }


    /**
     * Shows the back button, the title and the right-hand text. The right text starts as the edit
     * label because editable starts false.
     */
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseRight.setVisibility(View.VISIBLE);

        tvMidTitle.setText("我的合同");
        tvBaseRight.setText("编辑");
        tvBaseRight.setTextColor(getResources().getColor(R.color.agree_green));

        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
