/*
 * Walks the settings screen reached from the my tab: cache size and cleaning, update check and
 * download, about and privacy, feedback, account and log out. Files of known sizes are written
 * into the app's storage folders first, so the cache figure can be checked. Rows are found by
 * their visible label through findText and click, each newly started screen is taken with
 * AppHost.follow(), and the backend's appVersion, feedback and log fields steer and record the
 * server side. Steps share one SettingActivity and must run in this order, since each leaves state
 * (an empty cache, a new version) that the next relies on.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.lyrics.activitys.AboutAppActivity;
import cn.welretix.lyrics.activitys.FeedBackActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.PrivacyActivity;
import cn.welretix.lyrics.activitys.SettingActivity;
import cn.welretix.lyrics.activitys.UserAccountActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.utli.LyricStorage;

/** J17: from the my tab into settings: cache, update, about, privacy, feedback, account, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void settingsEntriesWorkFromTheMyTab() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.signIn("13800000017");
        // Kept in a variable so its deletion can be checked after cleaning.
        File cached = new File(LyricStorage.musicDir, "song.mp3");
        // Sizes are 3L<<19 = 1,572,864, 2L<<20 = 2,097,152 and 300L<<10 = 307,200 bytes, 3,977,216
        // in all (about 3.8 MiB). The expected "3MB" matches dropping the fraction.
        cache(new File(LyricStorage.arrangeDir, "arrange.mp3"), 3L << 19);
        cache(cached, 2L << 20);
        cache(new File(LyricStorage.recordDir, "take.wav"), 300L << 10);
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        MainActivity main = AppHost.follow();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(2).performClick();
        // Lets the tab switch settle before the settings entry is looked up.
        AppHost.idle(100);
        main.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = AppHost.follow();
        assertEquals("版本 1.0.0", text(settings, R.id.tv_version));
        assertEquals("3MB", text(settings, R.id.tv_clean));

        // clean cache
        click(settings, "清除缓存");
        AppHost.dialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(cached.exists());
        // After the confirm, the shown size is read again and must be zero.
        assertEquals("0MB", text(settings, R.id.tv_clean));

        // update: none, then one that is downloaded and handed to the installer
        click(settings, "检查更新");
        AppHost.waitUntil(() -> AppHost.toast() != null, 10000);
        assertEquals(settings.getString(R.string.already_latest_version), AppHost.toast());
        // A higher server version makes the next check offer an update instead of the "latest"
        // toast.
        backend.appVersion = 2;
        click(settings, "检查更新");
        // The wait needs the dialog holding btn_upgrade, not just any dialog such as a loading
        // one.
        AppHost.waitUntil(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.btn_upgrade) != null, 10000);
        Dialog upgrade = AppHost.dialog();
        assertEquals("版本:1.0.2", ((TextView) upgrade.findViewById(R.id.tv_version_code)).getText().toString());
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        // This update is not forced, so the dialog closes as soon as the download starts.
        assertFalse(upgrade.isShowing());
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        // The finished download is handed over as a VIEW intent with the APK MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(settings.getString(R.string.finish_download_apk), AppHost.toast());

        // about, and the privacy page from it, titled by the page
        click(settings, "关于");
        AboutAppActivity about = AppHost.follow();
        assertEquals("版本号 1.0.0", text(about, R.id.tv_version_code));
        about.findViewById(R.id.cl_email).performClick();
        assertEquals("mailto:support@songbook.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // a phone with no mail app: the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.cl_email).performClick();
        // Checking is turned off again so later starts in this test are not affected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertFalse(about.isFinishing());
        click(about, "隐私政策");
        PrivacyActivity privacy = AppHost.follow();
        android.webkit.WebView web = privacy.findViewById(R.id.webview);
        assertEquals("https://lyric.songbook.example/privacy/app_privacy.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so page-finished is called by hand to let the
        // screen copy the page title.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(web.getTitle(), text(privacy, R.id.tv_title));

        // feedback: empty is refused, text is stored
        click(settings, "意见反馈");
        FeedBackActivity feedback = AppHost.follow();
        feedback.findViewById(R.id.tv_save).performClick();
        assertEquals("反馈为空！", AppHost.toast());
        ((EditText) feedback.findViewById(R.id.ed_about)).setText("  很好用  ");
        // The counter counts the raw text with its spaces: 2 + 3 + 2 = 7. The stored text below is
        // trimmed.
        assertEquals("7/200", text(feedback, R.id.tv_size));
        feedback.findViewById(R.id.tv_save).performClick();
        AppHost.waitUntil(feedback::isFinishing, 10000);
        assertEquals("上传反馈成功", AppHost.toast());
        assertEquals("很好用", backend.feedback.get(0).get("desc").getAsString());
        // Feedback sent from settings belongs to no work, so no lid is sent.
        assertFalse(backend.feedback.get(0).has("lid"));

        click(settings, "账号与绑定");
        assertEquals(UserAccountActivity.class, AppHost.follow().getClass());

        // log out: back to the start, the session dropped here; the server answers without a redirect
        click(settings, "退出登录");
        AppHost.dialog().findViewById(R.id.tv_confirm).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(UserCenter.getInstance().getUid().isEmpty());
        // The logout request is still sent after the local session is dropped, and the server
        // answers 0.
        AppHost.waitUntil(() -> backend.log.contains("POST /rhyme/user/logout -> 0"), 10000);
        AppHost.idle(500);
        // Another half second passes with no new activity, so the server's answer triggers no
        // redirect.
        assertFalse(AppHost.hasStarted());
    }

    /**
     * Sets the file's length without writing data; "rw" creates the file, but its folder must
     * already exist.
     */
    private static void cache(File file, long length) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    /**
     * Finds the view showing exactly this label and clicks it, or its nearest clickable ancestor,
     * since a label's TextView is often not clickable itself. A label not on screen makes findText
     * return null and the loop fail.
     */
    private static void click(Activity activity, String label) {
        View view = findText(activity.getWindow().getDecorView(), label);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the label, or null if none does.
     */
    private static View findText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The type check runs on every pass, so a view that is not a ViewGroup ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
