/*
 * Uses the published-work set-up from PublishedWorkBase, where ids[0] is passed as the blank-key
 * extra and ids[1] is the pid. A share id is created while the work still exists. The test then
 * drives the work screen's info popup three times: feedback, a remake with another arrangement,
 * and a confirmed delete. Last, it opens the deleted work both by route and by its shared deep
 * link. Each step reads what the app started from the shadow application's started-activity queue.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.DeepMusicActivity;
import cn.welretix.lyrics.activitys.FeedBackActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.ui.dialog.DialogBuilder;

/** J15: feedback on a work, a remake with another arrangement, and delete; then the deleted work neither opens nor plays from its link. */
@RunWith(RobolectricTestRunner.class)
public class ManageWorkTest extends PublishedWorkBase {

    @Test
    public void workGetsFeedbackIsRemadeAndDeleted() {
        String[] ids = publishWork("13800000915", "春天");
        BackendServer backend = AppHost.backend();
        JsonObject share = new JsonObject();
        share.addProperty("pid", ids[1]);
        // The share id must be made before the delete, because the deep link at the end needs it.
        String sid = (String) ((Map<?, ?>) RetrofitClient.getApiService().createSharePublish(share).blockingFirst().getData()).get("sid");
        MusicPublishActivity work = openWork();

        // feedback: the feedback page opens for this work
        work.findViewById(R.id.info_button).performClick();
        // This popup item starts the feedback page with the work's blank-key id and its title.
        popup().findViewById(R.id.ll_copy_id).performClick();
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(ids[0], feedback.getStringExtra(""));
        assertEquals("春天", feedback.getStringExtra("lyricTitle"));

        // remake: pick the third style, the copy opens in the editor and this screen closes
        work.findViewById(R.id.info_button).performClick();
        popup().findViewById(R.id.ll_edit).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() instanceof DialogBuilder, 10000);
        DialogBuilder tags = (DialogBuilder) AppHost.dialog();
        RecyclerView list = tags.findView(R.id.rv_tags);
        // Row index 2 is the third arrangement tag, which the copy must carry as [摇滚].
        list.getChildAt(2).performClick();
        tags.findView(R.id.ok).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassicActivity.class.getName(), editor.getComponent().getClassName());
        BackendServer.Draft copy = backend.drafts.get(editor.getStringExtra(""));
        assertEquals("[摇滚]", copy.arrange_tag_names.toString());
        // Choosing a remake closes the work screen, so a new one is opened for the delete.
        assertTrue(work.isFinishing());

        // delete, confirmed: the work is gone from the server and from the my tab
        work = openWork(main);
        work.findViewById(R.id.info_button).performClick();
        popup().findViewById(R.id.ll_delete).performClick();
        DialogBuilder confirm = (DialogBuilder) AppHost.dialog();
        confirm.findView(R.id.ok).performClick();
        MusicPublishActivity deleted = work;
        AppHost.waitUntil(deleted::isFinishing, 10000);
        // The server only marks the publish as deleted.
        assertTrue(backend.publishes.get(ids[1]).deleted);
        RecyclerView works = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MY).getView().findViewById(R.id.recyclerView);
        // The my tab reloads until its list is empty.
        AppHost.waitUntil(() -> ((BaseQuickAdapter<?, ?>) works.getAdapter()).getData().isEmpty(), 10000);

        // a deleted work: its screen closes, and its shared link leads home, once
        ARouter.getInstance().build("/Post/MusicPlay/publish").withString("pid", ids[1]).withString("", ids[0]).navigation();
        MusicPublishActivity gone = AppHost.follow();
        AppHost.waitUntil(gone::isFinishing, 10000);
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lyrics://app/launch?=" + sid)));
        DeepMusicActivity deep = AppHost.follow();
        AppHost.waitUntil(deep::isFinishing, 10000);
        // The deep link of a deleted work ends in exactly one start, Main; the check after it
        // finds no further start.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppHost.hasStarted());
    }
}
