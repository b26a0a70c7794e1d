/*
 * Publishes a work, opens it and buys the same voice twice through buy. buy taps the second font
 * item, checks the dialog and its demo, pays, and returns the new order id. After each purchase,
 * wechatAnswers delivers a pay response through WXPayEntryActivity. The first order stays unpaid,
 * so the log must hold a purchase-status request but no playxiaobing. The second order is marked
 * paid on the backend before the answer, leading to a synthesized voice that the play button
 * plays.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.wxapi.WXPayEntryActivity;
import cn.welretix.ui.dialog.DialogBuilder;

/** J12: buying a singer voice; WeChat's pay result reaches the app, the stand-in answers unpaid, a paid order synthesizes and plays. */
@RunWith(RobolectricTestRunner.class)
public class VoicePurchaseTest extends PublishedWorkBase {

    @Test
    public void unpaidOrderStopsAtThePurchaseCheckPaidOneSynthesizesAndPlays() {
        String[] ids = publishWork("13800000912", "夜曲");
        BackendServer backend = AppHost.backend();
        MusicPublishActivity work = openWork();
        RecyclerView fonts = work.findViewById(R.id.font_list);

        buy(fonts, backend);
        wechatAnswers(new PayResp(), WXPayEntryActivity.class);
        // The puechasestatus request together with the end of loading marks the check as finished,
        // so a missing playxiaobing afterwards means something.
        AppHost.waitUntil(() -> backend.log.stream().anyMatch(l -> l.contains("puechasestatus")) && !loading(), 10000);
        assertFalse(backend.log.stream().anyMatch(l -> l.contains("playxiaobing")));

        String second = buy(fonts, backend);
        // The order is marked paid before the pay answer is delivered, so the status check that
        // answer triggers sees it paid.
        backend.orders.get(second).paid = true;
        wechatAnswers(new PayResp(), WXPayEntryActivity.class);
        AppHost.waitUntil(() -> backend.publishes.get(ids[1]).xiaobing.containsKey("xb_f1"), 10000);
        // the stand-in finishes the voice on the first status poll; the screen then loads it
        AppHost.waitUntil(() -> backend.publishes.get(ids[1]).xiaobing.get("xb_f1").status == 2, 20000);
        String voice = backend.publishes.get(ids[1]).xiaobing.get("xb_f1").url;
        // A second publishinfo request is awaited so that the play tap uses the reloaded work,
        // which now holds the voice.
        AppHost.waitUntil(() -> backend.log.stream().filter(l -> l.contains("publishinfo")).count() >= 2 && !loading(), 20000);
        work.findViewById(R.id.play).performClick();
        AppHost.idle(500);
        assertEquals(DataSource.toDataSource(voice), PLAYED.get(PLAYED.size() - 1));
    }

    /** Taps the voice 晓晓, reads the buy dialog, pays: no WeChat on this phone, so the pay call fails; returns the order's pid. */
    private static String buy(RecyclerView fonts, BackendServer backend) {
        // The keys are copied before paying, so the new pid is the one key missing from this set.
        Set<String> before = new HashSet<>(backend.orders.keySet());
        fonts.getChildAt(1).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() instanceof DialogBuilder && !loading(), 10000);
        // Waiting after the dialog appears gives its views time to be filled before they are read.
        AppHost.idle(300);
        DialogBuilder dialog = (DialogBuilder) AppHost.dialog();
        assertEquals("清亮的女声", ((TextView) dialog.findView(R.id.description)).getText().toString());
        assertEquals(View.GONE, dialog.findView(R.id.rest).getVisibility());
        dialog.findView(R.id.listen).performClick();
        // The listen button must play the demo found under the backend's files/font path for
        // xb_f1.
        assertEquals(DataSource.toDataSource(backend.baseUrl() + "files/font/xb_f1-demo.mp3"), PLAYED.get(PLAYED.size() - 1));
        dialog.findView(R.id.pay).performClick();
        AppHost.waitUntil(() -> backend.orders.size() > before.size() && !loading(), 10000);
        return backend.orders.keySet().stream().filter(pid -> !before.contains(pid)).findFirst().get();
    }
}
