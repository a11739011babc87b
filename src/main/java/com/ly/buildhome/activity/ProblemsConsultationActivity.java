/*
 * Collects a feedback question, a phone number and up to nine images, then posts them with the
 * stored user token to the question endpoint. Chosen images are kept as local paths in list, which
 * the image config, the grid adapter and the upload step all share. On submit the fields are
 * checked first. If there are images, they are uploaded and their saved URLs go to submitQuestion
 * as a JSON array; with no images, submitQuestion is called directly. A successful reply shows a
 * toast and closes the screen after one second.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.io.StringUtils;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.FeedQuestionAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Name:问题与咨询
 */
@ContentView(R.layout.activity_problems_consultation)
public class ProblemsConsultationActivity extends BaseActivity {
    @ViewID(R.id.tv_see_problem)
    TextView tvProblem;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.problems_consultation_recycler)
    RecyclerView recyclerView;
    @ViewID(R.id.et_feed_back_content)
    EditText etContent;
    @ViewID(R.id.et_feed_back_phone)
    EditText etPhone;
    /**
     * Holds local paths of the selected images. The same list object is passed to imageConfig's
     * pathList and to FeedQuestionAdapter, and the grid shows changes after refreshAdapter.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ImageConfig imageConfig;
    private FeedQuestionAdapter adapter;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_see_problem:
                startActivity(new Intent(ProblemsConsultationActivity.this, AboutUsActivity.class).putExtra("code", "question_list"));
                break;
            case R.id.rl_problems_commit:
                // TextUtils.isEmpty is true only for null or zero length, so text made only of
                // spaces passes this check.
                if (TextUtils.isEmpty(etContent.getText().toString()) || TextUtils.isEmpty(etPhone.getText().toString())) {
                    showToast("请输入要反馈的问题描述或手机号码！");
                } else {
                    if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                        // The dialog is shown before the image upload, so it covers both the
                        // upload and the later post; the upload error path only dismisses it.
                        showDialog();
                        if (list.size() > 0) {
                            // All local images are uploaded in one call, and onFinish passes the
                            // per-image results on to submitQuestion.
                            UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, list, new UploadImageUtil.ImageCallBack() {
                                @Override
                                public void onFinish(List<UploadImageModel> responseJson) {
                                    submitQuestion(responseJson);
                                }

                                @Override
                                public void onError(String error) {
                                    dismissDialog();
                                }
                            });
                        } else
                            submitQuestion(null);
                    } else showToast("请输入合法的手机号！");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 matches the requestCode set on imageConfig. The Intent data is not read; the grid
        // is just redrawn from list.
        if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            adapter.refreshAdapter(list);
        }
    }

    private void submitQuestion(List<UploadImageModel> urlList) {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("question", etContent.getText().toString());
        params.put("tel", etPhone.getText().toString());
        if (urlList != null) {
            List<String> listImg = new ArrayList<>();
            listImg.clear();
            for (UploadImageModel info : urlList) {
                listImg.add(info.getSave_url());
            }
            // myfile is added only when at least one URL came back; for example, two uploads give
            // a JSON array of two save URLs. If the JSON conversion fails, it is only logged and
            // the question is sent without images.
            if (listImg.size() > 0) {
                try {
                    params.put("myfile", JsonUtils.objectToJson(listImg));
                } catch (JsonException e) {
                    e.printStackTrace();
                }

            }
        }
        OkHttpUtils.post().url(HostAddress.SUBMIT_QUESTION).headers(header).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showDialog();
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                // onAfter closes the dialog whether the request succeeded or failed.
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                // On success the toast and finish wait 1000 ms on the handler. On failure the
                // server's message is shown and the form stays open for another try.
                if (getResultCode(response)) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast("问题反馈提交成功！");
                            finish();
                        }
                    }, 1000);
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });


    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        tvProblem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvProblem.getPaint().setAntiAlias(true);
        imageConfig = new ImageConfig.Builder(
                // 图片加载器
                new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                // 开启多选
                .mutiSelectMaxSize(9)
                // 已选择的图片路径
                .pathList(list)
                .showCamera()
                .requestCode(1003)
                .build();
        // Shows four images per row. Nested scrolling is turned off below so the grid does not
        // scroll on its own.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this,4));
        adapter = new FeedQuestionAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int position) {
                // A position equal to list.size() is the cell after the last image. For example,
                // with 3 images, position 3 opens the picker, but only after camera and storage
                // permission are granted.
                if (position == list.size()) {
                    checkPermission(new CheckPermListener() {
                        @Override
                        public void superPermission() {
                            ImageSelector.open(ProblemsConsultationActivity.this, imageConfig);
                        }
                    }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Type 1 removes the image at position. Any other type opens a full-screen
                    // preview starting at that image, with save, delete and share turned on.
                    if (type == 1) {
                        list.remove(position);
                    } else {
                        Intent intent = new Intent(ProblemsConsultationActivity.this, GalleryPreviewActivity.class);
                        GalleryConfig config = new GalleryConfig();
                        config.setData(list);
                        config.setPosition(position);
                        config.setSave(true);
                        config.setDelete(true);
                        config.setShared(true);
                        intent.putExtra("intent_data", config);
                        startActivity(intent);
                    }
                    // Runs after both removal and preview, so the grid always shows the current
                    // list.
                    adapter.refreshAdapter(list);
                }
            }
        });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("问题与咨询");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
