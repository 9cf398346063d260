/*
 * Builds an ExoPlayer in onCreate, attaches it to the surface view, loads the intent's url and
 * prepares it. Playback runs only between onStart and onStop, and onDestroy releases the player.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.welbelix.gaian.welbelix.R;

/**
 * Plays an event's video (extra "url") titled with the event's name (extra "eventName").
 */
public class ExoPlayerHLS extends AppCompatActivity {
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        setSupportActionBar((Toolbar) findViewById(R.id.screens_toolbar));
        setTitle(getIntent().getStringExtra("eventName"));

        // Created once per activity instance. After release in onDestroy it cannot be used again.
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.exo_surface));
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        player.prepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback starts once enough media is buffered and resumes each time the activity becomes
        // visible again.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
