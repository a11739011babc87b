/*
 * Shows the media files of one scanned folder in a square-cell grid and lets the user pick several
 * of them. The shared selection lives in the folder returned by GalleryActivity.getImageFolder(),
 * not in this screen. Every change to it is announced with the MEDIA_CHANGED broadcast, and
 * onBroadcastMessage answers by refreshing the bottom bar and rebinding all cells. Tapping a cell
 * opens the image or video preview. The bottom bar opens a preview of the selection, the crop
 * screen, or confirms the selection. Confirming broadcasts MEDIA_SELECTED with the chosen paths,
 * either as-is or after compression, and that broadcast finishes this screen.
 */
package com.mivovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FCptActivity;
import com.mivovel.common.enums.AnimType;
import com.mivovel.common.enums.MediaType;
import com.mivovel.common.run.FListener;
import com.mivovel.common.task.ComImgTask;
import com.mivovel.config.GalleryConfig;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.io.media.bean.Image;
import com.mivovel.io.media.bean.MediaFile;
import com.mivovel.io.media.bean.MediaFolder;
import com.mivovel.io.media.bean.Video;
import com.mivovel.ui.adapter.ViewHolder;
import com.mivovel.ui.view.pull.PullGridView;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.InteractionDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid screen whose adapter binds MediaFile items into Holder cells; it also handles item taps,
 * bottom-bar clicks, the original-image checkbox and the long press on the confirm button.
 */
public class GalleryContentActivity extends FCptActivity<GridView, GalleryContentActivity.Holder, MediaFile> implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    /**
     * Folder whose items fill the grid; it is only read for display and type checks, since
     * selections go into GalleryActivity.getImageFolder().
     */
    private MediaFolder mScanFolder;// 图片文件夹
    private PullGridView mGridView;
    /**
     * 4 in landscape and 3 in portrait; also the divisor for imgWH.
     */
    private int NumColumns;// 列数
    private GalleryConfig mConfig;
    private FTextView btnSure, btnPreview, btnEdit;
    private CheckBox cbOriginalImage;
    // 双击滑到顶部
    private long[] mHits = new long[2];// 2表示双击，3表示三击
    private View mGalleryOptionsBar;
    /**
     * Computed once in init and reused on every bind for both the image and the checked shadow.
     */
    private int imgWH;// 图片宽高（正方形）
    /**
     * One dialog reused for every long press on the confirm button; dismissed in onDestroy if
     * still showing.
     */
    private InteractionDialog mClearDialog;// 清除选中的对话框

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        // The layout must be set here, before onViewCreated, because init looks up the bar views
        // by id.
        setContentView(R.layout.act_gallery_content);
        animation(AnimType.ACT_HORIZONTAL_SIDE, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        useStatusPlaceholder();
        setSlideBack(true);
        setBack(getString(R.string.gallery));
        setBackDrawable(getResources().getDrawable(R.drawable.ic_gallery_title_back));
        setRightA(R.string.cancel);
        // init must run before anything calls changeOptions, because it creates the config and
        // finds the buttons that changeOptions reads.
        init();
        openBroadcastReceiver();
    }

    private void init() {
        // 初始化配置
        mConfig = getIntent().getParcelableExtra("intent_data");
        // Without the extra, a default config is used, so the browse mode and button text come
        // from GalleryConfig's defaults.
        if (mConfig == null) {
            mConfig = new GalleryConfig();
        }
        mScanFolder = (MediaFolder) mConfig.getData();
        setTitle(mScanFolder.getName());
        mGridView = (PullGridView) getPullView();
        if (isLandscape()) {
            NumColumns = 4;
        } else {
            NumColumns = 3;
        }
        mGridView.getPullView().setNumColumns(NumColumns);
        initView();
        mClearDialog = new InteractionDialog(this);
        int lrPadding = getResources().getDimensionPixelSize(R.dimen.margin_s);// 左右内边距
        int tbPadding = getResources().getDimensionPixelSize(R.dimen.margin_s);//上下内边距
        int columnSpacing = lrPadding * 2;// 因需要处理中间间距，这里根据GridView左右内边距保持一致，即间距即默认内边距*2
        getAdapterView().setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
        // Multiplies the default scroll friction by 5.6 so that flings on the grid slow down and
        // stop sooner.
        getAdapterView().setFriction(ViewConfiguration.getScrollFriction() * 5.6f);
        // Each cell side equals the screen width minus both outer paddings and one column spacing
        // per gap between columns, divided by the column count. For a 1080 px screen, 16 px padding
        // and 3 columns: (1080 - 32 - 32 * 2) / 3 = 328 px.
        imgWH = (FContext.get().getScreenWidth() - lrPadding * 2 - columnSpacing * (NumColumns - 1)) / NumColumns;// 图片外边框宽高
        mGridView.setOnItemClickListener(this);
        // Both calls read btnSure, btnEdit and cbOriginalImage, so they have to stay after
        // initView.
        initConfig();
        changeOptions();
    }

    public void onViewComplete() {
        super.onViewComplete();
        // The grid is filled only once the view is complete, with every item of the scanned
        // folder.
        getAdapter().add(mScanFolder.getDatas());
    }

    private void initConfig() {
        btnSure.setText(mConfig.getSureText());// 确定按钮的显示
        GalleryConfig.BrowseMode type = mConfig.getBrowseMode();
        // Overrides the VISIBLE set in initView: the bar shows only in SELECT_MULTI mode.
        mGalleryOptionsBar.setVisibility(type == GalleryConfig.BrowseMode.SELECT_MULTI ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mGalleryOptionsBar = findViewById(R.id.gallery_options_bar);
        btnPreview = (FTextView) findViewById(R.id.preview);
        btnEdit = (FTextView) findViewById(R.id.edit);
        cbOriginalImage = (CheckBox) findViewById(R.id.original_image);
        btnSure = (FTextView) findViewById(R.id.sure);

        btnPreview.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        cbOriginalImage.setOnCheckedChangeListener(this);
        btnSure.setOnClickListener(this);
        btnSure.setOnLongClickListener(this);

        mGalleryOptionsBar.setVisibility(View.VISIBLE);
    }

    /**
     * 双击标题回到顶部
     */
    public void doubleClick() {
        // Shifts the older timestamps one slot left so that index 0 holds the earlier of the last
        // two taps.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Taps at 1000 and 1300 ms leave mHits[0] at 1000, which is at least 1300 - 500, so the
        // grid jumps to the first item; a gap over 500 ms does nothing.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
            mGridView.getPullView().setSelection(0);// 滑到顶部
        }
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        doubleClick();
    }

    @Override
    public void onRightItemClick(View v, int id) {
        super.onRightItemClick(v, id);
        // Id 0 is the right-hand cancel item; other screens are told the selection was cancelled
        // before this one closes.
        if (id == 0) {// 取消选择
            // 通知其它页面选择已取消
            sendBroadcastMessage("futil.intent.action.MEDIA_CANCELED");
            onBackPressed();
        }
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(FContext.get().inflate(R.layout.item_gallery_file), viewType);
    }

    @Override
    public void onBindItemView(Holder holder, final int position, final MediaFile beanScan, int viewType) {
        // The same square params are applied to the shadow overlay in the multi-select branch, so
        // both stay imgWH by imgWH.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgWH, imgWH);
        holder.image.setLayoutParams(params);
        final String path = beanScan.getPath();

        // 如果是视频则在右下角显示时长
        if (mScanFolder.getMediaType() == MediaType.VIDEO) {// 如果是视频则显示时长
            holder.duration.setVisibility(View.VISIBLE);
            // The cast binds to getDuration() before the integer division, so 65432 becomes 65
            // before formatting.
            holder.duration.setText(StringUtils.formatTime((int) ((Video) beanScan).getDuration() / 1000));
        } else {
            // Both branches set visibility and text so that a reused holder does not keep a label
            // from an earlier item.
            holder.duration.setVisibility(View.GONE);
            holder.duration.setText("");
        }

        // gif标志显示在右下角
        if (beanScan instanceof Image && ((Image) beanScan).isGif()) {// 如果是gif则显示
            holder.format.setVisibility(View.VISIBLE);
            holder.format.setText("GIF");
        } else {
            holder.format.setVisibility(View.GONE);
            holder.format.setText("");
        }

        // 多选
        final MediaFolder folder;
        final Holder h = holder;
        // Selection controls are bound only in multi-select mode; in other modes the cell shows
        // just the image and its labels.
        if (mConfig.getBrowseMode() == GalleryConfig.BrowseMode.SELECT_MULTI) {
            folder = GalleryActivity.getImageFolder();
            final File file = new File(path);
            // Membership is tested with a new MediaFile built from the path and file data, so
            // contains, indexOf and remove depend on MediaFile.equals rather than on object
            // identity.
            final MediaFile s = new MediaFile();
            s.setPath(path);
            s.setDate(file.lastModified());
            s.setName(file.getName());
            s.setSize(file.length());
            // Captured at bind time; after a toggle, the MEDIA_CHANGED broadcast rebinds every
            // cell, so this value and the click's branch are refreshed.
            final boolean isChecked = folder.getDatas().contains(s);

            // 点击事件
            holder.selectClick.setOnClickListener(new View.OnClickListener() {
                // Refuses to add a video while the selection holds images. Otherwise it toggles
                // the item in the shared folder, keeps the folder's byte total and media type in
                // step, and broadcasts the change.
                @SuppressWarnings("ResultOfMethodCallIgnored")
                @Override
                public void onClick(View v) {
                    // 如果混合就不允许操作
                    if (folder.getMediaType() == MediaType.IMAGE && beanScan.getMediaType() == MediaType.VIDEO) {
                        InteractionDialog dialog = new InteractionDialog(GalleryContentActivity.this);
                        dialog.setTitle(GalleryContentActivity.this.getString(R.string.tips));
                        dialog.setRightBtnText(GalleryContentActivity.this.getString(R.string.sure));
                        dialog.setMessageText(GalleryContentActivity.this.getString(R.string.not_meanwhile_selected_photo_and_video));
                        dialog.show();
                        return;
                    }

                    if (!isChecked) {// 选择
                        // With a limit of 9 and 9 items already chosen, the add is refused and a
                        // dialog shows the limit; removing stays allowed.
                        if (folder.getDatas().size() >= mConfig.getMultipleSelectNumber()) {
                            InteractionDialog dialog = new InteractionDialog(GalleryContentActivity.this);
                            dialog.setTitle(GalleryContentActivity.this.getString(R.string.tips));
                            dialog.setRightBtnText(GalleryContentActivity.this.getString(R.string.sure));
                            dialog.setMessageText(String.format(GalleryContentActivity.this.getString(R.string.only_selected_n_pic), "" + mConfig.getMultipleSelectNumber()));
                            dialog.show();
                            return;
                        }
                        // The first selected item fixes the selection's media type to that of the
                        // scanned folder, which the mixed-type guard checks later.
                        if (folder.getDatas().size() <= 0) {
                            folder.setMediaType(mScanFolder.getMediaType());
                        }
                        folder.getDatas().add(s);
                        // Running byte total of the selection, shown beside the original-image
                        // checkbox.
                        folder.setSize(folder.getSize() + file.length());
                    } else {// 取消
                        folder.getDatas().remove(s);
                        // Clears the order number right away; the rebind after the broadcast
                        // updates the background and the other numbers.
                        h.select.setText("");// 清空
                        folder.setSize(folder.getSize() - file.length());
                        // When the last item is removed the type goes back to null, so items of
                        // any type may be picked next.
                        if (folder.getDatas().size() <= 0) {
                            folder.setMediaType(null);
                        }
                    }
                    // onBroadcastMessage answers with changeOptions and notifyDataSetChanged,
                    // which rebinds this and every other cell.
                    sendBroadcastMessage("futil.intent.action.MEDIA_CHANGED");// 发送选择已改变广播
                }
            });

            holder.shadow.setLayoutParams(params);
            holder.select.setBackgroundResource(isChecked ? R.drawable.cb_gallery_img_select_checked : R.drawable.cb_gallery_img_select_normal);
            // The select controls appear only in image folders, so video items cannot be
            // multi-selected from the grid.
            holder.selectClick.setVisibility(mScanFolder.getMediaType() == MediaType.IMAGE ? View.VISIBLE : View.GONE);
            holder.select.setVisibility(mScanFolder.getMediaType() == MediaType.IMAGE ? View.VISIBLE : View.GONE);
            holder.shadow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Shows the 1-based position in selection order, for example "3" for the third item
            // picked.
            holder.select.setText(isChecked ? "" + (folder.getDatas().indexOf(s) + 1) : "");
        }

        RequestOptions options = ImageUtils.get().getOptions(path);
        options.error(R.drawable.ic_load_gallery);
        // Glide first shows a thumbnail at 46% of the full size and falls back to ic_load_gallery
        // if loading fails.
        ImageUtils.get().display(this, path).thumbnail(0.46f).apply(options).into(holder.image);
    }

    // 点击预览
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same mixed-type guard as the select click: a video cannot be opened while the
        // selection holds images.
        MediaFolder folder = GalleryActivity.getImageFolder();
        // 如果混合就不允许操作
        if (folder.getMediaType() == MediaType.IMAGE && ((MediaFile) getAdapter().getItemData(position)).getMediaType() == MediaType.VIDEO) {
            InteractionDialog dialog = new InteractionDialog(this);
            dialog.setTitle(getString(R.string.tips));
            dialog.setRightBtnText(getString(R.string.sure));
            dialog.setMessageText(getString(R.string.not_meanwhile_selected_photo_and_video));
            dialog.show();
            return;
        }
        Intent intent = new Intent();
        int location[] = new int[2];
        view.getLocationInWindow(location);
        // The tapped cell's window position and size go into the config so the preview can animate
        // from that spot.
        mConfig.setAnim(location[0], location[1], view.getWidth(), view.getHeight());
        // Videos go to VideoPreviewActivity with only the path. Images go to
        // GalleryPreviewActivity with the whole scanned folder and the tapped index.
        if (mScanFolder.getMediaType() == MediaType.VIDEO) {// 如果是视频，则跳转到视频预览
            intent.setClass(this, VideoPreviewActivity.class);
            intent.putExtra("intent_config", mConfig);
            intent.putExtra("intent_data", getAdapter().getItemData(position).getPath());
        } else {
            intent.setClass(this, GalleryPreviewActivity.class);
            // mConfig itself is changed here, so later code that passes mConfig carries this
            // folder and position.
            mConfig.setData(mScanFolder);
            mConfig.setPosition(position);
            intent.putExtra("intent_data", mConfig);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.preview) {// 预览选中
            Intent intent = new Intent(this, GalleryPreviewActivity.class);
            int location[] = new int[2];
            v.getLocationInWindow(location);
            mConfig.setAnim(location[0], location[1], v.getWidth(), v.getHeight());
            MediaFolder folder = GalleryActivity.getImageFolder();
            GalleryConfig config = new GalleryConfig();
            // A copy is used so that putting the selection folder in it leaves mConfig's data
            // alone. The position points at the most recently selected item; the button is
            // disabled while nothing is selected, so the -1 case is not reached from it.
            config = mConfig.copy();
            config.setPosition(folder.getDatas().size() - 1);
            config.setData(folder);
            intent.putExtra("intent_data", config);
            startActivity(intent);
        } else if (id == R.id.edit) {    //编辑
            // changeOptions enables this button only when exactly one non-video item is selected,
            // so item 0 is that item; crop width and height must both be positive or the click
            // throws.
            if (mConfig.getCropWidth() > 0 && mConfig.getCropHeight() > 0) {
                Intent intent = new Intent(this, GalleryCropActivity.class);
                intent.putExtra("intent_data", GalleryActivity.getImageFolder().getDatas().get(0).getPath());
                intent.putExtra("intent_config", mConfig);
                startActivity(intent);
            } else {
                throw new IllegalStateException("裁剪图像时设置的长宽不得低于或等于零。");
            }
        } else if (id == R.id.sure) {// 确定选择
            // With must-original set or the original box checked, the paths are broadcast as they
            // are; otherwise the selection is compressed first.
            if (mConfig.isMustOriginal() || GalleryActivity.getImageFolder().isOriginalImage()) {// 如果是原图
                Intent intent = new Intent();
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < GalleryActivity.getImageFolder().getDatas().size(); i++) {
                    strings.add(GalleryActivity.getImageFolder().getDatas().get(i).getPath());
                }
                intent.putExtra("intent_data", strings);
                // 广播选中结果
                sendBroadcastMessage(intent, "futil.intent.action.MEDIA_SELECTED");
            } else {
                // The broadcast waits for the compress callback, and the callback's path list
                // replaces the original paths.
                ComImgTask<MediaFolder> imgTask = new ComImgTask<>();
                imgTask.compress(this, GalleryActivity.getImageFolder(), new FListener<ArrayList<String>>() {
                    @Override
                    public void onCallBack(ArrayList<String> param) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_data", param);
                        // 广播压缩后的选中结果
                        sendBroadcastMessage(intent, "futil.intent.action.MEDIA_SELECTED");
                    }
                });
            }
        }
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String filter) {
        super.onBroadcastMessage(context, intent, filter);
        // Other actions pass through only to the superclass handler.
        switch (filter) {
            case "futil.intent.action.MEDIA_CHANGED":// 图片已改变
                changeOptions();
                // Rebinding refreshes every cell's check state and order number after a selection
                // change.
                getAdapter().notifyDataSetChanged();
                break;

            case "futil.intent.action.MEDIA_SELECTED":// 图片已选中，可以退出
                // The result has been broadcast, so this screen closes.
                finish();
                break;
        }
    }

    /**
     * 改变底部操作栏
     */
    private void changeOptions() {
        MediaFolder folder = GalleryActivity.getImageFolder();
        // Every bar control except the edit button's visibility depends on whether anything is
        // selected.
        boolean isHaveData = folder.getDatas().size() > 0;// 是否有数据
        btnPreview.setEnabled(isHaveData);
        boolean isMustOriginal = mConfig.isMustOriginal();
        if (mConfig.getCropMode() != GalleryConfig.CropMode.NONE) {
            btnEdit.setVisibility(View.VISIBLE);
            // Edit is enabled only for a single selected item that is not a video, and it is shown
            // only when a crop mode is set.
            btnEdit.setEnabled(isHaveData && folder.getDatas().size() <= 1 && folder.getMediaType() != MediaType.VIDEO);
        } else {
            btnEdit.setVisibility(View.GONE);
        }
        if (mConfig.isMustOriginal()) {
            cbOriginalImage.setEnabled(false);
            cbOriginalImage.setChecked(true);
        }
        // This line and the setChecked call below override the values set in the block above,
        // leaving the box disabled whenever nothing is selected or original is required.
        cbOriginalImage.setEnabled(isHaveData && !isMustOriginal);// 必须为原图时不允许操作
        btnSure.setEnabled(isHaveData);
        String check = getResources().getString(R.string.original_image);
        // setChecked fires onCheckedChanged when the state changes, which writes the flag back
        // into the shared folder; with nothing selected and original not required, both end up
        // false.
        cbOriginalImage.setChecked(!isHaveData ? isMustOriginal : isMustOriginal || GalleryActivity.getImageFolder().isOriginalImage());
        // The size is shown only when items are selected and the box is checked, for example
        // "Original(2.4MB)".
        cbOriginalImage.setText(!isHaveData || !cbOriginalImage.isChecked() ? check : check + "(" + IOUtils.format(GalleryActivity.getImageFolder().getSize()) + ")");
        // With 3 items selected and sure text "Done", the button reads "Done(3)".
        btnSure.setText(!isHaveData ? mConfig.getSureText() : mConfig.getSureText() + "(" + folder.getDatas().size() + ")");
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String check = getResources().getString(R.string.original_image);
        // The flag is kept on the shared folder, which the confirm click reads to decide whether
        // to compress.
        GalleryActivity.getImageFolder().setOriginalImage(isChecked);
        buttonView.setText(!isChecked ? check : new StringBuilder().append(check).append("(").append(IOUtils.format(GalleryActivity.getImageFolder().getSize())).append(")").toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit counterpart of the sideways slide started in onCreatePre.
        animation(AnimType.ACT_HORIZONTAL_SIDE, false);
    }

    // 长按清除已选
    @Override
    public boolean onLongClick(View v) {
        // A long press on confirm in multi-select mode asks before clearing the whole selection.
        if (v.getId() == R.id.sure && mConfig.getBrowseMode() == GalleryConfig.BrowseMode.SELECT_MULTI) {// 多选
            mClearDialog.setTitle(getString(R.string.tips));
            mClearDialog.setMessageText(String.format(getString(R.string.gallery_selected_cancel_tip), String.valueOf(GalleryActivity.getImageFolder().getCount())));
            mClearDialog.setLeftBtnText(getString(R.string.cancel));
            mClearDialog.setRightBtnText(getString(R.string.sure));
            mClearDialog.setOnRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After clearing, the media type is reset and the change is broadcast, so the
                    // grid and bar refresh just as they do after a single toggle.
                    GalleryActivity.getImageFolder().clearData();// 清空数据
                    if (GalleryActivity.getImageFolder().getDatas().size() <= 0) {
                        GalleryActivity.getImageFolder().setMediaType(null);
                    }
                    sendBroadcastMessage("futil.intent.action.MEDIA_CHANGED");
                    mClearDialog.dismiss();
                }
            });
            mClearDialog.show();
            // Returning true consumes the long press, so the confirm click does not fire as well.
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the screen is destroyed is dismissed so its window does not
        // outlive the activity.
        if (mClearDialog.isShowing()) {
            mClearDialog.dismiss();
        }
    }

    /**
     * Looks up a cell's child views once, so that onBindItemView can reach them directly on every
     * bind.
     */
    public static class Holder extends ViewHolder {
        FTextView select;
        FTextView duration;
        FTextView format;
        ImageView image;
        View shadow;
        View selectClick;

        public Holder(View itemView, int viewType) {
            super(itemView, viewType);
            select = (FTextView) itemView.findViewById(R.id.select);
            duration = (FTextView) itemView.findViewById(R.id.duration);
            format = (FTextView) itemView.findViewById(R.id.format);
            image = (ImageView) itemView.findViewById(R.id.image);
            shadow = itemView.findViewById(R.id.shadow);
            selectClick = itemView.findViewById(R.id.select_click);
        }
    }
}
