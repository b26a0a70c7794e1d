/*
 * Drives from the launcher through the my tab's first work to its publish screen and on to the
 * karaoke screen, waits for the guide mix, and records a take of more than 88200 data bytes.
 * During the take the backing track plays at half volume and the guide at zero. Completing and
 * confirming must start the push screen with the work's pid, lid and parcel and a path to the
 * mixed take. That file must match the backing WAV in length and, sample by sample, equal the
 * backing plus the microphone clamped to 16 bits.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePushActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.recorderlib.RecordHelper;
import cn.welretix.recorderlib.RecordManager;

/** J16a from the start: a published work's karaoke; a take over the backing track, completed, mixed and handed to the push screen. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeRecordTest {
    @Test
    public void takeIsMixedOverTheBackingTrack() throws Exception {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001601");
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MainActivity main = AppHost.follow();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(2).performClick();
        // The work rows sit in the my tab's fragment, not in the activity's own layout.
        RecyclerView works = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MY).getView().findViewById(R.id.recyclerView);
        // Waits for a row that has a click listener, since binding can lag behind the row
        // appearing.
        AppHost.waitUntil(() -> works.getChildCount() > 0 && works.getChildAt(0).hasOnClickListeners(), 10000);
        works.getChildAt(0).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MusicPublishActivity publish = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        publish.findViewById(R.id.record_button).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MusicKaraokeActivity karaoke = AppHost.follow();
        assertEquals("晚风", ((TextView) karaoke.findViewById(R.id.mTitle)).getText().toString());

        // both tracks downloaded, decoded and mixed into the guide, which plays silent under the take
        KaraokeWork.waitForGuide(0);
        File guides = new File(LyricStorage.arrangeDir);
        // the guide is offered once written whole: its header gives its length
        RandomAccessFile guide = new RandomAccessFile(guides.listFiles()[0], "r");
        // Offset 40 is the data-chunk size field of a 44-byte WAV header, stored little-endian,
        // hence reverseBytes.
        guide.seek(40);
        // The size field must equal the file length minus the header, so a guide offered before it
        // was fully written would fail here.
        assertEquals(guide.length() - 44, Integer.reverseBytes(guide.readInt()));
        guide.close();
        TextView record = karaoke.findViewById(R.id.mRecord);
        record.performClick();
        AppHost.waitUntil(() -> RecordManager.getInstance().getState() == RecordHelper.RecordState.RECORDING, 5000);
        assertEquals("暂停录音", record.getText().toString());
        String backing = LyricStorage.musicDir + "/" + LyricStorage.toMp3Name(work.arrangeInfo.arrangeMp3Url);
        // The backing track plays at half volume under the take.
        assertEquals(0.5f, KaraokeWork.player(backing).getLeftVolume(), 0f);
        // With the guide voice off, the guide plays at volume 0.
        assertEquals(0f, KaraokeWork.player(new File(guides, guides.list()[0]).getPath()).getLeftVolume(), 0f);
        File takes = new File(LyricStorage.recordDir);
        // More than 88200 bytes past the header matches the check below of more than 44100
        // microphone samples.
        AppHost.waitUntil(() -> takes.listFiles().length == 1 && takes.listFiles()[0].length() > 44 + 88200, 10000);
        assertTrue(((TextView) karaoke.findViewById(R.id.mRecordStatus)).getText().toString().startsWith("正在录制："));

        KaraokeWork.click(karaoke, "完成");
        // The left button confirms finishing the take.
        AppHost.dialog().findViewById(R.id.mLeftButton).performClick();
        // The mix is made before the push screen starts, hence the long wait.
        AppHost.waitUntil(AppHost::hasStarted, 30000);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicKaraokePushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(work.info.getPid(), push.getStringExtra("pid"));
        assertEquals(work.info.getLid(), push.getStringExtra(""));
        assertEquals("晚风", push.<LyricPublishInfoResponse>getParcelableExtra("lyricPublishInfo").info.lyricTitle);
        assertTrue(karaoke.isFinishing());

        // the take: the microphone from the first sample, over the whole backing track
        File take = new File(push.getStringExtra("path"));
        // The decoded backing WAV sits beside the mp3, with the wav extension in its place.
        File arrange = new File(LyricStorage.replaceExtension(backing, "wav"));
        // Equal lengths show the take covers the whole backing track.
        assertEquals(arrange.length(), take.length());
        short[] mixed = KaraokeWork.samples(take), under = KaraokeWork.samples(arrange), mic = KaraokeWork.samples(takes.listFiles()[0]);
        assertTrue(mic.length > 44100);
        for (int i = 0; i < mixed.length; i++) {
            // Each sample is the backing plus the microphone, clamped to the 16-bit range, with
            // silence added past the microphone's end; for example 30000 + 5000 = 35000 clamps to
            // 32767.
            assertEquals(Math.max(-32768, Math.min(32767, under[i] + (i < mic.length ? mic[i] : 0))), mixed[i]);
        }
    }
}
