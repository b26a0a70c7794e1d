/*
 * Shares a lyric link from a blank screen to one of five targets chosen by shareAction: QQ, Qzone,
 * WeChat chat, WeChat moments or Weibo. Every channel links to H5_SHARE_URL followed by shareId,
 * with shareTitle as the title and the user's share text as the description. QQ and Qzone outcomes
 * reach shareListener through the SDK handler in onActivityResult. Weibo outcomes reach the
 * callback passed to weiboHandler there. initWeiboSdk, run from beforeInit, sets up weiboHandler,
 * which shareWeibo and onActivityResult both use. Any TextEvent also ends the screen.
 */
package cn.welretix.lyrics.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.welretix.common.ApiConfig;
import cn.welretix.common.TaskExecutor;
import cn.welretix.common.UserCenter;
import cn.welretix.common.event.TextEvent;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.AppApplication;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.utli.LyricFormatter;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mobile.auth.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.c;
import com.tencent.tauth.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/my/share/third")
public class ExtrasShareActivity extends BaseActivity {
    @Autowired
    String shareAction = "";
    @Autowired
    String shareTitle = "";
    @Autowired
    String shareId = "";
    @Autowired
    String shareDataUrl = "";
    /**
     * Assigned in initWeiboSdk and used without a null check by shareWeibo and onActivityResult,
     * so initWeiboSdk must run before either of them.
     */
    private com.sina.weibo.a.d.a weiboHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_extras_blank;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // An unknown action, including the default empty string, finishes without sharing.
        switch (shareAction) {
            case "Qzone":
                shareQzone();
                break;
            case "QQ":
                shareQq();

                break;
            case "wechat_pyq":
                // Both WeChat actions share one code path and differ only in the scene: timeline
                // for moments, session for a chat.
                shareWechat(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case "wechat":
                shareWechat(SendMessageToWX.Req.WXSceneSession);
                break;
            case "weibo":
                shareWeibo();
                break;
            default:
                finish();
                break;
        }
    }


    @Override
    protected void beforeInit() {
        super.beforeInit();
        setStatusBarStyle(1);
        initWeiboSdk();
    }

    /**
     * Shared by the QQ and Qzone shares and by onActivityResult. Completion, error and cancel each
     * show a toast and finish; b(int) does nothing.
     */
    public c shareListener = new c() {
        @Override
        public void c(Object o) {
            ToastUtil.showText("");
            finish();
        }

        @Override
        public void a(e_2 error) {
            ToastUtil.showText("");
            finish();
        }

        @Override
        public void onCancel() {
            ToastUtil.showText("");
            finish();
        }

        @Override
        public void b(int code) {
        }
    };

    /**
     * Builds the QQ share bundle. The link is H5_SHARE_URL with shareId appended, so shareId "42"
     * ends in "sid=42". The image is the app logo and appName is read from resources.
     */
    public void shareQq() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);// 标题
        params.putString("summary", UserCenter.getInstance().getShareText());

        params.putString("targetUrl", H5_SHARE_URL + shareId);// 目标链接
        params.putString("imageUrl", LOGO_IMAGE);
        params.putInt("req_type", 1);
        params.putString("appName", StringUtils.getString(R.string.app_name));
        params.putInt("cflag", 0);
        AppApplication.getTencentAuth().k(this, params, shareListener);
    }

    /**
     * Bundle keeps one value per key, so the list put under "imageUrl" replaces the string put
     * just before it. The Qzone request therefore carries a one-element list holding LOGO_IMAGE.
     */
    public void shareQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("summary", UserCenter.getInstance().getShareText());
        params.putString("title", shareTitle);// 分享的标题

        params.putString("targetUrl", H5_SHARE_URL + shareId);// 跳转URL
        params.putString("imageUrl", LOGO_IMAGE);
        params.putStringArrayList("imageUrl", new ArrayList<String>(Collections.singletonList(LOGO_IMAGE)));
        AppApplication.getTencentAuth().l(this, params, shareListener);
    }


    /**
     * Every result goes to both SDK handlers, QQ first and then Weibo. In the Weibo callback,
     * completion, error and cancel each show a toast and finish; the error toast appends the
     * message's field a.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.tencent.tauth.d_2.h(requestCode, resultCode, data, shareListener);
        weiboHandler.a(data, new com.sina.weibo.sdk.share.a() {
            @Override
            public void onComplete() {
                ToastUtil.showText("");
                finish();
            }

            @Override
            public void a(com.sina.weibo.a.c.a wbConnectErrorMessage) {
                ToastUtil.showText("" + wbConnectErrorMessage.a);
                finish();
            }

            @Override
            public void onCancel() {
                ToastUtil.showText("");
                finish();

            }
        });
    }

    /**
     * Any TextEvent, whatever its code, shows a toast and closes the share screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextEvent event) {
        ToastUtil.showText("");
        finish();
    }

    /**
     * Edge length in pixels of the square WeChat thumbnail. The 300x300 avatar is scaled down to
     * 150x150.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Computed once when the class loads, through ApiConfig.rebase. shareId is appended to it to
     * form each channel's link.
     */
    private static final String H5_SHARE_URL = ApiConfig.rebase("https://share.example/h5-share/index.html?sid=");

    private static final String LOGO_IMAGE = ApiConfig.rebase("https://share.example/app_icon.png");

    /**
     * Makes each WeChat transaction id distinct. "music" becomes "music" followed by the current
     * millisecond count, and null gives the count alone.
     */
    private String appendTimestamp(String orignal) {
        if (orignal == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return orignal + System.currentTimeMillis();
    }

    /**
     * Runs inside a Runnable handed to TaskExecutor, so the avatar load, scaling and PNG encoding
     * happen in that task rather than on the caller's stack. Both music URLs point to the share
     * page, and the data URL is shareDataUrl.
     */
    private void shareWechat(final int scene) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap avatarBitmap = LyricFormatter.loadBitmap(ExtrasShareActivity.this, UserCenter.getInstance().getAvatar(), 300, 300);
                IWXAPI api = AppApplication.getWxApi();

                WXMusicObject music = new WXMusicObject();
                music.musicUrl = H5_SHARE_URL + shareId; // 点击分享内容是的跳转链接
                music.musicLowBandUrl = H5_SHARE_URL + shareId; // 点击分享内容是的跳转链接
                music.musicDataUrl = shareDataUrl;


                WXMediaMessage msg = new WXMediaMessage(music);
                msg.title = shareTitle;
                msg.description = UserCenter.getInstance().getShareText();

                // Fall back to the bundled default image when the avatar could not be loaded
                Bitmap bmp;
                if (avatarBitmap == null) {
                    bmp = ConvertUtils.drawable2Bitmap(getResources().getDrawable(R.mipmap.ic_launcher));
                } else {
                    bmp = avatarBitmap;
                }
                // The thumbnail is scaled to 150x150 whatever the source's aspect ratio, with
                // filtering on.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);


                // PNG is lossless, so Android ignores the quality value of 50.
                msg.thumbData = ConvertUtils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG, 50);
                // The scaled bitmap is recycled only after bitmap2Bytes has produced the byte
                // array stored in thumbData.
                thumbBmp.recycle();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = appendTimestamp("music");
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);

            }
        });

    }

    private void initWeiboSdk() {
        // Builds the Weibo auth info with empty strings for the first two values and a fixed
        // comma-separated scope list. It then creates the handler from this activity, registers
        // the auth info and turns on SDK logging.
        AuthInfo authInfo = new AuthInfo(this, "", "",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboHandler = com.sina.weibo.a.d.c.a(this);
        weiboHandler.b(this, authInfo);
        weiboHandler.setLoggerEnable(true);
    }

    /**
     * Builds a web-page message with a random UUID as identify and the launcher icon as a JPEG
     * thumbnail at quality 85. actionUrl is the same share link used by the other channels.
     */
    private void shareWeibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        WebpageObject imageObject = new WebpageObject();
        imageObject.identify = UUID.randomUUID().toString();
        imageObject.title = shareTitle;
        imageObject.description = UserCenter.getInstance().getShareText();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // If decodeResource returns null, compress throws and the generic catch prints it.
            // thumbData is then left unset, but the message is still sent.
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            imageObject.thumbData = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // baos is null only if its constructor failed, so the check keeps the finally
                // block from dereferencing it in that case.
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        imageObject.actionUrl = H5_SHARE_URL + shareId;
        imageObject.defaultText = "";
        weiboMessage.mediaObject = imageObject;
        weiboHandler.c(this, weiboMessage, false);

    }
}
