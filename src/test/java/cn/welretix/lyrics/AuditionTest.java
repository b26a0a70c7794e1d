/*
 * Creates one draft, opens it in the editor and walks the audition and lock flow on its first
 * paragraph, checking UI toasts, the backend request log and the stored draft. Line play must save
 * before it plays; this is checked by comparing the positions of two POST entries logged after the
 * click. The paragraph audition is waited on through the adapter's data until the paragraph has a
 * url. Finally an edit to the second line triggers a save, and the stored JSON shows which locks
 * and urls survived it.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzx.starrysky.StarrySky;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.welretix.common.model.LyricParagraphArrBean;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.host.AppHost;

/**
 * J9 from the app's start: a line can be locked only once auditioned; auditioning saves and then
 * plays the line; the paragraph is auditioned and locked whole; an edit of another length unlocks
 * its line and paragraph; locks and urls travel with the next save.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditionTest {
    @Test
    @SuppressWarnings("unchecked")
    public void auditionsLocksAndSavesLinesAndParagraphs() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppHost.signIn("13800000009");
        KvStore.getInstance().getStore().putBoolean("is_jump_guide", true);
        RetrofitClient.getApiService().createLyric(new TemplateRequest("", -1, "s3", "摇滚", "a3", 1, 2, 0)).blockingFirst();
        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        ClassicActivity editor = AppHost.openFirstDraft(2);
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);

        // Locking before any audition is refused.
        row(paragraphs, 0, 0).findViewById(R.id.iv_lock).performClick();
        assertEquals("请先进行试听", AppHost.toast());
        List<String> log = AppHost.backend().log;
        // Only log entries appended after this index belong to the play click.
        int before = log.size();
        row(paragraphs, 0, 0).findViewById(R.id.iv_play).performClick();
        AppHost.waitUntil(() -> StarrySky.E().j(), 20000);
        List<String> calls;
        // The copy is taken while holding the log's monitor, so an append during subList cannot
        // disturb it.
        synchronized (log) {
            calls = new ArrayList<>(log.subList(before, log.size()));
        }
        int save = calls.indexOf("POST /rhyme/lyric/save -> 0");
        // indexOf returns -1 for an absent entry, so a missing save fails on save >= 0, and a save
        // logged after fragmentplay fails the comparison.
        assertTrue(save >= 0 && save < calls.indexOf("POST /rhyme/lyric/fragmentplay -> 0"));
        row(paragraphs, 0, 0).findViewById(R.id.iv_lock).performClick();
        assertEquals("本句已锁定", AppHost.toast());

        paragraphs.getChildAt(0).findViewById(R.id.rl_play).performClick();
        // The paragraph bean's url stays empty until the paragraph audition returns one.
        LyricParagraphArrBean first = ((BaseQuickAdapter<LyricParagraphArrBean, ?>) paragraphs.getAdapter()).getData().get(0);
        AppHost.waitUntil(() -> !first.getItemParagraphurl().isEmpty(), 20000);
        assertTrue(StarrySky.E().j());
        paragraphs.getChildAt(0).findViewById(R.id.tv_lock).performClick();
        assertEquals("本段已锁定", AppHost.toast());
        AppHost.idle(100);

        EditText l1 = row(paragraphs, 0, 1).findViewById(R.id.et_lyric);
        l1.requestFocus();
        // Removing the first character changes the line's length; the wait ends once the backend's
        // stored lyric has the edited text as its second line.
        l1.getText().delete(0, 1);
        AppHost.waitUntil(() -> d.lyric.split("\n")[1].equals(l1.getText().toString()), 15000);
        JsonObject saved = d.lyric_mode.getAsJsonArray("paragraphArr").get(0).getAsJsonObject();
        JsonArray lines = saved.getAsJsonArray("seqArr");
        assertTrue(lines.get(0).getAsJsonObject().get("lock").getAsBoolean());
        assertTrue(lines.get(0).getAsJsonObject().get("lyricurl").getAsString().endsWith(".mp3"));
        assertFalse(lines.get(1).getAsJsonObject().get("lock").getAsBoolean());
        assertEquals("", lines.get(1).getAsJsonObject().get("lyricurl").getAsString());
        assertTrue(lines.get(2).getAsJsonObject().get("lock").getAsBoolean());
        assertFalse(saved.get("itemParagraphlock").getAsBoolean());
        assertEquals("", saved.get("itemParagraphurl").getAsString());
    }

    private static View row(RecyclerView paragraphs, int p, int l) {
        // The line rows sit in a nested RecyclerView inside each paragraph row.
        RecyclerView lines = paragraphs.getChildAt(p).findViewById(R.id.recycler_lyrics);
        return lines.getChildAt(l);
    }
}
