/*
 * Drives a first launch through the terms dialog twice. The first pass follows a policy link and
 * then exits; the second launch confirms and lands on the phone login. The shared launcher intent
 * starts LaunchActivity each time. The stored first_enter_app flag carries the outcome between the
 * passes: still false after Exit, true after Confirm.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.activitys.PrivacyActivity;
import cn.welretix.lyrics.host.AppHost;

/** J1 on a first run: the terms dialog, its links, Exit, then Confirm to the phone login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void firstRunAsksForTheTermsThenExitsOrLogsIn() {
        AppHost.backend();
        LaunchActivity launch = AppHost.launch(LaunchActivity.class, LAUNCHER);
        AppHost.waitUntil(() -> AppHost.dialog() != null, 10000);
        Dialog terms = AppHost.dialog();

        TextView content = terms.findViewById(R.id.tv_content);
        // The content text must be Spanned and hold exactly two clickable spans. Tapping the first
        // must start PrivacyActivity with an https url.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://"));

        // Exit must finish the launch screen and leave the flag false, so the next launch asks
        // again.
        terms.findViewById(R.id.btn_cancel).performClick();
        assertTrue(launch.isFinishing());
        assertFalse(KvStore.getInstance().getStore().getBoolean("first_enter_app", false));

        AppHost.launch(LaunchActivity.class, LAUNCHER);
        // The wait requires a dialog other than the old one, so it cannot be satisfied by the
        // first dialog if that is still reported.
        AppHost.waitUntil(() -> AppHost.dialog() != null && AppHost.dialog() != terms, 10000);
        assertNotSame(terms, AppHost.dialog());
        AppHost.dialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(KvStore.getInstance().getStore().getBoolean("first_enter_app", false));
        // the one-click login finds no SIM login, so the phone login opens without its back button
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        PhoneLoginActivity login = AppHost.follow();
        // With a default of true, the assertion passes only if the extra is present and set to
        // false.
        assertFalse(login.getIntent().getBooleanExtra("is_show_back", true));
    }
}
