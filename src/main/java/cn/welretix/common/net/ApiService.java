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

import io.reactivex.h_2;

import java.util.List;

import okhttp3.d0;
import okhttp3.f0;

import retrofit2.v.f_2;
import retrofit2.v.o;
import retrofit2.v.p;
import retrofit2.v.x;

/**
 * Every endpoint wraps its result in RspModel. Where the type argument is Object, the data has no
 * fixed shape on the client side.
 */
public interface ApiService {


    //用户
    @o("rhyme/user/smsphone")
    h_2<RspModel<Object>> sendSmsCode(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/bindsms")
    h_2<RspModel<Object>> bindSms(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/bindemail")
    h_2<RspModel<Object>> bindEmail(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/qqbind")
    h_2<RspModel<LoginResponse>> bindQq(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/wechatbind")
    h_2<RspModel<LoginResponse>> bindWechat(@retrofit2.v.a JsonObject jsonObject);

    /**
     * login and refreshLogin share RefreshLoginResponse, while the bind and profile calls around
     * them return LoginResponse.
     */
    @o("rhyme/user/login")
    h_2<RspModel<RefreshLoginResponse>> login(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/logout")
    h_2<RspModel<Object>> logout(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/refreshlogin")
    h_2<RspModel<RefreshLoginResponse>> refreshLogin(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/user/phonebind")
    h_2<RspModel<LoginResponse>> bindPhone(@retrofit2.v.a JsonObject jsonObject);

    /**
     * This is the only user call with a typed request class. The others send a JsonObject whose
     * keys the caller builds.
     */
    @o("rhyme/user/updateprofile")
    h_2<RspModel<LoginResponse>> updateProfile(@retrofit2.v.a ProfileRequest jsonObject);


    //系统设置
    @o("rhyme/user/addfeedback")
    h_2<RspModel<Object>> addFeedback(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/version/updateapp")
    h_2<RspModel<UpdateAppResponse>> checkUpdate(@retrofit2.v.a JsonObject jsonObject);


    //歌词
    @o("rhyme/lyric/lyriclist")
    h_2<RspModel<LyricListResponse>> getLyricList(@retrofit2.v.a LyricListRequest jsonObject);

    /**
     * createLyric sends a TemplateRequest, not a lyric-specific request type.
     */
    @o("rhyme/lyric/createlyric")
    h_2<RspModel<Object>> createLyric(@retrofit2.v.a TemplateRequest jsonObject);

    @o("rhyme/lyric/info")
    h_2<RspModel<LyricItemsResponse>> getLyricInfo(@retrofit2.v.a JsonObject jsonObject);

    /**
     * deleteLyric takes LyricDeleteRequest, while deletePublish below takes a plain JsonObject, so
     * the two bodies are built differently.
     */
    @o("rhyme/lyric/delete")
    h_2<RspModel<Object>> deleteLyric(@retrofit2.v.a LyricDeleteRequest jsonObject);

    @o("rhyme/lyric/updatename")
    h_2<RspModel<Object>> updateLyricName(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/lyric/save")
    h_2<RspModel<Object>> saveLyric(@retrofit2.v.a LyricUpdateRequest jsonObject);

    @o("rhyme/lyric/lyricexport")
    h_2<RspModel<Object>> exportLyric(@retrofit2.v.a ExportRequest jsonObject);

    @o("rhyme/lyric/refreshtemplate")
    h_2<RspModel<LyricItemsResponse>> refreshTemplate(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/lyric/playupload")
    h_2<RspModel<LyricPlayResponse>> playUpload(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/lyric/fragmentplay")
    h_2<RspModel<LyricFragmentPlayResponse>> playFragment(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/lyric/playmix")
    h_2<RspModel<Object>> playMix(@retrofit2.v.a JsonObject jsonObject);

    /**
     * playXiaobing returns LyricPublishResponse rather than a play response type.
     */
    @o("rhyme/lyric/playxiaobing")
    h_2<RspModel<LyricPublishResponse>> playXiaobing(@retrofit2.v.a JsonObject jsonObject);

    /**
     * getKaraokeInfo reuses LyricPlayResponse, the same result type as playUpload.
     */
    @o("rhyme/lyric/lyrickaraokeinfo")
    h_2<RspModel<LyricPlayResponse>> getKaraokeInfo(@retrofit2.v.a JsonObject jsonObject);


    //发布
    @o("rhyme/publish/delete")
    h_2<RspModel<Object>> deletePublish(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/publish/push")
    h_2<RspModel<Object>> pushPublish(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/publish/lyricpublishlist")
    h_2<RspModel<LyricPublishListResponse>> getLyricPublishList(@retrofit2.v.a LyricHistoryListRequest jsonObject);

    @o("rhyme/publish/publishcopy")
    h_2<RspModel<Object>> copyPublish(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/publish/publishstatusvoiceinfo")
    h_2<RspModel<Object>> getPublishVoiceStatus(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/publish/publishinfo")
    h_2<RspModel<LyricPublishInfoResponse>> getPublishInfo(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/publish/createsharepublish")
    h_2<RspModel<Object>> createSharePublish(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/publish/sharepublishurl")
    h_2<RspModel<DeepShareResponse>> getDeepShareUrl(@retrofit2.v.a JsonObject jsonObject);

    //通用查询
    @o("rhyme/tool/searchlyric")
    h_2<RspModel<SearchResponse>> searchLyric(@retrofit2.v.a SearchRequest requestBean);

    @o("rhyme/tool/tagcenter")
    h_2<RspModel<LyricTagResponse>> getLyricTags(@retrofit2.v.a JsonObject jsonObject);


    //小冰相关接口
    @o("rhyme/voice/xiaobing/balance")
    h_2<RspModel<Object>> getXiaobingBalance(@retrofit2.v.a JsonObject jsonObject);

    /**
     * fonts and tiers carry a bare List inside RspModel, not a wrapper object.
     */
    @o("rhyme/voice/xiaobing/fonts")
    h_2<RspModel<List<LyricFontsResponse>>> getXiaobingFonts(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/voice/xiaobing/tiers")
    h_2<RspModel<List<LyricTiersResponse>>> getXiaobingTiers(@retrofit2.v.a JsonObject jsonObject);

    @o("rhyme/voice/xiaobing/purchase_wx")
    h_2<RspModel<XiaobingWxRespone>> purchaseXiaobingWx(@retrofit2.v.a JsonObject jsonObject);

    /**
     * Paths are sent exactly as written and must match the server's routes, so keep the spelling
     * of this one as it stands.
     */
    @o("rhyme/voice/xiaobing/puechasestatus")
    h_2<RspModel<Object>> getXiaobingPurchaseStatus(@retrofit2.v.a JsonObject jsonObject);


    //网络请求-下载与上传文件
    @f_2
    h_2<f0> downloadFile(@x String fileUrl);

    /**
     * putFile and downloadFile have no fixed path: the full target comes from the url parameter.
     * Their result type is f0 instead of RspModel.
     */
    @p
    h_2<f0> putFile(@x String url, @retrofit2.v.a d0 File);

    //唱歌相关
    @o("rhyme/sing/push")
    h_2<RspModel<Object>> pushSing(@retrofit2.v.a JsonObject jsonObject);

    /**
     * getSingList reuses LyricListRequest, the same request type as getLyricList.
     */
    @o("rhyme/sing/singlist")
    h_2<RspModel<KaraokeListResponse>> getSingList(@retrofit2.v.a LyricListRequest jsonObject);

    @o("rhyme/sing/generateurl")
    h_2<RspModel<Object>> generateSingUrl(@retrofit2.v.a JsonObject jsonObject);

}
