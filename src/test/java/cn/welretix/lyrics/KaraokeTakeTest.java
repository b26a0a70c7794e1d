/*
 * Opens the karaoke screen on a new work and works its controls during a take. Beats and the guide
 * voice are switched on, and beat players are counted by data source: three beat periods at the
 * work's bpm must add three, and after switching off they add none. Pause and resume work both by
 * the button and by the activity pausing. Back offers to go on, restart drops the take so complete
 * then offers nothing, and a new take left to run to the timer's end starts the push screen with
 * an existing file.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePushActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.recorderlib.RecordHelper.RecordState;
import cn.welretix.recorderlib.RecordManager;

/** J16a's controls during a take: beats, the guide voice, pause and resume, leaving asks first, restart drops the take, the timer's end keeps it. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTakeTest {

    @Test
    public void controlsOfATake() throws Exception {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001602");
        // The transform turns a file descriptor into a key built from its offset, so the beat
        // asset's source compares equal across players.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd at " + offset);
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("beat/beat.wav");
        // The beat asset's DataSource is built once and then compared with each player's source.
        DataSource beat = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        MusicKaraokeActivity karaoke = KaraokeWork.openKaraoke(work);
        // The guide is the only file in the arrange directory once openKaraoke returns.
        String guide = new File(LyricStorage.arrangeDir).listFiles()[0].getPath();
        TextView record = karaoke.findViewById(R.id.mRecord);
        RecordManager recorder = RecordManager.getInstance();

        // beats and the guide voice on, then a take: the asset beat.wav plays on every beat of the work's bpm
        KaraokeWork.click(karaoke, "节拍");
        KaraokeWork.click(karaoke, "原唱");
        record.performClick();
        AppHost.waitUntil(() -> recorder.getState() == RecordState.RECORDING, 5000);
        // With the guide voice on, the guide plays at full volume.
        assertEquals(1f, KaraokeWork.player(guide).getLeftVolume(), 0f);
        // Counts the beat players that already exist, so only new ones are checked.
        int beats = count(beat);
        // 60000 / bpm is milliseconds per beat; for example, at 120 bpm three beats take 1500 ms.
        AppHost.idle(3 * 60000 / work.info.bpm);
        assertEquals(beats + 3, count(beat));
        // The newest player, made for the last beat, must be playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, KaraokeWork.PLAYERS.get(KaraokeWork.PLAYERS.size() - 1).getState());
        KaraokeWork.click(karaoke, "节拍");
        KaraokeWork.click(karaoke, "原唱");
        AppHost.idle(3 * 60000 / work.info.bpm);
        // With beats off, no new beat player is made over another three beat periods.
        assertEquals(beats + 3, count(beat));
        assertEquals(0f, KaraokeWork.player(guide).getLeftVolume(), 0f);

        // pause and resume by the button; leaving the screen pauses too
        record.performClick();
        // A short idle lets the pause reach the recorder before its state is read.
        AppHost.idle(100);
        assertEquals("继续录音", record.getText().toString());
        assertEquals(RecordState.PAUSE, recorder.getState());
        record.performClick();
        assertEquals("暂停录音", record.getText().toString());
        assertEquals(RecordState.RECORDING, recorder.getState());
        // Pausing the activity must pause the take just as the button does.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(karaoke);
        assertEquals("继续录音", record.getText().toString());
        assertEquals(RecordState.PAUSE, recorder.getState());
        record.performClick();
        assertEquals(RecordState.RECORDING, recorder.getState());

        // back during a take asks first; going on keeps the take
        karaoke.onBackPressed();
        // In this dialog the right button keeps recording.
        AppHost.dialog().findViewById(R.id.mRightButton).performClick();
        assertFalse(karaoke.isFinishing());
        assertEquals(RecordState.RECORDING, recorder.getState());

        // restart drops the take; complete then offers nothing
        KaraokeWork.click(karaoke, "重录");
        // Confirming restart stops the recorder into FINISH and resets the button.
        AppHost.dialog().findViewById(R.id.mRightButton).performClick();
        AppHost.waitUntil(() -> recorder.getState() == RecordState.FINISH, 5000);
        AppHost.idle(1000);
        assertEquals("开始录音", record.getText().toString());
        assertEquals("", ((TextView) karaoke.findViewById(R.id.mRecordStatus)).getText().toString());
        // The dropped take must not open the push screen.
        assertFalse(AppHost.hasStarted());
        KaraokeWork.click(karaoke, "完成");
        // With no take, complete shows no dialog.
        assertNull(AppHost.dialog());

        // a new take runs to the timer's end (the work's duration) and is kept
        record.performClick();
        AppHost.waitUntil(() -> recorder.getState() == RecordState.RECORDING, 5000);
        // The timer runs for the work's duration, so this wait is long.
        AppHost.waitUntil(AppHost::hasStarted, 60000);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicKaraokePushActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(new File(push.getStringExtra("path")).exists());
        assertTrue(karaoke.isFinishing());
    }

    /** Players given this data source. */
    private static int count(DataSource source) {
        // Sums the shadow players whose data source equals the given one.
        int n = 0;
        for (ShadowMediaPlayer player : KaraokeWork.PLAYERS) {
            n += source.equals(player.getDataSource()) ? 1 : 0;
        }
        return n;
    }
}
