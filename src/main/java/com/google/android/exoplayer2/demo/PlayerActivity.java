package com.google.android.exoplayer2.demo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The player that the live TV and on-demand screens start on the device model they name (action
 * com.google.android.exoplayer.demo.action.VIEW): it plays the intent's data URI full screen on
 * the platform's MediaPlayer and finishes when the stream ends or fails.
 */
public class PlayerActivity extends Activity implements SurfaceHolder.Callback {

    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surface = new SurfaceView(this);
        setContentView(surface);
        player = new MediaPlayer();
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> finish());
        player.setOnErrorListener((mp, what, extra) -> {
            finish();
            return true;
        });
        try {
            player.setDataSource(this, getIntent().getData());
            player.prepareAsync();
        } catch (IOException e) {
            finish();
        }
        surface.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        player.release();
        player = null;
        super.onDestroy();
    }
}
