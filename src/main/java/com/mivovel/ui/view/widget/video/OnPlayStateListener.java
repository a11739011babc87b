/*
 * Callbacks for playback events: buffering start, percent and stop, position while playing,
 * prepared, start, completion and error.
 */
package com.mivovel.ui.view.widget.video;

public interface OnPlayStateListener {
    void onStartBuffer();
    void onBufferingPercent(int percent);
    void onStopBuffer();
    void onPlaying(int position);
    void onPrepared();
    void onCompletion();
    void onStartPlay();
    void onError();
}
