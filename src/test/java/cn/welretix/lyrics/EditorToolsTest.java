/*
 * Exercises ClassicActivity's tools against the in-process backend. One draft is created through
 * the API, and then the stored Draft object is edited directly so the server answers without a
 * title, as deleted, or as present again. The test first routes to an unknown lid and checks that
 * the editor closes with a toast and sends no further requests. open waits for a given paragraph
 * count, and topWindow returns the newest root view, which is where the BPM and preview popups
 * appear.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.host.AppHost;

/**
 * J8 tools: the BPM slider spans the draft's range and its value goes with the save on leaving;
 * preview and help show the draft and the steps; refresh replaces the paragraphs (or says it
 * failed); leaving a blank draft deletes it; a draft that does not load closes the editor
 * without a save or delete.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Test
    public void bpmPreviewHelpRefreshLeaveAndLoadFailure() throws InterruptedException {
        AppHost.signIn("13800000048");
        KvStore.getInstance().getStore().putBoolean("is_jump_guide", true);
        RetrofitClient.getApiService().createLyric(new TemplateRequest("", -1, "s1", "流行", "a1", 1, 0, 0)).blockingFirst();
        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        // The first lyric of the first paragraph, used later to check the preview text.
        String firstLine = d.lyric_mode.getAsJsonArray("paragraphArr").get(0).getAsJsonObject()
                .getAsJsonArray("seqArr").get(0).getAsJsonObject().get("lyric").getAsString();
        List<String> log = AppHost.backend().log;
        // The lid goes under the empty key, and no-such-lid is not in the backend.
        ARouter.getInstance().build("/Post/Classic").withString("", "no-such-lid").navigation();
        ClassicActivity missing = AppHost.follow();
        AppHost.waitUntil(() -> "获取歌词失败，请重试".equals(AppHost.toast()), 10000);
        assertTrue(missing.isFinishing());
        // The log size is taken as a snapshot, then scheduled work runs for 6 s of looper time and
        // 300 ms of real time; no new request may appear, so a failed load sends neither a save
        // nor a delete.
        int calls = log.size();
        AppHost.idle(6000);
        Thread.sleep(300);
        assertEquals(calls, log.size());

        d.lyricTitle = null; // the server sends no title
        // This draft is expected to show four paragraph rows.
        ClassicActivity editor = open(d.lid, 4);

        // The toolbar's BPM text is the draft's 100, and its slider runs from 70 to 130, that is
        // 30 either side.
        AppHost.click(editor, "100");
        View bpm = topWindow();
        SeekBar seek = bpm.findViewById(R.id.seekbar);
        assertEquals(70, seek.getMin());
        assertEquals(130, seek.getMax());
        assertEquals(100, seek.getProgress());
        // Moving the slider updates the popup label and the toolbar at once, well before anything
        // is saved.
        seek.setProgress(120);
        assertEquals("120", ((TextView) bpm.findViewById(R.id.bpm)).getText().toString());
        assertEquals("120", ((TextView) editor.findViewById(R.id.tv_bpm)).getText().toString());

        AppHost.click(editor, "预览");
        View preview = topWindow();
        // With no title the preview shows 未命名, and its content starts with the first paragraph's
        // heading, a blank line, then that paragraph's first lyric.
        assertEquals("未命名", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        String content = ((TextView) preview.findViewById(R.id.content)).getText().toString();
        assertTrue(content.startsWith("主歌第1段\n\n" + firstLine + "\n\n"));
        // The name button shows the 未命名 placeholder, but the edit dialog opens empty, so the
        // placeholder is never taken as a title.
        AppHost.click(editor, "歌名：未命名");
        assertEquals("", ((TextView) AppHost.dialog().findViewById(R.id.et_content)).getText().toString());
        AppHost.dialog().findViewById(R.id.tv_cancel).performClick();

        AppHost.click(editor, "说明");
        RecyclerView steps = AppHost.dialog().findViewById(R.id.recycler_description);
        AppHost.idle(100);
        // A short idle lets the list lay out before its three step rows are counted.
        assertEquals(3, steps.getChildCount());
        AppHost.dialog().findViewById(R.id.tv_action).performClick();
        assertEquals(null, AppHost.dialog());

        AppHost.click(editor, "返回");
        // Leaving saves the slider's 120 to the server's draft, and a draft with lyrics is not
        // deleted.
        AppHost.waitUntil(() -> d.bpm == 120, 10000);
        assertFalse(d.deleted);

        editor = open(d.lid, 4);
        // With the draft marked deleted, the refresh fails on the server and the editor reports it
        // with a toast.
        d.deleted = true;
        AppHost.click(editor, "刷新");
        AppHost.dialog().findViewById(R.id.tv_action).performClick();
        AppHost.waitUntil(() -> "刷新底稿失败，请重试".equals(AppHost.toast()), 10000);
        d.deleted = false;
        AppHost.click(editor, "刷新");
        AppHost.dialog().findViewById(R.id.tv_action).performClick();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        // A successful refresh shows a second verse heading placed before the first chorus
        // heading.
        AppHost.waitUntil(() -> AppHost.texts(paragraphs).contains("主歌第2段")
                && AppHost.texts(paragraphs).indexOf("主歌第2段") < AppHost.texts(paragraphs).indexOf("副歌第1段"), 10000);
        // The refreshed paragraphs count 0字, and leaving such a blank draft deletes it on the
        // server.
        assertEquals("0字", ((TextView) editor.findViewById(R.id.tv_word_count)).getText().toString());
        AppHost.click(editor, "返回");
        AppHost.waitUntil(() -> d.deleted, 10000);
    }

    /**
     * Routes to the editor and waits until the paragraph list has exactly count rows; any other
     * count times out.
     */
    private static ClassicActivity open(String lid, int count) {
        ARouter.getInstance().build("/Post/Classic").withString("", lid).navigation();
        ClassicActivity editor = AppHost.follow();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        AppHost.waitUntil(() -> paragraphs.getChildCount() == count, 20000);
        return editor;
    }

    /**
     * Idles first so a popup just requested is attached, then takes the last root view, which is
     * the most recently added window.
     */
    private static View topWindow() {
        AppHost.idle(100);
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }
}
