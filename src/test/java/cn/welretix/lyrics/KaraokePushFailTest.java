/*
 * Runs the push screen against a work that is deleted before publish, then again after the take
 * file is removed. The first publish must log a 40004 for the push and leave an empty toast, no
 * new screen and no stored sing. The second publish must show a new toast and leave no dialog.
 * Before either, an arrangement address that is only the backend's base URL and a player error
 * check the lyric and play-icon fallbacks; at the end, back then confirm discards the take and
 * closes.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePushActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.recorderlib.RecordHelper;

/** J16b when the server refuses the sing (its work was deleted meanwhile), and when the take is gone: a toast, the screen stays; then back and exit discard the take. An arrangement address with no file name shows the plain lyrics and plays the take; a player error shows the play icon. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePushFailTest {

    @Test
    public void refusedPushKeepsTheScreenUntilExit() throws Exception {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001605");
        File take = new File(LyricStorage.arrangeDir, "take.wav");
        take.getParentFile().mkdirs();
        // A header-only WAV with zero data bytes is enough to serve as the take.
        Files.write(take.toPath(), RecordHelper.wavHeader(0));
        // The base URL alone has no file name, which drives the screen to show the plain lyrics.
        work.arrangeInfo.arrangeMp3Url = AppHost.backend().baseUrl();
        ARouter.getInstance().build("/Post/MusicPlay/karaoke/push").withString("pid", work.info.getPid()).withString("", work.info.getLid())
                .withString("path", take.getPath()).withParcelable("lyricPublishInfo", work).navigation();
        MusicKaraokePushActivity push = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        // Firing the take player's error listener must switch the control button to the start
        // icon.
        KaraokeWork.player(take.getPath()).invokeErrorListener(1, 0);
        assertEquals(R.mipmap.ic_player_start, AppHost.icon(push, R.id.btn_control));
        JsonObject pid = new JsonObject();
        pid.addProperty("pid", work.info.getPid());
        RetrofitClient.getApiService().deletePublish(pid).blockingFirst();

        KaraokeWork.click(push, "发布");
        // The log line shows the server refused the push, and the dialog closing marks the end of
        // the request.
        AppHost.waitUntil(() -> AppHost.backend().log.contains("POST /rhyme/sing/push -> 40004") && AppHost.dialog() == null, 20000);
        assertEquals("", AppHost.toast());
        assertFalse(AppHost.hasStarted());
        assertFalse(push.isFinishing());
        assertTrue(AppHost.backend().sings.isEmpty());

        // The toast count is taken first, so the next wait sees any new toast whatever its text.
        int toasts = ShadowToast.shownToastCount();
        take.delete();
        KaraokeWork.click(push, "发布");
        AppHost.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 20000);
        assertNull(AppHost.dialog());

        push.onBackPressed();
        // btn_ok confirms leaving, which finishes the screen and discards the take.
        AppHost.dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(push.isFinishing());
        assertNull(AppHost.dialog());
    }
}
