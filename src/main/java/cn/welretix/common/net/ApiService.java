/*
 * Declares the Retrofit endpoints of the backend, grouped as account, settings, lyrics,
 * publishing, search, voice purchases, file transfer and singing. Each path is relative and
 * resolves against the base URL that RetrofitClient sets. Every method returns an RxJava
 * Observable, so no request is sent until something subscribes. Most replies are wrapped in
 * RspModel, and request bodies, whether a JsonObject or a request model, are serialized to JSON by
 * the Gson converter.
 */
package cn.welretix.common.net;

import cn.welretix.common.model.DeepShareResponse;
import cn.welretix.common.model.KaraokeListResponse;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.model.LyricFontsResponse;
import cn.welretix.common.model.LyricFragmentPlayResponse;
import cn.welretix.common.model.LyricItemsResponse;
import cn.welretix.common.model.LyricListResponse;
import cn.welretix.common.model.LyricPlayResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.LyricPublishListResponse;
import cn.welretix.common.model.LyricPublishResponse;
import cn.welretix.common.model.LyricTagResponse;
import cn.welretix.common.model.LyricTiersResponse;
import cn.welretix.common.model.RefreshLoginResponse;
import cn.welretix.common.model.RspModel;
import cn.welretix.common.model.SearchResponse;
import cn.welretix.common.model.UpdateAppResponse;
import cn.welretix.common.model.XiaobingWxRespone;
import cn.welretix.common.model.request.ExportRequest;
import cn.welretix.common.model.request.LyricDeleteRequest;
import cn.welretix.common.model.request.LyricHistoryListRequest;
import cn.welretix.common.model.request.LyricListRequest;
import cn.welretix.common.model.request.LyricUpdateRequest;
import cn.welretix.common.model.request.ProfileRequest;
import cn.welretix.common.model.request.SearchRequest;
import cn.welretix.common.model.request.TemplateRequest;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Instances come from RetrofitClient.getApiService, where Retrofit generates the implementation;
 * the interface keeps no state of its own.
 */
public interface ApiService {


    //用户
    @POST("rhyme/user/smsphone")
    Observable<RspModel<Object>> sendSmsCode(@Body JsonObject jsonObject);

    /**
     * bindSms and bindEmail reply with RspModel<Object>, so any data in the reply stays untyped
     * and callers must inspect it themselves.
     */
    @POST("rhyme/user/bindsms")
    Observable<RspModel<Object>> bindSms(@Body JsonObject jsonObject);

    @POST("rhyme/user/bindemail")
    Observable<RspModel<Object>> bindEmail(@Body JsonObject jsonObject);

    /**
     * The QQ, WeChat and phone bindings and updateProfile all answer with LoginResponse, the same
     * account data shape.
     */
    @POST("rhyme/user/qqbind")
    Observable<RspModel<LoginResponse>> bindQq(@Body JsonObject jsonObject);

    @POST("rhyme/user/wechatbind")
    Observable<RspModel<LoginResponse>> bindWechat(@Body JsonObject jsonObject);

    /**
     * HeaderInterceptor attaches whatever token UserCenter holds when each request is built, so a
     * token saved from this reply takes effect on the next call.
     */
    @POST("rhyme/user/login")
    Observable<RspModel<RefreshLoginResponse>> login(@Body JsonObject jsonObject);

    @POST("rhyme/user/logout")
    Observable<RspModel<Object>> logout(@Body JsonObject jsonObject);

    @POST("rhyme/user/refreshlogin")
    Observable<RspModel<RefreshLoginResponse>> refreshLogin(@Body JsonObject jsonObject);

    @POST("rhyme/user/phonebind")
    Observable<RspModel<LoginResponse>> bindPhone(@Body JsonObject jsonObject);

    /**
     * Unlike most account calls, the body here is a typed ProfileRequest, so the JSON field names
     * come from that class's Gson mapping rather than from keys built by hand.
     */
    @POST("rhyme/user/updateprofile")
    Observable<RspModel<LoginResponse>> updateProfile(@Body ProfileRequest request);


    //系统设置
    @POST("rhyme/user/addfeedback")
    Observable<RspModel<Object>> addFeedback(@Body JsonObject jsonObject);

    @POST("rhyme/version/updateapp")
    Observable<RspModel<UpdateAppResponse>> checkUpdate(@Body JsonObject jsonObject);


    //歌词
    @POST("rhyme/lyric/lyriclist")
    Observable<RspModel<LyricListResponse>> getLyricList(@Body LyricListRequest request);

    /**
     * createLyric is sent a TemplateRequest and returns untyped data.
     */
    @POST("rhyme/lyric/createlyric")
    Observable<RspModel<Object>> createLyric(@Body TemplateRequest request);

    @POST("rhyme/lyric/info")
    Observable<RspModel<LyricItemsResponse>> getLyricInfo(@Body JsonObject jsonObject);

    @POST("rhyme/lyric/delete")
    Observable<RspModel<Object>> deleteLyric(@Body LyricDeleteRequest request);

    @POST("rhyme/lyric/updatename")
    Observable<RspModel<Object>> updateLyricName(@Body JsonObject jsonObject);

    @POST("rhyme/lyric/save")
    Observable<RspModel<Object>> saveLyric(@Body LyricUpdateRequest request);

    @POST("rhyme/lyric/lyricexport")
    Observable<RspModel<Object>> exportLyric(@Body ExportRequest request);

    /**
     * refreshTemplate returns the same LyricItemsResponse as getLyricInfo, so one parser serves
     * both.
     */
    @POST("rhyme/lyric/refreshtemplate")
    Observable<RspModel<LyricItemsResponse>> refreshTemplate(@Body JsonObject jsonObject);

    /**
     * playUpload and getKaraokeInfo share LyricPlayResponse, while playFragment has its own
     * response type.
     */
    @POST("rhyme/lyric/playupload")
    Observable<RspModel<LyricPlayResponse>> playUpload(@Body JsonObject jsonObject);

    @POST("rhyme/lyric/fragmentplay")
    Observable<RspModel<LyricFragmentPlayResponse>> playFragment(@Body JsonObject jsonObject);

    @POST("rhyme/lyric/playmix")
    Observable<RspModel<Object>> playMix(@Body JsonObject jsonObject);

    /**
     * playXiaobing replies with LyricPublishResponse, not a play response like the other play
     * calls.
     */
    @POST("rhyme/lyric/playxiaobing")
    Observable<RspModel<LyricPublishResponse>> playXiaobing(@Body JsonObject jsonObject);

    @POST("rhyme/lyric/lyrickaraokeinfo")
    Observable<RspModel<LyricPlayResponse>> getKaraokeInfo(@Body JsonObject jsonObject);


    //发布
    @POST("rhyme/publish/delete")
    Observable<RspModel<Object>> deletePublish(@Body JsonObject jsonObject);

    @POST("rhyme/publish/push")
    Observable<RspModel<Object>> pushPublish(@Body JsonObject jsonObject);

    /**
     * getLyricPublishList is the only publishing call with a typed body, LyricHistoryListRequest;
     * the rest send a JsonObject.
     */
    @POST("rhyme/publish/lyricpublishlist")
    Observable<RspModel<LyricPublishListResponse>> getLyricPublishList(@Body LyricHistoryListRequest request);

    @POST("rhyme/publish/publishcopy")
    Observable<RspModel<Object>> copyPublish(@Body JsonObject jsonObject);

    @POST("rhyme/publish/publishstatusvoiceinfo")
    Observable<RspModel<Object>> getPublishVoiceStatus(@Body JsonObject jsonObject);

    @POST("rhyme/publish/publishinfo")
    Observable<RspModel<LyricPublishInfoResponse>> getPublishInfo(@Body JsonObject jsonObject);

    @POST("rhyme/publish/createsharepublish")
    Observable<RspModel<Object>> createSharePublish(@Body JsonObject jsonObject);

    @POST("rhyme/publish/sharepublishurl")
    Observable<RspModel<DeepShareResponse>> getDeepShareUrl(@Body JsonObject jsonObject);

    //通用查询
    @POST("rhyme/tool/searchlyric")
    Observable<RspModel<SearchResponse>> searchLyric(@Body SearchRequest request);

    @POST("rhyme/tool/tagcenter")
    Observable<RspModel<LyricTagResponse>> getLyricTags(@Body JsonObject jsonObject);


    //小冰相关接口
    @POST("rhyme/voice/xiaobing/balance")
    Observable<RspModel<Object>> getXiaobingBalance(@Body JsonObject jsonObject);

    /**
     * fonts and tiers carry an array as their data, which Gson maps into a List using the generic
     * type kept in the method signature.
     */
    @POST("rhyme/voice/xiaobing/fonts")
    Observable<RspModel<List<LyricFontsResponse>>> getXiaobingFonts(@Body JsonObject jsonObject);

    @POST("rhyme/voice/xiaobing/tiers")
    Observable<RspModel<List<LyricTiersResponse>>> getXiaobingTiers(@Body JsonObject jsonObject);

    /**
     * The WeChat purchase returns an XiaobingWxRespone, while the purchase status call returns
     * untyped data.
     */
    @POST("rhyme/voice/xiaobing/purchase_wx")
    Observable<RspModel<XiaobingWxRespone>> purchaseXiaobingWx(@Body JsonObject jsonObject);

    @POST("rhyme/voice/xiaobing/puechasestatus")
    Observable<RspModel<Object>> getXiaobingPurchaseStatus(@Body JsonObject jsonObject);


    //网络请求-下载与上传文件
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * putFile and downloadFile have no fixed path: the full target comes from the url parameter.
     * Their result type is ResponseBody instead of RspModel.
     */
    @PUT
    Observable<ResponseBody> putFile(@Url String url, @Body RequestBody body);

    //唱歌相关
    @POST("rhyme/sing/push")
    Observable<RspModel<Object>> pushSing(@Body JsonObject jsonObject);

    /**
     * getSingList reuses LyricListRequest, the body of getLyricList, but returns
     * KaraokeListResponse.
     */
    @POST("rhyme/sing/singlist")
    Observable<RspModel<KaraokeListResponse>> getSingList(@Body LyricListRequest request);

    @POST("rhyme/sing/generateurl")
    Observable<RspModel<Object>> generateSingUrl(@Body JsonObject jsonObject);

}
