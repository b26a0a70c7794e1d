package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ExtrasLoginActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.PhoneBindActivity;
import cn.welretix.lyrics.host.AppHost;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** J2c/J2d from the phone login: QQ and WeChat absent, then WeChat present answering cancel, then a code (type 2). */
@RunWith(RobolectricTestRunner.class)
public class ExtrasLoginTest {
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Test
    public void thirdPartyLoginsAnswerAsThePhoneAllows() {
        BackendServer backend = AppHost.backend();
        KvStore.getInstance().getStore().putBoolean("first_enter_app", true);
        up(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Activity login = up(next());

        // neither QQ nor WeChat is installed: a toast, the page closes, nobody logs in
        for (String button : new String[] {"QQ", "微信"}) {
            tap(login, button);
            ExtrasLoginActivity third = up(next());
            AppHost.waitUntil(third::isFinishing, 5000);
            assertEquals("", AppHost.toast());
        }
        assertTrue(UserCenter.getInstance().getUid().isEmpty());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        tap(login, "微信");
        ExtrasLoginActivity third = up(next());
        Intent request = next();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertFalse(third.isFinishing());
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(third.isFinishing());
        assertTrue(UserCenter.getInstance().getUid().isEmpty());

        // WeChat answers with a general error: the page closes as well
        tap(login, "微信");
        third = up(next());
        next();
        answer(BaseResp.ErrCode.ERR_COMM, null);
        assertTrue(third.isFinishing());
        assertTrue(UserCenter.getInstance().getUid().isEmpty());

        // WeChat grants a code: login type 2; the new account has no phone, so bind comes next
        tap(login, "微信");
        third = up(next());
        next();
        answer(BaseResp.ErrCode.ERR_OK, "WX-CODE-1");
        Intent bind = next();
        assertEquals(PhoneBindActivity.class.getName(), bind.getComponent().getClassName());
        String uid = UserCenter.getInstance().getUid();
        assertTrue(third.isFinishing());
        assertTrue(backend.users.get(uid).account_center.get("Wechat"));

        // the same WeChat account once it has a phone: Main with the tab flag
        backend.users.get(uid).phone = "13900000301";
        tap(login, "微信");
        up(next());
        next();
        answer(BaseResp.ErrCode.ERR_OK, "WX-CODE-1");
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isShow", false));
        assertEquals(uid, UserCenter.getInstance().getUid());
    }

    /** WeChat hands its answer to the app's WXEntryActivity as the SDK's message channel does. */
    private void answer(int errCode, String code) {
        AppHost.wechatAuth(errCode, code);
        assertTrue(up(next()).isFinishing());
        AppHost.idle(100);
    }

    private Intent next() {
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Brings the started activity up and, as the platform does, destroys those that finished. */
    private <T extends Activity> T up(Intent intent) {
        open.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
        ActivityController<T> controller = AppHost.bringUp(intent);
        open.add(controller);
        return controller.get();
    }

    private static void tap(Activity activity, String text) {
        List<View> all = new ArrayList<>();
        all.add(activity.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                assertTrue(view.performClick());
                return;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    all.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no " + text);
    }
}
