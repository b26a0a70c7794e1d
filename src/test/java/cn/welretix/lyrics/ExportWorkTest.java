/*
 * Checks export on a published work from PublishedWorkBase: the export item in the info menu, the
 * email binding step, the export popup's checks and the request the backend receives. The email is
 * bound through the API between two attempts, so only the second attempt reaches the popup.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.activitys.UserAccountActivity;
import cn.welretix.lyrics.host.AppHost;

/** J14: export asks for a bound email first, checks its options, then sends the export. */
@RunWith(RobolectricTestRunner.class)
public class ExportWorkTest extends PublishedWorkBase {

    @Test
    public void exportNeedsAnEmailAndOnePartThenIsSent() {
        // publishWork returns the lid at index 0 and the pid at index 1, as the request checks
        // below compare them.
        String[] ids = publishWork("13800000914", "山歌");
        BackendServer backend = AppHost.backend();
        MusicPublishActivity work = openWork();

        // no email yet: the app refreshes the user, then sends the user to bind one
        work.findViewById(R.id.info_button).performClick();
        popup().findViewById(R.id.ll_export).performClick();
        // With no email bound, the export item starts UserAccountActivity instead of showing the
        // popup.
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAccountActivity.class.getName(), bind.getComponent().getClassName());
        JsonObject email = new JsonObject();
        email.addProperty("email", "me@songbook.test");
        RetrofitClient.getApiService().bindEmail(email).blockingFirst();

        work.findViewById(R.id.info_button).performClick();
        popup().findViewById(R.id.ll_export).performClick();
        // Waits until the loading dialog is gone and the newest popup holds the export button.
        AppHost.waitUntil(() -> AppHost.dialog() == null && popup().findViewById(R.id.btn_export) != null, 10000);
        View export = popup();
        ((CheckBox) export.findViewById(R.id.cb_arrange)).setChecked(false);
        export.findViewById(R.id.btn_export).performClick();
        assertEquals("伴奏和分轨至少选择一个", AppHost.toast());
        assertTrue(backend.exports.isEmpty());

        export.findViewById(R.id.cb_tracks).performClick();
        export.findViewById(R.id.rb_mp3).performClick();
        export.findViewById(R.id.cb_option).performClick();
        ((SeekBar) export.findViewById(R.id.bsb)).setProgress(3);
        export.findViewById(R.id.btn_export).performClick();
        AppHost.waitUntil(() -> !backend.exports.isEmpty() && AppHost.dialog() == null, 10000);
        JsonObject sent = backend.exports.get(0);
        assertEquals("mp3", sent.get("audiotype").getAsString());
        // options holds only tracks because cb_arrange stays unchecked; the pitch bar's progress
        // of 3 is sent as is.
        assertEquals("[\"tracks\"]", sent.get("options").toString());
        assertTrue(sent.get("midi").getAsBoolean());
        assertEquals(3, sent.get("pitch").getAsInt());
        assertEquals(ids[0], sent.get("lid").getAsString());
        assertEquals(ids[1], sent.get("pid").getAsString());
        assertEquals("me@songbook.test", sent.get("email").getAsString());
        // The success toast follows the request, so the looper runs first.
        AppHost.idle(300);
        assertEquals("导出成功，请稍后前往绑定邮箱\nme@songbook.test进行查看", AppHost.toast());
    }
}
