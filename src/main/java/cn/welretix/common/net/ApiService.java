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

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Every endpoint wraps its result in RspModel. Where the type argument is Object, the data has no
 * fixed shape on the client side.
 */
public interface ApiService {


    //用户
    @POST("rhyme/user/smsphone")
    Observable<RspModel<Object>> sendSmsCode(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/bindsms")
    Observable<RspModel<Object>> bindSms(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/bindemail")
    Observable<RspModel<Object>> bindEmail(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/qqbind")
    Observable<RspModel<LoginResponse>> bindQq(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/wechatbind")
    Observable<RspModel<LoginResponse>> bindWechat(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * login and refreshLogin share RefreshLoginResponse, while the bind and profile calls around
     * them return LoginResponse.
     */
    @POST("rhyme/user/login")
    Observable<RspModel<RefreshLoginResponse>> login(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/logout")
    Observable<RspModel<Object>> logout(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/refreshlogin")
    Observable<RspModel<RefreshLoginResponse>> refreshLogin(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/user/phonebind")
    Observable<RspModel<LoginResponse>> bindPhone(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * This is the only user call with a typed request class. The others send a JsonObject whose
     * keys the caller builds.
     */
    @POST("rhyme/user/updateprofile")
    Observable<RspModel<LoginResponse>> updateProfile(@retrofit2.http.Body ProfileRequest jsonObject);


    //系统设置
    @POST("rhyme/user/addfeedback")
    Observable<RspModel<Object>> addFeedback(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/version/updateapp")
    Observable<RspModel<UpdateAppResponse>> checkUpdate(@retrofit2.http.Body JsonObject jsonObject);


    //歌词
    @POST("rhyme/lyric/lyriclist")
    Observable<RspModel<LyricListResponse>> getLyricList(@retrofit2.http.Body LyricListRequest jsonObject);

    /**
     * createLyric sends a TemplateRequest, not a lyric-specific request type.
     */
    @POST("rhyme/lyric/createlyric")
    Observable<RspModel<Object>> createLyric(@retrofit2.http.Body TemplateRequest jsonObject);

    @POST("rhyme/lyric/info")
    Observable<RspModel<LyricItemsResponse>> getLyricInfo(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * deleteLyric takes LyricDeleteRequest, while deletePublish below takes a plain JsonObject, so
     * the two bodies are built differently.
     */
    @POST("rhyme/lyric/delete")
    Observable<RspModel<Object>> deleteLyric(@retrofit2.http.Body LyricDeleteRequest jsonObject);

    @POST("rhyme/lyric/updatename")
    Observable<RspModel<Object>> updateLyricName(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/lyric/save")
    Observable<RspModel<Object>> saveLyric(@retrofit2.http.Body LyricUpdateRequest jsonObject);

    @POST("rhyme/lyric/lyricexport")
    Observable<RspModel<Object>> exportLyric(@retrofit2.http.Body ExportRequest jsonObject);

    @POST("rhyme/lyric/refreshtemplate")
    Observable<RspModel<LyricItemsResponse>> refreshTemplate(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/lyric/playupload")
    Observable<RspModel<LyricPlayResponse>> playUpload(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/lyric/fragmentplay")
    Observable<RspModel<LyricFragmentPlayResponse>> playFragment(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/lyric/playmix")
    Observable<RspModel<Object>> playMix(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * playXiaobing returns LyricPublishResponse rather than a play response type.
     */
    @POST("rhyme/lyric/playxiaobing")
    Observable<RspModel<LyricPublishResponse>> playXiaobing(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * getKaraokeInfo reuses LyricPlayResponse, the same result type as playUpload.
     */
    @POST("rhyme/lyric/lyrickaraokeinfo")
    Observable<RspModel<LyricPlayResponse>> getKaraokeInfo(@retrofit2.http.Body JsonObject jsonObject);


    //发布
    @POST("rhyme/publish/delete")
    Observable<RspModel<Object>> deletePublish(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/publish/push")
    Observable<RspModel<Object>> pushPublish(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/publish/lyricpublishlist")
    Observable<RspModel<LyricPublishListResponse>> getLyricPublishList(@retrofit2.http.Body LyricHistoryListRequest jsonObject);

    @POST("rhyme/publish/publishcopy")
    Observable<RspModel<Object>> copyPublish(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/publish/publishstatusvoiceinfo")
    Observable<RspModel<Object>> getPublishVoiceStatus(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/publish/publishinfo")
    Observable<RspModel<LyricPublishInfoResponse>> getPublishInfo(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/publish/createsharepublish")
    Observable<RspModel<Object>> createSharePublish(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/publish/sharepublishurl")
    Observable<RspModel<DeepShareResponse>> getDeepShareUrl(@retrofit2.http.Body JsonObject jsonObject);

    //通用查询
    @POST("rhyme/tool/searchlyric")
    Observable<RspModel<SearchResponse>> searchLyric(@retrofit2.http.Body SearchRequest requestBean);

    @POST("rhyme/tool/tagcenter")
    Observable<RspModel<LyricTagResponse>> getLyricTags(@retrofit2.http.Body JsonObject jsonObject);


    //小冰相关接口
    @POST("rhyme/voice/xiaobing/balance")
    Observable<RspModel<Object>> getXiaobingBalance(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * fonts and tiers carry a bare List inside RspModel, not a wrapper object.
     */
    @POST("rhyme/voice/xiaobing/fonts")
    Observable<RspModel<List<LyricFontsResponse>>> getXiaobingFonts(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/voice/xiaobing/tiers")
    Observable<RspModel<List<LyricTiersResponse>>> getXiaobingTiers(@retrofit2.http.Body JsonObject jsonObject);

    @POST("rhyme/voice/xiaobing/purchase_wx")
    Observable<RspModel<XiaobingWxRespone>> purchaseXiaobingWx(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * Paths are sent exactly as written and must match the server's routes, so keep the spelling
     * of this one as it stands.
     */
    @POST("rhyme/voice/xiaobing/puechasestatus")
    Observable<RspModel<Object>> getXiaobingPurchaseStatus(@retrofit2.http.Body JsonObject jsonObject);


    //网络请求-下载与上传文件
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * putFile and downloadFile have no fixed path: the full target comes from the url parameter.
     * Their result type is ResponseBody instead of RspModel.
     */
    @PUT
    Observable<ResponseBody> putFile(@Url String url, @retrofit2.http.Body RequestBody body);

    //唱歌相关
    @POST("rhyme/sing/push")
    Observable<RspModel<Object>> pushSing(@retrofit2.http.Body JsonObject jsonObject);

    /**
     * getSingList reuses LyricListRequest, the same request type as getLyricList.
     */
    @POST("rhyme/sing/singlist")
    Observable<RspModel<KaraokeListResponse>> getSingList(@retrofit2.http.Body LyricListRequest jsonObject);

    @POST("rhyme/sing/generateurl")
    Observable<RspModel<Object>> generateSingUrl(@retrofit2.http.Body JsonObject jsonObject);

}
