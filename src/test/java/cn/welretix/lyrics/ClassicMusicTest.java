/*
 * Runs the full path from a filled-in draft to a published song. writtenDraft fills and saves the
 * draft through the API, then the editor opens it and Next starts the song screen, which has the
 * backend render and mix the lines. The test checks the played source, the LRC lines and the seek
 * bar ticks, reading private fields by reflection. It also checks that a title edit reaches both
 * the backend and the editor, and that publishing finishes both screens and starts the publish
 * page with the new pid. The media info provider records every source given to the player, so the
 * last entry of played is the most recent one.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.hjq.permissions.Permission;
import com.lzx.starrysky.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LyricItemsResponse;
import cn.welretix.common.model.LyricParagraphArrBean;
import cn.welretix.common.model.request.LyricUpdateRequest;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.ClassicMusicActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.ui.lrcview.LrcLine;
import cn.welretix.ui.widget.TickSeekBar;

/** J10: a written draft, Next in the editor, the song made from its lines plays with timed lyrics, is renamed and published. */
@RunWith(RobolectricTestRunner.class)
public class ClassicMusicTest {
    private static final String HAN = "春风吹过山岗我在等你回家看那星光落在海上";

    @Test
    public void writtenDraftBecomesASongThatPlaysWithItsLyricsAndIsPublished() {
        AppHost.signIn("13800000810");
        BackendServer backend = AppHost.backend();
        // Every data source handed to the player is appended here in order.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(80000, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.a);
        List<String> lines = new ArrayList<>();
        String lid = writtenDraft(lines);
        // Read from the stored draft before the editor opens, for comparison with the render's
        // bpm.
        int bpm = backend.drafts.get(lid).bpm;

        ARouter.getInstance().build("/Post/Classic").withString("", lid).navigation();
        ClassicActivity editor = AppHost.follow();
        // The editor must have no dialog showing before Next is clicked.
        AppHost.waitUntil(() -> AppHost.dialog() == null, 20000);
        editor.findViewById(R.id.btn_next).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        ClassicMusicActivity music = AppHost.follow();
        AppHost.waitUntil(() -> e_2.E().j() && backend.renders.size() == 1, 60000);

        // the stand-in sang the draft's lines at the draft's bpm (the save sent none), and the mix plays
        BackendServer.Render render = backend.renders.values().iterator().next();
        assertEquals(bpm, render.bpm);
        // DataSource.toDataSource wraps the url as the player received it, so equality shows the
        // mix url was the last source given.
        assertEquals(DataSource.toDataSource(render.mixUrl), played.get(played.size() - 1));
        AppHost.waitUntil(() -> lrc(music).size() > 4, 20000);
        List<String> shown = new ArrayList<>();
        // The first four LRC lines are credits built from the user's name and fixed labels; the
        // draft's lines follow in their saved order.
        for (LrcLine line : lrc(music)) shown.add(line.getText());
        assertEquals(List.of("作者：" + UserCenter.getInstance().getUserName(), "编曲：写首好歌", "作曲：写首好歌", "演唱：默认"), shown.subList(0, 4));
        assertEquals(lines, shown.subList(4, shown.size()));
        // Index 4 is the first sung line, and it starts after time zero.
        assertTrue(lrc(music).get(4).getTime() > 0);
        List<TickSeekBar.Tick> ticks = field(music.findViewById(R.id.seekbar), TickSeekBar.class, "ticks");
        assertEquals(render.key_nodes.size(), ticks.size());
        // Key node start times are multiplied by 1000 for tick positions: a start of 1.5 gives
        // 1500.
        assertEquals(render.key_nodes.get(1).start * 1000f, ticks.get(1).getPosition(), 0.01f);
        // the editor locked every line
        for (LyricParagraphArrBean p : ClassicMusicTest.<List<LyricParagraphArrBean>>field(editor, ClassicActivity.class, "paragraphs"))
            for (LyricParagraphArrBean.SeqArrBean s : p.getSeqArr()) assertTrue(s.isLock());

        // click matches by prefix, so a leading part of a label is enough to hit the full text.
        click(music, "编曲满意后");
        assertTrue(GuideFlags.isGuideShown("classic_publish"));
        click(music, "原曲");
        // This tap switches the source to the render's arrange_mp3_url.
        AppHost.waitUntil(e_2.E()::j, 20000);
        assertEquals(DataSource.toDataSource(render.arrange_mp3_url), played.get(played.size() - 1));

        // The title tap opens a dialog whose title field and OK button rename the draft; the new
        // title then shows in the backend and in the editor's title view.
        music.findViewById(R.id.tv_fragment_title).performClick();
        ((EditText) AppHost.dialog().findViewById(R.id.title)).setText("山岗");
        AppHost.dialog().findViewById(R.id.dlg_lyrics_create_ok).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 20000);
        assertEquals("山岗", backend.drafts.get(lid).lyricTitle);
        assertEquals("山岗", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        click(music, "发布");
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        // The only publish record; its url is the mix url, and its duration is the 80000 ms every
        // source reports.
        BackendServer.Publish publish = backend.publishes.values().iterator().next();
        assertEquals(render.mixUrl, publish.url);
        assertEquals(80000, publish.music_duration);
        // peek leaves the intent queued, so follow() can still bring up the publish screen.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(publish.pid, open.getStringExtra("pid"));
        // The empty-string extra carries the draft id.
        assertEquals(lid, open.getStringExtra(""));
        assertTrue(editor.isFinishing() && music.isFinishing());
        MusicPublishActivity opened = AppHost.follow();
        assertFalse(opened.isFinishing());
    }

    /** A draft made and filled in through the app's API, each line as long as its rule allows at least. */
    private static String writtenDraft(List<String> lines) {
        Map<?, ?> created = (Map<?, ?>) RetrofitClient.getApiService().createLyric(new TemplateRequest("我的歌", 1, "s1", "流行", "a1", 0, 0, 0)).blockingFirst().getData();
        String lid = (String) created.get("lid");
        JsonObject query = new JsonObject();
        query.addProperty("lid", lid);
        LyricItemsResponse info = RetrofitClient.getApiService().getLyricInfo(query).blockingFirst().getData();
        for (LyricParagraphArrBean p : info.lyricMode.paragraphArr)
            for (int i = 0; i < p.getPattern().size(); i++) {
                // Same slicing as in ClassicMusicErrorTest: line i takes the characters from index
                // i, as many as the first number of its pattern entry.
                p.getSeqArr().get(i).setLyric(HAN.substring(i, i + Integer.parseInt(p.getPattern().get(i).split(";")[0])));
                lines.add(p.getSeqArr().get(i).getLyric());
            }
        // One save sends every filled paragraph with the title and the bpm from the fetched info.
        RetrofitClient.getApiService().saveLyric(new LyricUpdateRequest(lid, "", "我的歌", info.bpm, info.lyricMode.paragraphArr)).blockingFirst();
        return lid;
    }

    private static List<LrcLine> lrc(ClassicMusicActivity music) {
        // LrcView's private lines list.
        return field(music.findViewById(R.id.lyric_view), cn.welretix.ui.lrcview.LrcView.class, "lines");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(ClassicMusicActivity music, String text) {
        ArrayList<View> found = new ArrayList<>();
        music.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains the label, ignoring case; the
        // filter keeps views whose text starts with it, each found view must be a TextView, and
        // orElseThrow fails when none match.
        found.stream().filter(v -> ((TextView) v).getText().toString().startsWith(text)).findFirst().orElseThrow().performClick();
    }
}
