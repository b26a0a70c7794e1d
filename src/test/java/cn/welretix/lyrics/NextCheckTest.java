/*
 * Drives the lyric editor's Next button through each check in turn, using a draft created through
 * the real API client against the test's BackendServer. The draft's second paragraph, third line
 * is edited on the server copy before the editor opens, so the editor loads it with Latin text.
 * The test then fixes that line step by step through the editor's own views. Each tap after the
 * first goes through next(), which waits out the button's tap filter. The last tap is made with
 * storage granted, and the intent it starts is checked extra by extra.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.ClassicMusicActivity;
import cn.welretix.lyrics.host.AppHost;

/**
 * J8 Next: a line that is not Chinese stops it, then a line outside its rule, then a refused
 * storage permission; with the permission it opens /Post/MusicPlay/Classic with the draft.
 */
@RunWith(RobolectricTestRunner.class)
public class NextCheckTest {
    /**
     * Both storage permissions are asked together, so the denied result array below needs one
     * entry per element here.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void nextChecksChineseRulesAndPermission() throws InterruptedException {
        AppHost.signIn("13800000038");
        KvStore.getInstance().getStore().putBoolean("is_jump_guide", true);
        // blockingFirst waits for the create call's reply, so the draft is already in the
        // backend's map when it is read on the next line.
        RetrofitClient.getApiService().createLyric(new TemplateRequest("晚风", -1, "s3", "摇滚", "a3", 1, 2, 0)).blockingFirst();
        // Takes the first draft the backend holds; with a fresh backend this is the one just
        // created.
        BackendServer.Draft d = AppHost.backend().drafts.values().iterator().next();
        // Index 1 of paragraphArr and index 2 of seqArr are the second paragraph and third line,
        // which is why the length toast below reads 第2段第3行.
        JsonObject seeded = d.lyric_mode.getAsJsonArray("paragraphArr").get(1).getAsJsonObject()
                .getAsJsonArray("seqArr").get(2).getAsJsonObject();
        // Latin text in a seeded line is what makes the first Next tap stop on the Chinese-only
        // rule.
        seeded.addProperty("lyric", "la la la");
        // The draft id travels under an empty-string key; the music intent is checked for the same
        // key at the end.
        ARouter.getInstance().build("/Post/Classic").withString("", d.lid).navigation();
        ClassicActivity editor = AppHost.follow();
        RecyclerView paragraphs = editor.findViewById(R.id.recycler_paragraphs);
        // The child indexes used below assume both paragraph rows are laid out, so wait for
        // exactly two.
        AppHost.waitUntil(() -> paragraphs.getChildCount() == 2, 20000);

        // The first tap needs no delay because no earlier tap has been taken.
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals("歌词限制为中文", AppHost.toast());
        // Child 1 is the second paragraph row and child 2 of its list is the seeded third line.
        RecyclerView lines = paragraphs.getChildAt(1).findViewById(R.id.recycler_lyrics);
        EditText bad = lines.getChildAt(2).findViewById(R.id.et_lyric);
        bad.requestFocus();
        // Clearing the line leaves it empty, so the next tap passes the Chinese check and fails
        // the length rule instead.
        lines.getChildAt(2).findViewById(R.id.iv_clear).performClick();
        next(editor);
        assertEquals("第2段第3行字数不符合要求", AppHost.toast());

        // Five Chinese characters appended to the emptied field satisfy both rules, leaving only
        // the permission check.
        bad.getText().append("风吹过的街");
        for (String permission : STORAGE) {
            // With a rationale allowed, the refusal below is handled as one that can be asked
            // again.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        next(editor);
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The recorded request code is passed back so the editor matches the answer to its own
        // request.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("获取存储权限失败", AppHost.toast());
        // Drains every started intent; none may be the music screen after a refusal.
        while (AppHost.hasStarted()) { // only the platform's permission request
            assertFalse(String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent())
                    .contains("ClassicMusicActivity"));
        }

        // With both permissions already held, Next goes straight on to the music screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        next(editor);
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassicMusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(d.lid, music.getStringExtra(""));
        assertEquals("晚风", music.getStringExtra("lyricTitle"));
        assertEquals("摇滚", music.getStringExtra("tagTitle"));
        // getIntExtra falls back to 0, so a missing bpm extra only passes if the draft's bpm is
        // also 0.
        assertEquals(d.bpm, music.getIntExtra("bpm", 0));
        // Two entries, matching the two paragraph rows waited for earlier.
        assertEquals(2, music.getParcelableArrayListExtra("paragraphPagerArrList").size());
        assertTrue(music.getStringArrayListExtra("arrangeTagNames").contains("摇滚"));
    }

    /** Next ignores taps within 1.5 s of the last one it took. */
    private static void next(ClassicActivity editor) throws InterruptedException {
        // 1600 ms is 100 ms over the 1.5 s window, so the tap after it is always taken.
        Thread.sleep(1600);
        editor.findViewById(R.id.btn_next).performClick();
    }
}
