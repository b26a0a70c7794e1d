// Stand-in for StarrySky Playback (shortened com.lzx.starrysky.j.d): plays one song through android.media.MediaPlayer.
package com.lzx.starrysky.j;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lzx.starrysky.SongInfo;

import java.util.Objects;

public class d_2 {
    private static final String ASSET = "file:///android_asset/";
    private final Context context;
    protected MediaPlayer player;
    protected boolean prepared;
    protected boolean looping;
    private String songId;
    private boolean playWhenReady;
    private long pendingSeek = -1;
    private float volume = 1f;

    public d_2(Context context) {
        this.context = context;
    }

    public void o(SongInfo song, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null && Objects.equals(song.getSongId(), songId)) {
            if (prepared && playWhenReady) {
                start();
            }
            return;
        }
        release();
        songId = song.getSongId();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeek >= 0) {
                mp.seekTo((int) pendingSeek);
                pendingSeek = -1;
            }
            if (this.playWhenReady) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> stage("IDEA", null));
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            stage("ERROR", "MediaPlayer error " + what + "/" + extra);
            return true;
        });
        player.setVolume(volume, volume);
        player.setLooping(looping);
        try {
            String url = song.getSongUrl();
            if (url.startsWith(ASSET)) {
                try (AssetFileDescriptor fd = context.getAssets().openFd(url.substring(ASSET.length()))) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                player.setDataSource(url);
            }
            player.prepareAsync();
        } catch (Exception e) {
            release();
            stage("ERROR", e.getMessage());
        }
    }

    public void c() {
        playWhenReady = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            stage("PAUSE", null);
        }
    }

    public void stop() {
        if (player != null) {
            release();
            stage("IDEA", null);
        }
    }

    public void f(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    protected void resume() {
        playWhenReady = true;
        if (player != null && prepared && !player.isPlaying()) {
            start();
        }
    }

    protected void seek(long position) {
        if (player != null && prepared) {
            player.seekTo((int) position);
        } else if (player != null) {
            pendingSeek = position;
        }
    }

    protected void stage(String stage, String errorMsg) {
    }

    private void start() {
        player.start();
        stage("PLAYING", null);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        pendingSeek = -1;
    }
}
