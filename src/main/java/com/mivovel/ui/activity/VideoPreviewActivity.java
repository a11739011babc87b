/*
 * Plays one video passed under "intent_data", with a seek bar, a time label, a play/pause button
 * and a confirm button. An optional GalleryConfig under INTENT_CONFIG sets the mode: PREVIEW
 * browse mode hides the confirm button and the top and bottom layouts. isNotConfig, true when no
 * config was given or once play is tapped, turns on saving the position to SQLStored in onPause
 * and forwarding pause/resume to the VideoView. VideoView callbacks update the seek bar, spinner
 * and layouts. Confirm sends the url as a one-element "futil.intent.action.MEDIA_SELECTED" list
 * and finishes.
 */
package com.mivovel.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.mivovel.R;
import com.mivovel.app.FActivity;
import com.mivovel.common.enums.AnimType;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.VideoEntity;
import com.mivovel.io.StringUtils;
import com.mivovel.io.stored.SQLStored;
import com.mivovel.ui.view.ViewUtils;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.view.widget.video.GestureHelper;
import com.mivovel.ui.view.widget.video.VideoView;
import com.mivovel.ui.window.interaction.InteractionDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class VideoPreviewActivity extends FActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, VideoView.OnPlayListener {

    private VideoEntity mVideoEntity;
    private FTextView tvTime;
    private SeekBar mProgressBar;
    private FTextView btnSure;
    private ImageView btnPlay;
    private GalleryConfig mConfig;
    private ProgressBar mLoading;
    private VideoView mVideoView;
    /**
     * True when no GalleryConfig was passed; a tap on play also sets it. It gates progress saving,
     * pause/resume forwarding and the resume toast.
     */
    private boolean isNotConfig;
    private SQLStored mSQLStored;
    /**
     * Intent key for the optional parcelable GalleryConfig.
     */
    public final static String INTENT_CONFIG = "intent_config";

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        mConfig = getIntent().getParcelableExtra(INTENT_CONFIG);
        // Computed before the default config is created, since after that mConfig is never null.
        isNotConfig = mConfig == null;
        if (mConfig == null) {
            mConfig = new GalleryConfig();
        }
        // "intent_data" may hold a VideoEntity; anything else is cast to String and used as the
        // url of a fresh entity.
        Serializable ser = getIntent().getSerializableExtra("intent_data");
        if (ser instanceof VideoEntity) {
            mVideoEntity = (VideoEntity) getIntent().getSerializableExtra("intent_data");
        } else {
            mVideoEntity = new VideoEntity();
            mVideoEntity.setUrl((String) ser);
        }
        setContentView(R.layout.act_video_preview);
        animation(AnimType.ACT_HORIZONTAL_SIDE, true);
        // WRITE_SETTINGS is requested with code 300 on API 23 and above;
        // onRequestPermissionsResult below does nothing with the answer.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_SETTINGS}, 300);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        useStatusPlaceholder();
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mProgressBar = (SeekBar) findViewById(R.id.progress);
        mProgressBar.setOnSeekBarChangeListener(this);
        btnPlay = (ImageView) findViewById(R.id.play);
        tvTime = (FTextView) findViewById(R.id.time);
        btnSure = (FTextView) findViewById(R.id.sure);
        mLoading = (ProgressBar) findViewById(R.id.progressBar);
        btnSure.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        mVideoView.setOnPlayListener(this);
        // The VideoView also receives the seek bar directly, besides this activity listening to
        // it.
        mVideoView.setSeekBar(mProgressBar);
        findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Store holding saved playback positions, looked up by entity key in onPrepared.
        mSQLStored = SQLStored.get();
        initPlayer();
    }

    /**
     * Returns true when the path was accepted. On IOException it hides both layouts and shows a
     * dialog with setBackble(false) whose only button closes the activity.
     */
    protected boolean setVideoPath(String uri) {
        boolean isPath = false;
        try {
            mVideoView.setVideoPath(uri);
            isPath = true;
        } catch (IOException e) {
            findViewById(R.id.conner).setVisibility(View.GONE);
            findViewById(R.id.upLayout).setVisibility(View.GONE);
            final InteractionDialog dialog = new InteractionDialog(VideoPreviewActivity.this);
            dialog.setBackble(false);
            dialog.setTitle(getString(R.string.tips));
            dialog.setRightBtnText(getString(R.string.sure));
            dialog.setMessageText(getString(R.string.not_support_video));
            dialog.setOnRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
            e.printStackTrace();
        }
        return isPath;
    }

    public void initPlayer() {
        setTitle(mVideoEntity.getTitle());
        // PREVIEW mode hides the confirm button, both layouts and the status bar; every other mode
        // shows them.
        boolean isPreBrowse = mConfig.getBrowseMode() ==
                GalleryConfig.BrowseMode.PREVIEW;
        mVideoView.setThumb(mVideoEntity.getThumb());
        // The boolean result is not used here; failure is fully handled inside setVideoPath.
        setVideoPath(mVideoEntity.getUrl());
        btnSure.setVisibility(isPreBrowse ? View.GONE : View.VISIBLE);
        showTopLayout(!isPreBrowse);
        showBottomLayout(!isPreBrowse);
        showStateBar(!isPreBrowse);
        btnSure.setText(mConfig.getSureText());
    }

    private void showStateBar(boolean isShow) {
        if (isShow)
            showStateBar();
        else
            hideStateBar();
    }

    @Override
    public void onBackPressed() {
        getToast().
                setGravity(Gravity.TOP);
        // super.onBackPressed and the exit animation run only when doubleKillActivity returns true
        // for the exit tip, 2000 and the toast, which is first moved to the top.
        if (ViewUtils.get().doubleKillActivity(getString(R.string.tips_exit_player),
                2000, getToast())) {
            super.onBackPressed();
            animation(AnimType.ACT_HORIZONTAL_SIDE, false);
        }
    }

    @Override
    protected void onDestroy() {
        mVideoView.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only positive positions are saved, so a zero position leaves any stored record
        // untouched.
        if (isNotConfig) {
            if (mVideoView.getProgress() > 0) {
                mVideoEntity.setProgress(mVideoView.getProgress());
                mSQLStored.insert(mVideoEntity);
            }
            mVideoView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNotConfig)
            mVideoView.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            // Tapping play switches this screen into the no-config behaviour for the rest of its
            // life.
            isNotConfig = true;
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
            // The icon is chosen from the state after the toggle, so it shows pause while playing.
            btnPlay.setImageResource(mVideoView.isPlaying() ?
                    R.drawable.ic_player_pause : R.drawable.ic_player_play);
        } else if (v.getId() == R.id.sure) {
            // The same broadcast action that QrCodeActivity handles for gallery picks, carrying a
            // one-element list with the url.
            Intent intent = new Intent();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(mVideoEntity.getUrl());
            intent.putExtra("intent_data", paths);
            sendBroadcastMessage(intent, "futil.intent.action.MEDIA_SELECTED");
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress and max are milliseconds, shown in seconds; for example, 65000 of 180000 gives
        // formatTime(65) + "/" + formatTime(180).
        tvTime.setText(StringUtils.formatTime(progress / 1000) +
                "/" + StringUtils.formatTime(mProgressBar.getMax() / 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the user drags, setSeek(true) keeps onPlaying from overwriting the bar; on release
        // the video jumps to the bar's position.
        mVideoView.setSeek(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mVideoView.setSeek(false);
        mVideoView.getVideoView().seekTo(seekBar.getProgress());
    }

    @Override
    public void onStartPrepared() {
        // The layouts and status bar are hidden and the spinner is shown until onPrepared hides
        // it.
        showTopLayout(false);
        showBottomLayout(false);
        showStateBar(false);
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared() {
        // With a config the video stays paused after preparation.
        if (!isNotConfig)
            mVideoView.pause();
        // A saved positive position is sought to, and in no-config mode a toast shows it, for
        // example 95000 ms giving formatTime(95). With no record or a position of 0 or less, the
        // video seeks to 1 instead.
        VideoEntity entity = mSQLStored.query(VideoEntity.class, mVideoEntity.getKey());
        boolean isFirstPlay = true;
        if (entity != null && entity.hasProgress()) {
            int progress = entity.getProgress();
            isFirstPlay = progress <= 0;
            mVideoView.getVideoView().seekTo(progress);
            if (isNotConfig)
                showToast(String.format(getString(R.string.rec_play_progress),
                        StringUtils.formatTime(entity.getProgress() / 1000)));

        }
        if (isFirstPlay)
            mVideoView.getVideoView().seekTo(1);
        mLoading.setVisibility(View.GONE);
    }


    @Override
    public void onStartBuffer() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopBuffer() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion() {
        // A finished video loses its saved position, so the next open starts from the beginning;
        // the layouts reappear if hidden.
        mSQLStored.delete(mVideoEntity);
        View upLayout = findViewById(R.id.upLayout);
        boolean titleShow = upLayout.getVisibility() == View.VISIBLE;
        if (!titleShow) {
            showTopLayout(true);
            showBottomLayout(true);
            showStateBar(true);
        }
    }

    @Override
    public void onPlaying(int position) {
        // The bar is left alone while the user drags it; its range is the duration in ms.
        if (!mVideoView.isSeek()) {
            // Max is reset to the duration on every tick, so progress and max stay in the same
            // millisecond units.
            mProgressBar.setMax(mVideoView.getDuration());
            mProgressBar.setProgress(position);
        }
        btnPlay.setImageResource(mVideoView.isPlaying() ?
                R.drawable.ic_player_pause : R.drawable.ic_player_play);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The buffer percentage is scaled to the bar's range; with max 200000 and percent 40 the
        // secondary progress is 80000.
        int secondaryProgress = (int) (mProgressBar.getMax() * 1.0f * ((percent * 1.0f) / 100f));
        mProgressBar.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public void onGestureProgress(int previoesProgress, boolean isForward) {

    }

    /**
     * Showing slides the top layout down from one own height above; hiding sets it GONE and slides
     * it up by one height. Both take 300 ms.
     */
    private void showTopLayout(boolean isShow) {
        View upLayout = findViewById(R.id.upLayout);
        if (isShow) {
            upLayout.setVisibility(View.VISIBLE);
            Animation title = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            title.setDuration(300);
            upLayout.startAnimation(title);
        } else {
            upLayout.setVisibility(View.GONE);
            Animation title = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            title.setDuration(300);
            upLayout.startAnimation(title);
        }
    }

    /**
     * Same as showTopLayout but from and to one own height below.
     */
    private void showBottomLayout(boolean isShow) {
        View view = findViewById(R.id.conner);
        if (isShow) {
            view.setVisibility(View.VISIBLE);
            Animation title = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            title.setDuration(300);
            view.startAnimation(title);
        } else {
            view.setVisibility(View.GONE);
            Animation title = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            title.setDuration(300);
            view.startAnimation(title);
        }
    }

    @Override
    public void onStartGesture(GestureHelper.GestureFlag flag) {
        // A progress gesture reveals the bottom layout so the seek bar is visible while scrubbing.
        if (flag == GestureHelper.GestureFlag.GESTURE_PROGRESS) {
            View conner = findViewById(R.id.conner);
            boolean isShow = conner.getVisibility() == View.VISIBLE;
            if (!isShow)
                showBottomLayout(true);
        }
    }

    @Override
    public void onTouchUp(GestureHelper.GestureFlag flag) {
        if (flag == GestureHelper.GestureFlag.GESTURE_PROGRESS) {
            View conner = findViewById(R.id.conner);
            View upLayout = findViewById(R.id.upLayout);
            boolean isShowBottomLayout = conner.getVisibility() == View.VISIBLE;
            boolean isShowTopLayout = upLayout.getVisibility() == View.VISIBLE;
            // The bottom layout is hidden again only when the top layout is hidden, which is when
            // it was shown just for the gesture.
            if (isShowBottomLayout && !isShowTopLayout) {
                showBottomLayout(false);
            }
        }
    }

    @Override
    public void onSingleTapUp() {
        View upLayout = findViewById(R.id.upLayout);
        boolean isShow = upLayout.getVisibility() == View.VISIBLE;
        // While playing, a tap toggles all chrome. While paused, a tap can only show it, never
        // hide it.
        if (mVideoView.isPlaying() || !isShow) {
            showTopLayout(!isShow);
            showBottomLayout(!isShow);
            showStateBar(!isShow);
        }
    }
}
