/*
 * Seeds one draft through the API and opens it with AppHost.openFirstDraft. The test then works on
 * the editor's paragraph list, where line finds a line editor by paragraph and line index. It taps
 * through the guides in a fixed order, fills the first line past its limit, inserts a rhyme word
 * into the second, and waits for the backend draft to show the autosaved text. The same draft
 * object d is then checked for the new title and the deleted flag once the title and delete
 * dialogs are confirmed.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.ui.guide.GuideView;
import cn.welretix.ui.widget.FlowLayout;

/**
 * J8 from the app's start: a draft opened from the list shows its first-use guides; lines are
 * written within their limits, a rhyme suggestion is inserted, the text autosaves, the draft is
 * renamed and deleted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteDraftTest {
    @Test
    public void writesRenamesAndDeletesADraft() {
        AppHost.signIn("13800000008");
        RetrofitClient.getApiService().createLyric(new TemplateRequest("", -1, "s1", "流行", "a1", 0, 0, 0)).blockingFirst();
        // The first value of the drafts map is kept as d and checked again later, as the backend
        // changes it.
        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        ClassicActivity editor = AppHost.openFirstDraft(4);
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        assertEquals("歌名：未命名", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        // the paragraph guide, the lock guide, then the bpm and preview guides, one tap each
        String[] steps = {"每个段落", "满意的段落", "调整歌曲速度", "预览"};
        // Each guide must be the only one shown and must hold its step text. Tapping its first
        // child moves on to the next guide.
        for (String step : steps) {
            List<GuideView> shown = AppHost.guides(editor);
            assertEquals(1, shown.size());
            assertTrue(AppHost.texts(shown.get(0)).get(0).contains(step));
            shown.get(0).getChildAt(0).performClick();
        }
        assertTrue(AppHost.guides(editor).isEmpty());
        // Once the last guide is gone, the classic_paragraph flag is set.
        assertTrue(GuideFlags.isGuideShown("classic_paragraph"));

        EditText l0 = line(paragraphs, 0, 0), l1 = line(paragraphs, 0, 1);
        assertEquals("输入第一句歌词，6～8个字符", l0.getHint().toString());
        l0.requestFocus();
        assertEquals(View.GONE, editor.findViewById(R.id.rhyme_layout).getVisibility());
        // Appending 7 and then 3 characters would make 10. The 8-character limit keeps 我把思念写成歌唱
        // and raises the limit toast.
        l0.getText().append("我把思念写成歌");
        l0.getText().append("唱给你");
        assertEquals("我把思念写成歌唱", l0.getText().toString());
        assertEquals("限制最多输入为8个字", AppHost.toast());
        // With only the first line filled, the paragraph counter is expected to read (1/4) and the
        // total to read 8字.
        assertEquals("(1/4)", ((TextView) paragraphs.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("8字", ((TextView) editor.findViewById(R.id.tv_word_count)).getText().toString());

        l1.requestFocus();
        // Typing in the second line starts the rhyme lookup, and the test waits until flow_one
        // holds suggestions.
        l1.getText().append("你的");
        FlowLayout flow = editor.findViewById(R.id.flow_one);
        AppHost.waitUntil(() -> flow.getChildCount() > 0, 10000);
        TextView word = (TextView) flow.getChildAt(0);
        assertEquals("远方", word.getText().toString()); // rhymes with 唱, the end of the line above
        AppHost.idle(100);
        assertEquals(0, ((FlowLayout) editor.findViewById(R.id.flow_two)).getChildCount()); // all fit in the first row
        // With the caret at 0, the tapped word goes in front of the text, giving 远方你的.
        l1.setSelection(0);
        word.performClick();
        assertEquals("远方你的", l1.getText().toString());

        // The autosave check: the written lines are joined with newlines and followed by an empty
        // line. startsWith lets any later text follow.
        AppHost.waitUntil(() -> d.lyric.startsWith("我把思念写成歌唱\n远方你的\n\n"), 15000);

        AppHost.click(editor, "歌名：未命名");
        EditText name = AppHost.dialog().findViewById(R.id.et_content);
        // An empty name is refused with a toast. A valid one is saved on the server and shown in
        // the title.
        name.setText("");
        AppHost.dialog().findViewById(R.id.tv_action).performClick();
        assertEquals("歌名不能为空", AppHost.toast());
        name.setText("夏夜");
        AppHost.dialog().findViewById(R.id.tv_action).performClick();
        AppHost.waitUntil(() -> "更新成功".equals(AppHost.toast()), 10000);
        assertEquals("夏夜", d.lyricTitle);
        assertEquals("夏夜", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        // Confirming the delete dialog finishes the editor and sets d.deleted on the backend.
        AppHost.click(editor, "删除");
        assertEquals("是否删除当前草稿？", ((TextView) AppHost.dialog().findViewById(R.id.tv_title)).getText().toString());
        AppHost.dialog().findViewById(R.id.tv_action).performClick();
        AppHost.waitUntil(editor::isFinishing, 10000);
        assertTrue(d.deleted);
    }

    /**
     * p picks the paragraph and l the line within its nested list. Both must already be laid-out
     * children, or getChildAt finds nothing.
     */
    private static EditText line(RecyclerView paragraphs, int p, int l) {
        RecyclerView lines = paragraphs.getChildAt(p).findViewById(R.id.recycler_lyrics);
        return lines.getChildAt(l).findViewById(R.id.et_lyric);
    }
}
