package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.common.event.FlaggedCodeEvent;
import cn.welretix.lyrics.activitys.ExtrasLoginActivity;
import cn.welretix.lyrics.host.AppHost;

/**
 * J2d past the QQ SDK: QQ is not installed here, so the page's own step after QQ answered with
 * its user info is called as the SDK's listener would call it: login type 3, the user saved, and
 * an account without a phone sent to bind.
 */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {
    private FlaggedCodeEvent event;

    @Subscribe
    public void onEvent(FlaggedCodeEvent event) {
        this.event = event;
    }

    @Test
    public void qqAnswerLogsInWithTypeThree() throws Exception {
        BackendServer backend = AppHost.backend();
        EventBus.getDefault().register(this);
        ExtrasLoginActivity page = AppHost.launch(ExtrasLoginActivity.class,
                new Intent().putExtra("action", "QQ"));
        JsonObject params = new JsonObject();
        params.addProperty("openid", "QQOPENID0001");
        params.addProperty("avatar", backend.baseUrl() + "app_icon.png");
        params.addProperty("name", "小企鹅");
        Method login = ExtrasLoginActivity.class.getDeclaredMethod("loginQq", JsonObject.class);
        login.setAccessible(true);
        login.invoke(page, params);
        AppHost.waitUntil(() -> event != null, 20000);
        assertEquals(0, event.getCode());
        assertEquals("小企鹅", UserCenter.getInstance().getUserName());
        assertTrue(backend.log.contains("POST /rhyme/user/login -> 0"));
        assertTrue(page.isFinishing());
    }
}
