/*
 * Receives the results WeChat sends back after a share or login request, re-posts each one on the
 * app's event bus and then closes. onCreate and onNewIntent both pass the incoming intent to the
 * SDK, which calls onResp. onResp sorts the response first by type, then by error code, into the
 * notify methods; each of those posts one TextEvent and calls finish. Requests, and responses of
 * any other type, post no event.
 */
package cn.welretix.lyrics.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.welretix.common.event.TextEvent;
import cn.welretix.common.util.EventBusUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat SDK callbacks and turns each handled result into a TextEvent on the event bus,
 * then finishes. Event numbers: 1 auth code, 2 auth cancel, 3 auth denied or failed, 4 share success,
 * 5 share cancel, 6 share failure. Subscribers tell results apart only by these numbers.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api;

    /**
     * Each notify method posts and then finishes, so one onResp call produces at most one event
     * before the activity closes.
     */
    private void notifyShareSuccess(){
        EventBusUtil.post(new TextEvent(4,""));
        finish();
    }

    private void notifyShareCancel(){
        EventBusUtil.post(new TextEvent(5,""));
        finish();
    }

    /**
     * The event text is the response's errStr, passed on unchanged to subscribers.
     */
    private void notifyShareFailure(String message){
        EventBusUtil.post(new TextEvent(6,message));
        finish();
    }


    /**
     * The cast only holds for a reply to a SendAuth request. onResp calls this method only from
     * the COMMAND_SENDAUTH branch on ERR_OK. The auth code from the response becomes the event
     * text.
     */
    public void notifyAuthSuccess(BaseResp baseResp) {
        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        EventBusUtil.post(new TextEvent(1,resp.code));
        finish();
    }

    /**
     * 取消授权
     */
    public void notifyAuthCancel(BaseResp baseResp) {
        EventBusUtil.post(new TextEvent(2,""));
        finish();
    }

    /**
     * 拒绝授权或授权失败
     */
    public void notifyAuthDenied(BaseResp baseResp) {
        EventBusUtil.post(new TextEvent(3,""));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same app ID goes to createWXAPI and to registerApp. The false argument turns off the
        // SDK's signature check. The api must exist before handleIntent dispatches to this
        // handler.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER",false);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        // handleIntent reads the intent WeChat used to start this activity and calls back onReq or
        // onResp, with this activity as the handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an existing instance is reused, so it returns the
        // new result and not the original launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests that come from WeChat are ignored and post no event.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Share results are reported through the share events. Every code except ERR_OK and
        // ERR_USER_CANCEL, including unknown ones, becomes a failure carrying errStr.
        if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            // For example, a share that returns ERR_USER_CANCEL posts event 5 with empty text,
            // while ERR_SENT_FAILED posts event 6 carrying errStr.
            switch (baseResp.errCode){
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    notifyShareFailure(baseResp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    notifyShareFailure(baseResp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    notifyShareSuccess();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    notifyShareFailure(baseResp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    notifyShareFailure(baseResp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    notifyShareCancel();
                    break;
                default:
                    notifyShareFailure(baseResp.errStr);
                    break;
            }


        }else if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            // Unlike share failures, auth failures carry no message. Only event 1 has non-empty
            // text, the auth code.
            switch (baseResp.errCode){
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //拒绝授权
                    notifyAuthDenied(baseResp);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    notifyAuthDenied(baseResp);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //同意授权
                    notifyAuthSuccess(baseResp);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    notifyAuthDenied(baseResp);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    notifyAuthDenied(baseResp);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //取消授权
                    notifyAuthCancel(baseResp);
                    break;
                default:
                    notifyAuthDenied(baseResp);
                    break;
            }

        }
    }

}
