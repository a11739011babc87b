/*
 * Shows the device's media folders as a list and opens GalleryContentActivity for the folder the
 * user taps, passing along the GalleryConfig from the "intent_data" extra. Start-up goes through
 * the permission dispatcher to scanMedia. scanMedia either reuses the static FOLDERS list or runs
 * a LoadMediaTask, which builds, labels and sorts the folders on a worker thread; scanFinish then
 * hands FOLDERS to the adapter and hides the spinner. FOLDERS, mImageFolder and mImageSingle are
 * static, so they outlive a single screen. mImageFolder is cleared on create and on destroy, and
 * its count decides whether leaving asks for confirmation.
 */
package com.mivovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.RequestOptions;
import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FCptActivity;
import com.mivovel.common.Util;
import com.mivovel.common.enums.AnimType;
import com.mivovel.common.enums.MediaType;
import com.mivovel.config.GalleryConfig;
import com.mivovel.config.SystemConfig;
import com.mivovel.data.FPath;
import com.mivovel.io.ScanSdData;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.io.media.bean.MediaFile;
import com.mivovel.io.media.bean.MediaFolder;
import com.mivovel.ui.adapter.ViewHolder;
import com.mivovel.ui.view.pull.PullListView;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.InteractionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GalleryActivity extends FCptActivity<ListView, GalleryActivity.Holder, MediaFolder> implements
        AdapterView.OnItemClickListener {
    /**
     * Static selection holder returned by getImageFolder; onBackPressed reads its count as the
     * number of selected items.
     */
    private static MediaFolder mImageFolder = new MediaFolder();
    private static MediaFile mImageSingle = new MediaFile();
    private GalleryConfig mConfig;
    private ImageView progress;
    /**
     * Holds the last two title-tap times; doubleClick shifts the pair and compares the older entry
     * with the current time.
     */
    private long mHits[] = new long[2];
    private LoadMediaTask mLoadMediaTask;
    /**
     * Starts null on each new instance, so on a fresh screen a non-null media type sets
     * MEDIA_UPDATED to true and forces a rescan instead of reusing FOLDERS.
     */
    private MediaType mPreMediaType;
    /**
     * Set by neverPermission. While true, tapping the empty view opens the app settings instead of
     * asking for the permission again.
     */
    private boolean isNever;
    /**
     * Marks a trip to the app settings, so that onResume runs the permission check once when the
     * user comes back.
     */
    private boolean isToSetting;
    private PullListView mRefreshListView;
    /**
     * Static scan result shared across instances. LoadMediaTask writes it under its own lock;
     * scanMedia and scanFinish read it on the main thread.
     */
    private static ArrayList<MediaFolder> FOLDERS = new ArrayList<>();

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setContentView(R.layout.act_gallery);
        // The selection is static, so without this clear a new screen would inherit the items
        // picked on an earlier one.
        mImageFolder.clearAll();
        animation(AnimType.ACT_HORIZONTAL_SIDE, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private AnimationDrawable mAnimationDrawable;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        useStatusPlaceholder();
        setTitle(getString(R.string.gallery_select));
        setSlideBack(true);
        setBack(null);
        setRightA(R.string.cancel);
        // mConfig is dereferenced just below and in the task and click handler, so the starting
        // intent must carry this extra.
        mConfig = getIntent().getParcelableExtra("intent_data");

        mRefreshListView = (PullListView) getPullView();
        mRefreshListView.setEmptyDrawable(R.drawable.ic_pull_empty_data);
        mRefreshListView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNever) {
                    try {
                        //跳转系统设置权限
                        isToSetting = true;
                        Util.startAppSetting();
                    } catch (Exception e) {
                        isToSetting = false;
                        showToast(getString(R.string.open_permission_set_fail));
                        e.printStackTrace();
                    }
                } else {
                    GalleryActivityPermissionsDispatcher.scanMediaWithPermissionCheck(GalleryActivity.this);
                }
            }
        });
        mRefreshListView.setOnItemClickListener(this);
        // Multiplies the platform scroll friction by 5.6, so a flung list stops sooner.
        getAdapterView().setFriction(ViewConfiguration.getScrollFriction() * 5.6F);
        openBroadcastReceiver();

        progress = (ImageView) findViewById(R.id.progress);
        mAnimationDrawable = (AnimationDrawable) progress.getDrawable();

        // A change of media type means the cached FOLDERS belong to another type, so the flag
        // makes scanMedia rescan.
        if (mPreMediaType != mConfig.getMediaType()) {
            SystemConfig.MEDIA_UPDATED = true;
        }
        mPreMediaType = mConfig.getMediaType();
        GalleryActivityPermissionsDispatcher.scanMediaWithPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the permission only after a settings trip, because the user may have granted
        // it there.
        if (isToSetting) {
            GalleryActivityPermissionsDispatcher.scanMediaWithPermissionCheck(GalleryActivity.this);
        }
        isToSetting = false;
    }

    public void doubleClick() {
        // Example: taps at 1000 ms and 1300 ms leave mHits as [1000, 1300]; 1000 is at least 1300
        // - 500, so the list jumps to the top. Taps 600 ms apart do not.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
            mRefreshListView.getPullView().setSelection(0);
        }
    }

    @Override
    public void onTitleClick(View view) {
        super.onTitleClick(view);
        doubleClick();
    }

    @Override
    public void onRightItemClick(View v, int index) {
        super.onRightItemClick(v, index);
        // Index 0 is the cancel item set by setRightA, and it follows the same confirm-on-leave
        // path as the back key.
        if (index == 0) {
            onBackPressed();
        }
    }

    /**
     * Scans storage off the main thread. isRunning stops scanMedia from starting a second task
     * while one is active.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        private boolean isRunning;

        public boolean isRunning() {
            return isRunning;
        }

        /**
         * Clears the flag before cancel so scanMedia can start a new task. cancel(true) interrupts
         * doInBackground; a cancelled task leaves FOLDERS untouched.
         */
        public void kill() {
            isRunning = false;
            if (!isCancelled()) {
                cancel(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is set here on the main thread, before doInBackground starts, so a quick
            // second call to scanMedia already sees it.
            isRunning = true;
            progress.setVisibility(View.VISIBLE);
            mAnimationDrawable.start();
            mRefreshListView.showEmptyView(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // FOLDERS is emptied and refilled together at the end on the worker thread, under its
            // lock, and only when this task was not cancelled.
            boolean isVideo = mConfig.getMediaType() == MediaType.IMAGE_AND_VIDEO;
            boolean isMusic = mConfig.getMediaType() == MediaType.AUDIO;

            ArrayList<MediaFolder> folders;
            if (isVideo) {
                folders = ScanSdData.get().scanImagesAndVideos();
            } else if (!isMusic) {
                folders = ScanSdData.get().scan(mConfig.getMediaType());
            } else {
                folders = new ArrayList<>();
            }
            //"最近"文件夹加上最近图片
            MediaFolder imagesRecentFolder = new MediaFolder();
            imagesRecentFolder.setCustom(true);
            imagesRecentFolder.setFolder("/Lately");
            folders.add(imagesRecentFolder);
            //获取全部的图片
            ArrayList<MediaFile> allScans = new ArrayList<>();
            // Collects every file before the recent folder is filled, and sorts each folder newest
            // first so that its first entry can act as the cover.
            for (MediaFolder folder : folders) {
                ArrayList<MediaFile> scans = folder.getDatas();
                allScans.addAll(scans);
                Collections.sort(scans, new ScanComparator());
            }

            //设置文件夹的封面图
            for (MediaFolder folder : folders) {
                ArrayList<MediaFile> scans = folder.getDatas();
                if (scans.size() > 0) {
                    MediaFile scan = scans.get(0);
                    String path = scan.getPath();
                    folder.setTopPath(path);
                    folder.setId(scan.getId());
                }
            }
            //排序，包含特定文件优先排在前面
            Collections.sort(folders, new ScanFolderComparator());
            for (MediaFolder folder : folders) {
                if (folder.isCustom()) {
                    //获取最近的图片
                    if ("Lately".equals(folder.getName())) {
                        // Takes up to 100 non-video files, newest first. Example: with 150 images
                        // and 20 videos mixed in, the 100 newest images are kept; skipped videos
                        // do not count toward the cap.
                        Collections.sort(allScans, new ScanComparator());
                        //设置显示最多的数量
                        for (int i = 0; i < allScans.size(); i++) {
                            if (folder.getDatas().size() == 100) {
                                break;
                            }
                            //不添加视频
                            if (allScans.get(i).getMediaType() != MediaType.VIDEO) {
                                folder.getDatas().add(allScans.get(i));
                            }
                        }
                        if (folder.getDatas().size() > 0) {
                            MediaFile s = folder.getDatas().get(0);
                            folder.setId(s.getId());
                            folder.setTopPath(s.getPath());
                        }
                        // The recent folder is renamed to the localized label. The lookup at the
                        // end builds its probe from this same label, so the two must stay in step.
                        folder.setFolder("/" + getString(R.string.lately_photo));
                    } else if ("Video".equals(folder.getName())) {
                        folder.setFolder("/" + getString(R.string.local_video));
                    }
                } else {
                    // Paths are normalized by trimming slashes and collapsing "//" so that
                    // differently written forms compare equal. The WeChat and QQ paths are also
                    // compared in lowercase.
                    String cameraPath = StringUtils.trim(FPath.get().SDCARD_CAMERA, "/").replace("//", "/");
                    String galleryPath = StringUtils.trim(FPath.get().SDCARD_IMAGE, "/").replace("//", "/");
                    String screenshotsPath = StringUtils.trim(FPath.get().SDCARD_SCREENSHOTS, "/").replace("//", "/");
                    String screenshotsPathSm = StringUtils.trim(FPath.get().SDCARD_SCREENSHOTS_SM, "/").replace("//", "/");
                    String wxPath = StringUtils.trim(FPath.get().SDCARD_TENCENT_WEIXIN_GALLERY, "/").replace("//", "/").toLowerCase();
                    String qqPath = StringUtils.trim(FPath.get().SDCARD_TENCENT_QQ_GALLERY, "/").replace("//", "/").toLowerCase();
                    String qqFilePath = StringUtils.trim(FPath.get().SDCARD_TENCENT_QQ_FILE, "/").replace("//", "/").toLowerCase();
                    String lhsPath = StringUtils.trim(folder.getFolder(), "/").replace("//", "/");

                    // Known storage folders get localized display labels. At most one label
                    // applies to a folder, and folders that match none keep their path.
                    if (cameraPath.equals(lhsPath)) {
                        folder.setFolder(getString(R.string.folder_camera));
                    } else if (screenshotsPath.equals(lhsPath) || screenshotsPathSm.equals(lhsPath)) {
                        folder.setFolder(getString(R.string.folder_screenshot));
                    } else if (galleryPath.equals(lhsPath)) {
                        folder.setFolder(getString(R.string.folder_gallery));
                    } else if (wxPath.equals(lhsPath.toLowerCase())) {
                        folder.setFolder(getString(R.string.folder_wx));
                    } else if (qqPath.equals(lhsPath.toLowerCase())) {
                        folder.setFolder(getString(R.string.folder_qq));
                    } else if (qqFilePath.equals(lhsPath.toLowerCase())) {
                        folder.setFolder(getString(R.string.folder_qq_file));
                    }
                }
            }

            //移除空的最近文件夹
            MediaFolder lately = new MediaFolder();
            lately.setFolder("/" + getString(R.string.lately_photo));
            int lastIndex = folders.indexOf(lately);
            if (lastIndex != -1) {
                MediaFolder m = folders.get(lastIndex);
                // Drops the recent folder when it stayed empty, for example for AUDIO or when
                // every file found was a video.
                if (m != null && m.getCount() <= 0) {
                    folders.remove(lastIndex);
                }
            }
            //添加文件
            synchronized (FOLDERS) {
                if (!isCancelled()) {
                    FOLDERS.clear();
                    FOLDERS.addAll(folders);
                    //赋值更新
                    SystemConfig.MEDIA_UPDATED = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // AsyncTask skips onPostExecute for a cancelled task, so a task killed in onDestroy
            // never reaches scanFinish.
            isRunning = false;
            scanFinish();
        }

        /**
         * Orders newest first by date and breaks ties by name ascending. Example: dates 5 and 3
         * give -1, so the date-5 file comes first.
         */
        private class ScanComparator implements Comparator<MediaFile> {
            @Override
            public int compare(MediaFile lhs, MediaFile rhs) {
                int i;
                if (lhs.getDate() > rhs.getDate()) {
                    i = -1;
                } else if (lhs.getDate() < rhs.getDate()) {
                    i = 1;
                } else {
                    String ln = lhs.getName();
                    String rn = rhs.getName();
                    i = ln.compareTo(rn);
                }
                return i;
            }
        }

        /**
         * Puts custom folders before scanned ones, with "Lately" first among the custom folders.
         * Scanned folders go camera, gallery, screenshots, WeChat, QQ, QQ file; then names that
         * match the CJK ideograph range; then the newer date; then the name.
         */
        private class ScanFolderComparator implements java.util.Comparator<MediaFolder> {

            @Override
            public int compare(MediaFolder lhs, MediaFolder rhs) {
                int i;
                if (lhs.isCustom() && rhs.isCustom()) {
                    if ("Lately".equals(lhs.getName())) {
                        i = -1;
                    } else if ("Lately".equals(rhs.getName())) {
                        i = 1;
                    } else {
                        i = lhs.getName().compareTo(rhs.getName());
                    }
                } else if (lhs.isCustom() && !rhs.isCustom()) {
                    i = -1;
                } else if (!lhs.isCustom() && rhs.isCustom()) {
                    i = 1;
                } else {
                    String cameraPath = StringUtils.trim(FPath.get().SDCARD_CAMERA, "/").replace("//", "/");
                    String galleryPath = StringUtils.trim(FPath.get().SDCARD_IMAGE, "/").replace("//", "/");
                    String screenshotsPath = StringUtils.trim(FPath.get().SDCARD_SCREENSHOTS, "/").replace("//", "/");
                    String wxPath = StringUtils.trim(FPath.get().SDCARD_TENCENT_WEIXIN_GALLERY, "/").replace("//", "/").toLowerCase();
                    String qqPath = StringUtils.trim(FPath.get().SDCARD_TENCENT_QQ_GALLERY, "/").replace("//", "/").toLowerCase();
                    String qqFilePath = StringUtils.trim(FPath.get().SDCARD_TENCENT_QQ_FILE, "/").replace("//", "/").toLowerCase();
                    String lhsPath = StringUtils.trim(lhs.getFolder(), "/").replace("//", "/");
                    String rhsPath = StringUtils.trim(rhs.getFolder(), "/").replace("//", "/");
                    String lName = lhs.getName();
                    String rName = rhs.getName();
                    if (cameraPath.equals(lhsPath)) {
                        i = -1;
                    } else if (cameraPath.equals(rhsPath)) {
                        i = 1;
                    } else if (galleryPath.equals(lhsPath)) {
                        i = -1;
                    } else if (galleryPath.equals(rhsPath)) {
                        i = 1;
                    } else if (screenshotsPath.equals(lhsPath)) {
                        i = -1;
                    } else if (screenshotsPath.equals(rhsPath)) {
                        i = 1;
                    } else if (wxPath.equals(lhsPath.toLowerCase()) && !lhsPath.contains("WeiXin")) {
                        i = -1;
                    } else if (wxPath.equals(rhsPath.toLowerCase()) && !rhsPath.contains("WeiXin")) {
                        i = 1;
                    } else if (qqPath.equals(lhsPath.toLowerCase()) && !lhsPath.contains("qq")) {
                        i = -1;
                    } else if (qqPath.equals(rhsPath.toLowerCase()) && !rhsPath.contains("qq")) {
                        i = 1;
                    } else if (qqFilePath.equals(lhsPath.toLowerCase()) && !lhsPath.contains("qq")) {
                        i = -1;
                    } else if (qqFilePath.equals(rhsPath.toLowerCase()) && !rhsPath.contains("qq")) {
                        i = 1;
                    } else if (StringUtils.matcher(lName, "[\\u4e00-\\u9fa5]+") && !StringUtils.matcher(rName, "[\\u4e00-\\u9fa5]+")) {
                        i = -1;
                    } else if (!StringUtils.matcher(lName, "[\\u4e00-\\u9fa5]+") && StringUtils.matcher(rName, "[\\u4e00-\\u9fa5]+")) {
                        i = 1;
                    } else if (lhs.getDate() > rhs.getDate()) {
                        i = -1;
                    } else if (lhs.getDate() < rhs.getDate()) {
                        i = 1;
                    } else {
                        i = lhs.getName().compareTo(rhs.getName());
                    }
                }
                return i;
            }
        }

    }

    @NeedsPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void scanMedia() {
        isNever = false;
        //不需要重载，直接进行下一步操作
        if (!SystemConfig.MEDIA_UPDATED && FOLDERS.size() > 0) {
            scanFinish();
        } else {
            // A finished or killed task reports isRunning as false, so a new task replaces it.
            if (mLoadMediaTask == null || !mLoadMediaTask.isRunning()) {
                mLoadMediaTask = new LoadMediaTask();
                Util.multiThreadAsyncTask(mLoadMediaTask);
            }
        }
    }

    @OnPermissionDenied(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void notPermission() {
        // An ordinary denial keeps isNever false, so tapping the empty view requests the
        // permission again.
        isNever = false;
        mRefreshListView.setEmptyLabel(getString(R.string.not_gallery_permission_and_req));
        mRefreshListView.showEmptyView(true);
    }

    @OnNeverAskAgain(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void neverPermission() {
        // After never-ask-again the system dialog no longer appears, so tapping the empty view
        // leads to the app settings instead.
        isNever = true;
        mRefreshListView.setEmptyLabel(getString(R.string.never_gallery_permission_and_req));
        mRefreshListView.showEmptyView(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GalleryActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The task is killed so that it neither replaces FOLDERS nor calls scanFinish once the
        // drawable has been released. The static selection is cleared for the next screen.
        mAnimationDrawable.stop();
        mAnimationDrawable = null;
        if (mLoadMediaTask != null) {
            mLoadMediaTask.kill();
        }
        getImageFolder().clearAll();
        super.onDestroy();
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        // A finished selection or a cancel closes this screen; MEDIA_CHANGED is accepted but does
        // nothing.
        switch (action) {
            case "futil.intent.action.MEDIA_SELECTED":
            case "futil.intent.action.MEDIA_CANCELED":
                finish();
                break;
            case "futil.intent.action.MEDIA_CHANGED":
                break;
        }
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int viewType, int realWrapType) {
        return new Holder(FContext.get().inflate(R.layout.item_gallery_folder), realWrapType);
    }

    @Override
    public void onBindItemView(Holder holder, int position, MediaFolder iniBean, int realWrapType) {
        String path = iniBean.getTopPath();
        // The cover loads at 0.46 scale as a thumbnail first, and falls back to ic_load_gallery
        // when the path fails to load.
        RequestOptions options = ImageUtils.get().getOptions(path);
        options.error(R.drawable.ic_load_gallery);
        ImageUtils.get().display(this, path)
                .thumbnail(0.46f)
                .apply(options)
                .into(holder.image);
        if (iniBean.getCount() <= 0) {
            holder.getView().setBackgroundColor(0xFFFAFAFA);
        }
        // Shows the label as "name (count)", for example "Camera (12)".
        holder.name.setText(iniBean.getName() + " (" + iniBean.getCount() + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GalleryContentActivity.class);
        MediaFolder data = this.getAdapter().getItemData(position);
        // Folders with no files do not open. Otherwise the shared mConfig is updated with the
        // chosen folder and sent on under the same "intent_data" key.
        if (data.getCount() > 0) {
            mConfig.setData(data);
            intent.putExtra("intent_data", mConfig);
            startActivity(intent);
        }
    }

    /**
     * Holds the cover image and label views of one folder row, looked up once when the row is
     * created.
     */
    public static class Holder extends ViewHolder {
        ImageView image;
        FTextView name;

        public Holder(View itemView, int realWrapType) {
            super(itemView, realWrapType);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (FTextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Always called on the main thread, either from onPostExecute or directly from scanMedia. The
     * empty view shows only when FOLDERS is empty.
     */
    private void scanFinish() {
        this.getAdapter().add(FOLDERS);
        mRefreshListView.setEmptyLabel(getString(R.string.not_photo_or_video));
        mRefreshListView.showEmptyView(FOLDERS.size() <= 0);
        mAnimationDrawable.stop();
        progress.setVisibility(View.GONE);
    }

    public static MediaFolder getImageFolder() {
        return mImageFolder;
    }

    @Override
    public void onBackPressed() {
        // Leaving with a non-empty selection first asks for confirmation. Only the dialog's right
        // button actually leaves and plays the exit animation.
        int selectedCount = mImageFolder.getCount();
        if (selectedCount > 0) {
            InteractionDialog dialog = new InteractionDialog(this);
            dialog.setTitle(getString(R.string.tips));
            dialog.setLeftBtnText(getString(R.string.cancel));
            dialog.setRightBtnText(getString(R.string.give));
            dialog.setMessageText(String.format(getString(R.string.selected_pic_is_give), String.valueOf(selectedCount)));
            dialog.setOnRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    GalleryActivity.super.onBackPressed();
                    animation(AnimType.ACT_HORIZONTAL_SIDE, false);
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
            animation(AnimType.ACT_HORIZONTAL_SIDE, false);
        }
    }

    /**
     * Static single-file holder that, like the folder selection, outlives any one screen.
     */
    public static MediaFile getImageSingle() {
        return mImageSingle;
    }

}
