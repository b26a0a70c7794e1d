package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.common.event.FlaggedCodeEvent;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.lyrics.activitys.DeepMusicActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.PhoneBindActivity;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.host.AppHost;

/** J1: the deep link, the login events, and a stored user: refreshlogin routes to Main (tab flag) or bind; a refused session logs out. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSessionTest {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void storedUserIsRefreshedAndRouted() {
        BackendServer backend = AppHost.backend();
        // the deep link forwards its blank-keyed id to /app/launch and closes the splash
        LaunchActivity link = AppHost.launch(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lyrics://app/launch?=S1")));
        assertTrue(link.isFinishing());
        Intent deep = next();
        assertEquals(DeepMusicActivity.class.getName(), deep.getComponent().getClassName());
        assertEquals("S1", deep.getStringExtra(""));

        // behind the one-click page (terms still open here) the third-party login's events route as written
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, LAUNCHER).setup();
        LaunchActivity first = splash.get();
        AppHost.waitUntil(() -> AppHost.dialog() != null, 10000);
        EventBusUtil.post(new FlaggedCodeEvent(0, true));
        assertEquals(PhoneBindActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(first.isFinishing());
        EventBusUtil.post(new FlaggedCodeEvent(3, false));
        assertFalse(next().getBooleanExtra("isShow", true));
        assertTrue(first.isFinishing());
        splash.pause().stop().destroy();

        String uid = AppHost.signIn("13800000101").getUid();
        LaunchActivity launch = AppHost.launch(LaunchActivity.class, LAUNCHER);
        // a logged-in user gets the short splash, not the full three seconds
        AppHost.waitUntil(AppHost::hasStarted, 700);
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isShow", false));
        assertTrue(launch.isFinishing());
        MainActivity home = AppHost.launch(MainActivity.class, main);
        assertFalse(home.isFinishing());

        // published works but no drafts: Main opens on the My tab
        BackendServer.Publish work = new BackendServer.Publish();
        work.pid = "P1";
        work.uid = uid;
        backend.publishes.put(work.pid, work);
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        assertFalse(next().getBooleanExtra("isShow", true));

        // an account without a phone is sent to bind
        backend.users.get(uid).phone = "";
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        assertEquals(PhoneBindActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("", UserCenter.getInstance().refreshLoginUser().getPhone());

        // a session the server refuses: toast, local logout, then the login without its back button
        backend.tokens.clear();
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        Intent login = next();
        assertEquals("请重新进行登录", AppHost.toast());
        assertTrue(UserCenter.getInstance().getUid().isEmpty());
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("is_show_back", true));

        // the splash closed before its delay ends: nothing more runs on it
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        Robolectric.buildActivity(LaunchActivity.class, LAUNCHER).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        AppHost.waitUntil(() -> System.currentTimeMillis() > end, 1000);
        RxJavaPlugins.reset();
        assertTrue(errors.isEmpty());
        assertFalse(AppHost.hasStarted());
    }

    private static Intent next() {
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
