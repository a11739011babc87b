/*
 * Collects three identity photos (front, back and one held in hand) and uploads them together.
 * Tapping a slot records it in picWitch and opens the single-select picker with a camera entry,
 * from a camera and storage permission check. The picker result returns to onActivityResult under
 * request code 1003 and fills the slot that picWitch names. The upload action needs all three
 * paths and sends them in front, back, hand order. It then posts the uploaded models on EventBus
 * under code 3017 and closes the screen.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.Tools;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传证件照
 */

@ContentView(R.layout.activity_upload_carded)
public class UploadCardedActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_carded_index)
    ImageView imgIndex;
    @ViewID(R.id.img_carded_back)
    ImageView imgBack;
    @ViewID(R.id.img_carded_hand)
    ImageView imgHand;

    private ImageConfig imageConfig;
    /**
     * Slot the next picker result fills: 0 front, 1 back, 2 hand-held. It is set on each tap
     * before the picker opens.
     */
    private int picWitch = 0;
    /**
     * Local paths of the chosen photos. Each stays null until its slot has a picture, and any null
     * blocks the upload.
     */
    private String indexPicUrl;
    private String backPicUrl;
    private String handPicUrl;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_carded_index:
                picWitch = 0;
                getPic();
                break;
            case R.id.ll_carded_back:
                picWitch = 1;
                getPic();
                break;
            case R.id.ll_carded_hand:
                picWitch = 2;
                getPic();
                break;
            case R.id.tv_upload_carded_action:
                // Any empty slot stops the upload with a toast.
                if (indexPicUrl == null || backPicUrl == null || handPicUrl == null) {
                    showToast("请选择完整的证件照");
                    break;
                }
                List<String> list = new ArrayList<>();
                list.clear();
                list.add(indexPicUrl);
                list.add(backPicUrl);
                list.add(handPicUrl);
                // The list order (front, back, hand) is the order handed to the uploader.
                UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, list, new UploadImageUtil.ImageCallBack() {
                    @Override
                    public void onFinish(List<UploadImageModel> listModel) {
                        // Hands the uploaded models to whichever screen listens for code 3017,
                        // then closes. On error, the screen only shows the message and stays open,
                        // so the upload can be tapped again.
                        MessageEvent me = new MessageEvent();
                        me.code = 3017;
                        me.object = listModel;
                        EventBus.getDefault().post(me);
                        finish();
                    }
                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle parm) {
        // The picker is set to single selection with a camera entry and request code 1003, which
        // onActivityResult matches.
        imageConfig = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                .singleSelect()
                .showCamera()
                .requestCode(1003)
                .build();
    }

    private void getPic() {
        // Opens the picker from the permission callback for camera and storage; ask_again is the
        // text passed for asking again.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                ImageSelector.open(UploadCardedActivity.this, imageConfig);
            }
        }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            // Cancelled picks and results without data leave the slot unchanged.
            if (data != null && resultCode == RESULT_OK) {
                List<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList.size() > 0) {
                    switch (picWitch) {
                        case 0:
                            // Takes the last path of the result, which under single select is the
                            // only one, and previews it with the slot's placeholder image.
                            indexPicUrl = pathList.get(pathList.size() - 1);
                            Tools.loadImage(UploadCardedActivity.this, indexPicUrl, R.mipmap.img_carded_index, imgIndex);
                            break;
                        case 1:
                            backPicUrl = pathList.get(pathList.size() - 1);
                            Tools.loadImage(UploadCardedActivity.this, backPicUrl, R.mipmap.img_carded_back, imgBack);
                            break;
                        case 2:
                            handPicUrl = pathList.get(pathList.size() - 1);
                            Tools.loadImage(UploadCardedActivity.this, handPicUrl, R.mipmap.img_add_pic, imgHand);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("上传");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
