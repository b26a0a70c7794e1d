/*
 * Runs a new number from launch through phone login to the first profile screen, then fills it in
 * and goes on to Main. The name checks come first, then the album avatar through the storage
 * permission asked three times. The first refusal may be asked again, the second is permanent and
 * opens the app's settings, and the third is granted. answerPermission answers the platform
 * permission activity and grants the names in the shadow when allowed. The end checks the backend
 * user's name, gender, birth date and stored avatar bytes.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.activitys.ProfileActivity;
import cn.welretix.lyrics.host.AppHost;

/** J4a: a new number logs in, fills in the first profile (name checks, album avatar, gender) and goes on to Main. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSetupTest {
    private static final String PHONE = "13900000401";

    @Test
    public void newUserSetsUpProfile() {
        BackendServer backend = AppHost.backend();
        KvStore.getInstance().getStore().putBoolean("first_enter_app", true);
        AppHost.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        PhoneLoginActivity login = AppHost.follow();
        ((EditText) login.findViewById(R.id.phone_number)).setText(PHONE);
        login.findViewById(R.id.btn_send_code).performClick();
        // Waits for the backend's log line for this number so smsCode has a code to read.
        AppHost.waitUntil(() -> backend.log.stream().anyMatch(l -> l.startsWith("SMS code for " + PHONE)), 15000);
        ((EditText) login.findViewById(R.id.verify_code)).setText(AppHost.smsCode(PHONE));
        login.findViewById(R.id.btn_login_submit).performClick();
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        ProfileActivity profile = AppHost.follow();
        // The new account is found by phone; get() throws if the login made none.
        BackendServer.User user = backend.users.values().stream().filter(u -> PHONE.equals(u.phone)).findFirst().get();

        View save = profile.findViewById(R.id.btn_save);
        EditText name = profile.findViewById(R.id.ed_nickname);
        // Save stays disabled until the name row is tapped.
        assertFalse(save.isEnabled());
        ((View) name.getParent()).performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals("昵称为空！", AppHost.toast());
        name.setText("一二三四五六七八九十一");
        save.performClick();
        // Eleven characters exceed the limit of ten.
        assertEquals("昵称长度不得大于10", AppHost.toast());

        // the album needs storage: refused once, then refused for good (settings open), then granted
        ShadowPackageManager shadow = shadowOf(profile.getPackageManager());
        shadow.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadow.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pickAlbum(profile);
        answerPermission(profile, PackageManager.PERMISSION_DENIED);
        assertEquals("获取存储权限失败", AppHost.toast());
        // Without a rationale the next refusal is treated as permanent.
        shadow.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        shadow.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        pickAlbum(profile);
        answerPermission(profile, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被永久拒绝，请手动授权设置", AppHost.toast());
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:" + profile.getPackageName(), settings.getDataString());

        pickAlbum(profile);
        // Granting here also grants the names in the shadow, so the gallery is opened.
        answerPermission(profile, PackageManager.PERMISSION_GRANTED);
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF00A0E0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The PNG bytes are registered for the picked URI so the app can read the image through
        // its content resolver.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ((View) profile.findViewById(R.id.tv_gender).getParent()).performClick();
        // The same far-up drag as in the edit test, giving gender 2.
        AppHost.drag(AppHost.popup(R.id.wheelView), -10000);
        AppHost.popup(R.id.confirm).performClick();

        // Saved trimmed as 小红.
        name.setText(" 小红 ");
        save.performClick();
        AppHost.waitUntil(AppHost::hasStarted, 15000);
        assertEquals("更新资料成功", AppHost.toast());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertEquals("小红", user.name);
        assertEquals(2, user.gender);
        // The birth date was never picked, yet it is saved within 600000 ms, ten minutes, of now.
        assertTrue(Math.abs(System.currentTimeMillis() - user.birth_date) < 600_000);
        // Stripping the base URL from the avatar URL gives the key under which the backend keeps
        // the uploaded bytes.
        byte[] stored = backend.files.get(user.avatar_url.substring(backend.baseUrl().length()));
        // Pixel 150,150 is the centre of the 300 by 300 image, so it must still carry the picked
        // colour.
        assertEquals(0xFF00A0E0, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(150, 150));
    }

    /**
     * Taps the avatar and picks the album entry from its popup.
     */
    private static void pickAlbum(ProfileActivity profile) {
        profile.findViewById(R.id.iv_avatar).performClick();
        AppHost.popup(R.id.photo_album).performClick();
    }

    /** The platform's permission page answers for every permission asked. */
    private static void answerPermission(Activity activity, int result) {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One result per requested name, all set to the same answer.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow makes later permission checks see the grant, not just this
            // reply.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}
