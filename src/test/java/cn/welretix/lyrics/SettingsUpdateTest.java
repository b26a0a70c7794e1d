/*
 * Checks a forced update from settings. The backend offers version 5 with forceUpdate set, and
 * SettingActivity is launched directly. check() taps the version row and returns the newly shown
 * upgrade dialog. The first download must finish while the dialog stays open and cannot be
 * dismissed. A second download with the server stopped must fail and close the dialog.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welretix.lyrics.activitys.SettingActivity;
import cn.welretix.lyrics.host.AppHost;

/** J17 forced update in settings: no way out, progress on the button, then a failed download closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {

    @Test
    public void forcedUpdateShowsProgressAndFailureClosesIt() {
        BackendServer backend = AppHost.backend();
        AppHost.signIn("13800001017");
        backend.appVersion = 5;
        backend.forceUpdate = true;
        SettingActivity settings = AppHost.launch(SettingActivity.class, new Intent());

        Dialog upgrade = check(settings);
        // In a forced update the cancel control is hidden, and neither the back key nor cancel
        // closes the dialog.
        assertEquals(View.GONE, upgrade.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(upgrade).isCancelable());
        upgrade.onBackPressed();
        assertTrue(upgrade.isShowing());
        TextView button = upgrade.findViewById(R.id.btn_upgrade);
        button.performClick();
        // Unlike a normal update, the dialog stays open while downloading, and the button shows
        // progress and then completion.
        assertTrue(upgrade.isShowing());
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        assertEquals(settings.getString(R.string.finish_download_apk), AppHost.toast());
        assertEquals("下载完成", button.getText().toString());
        assertTrue(upgrade.isShowing());

        Dialog again = check(settings);
        // Stopping the server makes this second download fail, which must close the forced dialog
        // with the failure toast.
        backend.stop();
        again.findViewById(R.id.btn_upgrade).performClick();
        AppHost.waitUntil(() -> !again.isShowing(), 20000);
        assertEquals(settings.getString(R.string.fail_download_apk), AppHost.toast());
    }

    private static Dialog check(SettingActivity settings) {
        // The previous dialog may still be the one tracked by AppHost, so the wait below needs a
        // different dialog holding btn_upgrade.
        Dialog before = AppHost.dialog();
        ((View) settings.findViewById(R.id.tv_version).getParent()).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() != before && AppHost.dialog() != null
                && AppHost.dialog().findViewById(R.id.btn_upgrade) != null, 10000);
        return AppHost.dialog();
    }
}
