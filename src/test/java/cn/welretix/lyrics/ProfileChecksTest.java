/*
 * Checks the signed-in profile screen against bad input and failures, driving its lifecycle
 * through an ActivityController. tap() opens a child page and stops the profile by hand, and
 * check() types, reads the counter and saves. The profile is resumed again after each child page
 * closes. The camera is then refused and later cancelled, and last a gender save fails once the
 * backend stops and must leave the stored gender at 0.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.lyrics.activitys.UserProfileActivity;
import cn.welretix.lyrics.host.AppHost;

/** J4 checks: name and about limits with their counters, the camera refused or cancelled, a save that fails. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChecksTest {

    @Test
    public void profileRefusesBadInputAndReportsFailures() {
        BackendServer backend = AppHost.backend();
        AppHost.signIn("13800000042");
        // A controller rather than a plain launch lets the test pause, stop and restart the
        // profile around each child page.
        ActivityController<UserProfileActivity> shown = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup();
        UserProfileActivity profile = shown.get();

        Activity page = tap(shown, R.id.tv_nickname);
        // The counter shows 3/10 for three spaces, yet the save calls the name empty, so the check
        // runs on trimmed text while the counter counts raw text.
        check(page, R.id.ed_nickname, "   ", "3/10", "昵称为空！");
        check(page, R.id.ed_nickname, "一二三四五六七八九十一", "11/10", "昵称长度不得大于10");
        // Twelve raw characters show 12/10, but trimming leaves ten, so the save goes through.
        check(page, R.id.ed_nickname, " 一二三四五六七八九十 ", "12/10", null);
        AppHost.waitUntil(page::isFinishing, 10000);
        assertEquals("一二三四五六七八九十", UserCenter.getInstance().getUserName());
        shown.restart().resume();

        page = tap(shown, R.id.tv_about);
        // 150 NUL characters replaced by 词 give exactly 150 characters.
        String words = new String(new char[150]).replace('\0', '词');
        // A newline and a space count 2 but trim to nothing.
        check(page, R.id.ed_about, "\n ", "2/150", "简介为空！");
        check(page, R.id.ed_about, words + "词", "151/150", "简介长度不得大于150");
        // 150 characters plus a space show 151/150 yet save, because the trailing space is trimmed
        // away.
        check(page, R.id.ed_about, words + " ", "151/150", null);
        AppHost.waitUntil(page::isFinishing, 10000);
        assertEquals(words, UserCenter.getInstance().refreshLoginUser().getAbout());
        shown.restart().resume();

        // the camera refused (it may be asked again), then allowed but nothing taken
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        camera(profile);
        // The permission request arrives as a started activity, and its names are read back to
        // build the reply.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        assertEquals("获取相机权限失败", AppHost.toast());
        // After the refusal nothing else is started, so no capture is attempted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera(profile);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled capture with no data gives the cancel toast.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("取消拍照", AppHost.toast());

        // the server cannot be reached: the save fails, the stored user stays as it was
        backend.stop();
        ((View) profile.findViewById(R.id.tv_gender).getParent()).performClick();
        // Confirming the gender popup without moving the wheel starts a save that cannot reach the
        // server.
        AppHost.popup(R.id.confirm).performClick();
        AppHost.waitUntil(() -> "更新资料失败，请重新填写".equals(AppHost.toast()), 15000);
        // No loading dialog may be left after the failure.
        assertNull(AppHost.dialog());
        // Gender 0 is the value before the failed save, so the stored user did not change.
        assertEquals(0, UserCenter.getInstance().refreshLoginUser().getGender());
    }

    /** Types into the page's field, reads its counter and saves; a null toast means the save goes through. */
    private static void check(Activity page, int field, String text, String counter, String toast) {
        ((EditText) page.findViewById(field)).setText(text);
        // tv_size shows the raw length over the limit, for example 11/10.
        assertEquals(counter, ((TextView) page.findViewById(R.id.tv_size)).getText().toString());
        page.findViewById(R.id.tv_save).performClick();
        // A null toast means the save is expected to succeed and no toast is read.
        if (toast != null) {
            assertEquals(toast, AppHost.toast());
        }
    }

    /** Opens a child page; the profile below it stops until the page closes. */
    private static Activity tap(ActivityController<UserProfileActivity> shown, int id) {
        ((View) shown.get().findViewById(id).getParent()).performClick();
        // The profile is stopped by hand so it can be restarted once the child page finishes.
        shown.pause().stop();
        return AppHost.follow();
    }

    /**
     * Opens the avatar row's popup and picks the camera entry.
     */
    private static void camera(Activity profile) {
        ((View) profile.findViewById(R.id.iv_avatar).getParent()).performClick();
        AppHost.popup(R.id.camera).performClick();
    }
}
