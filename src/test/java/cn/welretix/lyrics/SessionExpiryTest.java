/*
 * Checks how the app reacts when the server stops knowing a session. It signs in, empties the fake
 * server's token store, and sends one lyric-list request through the app's ApiObserver. It then
 * expects three things: a phone login started as a fresh task, the stored user cleared, and the
 * observer's own onFailure left uncalled.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LyricListResponse;
import cn.welretix.common.model.request.LyricListRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.host.AppHost;
import cn.welretix.lyrics.net.ApiObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** J18: a session the server no longer knows logs the user out and opens the phone login. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Test
    public void refusedTokenLogsOutAndOpensLogin() {
        AppHost.signIn("13800000018");
        // With the tokens gone, the token the app still holds is refused on the next request.
        AppHost.backend().tokens.clear();
        boolean[] failed = {false};
        // The request runs on the io scheduler and is observed on the main thread, as the app's
        // own calls are.
        RetrofitClient.getApiService().getLyricList(new LyricListRequest(0, 30))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricListResponse>() {
                    @Override
                    public void onSuccess(LyricListResponse data) {
                    }

                    @Override
                    public void onFailure(ApiError err) {
                        // A one-element array lets the anonymous observer record the call, because
                        // a local boolean could not be assigned from inside it.
                        failed[0] = true;
                    }
                });
        // The login screen is started asynchronously, so the test waits until some activity start
        // is recorded.
        AppHost.waitUntil(AppHost::hasStarted, 20000);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking keeps only the two flags, so other flags may vary; both must be set so the login
        // replaces the old task's back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The default of true means a missing extra fails too; the extra must be present and
        // false.
        assertFalse(login.getBooleanExtra("is_show_back", true));
        assertTrue(UserCenter.getInstance().getUid().isEmpty());
        assertFalse(failed[0]);
    }
}
