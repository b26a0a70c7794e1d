/*
 * Signs in and seeds one draft through the API. It then opens the style screen by route several
 * times, using open, which waits for the style tags to appear. Each pass creates a draft through
 * the screen and reads the newest one with last, the final value of the backend's drafts map. The
 * last steps stop the backend: a create then fails while the page stays open, and a fresh open
 * cannot load its tags and closes.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.LyricStyleActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.ui.guide.GuideView;

/**
 * J7 rules: tapping the guide hides it for good without turning off other guides; mode 2 with
 * "same as last" takes the last draft's BPM; a BPM chip tapped twice is unselected; mode 1 hides
 * the BPM panel; a failed create keeps the page; a failed tag load closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleRulesTest {

    @Test
    public void modesBpmChoicesGuideAndFailures() {
        AppHost.signIn("13800000017");
        // the last draft: 摇滚 at its slowest chip, 110 bpm
        RetrofitClient.getApiService().createLyric(new TemplateRequest("", 0, "s3", "摇滚", "a3", 0, 0, 0)).blockingFirst();
        List<BackendServer.Draft> drafts = new ArrayList<>(AppHost.backend().drafts.values());
        assertEquals(110, drafts.get(0).bpm);

        LyricStyleActivity style = open();
        List<GuideView> guides = AppHost.guides(style);
        assertEquals(1, guides.size());
        // Tapping the guide's first child dismisses it. The classic_paragraph flag staying false
        // shows that this tap marks only its own guide as seen.
        guides.get(0).getChildAt(0).performClick();
        assertTrue(AppHost.guides(style).isEmpty());
        assertFalse(GuideFlags.isGuideShown("classic_paragraph"));
        // rb_bpm_1 shows the BPM panel. With no chip picked, the created draft takes the seeded
        // draft's 110 bpm but keeps the page's own tag, not the seeded 摇滚.
        style.findViewById(R.id.rb_bpm_1).performClick();
        assertEquals(View.VISIBLE, style.findViewById(R.id.ll_bpm_content).getVisibility());
        // onLyricCreate is called directly with a null view. hasStarted and follow then pick up
        // the editor it opens, so the new draft exists before last reads it.
        style.onLyricCreate(null);
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        AppHost.follow();
        BackendServer.Draft same = last();
        assertEquals("流行", same.tagTitle);
        assertEquals(110, same.bpm);
        assertEquals(1, same.structure);

        style = open();
        // No guide on the second open shows the earlier dismissal persisted.
        assertTrue(AppHost.guides(style).isEmpty());
        style.findViewById(R.id.rb_bpm_2).performClick();
        // rb_bpm_2 then rb_bpm_value brings up the chip list. idle lets the RecyclerView lay out
        // its children before getChildAt is called.
        style.findViewById(R.id.rb_bpm_value).performClick();
        AppHost.idle(100);
        RecyclerView bpm = style.findViewById(R.id.rv_bpm_tag);
        // Tapping the same chip a second time unselects it, so no chip is chosen when the draft is
        // created.
        bpm.getChildAt(0).performClick();
        AppHost.idle(100);
        bpm.getChildAt(0).performClick();
        AppHost.idle(100);
        style.findViewById(R.id.rb_bpm_0).performClick();
        assertEquals(View.GONE, style.findViewById(R.id.ll_bpm_content).getVisibility());
        style.onLyricCreate(null);
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        AppHost.follow();
        assertEquals(100, last().bpm); // no chip: the middle of 70..130
        assertEquals(0, last().structure);

        // With the backend stopped, the create fails. The page must stay open and the draft count
        // must not change.
        style = open();
        int count = AppHost.backend().drafts.size();
        AppHost.backend().stop();
        style.onLyricCreate(null);
        AppHost.waitUntil(() -> "创建草稿失败，请重试".equals(AppHost.toast()), 20000);
        assertFalse(style.isFinishing());
        assertEquals(count, AppHost.backend().drafts.size());

        // open is not used here because it would wait for tags that never load. Without them the
        // screen shows its error toast and finishes.
        ARouter.getInstance().build("/Post/MusicStyle").navigation();
        LyricStyleActivity failed = AppHost.follow();
        AppHost.waitUntil(() -> "获取风格失败，请稍后重试".equals(AppHost.toast()), 20000);
        assertTrue(failed.isFinishing());
    }

    /**
     * A tag list with at least one child means the tags have loaded and been laid out.
     */
    private static LyricStyleActivity open() {
        ARouter.getInstance().build("/Post/MusicStyle").navigation();
        LyricStyleActivity style = AppHost.follow();
        RecyclerView tags = style.findViewById(R.id.rv_style_tag);
        AppHost.waitUntil(() -> tags.getChildCount() > 0, 20000);
        return style;
    }

    private static BackendServer.Draft last() {
        List<BackendServer.Draft> all = new ArrayList<>(AppHost.backend().drafts.values());
        return all.get(all.size() - 1);
    }
}
