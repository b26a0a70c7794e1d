/*
 * Takes a fresh install that has accepted the terms from launch to the phone login screen. A new
 * number is entered there, first one digit short so the send button stays off, then in full. It
 * asks for a code, is refused once with a wrong code and logs in with the real one sent through
 * the IME done action. It ends by checking that the profile set-up opens while login stays open.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welretix.common.UserCenter;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.activitys.ProfileActivity;
import cn.welretix.lyrics.host.AppHost;

/** J2b from the start: terms accepted, no user, no SIM login: a new number gets a code and logs in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private static final String PHONE = "13900000201";

    @Test
    public void newNumberGetsCodeAndLogsIn() {
        // The returned server is not kept; the call is made before anything launches.
        AppHost.backend();
        KvStore.getInstance().getStore().putBoolean("first_enter_app", true);
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        PhoneLoginActivity login = AppHost.follow();
        EditText phone = login.findViewById(R.id.phone_number);
        EditText code = login.findViewById(R.id.verify_code);
        Button send = login.findViewById(R.id.btn_send_code);
        Button submit = login.findViewById(R.id.btn_login_submit);

        // Ten of the eleven digits leave the send button disabled; the full eleven enable it.
        phone.setText(PHONE.substring(0, 10));
        assertFalse(send.isEnabled());
        phone.setText(PHONE);
        assertTrue(send.isEnabled());
        send.performClick();
        AppHost.waitUntil(() -> send.getText().toString().endsWith("s后获取"), 15000);
        // The countdown label is shown as typed, not upper-cased.
        assertFalse(send.isAllCaps());
        assertFalse(send.isEnabled());
        // Focus moves to the code field once a send goes out.
        assertTrue(code.hasFocus());

        String sms = AppHost.smsCode(PHONE);
        // 111111 if the real code is 000000, otherwise 000000, so the code is always wrong.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        // Submit is enabled by any typed code, right or wrong.
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppHost.waitUntil(() -> "验证码错误，请重试输入".equals(AppHost.toast()), 15000);
        // A refused code stores no user.
        assertTrue(UserCenter.getInstance().getUid().isEmpty());

        code.setText(sms);
        // The keyboard's done action logs in the same way as tapping submit.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        assertEquals("登录成功", AppHost.toast());
        assertEquals(PHONE, UserCenter.getInstance().refreshLoginUser().getPhone());
        // a new account has no name or avatar yet: the profile comes next, the login stays open
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The login stays underneath the profile screen rather than finishing.
        assertFalse(login.isFinishing());
    }
}
