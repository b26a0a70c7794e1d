package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lzx.starrysky.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.URI;

import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.recorderlib.RecordHelper.RecordState;
import cn.welretix.recorderlib.RecordManager;

/**
 * J16a's ways out without a take: a track that fails to download, or the play info refused, closes the screen; a track that
 * cannot be decoded or a failing microphone tells so; back closes at once, or after a confirm during a take.
 */
@RunWith(RobolectricTestRunner.class)
public class KaraokeLeaveTest {

    @Test
    public void leavingWithoutATake() {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001603");
        JsonObject pid = new JsonObject();
        pid.addProperty("pid", work.info.getPid());
        String output = URI.create(RetrofitClient.getApiService().getKaraokeInfo(pid).blockingFirst().getData().getOutput()).getPath().substring(1);
        byte[] voice = AppHost.backend().files.remove(output);
        Runnable open = () -> ARouter.getInstance().build("/Post/MusicPlay/karaoke").withString("pid", work.info.getPid())
                .withString("", work.info.getLid()).withParcelable("lyricPublishInfo", work).navigation();
        open.run();
        MusicKaraokeActivity failed = AppHost.follow();
        AppHost.waitUntil(failed::isFinishing, 20000);
        assertEquals("下载失败，请稍后重试", AppHost.toast());
        assertEquals(0, KaraokeWork.guides());

        // a track that is no mp3: no guide, a message, and the screen stays
        AppHost.backend().files.put(output, new byte[64]);
        open.run();
        MusicKaraokeActivity broken = AppHost.follow();
        AppHost.waitUntil(() -> "生成失败，请重试！！！".equals(AppHost.toast()), 20000);
        assertFalse(broken.isFinishing());
        broken.onBackPressed();

        AppHost.backend().files.put(output, voice);
        MusicKaraokeActivity idle = KaraokeWork.openKaraoke(work);
        idle.onBackPressed();
        assertNull(AppHost.dialog());
        assertTrue(idle.isFinishing());
        // the app's player, playing on, tells the closed screen nothing: no recording starts
        RecordManager recorder = RecordManager.getInstance();
        RecordState before = recorder.getState();
        AppHost.playOther(LyricStorage.musicDir + "/" + LyricStorage.toMp3Name(work.arrangeInfo.arrangeMp3Url));
        AppHost.idle(1000);
        assertEquals(before, recorder.getState());
        e_2.E().v();

        MusicKaraokeActivity karaoke = KaraokeWork.openKaraoke(work);
        karaoke.findViewById(R.id.mRecord).performClick();
        AppHost.waitUntil(() -> recorder.getState() == RecordState.RECORDING, 5000);
        karaoke.onBackPressed();
        assertFalse(karaoke.isFinishing());
        AppHost.dialog().findViewById(R.id.mLeftButton).performClick();
        assertTrue(karaoke.isFinishing());
        AppHost.waitUntil(() -> recorder.getState() == RecordState.FINISH, 5000);
        AppHost.idle(1000);
        assertFalse(AppHost.hasStarted());

        // a microphone that fails: a message, and the screen is back before the take
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        TextView record = KaraokeWork.openKaraoke(work).findViewById(R.id.mRecord);
        record.performClick();
        AppHost.waitUntil(() -> "开始录音".equals(record.getText().toString()), 5000);
        assertEquals(RecordState.IDLE, recorder.getState());
        assertTrue(AppHost.toast().contains("AudioRecord"));

        // the work gone meanwhile: the play info is refused, a message, and the screen closes
        RetrofitClient.getApiService().deletePublish(pid).blockingFirst();
        open.run();
        MusicKaraokeActivity gone = AppHost.follow();
        AppHost.waitUntil(gone::isFinishing, 20000);
        assertEquals(gone.getString(R.string.error_server_error), AppHost.toast());
    }
}
