/*
 * Opens the song screen for one draft five times, each under a different failure, and checks how
 * the screen responds. The draft's paragraphs are fetched once: the first open sees blank lines,
 * and later opens see lines filled to their rules. Between opens the test removes backend state
 * (LRCs, a render's output file, a render) or makes the media player unable to play, then waits
 * until no dialog shows. rendered() polls the draft's lastRid on the test thread, so each step
 * acts on the render its own open produced. The last step counts threads named after the activity
 * to check that leaving the screen ends its worker.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lzx.starrysky.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.LongSupplier;

import backend.BackendServer;
import cn.welretix.common.model.LyricItemsResponse;
import cn.welretix.common.model.LyricParagraphArrBean;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.ClassicMusicActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricTextUtils;

/** J10 failures: no lines to sing closes the screen, a missing LRC shows the plain text, a track that fails its check stops the wait. */
@RunWith(RobolectricTestRunner.class)
public class ClassicMusicErrorTest {
    /**
     * Lines are cut from this string: line i takes the characters from index i, as many as the
     * first number in its pattern entry.
     */
    private static final String HAN = "春风吹过山岗我在等你回家看那星光落在海上";

    @Test
    public void songScreenCopesWithFailures() throws InterruptedException {
        AppHost.signIn("13800000812");
        BackendServer backend = AppHost.backend();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(80000, 0));
        // The create response data arrives as a raw map, from which lid is read.
        Map<?, ?> created = (Map<?, ?>) RetrofitClient.getApiService().createLyric(new TemplateRequest("我的歌", 1, "s1", "流行", "a1", 0, 0, 0)).blockingFirst().getData();
        String lid = (String) created.get("lid");
        JsonObject query = new JsonObject();
        query.addProperty("lid", lid);
        LyricItemsResponse info = RetrofitClient.getApiService().getLyricInfo(query).blockingFirst().getData();
        // A mutable copy, passed to each open as a parcelable list and filled with lines after the
        // first open.
        ArrayList<LyricParagraphArrBean> paragraphs = new ArrayList<>(info.lyricMode.paragraphArr);

        // blank lines: the stand-in has nothing to sing, the screen toasts and closes
        int toasts = ShadowToast.shownToastCount();
        ClassicMusicActivity blank = open(lid, info, paragraphs);
        AppHost.waitUntil(blank::isFinishing, 30000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Blank lines lead to no render request.
        assertTrue(backend.renders.isEmpty());

        for (LyricParagraphArrBean p : paragraphs)
            for (int i = 0; i < p.getPattern().size(); i++)
                p.getSeqArr().get(i).setLyric(HAN.substring(i, i + Integer.parseInt(p.getPattern().get(i).split(";")[0])));
        // no LRC for the song: the plain lines show
        ClassicMusicActivity plain = open(lid, info, paragraphs);
        // rendered(null) waits for the first render; clearing backend.lrcs then leaves no LRC for
        // the screen to fetch for it.
        BackendServer.Render render = rendered(backend, null);
        backend.lrcs.clear();
        AppHost.waitUntil(() -> e_2.E().j() && plain.findViewById(R.id.tv_lyric_empty).getVisibility() == View.VISIBLE, 60000);
        // The fallback text equals LyricTextUtils.joinLyrics over the same paragraphs.
        assertEquals(LyricTextUtils.joinLyrics(paragraphs), ((TextView) plain.findViewById(R.id.tv_lyric_empty)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.lyric_view).getVisibility());
        plain.onClickBack(null);
        assertFalse(e_2.E().j());

        // the sung track is gone when its status is asked: the wait ends, nothing is mixed or played
        ClassicMusicActivity failed = open(lid, info, paragraphs);
        // Waits for a render newer than the previous one, then deletes its output file before the
        // screen checks the status.
        BackendServer.Render next = rendered(backend, render.rid);
        backend.files.remove("files/render/" + next.rid + "-out.mp3");
        // tracks is private and read by reflection; the step ends once no dialog shows and one
        // track is held.
        AppHost.waitUntil(() -> AppHost.dialog() == null && tracks(failed).size() == 1, 30000);
        // The log still holds a single playmix entry, so this open requested no mix.
        assertEquals(1, backend.log.stream().filter(l -> l.contains("playmix")).count());
        assertTrue(next.mixUrl.isEmpty());
        assertFalse(e_2.E().j());
        assertFalse(failed.isFinishing());

        // the stand-in loses the render before mixing: the wait ends with a toast
        int before = ShadowToast.shownToastCount();
        open(lid, info, paragraphs);
        // The new render is removed as soon as it appears in backend.renders.
        backend.renders.remove(rendered(backend, next.rid).rid);
        AppHost.waitUntil(() -> AppHost.dialog() == null, 20000);
        assertEquals(before + 1, ShadowToast.shownToastCount());

        // the mix cannot be played: the wait ends and the play icon shows
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
        ClassicMusicActivity mute = open(lid, info, paragraphs);
        AppHost.waitUntil(() -> AppHost.dialog() == null, 20000);
        // The render did get a mix url; only playing it failed.
        assertFalse(backend.renders.get(backend.drafts.get(lid).lastRid).mixUrl.isEmpty());
        assertEquals(2131558420, AppHost.icon(mute, R.id.btn_music_play));

        // leaving the screen ends its worker thread
        LongSupplier workers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ClassicMusicActivity")).count();
        long alive = workers.getAsLong();
        // bringUp returns a controller, so this instance can be driven through pause, stop and
        // destroy.
        ActivityController<ClassicMusicActivity> left = AppHost.bringUp(mute.getIntent());
        left.get().onClickBack(null);
        left.pause().stop().destroy();
        AppHost.waitUntil(() -> workers.getAsLong() == alive, 5000);
    }

    private static java.util.List<?> tracks(ClassicMusicActivity music) {
        try {
            java.lang.reflect.Field f = ClassicMusicActivity.class.getDeclaredField("tracks");
            f.setAccessible(true);
            return (java.util.List<?>) f.get(music);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ClassicMusicActivity open(String lid, LyricItemsResponse info, ArrayList<LyricParagraphArrBean> paragraphs) {
        ARouter.getInstance().build("/Post/MusicPlay/Classic").withInt("bpm", info.bpm).withString("", lid)
                .withString("tagTitle", info.tagTitle).withString("lyricTitle", info.lyricTitle)
                .withParcelableArrayList("paragraphPagerArrList", paragraphs)
                .withStringArrayList("arrangeTagNames", new ArrayList<>(info.arrangeTagNames)).navigation();
        return AppHost.follow();
    }

    /** Waits, without running the app's main thread, until the stand-in has made a render after the given one. */
    private static BackendServer.Render rendered(BackendServer backend, String after) throws InterruptedException {
        // 60 s deadline; the assert fails the test once it passes.
        long end = System.currentTimeMillis() + 60000;
        // Loops while the only draft has no render or its latest is still `after`; it sleeps
        // rather than idling, so the app's main looper does not run.
        while (backend.drafts.values().iterator().next().lastRid == null || backend.drafts.values().iterator().next().lastRid.equals(after)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return backend.renders.get(backend.drafts.values().iterator().next().lastRid);
    }
}
