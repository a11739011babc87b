/*
 * Wraps the platform VideoView in a frame that stacks a thumbnail image, a transparent touch layer
 * and a gesture overlay above the video, and relays playback events to one OnPlayListener.
 * setVideoPath shows the thumbnail and starts playback. The prepared callback hides the thumbnail,
 * may set the activity orientation and starts PlayingTask, whose background loop posts the current
 * position each second to mHandler, which forwards it as onPlaying unless a seek gesture is in
 * progress. GestureHelper drives the gesture callbacks; a progress gesture sets isSeek until
 * touch-up, when the recorded position is applied with seekTo. The host should call onPause and
 * onResume so the position survives a stop and reload.
 */
package com.mivovel.ui.view.widget.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mivovel.R;
import com.mivovel.app.FActivity;
import com.mivovel.common.FLog;
import com.mivovel.common.task.Task;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.net.HttpUtils;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.InteractionDialog;

import java.io.IOException;

public class VideoView extends FrameLayout implements GestureHelper.OnGestureListener {

    /**
     * Platform player that does the decoding; it is added first, so it sits beneath the other
     * children, and it is centered to fill the frame.
     */
    private android.widget.VideoView mVideoView;

    /**
     * Thumbnail shown over the video while it prepares; onPrepared hides it and start() clears its
     * bitmap.
     */
    private ImageView mImage;

    /**
     * When true, onPrepared asks the activity to match its orientation to the video's shape.
     */
    private boolean isAutoOrientation = true;

    private LinearLayout gestureLayout;

    private ImageView gestureIcon;

    private FTextView gestureInfo;

    private OnPlayListener mOnPlayingListener;

    private GestureHelper mGestureHelper;

    /**
     * Transparent layer filling the frame that receives touches for GestureHelper; it sits above
     * the video and the thumbnail.
     */
    private View mTouch;

    private PlayingTask mPlayingTask;

    private SeekBar mSeekBar;

    /**
     * Position in milliseconds saved by onPause; -1 means nothing was saved, so onResume does
     * nothing.
     */
    private int lastPosition = -1;

    /**
     * True from the start of a progress gesture until touch-up; while set, mHandler drops position
     * updates so they do not fight the gesture's progress.
     */
    private boolean isSeek;

    /**
     * Path last passed to setVideoPath, reused by onResume to reload the video.
     */
    private String mPath;

    /**
     * One dialog reused for every error routed through showErrorDialog, unlike the dialogs built
     * per event elsewhere in this class.
     */
    private InteractionDialog errorDialog;

    /**
     * Image source for the thumbnail, set before setVideoPath and passed unchanged to ImageUtils.
     */
    private String thumb;

    public boolean isSeek() {
        return isSeek;
    }

    public void setSeek(boolean seek) {
        isSeek = seek;
    }

    public void setAutoOrientation(boolean autoOrientation) {
        isAutoOrientation = autoOrientation;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public android.widget.VideoView getVideoView() {
        return mVideoView;
    }

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the children, creates the reusable error dialog, installs the player listeners and
     * adds the children in stacking order; each constructor calls it once.
     */
    private void init(Context context) {

        mVideoView = new android.widget.VideoView(context);

        gestureLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.inc_player_gesture, null);
        gestureIcon = (ImageView) gestureLayout.findViewById(R.id.gesture_icon);
        gestureInfo = (FTextView) gestureLayout.findViewById(R.id.gesture_text);
        mTouch = new View(context);

        mPlayingTask = new PlayingTask();

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImage.setAdjustViewBounds(true);
        mTouch.setBackgroundColor(Color.TRANSPARENT);
        //手势辅助类
        mGestureHelper = new GestureHelper(mTouch, this);

        errorDialog = new InteractionDialog(getContext());
        errorDialog.setTitle(R.string.tips);
        errorDialog.setLeftBtnText(getContext().getString(R.string.close));
        errorDialog.setCanceledOnTouchOutside(false);
        // Once prepared, hides the thumbnail, forwards buffering percentages, optionally sets
        // orientation, starts the position loop and notifies the listener. The orientation call
        // passes 1 when the video is wider than tall and 0 otherwise, so a 1920x1080 video gives
        // 1.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mImage.setVisibility(View.GONE);
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (mOnPlayingListener != null)
                            mOnPlayingListener.onBufferingUpdate(percent);
                    }
                });
                // The cast runs even when isAutoOrientation is false, so the context has to be an
                // FActivity.
                FActivity act = (FActivity) getContext();

                if (isAutoOrientation)
                    act.setOrientation(mp.getVideoWidth() > mp.getVideoHeight() ? 1 : 0);
                mPlayingTask.start();
                if (mOnPlayingListener != null)
                    mOnPlayingListener.onPrepared();
            }
        });
        // Shows a dialog that cannot be dismissed by back or outside taps; its only button closes
        // it and finishes the activity.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FLog.d("what: " + what);
                final Context context = getContext();
                final InteractionDialog dialog = new InteractionDialog(context);
                dialog.setBackble(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setRightBtnText(context.getString(R.string.sure));
                dialog.setMessageText(getContext().getString(R.string.play_error));
                dialog.setOnRightListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
                dialog.show();

                return true;
            }
        });
        // This replaces the error listener set just above: on every API level the error listener
        // installed here shows the error dialog, and from API 17 info codes also come through the
        // info listener. Moving this call earlier would let the earlier listener win instead.
        setOnInfoListener();
        // On completion, stops the position loop, rewinds to 0, and reports completion followed by
        // position 0 so a listener's progress display resets.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayingTask.kill();
                mVideoView.seekTo(0);
                if (mOnPlayingListener != null) {
                    mOnPlayingListener.onCompletion();
                    mOnPlayingListener.onPlaying(0);
                }
            }
        });
        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-1, -1);
        params1.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(params1);
        // The addView order sets the stacking: video at the bottom, then the thumbnail, then the
        // touch layer, with the gesture overlay on top.
        addView(mVideoView);
        addView(mImage);
        addView(mTouch);
        addView(gestureLayout);


    }

    /**
     * Substitutes the numeric code into the play_video_error format, shows the shared dialog and
     * stops playback.
     */
    private void showErrorDialog(int what) {
        errorDialog.setMessageText(String.format(getContext().getString(R.string.play_video_error), String.valueOf(what)));
        errorDialog.show();
        mVideoView.stopPlayback();
    }

    //处理错误信息
    private void setOnInfoListener() {
        // From API 17, buffering codes arrive through the info listener; on older levels the error
        // listener alone inspects every code.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Error codes show the dialog, and buffering start and end go to the listener.
                    // Any other code is logged and returns false, reporting it as not handled.
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        case Integer.MIN_VALUE:
                            showErrorDialog(what);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (mOnPlayingListener != null)
                                mOnPlayingListener.onStartBuffer();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (mOnPlayingListener != null)
                                mOnPlayingListener.onStopBuffer();
                            break;
                        default:
                            FLog.d("what: " + what);
                            return false;
                    }
                    return true;
                }
            });
            // Returning true marks the error as handled, so the platform VideoView neither shows
            // its own dialog nor calls the completion listener; the reusable error dialog is
            // shown here instead.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showErrorDialog(what);
                    return true;
                }
            });
        } else {
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Checks the same codes as the info listener but always returns true, so every
                    // error counts as handled, including the ones that are only logged.
                    switch (what) {

                        case MediaPlayer.MEDIA_ERROR_IO:
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        case Integer.MIN_VALUE:
                            showErrorDialog(what);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            mOnPlayingListener.onStartBuffer();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mOnPlayingListener.onStopBuffer();
                            break;
                        default:
                            FLog.d("what: " + what);
                            break;
                    }
                    return true;
                }
            });
        }
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * If the path is not a local file and no network is available, a blocking dialog finishes the
     * activity and nothing is loaded. Otherwise the listener hears onStartPrepared, the thumbnail
     * is shown, any current playback is stopped and the new path starts; onPrepared follows once
     * the player is ready.
     */
    public void setVideoPath(String path) throws IOException {
        if (!IOUtils.isFile(path) && !HttpUtils.get().isNetworkAvailable()) {
            final Context context = getContext();
            final InteractionDialog dialog = new InteractionDialog(context);
            dialog.setBackble(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getContext().getResources().getString(R.string.tips));
            dialog.setRightBtnText(context.getString(R.string.sure));
            dialog.setMessageText(context.getString(R.string.not_network_no_play_inline_video));
            dialog.setOnRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
            dialog.show();
        } else {
            if (mOnPlayingListener != null)
                mOnPlayingListener.onStartPrepared();
            this.mPath = path;
            loadThumb(path);
            // Stopping first releases the previous media before the new path is set on the same
            // player.
            mVideoView.stopPlayback();
            mVideoView.setVideoPath(mPath);
            mVideoView.start();
        }

    }
    /**
     * The bar that onGestureProgress moves; it has to be set before any progress gesture reaches
     * that method.
     */
    public void setSeekBar(SeekBar seekBar){
        this.mSeekBar=seekBar;
    }

    /**
     * Shows the thumbnail when a thumb source is set or the path is a local file, loading thumb
     * into mImage through ImageUtils.
     */
    private void loadThumb(String path) {
        if (thumb != null || IOUtils.isFile(path)) {
            mImage.setVisibility(View.VISIBLE);
            ImageUtils.get().display(getContext(), thumb).into(mImage);

        }
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mOnPlayingListener = listener;
    }

    /**
     * Restarts the position loop only if it is not already running, clears the thumbnail bitmap
     * and resumes playback.
     */
    public void start() {
        if (!mPlayingTask.isWhile)
            mPlayingTask.start();
        mImage.setImageBitmap(null);
        mVideoView.start();

    }

    public void pause() {
        mVideoView.pause();
    }

    /**
     * Stops the player and ends the position loop, so no further onPlaying updates are posted.
     */
    public void stop() {
        mVideoView.stopPlayback();
        mPlayingTask.kill();
    }

    /**
     * The position is read before stopping, because stopPlayback discards the player and its
     * position.
     */
    public void onPause() {
        lastPosition = mVideoView.getCurrentPosition();
        stop();
    }

    /**
     * Reloads mPath and seeks to the saved position; setVideoPath already starts playback. Paused
     * at 42000 ms, for example, the video is reloaded and seeks to 42000. An IOException is only
     * printed.
     */
    public void onResume() {

        if (lastPosition != -1) {
            try {
                setVideoPath(mPath);
                mVideoView.seekTo(lastPosition);
                if (!mPlayingTask.isWhile)
                    mPlayingTask.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStartGesture(GestureHelper.GestureFlag flag) {
        gestureLayout.setVisibility(View.VISIBLE);
        switch (flag) {
            case GESTURE_PROGRESS:
                setSeek(true);
                break;
            case GESTURE_BRIGHTNESS:
                gestureIcon.setImageResource(R.drawable.ic_player_gesture_brightness);
                break;
            default:
                break;

        }
        if (mOnPlayingListener != null)
            mOnPlayingListener.onStartGesture(flag);
    }

    @Override
    public void onGestureProgress(int progress, boolean isForward) {
        gestureIcon.setImageResource(isForward ? R.drawable.ic_player_gesture_progress_forward : R.drawable.ic_player_gesture_progress_back);
        gestureInfo.setText(StringUtils.formatTime(progress > 0 ? progress / 1000 : 0));
        mSeekBar.setProgress(progress);
        if (mOnPlayingListener != null) {
            mOnPlayingListener.onPlaying(progress);
            mOnPlayingListener.onGestureProgress(progress, isForward);
        }


    }

    @Override
    public void onGestureBrightness(int percent) {
        gestureInfo.setText(String.valueOf(percent));
    }

    @Override
    public void onGestureVolume(int percent) {
        // Zero or less selects the empty-volume icon.
        gestureIcon.setImageResource((percent <= 0) ? R.drawable.ic_player_gesture_volume_empty : R.drawable.ic_player_gesture_volume);
        gestureInfo.setText(String.valueOf(percent));
    }

    @Override
    public void onSingleTapUp() {
        if (mOnPlayingListener != null)
            mOnPlayingListener.onSingleTapUp();
    }

    @Override
    public void onTouchUp(GestureHelper.GestureFlag flag) {
        gestureLayout.setVisibility(View.INVISIBLE);
        gestureInfo.setText("");
        setSeek(false);
        if (flag == GestureHelper.GestureFlag.GESTURE_PROGRESS) {
            mVideoView.seekTo(mGestureHelper.getGestureProgressRecord());
        }

        if (mOnPlayingListener != null)
            mOnPlayingListener.onTouchUp(flag);
    }

    @Override
    public int getProgress() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    /**
     * GestureHelper accepts gestures only while the video is playing.
     */
    @Override
    public boolean isUseGesture() {
        return isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return isPlaying();
    }

    /**
     * Background loop that samples the playback position; isWhile is set in onStarted and cleared
     * by kill, which ends the loop at its next check.
     */
    private class PlayingTask extends Task {
        private boolean isWhile;

        @Override
        protected void onStarted() {
            super.onStarted();
            isWhile = true;
        }

        public void kill() {
            isWhile = false;
            stop();
        }

        @Override
        protected Object onBackground(Object[] objects) {
            // Report the current position to the handler once a second
            while (isWhile) {
                try {
                    // Each message carries the position in arg1 with what 0, the code mHandler
                    // removes during a seek; any exception is swallowed so the loop keeps running.
                    Message message = new Message();
                    message.arg1 = mVideoView.getCurrentPosition();
                    message.what = 0;
                    mHandler.sendMessage(message);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            return super.onBackground(objects);
        }
    }

    /**
     * Bound to the thread that created the view, so positions from the background loop reach the
     * listener there. During a seek it also removes queued position messages, so stale values do
     * not appear after the gesture ends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mOnPlayingListener != null) {
                if (!isSeek()) {
                    mOnPlayingListener.onPlaying(msg.arg1);
                } else
                    removeMessages(0);
            }
        }
    };

    /**
     * Receives playback and gesture events. setVideoPath calls onStartPrepared before loading, and
     * the prepared callback calls onPrepared once the player is ready.
     */
    public interface OnPlayListener {
        void onBufferingUpdate(int percent);

        void onStartBuffer();

        void onStopBuffer();

        /**
         * Position in milliseconds, coming from the periodic loop, from a progress gesture, or as
         * 0 after completion.
         */
        void onPlaying(int position);

        void onPrepared();

        void onCompletion();

        void onStartGesture(GestureHelper.GestureFlag flag);

        void onGestureProgress(int progress, boolean isForward);

        void onTouchUp(GestureHelper.GestureFlag flag);

        void onSingleTapUp();

        void onStartPrepared();
    }

}
