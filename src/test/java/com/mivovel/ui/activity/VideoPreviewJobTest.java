package com.mivovel.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.mivovel.R;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.view.widget.video.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 77: a video played and left part way resumes where it was left on the next open; a back press only
 * warns, the second leaves; opened from the gallery to pick, the confirm hands the path back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewJobTest {

    private static ActivityController<VideoPreviewActivity> open(Intent intent) {
        ActivityController<VideoPreviewActivity> c = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        android.widget.VideoView player = ((VideoView) c.get().findViewById(R.id.videoView)).getVideoView();
        // The phone's player has the file ready.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void resumesWhereLeftWarnsOnBackAndHandsBackAPick() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "tour.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        Intent play = new Intent(app, VideoPreviewActivity.class).putExtra("intent_data", video.getPath());
        ActivityController<VideoPreviewActivity> first = open(play);
        android.widget.VideoView player = ((VideoView) first.get().findViewById(R.id.videoView)).getVideoView();
        player.seekTo(65000);
        first.pause().stop().destroy();

        ActivityController<VideoPreviewActivity> again = open(play);
        player = ((VideoView) again.get().findViewById(R.id.videoView)).getVideoView();
        assertEquals(65000, player.getCurrentPosition());
        assertEquals("已从01:05继续播放", toast());
        again.get().onBackPressed();
        assertEquals("再按一次退出播放", toast());
        assertFalse(again.get().isFinishing());
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();

        final List<String> picked = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("futil.intent.action.MEDIA_SELECTED".equals(intent.getStringExtra("filter"))) {
                    picked.addAll(intent.getStringArrayListExtra("intent_data"));
                }
            }
        }, new IntentFilter("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK"));
        GalleryConfig config = new GalleryConfig();
        config.setBrowseMode(GalleryConfig.BrowseMode.SELECT_MULTI);
        ActivityController<VideoPreviewActivity> pick = open(new Intent(play).putExtra("intent_config", config));
        pick.get().findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(video.getPath()), picked);
        assertTrue(pick.get().isFinishing());
        pick.pause().stop().destroy();
    }
}
