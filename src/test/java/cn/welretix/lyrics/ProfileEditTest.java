/*
 * Edits every profile field from the my tab, then restarts and checks that the backend's copy is
 * shown. The open list works as a hand-kept back stack of ActivityControllers, with its last entry
 * on top. up() pushes the activity the app just started after stopping the others, and saveAndBack
 * pops a finished child page. stopAll(true) destroys them all to act as a restart. Saves are
 * checked on the backend's User record, waiting where the request runs in the background.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LoginResponse;
import com.blankj.utilcode.util.GsonUtils;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import cn.welretix.lyrics.activitys.UserProfileActivity;
import cn.welretix.lyrics.host.AppHost;

/** J4 b-d from the my tab: name, about, gender, birth date and avatar are saved and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    /**
     * Back stack order: the last controller is the activity on top.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Test
    public void userEditsProfileAndSeesItAfterRestart() {
        // The backend's record is read directly, so later waits see each save as it lands.
        BackendServer.User user = AppHost.backend().users.get(AppHost.signIn("13800000041").getUid());
        UserProfileActivity profile = openProfile();

        Activity page = tap(profile, R.id.tv_nickname);
        ((EditText) page.findViewById(R.id.ed_nickname)).setText(" 小明 ");
        saveAndBack(page);
        // The name is saved trimmed of its surrounding spaces.
        assertEquals("小明", text(profile, R.id.tv_nickname));

        page = tap(profile, R.id.tv_about);
        ((EditText) page.findViewById(R.id.ed_about)).setText("爱写歌");
        saveAndBack(page);

        ((View) profile.findViewById(R.id.tv_gender).getParent()).performClick();
        // Dragging the wheel far up ends on the value the backend stores as gender 2, shown as 女
        // after the restart.
        AppHost.drag(AppHost.popup(R.id.wheelView), -10000);
        AppHost.popup(R.id.confirm).performClick();
        AppHost.waitUntil(() -> user.gender == 2, 10000);
        // no birth date yet: it stays unset; the saved gender confirmed as it shows stays too
        assertEquals(0, user.birth_date);
        // Confirming the shown value again must not change the saved gender.
        confirmAsShown(profile, R.id.tv_gender);
        assertEquals(2, user.gender);

        ((View) profile.findViewById(R.id.tv_birth).getParent()).performClick();
        // The date picker's three children are its wheels; with these drags the date shows as
        // 1900年12月31日 after the restart.
        ViewGroup picker = AppHost.popup(R.id.datePicker);
        AppHost.drag(picker.getChildAt(0), 10000);
        AppHost.drag(picker.getChildAt(1), -10000);
        AppHost.drag(picker.getChildAt(2), -10000);
        AppHost.popup(R.id.confirm).performClick();
        AppHost.waitUntil(() -> user.birth_date != 0, 10000);
        long birth = user.birth_date;
        // Confirming the shown date again keeps the same saved value.
        confirmAsShown(profile, R.id.tv_birth);
        assertEquals(birth, user.birth_date);

        // With the camera already granted, the capture intent is started without a permission
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((View) profile.findViewById(R.id.iv_avatar).getParent()).performClick();
        AppHost.popup(R.id.camera).performClick();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3A39FF);
        // A 160 by 160 bitmap in one colour comes back under the data extra, as a camera thumbnail
        // would.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The avatar is done once its URL is set and the loading dialog has gone.
        AppHost.waitUntil(() -> !user.avatar_url.isEmpty() && AppHost.dialog() == null, 10000);

        // a restart: the app asks the stand-in for the user again and shows what it stored
        stopAll(true);
        profile = openProfile();
        assertEquals("小明", text(profile, R.id.tv_nickname));
        assertEquals("爱写歌", text(profile, R.id.tv_about));
        assertEquals("女", text(profile, R.id.tv_gender));
        assertEquals("1900年12月31日", text(profile, R.id.tv_birth));
        ImageView avatar = profile.findViewById(R.id.iv_avatar);
        // Pixel 20,20 lies inside the 160 by 160 image, so it must carry the colour that was
        // painted.
        AppHost.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(20, 20) == 0xFF3A39FF, 10000);

        // a stored reply without gender or birth date opens and shows 男
        UserCenter.getInstance().saveLoginUser(GsonUtils.fromJson("{\"name\":\"小明\"}", LoginResponse.class));
        // An empty intent starts the profile screen directly with the reply just stored, which has
        // only a name.
        profile = AppHost.launch(UserProfileActivity.class, new Intent());
        // With no gender in the stored reply, 男 is shown.
        assertEquals("男", text(profile, R.id.tv_gender));
    }

    /** Opens the row's popup once the last save is done and confirms without moving the wheel. */
    private static void confirmAsShown(Activity profile, int row) {
        // Waiting for the previous save's dialog to close keeps the popup from opening over it.
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
        ((View) profile.findViewById(row).getParent()).performClick();
        AppHost.popup(R.id.confirm).performClick();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 10000);
    }

    private UserProfileActivity openProfile() {
        // The launch controller is pushed first; up() then brings Main on top of it.
        open.add(Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        MainActivity main = up();
        ((ViewGroup) main.findViewById(R.id.main_page_tab)).getChildAt(2).performClick();
        // Lets the tab switch settle before tapping the profile entry.
        AppHost.idle(100);
        main.findViewById(R.id.ll_profile).performClick();
        return up();
    }

    private Activity tap(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        return up();
    }

    /** Saves on a child page; it closes and the profile comes back (onRestart). */
    private void saveAndBack(Activity page) {
        page.findViewById(R.id.tv_save).performClick();
        AppHost.waitUntil(page::isFinishing, 10000);
        assertEquals("更新资料成功", AppHost.toast());
        // The finished page is popped and fully destroyed.
        open.remove(open.size() - 1).pause().stop().destroy();
        // The profile under the closed page runs onRestart and then resumes.
        open.get(open.size() - 1).restart().resume();
    }

    /** Brings up the activity the app started; the one below stops, finished ones are destroyed. */
    private <T extends Activity> T up() {
        AppHost.waitUntil(AppHost::hasStarted, 10000);
        stopAll(false);
        // The started intent is turned into a running controller and pushed as the new top.
        ActivityController<T> c = AppHost.bringUp(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        open.add(c);
        return c.get();
    }

    private void stopAll(boolean destroy) {
        for (ActivityController<?> c : open) {
            // The state is read once, so an activity that was resumed gets both pause and stop.
            Lifecycle.State state = ((ComponentActivity) c.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
        }
        // destroy() returns the controller, which is never null, so the predicate is true exactly
        // when the condition holds; short-circuit evaluation calls destroy only for entries being
        // removed.
        open.removeIf(c -> (destroy || c.get().isFinishing()) && c.destroy() != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
