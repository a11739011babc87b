/*
 * Decodes a QR code or barcode on a background thread, from either an image file path or a Bitmap,
 * using ImageUtils.scan. A non-cancellable progress dialog is shown meanwhile. On the UI thread
 * the listener then gets a Qrcode, or null when nothing was decoded. Only one task runs at a time;
 * a call made while one is running only replaces the activity and listener.
 */
package com.mivovel.common.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mivovel.R;
import com.mivovel.common.Util;
import com.mivovel.common.run.FListener;
import com.mivovel.entity.Qrcode;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.window.progress.RotateMessageDialog;
import com.google.zxing.Result;

/**
 * Function : 多线程识别处理类(识别图片二维码/条码)
 *
 */
public class ScanImageTask<T> {

    private CompressTask mCompressTask;

    private Activity mActivity;
    private FListener<Qrcode> mOnScanListener;
    private RotateMessageDialog mLoadMessageDialog;

    /**
     * The dialog is built once with the activity set at that first call.
     */
    public void scanning(Activity activity, T data, FListener<Qrcode> listener) {
        mOnScanListener = listener;
        mActivity = activity;
        if (mCompressTask == null || !mCompressTask.isRunning) {
            mCompressTask = new CompressTask();
            Util.multiThreadAsyncTask(mCompressTask,data);
        }
    }

    private void showProgressDialog(boolean isShow) {
        if (mLoadMessageDialog == null) {
            mLoadMessageDialog = new RotateMessageDialog(mActivity);
            mLoadMessageDialog.setMessage(mActivity.getString(R.string.in_loading_discern));
            mLoadMessageDialog.setBackble(false);
        }
        if (isShow) {
            if (!mLoadMessageDialog.isShowing()) {
                mLoadMessageDialog.show();
            }
        }else{
            if (mLoadMessageDialog.isShowing()) {
                mLoadMessageDialog.dismiss();
            }
        }
    }

    private class CompressTask extends AsyncTask<T, Void, Qrcode> {

        private boolean isRunning;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            showProgressDialog(isRunning);
        }

        @Override
        protected Qrcode doInBackground(T... params) {
            T data = params[0];
            Result result = null;
            if (data instanceof String) {
                result = ImageUtils.get().scan( (String) data );
            }else if(data instanceof Bitmap){
                result = ImageUtils.get().scan( (Bitmap)data );
            }else{
                // Only String paths and Bitmaps are accepted; any other type throws here on the
                // worker thread, so onPostExecute and the listener are not reached.
                throw new RuntimeException("Not support this data type.");
            }
            Qrcode qrcodeResult = null;
            // When nothing is decoded, the listener receives null.
            if (result != null) {
                qrcodeResult = new Qrcode(result);
            }
            return qrcodeResult;
        }

        @Override
        protected void onPostExecute(Qrcode result) {
            super.onPostExecute(result);
            // The flag is cleared before the callback, so the listener can start another scan from
            // inside onCallBack.
            isRunning = false;
            showProgressDialog(isRunning);
            if (mOnScanListener != null) {
                mOnScanListener.onCallBack(result);
            }
        }
    }
}
