/*
 * Lets the user attach five supporting documents to an existing loan and submit them as a
 * disbursement application. A click on a document slot records that slot in `index`, checks the
 * camera and storage permissions, then opens the image selector. The selector's result comes back
 * through `onActivityResult`, which turns the chosen images into a PDF and uploads it. On success,
 * the returned URL is stored in the matching `*PDF` field. The submit button posts all five URLs
 * with the loan id, and only once `check()` finds every slot filled.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.bank.loan.UserLoanModel;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.PrintToPdfUtil;
import com.ly.buildhome.util.Tools;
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

@ContentView(R.layout.activity_loan_apply_res)
public class LoanApplyResActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    /**
     * Labels for slots 0–4, in the same order as the `index` values used in `things`,
     * `onActivityResult` and `uploadPDF`. Each label is passed to `imagesToPdf` for the PDF of
     * that slot, so reordering it mislabels the files.
     */
    private String[] fileDesc={"头像面","国徽面","房产证件","租赁合同","委托租赁合同"};
    @ViewID(R.id.tv_loan_name)
    TextView tvLoanName;
    @ViewID(R.id.tv_loan_no)
    TextView tvLoanNo;
    @ViewID(R.id.img_carded_back)
    ImageView imgBack;
    @ViewID(R.id.img_carded_index)
    ImageView imgIndex;
    /**
     * Slot whose picker is open, set in `getPic` before the selector starts. Every picker uses
     * request code 1016, so this field is the only thing that routes a result to its slot. It
     * stays -1 until the first pick, and a result that arrives then matches no case and is
     * dropped.
     */
    private int index=-1;
    private ImageConfig imgConfigPositive;
    private ImageConfig imgConfigSide;
    private ImageConfig imgConfigRoperty;
    private ImageConfig imgConfigContract;
    private ImageConfig imgConfigEntrustContract;
    //上传图片
    private String positivePDF;
    private String sidePDF;
    private String ropertyPDF;
    private String contractPDF;
    private String entrustPDF;
    /**
     * Loan read from the launching intent in `onViewCreated`. Its id is sent with the submission.
     */
    private UserLoanModel userLoanModel;
    @Override
    public void things(View view) {
        switch (view.getId()){
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_carded_back:
                // A new config with an empty path list is built on every click, so earlier picks
                // are not preselected.
                imgConfigSide = new ImageConfig.Builder(new GlideImageLoader())
                        .steepToolBarColor(getResources().getColor(R.color.agree_green))
                        .titleBgColor(getResources().getColor(R.color.agree_green))
                        .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                        .titleTextColor(getResources().getColor(R.color.colorWhite))
                        .mutiSelectMaxSize(1)
                        .pathList(new ArrayList<String>())
                        .showCamera()
                        .requestCode(1016)
                        .build();
                getPic(1,imgConfigSide);
                break;
            case R.id.ll_carded_index:
                imgConfigPositive = new ImageConfig.Builder(new GlideImageLoader())
                        .steepToolBarColor(getResources().getColor(R.color.agree_green))
                        .titleBgColor(getResources().getColor(R.color.agree_green))
                        .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                        .titleTextColor(getResources().getColor(R.color.colorWhite))
                        .mutiSelectMaxSize(1)
                        .pathList(new ArrayList<String>())
                        .showCamera()
                        .requestCode(1016)
                        .build();
                getPic(0,imgConfigPositive);
                break;
            case R.id.ll_contract:
                imgConfigContract = new ImageConfig.Builder(new GlideImageLoader())
                        .steepToolBarColor(getResources().getColor(R.color.agree_green))
                        .titleBgColor(getResources().getColor(R.color.agree_green))
                        .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                        .titleTextColor(getResources().getColor(R.color.colorWhite))
                        .mutiSelectMaxSize(10)
                        .pathList(new ArrayList<String>())
                        .requestCode(1016)
                        .build();
                getPic(3,imgConfigContract);
                break;
            case R.id.ll_entrust_contract:
                imgConfigEntrustContract = new ImageConfig.Builder(new GlideImageLoader())
                        .steepToolBarColor(getResources().getColor(R.color.agree_green))
                        .titleBgColor(getResources().getColor(R.color.agree_green))
                        .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                        .titleTextColor(getResources().getColor(R.color.colorWhite))
                        .mutiSelectMaxSize(10)
                        .pathList(new ArrayList<String>())
                        .requestCode(1016)
                        .build();
                getPic(4,imgConfigEntrustContract);
                break;
            case R.id.ll_property:
                imgConfigRoperty = new ImageConfig.Builder(new GlideImageLoader())
                        .steepToolBarColor(getResources().getColor(R.color.agree_green))
                        .titleBgColor(getResources().getColor(R.color.agree_green))
                        .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                        .titleTextColor(getResources().getColor(R.color.colorWhite))
                        .mutiSelectMaxSize(10)
                        .pathList(new ArrayList<String>())
                        .requestCode(1016)
                        .build();
                getPic(2,imgConfigRoperty);
                break;
            case R.id.rl_loan_apply_commit:
                // Submits only when all five URLs are present. Otherwise `check()` has already
                // shown a toast for each missing one.
                if (check()) {
                    commitPDF();
                }
                break;
        }
    }

    /**
     * Posts the five uploaded PDF URLs and the loan id to the disbursement endpoint. The stored
     * user token goes in the authorization header.
     */
    private void commitPDF() {
        Map<String, String> hearder = new HashMap<>();
        hearder.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("house_roperty_pdf",ropertyPDF);
        params.put("landlord_pdf",positivePDF);
        params.put("landlord_side_pdf",sidePDF);
        params.put("contract_pdf",contractPDF);
        params.put("entrust_contract_pdf", entrustPDF);
        // The id is turned into a string by concatenating an empty string, because the request
        // parameters are string-to-string.
        params.put("loan_id",userLoanModel.getId()+"");
        OkHttpUtils.post()
                .url(HostAddress.APPLY_LEND)
                .headers(hearder)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both success and failure end by showing the message the server returned.
                        if (getResultCode(response)) {
                        }
                        showToast(getResultMsg(response));
                    }
                });
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Relies on the caller putting a serializable `UserLoanModel` under `loan_model`, as
        // `LoanListActivity` does for loans at step 4.
        userLoanModel= (UserLoanModel) getIntent().getSerializableExtra("loan_model");
        tvLoanName.setText(userLoanModel.getZs_user().getCustomerName());
        tvLoanNo.setText(userLoanModel.getLoanApplyNo());
    }

    /**
     * 判断图片是否全部选择了
     *
     * @return
     */
    private boolean check() {
        // Runs every check rather than stopping at the first gap, so each empty slot queues its
        // own toast. The result is true only when none is empty.
        boolean flag = true;
        if (TextUtils.isEmpty(positivePDF)) {
            showToast("身份证正面照！");
            flag = false;
        }

        if (TextUtils.isEmpty(sidePDF)) {
            showToast("请选择身份证国徽面！");
            flag = false;
        }
        if (TextUtils.isEmpty(ropertyPDF)){
            showToast("请选择房产证！");
            flag = false;
        }

        if (TextUtils.isEmpty(contractPDF)){
            showToast("请选择租赁合同！");
            flag = false;
        }
        if (TextUtils.isEmpty(entrustPDF)){
            showToast("请选择委托租赁合同！");
            flag = false;
        }

        return flag;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a confirmed picker result that carries data. A cancelled picker leaves the
        // slot's earlier URL untouched.
        if (requestCode == 1016 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            // Slots 0 and 1 also preview their single image on screen. Slots 2–4 go straight to
            // PDF conversion with every selected path.
            switch (index) {
                case 0:
                    // Loads the first selected path into the front-side view, with the card
                    // placeholder as fallback.
                    Tools.loadImage(this,pathList.get(0), R.mipmap.img_carded_index, imgIndex);
                    uploadPDF(index, pathList);
                    break;
                case 1:
                    Tools.loadImage(this,pathList.get(0), R.mipmap.img_carded_index, imgBack);
                    uploadPDF(index, pathList);
                    break;
                case 2:
                    uploadPDF(index, pathList);
                    break;
                case 3:
                    uploadPDF(index, pathList);
                    break;
                case 4:
                    uploadPDF(index, pathList);
                    break;
            }
        }
    }

    /**
     * Merges the selected images into one PDF, uploads it, and stores the first returned
     * `save_url` in the field for the slot. The `index` parameter shadows the field, so the
     * callback writes to the slot captured at call time, even if another picker changes the field
     * before the upload finishes.
     */
    private void uploadPDF(final int index, final List<String> pathList) {
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                String path= PrintToPdfUtil.imagesToPdf(LoanApplyResActivity.this,fileDesc[index],pathList);
                // An empty path means the PDF could not be built, so nothing is uploaded and the
                // slot keeps its earlier value.
                if (TextUtils.isEmpty(path)){
                    showToast("文件生成失败！");
                }else{
                    UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, path, new UploadImageUtil.ImageCallBack() {
                        @Override
                        public void onFinish(List<UploadImageModel> list) {
                            // A null or empty upload result stores nothing and shows no toast, so
                            // the slot still counts as missing in `check()`.
                            if (list != null && list.size() > 0) {
                                switch (index) {
                                    case 0:
                                        positivePDF = list.get(0).getSave_url();
                                        break;
                                    case 1:
                                        sidePDF = list.get(0).getSave_url();
                                        break;
                                    case 2:
                                        ropertyPDF = list.get(0).getSave_url();
                                        break;
                                    case 3:
                                        contractPDF = list.get(0).getSave_url();
                                        break;
                                    case 4:
                                        entrustPDF = list.get(0).getSave_url();
                                        break;
                                }
                                showToast("上传成功！");
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            showToast(msg);
                        }
                    });
                }
            }
        },R.string.ask_again, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    private void getPic(int index, final ImageConfig imageConfig) {
        // Saved before the permission check because the selector result is later matched to this
        // value.
        this.index=index;
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                ImageSelector.open(LoanApplyResActivity.this, imageConfig);
            }
        }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("放款申请");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

}
