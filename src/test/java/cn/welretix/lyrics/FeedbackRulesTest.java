/*
 * Walks FeedBackActivity twice. First it is opened with a work's lid and title to check the length
 * and blank rules and the stored feedback. Then it is opened without extras and with the backend
 * stopped, to check that the text survives a failed upload.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.welretix.lyrics.activitys.FeedBackActivity;
import cn.welretix.lyrics.host.AppHost;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

/** J17 feedback: a work's lid and title from the route, the length and blank checks, a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRulesTest {

    @Test
    public void feedbackOnAWorkIsCheckedThenStoredOrKeptOnFailure() {
        BackendServer backend = AppHost.backend();
        AppHost.signIn("13800002017");
        // as the published work's menu sends it: the lid under the blank key
        ARouter.getInstance().build("/my/feedback").withString("", "lid42").withString("lyricTitle", "夜曲").navigation();
        FeedBackActivity work = AppHost.follow();
        TextView label = work.findViewById(R.id.tv_lid);
        assertEquals("作品：夜曲", label.getText().toString());
        EditText text = work.findViewById(R.id.ed_about);
        TextView save = work.findViewById(R.id.tv_save);

        // 201 copies of one character, one over the limit: the counter reads 201/200 and the save
        // text changes colour.
        text.setText(new String(new char[201]).replace('\0', '词'));
        assertEquals("201/200", ((TextView) work.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(0xFFFF3A39, save.getCurrentTextColor());
        save.performClick();
        assertEquals("内容长度不得大于200", AppHost.toast());
        // Text made only of spaces counts as empty.
        text.setText("   ");
        save.performClick();
        assertEquals("反馈为空！", AppHost.toast());
        // Surrounding spaces are trimmed before sending, so the backend stores 副歌太快 along with the
        // routed lid.
        text.setText(" 副歌太快 ");
        save.performClick();
        AppHost.waitUntil(work::isFinishing, 10000);
        assertEquals("上传反馈成功", AppHost.toast());
        JsonObject stored = backend.feedback.get(0);
        assertEquals("副歌太快", stored.get("desc").getAsString());
        assertEquals("lid42", stored.get("lid").getAsString());

        ARouter.getInstance().build("/my/feedback").navigation();
        FeedBackActivity plain = AppHost.follow();
        // Without the extras, the work label is hidden.
        assertFalse(plain.findViewById(R.id.tv_lid).isShown());
        ((EditText) plain.findViewById(R.id.ed_about)).setText("闪退了");
        // With the backend stopped the upload fails: the page stays open with its text, and the
        // feedback list still holds only the first entry.
        backend.stop();
        plain.findViewById(R.id.tv_save).performClick();
        AppHost.waitUntil(() -> "上传反馈失败，请重新填写".equals(AppHost.toast()), 10000);
        assertFalse(plain.isFinishing());
        assertEquals("闪退了", ((EditText) plain.findViewById(R.id.ed_about)).getText().toString());
        assertEquals(1, backend.feedback.size());
    }
}
