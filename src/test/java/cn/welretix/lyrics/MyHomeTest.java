/*
 * Builds a user whose only work is published and whose draft is deleted, so that starting from the
 * launcher lands on the my tab alone. The user's profile is set through the API first. The test
 * checks the header text and the work's duration, then a storage permission that is first denied
 * and then granted before the work opens. It also checks the settings, profile and karaoke
 * entries, and the list emptying after a delete followed by EmptyEvent. Permission answers go
 * through answer, which consumes the request intent from the started-activity queue, so the next
 * read sees what the app started after it.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import cn.welretix.common.event.EmptyEvent;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.model.request.LyricDeleteRequest;
import cn.welretix.common.model.request.ProfileRequest;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.ApiService;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.activitys.SettingActivity;
import cn.welretix.lyrics.activitys.UserProfileActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeListActivity;
import cn.welretix.lyrics.adapter.LyricPublishAdapter;
import cn.welretix.lyrics.host.AppHost;
import com.google.gson.JsonObject;

/**
 * J6 from the start for a user whose works are all published: the my tab first, its header and
 * works, storage asked before a work opens, the entries only it holds, EmptyEvent after a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHomeTest {

    @Test
    public void myTabFromTheStart() {
        AppHost.signIn("13800000602");
        ApiService api = RetrofitClient.getApiService();
        // Twenty years and ten days back, so the header shows the age as 20 whatever today's date
        // is.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -20);
        birth.add(Calendar.DAY_OF_MONTH, -10);
        LoginResponse user = api.updateProfile(new ProfileRequest("小林", "写词的人", 1, birth.getTimeInMillis(), null)).blockingFirst().getData();
        Object created = api.createLyric(new TemplateRequest("晚风", 0, "", "", "", 1, 0, 0)).blockingFirst().getData();
        String lid = (String) ((Map<?, ?>) created).get("lid");
        JsonObject body = new JsonObject();
        body.addProperty("lid", lid);
        // playUpload receives the lid, and its rid goes into the same body, so pushPublish gets
        // both lid and rid.
        body.addProperty("rid", api.playUpload(body).blockingFirst().getData().getRid());
        String pid = (String) ((Map<?, ?>) api.pushPublish(body).blockingFirst().getData()).get("pid");
        // With the draft gone, the user has published works and no drafts.
        api.deleteLyric(new LyricDeleteRequest(lid)).blockingFirst();

        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MainActivity main = AppHost.follow();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_POST));
        Fragment my = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MY);
        RecyclerView list = my.getView().findViewById(R.id.recyclerView);
        LyricPublishAdapter adapter = (LyricPublishAdapter) list.getAdapter();
        // Waits for the row to be bound as well as loaded, because its views are read next.
        AppHost.waitUntil(() -> adapter.getData().size() == 1 && list.findViewHolderForAdapterPosition(0) != null, 10000);
        assertEquals("小林", text(my, R.id.tv_name));
        // Age and number are separated by two spaces.
        assertEquals("20岁  编号：" + user.getNo(), text(my, R.id.tv_info));
        assertEquals("写词的人", text(my, R.id.tv_about));
        long ms = AppHost.backend().publishes.get(pid).music_duration;
        TextView duration = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lrc_size);
        // Minutes, then the remaining seconds rounded. For example, 95500 ms gives 1 minute and
        // round(35.5) = 36, so "01:36".
        assertEquals(String.format("%02d:%02d", ms / 60000, Math.round(ms % 60000 / 1000f)), duration.getText().toString());

        // storage refused (the user may be asked again): a toast and nothing opens; then granted
        ShadowActivity activity = shadowOf(main);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : storage) {
            // With a rationale shown as possible, a denial is treated as one the user may be asked
            // about again.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The denial opens nothing; the request intent itself was already taken from the queue.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("获取存储权限失败", AppHost.toast());
        assertNull(activity.getNextStartedActivity());
        // Lets the toast and the denied request settle before the second tap.
        AppHost.idle(1500);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Granted in the shadow application first, so a later permission check agrees with the
        // granted answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Intent open = activity.getNextStartedActivity();
        assertEquals(MusicPublishActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pid, open.getStringExtra("pid"));
        // The publish screen gets the pid under "pid" and the lid under the blank key.
        assertEquals(lid, open.getStringExtra(""));

        main.findViewById(R.id.tv_settings).performClick();
        assertEquals(SettingActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_profile).performClick();
        assertEquals(UserProfileActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_karaoke).performClick();
        assertEquals(MusicKaraokeListActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());

        // the publish page deletes the work and posts EmptyEvent
        JsonObject delete = new JsonObject();
        delete.addProperty("pid", pid);
        // Deleted straight through the API; EmptyEvent then gives the same reload the publish
        // page's delete gives.
        api.deletePublish(delete).blockingFirst();
        EventBus.getDefault().post(new EmptyEvent());
        AppHost.waitUntil(() -> adapter.getData().isEmpty(), 10000);
        // The empty layout's first text is what the list shows with no works.
        assertEquals("暂无数据", AppHost.texts(adapter.getEmptyLayout()).get(0));
    }

    /** Answers the platform's permission request as the person did, for every permission asked. */
    private static void answer(ShadowActivity activity, int result) {
        // The platform asks for permissions by starting this intent; taking it from the queue
        // keeps later reads of the queue on what the app started itself.
        Intent ask = activity.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Each asked permission gets the same result, and the reply reaches the activity as a
        // normal activity result.
        activity.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Reads a TextView from the fragment's own view, not from the activity's.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
