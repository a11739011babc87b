/*
 * Turns one or more image paths into paths of smaller copies on a background thread and shows a
 * non-cancellable progress dialog meanwhile. The resulting list of paths goes to an FListener on
 * the UI thread. compress accepts a String, a String[], a List of MediaFile or String, or a
 * MediaFolder, and puts each into a MediaFolder of MediaFile entries. Each entry's path then goes
 * through ImageUtils.getSmallPath, except gif paths, which are kept. A call made while a task is
 * running starts nothing and only replaces the activity and listener that the running task will
 * use.
 */
package com.mivovel.common.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.mivovel.R;
import com.mivovel.common.Util;
import com.mivovel.common.run.FListener;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.io.media.bean.MediaFile;
import com.mivovel.io.media.bean.MediaFolder;
import com.mivovel.ui.window.progress.RotateMessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Function : 多线程压缩处理类(支持多个数据压缩)
 *
 */
public class ComImgTask<T> {

    /**
     * Most recently started task; its isRunning flag decides whether compress may start a new one.
     */
    private CompressTask mCompressTask;

    private Activity mActivity;
    private FListener<ArrayList<String>> mOnCompressListener;
    private RotateMessageDialog mLoadMessageDialog;

    public void compress(Activity activity, Object data, FListener<ArrayList<String>> listener) {
        mOnCompressListener = listener;
        mActivity = activity;
        if (mCompressTask == null || !mCompressTask.isRunning) {
            mCompressTask = new CompressTask();
            Util.multiThreadAsyncTask(mCompressTask,data);
        }
    }

    /**
     * The dialog is built once, with the activity set at that first call, and then reused; show
     * and dismiss are guarded, so calling twice with the same flag has no further effect.
     */
    private void showProgressDialog(boolean isShow) {
        if (mLoadMessageDialog == null) {
            mLoadMessageDialog = new RotateMessageDialog(mActivity);
            mLoadMessageDialog.setMessage(mActivity.getString(R.string.in_loading_dispose));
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

    private class CompressTask extends AsyncTask<Object, Void, ArrayList<String>> {

        private boolean isRunning;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            showProgressDialog(isRunning);
        }

        @Override
        protected ArrayList<String> doInBackground(Object... params) {
            MediaFolder imageFolder = new MediaFolder();
            ArrayList<String> outs = new ArrayList<>();
            // Only the first parameter is read.
            Object data = params[0];
            if (data instanceof String) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setPath((String) data);
                imageFolder.getDatas().add(mediaFile);
            }else if(data instanceof String[]){
                data = (String[])data;
                String[] d = (String[]) data;
                for (int i = 0; i < d.length; i++) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setPath(d[i] );
                    imageFolder.getDatas().add(mediaFile);
                }
            } else if (data instanceof List) {
                List list = (List) data;
                // An empty list gives an empty result, and only the first element decides how the
                // whole list is read.
                Object o = list.isEmpty() ? null : list.get(0);
                if (o instanceof MediaFile) {
                    for (int i = 0; i < list.size(); i++) {
                        imageFolder.getDatas().add(((MediaFile)list.get(i)).copy());
                    }
                }else if (o instanceof String) {
                    for (int i = 0; i < list.size(); i++) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setPath( (String)list.get(i) );
                        imageFolder.getDatas().add(mediaFile);
                    }
                }
            } else if (data instanceof MediaFolder) {
                // The folder's metadata is carried over, but only the entries' paths affect the
                // output.
                MediaFolder f = (MediaFolder) data;
                imageFolder.setMediaType(f.getMediaType());
                imageFolder.setSize(f.getSize());
                imageFolder.setId(f.getId());
                imageFolder.setCustom(f.isCustom());
                imageFolder.setFolder(f.getFolder());
                imageFolder.setOriginalImage(f.isOriginalImage());
                imageFolder.setTopPath(f.getTopPath());
                for (int i = 0; i < f.getDatas().size(); i++) {
                    imageFolder.getDatas().add(((MediaFile)f.getDatas().get(i)).copy());
                }
            }
            // For any other data type, or a list whose first element is neither MediaFile nor
            // String, the folder stays empty and an empty list is returned.
            ImageUtils imageUtils = ImageUtils.get();
            for (int i = 0; i < imageFolder.getDatas().size(); i++) {
                String path = ((MediaFile) imageFolder.getDatas().get(i)).getPath();
                // Output keeps input order; for inputs a.jpg and b.gif the result is
                // getSmallPath's result for a.jpg followed by b.gif unchanged.
                if (!"gif".equals(StringUtils.getSuffix(path))) {
                    path = imageUtils.getSmallPath(path);
                }
                outs.add(path);
            }
            return outs;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // The flag is cleared before the callback, so the listener can start another compress
            // from inside onCallBack.
            isRunning = false;
            showProgressDialog(isRunning);
            if (mOnCompressListener != null) {
                mOnCompressListener.onCallBack(strings);
            }
        }
    }
}
