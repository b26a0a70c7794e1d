package cn.welretix.lyrics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.welretix.common.model.LyricPlayResponse;
import cn.welretix.common.model.request.LyricUpdateRequest;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.ApiService;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.base.LoadingDialog;
import cn.welretix.lyrics.host.AppHost;

/** Set-up shared by the tests of a published work (J11 to J15): the work made as the editor makes it, opened as a person opens it. */
abstract class PublishedWorkBase {
    /** Every data source the players were given, in order. */
    static final List<DataSource> PLAYED = new CopyOnWriteArrayList<>();
    /** The main screen the last openWork() went through. */
    static MainActivity main;
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** Signs in and publishes one work through the app's API (createlyric, save, playupload, playmix, publish/push); returns {lid, pid}. */
    static String[] publishWork(String phone, String title) {
        AppHost.signIn(phone);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            PLAYED.add(ds);
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ApiService api = RetrofitClient.getApiService();
        String lid = (String) ((Map<?, ?>) api.createLyric(new TemplateRequest(title, 1, "s1", "流行", "a1", 1, 2, 0)).blockingFirst().getData()).get("lid");
        api.saveLyric(new LyricUpdateRequest(lid, "", title, 0, null)).blockingFirst();
        JsonObject body = new JsonObject();
        body.addProperty("", lid);
        body.addProperty("keep_melody", false);
        LyricPlayResponse render = api.playUpload(body).blockingFirst().getData();
        body = new JsonObject();
        body.addProperty("", render.getRid());
        body.addProperty("firstRid", render.getRid());
        String mix = (String) ((Map<?, ?>) api.playMix(body).blockingFirst().getData()).get("mix_url");
        body.addProperty("url", mix);
        body.addProperty("lyric", title);
        body.addProperty("rrid", render.getRid());
        String pid = (String) ((Map<?, ?>) api.pushPublish(body).blockingFirst().getData()).get("pid");
        return new String[]{lid, pid};
    }

    /** From the launcher: LaunchActivity, MainActivity, its my tab, then the first work of the list. */
    static MusicPublishActivity openWork() {
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        main = AppHost.follow();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(2).performClick();
        return openWork(main);
    }

    static MusicPublishActivity openWork(MainActivity main) {
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MY).getView().findViewById(R.id.recyclerView);
        AppHost.waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).hasOnClickListeners(), 10000);
        list.getChildAt(0).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MusicPublishActivity work = AppHost.follow();
        // ready when the timed lyrics have replaced the plain text
        AppHost.waitUntil(() -> work.findViewById(R.id.lyric).getVisibility() == View.GONE && !loading(), 10000);
        return work;
    }

    /** Whether a loading indicator of the app still shows (a request is under way). */
    static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    /** The window shown last (a popup over the screen). */
    static View popup() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** WeChat hands its answer to the app's entry activity, as it does after a payment or a share. */
    static void wechatAnswers(BaseResp resp, Class<? extends Activity> entry) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "").putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 0x28000000, "com.tencent.mm"));
        AppHost.launch(entry, intent);
    }
}
