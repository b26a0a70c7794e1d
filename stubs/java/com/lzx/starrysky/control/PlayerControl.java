// Stand-in for StarrySky PlayerControl: the app-wide player, telling stage listeners and ticking progress on the main thread.
package com.lzx.starrysky.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.c;
import com.lzx.starrysky.j.d_2;
import com.lzx.starrysky.manager.PlaybackStage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerControl extends d_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, com.lzx.starrysky.d_2> listeners = new LinkedHashMap<>();
    private c progressListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null && player != null) {
                progressListener.a(player.getCurrentPosition(), player.getDuration());
            }
            handler.postDelayed(this, 200);
        }
    };

    public PlayerControl(Context context) {
        super(context);
    }

    public void t(int repeatMode, boolean isLoop) {
        looping = repeatMode == 200 && isLoop;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void e(com.lzx.starrysky.d_2 listener, String tag) {
        listeners.put(tag, listener);
    }

    public void addPlayerEventListener(OnPlayerEventListener listener, String tag) {
        e(stage -> listener.onPlaybackStageChange((PlaybackStage) stage), tag);
    }

    public void n(String tag) {
        listeners.remove(tag);
    }

    public void s(c listener) {
        progressListener = listener;
    }

    public void r(long position, boolean isPlayWhenPaused) {
        seek(position);
        if (isPlayWhenPaused) {
            resume();
        }
    }

    public void l(SongInfo song) {
        o(song, true);
    }

    public boolean j() {
        return player != null && prepared && player.isPlaying();
    }

    public void k() {
        c();
    }

    public void q() {
        resume();
    }

    public void v() {
        stop();
    }

    public void u(float volume) {
        f(volume);
    }

    public void w(List<SongInfo> songs) {
    }

    @Override
    protected void stage(String stage, String errorMsg) {
        handler.removeCallbacks(tick);
        if (stage.equals("PLAYING")) {
            handler.post(tick);
        }
        for (com.lzx.starrysky.d_2 listener : new ArrayList<>(listeners.values())) {
            listener.a(new PlaybackStage(stage, errorMsg));
        }
    }
}
