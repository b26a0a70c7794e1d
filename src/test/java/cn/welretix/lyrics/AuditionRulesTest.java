/*
 * Seeds a fresh two-paragraph draft in the backend with chosen lines, opens it in the editor
 * through the router, and taps lock and play controls to check the toast for each refusal. The tap
 * helper clicks, asserts the latest toast and idles, so each check reads only its own message.
 * Seeding writes straight into the stored draft's lyric_mode JSON before the editor loads it.
 * Marking the draft deleted afterwards makes the play requests fail.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.host.AppHost;

/**
 * J9 rules: a line outside its rule is neither played nor locked; a paragraph with a blank line
 * or a bad line is not played; a paragraph not auditioned is not locked; unlocking needs nothing;
 * an edit back to the length held on focus restores the lock; failed requests say so.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditionRulesTest {

    @Test
    public void refusesBadLinesAndParagraphsAndReportsFailures() {
        // Every media source reports a 2000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppHost.signIn("13800000039");
        KvStore.getInstance().getStore().putBoolean("is_jump_guide", true);
        RetrofitClient.getApiService().createLyric(new TemplateRequest("", -1, "s3", "摇滚", "a3", 1, 2, 0)).blockingFirst();
        // The draft created just above is the only one in the backend, so the first value is it.
        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        String url = AppHost.backend().baseUrl() + "files/render/x.mp3";
        seed(d, 0, 0, "晚风", false, url);
        seed(d, 0, 1, null, true, url);
        seed(d, 0, 2, null, true, url);
        seed(d, 1, 2, "", false, "");
        // The empty-string extra carries the draft id.
        ARouter.getInstance().build("/Post/Classic").withString("", d.lid).navigation();
        ClassicActivity editor = AppHost.follow();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        // Rows are later found by child index, so both paragraph rows must be laid out first.
        AppHost.waitUntil(() -> paragraphs.getChildCount() == 2, 20000);

        tap(paragraphs, 0, 0, R.id.iv_lock, "请输入正确的规则");
        tap(paragraphs, 0, 0, R.id.iv_play, "第1段第1行字数不符合要求");
        // A line index of -1 targets the paragraph row itself, for its rl_play and tv_lock
        // controls.
        tap(paragraphs, 0, -1, R.id.rl_play, "第1行规则不正确哦");
        tap(paragraphs, 1, -1, R.id.rl_play, "请将当前段落歌词进行完善");
        tap(paragraphs, 1, -1, R.id.tv_lock, "请先进行试听");
        tap(paragraphs, 0, 1, R.id.iv_lock, "本句已取消锁定");

        EditText l2 = row(paragraphs, 0, 2).findViewById(R.id.et_lyric);
        // Focus records the line's length: deleting one character gives a different length and
        // drops the lock, and appending the same character back restores the recorded length and
        // the lock.
        l2.requestFocus();
        String last = l2.getText().subSequence(l2.length() - 1, l2.length()).toString();
        l2.getText().delete(l2.length() - 1, l2.length());
        tap(paragraphs, 0, 2, R.id.iv_lock, "请先进行试听");
        l2.getText().append(last);
        tap(paragraphs, 0, 2, R.id.iv_lock, "本句已取消锁定");

        EditText l0 = row(paragraphs, 0, 0).findViewById(R.id.et_lyric);
        l0.requestFocus();
        l0.getText().append("吹来");
        // The edited line now has no lock, and the draft is marked deleted in the backend, so line
        // play and paragraph play each end in their own failure toast.
        d.deleted = true;
        row(paragraphs, 0, 0).findViewById(R.id.iv_play).performClick();
        AppHost.waitUntil(() -> "播放失败".equals(AppHost.toast()), 20000);
        paragraphs.getChildAt(0).findViewById(R.id.rl_play).performClick();
        AppHost.waitUntil(() -> "获取失败".equals(AppHost.toast()), 20000);
    }

    private static void tap(RecyclerView paragraphs, int p, int l, int id, String toast) {
        (l < 0 ? paragraphs.getChildAt(p) : row(paragraphs, p, l)).findViewById(id).performClick();
        assertEquals(toast, AppHost.toast());
        AppHost.idle(100);
    }

    private static void seed(BackendServer.Draft d, int p, int l, String lyric, boolean lock, String url) {
        // Navigates lyric_mode.paragraphArr[p].seqArr[l]; a null lyric keeps the template's text,
        // while lock and lyricurl are always overwritten.
        JsonObject line = d.lyric_mode.getAsJsonArray("paragraphArr").get(p).getAsJsonObject()
                .getAsJsonArray("seqArr").get(l).getAsJsonObject();
        if (lyric != null) {
            line.addProperty("lyric", lyric);
        }
        line.addProperty("lock", lock);
        line.addProperty("lyricurl", url);
    }

    private static View row(RecyclerView paragraphs, int p, int l) {
        // p and l must fall within the children laid out, or getChildAt returns null.
        return ((RecyclerView) paragraphs.getChildAt(p).findViewById(R.id.recycler_lyrics)).getChildAt(l);
    }
}
