package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.adapter.alphabet.AlphabetAdapter;
import cn.welretix.lyrics.adapter.alphabet.CityItem;
import cn.welretix.lyrics.host.AppHost;

/** J2b rules: country codes from the popup, the +86 length check, a refused number, the daily quota, a resend. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginRulesTest {
    private PhoneLoginActivity login;
    private EditText phone;
    private Button send;

    @Test
    public void numbersQuotaAndResendFollowTheCodesRules() {
        BackendServer backend = AppHost.backend();
        open();
        Button submit = login.findViewById(R.id.btn_login_submit);
        pick("中国香港", "+852");
        phone.setText("1");
        assertTrue(send.isEnabled());
        // back to +86: the button keeps its state until the next edit, and the tap meets the length check
        pick("中国", "+86");
        send.performClick();
        assertEquals("请输入正确的手机号", AppHost.toast());
        ((EditText) login.findViewById(R.id.verify_code)).setText("123456");
        submit.performClick();
        assertEquals("请输入正确的手机号", AppHost.toast());
        assertTrue(backend.sms.isEmpty());

        pick("美国", "+1");
        phone.setText("234");
        send.performClick();
        AppHost.waitUntil(() -> "输入手机号码不正确请进行检查".equals(AppHost.toast()), 15000);

        // the ninth send of the day is refused with a toast; a send on a new count goes out, with the dialling code in front
        KvStore.getInstance().getStore().writeInt("send_sms", 8);
        pick("中国香港", "+852");
        phone.setText("1234567");
        send.performClick();
        assertEquals("发送信息已超过当天最大次数，请明天重试", AppHost.toast());
        assertNull(AppHost.dialog());
        assertTrue(send.isEnabled());
        KvStore.getInstance().getStore().writeInt("send_sms", 0);
        send.performClick();
        AppHost.waitUntil(() -> send.getText().toString().endsWith("s后获取"), 15000);
        String sms = AppHost.smsCode("8521234567");

        // reopened within the minute: the server answers the last send's time and the countdown takes the rest of 63 s
        login.onBackPressed();
        assertTrue(login.isFinishing());
        open();
        pick("中国香港", "+852");
        phone.setText("1234567");
        send.performClick();
        AppHost.waitUntil(() -> "请稍后进行获取验证码".equals(AppHost.toast()), 15000);
        AppHost.idle(100);
        int left = Integer.parseInt(send.getText().toString().replace("s后获取", ""));
        assertTrue(left > 0 && left < 63);
        assertFalse(send.isEnabled());

        // a returning account with name and avatar lands in Main
        BackendServer.User known = new BackendServer.User();
        known.uid = "U852";
        known.phone = "8521234567";
        known.name = "阿明";
        known.avatar_url = backend.baseUrl() + "avatar.png";
        backend.users.put(known.uid, known);
        EditText code = login.findViewById(R.id.verify_code);
        code.setText(sms);
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isShow", false));
    }

    private void open() {
        login = AppHost.launch(PhoneLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class).putExtra("is_show_back", true));
        phone = login.findViewById(R.id.phone_number);
        send = login.findViewById(R.id.btn_send_code);
    }

    /** Opens the country list, checks it runs in pinyin order, and taps the named country. */
    private void pick(String name, String shown) {
        TextView area = login.findViewById(R.id.tv_area_code);
        area.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        AlphabetAdapter rows = (AlphabetAdapter) list.getAdapter();
        int at = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(i == 0 || rows.getSectionName(i - 1).compareTo(rows.getSectionName(i)) <= 0);
            at = name.equals(((CityItem) rows.getItem(i)).cnName) ? i : at;
        }
        assertEquals("A", rows.getSectionName(0));
        list.performItemClick(rows.getView(at, null, list), at, at);
        AppHost.idle(300);
        assertFalse(popup.isShowing());
        assertEquals(shown, area.getText().toString());
    }
}
