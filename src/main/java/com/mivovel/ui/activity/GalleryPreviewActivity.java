/*
 * Shows a swipeable full-screen pager of images and, depending on the GalleryConfig's BrowseMode,
 * works either as a plain viewer with save, details, delete and share menu actions or as a picking
 * screen. checkData turns the intent's data into a list of image paths, initConfig builds the
 * chrome and menus from the config, and setIndexText and changeOptions refresh the title, index
 * and option bar whenever the page changes. In SELECT_MULTI mode the selection lives in the shared
 * MediaFolder from GalleryActivity.getImageFolder(). Changes to it are announced with
 * MEDIA_CHANGED broadcasts, which trigger changeOptions again. Confirming sends the chosen paths
 * in a MEDIA_SELECTED broadcast, which also finishes this activity.
 */
package com.mivovel.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FCptActivity;
import com.mivovel.common.FLog;
import com.mivovel.common.Util;
import com.mivovel.common.enums.AnimType;
import com.mivovel.common.enums.MediaType;
import com.mivovel.common.run.FListener;
import com.mivovel.common.task.ComImgTask;
import com.mivovel.config.GalleryConfig;
import com.mivovel.config.GalleryConfig.BrowseMode;
import com.mivovel.config.GalleryConfig.CropMode;
import com.mivovel.data.FPath;
import com.mivovel.io.IOUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.io.media.bean.MediaFile;
import com.mivovel.io.media.bean.MediaFolder;
import com.mivovel.net.HttpUtils;
import com.mivovel.ui.adapter.ImagePreviewAdapter;
import com.mivovel.ui.view.ViewUtils;
import com.mivovel.ui.view.photoview.PhotoView;
import com.mivovel.ui.view.photoview.PhotoViewAttach;
import com.mivovel.ui.view.pull.PullViewPager;
import com.mivovel.ui.view.pull.base.SlideViewPager;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.ImageDetailsDialog;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.interaction.MenuDialog;
import com.mivovel.ui.window.progress.RotateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own pager, menu-item, long-click, click and checkbox listener, so each callback
 * below tells its sources apart by view id or by menu label.
 */
public class GalleryPreviewActivity extends FCptActivity implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	/**
	 * The inner pager of the PullViewPager, taken in init; mPosition follows its selected page.
	 */
	private SlideViewPager mPreviewPager;
	
	/**
	 * Read from the "intent_data" extra, or a default instance when absent; initConfig may rewrite
	 * its delete, save and browse-mode flags.
	 */
	private GalleryConfig mConfig;
	/**
	 * Image paths or URLs shown by the pager, in page order; mPosition indexes into it.
	 */
	private ArrayList<String> mImageUrls;

	private ImagePreviewAdapter mAdapter;
	/**
	 * Index of the current page in mImageUrls; it starts at the config's position and changes in
	 * onPageSelected.
	 */
	private int mPosition;
	
	private FTextView mIndexText;
	
	/**
	 * Menu labels in display order; onItemClick matches the chosen label text, so two actions must
	 * not share a label.
	 */
	private ArrayList<String> mMenus;
	private MenuDialog mMenuDialog;
	
	private View mGalleryOptionsBar;
	
	/**
	 * Set only when the data is a MediaFolder; it is stamped on the shared folder when the first
	 * item is selected.
	 */
	private MediaType mMediaType;
	
	/**是否点击选择*/
	private View btnSelect;
	
	/**预览按钮*/
	private FTextView btnPreview;
	/**编辑按钮*/
	private FTextView btnEdit;
	/**原图文本*/
	private CheckBox cbOriginalImage;
	/**确定按钮*/
	private FTextView btnSure;
	
	/**
	 * Created lazily on the first showSaveProgressDialog call and reused after that.
	 */
	private RotateDialog mSaveRotateDialog;
	
	/**
	 * Reused by onLongClick for the clear-selection prompt; it is created only when checkData
	 * succeeds.
	 */
	private InteractionDialog mClearDialog;
	
	/**
	 * Message code posted by setIndexText and handled in onHandlerMessage to fade out the index
	 * text.
	 */
	private final int HANDLER_HIDE_INDEX=100;
	/**
	 * Passed with HANDLER_HIDE_INDEX in setIndexText, so the index stays visible for this long
	 * after each page change.
	 */
	private final int HIDE_INDEX_TIME=2000;

	
	@Override
	protected void onCreatePre(Bundle savedInstanceState) {
		// The enter animation is set before the layout is inflated, and the support action bar is
		// hidden because the activity draws its own title layout.
		super.onCreatePre(savedInstanceState);
		animation(AnimType.ACT_HORIZONTAL_SIDE,true);
		setContentView(R.layout.act_gallery_preview);
		if(getSupportActionBar()!=null)getSupportActionBar().hide();
	}
	
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		// initView must run before init, because initConfig and setIndexText use the buttons it
		// looks up. changeOptions runs here only when mAdapter exists, which means checkData
		// passed.
		useStatusPlaceholder();
		getTitleLayout().setBackgroundColor(0xFF242424);
		initView();
		init();
		if(mConfig.getBrowseMode()==BrowseMode.SELECT_MULTI&&mAdapter!=null){
			changeOptions();
		}
		openBroadcastReceiver();
	}
	
	/**
	 * <b>功能描述：</b>改变选项<br/>
	 */
	private void changeOptions() {
		// Builds a MediaFile from the current path plus its file's date, name and size, and tests
		// membership with contains. Whether the page counts as selected therefore depends on how
		// MediaFile compares entries.
		MediaFolder mediaFolder=GalleryActivity.getImageFolder();
		boolean isHaveData=mediaFolder.getDatas().size()>0;
		MediaFile media=new MediaFile();
		String path=mImageUrls.get(mPosition);
		File files=new File(path);
		media.setPath(path);
		media.setDate(files.lastModified());
		media.setName(files.getName());
		media.setSize(files.length());
		boolean isChecked=mediaFolder.getDatas().contains(media);
		/**编辑*/
		if(mConfig.getCropMode()!=CropMode.NONE){
			btnEdit.setVisibility(View.VISIBLE);
			// Editing is allowed only when exactly one item is selected (isHaveData and size at
			// most 1) and the folder is not VIDEO.
			btnEdit.setEnabled(isHaveData&&mediaFolder.getDatas().size()<=1&&mediaFolder.getMediaType()!=MediaType.VIDEO);
		}else{
			btnEdit.setVisibility(View.GONE);
		}
		if(mConfig.isMustOriginal()){
			cbOriginalImage.setEnabled(false);
			cbOriginalImage.setChecked(true);
		}else{
			cbOriginalImage.setEnabled(true);
			// Unless originals are forced, the checkbox mirrors the shared folder's original flag,
			// but only while something is selected.
			cbOriginalImage.setChecked(isHaveData?GalleryActivity.getImageFolder().isOriginalImage():false);
		}
		/**确定按钮*/
		btnSure.setEnabled(isHaveData);
		btnSelect.setOnClickListener(this);
		btnSelect.setVisibility(View.VISIBLE);
		getRightB().setBackgroundResource(isChecked?R.drawable.cb_gallery_img_select_checked: R.drawable.cb_gallery_img_select_normal);
		// The badge shows the 1-based order in which the page was selected; for example, the third
		// item added shows "3". Unselected pages show an empty badge.
		setRightB(isChecked?mediaFolder.getDatas().indexOf(media)+1+"":"");
		String originalImage=getResources().getString(R.string.original_image);
		// With a selection and the box checked, the label gets the folder's total size appended,
		// for example the label followed by "(" + IOUtils.format(size) + ")". Otherwise it is the
		// bare label.
		cbOriginalImage.setText(isHaveData?cbOriginalImage.isChecked()?originalImage+"("+IOUtils.format(GalleryActivity.getImageFolder().getSize())+")":originalImage:originalImage);
		// The confirm text gets the selection count appended, for example the sure text followed
		// by "(2)" for two items.
		btnSure.setText(isHaveData?mConfig.getSureText()+"("+mediaFolder.getDatas().size()+")":mConfig.getSureText());
		findViewById(R.id.titleView).setVisibility(View.GONE);
	}
	
	public SlideViewPager getPreviewPager() {
		return mPreviewPager;
	}
	
	/**
	 * <b>功能描述：</b>获取图片链接<br/>
	 */
	public ArrayList<String> getImageUrls(){
		return mImageUrls;
	}

	public void notifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The parameter shadows the field, so mImageUrls itself is not reassigned here; only the
	 * adapter receives the new list.
	 */
	public void notifyDataSetChanged(ArrayList<String> mImageUrls){
		mAdapter.notifyDataSetChanged(mImageUrls);
	}
	
	/**
	 * <b>功能描述：</b>初始化<br/>
	 */
	private void init(){
		/**图片预览*/
		mPreviewPager=((PullViewPager)findViewById(R.id.viewpager)).getPullView();
		/**索引*/
		mIndexText=(FTextView)findViewById(R.id.index);
		// When the data is unusable, checkData has already shown a toast, and the pager is left
		// without an adapter.
		if(checkData()){
			initConfig();
			mClearDialog=new InteractionDialog(this);
			mAdapter = new ImagePreviewAdapter(mSingTapClick, this);
			mAdapter.notifyDataSetChanged(mImageUrls);
			mPreviewPager.setAdapter(mAdapter);
			// Keeps three pages cached on each side of the current one, and puts a 12 dp gap
			// between pages.
			mPreviewPager.setOffscreenPageLimit(3);
			mPreviewPager.setPageMargin(Util.dipToPx(12));
			mPreviewPager.addOnPageChangeListener(this);
			mPreviewPager.setCurrentItem(mPosition);
			mPreviewPager.setBackgroundColor(Color.BLACK);
			// initConfig made both bars INVISIBLE; every mode except PREVIEW shows them right
			// away, while PREVIEW reveals them only on a tap.
			if(mConfig.getBrowseMode()!=BrowseMode.PREVIEW){
				getTitleLayout().setVisibility(View.VISIBLE);
				mGalleryOptionsBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onViewComplete() {
		super.onViewComplete();
	}
	
	/**
	 * <b>功能描述：</b>初始化View<br/>
	 */
	private void initView(){
		btnSelect=findViewById(R.id.titleRightBClick);
		/**预览按钮*/
		btnPreview=(FTextView)findViewById(R.id.preview);
		/**编辑*/
		btnEdit=(FTextView)findViewById(R.id.edit);
		/**原图*/
		cbOriginalImage=(CheckBox)findViewById(R.id.original_image);
		/**确定*/
		btnSure=(FTextView)findViewById(R.id.sure);
		mGalleryOptionsBar=findViewById(R.id.gallery_options_bar);
		btnPreview.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		cbOriginalImage.setOnCheckedChangeListener(this);
		btnSure.setOnClickListener(this);
		btnSure.setOnLongClickListener(this);
		// The preview button is never shown on this screen; it stays GONE.
		btnPreview.setVisibility(View.GONE);
	}
	
	/**
	 * <b>功能描述：</b>设置索引文本信息<br/>
	 */
	@SuppressWarnings("deprecation")
	public void setIndexText(){
		// Builds a 1-based label: with mPosition 2 and 5 images it gives "3 / 5". It replaces the
		// title only when the config gives no title text.
		String indexString=mPosition+1+" / "+mImageUrls.size();
		if(mConfig.getTitleText()==null)setTitle(indexString);
		if(mConfig.getBrowseMode()==BrowseMode.SELECT_MULTI){
			changeOptions();
		}else if(mConfig.getBrowseMode()!=BrowseMode.PREVIEW){
			String originalImage=getResources().getString(R.string.original_image);
			String currentImage=mImageUrls.get(mPosition);
			if(mConfig.isMustOriginal()){
				cbOriginalImage.setEnabled(false);
				cbOriginalImage.setChecked(true);
				cbOriginalImage.setText(originalImage+"("+IOUtils.format(new File(currentImage).length())+")");
			}else{
				MediaFile scan=GalleryActivity.getImageSingle();
				boolean originalState=currentImage.equals(scan.getPath());
				cbOriginalImage.setChecked(originalState);
				cbOriginalImage.setText(originalState?originalImage+"("+IOUtils.format(scan.getSize())+")":originalImage);
			}
			// Returns early, so the fading index overlay below appears only in PREVIEW mode.
			return;
		}
		/**索引值*/
		if(mConfig.isShowIndex()){
			mIndexText.setVisibility(View.VISIBLE);
			mIndexText.setText(indexString);
			// Cancels any pending hide before posting a new one, so rapid swiping keeps the index
			// visible until the last swipe plus the delay.
			removeMessage(HANDLER_HIDE_INDEX);
			sendMessage(HANDLER_HIDE_INDEX,HIDE_INDEX_TIME);
		}
	}
	
	private boolean checkData(){
		// Accepts a String[], a list whose first element is a String or a MediaFile, or a
		// MediaFolder. An empty list or a failed cast shows a toast and returns false.
		mConfig=getIntent().getParcelableExtra("intent_data");
		if(mConfig==null) mConfig=new GalleryConfig();
		mPosition=mConfig.getPosition();
		Object object=mConfig.getData();
		if(object==null){
			String str="Data is null!";
			showToast(str, Toast.LENGTH_LONG);
			return false;
		}else{
			try{
				if(object instanceof String[]){
					String[] strs=(String[])object;
					mImageUrls=new ArrayList<>(Arrays.asList(strs));
				}else if(object instanceof List<?>){
					// The cast is to ArrayList, so a List of any other class throws
					// ClassCastException, which the catch block below reports.
					ArrayList<?> gets=(ArrayList<?>)object;
					if(gets==null||gets.size()<1){
						String str = "Data length is zero!";
						FLog.i(str);
						showToast(str, Toast.LENGTH_LONG);
						return false;
					}
					if(gets.get(0) instanceof String){
						// This reuses the caller's list object rather than copying it, so later
						// removals change that same list.
						mImageUrls=(ArrayList<String>)object;
					}else if(gets.get(0) instanceof MediaFile){
						ArrayList<MediaFile> scens=(ArrayList<MediaFile>)object;
						mImageUrls=new ArrayList<>();
						for(int i=0;i<scens.size();i++){
							mImageUrls.add(scens.get(i).getPath());
						}
					}
				}else if(object instanceof MediaFolder){
					MediaFolder mediaData=(MediaFolder)object;
					mMediaType=mediaData.getMediaType();
					ArrayList<MediaFile> scens=mediaData.getDatas();
					mImageUrls=new ArrayList<>();
					for(int i=0;i<scens.size();i++){
						mImageUrls.add(scens.get(i).getPath());
					}
				}
			}catch(ClassCastException e){
				e.printStackTrace();
				String str = "Not support the data format,Please use the String[] or List<String> type of data format.";
				FLog.i(str);
				showToast(str,Toast.LENGTH_LONG);
				return false;
			}
			// This also catches a source type that matched none of the branches, which leaves
			// mImageUrls null.
			if(mImageUrls==null||mImageUrls.size()<1){
				String str = "Data length is zero!";
				FLog.i(str);
				showToast(str, Toast.LENGTH_LONG);
				return false;
			}
		}
		return true;
		
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initConfig(){
		mGalleryOptionsBar.setVisibility(View.INVISIBLE);
		getTitleLayout().setVisibility(View.INVISIBLE);
		if(mConfig.getBrowseMode()==BrowseMode.PREVIEW){
			getRightB().setVisibility(View.GONE);
		}else{
			if(mConfig.getBrowseMode()!=BrowseMode.SELECT_MULTI){
				cbOriginalImage.setEnabled(true);
				btnSure.setEnabled(true);
			}
		}
		/**强制原图*/
		if(mConfig.isMustOriginal()){
			cbOriginalImage.setEnabled(false);
			cbOriginalImage.setChecked(true);
		}
		// Only the first entry decides the mode. Deletion is offered only for local files in
		// PREVIEW mode, and a non-file first entry turns saving on and forces PREVIEW.
		boolean fileExists=IOUtils.isFile(mImageUrls.get(0));
		mConfig.setDelete(fileExists&&mConfig.getBrowseMode()==BrowseMode.PREVIEW);
		if(!fileExists){
			mConfig.setSave(fileExists?false:true);
			mConfig.setBrowseMode(BrowseMode.PREVIEW);
		}
		mMenus=new ArrayList<>();
		/**设置标题*/
		if(mConfig.getBackText()!=null){
			setBack(mConfig.getBackText());
			setBackDrawable(null);
		}else{
			setBack(R.string.photo);
			setBackDrawable(FContext.get().getDrawable(R.drawable.ic_gallery_title_back));
		}
		if(mConfig.getTitleText()!=null)setTitle(mConfig.getTitleText());
		else setTitle("0/0");
		/**是否保存保存*/
		if(mConfig.isSave()&&!mConfig.isSelect()){
			mMenus.add(getString(R.string.save_to_phone));
		}else{
			setRightADrawable(null);
		}
		/**是否显示详情*/
		if(mConfig.isShowInfo())mMenus.add(getString(R.string.view_details));
		if(mConfig.isDelete()){
			// Delete stays enabled only if the current page's path is also a local file; otherwise
			// the flag is cleared on the config.
			if(IOUtils.isFile(mImageUrls.get(mPosition))){
				mMenus.add(getString(R.string.delete));
			}else{
				mConfig.setDelete(false);
			}
		}
		if(mConfig.isShared())mMenus.add(getString(R.string.shared_red));
		if(mConfig.isShowIndex()){
			AlphaAnimation alpha=new AlphaAnimation(0.3f, 1f);
			alpha.setDuration(300);
			mIndexText.startAnimation(alpha);
		}else{
			mIndexText.setVisibility(View.GONE);
		}
		
		// The menu dialog and its dot icon exist only when at least one entry was added; code that
		// shows mMenuDialog without a null check depends on this.
		if(mMenus.size()>0){
			setRightADrawable(getResources().getDrawable(R.drawable.ic_menu_white_dot));
			mMenuDialog=new MenuDialog(this, mMenus);
			mMenuDialog.setOnItemClickListener(this);
		}
		if(mConfig.isCheckNetwork()){
			if(!HttpUtils.get().isNetworkAvailable()){
				succeedToast(getString(R.string.network_not_connect), false);
			}
		}
		// SELECT_MULTI hides the menu button and uses the select badge instead.
		if(mConfig.getBrowseMode()==BrowseMode.SELECT_MULTI)getRightA().setVisibility(View.GONE);
		// This runs last, so the title and the original-image state reflect the final browse mode
		// chosen above.
		setIndexText();
	}
	
	public void succeedToast(String str,boolean isSucceed){
		showToast(str, Gravity.TOP, isSucceed?R.drawable.ic_toast_default_info_succeed:R.drawable.ic_toast_default_info, 1300);
	}
	
	/**
	 * A tap toggles the title and option bars with a 100 ms fade. The options bar fades only
	 * outside PREVIEW, where it was made visible.
	 */
	private PhotoViewAttach.OnViewTapListener mSingTapClick=new PhotoViewAttach.OnViewTapListener() {
		@Override
		public void onViewTap(View paramView, float paramFloat1,
				float paramFloat2) {
			final View titleLayout=getTitleLayout();
			AnimatorSet animatorSet=new AnimatorSet();
			animatorSet.setDuration(100);
			if(titleLayout.getVisibility()==View.VISIBLE){
				hideStateBar();
				animatorSet.play(ObjectAnimator.ofFloat(titleLayout,View.ALPHA,1F,0));
				if(mConfig.getBrowseMode()!=BrowseMode.PREVIEW){
					animatorSet.play(ObjectAnimator.ofFloat(mGalleryOptionsBar, View.ALPHA,1F,0));
				}
				// On hide, the views become INVISIBLE only after the fade ends. The visibility
				// check above then sees INVISIBLE, and the next tap shows them again.
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						titleLayout.setVisibility(View.INVISIBLE);
						mGalleryOptionsBar.setVisibility(View.INVISIBLE);
					}
				});
			}else{
				showStateBar();
				titleLayout.setVisibility(View.VISIBLE);
				animatorSet.play(ObjectAnimator.ofFloat(titleLayout,View.ALPHA, 0, 1F));
				if(mConfig.getBrowseMode()!=BrowseMode.PREVIEW){
					animatorSet.play(ObjectAnimator.ofFloat(mGalleryOptionsBar,View.ALPHA, 0, 1F));
					mGalleryOptionsBar.setVisibility(View.VISIBLE);
				}
			}
			animatorSet.start();
		}
	};
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}


	@Override
	public void onPageSelected(int position) {
		// Looks up the page view whose id equals the old position and resets its PhotoView zoom.
		// mPosition must still be the old index at this point.
		View v=mPreviewPager.findViewById(mPosition);
		if(v!=null){
			PhotoView photo=(PhotoView)v.findViewById(R.id.galleryPreviewPhoto);
			if(photo!=null)photo.reset();
		}
		mPosition=position;
		setIndexText();
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	/**
	 * <b>功能描述：</b>分享当前图片<br/>
	 */
	public void sharedCurrentImage(){
		// Uses the local file when the path is one, and otherwise the image loader's cached file.
		// A null result, for example when nothing is cached, shows the failure toast.
		if(mImageUrls.size()>=1){
			String RULE=mImageUrls.get(mPosition);
			if(!IOUtils.checkDisk(10)){
				showToast(getString(R.string.shared_fail_disk_space_not_worth));
			}else{
				File file=null;
				if(IOUtils.isFile(RULE)){
					file=new File(RULE);
				}else{
					file=ImageUtils.get().getCacheImageFile(RULE);
				}
				if(file==null){
					showToast(getString(R.string.shared_fail));
				}else{
					ViewUtils.get().shared(this, Uri.fromFile(file),"image/*",getString(R.string.shared_image));
				}
			}
		}
	}
	
	/**
	 * <b>功能描述：</b>显示保存进度对话框<br/>
	 */
	public void showSaveProgressDialog(){
		if(mSaveRotateDialog==null){
			mSaveRotateDialog = new RotateDialog(this);
			mSaveRotateDialog.setProgressDrawable((AnimationDrawable)getResources().getDrawable(R.drawable.load_circle_point));
		}
		mSaveRotateDialog.show();
	}
	
	/**
	 * <b>功能描述：</b>隐藏保存进度对话框<br/>
	 */
	public void hideSaveProgressDialog(){
		if(mSaveRotateDialog!=null&&mSaveRotateDialog.isShowing()){
			mSaveRotateDialog.hide();
		}
	}
	
	/**
	 * <b>功能描述：</b>将当前图片输出到本地<br/>
	 */
	public void outCurrentImageToLocal(){
		// Saving runs only when the config allows it, and only for non-file sources, because a
		// local file already exists on disk.
		if(!mConfig.isSave()) return;
		if(mImageUrls.size()>=1){
			final String URL=mImageUrls.get(mPosition);
			/**判断是否为文件*/
			if(IOUtils.isFile(URL))return;
			if(IOUtils.checkDisk(10)){
				/**输出磁盘*/
				final String outPath;
				if(mConfig.getSavePath()==null){
					// The output name is the MD5 hex of the URL plus ".jpg", so saving the same
					// URL twice targets the same file. The folder is the config's save path or
					// FPath's SDCARD_IMAGE.
					outPath=FPath.get().SDCARD_IMAGE+"/"+com.mivovel.net.internal.Util.md5Hex(mImageUrls.get(mPosition))+".jpg";
				}else{
					outPath=mConfig.getSavePath()+"/"+com.mivovel.net.internal.Util.md5Hex(mImageUrls.get(mPosition))+".jpg";
				}
				int state=IOUtils.newFile(outPath);
				// A state of 0 from IOUtils.newFile opens a Cancel/Replace prompt whose right
				// button saves. Any other state saves straight away.
				if(state==0){
					final InteractionDialog hasIsRep = new InteractionDialog(this);
					hasIsRep.setTitle(getString(R.string.tips));
					hasIsRep.setLeftBtnText(getString(R.string.cancel));
					hasIsRep.setRightBtnText(getString(R.string.replace));
					hasIsRep.setMessageText(getString(R.string.pic_has_is_rep));			
					hasIsRep.setOnRightListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							saveImage(URL, outPath);
							hasIsRep.dismiss();
						}
					});
					hasIsRep.show();
				}else{
					saveImage(URL, outPath);
				}
			}else{
				showToast(getString(R.string.disk_space_not_worth));
			}
		}
	}
	
	/**
	 * <b>功能描述：</b>保存图片<br/>
	 * @param url
	 * @param out
	 */
	private void saveImage(String url,final String out){
		// The callback treats a non-null string as success and a null one as failure, and shows
		// the matching toast.
		ImageUtils.get().write(url, out,new FListener<String>() {
			@Override
			public void onCallBack(String t) {
			    hideSaveProgressDialog();
			    boolean isSuccess=t!=null;
				succeedToast(isSuccess?getString(R.string.image_saved_to_local):getString(R.string.save_fail), isSuccess);
			}
		});
	}
	
	/**
	 * <b>功能描述：</b>删除当前图片<br/>
	 */
	public void deleteCurrentImage(){
		if(mImageUrls.size()>=1){
			String URL=mImageUrls.get(mPosition);
			// Only local files are deleted from disk; remote entries are just dropped from the
			// pager. The broadcast carries the config so listeners can react to the deletion.
			if(IOUtils.isFile(URL))ImageUtils.get().delete(URL);
			mAdapter.remove(mPosition);
			Intent intent=new Intent();
			intent.putExtra("intent_data", mConfig);
			sendBroadcastMessage(intent,"futil.intent.action.MEDIA_DELETED");
			// mImageUrls is checked again after the adapter removes the page. When it is empty the
			// screen closes, and otherwise the index text is refreshed for the page now shown.
			if(mImageUrls.size()<=0){
				onBackPressed();
			}else{
				setIndexText();
				succeedToast(getString(R.string.delete_image_succeed),true);
			}
		}
	}
	

	/**
	 * <b>功能描述：</b>获取配置<br/>
	 * @return
	 */
	public GalleryConfig getConfig(){
		return mConfig;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on the label text, so a menu installed through setChangeMenus with other
		// labels matches none of these branches.
		final String tag=mMenuDialog.getMenuItem(position);
		if(tag.equals(getString(R.string.save_to_phone))){
			outCurrentImageToLocal();
		}else if(tag.equals(getString(R.string.view_details))){
			if(mImageUrls.size()>=1){
				String URL=mImageUrls.get(mPosition);
				ImageDetailsDialog imageDetailsDialog=new ImageDetailsDialog(this, URL, mConfig);
				imageDetailsDialog.setTitle(getString(R.string.pic_info));
				imageDetailsDialog.setLeftBtnText(getString(R.string.close));
				imageDetailsDialog.show();
			}
		}else if(tag.equals(getString(R.string.delete))){
			final InteractionDialog delImgDialog=new InteractionDialog(this);
			delImgDialog.setTitle(getString(R.string.tips));
			delImgDialog.setMessageText(getString(R.string.sure_del_img));
			delImgDialog.setLeftBtnText(getString(R.string.cancel));
			delImgDialog.setRightBtnText(getString(R.string.delete));
			delImgDialog.setOnRightListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					delImgDialog.dismiss();
					deleteCurrentImage();
				}
			});
			delImgDialog.show();
		}else if(tag.equals(getString(R.string.shared_red))){
			sharedCurrentImage();
		}
	}
	
	/**
	 * <b>功能描述：</b>设置菜单<br/>
	 * @param listener
	 * @param str
	 */
	public void setChangeMenus(AdapterView.OnItemClickListener listener, String... str) {
		// Replaces every entry and the dialog, and the caller's listener takes over from
		// onItemClick. The menu icon is shown even for an empty argument list.
		if(str.length>=0){
			mMenus.clear();
			for(int i=0;i<str.length;i++){
				mMenus.add(str[i]);
			}
			setRightADrawable(getResources().getDrawable(R.drawable.ic_menu_white_dot));
			mMenuDialog=new MenuDialog(this,mMenus);
			mMenuDialog.setOnItemClickListener(listener);
		}
	}

	/**
	 * <b>功能描述：</b>获取当前位置<br/>
	 * @return
	 */
	public int getCurrentPosition() {
		return mPosition;
	}

	/**
	 * <b>功能描述：</b>设置需要改变的菜单<br/>
	 * @param listener
	 * @param showMenus
	 */
	public void setChangeMenus(AdapterView.OnItemClickListener listener, ArrayList<String> showMenus) {
		mMenus.clear();
		mMenus.addAll(showMenus);
		mMenuDialog=new MenuDialog(this, mMenus);
		// Unlike the varargs overload, this one removes the menu icon when the new list is empty.
		setRightADrawable(mMenus.size()>0?getResources().getDrawable(R.drawable.ic_menu_white_dot):null);
		mMenuDialog.setOnItemClickListener(listener);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onLongClick(View v) {
		// Long-pressing the sure button in SELECT_MULTI asks whether to clear the whole selection;
		// in other modes it returns false. Any other view opens the menu after a 10 ms vibration
		// when there are entries.
		if(v.getId()==R.id.sure){
			if(mConfig.getBrowseMode()==BrowseMode.SELECT_MULTI){
				mClearDialog.setMessageText(String.format(getString(R.string.gallery_selected_cancel_tip), String.valueOf(GalleryActivity.getImageFolder().getCount())));
				mClearDialog.setTitle(getString(R.string.tips));
				mClearDialog.setLeftBtnText(getString(R.string.cancel));
				mClearDialog.setRightBtnText(getString(R.string.sure));
				mClearDialog.setOnRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mClearDialog.dismiss();
						onBackPressed();
						sendBroadcastMessage("futil.intent.action.MEDIA_CHANGED");
						GalleryActivity.getImageFolder().clearData();
						if(GalleryActivity.getImageFolder().getDatas().size()<=0){
							// Clearing the media type once the folder is empty lets the next first
							// selection in onClick set the type again.
							GalleryActivity.getImageFolder().setMediaType(null);
						}
					}
				});
				mClearDialog.show();
				return true;
			}
		}else if(mMenus!=null&&mMenus.size()>0){
			Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(10);
			mMenuDialog.show();
			return true;
		}
		return false;
	}
	
	/**
	 * <b>功能描述：</b>菜单弹出<br/>
	 */
	@Override
	public void onRightItemClick(View v, int position) {
		super.onRightItemClick(v, position);
		switch (position) {
		// Position 0 is the menu button and 1 is the select badge. The badge is handled exactly
		// like a click on btnSelect.
		case 0:
			mMenuDialog.show();
			break;
		case 1:
			onClick(btnSelect);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		switch (action) {
		// MEDIA_CHANGED is also sent by this activity after every selection change, so the option
		// bar gets rebuilt each time.
		case "futil.intent.action.MEDIA_CHANGED":
			changeOptions();
			break;
		case "futil.intent.action.MEDIA_SELECTED":
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is always consumed, even when there is no menu or no image to act on.
			if(mMenuDialog!=null&&mImageUrls.size()>0){
				mMenuDialog.show();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/** 返回*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animation(AnimType.ACT_HORIZONTAL_SIDE,false);
	}

	@Override
	public void onHandlerMessage(int what, Bundle data, int arg1, int arg2,
			Object obj, Message msg) {
		super.onHandlerMessage(what, data, arg1, arg2, obj, msg);
		switch (what) {
			case HANDLER_HIDE_INDEX:
				// The view is set INVISIBLE before the 1 to 0.3 fade runs, so the fade plays out
				// as the view is hidden.
				mIndexText.setVisibility(View.INVISIBLE);
				AlphaAnimation alpha=new AlphaAnimation(1f, 0.3f);
				alpha.setDuration(300);
				mIndexText.startAnimation(alpha);
				break;
		}
	}
	
	@Override
	public void onPictureSelected(String outPath, String tag) {
		super.onPictureSelected(outPath, tag);
		// Every tag ends up in the default branch. The cropped output path is appended to the
		// shared folder, and all selected paths are broadcast as MEDIA_SELECTED.
		switch (tag) {
		case "rect":
		case "circle":
		default:
			MediaFile media=new MediaFile();
			media.setPath(outPath);
			GalleryActivity.getImageFolder().getDatas().add(media);
			Intent intent=new Intent();
			ArrayList<String> urls=new ArrayList<>();
			for(int i=0;i<GalleryActivity.getImageFolder().getDatas().size();i++){
				urls.add(GalleryActivity.getImageFolder().getDatas().get(i).getPath());
			}
			intent.putExtra("intent_data", urls);
			sendBroadcastMessage(intent,"futil.intent.action.MEDIA_SELECTED");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int resId=v.getId();
		if(resId==R.id.titleRightBClick){
			MediaFolder mediaFolder=GalleryActivity.getImageFolder();
			MediaFile media=new MediaFile();
			File file=new File(mImageUrls.get(mPosition));
			media.setPath(mImageUrls.get(mPosition));
			media.setDate(file.lastModified());
			media.setName(file.getName());
			media.setSize(file.length());
			boolean isChecked=mediaFolder.getDatas().contains(media);
			if(!isChecked){
				// Refuses to add once the folder holds the allowed number: with a limit of 9 and 9
				// selected, a notice appears and nothing changes.
				if(mediaFolder.getDatas().size()>=mConfig.getMultipleSelectNumber()){
					InteractionDialog promptRemove=new InteractionDialog(this);
					promptRemove.setTitle(getString(R.string.tips));
					promptRemove.setRightBtnText(getString(R.string.sure));
					promptRemove.setMessageText(String.format(getString(R.string.only_selected_n_pic), mConfig.getMultipleSelectNumber()+""));
					promptRemove.show();
					return;
				}
				/**第一次选择设置类型*/
				if(mediaFolder.getDatas().size()<=0)mediaFolder.setMediaType(mMediaType);
				mediaFolder.getDatas().add(media);
				// The folder's running size goes up by this file's length here and down by it on
				// removal, and feeds the original-image label.
				mediaFolder.setSize(mediaFolder.getSize()+file.length());
				getRightB().setBackgroundResource(R.drawable.cb_gallery_img_select_checked);
			}else{
				mediaFolder.getDatas().remove(media);
				setRightB("");
				mediaFolder.setSize(mediaFolder.getSize()-file.length());
				getRightB().setBackgroundResource(R.drawable.cb_gallery_img_select_normal);
				if(mediaFolder.getDatas().size()<=0)mediaFolder.setMediaType(null);
			}
			sendBroadcastMessage("futil.intent.action.MEDIA_CHANGED");
		}else if(resId==R.id.edit){
			/**编辑图片*/
			if(mConfig.getCropWidth()<=0||mConfig.getCropHeight()<=0)throw new IllegalStateException("裁剪图像时设置的长宽不得低于或等于零。");
			Intent intent=new Intent(this, GalleryCropActivity.class);
			intent.putExtra("intent_data", mImageUrls.get(mPosition));
			intent.putExtra("intent_config", mConfig);
			startActivity(intent);
		}else if(resId==R.id.sure){
			/**确定事件*/
			if(mConfig.getBrowseMode()==BrowseMode.SELECT_SINGLE_CROP){
				if(mConfig.getCropWidth()<=0||mConfig.getCropHeight()<=0)throw new IllegalStateException("裁剪图像时设置的长宽不得低于或等于零。");
				Intent intent=new Intent(this, GalleryCropActivity.class);
				intent.putExtra("intent_data", mImageUrls.get(mPosition));
				intent.putExtra("intent_config", mConfig);
				startActivity(intent);
			}else{
				// Outside SELECT_MULTI, the current page is appended to the shared folder so that
				// the result below includes it.
				if(mConfig.getBrowseMode()!=BrowseMode.SELECT_MULTI){
					MediaFile media=new MediaFile();
					media.setPath(mImageUrls.get(mPosition));
					GalleryActivity.getImageFolder().getDatas().add(media);
				}
				// With originals requested, the stored paths are broadcast as they are. Otherwise
				// ComImgTask compresses the folder and broadcasts the paths it returns.
				if(mConfig.isMustOriginal()||GalleryActivity.getImageFolder().isOriginalImage()){
					Intent intent=new Intent();
					ArrayList<String> urls=new ArrayList<>();
					for(int i=0;i<GalleryActivity.getImageFolder().getDatas().size();i++){
						urls.add(GalleryActivity.getImageFolder().getDatas().get(i).getPath());
					}
					intent.putExtra("intent_data", urls);
					sendBroadcastMessage(intent,"futil.intent.action.MEDIA_SELECTED");
				}else{
					/**小图*/
					ComImgTask<MediaFolder> task=new ComImgTask<>();
					task.compress(this, GalleryActivity.getImageFolder(), new FListener<ArrayList<String>>() {
						@Override
						public void onCallBack(ArrayList<String> t) {
							Intent intent=new Intent();
							intent.putExtra("intent_data", t);
							sendBroadcastMessage(intent,"futil.intent.action.MEDIA_SELECTED");
						}
					});
				}
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Forced-original configs ignore changes here, because the box is disabled and kept
		// checked.
		if(!mConfig.isMustOriginal()){
			String originalImage=getResources().getString(R.string.original_image);
			MediaFolder mediaFolder=GalleryActivity.getImageFolder();
			mediaFolder.setOriginalImage(isChecked);
			if(mConfig.getBrowseMode()!=BrowseMode.SELECT_MULTI){
				MediaFile scan=GalleryActivity.getImageSingle();
				if(!isChecked){
					// Unchecking clears the single item's path, so setIndexText then shows the box
					// unchecked on every page.
					scan.setPath(null);
					buttonView.setText(originalImage);
				}else{
					scan.setPath(mImageUrls.get(mPosition));
					scan.setSize(new File(scan.getPath()).length());
					buttonView.setText(isChecked?originalImage+"("+IOUtils.format(scan.getSize())+")":originalImage);
				}
			}else{
				// In SELECT_MULTI, checking the box with nothing selected first selects the
				// current page through onRightItemClick position 1, and only then updates the
				// label.
				if(mediaFolder.getDatas().size()<=0&&isChecked){
					onRightItemClick(getRightB(), 1);
				}else{
					buttonView.setText(isChecked?originalImage+"("+IOUtils.format(GalleryActivity.getImageFolder().getSize())+")":originalImage);
				}
				sendBroadcastMessage("futil.intent.action.MEDIA_CHANGED");
			}
		}
	}

}
