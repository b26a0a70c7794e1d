/*
 * Opens the publish screen for a new work, then writes a take holding a square wave and opens the
 * push screen on it, with the work passed as a parcel. The push screen must show the work's title
 * and lyrics and play the take, and back must ask first, with cancel keeping the screen. Publish
 * must upload the take, push the sing with the work's pid, lid, title and tag, open the karaoke
 * list, and finish both the push and publish screens. The file the backend serves must equal the
 * bytes written.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeListActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePushActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.recorderlib.RecordHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J16b: the take plays with its lyrics; back asks first; publish uploads it, pushes the sing and opens the list. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePushTest {

    @Test
    public void takeIsUploadedAndPushed() throws Exception {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001604");
        // The publish screen is opened first so the test can check that a successful push finishes
        // it too.
        ARouter.getInstance().build("/Post/MusicPlay/publish").withString("pid", work.info.getPid()).withString("", work.info.getLid()).navigation();
        MusicPublishActivity publish = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        File take = new File(LyricStorage.arrangeDir, "take.wav");
        take.getParentFile().mkdirs();
        // The array holds the 44-byte header followed by 88200 zeroed data bytes, the data length
        // the header is given.
        byte[] wav = Arrays.copyOf(RecordHelper.wavHeader(88200), 44 + 88200);
        // Starting at 45 and stepping by 2 sets the high byte of each little-endian 16-bit sample,
        // and the sign flips every 200 bytes; for example i = 45 gives 8 and i = 201 gives -8.
        for (int i = 45; i < wav.length; i += 2) {
            wav[i] = (byte) (i / 200 % 2 == 0 ? 8 : -8);
        }
        Files.write(take.toPath(), wav);
        ARouter.getInstance().build("/Post/MusicPlay/karaoke/push").withString("pid", work.info.getPid()).withString("", work.info.getLid())
                .withString("path", take.getPath()).withParcelable("lyricPublishInfo", work).navigation();
        MusicKaraokePushActivity push = AppHost.follow();
        // Waits for the loading dialog to close and for the lyrics view to show, since the title
        // and containers are read next.
        AppHost.waitUntil(() -> AppHost.dialog() == null && push.findViewById(R.id.lrc_view).getVisibility() == View.VISIBLE, 10000);
        assertEquals("晚风", ((TextView) push.findViewById(R.id.title)).getText().toString());
        // With the lyrics view shown, the plain lyric container must be hidden.
        assertEquals(View.GONE, push.findViewById(R.id.lyric_container).getVisibility());
        // Calling player here requires that some player was given the take's path.
        KaraokeWork.player(take.getPath());

        push.onBackPressed();
        // Cancel in the confirm dialog keeps the screen open.
        AppHost.dialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(push.isFinishing());

        KaraokeWork.click(push, "发布");
        // The list screen starting shows that the upload and push have both finished.
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicKaraokeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("", AppHost.toast());
        assertNull(AppHost.dialog());
        assertTrue(push.isFinishing());
        assertTrue(publish.isFinishing());
        BackendServer.Sing sing = AppHost.backend().sings.get(0);
        assertEquals(work.info.getPid(), sing.Pid);
        assertEquals(work.info.getLid(), sing.lid);
        assertEquals("晚风", sing.title);
        assertEquals(work.info.tagTitle, sing.tagTitle);
        // what the list will play is the take as recorded
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(sing.sing_url).build()).execute().body().bytes();
        assertArrayEquals(wav, served);
    }
}
