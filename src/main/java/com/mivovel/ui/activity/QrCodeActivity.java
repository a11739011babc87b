/*
 * Scans a QR code with the camera or from a picked gallery image, hands the decoded Qrcode to
 * sendBroadcastMessage under BROADCAST_SCAN_SUCCEED and then finishes. The camera is started only
 * through QrCodeActivityPermissionsDispatcher: onViewComplete, the retry button of the denial
 * dialog and the first onResume after a trip to app settings each call openWithPermissionCheck,
 * which runs open() once CAMERA is held. Auto-focus and camera id survive recreation through the
 * saved-state bundle, and onPause/onResume stop and restart the preview and flash. A gallery pick
 * comes back as a "futil.intent.action.MEDIA_SELECTED" broadcast, which is decoded by
 * ScanImageTask in onBroadcastMessage.
 */
package com.mivovel.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FCptActivity;
import com.mivovel.common.FLog;
import com.mivovel.common.Util;
import com.mivovel.common.enums.AnimType;
import com.mivovel.common.run.FListener;
import com.mivovel.common.task.ScanImageTask;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.Qrcode;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.view.StatusBar;
import com.mivovel.ui.view.widget.FCheckBox;
import com.mivovel.ui.view.zxing.ZXingScannerView;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.google.zxing.Result;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class QrCodeActivity extends FCptActivity implements ZXingScannerView.ResultHandler, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Action string that sendData passes to sendBroadcastMessage; receivers of a scan result must
     * match it.
     */
    public static final String BROADCAST_SCAN_SUCCEED = "scan_succeed";

    private ZXingScannerView mScannerView;
    /**
     * -1 is the value used both on a fresh start and when the bundle lacks the key; it is handed
     * unchanged to startCamera in open().
     */
    private int mCameraId = -1;
    private static final String AUTO_FOCUS_STATE = "auto_focus_state";
    private static final String CAMERA_ID = "camera_id";
    private boolean isAutoFocus;
    /**
     * Set just before the app settings screen is opened, so that the next onResume repeats the
     * permission check; every onResume clears it.
     */
    private boolean isToSetting;
    /**
     * True only until the first onResume finishes; it stops that first resume from touching a
     * preview that open() has not necessarily started.
     */
    private boolean isOneStart = true;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setContentView(R.layout.act_qrcode);
        setSlideBack(true);
        // Keeps the display on for as long as the scanner window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        animation(AnimType.ACT_HORIZONTAL_SIDE, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Auto-focus defaults to true when the bundle has no saved value.
            isAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            isAutoFocus = true;
            mCameraId = -1;
        }
        mScannerView = (ZXingScannerView) findViewById(R.id.qrcode);
        setTitle(getString(R.string.rich_scan));
        setBackDrawable(getResources().getDrawable(R.drawable.ic_gallery_title_back));
        findViewById(R.id.gallery).setOnClickListener(this);
        FCheckBox switchFlash = (FCheckBox) findViewById(R.id.switch_flash);
        switchFlash.setOnCheckedChangeListener(this);
        openBroadcastReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // These two keys are read back in onViewCreated when the activity is recreated.
        state.putBoolean(AUTO_FOCUS_STATE, isAutoFocus);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher map the request code and grant results to open, notPermission or
        // neverPermission.
        QrCodeActivityPermissionsDispatcher.onRequestPermissionsResult(QrCodeActivity.this, requestCode, grantResults);
    }

    @Override
    public void onViewComplete() {
        super.onViewComplete();
        // First attempt to start the camera; if permission is missing the system dialog is shown
        // and the result returns through onRequestPermissionsResult.
        QrCodeActivityPermissionsDispatcher.openWithPermissionCheck(QrCodeActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes restart the preview that onPause stopped. They also reapply the flash from
        // the checkbox, because onPause turned the flash off without changing the checkbox.
        if (!isOneStart) {
            mScannerView.resumeCameraPreview(this);
            FCheckBox switchFlash = (FCheckBox) findViewById(R.id.switch_flash);
            mScannerView.setFlash(switchFlash.isChecked());
        }
        // Returning from app settings, the user may now have granted CAMERA, so the check runs
        // again.
        if (isToSetting) {
            QrCodeActivityPermissionsDispatcher.openWithPermissionCheck(QrCodeActivity.this);
        }
        isToSetting = false;
        isOneStart = false;
    }

    /**
     * Runs only through the dispatcher once CAMERA is granted. It can run more than once, for
     * example after a retry or a return from settings.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void open() {
        // The handler is set before the camera starts so that decoded frames reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setAutoFocus(isAutoFocus);
        // The title and bottom bar are revealed only if the title is not yet visible, so a
        // repeated open() does not replay the entrance.
        if (getTitleLayout().getVisibility() != View.VISIBLE) {
            // After 500 ms the title slides down from one own height above (-1 to 0) and the bar
            // slides up from one own height below (1 to 0), each over 135 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getTitleLayout().setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,
                            -1, Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(135);
                    getTitleLayout().startAnimation(animation);
                    View bar = findViewById(R.id.bar);
                    bar.setVisibility(View.VISIBLE);
                    animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,
                            1, Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(135);
                    bar.startAnimation(animation);
                    StatusBar.setStatusBar(QrCodeActivity.this, true, FContext.get().getColor(R.color.title_background_blue));
                }
            }, 500);

        }
    }

    /**
     * Called when CAMERA was denied but the system may still ask; the right button asks again.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void notPermission() {
        final InteractionDialog dialog = new InteractionDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setLeftBtnText(getString(R.string.close));
        dialog.setRightBtnText(getString(R.string.req_permission));
        dialog.setMessageText(getString(R.string.req_qr_permission));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                QrCodeActivityPermissionsDispatcher.openWithPermissionCheck(QrCodeActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Called when CAMERA was denied and the system no longer shows its dialog, so the right button
     * sends the user to app settings instead.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void neverPermission() {
        final InteractionDialog dialog = new InteractionDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setLeftBtnText(getString(R.string.close));
        dialog.setRightBtnText(getString(R.string.set_permission));
        dialog.setMessageText(getString(R.string.set_qr_permission));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The flag is set before the call and reset if it throws, so onResume only
                    // rechecks after settings actually opened.
                    isToSetting = true;
                    Util.startAppSetting();
                } catch (Exception e) {
                    isToSetting = false;
                    showToast(getString(R.string.open_permission_set_fail));
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Preview and flash are stopped whenever the activity leaves the foreground; onResume
        // restores both.
        mScannerView.stopCameraPreview();
        mScannerView.setFlash(false);
    }

    @Override
    public void handleResult(Result rawResult) {
        sendData(new Qrcode(rawResult));
    }

    @Override
    public void onClick(View v) {
        // Opens the gallery for a single image with a rectangular 720×720 crop and a confirm
        // button labelled as scan. The choice returns as a broadcast, not as an activity result.
        if (v.getId() == R.id.gallery) {
            Intent intent = new Intent(this, GalleryActivity.class);
            GalleryConfig config = new GalleryConfig();
            config.setCropMode(GalleryConfig.CropMode.RECT);
            config.setBrowseMode(GalleryConfig.BrowseMode.SELECT_SINGLE_CROP);
            config.setCropParams(720, 720);
            config.setSureText(getString(R.string.scan));
            intent.putExtra("intent_data", config);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the horizontal exit animation that mirrors the one started in onCreatePre.
        animation(AnimType.ACT_HORIZONTAL_SIDE, false);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            // Broadcast carrying the picked image paths; only the first path is scanned.
            case "futil.intent.action.MEDIA_SELECTED":
                ArrayList<String> list = intent.
                        getStringArrayListExtra("intent_data");
                final String path = list.get(0);
                // The callback gets null when no code was found in the image, which shows a tips
                // dialog and keeps the scanner open. A non-null result goes through sendData. In
                // both cases the image at path is deleted afterwards.
                new ScanImageTask<String>().scanning(QrCodeActivity.this, path, new FListener<Qrcode>() {
                    @Override
                    public void onCallBack(Qrcode result) {
                        if (result == null) {
                            InteractionDialog dialog = new InteractionDialog(QrCodeActivity.this);
                            dialog.setTitle(getString(R.string.tips));
                            dialog.setRightBtnText(getString(R.string.sure));
                            dialog.setMessageText(getString(R.string.not_in_pic_find_qrcode));
                            dialog.show();
                        } else {
                            sendData(result);
                        }
                        FLog.d("delete: " + path);
                        ImageUtils.get().delete(path);
                    }
                });
                break;
        }
    }

    /**
     * Shared by the camera and gallery paths. It stores the result under "intent_data", sends it
     * with BROADCAST_SCAN_SUCCEED and closes the activity.
     */
    protected void sendData(Qrcode result) {
        Intent data = new Intent();
        data.putExtra("intent_data", result);
        sendBroadcastMessage(data, BROADCAST_SCAN_SUCCEED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the base class tears the activity down.
        mScannerView.stopCamera();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label names what the next tap will do: checked means the flash is on, so it offers
        // to close it.
        buttonView.setText(isChecked ? R.string.close_flash : R.string.open_flash);
        mScannerView.setFlash(isChecked);
    }

}
