package cn.welretix.lyrics.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.e_2;
import cn.welretix.ui.guide.GuideView;
import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.LaunchActivity;
import cn.welretix.lyrics.activitys.MainActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Robolectric host shared by the start and the tests: the backend stand-in on 127.0.0.1 with the
 * app's setting pointed at it, the main looper driven while the app works, started activities
 * brought up as the platform would, and the screen read back as texts and as a PNG.
 */
public final class AppHost {
    private static BackendServer server;

    private AppHost() {
    }

    public static BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("lyrics.server", server.baseUrl());
        return server;
    }

    /** The code the stand-in logged for this phone, instead of sending it. */
    public static String smsCode(String phone) {
        for (int i = server.log.size() - 1; i >= 0; i--) {
            String line = server.log.get(i);
            if (line.startsWith("SMS code for " + phone + ": ")) {
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no code logged for " + phone);
    }

    /**
     * A user who accepted the terms and logged in with a phone and a code, through the app's own
     * API, stored as the app stores it.
     */
    public static LoginResponse signIn(String phone) {
        backend();
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("is_cn", true);
        RetrofitClient.getApiService().sendSmsCode(sms).blockingFirst();
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("code", smsCode(phone));
        JsonObject login = new JsonObject();
        login.addProperty("type_login", 4);
        login.add("sms_params", params);
        LoginResponse user = RetrofitClient.getApiService().login(login).blockingFirst().getData().user;
        UserCenter.getInstance().saveLoginUser(user);
        KvStore.getInstance().getStore().putBoolean("first_enter_app", true);
        return user;
    }

    /** WeChat hands its sign-in answer to the app's WXEntryActivity as the SDK's message channel does. */
    public static void wechatAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        if (!MMessageActV2.send(RuntimeEnvironment.getApplication(), args)) {
            throw new AssertionError("WeChat's answer was not delivered");
        }
    }

    /** The text of the last toast the app showed (its toasts carry their own view). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        List<String> texts = texts(ShadowToast.getLatestToast().getView());
        return texts.isEmpty() ? "" : texts.get(0);
    }

    /**
     * Runs the main looper (its clock too) until the condition holds; the time-out is stretched
     * threefold for a busy two-core machine.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static boolean hasStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Brings up the activity that the app started last, as the platform would. */
    public static <T extends Activity> T follow() {
        return AppHost.<T>bringUp(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
    }

    /** Builds and sets up the activity that the intent names, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> bringUp(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the app's start: Main, a tap on the first draft, and the editor once it shows that many paragraphs. */
    public static ClassicActivity openFirstDraft(int paragraphs) {
        launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitUntil(AppHost::hasStarted, 20000);
        MainActivity main = follow();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).hasOnClickListeners(), 20000);
        list.getChildAt(0).performClick();
        waitUntil(AppHost::hasStarted, 20000);
        ClassicActivity editor = follow();
        RecyclerView rows = editor.findViewById(R.id.recycler_paragraphs);
        waitUntil(() -> rows.getChildCount() == paragraphs, 20000);
        return editor;
    }

    /** Taps the touchable text view that shows exactly this text. */
    public static void click(Activity activity, String text) {
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The first-use guides laid over the activity's window. */
    public static List<GuideView> guides(Activity activity) {
        List<GuideView> out = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                out.add((GuideView) decor.getChildAt(i));
            }
        }
        return out;
    }

    /** A view in the popup window on top of the screen. */
    public static <T extends View> T popup(int id) {
        idle(300);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        throw new AssertionError("no popup shows " + id);
    }

    /** A finger moves a view by dy and lifts slowly, so a wheel settles on the item it reached. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /** The resource an ImageView's picture was made from. */
    public static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The app's player starts another song, as a later screen would. */
    public static void playOther(String url) {
        SongInfo song = new SongInfo();
        song.setSongId("other");
        song.setSongUrl(url);
        e_2.E().l(song);
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The screen as a person sees it: the activity, and over it the dialog that shows. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        for (String text : texts(activity.getWindow().getDecorView())) {
            out.append("  ").append(text).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            for (String text : texts(dialog.getWindow().getDecorView())) {
                out.append("  ").append(text).append('\n');
            }
        }
        return out.toString();
    }

    public static File png(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
