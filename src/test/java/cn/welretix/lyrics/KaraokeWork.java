package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.ApiService;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;

/** Set-up shared by the karaoke tests (J16): a published work, a phone that records and plays, and what they give. */
final class KaraokeWork {
    /** Every player the app made, in order. */
    static final List<ShadowMediaPlayer> PLAYERS = new CopyOnWriteArrayList<>();

    private KaraokeWork() {
    }

    /** Signs in, publishes a work "晚风" through the app's API and lets the phone record; answers the work's publish info. */
    static LyricPublishInfoResponse publish(String phone) {
        AppHost.signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // a microphone that gives its samples in real time: a square wave of 441 Hz
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i] = 0;
                    data[offset + i + 1] = (byte) (i / 100 % 2 == 0 ? 8 : -8);
                }
                return size;
            }
        });
        ApiService api = RetrofitClient.getApiService();
        Map<?, ?> draft = (Map<?, ?>) api.createLyric(new TemplateRequest("晚风", 2, "s3", "摇滚", "a1", 1, 2, 0)).blockingFirst().getData();
        JsonObject body = new JsonObject();
        body.addProperty("", (String) draft.get("lid"));
        JsonObject push = new JsonObject();
        push.addProperty("", api.playUpload(body).blockingFirst().getData().getRid());
        JsonObject info = new JsonObject();
        info.addProperty("pid", (String) ((Map<?, ?>) api.pushPublish(push).blockingFirst().getData()).get("pid"));
        return api.getPublishInfo(info).blockingFirst().getData();
    }

    /** Opens the record screen as the publish screen does, and waits for its guide track. */
    static MusicKaraokeActivity openKaraoke(LyricPublishInfoResponse work) {
        int guides = guides();
        ARouter.getInstance().build("/Post/MusicPlay/karaoke").withString("pid", work.info.getPid())
                .withString("", work.info.getLid()).withParcelable("lyricPublishInfo", work).navigation();
        MusicKaraokeActivity karaoke = AppHost.follow();
        waitForGuide(guides);
        return karaoke;
    }

    /** Both tracks downloaded, decoded and mixed into one more guide track. */
    static void waitForGuide(int before) {
        AppHost.waitUntil(() -> guides() > before && AppHost.dialog() == null, 30000);
    }

    static int guides() {
        String[] names = new File(LyricStorage.arrangeDir).list();
        return names == null ? 0 : names.length;
    }

    /** The player that plays the file now. */
    static ShadowMediaPlayer player(String path) {
        for (ShadowMediaPlayer player : PLAYERS) {
            if (DataSource.toDataSource(path).equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        throw new AssertionError("nothing plays " + path);
    }

    static short[] samples(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(bytes, 0, 4));
        short[] out = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, out.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    /** Taps the view that shows the text, as a person does. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
