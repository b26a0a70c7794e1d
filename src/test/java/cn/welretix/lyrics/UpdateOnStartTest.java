/*
 * Launches the app repeatedly through start. Each call counts one more launch in checks, waits for
 * that many update-check POSTs in the backend log, then gives a dialog up to a second to appear.
 * Raising appVersion makes the backend offer a newer version. The later button holds the offer
 * back, and a time four days back lets it return. A final tap on update downloads the package and
 * starts an install intent through the app's file provider.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.host.AppHost;

/**
 * J17 on Main: no offer for the installed version; a newer one is offered, "later" holds it back
 * for three days, and "update" downloads the package and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateOnStartTest {
    /**
     * Running total of launches. start compares the backend's update-check POST count with it, so
     * each call waits for its own check and not an earlier one.
     */
    private int checks;

    @Test
    public void newerVersionIsOfferedSnoozedAndDownloaded() throws Exception {
        AppHost.signIn("13800000603");
        start();
        assertNull(AppHost.dialog());

        // Version 2 on the backend is expected to read as 1.0.2 in the offer dialog.
        AppHost.backend().appVersion = 2;
        start();
        Dialog offer = AppHost.dialog();
        assertEquals("[发现新版本, 版本:1.0.2, 版本 2 的更新, 立即更新, 以后再说]", AppHost.texts(offer.getWindow().getDecorView()).toString());
        offer.findViewById(R.id.tv_later).performClick();
        assertNull(AppHost.dialog());
        long later = KvStore.getInstance().getStore().e("app_upgrade_time", 0L);
        // later must lie within 60000 ms of the current time, that is, the moment of the later
        // tap.
        assertTrue(System.currentTimeMillis() - later < 60000);
        start();
        assertNull(AppHost.dialog());

        // later minus 4 × 86400000 ms is four days back, past the three-day hold, so the next
        // launch is expected to offer the update again.
        KvStore.getInstance().getStore().k("app_upgrade_time", later - 4 * 86400000L);
        MainActivity main = start();
        AppHost.dialog().findViewById(R.id.tv_ok).performClick();
        assertNull(AppHost.dialog());
        // A default of -1 differs from the expected 0, so this assertion cannot pass on the
        // default alone.
        assertEquals(0L, KvStore.getInstance().getStore().e("app_upgrade_time", -1L));
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.welretix.lyrics.fileprovider", install.getData().getAuthority());
        assertEquals("下载完成", AppHost.toast());
        // The downloaded file is found in the external cache directory by the content uri's last
        // segment. Its bytes must equal what the backend served.
        File apk = new File(main.getExternalCacheDir(), install.getData().getLastPathSegment());
        assertArrayEquals(AppHost.backend().files.get("files/app/app-release.apk"), Files.readAllBytes(apk.toPath()));
    }

    /** Starts the app and waits until Main has its update answer. */
    private MainActivity start() {
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MainActivity main = AppHost.follow();
        checks++;
        AppHost.waitUntil(() -> AppHost.backend().log.stream().filter(l -> l.startsWith("POST /rhyme/version/updateapp")).count() == checks, 10000);
        // When no offer is due, no dialog ever appears, so this wait ends after one second instead
        // of failing. The 5000 ms limit covers that second.
        long end = System.currentTimeMillis() + 1000;
        AppHost.waitUntil(() -> AppHost.dialog() != null || System.currentTimeMillis() > end, 5000);
        return main;
    }
}
