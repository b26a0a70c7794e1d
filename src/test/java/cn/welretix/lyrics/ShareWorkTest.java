package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lzx.starrysky.e_2;
import com.sina.weibo.sdk.share.ShareTransActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import cn.welretix.common.ApiConfig;
import cn.welretix.common.UserCenter;
import cn.welretix.lyrics.activitys.DeepMusicActivity;
import cn.welretix.lyrics.activitys.ExtrasShareActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.wxapi.WXEntryActivity;

/** J13: sharing a work to WeChat, QQ and Weibo (none installed), then its shared link opens it without a login. */
@RunWith(RobolectricTestRunner.class)
public class ShareWorkTest extends PublishedWorkBase {

    @Test
    public void workIsSharedAndTheSharedLinkOpensIt() throws Exception {
        String[] ids = publishWork("13800000913", "海风");
        BackendServer backend = AppHost.backend();
        BackendServer.Publish work = backend.publishes.get(ids[1]);
        MusicPublishActivity screen = openWork();

        // WeChat: the share screen sends its message; WeChat's answer comes back through WXEntryActivity
        ExtrasShareActivity share = share(screen, R.id.item_wechat, "wechat");
        String sid = share.getIntent().getStringExtra("");
        assertEquals("UTAU", backend.shares.get(sid).singId);
        assertEquals("海风", share.getIntent().getStringExtra("title"));
        assertEquals(work.url, share.getIntent().getStringExtra("url"));
        assertFalse(share.isFinishing());
        wechatAnswers(new SendMessageToWX.Resp(), WXEntryActivity.class);
        assertTrue(share.isFinishing());

        // QQ answers at once that it is not installed
        share = share(screen, R.id.item_link, "QQ");
        AppHost.idle(300);
        assertTrue(share.isFinishing());

        // Weibo: its share page answers with an error, handed back as an activity result
        share = share(screen, R.id.item_friends, "weibo");
        ShadowActivity.IntentForResult asked = shadowOf(share).getNextStartedActivityForResult();
        Activity weibo = Robolectric.buildActivity(ShareTransActivity.class, asked.intent).setup().get();
        shadowOf(share).receiveResult(asked.intent, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        assertTrue(share.isFinishing());

        // the link of the shared page opens the app on this work, with nobody logged in
        String page;
        try (InputStream in = new URL(ApiConfig.rebase("https://share.example/h5-share/index.html?sid=") + sid).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String link = page.replaceFirst("(?s).*href=\"(lyrics://[^\"]*)\".*", "$1");
        screen.finish();
        UserCenter.getInstance().logout();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        DeepMusicActivity deep = AppHost.follow();
        AppHost.waitUntil(() -> e_2.E().j() && AppHost.dialog() == null, 10000);
        assertEquals("海风", ((TextView) deep.findViewById(R.id.title)).getText().toString());
        assertEquals(DataSource.toDataSource(work.url), PLAYED.get(PLAYED.size() - 1));
        assertEquals(View.VISIBLE, deep.findViewById(R.id.lrc_view).getVisibility());
        deep.onClickBack(null);
        assertFalse(e_2.E().j());
        assertEquals(LaunchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a share without timed lyrics shows the plain text and leaves no spinner; a song that fails to play shows the play icon
        backend.renders.get(work.rid).arrange_mp3_url = "";
        ShadowMediaPlayer.addException(DataSource.toDataSource(work.url), new IOException("gone"));
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        DeepMusicActivity plain = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        assertEquals("海风", ((TextView) plain.findViewById(R.id.lyricView)).getText().toString());
        assertEquals(R.mipmap.ic_player_start, AppHost.icon(plain, R.id.play_button));
    }

    /** The share icon, then one item of the share sheet; brings up the share screen the app opens. */
    private static ExtrasShareActivity share(MusicPublishActivity screen, int item, String action) {
        int shares = AppHost.backend().shares.size();
        screen.findViewById(R.id.share).performClick();
        AppHost.waitUntil(() -> AppHost.backend().shares.size() > shares && !loading(), 10000);
        popup().findViewById(item).performClick();
        ExtrasShareActivity share = AppHost.follow();
        assertEquals(action, share.getIntent().getStringExtra("action"));
        return share;
    }
}
