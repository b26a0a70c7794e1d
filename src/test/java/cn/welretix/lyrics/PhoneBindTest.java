/*
 * Follows an account whose server record has an empty phone from app launch to the bind screen,
 * twice. The first visit ends with back, which finishes the screen and clears the stored login.
 * The login is then stored again, and the second visit works through the send rules before
 * binding. Those rules are the daily quota in KvStore, the +86 length check, a wrong code and then
 * the real code. The bound phone is checked both in the stored user and in the backend's record,
 * and the profile set-up must open next.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.storage.KvStore;
import com.blankj.utilcode.util.TimeUtils;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.ProfileActivity;
import cn.welretix.lyrics.activitys.PhoneBindActivity;
import cn.welretix.lyrics.host.AppHost;

/** J3 from the start: an account without a phone lands on bind; back logs out; a code binds the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {
    /**
     * The same launcher intent a home-screen start sends, reused for both visits.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private static final String PHONE = "13800000402";

    @Test
    public void accountWithoutPhoneBindsOne() {
        BackendServer backend = AppHost.backend();
        LoginResponse user = AppHost.signIn("13800000401");
        // Blanking the phone only on the server copy is what routes the launch to the bind screen.
        backend.users.get(user.getUid()).phone = "";

        PhoneBindActivity bind = open();
        bind.onBackPressed();
        assertTrue(bind.isFinishing());
        // An empty uid shows that going back from bind logs the account out.
        assertTrue(UserCenter.getInstance().getUid().isEmpty());

        // the same account stored again (e.g. after another third-party login)
        UserCenter.getInstance().saveLoginUser(user);
        bind = open();
        EditText phone = bind.findViewById(R.id.phone_number);
        EditText code = bind.findViewById(R.id.verify_code);
        Button send = bind.findViewById(R.id.btn_send_code);
        Button submit = bind.findViewById(R.id.btn_login_submit);
        phone.setText(PHONE);
        // An 11-digit number under the default code enables the send button.
        assertTrue(send.isEnabled());
        // the day's sends used up: a toast, nothing is sent
        KvStore.getInstance().getStore().writeLong("send_sms_time", TimeUtils.getNowMills());
        // Eight sends stamped with the current time count as the day's quota, so the tap below is
        // refused before any request.
        KvStore.getInstance().getStore().writeInt("send_sms", 8);
        send.performClick();
        assertEquals("发送信息已超过当天最大次数，请明天重试", AppHost.toast());
        assertNull(AppHost.dialog());
        // Resetting the count lets the later sends through.
        KvStore.getInstance().getStore().writeInt("send_sms", 0);
        // +86 with a number not 11 long (the button was enabled under another code): a toast, no dialog left
        TextView area = bind.findViewById(R.id.tv_area_code);
        area.setText("+852");
        phone.setText("1");
        // The number was entered while +852 was shown, so switching back to +86 without editing
        // leaves the button enabled with only one digit.
        area.setText("+86");
        send.performClick();
        assertEquals("请输入正确的手机号", AppHost.toast());
        assertNull(AppHost.dialog());
        phone.setText(PHONE);
        send.performClick();
        // The countdown label appears only after a send goes out.
        AppHost.waitUntil(() -> send.getText().toString().endsWith("s后获取"), 15000);
        String sms = AppHost.smsCode(PHONE);

        // If the real code is 000000, 111111 is typed, otherwise 000000, so the code is always
        // wrong.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        submit.performClick();
        AppHost.waitUntil(() -> "绑定失败".equals(AppHost.toast()), 15000);
        // A failed bind keeps the screen open for another try.
        assertFalse(bind.isFinishing());

        code.setText(sms);
        submit.performClick();
        AppHost.waitUntil(bind::isFinishing, 15000);
        assertEquals("绑定成功", AppHost.toast());
        assertEquals(PHONE, UserCenter.getInstance().refreshLoginUser().getPhone());
        // Checks the backend's own record as well as the client copy.
        assertEquals(PHONE, backend.users.get(user.getUid()).phone);
        // no name or avatar yet: the profile set-up opens
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Launches from the launcher, waits for the redirect, follows it to the bind screen and checks
     * the prompt toast.
     */
    private static PhoneBindActivity open() {
        AppHost.launch(LaunchActivity.class, LAUNCHER);
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        PhoneBindActivity bind = AppHost.follow();
        assertEquals("请绑定手机号", AppHost.toast());
        return bind;
    }
}
