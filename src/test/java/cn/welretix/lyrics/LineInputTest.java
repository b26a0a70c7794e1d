package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.ui.widget.FlowLayout;

/**
 * J8 input rules: text that is not Chinese is refused, the clear button empties a line, the first
 * line of a paragraph rhymes with the last line of the one before, back closes the rhyme panel
 * before it leaves, a multi-line paste fills the following lines (Chinese pieces only, each cut to
 * its line's maximum, the lines unlocked), a selection in a full line takes its retyped text, and a
 * failed rhyme search says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LineInputTest {

    @Test
    public void refusesClearsRhymesAndPastesAcrossLines() {
        // The session has to exist before createLyric below, because the draft is made through the
        // signed-in API.
        AppHost.signIn("13800000028");
        // Written to the key-value store before the editor opens, so the editor finds the flag
        // already set when it starts.
        KvStore.getInstance().getStore().putBoolean("is_jump_guide", true);
        RetrofitClient.getApiService().createLyric(new TemplateRequest("", -1, "s1", "流行", "a1", 0, 0, 0)).blockingFirst();
        // Takes the first draft the backend holds; with no earlier drafts, that is the one just
        // created.
        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        JsonObject seeded = line(d, 0, 3);
        seeded.addProperty("lyric", "我们唱着同一首歌");
        seeded.addProperty("lock", true);
        seeded.addProperty("lyricurl", AppHost.backend().baseUrl() + "files/render/x.mp3");
        // The draft id travels under the blank key, which is the extra the editor reads.
        ARouter.getInstance().build("/Post/Classic").withString("", d.lid).navigation();
        ClassicActivity editor = AppHost.follow();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        // The template gives four paragraph rows; the test only goes on once all four are bound.
        AppHost.waitUntil(() -> paragraphs.getChildCount() == 4, 20000);

        EditText l0 = edit(paragraphs, 0, 0);
        l0.requestFocus();
        // Latin letters are dropped on input, so the line stays empty; the Chinese text after it
        // is accepted.
        l0.getText().append("abc");
        assertEquals("", l0.getText().toString());
        l0.getText().append("我们");
        row(paragraphs, 0, 0).findViewById(R.id.iv_clear).performClick();
        assertEquals("", l0.getText().toString());
        assertEquals("(1/4)", ((TextView) paragraphs.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());

        // Focusing the first line of paragraph 1 starts a rhyme lookup keyed on the last line of
        // paragraph 0, which ends in 歌.
        edit(paragraphs, 1, 0).requestFocus();
        View panel = editor.findViewById(R.id.rhyme_layout);
        FlowLayout flow = editor.findViewById(R.id.flow_one);
        AppHost.waitUntil(() -> flow.getChildCount() > 0, 10000);
        assertEquals("快乐", ((TextView) flow.getChildAt(0)).getText().toString()); // rhymes with 歌
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back returns false while it only closes the panel and empties the flow; the screen stays
        // open.
        assertFalse(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, flow.getChildCount());
        assertFalse(editor.isFinishing());

        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        // Two clipboard lines. The Chinese pieces are 风吹过安静的街道啊啊, 窗外的雨 and 你的笑容; the first is cut
        // from 10 to 8 characters.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "风吹过安静的街道啊啊，abc\nwindy 窗外的雨 你的笑容"));
        EditText l2 = edit(paragraphs, 0, 2);
        l2.requestFocus();
        l2.onTextContextMenuItem(android.R.id.paste);
        // Gives the paste time to spread to the following lines before they are read.
        AppHost.idle(100);
        assertEquals("风吹过安静的街道", edit(paragraphs, 0, 2).getText().toString()); // cut to 8
        assertEquals("我们唱着同一首歌", edit(paragraphs, 0, 3).getText().toString()); // 窗外的雨 appended, cut to 8
        assertEquals("你的笑容", edit(paragraphs, 1, 0).getText().toString());
        assertEquals("", edit(paragraphs, 1, 1).getText().toString());
        // 8 + 8 + 4 = 20: two full lines in paragraph 0 plus 你的笑容 in paragraph 1.
        assertEquals("20字", ((TextView) editor.findViewById(R.id.tv_word_count)).getText().toString());
        // Replaces 街道 at positions 6 to 8 of an eight-character line; the result stays at the
        // maximum of 8.
        edit(paragraphs, 0, 2).getText().replace(6, 8, "小巷"); // a full line: the selection is retyped
        assertEquals("风吹过安静的小巷", edit(paragraphs, 0, 2).getText().toString());
        // Waits until the app has saved the pasted text back to the server's draft.
        AppHost.waitUntil(() -> d.lyric.contains("你的笑容"), 15000);
        assertFalse(line(d, 0, 3).get("lock").getAsBoolean());

        // With the backend down, the rhyme query that the next focus starts fails and shows the
        // toast.
        AppHost.backend().stop();
        edit(paragraphs, 1, 1).requestFocus();
        AppHost.waitUntil(() -> "查询失败".equals(AppHost.toast()), 20000);
    }

    /**
     * Returns the live element at paragraphArr[p].seqArr[l], so writes to it change the backend's
     * draft.
     */
    private static JsonObject line(BackendServer.Draft d, int p, int l) {
        return d.lyric_mode.getAsJsonArray("paragraphArr").get(p).getAsJsonObject()
                .getAsJsonArray("seqArr").get(l).getAsJsonObject();
    }

    /**
     * Child index stands for list position only while every row is laid out, which holds for these
     * short lists.
     */
    private static View row(RecyclerView paragraphs, int p, int l) {
        return ((RecyclerView) paragraphs.getChildAt(p).findViewById(R.id.recycler_lyrics)).getChildAt(l);
    }

    private static EditText edit(RecyclerView paragraphs, int p, int l) {
        return row(paragraphs, p, l).findViewById(R.id.et_lyric);
    }
}
