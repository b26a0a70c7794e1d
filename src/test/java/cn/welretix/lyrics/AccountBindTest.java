/*
 * Drives one signed-in user from the launcher intent to the account screen, then checks each
 * binding path against the backend's stored user. Every activity the test brings up is kept in
 * `open`. Each step clicks a view and then calls up() to bring up whatever the app started next,
 * and up() also tears down activities that finished. Email binding is checked through dialog
 * toasts and the stored email, QQ through a reflective call on the bind page, and WeChat through
 * an installed package and an answer delivered to the app. A final pull to refresh rereads the
 * account.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.welretix.lyrics.activitys.ExtrasLoginActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.SettingActivity;
import cn.welretix.lyrics.activitys.UserAccountActivity;
import cn.welretix.lyrics.host.AppHost;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** J5 from the my tab and settings: masked phone, email bind, WeChat and QQ bind, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    /**
     * Controllers of the activities still alive, in the order they came up; up() drops and
     * destroys the finishing ones before adding the next.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Test
    public void accountShowsAndBindsEmailWechatAndQq() throws Exception {
        BackendServer backend = AppHost.backend();
        // The uid keys backend.users, where later asserts read the stored email and the
        // account_center flags.
        String uid = AppHost.signIn("13800000051").getUid();
        open.add(Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        MainActivity main = up();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(2).performClick();
        AppHost.idle(100);
        main.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = up();
        // The settings row is matched by its label text, because tap searches the whole decor view
        // tree.
        tap(settings.getWindow().getDecorView(), "账号与绑定");
        UserAccountActivity account = up();
        // The phone is shown masked, keeping the first three and last two digits: "13800000051"
        // becomes "138******51".
        assertEquals("138******51", text(account, R.id.tv_phone));

        // Confirm validates in order: an empty field, then an address without a dot-separated
        // domain, each give a toast and leave the dialog open; only a well-formed address closes
        // it, and its success toast arrives asynchronously.
        account.findViewById(R.id.tv_email).performClick();
        Dialog dialog = AppHost.dialog();
        EditText email = dialog.findViewById(R.id.et_code);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("邮箱不能为空", AppHost.toast());
        email.setText("me@example");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("邮箱格式不正确", AppHost.toast());
        email.setText("me@example.com");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        AppHost.waitUntil(() -> "发送验证成功，请前往邮箱进行验证。".equals(AppHost.toast()), 10000);
        assertEquals("me@example.com", backend.users.get(uid).email);

        // QQ is not on this phone: the third page closes and nothing is bound
        account.findViewById(R.id.btn_qq).performClick();
        ExtrasLoginActivity third = up();
        assertTrue(third.getIntent().getBooleanExtra("isBind", false));
        // Without QQ installed the page finishes by itself, and the button keeps its unbound
        // label.
        AppHost.waitUntil(third::isFinishing, 5000);
        assertEquals("绑定", text(account, R.id.btn_qq));
        // QQ cannot answer here; the page's own next step once it has (openid, avatar, name): qqbind, then the redraw
        JsonObject qq = new JsonObject();
        qq.addProperty("openid", "QQ-OPENID-51");
        qq.addProperty("avatar", "");
        qq.addProperty("name", "qq");
        // bindQq is private, so it is reached by reflection and invoked on the already finishing
        // page with the three fields built above.
        Method bindQq = ExtrasLoginActivity.class.getDeclaredMethod("bindQq", JsonObject.class);
        bindQq.setAccessible(true);
        bindQq.invoke(third, qq);
        AppHost.waitUntil(() -> "已绑定".equals(text(account, R.id.btn_qq)), 10000);
        assertFalse(account.findViewById(R.id.btn_qq).isEnabled());

        // Registering a package named com.tencent.mm with the shadow package manager makes the app
        // see WeChat as installed, so this time the bind page starts that package instead of
        // closing.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        account.findViewById(R.id.btn_wechat).performClick();
        ExtrasLoginActivity wx = up();
        // The bind page starts WeChat only after it is up, so the test polls for that start;
        // getNextStartedActivity then consumes that intent.
        AppHost.waitUntil(AppHost::hasStarted, 5000);
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        answer("WX-CODE-51");
        AppHost.waitUntil(() -> "已绑定".equals(text(account, R.id.btn_wechat)), 10000);
        assertTrue(wx.isFinishing());
        assertTrue(backend.users.get(uid).account_center.get("Wechat"));

        SwipeRefreshLayout refresh = account.findViewById(R.id.sw_refresh);
        // The pull is eleven events 50 ms apart: a down at y=50, nine moves each 60 px lower, and
        // an up at y=650 (50 + 10 * 60), a 600 px drag.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 50 + i * 60, 0));
        }
        // the pull reaches the refreshing state; the layout calls onRefresh when its spinner animation,
        // which only runs in a real draw, ends: the test makes that call
        assertTrue(refresh.isRefreshing());
        account.onRefresh();
        AppHost.waitUntil(() -> !refresh.isRefreshing(), 10000);
        // After the refresh the email row shows the address bound earlier and is disabled.
        assertFalse(account.findViewById(R.id.tv_email).isEnabled());
        assertEquals("me@example.com", text(account, R.id.tv_email));
    }

    /** WeChat hands its answer to the app's WXEntryActivity as the SDK's message channel does. */
    private void answer(String code) {
        AppHost.wechatAuth(BaseResp.ErrCode.ERR_OK, code);
        // The delivered answer starts an activity, and up() brings it up so the bind can complete.
        up();
    }

    /** Brings up the activity the app started and, as the platform does, destroys those that finished. */
    private <T extends Activity> T up() {
        // Each call consumes exactly one started intent, because getNextStartedActivity removes
        // the intent it returns.
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        // The && runs pause, stop and destroy only for finishing activities; destroy returns the
        // controller, which is not null, so the predicate is true exactly for those, and they
        // leave the list.
        open.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
        ActivityController<T> c = AppHost.bringUp(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        open.add(c);
        return c.get();
    }

    /**
     * Depth-first search for the first TextView whose characters equal label; it returns that
     * view's performClick result, or false when no view matches.
     */
    private static boolean tap(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
