/*
 * Publishes one work and pushes 31 sings against it through the API, then drives the app from its
 * launcher to the karaoke list under the third main tab. The list is checked in order: a first
 * page of 30 with the newest sing on top, a scroll that loads only the 31st row and ends the
 * load-more, and a pull to refresh that brings back the first 30. Last, a tap on the top row
 * starts the play screen with that sing's extras. All server state lives in the test backend
 * reached through AppHost.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import cn.welretix.common.model.KaraokeListResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.net.ApiService;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeListActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePlayActivity;
import cn.welretix.lyrics.adapter.KaraokeAdapter;
import cn.welretix.lyrics.host.AppHost;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** J16c from the start: the my tab's karaoke list, 30 sings a page from the number already shown, pull to refresh, a tap opens the play screen. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeListTest {

    @Test
    public void listPagesByOffsetAndOpensASing() {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001606");
        ApiService api = RetrofitClient.getApiService();
        // Thirty-one sings make one full page of 30 plus one row for the second page. Each upload
        // first takes a signed URL, then PUTs four bytes to it, then pushes the sing.
        for (int i = 0; i < 31; i++) {
            String url = (String) ((Map<?, ?>) api.generateSingUrl(new JsonObject()).blockingFirst().getData()).get("sign_url");
            api.putFile(url, RequestBody.create(new byte[]{'R', 'I', 'F', 'F'}, MediaType.get("audio/mp3"))).blockingFirst();
            JsonObject sing = new JsonObject();
            sing.addProperty("", work.info.getLid());
            // The stored address is the signed URL cut at its first '?', so the query part is
            // dropped.
            sing.addProperty("singUrl", url.substring(0, url.indexOf('?')));
            sing.addProperty("pid", work.info.getPid());
            // Only the last and newest sing gets an empty title, so the top row must show the
            // list's fallback name.
            sing.addProperty("title", i == 30 ? "" : "晚风");
            sing.addProperty("tagTitle", work.info.tagTitle);
            api.pushSing(sing).blockingFirst();
            // Spacing the pushes apart gives each sing its own create time, which fixes the
            // newest-first order the checks rely on.
            AppHost.idle(10);
        }
        // Index 30 is the 31st sing pushed, the newest one, which is expected at position 0.
        BackendServer.Sing newest = AppHost.backend().sings.get(30);

        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MainActivity main = AppHost.follow();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(2).performClick();
        main.findViewById(R.id.tv_karaoke).performClick();
        MusicKaraokeListActivity list = AppHost.follow();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        KaraokeAdapter adapter = (KaraokeAdapter) rows.getAdapter();
        // Waits for both the data and a bound first row, because that row's view holder is read
        // right after.
        AppHost.waitUntil(() -> adapter.getData().size() == 30 && rows.findViewHolderForAdapterPosition(0) != null, 10000);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("未命名", ((TextView) first.findViewById(R.id.lrc_name)).getText().toString());
        // The date column shows create_at formatted to the minute.
        assertEquals(TimeUtils.millis2String(newest.create_at, "yyyy/MM/dd HH:mm"), ((TextView) first.findViewById(R.id.lrc_size)).getText().toString());

        // scrolling down loads the next page from the 30 already shown: the 31st, then the end
        rows.scrollToPosition(29);
        // The second page must bring exactly one row: 30 already shown plus 1 gives 31.
        AppHost.waitUntil(() -> adapter.getData().size() == 31, 10000);
        Set<String> sids = new HashSet<>();
        for (KaraokeListResponse.ItemsDTO item : adapter.getData()) {
            sids.add(item.sid);
        }
        // Thirty-one distinct sids prove that the second page started at offset 30 and did not
        // repeat rows.
        assertEquals(31, sids.size());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());

        // back at the top, pulling down loads the first page again
        rows.scrollToPosition(0);
        AppHost.waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null, 5000);
        // onRefresh is called directly in place of a swipe gesture.
        list.onRefresh();
        AppHost.waitUntil(() -> adapter.getData().size() == 30 && rows.findViewHolderForAdapterPosition(0) != null, 10000);
        // Once the refreshed page is in, the spinner must be off.
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipeLayout)).isRefreshing());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is read from the shadow application instead of following the new
        // activity.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicKaraokePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(work.info.getPid(), play.getStringExtra("pid"));
        assertEquals(work.info.getLid(), play.getStringExtra(""));
        assertEquals(newest.sing_url, play.getStringExtra("musicUrl"));
        assertEquals(work.info.tagTitle, play.getStringExtra("tag"));
    }
}
