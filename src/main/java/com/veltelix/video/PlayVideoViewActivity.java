/*
 * Full-screen player started for a result. launch packs the argument list into the intent,
 * onCreate plays the first entry in a VideoView with a MediaController and registers a
 * ScreenListener receiver, and onDestroy unregisters it. start and pause let other classes drive
 * the VideoView.
 */
package com.veltelix.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import app.screen.ScreenListener;
import app.screen.TouchListener;
import app.screen.VideoScreenHandler;

/**
 * Plays args[0] full screen; screen off pauses and screen on resumes it.
 */
public class PlayVideoViewActivity extends Activity {

    public VideoView videoView;
    public MediaController mediaController;
    public ScreenListener screenListener;

    /**
     * The list is copied into an ArrayList because putStringArrayListExtra takes only that type;
     * the result reaches the caller's onActivityResult under requestCode.
     */
    public static void launch(Activity act, List<String> args, int requestCode) {
        act.startActivityForResult(new Intent(act, PlayVideoViewActivity.class)
                .putStringArrayListExtra("args", new ArrayList<>(args)), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnTouchListener(new TouchListener(this));
        List<String> args = getIntent().getStringArrayListExtra("args");
        // Only the first argument is used, parsed as the video URI; an empty list throws here.
        videoView.setVideoURI(Uri.parse(args.get(0)));
        videoView.start();

        // The listener is kept in a field because onDestroy must unregister the same receiver
        // object.
        screenListener = new ScreenListener(this);
        screenListener.callback = new VideoScreenHandler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT arrives when the keyguard is dismissed, which is later than SCREEN_ON when
        // a lock screen is shown.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // On API 33 and above the export flag is given explicitly; NOT_EXPORTED still gets these
        // system broadcasts but none from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenListener.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenListener.receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(screenListener.receiver);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }
}
