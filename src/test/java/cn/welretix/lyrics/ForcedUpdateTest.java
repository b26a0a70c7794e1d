/*
 * Starts the app with the backend offering version 3 as a forced update. It then checks that the
 * update dialog has no later button and ignores back. The dialog must stay up after a finished
 * download and close with a toast once a second download fails against the stopped backend.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.host.AppHost;

/** J17 forced update on start: the dialog cannot be left and stays up until the download fails. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @Test
    public void forcedUpdateStaysUpUntilTheDownloadFails() {
        AppHost.signIn("13800000604");
        AppHost.backend().appVersion = 3;
        AppHost.backend().forceUpdate = true;
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        AppHost.follow();
        AppHost.waitUntil(() -> AppHost.dialog() != null, 10000);
        Dialog offer = AppHost.dialog();
        assertEquals(View.GONE, offer.findViewById(R.id.tv_later).getVisibility());
        offer.onBackPressed();
        assertTrue(offer.isShowing());

        TextView button = offer.findViewById(R.id.tv_ok);
        button.performClick();
        // After the click the test waits for a started activity; the dialog is still showing and
        // the button text becomes 下载完成.
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        assertTrue(offer.isShowing());
        assertEquals("下载完成", button.getText().toString());

        // With the backend stopped, the next click's download fails, which dismisses the dialog.
        AppHost.backend().stop();
        button.performClick();
        AppHost.waitUntil(() -> !offer.isShowing(), 20000);
        assertEquals("下载失败", AppHost.toast());
    }
}
