/*
 * Checks two ways a published work's screen must leave the server alone around buying a voice.
 * First, a purchase dialog is dismissed and then sharing is tried. Second, a payment is started
 * and then cancelled in WeChat. The work is published and opened through PublishedWorkBase. The
 * test then reads what the fake backend recorded (shares, orders, request log and the work's
 * voices) to prove that nothing further was sent.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.wxapi.WXPayEntryActivity;
import cn.welretix.ui.dialog.DialogBuilder;

/** J12/J13 checks: a voice not bought cannot be shared; a payment cancelled in WeChat asks nothing of the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishChecksTest extends PublishedWorkBase {

    @Test
    public void unboughtVoiceIsNotSharedAndCancelledPaymentIsNotChecked() {
        String[] ids = publishWork("13800000916", "小河");
        BackendServer backend = AppHost.backend();
        MusicPublishActivity work = openWork();
        RecyclerView fonts = work.findViewById(R.id.font_list);

        // The list entry at index 2 is the voice used as the unbought one. Waiting for a
        // DialogBuilder with no LoadingDialog up makes sure the purchase dialog has finished
        // loading.
        fonts.getChildAt(2).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() instanceof DialogBuilder && !loading(), 10000);
        // Dismissing without paying leaves the voice unbought, so the share tap below must reach
        // no server endpoint.
        AppHost.dialog().cancel();
        work.findViewById(R.id.share).performClick();
        // Half a second of idle time lets any share request arrive before the empty list is
        // trusted.
        AppHost.idle(500);
        assertTrue(backend.shares.isEmpty());
        assertNull(AppHost.dialog());

        fonts.getChildAt(2).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() instanceof DialogBuilder && !loading(), 10000);
        ((DialogBuilder) AppHost.dialog()).findView(R.id.pay).performClick();
        // The cancelled answer must come after exactly one order exists, as a real payment answer
        // would.
        AppHost.waitUntil(() -> backend.orders.size() == 1 && !loading(), 10000);
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(cancelled, WXPayEntryActivity.class);
        AppHost.idle(500);
        // No logged request may name the purchase status check, so a cancelled payment never asks
        // the server.
        assertFalse(backend.log.stream().anyMatch(l -> l.contains("puechasestatus")));
        assertNull(AppHost.dialog());
        // The work's voice map stays empty, so nothing was granted.
        assertEquals(0, backend.publishes.get(ids[1]).xiaobing.size());
    }
}
