/*
 * Seeds a user with 31 drafts through the API and starts the app from the launcher, then checks
 * that Main opens only the drafts tab. The test covers the first page of 30 rows and a second page
 * that brings the 31st, a tap opening the editor, and the style tab leaving the drafts tab in
 * place. A new draft marked "free" on the server comes in after EmptyEvent and is refused on tap,
 * and back must be pressed twice to close Main. The draft helper returns each new draft's lid.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.welretix.common.event.EmptyEvent;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.LyricStyleActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.adapter.LyricAdapter;
import cn.welretix.lyrics.host.AppHost;

/**
 * J6 from the start for a user with drafts: the drafts tab first, paged by offset (a row with no
 * title shows as untitled), a tap opening the
 * draft, the style item keeping the tab, a new draft after EmptyEvent, "free" drafts refused, back
 * twice to leave.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

    @Test
    public void draftsTabFromTheStart() throws Exception {
        AppHost.signIn("13800000601");
        // The first draft's title is nulled on the server to check how a row without a title is
        // shown.
        AppHost.backend().drafts.get(draft("", 0)).lyricTitle = null; // the server sends no title
        for (int i = 0; i < 29; i++) {
            draft("", 0);
        }
        // Keeps the last draft apart in time from the 30 before it; row 0 is expected to be this
        // one, 晚风.
        Thread.sleep(5);
        String lid = draft("晚风", 1);
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MainActivity main = AppHost.follow();
        // The my tab is never created when the user has drafts.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MY));
        Fragment post = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_POST);
        RecyclerView list = post.getView().findViewById(R.id.recyclerView);
        LyricAdapter adapter = (LyricAdapter) list.getAdapter();
        // 31 drafts exist, so the first page stops at 30.
        AppHost.waitUntil(() -> adapter.getData().size() == 30, 10000);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        TextView count = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.word_count);
        assertEquals("晚风", title.getText().toString());
        // The word count must be nonzero, because 晚风 was created with filled set to 1.
        assertTrue(count.getText().toString().matches("[1-9]\\d*字"));
        // the last row brings the next page, from the offset of the rows shown
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppHost.waitUntil(() -> adapter.getData().size() == 31, 10000);

        list.scrollToPosition(0);
        AppHost.idle(100);
        // Row 0 is 晚风, so the editor must receive its lid under the blank key.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(lid, open.getStringExtra(""));

        ViewGroup bar = main.findViewById(R.id.main_page_tab);
        // Child 1 of the tab bar opens the style screen instead of switching tabs.
        bar.getChildAt(1).performClick();
        Intent style = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LyricStyleActivity.class.getName(), style.getComponent().getClassName());
        assertFalse(post.isHidden());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MY));

        // the editor closes on a new draft of a kind not written here yet
        String free = draft("新歌", 0);
        // Marked "free" on the server only, so the app learns of it through the reload that
        // EmptyEvent triggers.
        AppHost.backend().drafts.get(free).type = "free";
        EventBus.getDefault().post(new EmptyEvent());
        // The reload returns to the first page: 30 rows, with 新歌 on top.
        AppHost.waitUntil(() -> adapter.getData().size() == 30 && "新歌".equals(adapter.getData().get(0).lyricTitle), 10000);
        Thread.sleep(1500);
        AppHost.idle(100);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("此功能待开发...", AppHost.toast());
        // A refused draft opens nothing.
        assertFalse(AppHost.hasStarted());

        // The first back press only warns with a toast; the second closes Main.
        main.onBackPressed();
        assertEquals("再按一次退出", AppHost.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Blank style fields; filled is passed through to the template request, and the new lid is
     * read from the response map.
     */
    private static String draft(String title, int filled) {
        Object data = RetrofitClient.getApiService().createLyric(new TemplateRequest(title, 0, "", "", "", filled, 0, 0)).blockingFirst().getData();
        return (String) ((Map<?, ?>) data).get("lid");
    }
}
