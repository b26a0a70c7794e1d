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

import java.net.URI;

import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.recorderlib.RecordHelper.RecordState;
import cn.welretix.recorderlib.RecordManager;

/** J16a's ways out without a take: a track that fails to download closes the screen; back closes at once, or after a confirm during a take. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeLeaveTest {

    @Test
    public void leavingWithoutATake() {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001603");
        JsonObject pid = new JsonObject();
        pid.addProperty("pid", work.info.getPid());
        String output = URI.create(RetrofitClient.getApiService().getKaraokeInfo(pid).blockingFirst().getData().getOutput()).getPath().substring(1);
        byte[] voice = AppHost.backend().files.remove(output);
        ARouter.getInstance().build("/Post/MusicPlay/karaoke").withString("pid", work.info.getPid())
                .withString("", work.info.getLid()).withParcelable("lyricPublishInfo", work).navigation();
        MusicKaraokeActivity failed = AppHost.follow();
        AppHost.waitUntil(failed::isFinishing, 20000);
        assertEquals("下载失败，请稍后重试", AppHost.toast());
        assertEquals(0, KaraokeWork.guides());

        AppHost.backend().files.put(output, voice);
        MusicKaraokeActivity idle = KaraokeWork.openKaraoke(work);
        idle.onBackPressed();
        assertNull(AppHost.dialog());
        assertTrue(idle.isFinishing());

        MusicKaraokeActivity karaoke = KaraokeWork.openKaraoke(work);
        RecordManager recorder = RecordManager.getInstance();
        karaoke.findViewById(R.id.mRecord).performClick();
        AppHost.waitUntil(() -> recorder.getState() == RecordState.RECORDING, 5000);
        karaoke.onBackPressed();
        assertFalse(karaoke.isFinishing());
        AppHost.dialog().findViewById(R.id.mLeftButton).performClick();
        assertTrue(karaoke.isFinishing());
        AppHost.waitUntil(() -> recorder.getState() == RecordState.FINISH, 5000);
        AppHost.idle(1000);
        assertFalse(AppHost.hasStarted());
    }
}
