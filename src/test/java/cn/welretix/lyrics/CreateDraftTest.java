/*
 * Follows draft creation from the launcher through MainActivity and LyricStyleActivity into
 * ClassicActivity, taking each screen with AppHost.follow() once a start has been seen. On the
 * style page it checks the guide overlay and the flags it writes, and the name length rule. It
 * then creates a draft and compares the record the backend stored with what the editor shows.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.LyricStyleActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.ui.guide.GuideView;

/**
 * J7 from the app's start: the style tab opens the style page with its guide; skipping the guide
 * turns all guides off; a too long name is refused; a fill-create in a chosen style, mode and BPM
 * makes the draft on the server and opens it in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDraftTest {
    /**
     * The same intent a launcher sends, so LaunchActivity takes its normal start path.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void createsADraftInTheChosenStyleAndOpensIt() {
        AppHost.signIn("13800000007");
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        MainActivity main = AppHost.follow();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(1).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        LyricStyleActivity style = AppHost.follow();
        RecyclerView tags = style.findViewById(R.id.rv_style_tag);
        // The tags come from the server; five chips are expected, and the first must be named 流行.
        AppHost.waitUntil(() -> tags.getChildCount() == 5, 20000);
        assertEquals("流行", ((TextView) tags.getChildAt(0).findViewById(R.id.name)).getText().toString());

        ViewGroup decor = (ViewGroup) style.getWindow().getDecorView();
        // The guide is the last child added to the decor view, so it lies above the page content.
        GuideView guide = (GuideView) decor.getChildAt(decor.getChildCount() - 1);
        guide.findViewById(R.id.tv_i_know).performClick();
        // Closing the guide detaches it, but the classic_paragraph flag is written only once the
        // dialog behind it is closed as well.
        assertFalse(guide.isAttachedToWindow());
        assertFalse(GuideFlags.isGuideShown("classic_paragraph"));
        AppHost.dialog().findViewById(R.id.iv_close).performClick();
        assertTrue(GuideFlags.isGuideShown("classic_paragraph"));
        // first_tags_app is read with false as its default, so true here means the page stored it.
        assertTrue(KvStore.getInstance().getStore().c("first_tags_app", false));

        EditText name = style.findViewById(R.id.etInputName);
        // Sixteen characters inside spaces: still over the 15-character limit after trimming, so
        // the name is refused and nothing starts.
        name.setText(" 一二三四五六七八九十一二三四五六 ");
        AppHost.click(style, "开始创作");
        assertEquals("歌词名称不能超过15个字", AppHost.toast());
        assertFalse(AppHost.hasStarted());

        // Surrounding spaces are trimmed, so the stored title is 晚风.
        name.setText(" 晚风 ");
        tags.getChildAt(2).performClick();
        style.findViewById(R.id.rb_bpm_2).performClick();
        // rb_bpm_2 makes ll_bpm_content visible; the chips in rv_bpm_tag are clicked only after
        // rb_bpm_value and a short idle.
        assertEquals(View.VISIBLE, style.findViewById(R.id.ll_bpm_content).getVisibility());
        style.findViewById(R.id.rb_bpm_value).performClick();
        AppHost.idle(100);
        ((RecyclerView) style.findViewById(R.id.rv_bpm_tag)).getChildAt(2).performClick();
        AppHost.click(style, "填词创作");
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        // The style page finishes itself once the editor has started.
        assertTrue(style.isFinishing());

        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        assertEquals("晚风", d.lyricTitle);
        assertEquals("摇滚", d.tagTitle);
        assertEquals(150, d.bpm); // the third BPM chip of 100..160
        assertEquals(2, d.structure); // lyric_type 2
        ClassicActivity editor = AppHost.follow();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        // The editor loads the draft from the server, so the test waits for two paragraph rows.
        AppHost.waitUntil(() -> paragraphs.getChildCount() == 2, 20000);
        assertEquals("晚风", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("150", ((TextView) editor.findViewById(R.id.tv_bpm)).getText().toString());
        String first = d.lyric_mode.getAsJsonArray("paragraphArr").get(0).getAsJsonObject()
                .getAsJsonArray("seqArr").get(0).getAsJsonObject().get("lyric").getAsString();
        assertFalse(first.isEmpty()); // filled by "fill create"
        // The server's first lyric line must appear among the texts of the paragraph list.
        assertTrue(AppHost.texts(paragraphs).contains(first));
    }
}
