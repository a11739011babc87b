/*
 * Shows and edits the signed-in account's profile: avatar, masked phone and nickname for every
 * account, plus brand, store and a grid of aptitude images for agents. The stored "user_flag"
 * decides which model is read from the launching intent and which edit endpoint is used. Picking a
 * photo leads through onActivityResult to updateUserAvatar, which uploads it and then calls
 * updataInfo; pressing "保存" calls updataInfo through the "-1" sentinel without uploading.
 * updataInfo posts the nickname and icon, then on success shows a toast and publishes a
 * MessageEvent with code 3001. The logout dialog clears stored tokens and restarts at the login
 * screen.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.view.widget.RoundImageView;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.AptitudeAdapter;
import com.ly.buildhome.base.AppManager;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.user.AgentInfoModel;
import com.ly.buildhome.model.user.UserInfoModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改个人资料
 */
@ContentView(R.layout.activity_mine_info)
public class MineInfoActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.img_mine_info_avatar)
    RoundImageView imgAvatar;
    @ViewID(R.id.tv_base_right_only_text)
    TextView tvBaseRight;
    @ViewID(R.id.ll_base_right_only_text)
    LinearLayout llBaseRight;
    @ViewID(R.id.et_nick_name)
    EditText etNickName;
    @ViewID(R.id.et_user_phone)
    EditText etPhone;
    @ViewID(R.id.et_user_brand)
    EditText etBrand;
    @ViewID(R.id.et_user_store)
    EditText etStore;
    @ViewID(R.id.mine_info_recycler)
    RecyclerView recyclerView;
    @ViewID(R.id.ll_agent_info)
    LinearLayout llAgentInfo;
    @ViewID(R.id.rl_agent_zi_zhi)
    RelativeLayout rlAgentZiz;
    @ViewID(R.id.rl_user_info)
    RelativeLayout rlUserInfo;
    /**
     * Image selector settings, built once in onViewCreated and reused each time the avatar is
     * tapped.
     */
    private ImageConfig imageConfig;
    /**
     * Set only when userFlag is false; read by updataInfo as the fallback icon for agents.
     */
    private AgentInfoModel agentInfoModel;
    /**
     * Set only when userFlag is true; read by updataInfo as the fallback icon for ordinary users.
     */
    private UserInfoModel userInfoModel;
    /**
     * True for an ordinary user, false for an agent; fixed when the view is created and used again
     * by updataInfo to pick the endpoint and parameter names.
     */
    private boolean userFlag;
    /**
     * Replaced by the agent model's list in onViewCreated, so the preview click handler reads this
     * field rather than the list the adapter was built with.
     */
    private List<String> listAptitude = new ArrayList<>();

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Request code 1003 must match the check in onActivityResult, or the picked image is
        // ignored.
        imageConfig = new ImageConfig.Builder(
                new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                // 开启单选
                .singleSelect()
                // 开启相机功能
                .showCamera()
                .requestCode(1003)
                .build();
        userFlag = PerfHelper.getBooleanData("user_flag");
        recyclerView.setNestedScrollingEnabled(false);
        llBaseRight.setVisibility(View.VISIBLE);
        tvBaseRight.setText("编辑");
        // The nickname stays read-only until the "编辑" toggle in things() makes it focusable.
        etNickName.setFocusable(false);
        etNickName.setFocusableInTouchMode(false);
        // Aptitude images are laid out four to a row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        if (userFlag) {
            //用户
            rlUserInfo.setVisibility(View.GONE);
            rlAgentZiz.setVisibility(View.GONE);
            llAgentInfo.setVisibility(View.GONE);
            // The "user_info" extra must be a UserInfoModel here and an AgentInfoModel in the
            // agent branch; a different type fails on the cast.
            userInfoModel = (UserInfoModel) getIntent().getSerializableExtra("user_info");
            String phone = userInfoModel.getPhone();
            // Keeps the first three and last four digits of an eleven-digit run, so "12345678901"
            // becomes "123****8901"; text without such a run is left as is.
            etPhone.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            etNickName.setText(userInfoModel.getNick_name() == null ? "" : userInfoModel.getNick_name());
            Tools.loadImage(this, userInfoModel.getIcon(), R.mipmap.img_mine_avator, imgAvatar);
        } else {
            //经纪人
            rlUserInfo.setVisibility(View.GONE);
            rlAgentZiz.setVisibility(View.VISIBLE);
            llAgentInfo.setVisibility(View.VISIBLE);
            agentInfoModel = (AgentInfoModel) getIntent().getSerializableExtra("user_info");
            Tools.loadImage(this, agentInfoModel.getIcon(), R.mipmap.img_mine_avator, imgAvatar);
            String phone = agentInfoModel.getPhone();
            etPhone.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            // Assumes the agent model carries both a brand and a store object.
            etBrand.setText(agentInfoModel.getBrand().getBrand_name());
            etStore.setText(agentInfoModel.getStore().getStore_name());
            etNickName.setText(agentInfoModel.getNick_name() == null ? "" : agentInfoModel.getNick_name());
            //资质图片列表
            listAptitude = agentInfoModel.getAptitude_img();
            AptitudeAdapter aptitudeAdapter = new AptitudeAdapter(this, listAptitude);
            recyclerView.setAdapter(aptitudeAdapter);
            aptitudeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the image list at the tapped position, with save, delete and share
                    // enabled in the previewer.
                    Intent intent = new Intent(MineInfoActivity.this, GalleryPreviewActivity.class);
                    GalleryConfig config = new GalleryConfig();
                    config.setData(listAptitude);
                    config.setPosition(position);
                    config.setSave(true);
                    config.setDelete(true);
                    config.setShared(true);
                    intent.putExtra("intent_data", config);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * 上传头像到服务器
     */
    private void updateUserAvatar(final String path) {
        // "-1" is the sentinel for saving text only: no upload is made and updataInfo falls back
        // to the icon already on the model.
        if (path.equals("-1")) {
            updataInfo(null, path);
        } else {
            File user_file = new File(path);
            // If the picked file no longer exists, nothing is sent and no dialog is shown.
            if (user_file.exists()) {
                showDialog();
                UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, path, new UploadImageUtil.ImageCallBack() {
                    @Override
                    public void onFinish(List<UploadImageModel> resultList) {
                        // The upload's save URLs become the new icon value in updataInfo.
                        if (resultList != null) {
                            updataInfo(resultList, path);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismissDialog();
                        // After an upload error the profile is still saved, with the previous
                        // icon.
                        updataInfo(null, path);
                    }
                });
            }
        }
    }

    //修改资料
    private void updataInfo(final List<UploadImageModel> resultList, final String path) {
        // Every edit request is authorised with the token saved at login.
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        String url;
        // Users and agents post to different endpoints, and the icon goes under "icon" for users
        // but under "myfile" for agents.
        if (userFlag) {
            url = HostAddress.EDIT_USER_DATA;
            params.put("user_name", etNickName.getText().toString().trim());
            // Only the first upload result is used; with no results the current icon is sent back
            // so the server keeps it.
            if (resultList != null && resultList.size() > 0) {
                UploadImageModel iconModel = resultList.get(0);
                params.put("icon", iconModel.getSave_url());
            } else {
                params.put("icon", userInfoModel.getIcon());
            }
        } else {
            url = HostAddress.EDIT_AGENT_DATA;
            params.put("user_name", etNickName.getText().toString().trim());
            if (resultList != null && resultList.size() > 0) {
                UploadImageModel iconModel = resultList.get(0);
                params.put("myfile", iconModel.getSave_url());
            } else {
                params.put("myfile", agentInfoModel.getIcon());
            }
        }
        OkHttpUtils
                .post()
                .url(url)
                .headers(header)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Closes the progress dialog whether the request succeeded or failed.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getString(R.string.net_error));
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            // The avatar view is reloaded from the local file only when a new
                            // image was uploaded; a text-only save leaves it unchanged.
                            if (resultList != null) {
                                Tools.loadImage(MineInfoActivity.this, path, R.mipmap.img_mine_avator, imgAvatar);
                            }
                            showToast("编辑成功！");
                            // Event code 3001 carries the local path, or "-1" after a text-only
                            // save, so listeners can tell the two apart.
                            MessageEvent msg = new MessageEvent(3001, path, null);
                            EventBus.getDefault().post(msg);
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setText("个人资料");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003
                && resultCode == RESULT_OK) {
            // A cancelled or empty pick returns no data and is skipped; only the first path is
            // used because the selector runs in single-select mode.
            if (null != data) {
                List<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList.size() > 0) {
                    updateUserAvatar(pathList.get(0));
                }
            }
        }
    }

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.img_mine_info_avatar:
                // The selector opens only after both the camera and storage permissions are
                // granted.
                checkPermission(new BaseActivity.CheckPermListener() {
                    @Override
                    public void superPermission() {
                        ImageSelector.open(MineInfoActivity.this, imageConfig);   // 开启图片选择器
                    }
                }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_only_text:
                // The label's text is the edit state: "编辑" means read-only, "保存" means editing,
                // and a second press saves.
                if (tvBaseRight.getText().toString().equals("编辑")) {
                    tvBaseRight.setText("保存");
                    etNickName.setFocusable(true);
                    etNickName.setFocusableInTouchMode(true);
                } else {
                    tvBaseRight.setText("编辑");
                    etNickName.setFocusable(false);
                    etNickName.setFocusableInTouchMode(false);
                    // Saving the nickname goes through the same path as an avatar change, using
                    // the "-1" sentinel.
                    updateUserAvatar("-1");
                }
                break;
            case R.id.tv_login_out_active:
                // The dialog cannot be dismissed by tapping outside or pressing back; only its two
                // buttons close it, and the left one confirms.
                final InteractionDialog dialog = new InteractionDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setBackble(false);
                dialog.setTitle("温馨提示");
                dialog.setMessageText("确认退出？").setLeftBtnText("确定").setRightBtnText("取消");
                dialog.setOnLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Drops the WeChat login and the RongIM session first, then clears both
                        // stored tokens before every activity is finished and the login screen is
                        // opened.
                        cancelOtherLogin();
                        RongIM.getInstance().logout();
                        PerfHelper.setInfo("user_token", "");
                        PerfHelper.setInfo("rong_token", "");
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(MineInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 取消其他平台登陆
     */
    private void cancelOtherLogin() {
        // Passing true removes the stored WeChat account as well as the authorisation.
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
    }
}
