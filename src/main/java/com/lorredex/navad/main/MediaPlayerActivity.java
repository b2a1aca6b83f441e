/*
 * onCreate gives up before inflating the layout when the "live" extra is empty, so videoView stays
 * null in that case and the lifecycle methods check it. Otherwise it attaches the controls and
 * both listeners, then hands the URI to the view; the prepared listener starts playback and the
 * error listener closes the screen. onPause and onDestroy then pause and stop playback.
 */
package com.lorredex.navad.main;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lorredex.navad.R;
import com.lorredex.navad.gen;

/**
 * Plays the live stream whose URL is the String extra "live", with the standard media controls.
 * The progress bar shows until the stream is ready; a stream that fails shows error_getting_data
 * and closes the screen, as does a missing URL.
 */
public class MediaPlayerActivity extends AppCompatActivity {
    private static final String TAG = "MediaPlayerActivity";
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String live = getIntent().getStringExtra("live");
        if (TextUtils.isEmpty(live)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_media_player);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Playback starts only once the stream is prepared, and hiding the progress bar here marks
        // that moment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: what: " + what + ", extra: " + extra);
                gen.showToast(MediaPlayerActivity.this, R.string.error_getting_data, true);
                finish();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls a completion listener.
                return true;
            }
        });
        // The URI is set after both listeners, so they are already in place when the view opens
        // the stream.
        videoView.setVideoURI(Uri.parse(live));
        videoView.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // stopPlayback releases the view's media player when the screen is destroyed.
            videoView.stopPlayback();
        }
    }
}
