/*
 * Sets up one sing over a published work, then opens the play screen through the same route and
 * extras the list uses, by way of the open helper. An unknown pid must close the screen with an
 * empty toast. The real pid must load the work's title and lyrics, and the cover must toggle the
 * sing's player between paused and started. After that screen is destroyed, other playback must
 * leave its cover on the play icon, and a sing whose address throws on load must end with no
 * dialog and the play icon shown.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;

import cn.welretix.common.model.KaraokeListResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.request.LyricListRequest;
import cn.welretix.common.net.ApiService;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePlayActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.recorderlib.RecordHelper;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** J16d: a sing opened as the list opens it: its work's title and lyrics, then its take plays; an unknown work closes the screen; a closed screen lets the player go; a take that cannot be reached leaves no spinner. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePlayTest {

    @Test
    public void singPlaysWithItsLyrics() {
        LyricPublishInfoResponse work = KaraokeWork.publish("13800001607");
        ApiService api = RetrofitClient.getApiService();
        String url = (String) ((Map<?, ?>) api.generateSingUrl(new JsonObject()).blockingFirst().getData()).get("sign_url");
        // A WAV header for zero data bytes is enough for the upload, which is sent with an mp3
        // media type.
        api.putFile(url, RequestBody.create(RecordHelper.wavHeader(0), MediaType.get("audio/mp3"))).blockingFirst();
        JsonObject push = new JsonObject();
        push.addProperty("", work.info.getLid());
        push.addProperty("singUrl", url.substring(0, url.indexOf('?')));
        push.addProperty("pid", work.info.getPid());
        push.addProperty("title", "晚风");
        push.addProperty("tagTitle", work.info.tagTitle);
        api.pushSing(push).blockingFirst();
        // Reads the sing back as the list does, the first 30 from offset 0, so its fields match
        // what a row passes on.
        KaraokeListResponse.ItemsDTO sing = api.getSingList(new LyricListRequest(0, 30)).blockingFirst().getData().items.get(0);

        MusicKaraokePlayActivity unknown = open("no-such-work", sing).get();
        AppHost.waitUntil(unknown::isFinishing, 10000);
        // The closing path leaves an empty toast text.
        assertEquals("", AppHost.toast());

        ActivityController<MusicKaraokePlayActivity> opened = open(sing.pid, sing);
        MusicKaraokePlayActivity play = opened.get();
        // The loading dialog closing marks the end of loading the work.
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        assertEquals("晚风", ((TextView) play.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, play.findViewById(R.id.lrc_view).getVisibility());
        // Looks up the shadow player that was given the sing's URL.
        ShadowMediaPlayer player = KaraokeWork.player(sing.singUrl);
        play.findViewById(R.id.cover).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        play.findViewById(R.id.cover).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertFalse(play.isFinishing());

        play.onClickBack(null);
        // Back alone does not run the lifecycle here, so the controller drives pause, stop and
        // destroy.
        opened.pause().stop().destroy();
        // Playback started after destroy must not change the destroyed screen's cover icon.
        AppHost.playOther(sing.singUrl);
        AppHost.idle(500);
        assertEquals(R.mipmap.play_start_small, AppHost.icon(play, R.id.cover));

        sing.singUrl = AppHost.backend().baseUrl() + "files/sing/none.mp3";
        // Any shadow player given this URL throws an IOException when its data source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sing.singUrl), new IOException("unreachable"));
        MusicKaraokePlayActivity broken = open(sing.pid, sing).get();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        // After the failed load the loading dialog is gone and the cover still shows the play
        // icon.
        assertEquals(R.mipmap.play_start_small, AppHost.icon(broken, R.id.cover));
    }

    /** Opens the play screen as a row of the list does. */
    private static ActivityController<MusicKaraokePlayActivity> open(String pid, KaraokeListResponse.ItemsDTO sing) {
        // The extra with the empty name carries the lid, as the list's rows send it.
        ARouter.getInstance().build("/Post/MusicPlay/karaoke/play").withString("pid", pid).withString("", sing.lid)
                .withString("musicUrl", sing.singUrl).withString("tag", sing.tagTitle).navigation();
        // The started intent is taken from the shadow application and handed to AppHost.bringUp,
        // whose controller the caller uses to drive the lifecycle.
        return AppHost.bringUp(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
