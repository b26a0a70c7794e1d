/*
 * Drives ClassicMusicActivity end to end under Robolectric against the in-process backend. A draft
 * is created through the API and its info is routed into the screen. The test then waits until the
 * newest render's mix is the last source handed to the shadow media player. From there it checks
 * the play/pause toggle, seeking from a dragged lyric line, the current-time label, the publish
 * refusal for an untitled song, the arrange style picker and a re-render. Along the way it counts
 * font requests in the backend log. The helpers open, touch and click only produce input, and
 * every assertion reads views, e_2.E().j(), or the backend's drafts, renders, publishes and log.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lzx.starrysky.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;
import cn.welretix.common.model.LyricItemsResponse;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.ClassicMusicActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.ui.lrcview.LrcView;

/** J10 controls on an untitled song: play/pause, seek from a lyric line, the title rule, 1 to 2 arrange styles, a new melody. */
@RunWith(RobolectricTestRunner.class)
public class ClassicMusicTuneTest {
    @Test
    public void untitledSongIsPlayedRestyledAndRegenerated() {
        AppHost.signIn("13800000811");
        BackendServer backend = AppHost.backend();
        List<DataSource> played = new ArrayList<>();
        // Every data source the shadow player is asked to load is appended in order and reported
        // as 80000 ms long with no preparation delay, so the list's last entry is always the most
        // recently loaded track.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(80000, 0);
        });
        ClassicMusicActivity music = open();
        // open() creates exactly one draft, so the first value of the drafts map is the one on
        // screen; its lastRid changes with every new render.
        BackendServer.Draft draft = backend.drafts.values().iterator().next();
        // the newest render's mix plays
        BooleanSupplier mixPlays = () -> e_2.E().j() && draft.lastRid != null
                && DataSource.toDataSource(backend.renders.get(draft.lastRid).mixUrl).equals(played.get(played.size() - 1));
        // Renders finish asynchronously, so the test polls for up to 60 s; mixPlays re-reads
        // draft.lastRid on each call and so follows a render that replaced the first.
        AppHost.waitUntil(mixPlays, 60000);
        // The first render is kept so its rid and melodySeed can be compared after the restyle and
        // the re-render.
        BackendServer.Render first = backend.renders.get(draft.lastRid);

        View play = music.findViewById(R.id.btn_music_play);
        // From the playing state, one click makes e_2.E().j() false and the next makes it true
        // again.
        play.performClick();
        assertFalse(e_2.E().j());
        play.performClick();
        assertTrue(e_2.E().j());
        // drag the lyrics up, then tap the play mark: the song goes to the line in the middle
        SeekBar seekBar = music.findViewById(R.id.seekbar);
        // Progress is in milliseconds of song time, as the 59600 check below shows; the tap must
        // move it more than 5000 past this value.
        int before = seekBar.getProgress();
        LrcView lrc = music.findViewById(R.id.lyric_view);
        // Offsets are scaled by density so the drag covers the same distance in dp on whatever
        // screen the runner sets up.
        float w = lrc.getWidth(), h = lrc.getHeight(), dp = lrc.getResources().getDisplayMetrics().density;
        // Down at the centre, moves to 150 dp and then 300 dp above it, and the up at the same
        // spot 1.8 s after the last move, so no further movement is reported at release.
        touch(lrc, new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP},
                new long[] {0, 100, 200, 2000}, w / 2, h / 2, 0, -150 * dp, -300 * dp, -300 * dp);
        // Lets the lyric view settle after the drag before the tap.
        AppHost.idle(500);
        // A 50 ms tap 26 dp from the right edge at mid height.
        touch(lrc, new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}, new long[] {0, 50}, w - 26 * dp, h / 2, 0, 0);
        AppHost.idle(300);
        assertTrue(seekBar.getProgress() > before + 5000);
        // dragging the bar to 59.6 s shows a whole minute, then plays from there
        TextView now = music.findViewById(R.id.tv_music_time_current);
        // 59600 ms must show as 01:00, not 00:59, so the label rounds to the nearest second while
        // the bar is being dragged.
        seekBar.setProgress(59600);
        assertEquals("01:00", now.getText().toString());
        // The shadow exposes the seek bar's listener, so the end of a drag is sent without touch
        // events; afterwards the label must still read 01:00 and the progress must not fall back
        // below 59600.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        AppHost.idle(200);
        assertEquals("01:00", now.getText().toString());
        assertTrue(seekBar.getProgress() >= 59600);

        // no title: publishing asks for one, and an empty one is refused
        int toasts = ShadowToast.shownToastCount();
        click(music, "发布");
        Dialog name = AppHost.dialog();
        // Publishing with no title shows one toast and opens the name dialog.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        name.findViewById(R.id.dlg_lyrics_create_ok).performClick();
        // Confirming an empty name adds a second toast and leaves the dialog open.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(name.isShowing());
        name.findViewById(R.id.dlg_lyrics_create_cancel).performClick();
        // After cancel, the backend must have no publish, and its request log must have no line
        // containing updatename.
        assertTrue(backend.publishes.isEmpty());
        assertFalse(backend.log.stream().anyMatch(l -> l.contains("updatename")));

        // a tap on the label, a new style and a new melody each fetch the song's fonts once
        LongSupplier fonts = () -> backend.log.stream().filter(l -> l.contains("xiaobing/fonts")).count();
        long fonts0 = fonts.getAsLong();
        click(music, "原曲");
        // Tapping 原曲 starts playback again, detected on the same flag as the play button.
        AppHost.waitUntil(e_2.E()::j, 20000);

        // the current style is chosen; it cannot be dropped alone, and a third is refused
        click(music, "编曲风格");
        // The picker is built only after its data arrives, so both the dialog and its tag list are
        // polled for.
        AppHost.waitUntil(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.rv_dig_lyric_tag) != null, 20000);
        RecyclerView list = AppHost.dialog().findViewById(R.id.rv_dig_lyric_tag);
        ClassicMusicActivity.TagAdapter adapter = (ClassicMusicActivity.TagAdapter) list.getAdapter();
        // On opening, only the draft's current style is selected.
        assertEquals(Set.of("流行"), names(adapter));
        // Positions 0, 5 and 6 are clicked in turn with a short idle after each; the set
        // afterwards holds exactly two names.
        for (int i : new int[] {0, 5, 6}) {
            list.getChildAt(i).performClick();
            AppHost.idle(100);
        }
        assertEquals(Set.of("流行", "钢琴"), names(adapter));
        AppHost.dialog().findViewById(R.id.dlg_lyrics_create_ok).performClick();
        // Confirming starts a new render: wait until lastRid differs from the first render's rid
        // and that render's mix is the last source played.
        AppHost.waitUntil(() -> !first.rid.equals(draft.lastRid) && mixPlays.getAsBoolean(), 60000);
        String styled = draft.lastRid;
        // The server's draft now carries both arrange styles, yet the render keeps the first
        // melodySeed, so restyling reuses the melody.
        assertEquals(Set.of("流行", "钢琴"), Set.copyOf(draft.arrange_tag_names));
        assertEquals(first.melodySeed, backend.renders.get(draft.lastRid).melodySeed);

        click(music, "刷新编曲");
        // The render from 刷新编曲 must also get a new rid, and the seed check after it shows it keeps
        // the first melody.
        AppHost.waitUntil(() -> !styled.equals(draft.lastRid) && mixPlays.getAsBoolean(), 60000);
        assertEquals(first.melodySeed, backend.renders.get(draft.lastRid).melodySeed);
        // Font requests may arrive after the render, so wait for the third one, then assert that
        // no fourth was made.
        AppHost.waitUntil(() -> fonts.getAsLong() >= fonts0 + 3, 20000);
        assertEquals(fonts0 + 3, fonts.getAsLong());
    }

    /** Opens the song screen with the extras the editor sends, for an untitled draft the stand-in filled with sample lines. */
    private static ClassicMusicActivity open() {
        // The draft is created through the app's own API client, blocking for the reply, and the
        // lid comes back in an untyped map.
        Map<?, ?> created = (Map<?, ?>) RetrofitClient.getApiService().createLyric(new TemplateRequest("", 1, "s1", "流行", "a1", 1, 0, 0)).blockingFirst().getData();
        JsonObject query = new JsonObject();
        query.addProperty("lid", (String) created.get("lid"));
        LyricItemsResponse info = RetrofitClient.getApiService().getLyricInfo(query).blockingFirst().getData();
        // The lid goes under the empty-string key and lyricTitle is empty, which is what makes
        // publishing ask for a name.
        ARouter.getInstance().build("/Post/MusicPlay/Classic").withInt("bpm", info.bpm).withString("", info.lid)
                .withString("tagTitle", info.tagTitle).withString("lyricTitle", "")
                .withParcelableArrayList("paragraphPagerArrList", new ArrayList<>(info.lyricMode.paragraphArr))
                .withStringArrayList("arrangeTagNames", new ArrayList<>(info.arrangeTagNames)).navigation();
        return AppHost.follow();
    }

    /**
     * Reduces the selected tags to a set of names so that comparisons ignore order and the tag
     * objects themselves.
     */
    private static Set<String> names(ClassicMusicActivity.TagAdapter adapter) {
        return adapter.getSelectedTags().stream().map(tag -> tag.name).collect(Collectors.toSet());
    }

    /** One gesture: each action at its time after the down, moved up or down from (x, y). */
    private static void touch(View view, int[] actions, long[] times, float x, float y, float... dy) {
        // Every event shares one down time and is stamped at down plus its offset, as MotionEvent
        // expects within a single gesture; actions, times and dy must have the same length.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + times[i], actions[i], x, y + dy[i], 0));
    }

    /**
     * findViewsWithText also returns views whose text only contains the search string, so an exact
     * match is filtered for; orElseThrow fails the test if there is none.
     */
    private static void click(ClassicMusicActivity music, String text) {
        ArrayList<View> found = new ArrayList<>();
        music.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(text)).findFirst().orElseThrow().performClick();
    }
}
