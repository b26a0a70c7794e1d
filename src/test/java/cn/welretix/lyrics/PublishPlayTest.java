package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzx.starrysky.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.ui.lrcview.LrcLine;
import cn.welretix.ui.lrcview.LrcParser;

/** J11: a published work opened from the my tab plays its song with timed lyrics, seeks by line, shows its info and opens karaoke; one without arrangement info plays its voices; a closed screen lets go of the player. */
@RunWith(RobolectricTestRunner.class)
public class PublishPlayTest extends PublishedWorkBase {

    @Test
    public void publishedWorkPlaysWithLyricsAndShowsItsInfo() {
        String[] ids = publishWork("13800000911", "晚风");
        MusicPublishActivity work = openWork();
        AppHost.waitUntil(() -> e_2.E().j(), 10000);
        assertEquals(DataSource.toDataSource(AppHost.backend().publishes.get(ids[1]).url), PLAYED.get(PLAYED.size() - 1));
        assertEquals("晚风", ((TextView) work.findViewById(R.id.info_title)).getText().toString());
        RecyclerView fonts = work.findViewById(R.id.font_list);
        assertEquals(3, fonts.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, work.findViewById(R.id.lrc_view).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.lyric).getVisibility());

        // drag the lyrics up, then tap the play mark beside the centred line: the song goes to that line
        work.findViewById(R.id.play).performClick();
        assertFalse(e_2.E().j());
        View lrc = work.findViewById(R.id.lrc_view);
        float x = lrc.getWidth() / 2f, y = lrc.getHeight() / 2f, px = lrc.getWidth() - 26 * lrc.getResources().getDisplayMetrics().density;
        touch(lrc, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) touch(lrc, MotionEvent.ACTION_MOVE, x, y - 20 * i);
        touch(lrc, MotionEvent.ACTION_UP, x, y - 200);
        touch(lrc, MotionEvent.ACTION_DOWN, px, y);
        touch(lrc, MotionEvent.ACTION_UP, px, y);
        AppHost.idle(300);
        assertTrue(e_2.E().j());
        String lrcName = AppHost.backend().renders.get(AppHost.backend().publishes.get(ids[1]).rid).arrange_mp3_url.replaceFirst(".*/", "");
        int at = ((SeekBar) work.findViewById(R.id.progress_bar)).getProgress();
        List<LrcLine> lines = LrcParser.parse(AppHost.backend().lrcs.get(lrcName));
        assertTrue("at " + at, lines.stream().anyMatch(l -> l.getTime() > 0 && at >= l.getTime() && at < l.getTime() + 600));

        // more menu, then the info sheet: the short id, and a tap copies the whole lid
        work.findViewById(R.id.info_button).performClick();
        popup().findViewById(R.id.ll_share).performClick();
        AppHost.idle(500);
        View info = popup();
        assertEquals(ids[0].substring(0, 8), ((TextView) info.findViewById(R.id.tv_music_id)).getText().toString());
        assertTrue(AppHost.texts(info).containsAll(Arrays.asList("流行", "默认")));
        info.findViewById(R.id.iv_copy).performClick();
        assertEquals("作品ID复制成功", AppHost.toast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ids[0], clip.getPrimaryClip().getItemAt(0).getText().toString());

        // the record button (user flag is_record) opens karaoke with the work
        work.findViewById(R.id.record_button).performClick();
        Intent karaoke = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity", karaoke.getComponent().getClassName());
        assertEquals(ids[1], karaoke.getStringExtra("pid"));
        assertEquals(ids[0], karaoke.getStringExtra(""));

        // a work without arrangement info and a voice being made: the voice once made, then the default one, play without a crash
        work.finish();
        BackendServer.Publish publish = AppHost.backend().publishes.get(ids[1]);
        AppHost.backend().renders.get(publish.rid).arrange_mp3_url = "";
        BackendServer.Voice voice = new BackendServer.Voice();
        voice.status = 1;
        publish.xiaobing.put("xb_m1", voice);
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ARouter.getInstance().build("/Post/MusicPlay/publish").withString("pid", ids[1]).withString("", ids[0]).navigation();
        MusicPublishActivity bare = AppHost.follow();
        RecyclerView voices = bare.findViewById(R.id.font_list);
        AppHost.waitUntil(() -> !loading() && voice.status == 2, 10000);
        voices.getChildAt(2).performClick();
        AppHost.waitUntil(() -> !loading(), 10000);
        bare.findViewById(R.id.play).performClick();
        assertEquals(DataSource.toDataSource(voice.url), PLAYED.get(PLAYED.size() - 1));
        voices.getChildAt(0).performClick();
        assertEquals(DataSource.toDataSource(publish.url), PLAYED.get(PLAYED.size() - 1));
        assertTrue(crashes.isEmpty());

        // closed, the screen lets go of the player: a song played after it moves none of its views
        bare.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(bare);
        AppHost.playOther(publish.url);
        AppHost.waitUntil(() -> e_2.E().j(), 10000);
        AppHost.idle(1000);
        assertEquals(0, ((SeekBar) bare.findViewById(R.id.progress_bar)).getProgress());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppHost.idle(20);
    }
}
