/*
 * Shows one published lyric work. loadPublishInfo fetches it by publishId, fills the font list,
 * hands the work's audio to e_2.E() and shows the lyric either as timed lines in LrcView or as
 * plain text. Picking a font without a ready voice leads through a buy dialog, a balance check,
 * payment via PayHelper and verifyPurchase to synthesizeLyric. FontListAdapter.convert then starts
 * submitVoiceTask, and SynthesisHandler re-polls every 3 seconds until loadSynthesizedVoice
 * reloads the ready voice. publishInfo, selectedIndex, selectedFont, songInfo and pendingSynthesis
 * are shared by these steps and the adapter, so publishInfo must be set before font data reaches
 * the adapter.
 */
package cn.welretix.lyrics.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.welretix.common.UserCenter;
import cn.welretix.common.event.EmptyEvent;
import cn.welretix.common.image.GrayscaleTransformation;
import cn.welretix.common.model.LyricFontsResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.LyricPublishResponse;
import cn.welretix.common.model.LyricTagResponse;
import cn.welretix.common.model.LyricTiersResponse;
import cn.welretix.common.model.RefreshLoginResponse;
import cn.welretix.common.model.RspModel;
import cn.welretix.common.model.XiaobingWxRespone;
import cn.welretix.common.model.request.ExportRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.common.decoration.DividerItemDecoration;
import cn.welretix.common.decoration.GridSpacingItemDecoration;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.TagAdapter;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiErrorObserver;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.popup.PopupPublishInfo;
import cn.welretix.lyrics.popup.PopupPublishMore;
import cn.welretix.lyrics.popup.PopupPublishMusicExport;
import cn.welretix.lyrics.popup.PopupPublishMusicShare;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.LyricDownloader;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.lyrics.wxapi.PayHelper;
import cn.welretix.push.PushManager;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.lrcview.LrcView;
import cn.welretix.ui.widget.TickSeekBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.e_2;
import com.lzx.starrysky.i.c;

import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/**
 * 发布页详情页
 */
@Route(path = "/Post/MusicPlay/publish")
public class MusicPublishActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Static, so every instance of this activity shares it. initHandlerThread replaces it and
     * onDestroy clears its queued messages. It runs on handlerThread's looper, not on the main
     * thread.
     */
    private static SynthesisHandler playHandler;
    private TextView lyricText;
    private LrcView lrcView;
    private ImageView playButton;
    private ImageView infoButton;
    private ImageView shareButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TickSeekBar progressBar;
    private ImageView recordButton;
    private RecyclerView fontList;
    /**
     * Supplies playHandler's looper; it is started in initHandlerThread and quit in onDestroy,
     * after the handler's queue has been cleared.
     */
    private HandlerThread handlerThread;
    private FontListAdapter fontAdapter;
    /**
     * The font picked last in onItemClick, or re-read by loadSynthesizedVoice. synthesizeLyric
     * sends its id, and the buy dialog reads its description, avatar and demo voice, so it must be
     * set before showBuyVoiceDialog runs.
     */
    private LyricFontsResponse selectedFont;
    private TextView titleText;

    @Autowired
    String publishId, lyricId;

    /**
     * The last SongInfo prepared for playback. It is set to null while a voice is being
     * synthesized, so the play button does nothing until onItemClick or loadSynthesizedVoice
     * supplies a ready URL.
     */
    private SongInfo songInfo;
    /**
     * The server response for this work. loadPublishInfo and loadSynthesizedVoice replace it
     * whole, and synthesizeLyric replaces its info part. FontListAdapter.convert reads its
     * xiaobing map, so it must be set before fonts are added to the adapter.
     */
    private LyricPublishInfoResponse publishInfo;
    /**
     * Index into fontAdapter's data of the current font. It starts at 0, so the first load plays
     * the first listed font, and the play button re-derives it from songInfo's id.
     */
    private int selectedIndex = 0;
    /**
     * Loaded in initToolbar; updateFontAnimation skips starting it while it is still null.
     */
    private Animation rotateAnimation = null;
    /**
     * Maps a font id to publishId for each font whose synthesis is being polled. convert checks
     * this map so that repeated binds of an item with status 1 start only one polling loop, and it
     * removes the key once status 2 is seen.
     */
    private HashMap<String, String> pendingSynthesis = new HashMap<>();
    /**
     * The URL most recently passed to playSong; shareToThirdParty sends it as the share link.
     */
    private String shareUrl;


    @Override
    protected void initListener() {
        // Starts both the info request and the polling thread. The request's callback writes to
        // fontAdapter, titleText and fontList, so the views bound in initToolbar must exist by the
        // time it answers.
        super.initListener();
        loadPublishInfo();
        initHandlerThread();
    }

    //初始化播放器
    private void initPlayer() {
        //进度条更新时间
        e_2.E().t(200, false);
        // Registers a state callback under this class's simple name, the same key onDestroy later
        // passes to e_2.E().n. The switch reacts to four strings returned by state.b() and ignores
        // any other value.
        e_2.E().e(new com.lzx.starrysky.d_2() {
            @Override
            public void a(c state) {
                switch (state.b()) {
                    case "PLAYING"://正在播放
                        playButton.setImageResource(R.mipmap.ic_player_pause);
                        break;
                    case "PAUSE"://暂停播放
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        Tracker.onEventWithLabel("start_pause", "start pause");
                        // Stops the spinning avatar so that it agrees with the start icon just
                        // set.
                        stopFontAnimations();
                        break;
                    case "ERROR"://播放出错
                        playButton.setImageResource(R.mipmap.ic_player_pause);
                        ToastUtil.showText(state.a());
                        break;
                    case "IDEA"://初始化状态
                        // Resets the bar, the time label and the lyric position to zero together,
                        // so the three show the same point after a reset.
                        progressBar.setProgress(0);
                        currentTimeText.setText("00:00");
                        lrcView.updateTime(0);
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        stopFontAnimations();
                        break;
                }
            }
        }, getClass().getSimpleName());

        // Progress callback. Its values are treated as milliseconds, because the same numbers go
        // to the seek bar, to LrcView.updateTime and to LyricFormatter.formatDuration.
        e_2.E().s(new com.lzx.starrysky.c() {
            @Override
            public void a(long progress, long duration) {
                // Only a change of duration rebuilds the ticks and reloads the lyric file. For
                // example, the first report of 180000 against a different max sets max to 180000
                // and calls applyArrangeInfo once; later reports with the same duration skip this
                // block and so avoid repeated lyric downloads.
                if (progressBar.getMax() != duration) {
                    progressBar.setMax((int) duration);
                    // applyArrangeInfo reads publishInfo, which loadPublishInfo stores before it
                    // calls playSong.
                    applyArrangeInfo(publishInfo.arrangeInfo);
                }
                progressBar.setProgress((int) progress);
                lrcView.updateTime(progress);
                currentTimeText.setText(LyricFormatter.formatDuration(progress));
                totalTimeText.setText(LyricFormatter.formatDuration(duration));
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the time label follows the thumb while dragging; the position itself is
                // sent once, in onStopTrackingTouch.
                currentTimeText.setText(LyricFormatter.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the released position to e_2.E().r and moves the lyric view to the same
                // millisecond, so the highlighted line matches at once.
                e_2.E().r(seekBar.getProgress(), true);
                lrcView.updateTime(seekBar.getProgress());
            }
        });
    }

    private void initFontList() {
        fontAdapter = new FontListAdapter();
        DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        decoration.setColor(R.color.color_white_1affffff, 20);
        fontList.addItemDecoration(decoration);
        fontList.setAdapter(fontAdapter);
        // Clicks come back to this activity's onItemClick. Change animations are turned off so
        // that rebinding an item after a status refresh does not cross-fade its avatar.
        fontAdapter.setOnItemClickListener(this);
        ((SimpleItemAnimator) fontList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * A work without arrangement info only has plain lyric text, so the record button and the
     * timed lyric view are hidden. Otherwise each key node becomes a white tick on the progress
     * bar, and the lyric file named after the arrangement's URL is loaded.
     */
    private void applyArrangeInfo(LyricPublishInfoResponse.ArrangeInfoDTO arrangeInfo) {
        if (arrangeInfo == null) {
            recordButton.setVisibility(View.GONE);
            lrcView.setVisibility(View.GONE);
            lyricText.setText(publishInfo.info.getLyric());
        } else {
            List<TickSeekBar.Tick> ticks = new ArrayList<>();
            for (LyricPublishInfoResponse.ArrangeInfoDTO.KeyNodesDTO node : arrangeInfo.keyNodes) {
                // node.start is scaled by 1000 to the bar's millisecond unit; for example, a node
                // at 12.5 becomes a tick at 12500.
                ticks.add(new TickSeekBar.Tick(node.start * 1000.0F, android.R.color.white));
            }
            progressBar.setTicks(ticks);

            loadLrcFile(arrangeInfo.arrangeMp3Url);
        }
    }

    private void showExportPopup() {
        // The popup's export callback goes to exportLyric, which fills in the work's ids and the
        // user's email before sending the request.
        BasePopupWindow popupPublishMusicExport = new PopupPublishMusicExport(this, new PopupPublishMusicExport.ExportListener() {
            @Override
            public void onExport(ExportRequest exportRequest) {
                exportLyric(exportRequest);
            }
        });
        popupPublishMusicExport.a0(Gravity.BOTTOM);
        popupPublishMusicExport.e0();
    }

    private void showRemoveLyricDialog() {
        Tracker.onEvent("click_publish_remove_lyric");
        // Uses the same fixed 305 dp width as the tag and buy dialogs.
        DialogBuilder dialogBuilder = DialogBuilder.create(this, R.layout.dialog_remove_lyric);

        dialogBuilder.setWidth(SizeUtils.dp2px(305.0F));
        dialogBuilder.setConfirmListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialogBuilder) {
                Tracker.onEvent("lyric.remove.confirm");
                // Confirm is the only path into removeLyric; the cancel button just closes the
                // dialog.
                dialogBuilder.dismiss();
                removeLyric();
            }
        }, R.id.ok);
        dialogBuilder.setCancelButton(R.id.cancel);
        dialogBuilder.show();
    }


    /**
     * Fetches the current user again so that an email bound since the last login becomes visible.
     * The push token is added only when PushManager returns a non-empty one. Export goes on only
     * when the refreshed user has an email; otherwise the user is sent to the bind-account route.
     */
    private void refreshLoginAndExport() {
        loadingDialog.show();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("uid", UserCenter.getInstance().getUid());
        //获取推送token
        String token = PushManager.getDeviceToken();
        if(!TextUtils.isEmpty(token))
        {
            requestBody.addProperty("pushtoken", token);
        }

        RetrofitClient.getApiService().refreshLogin(requestBody).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiErrorObserver<RefreshLoginResponse>() {
            @Override
            public void onFailure(ApiError error) {
                ToastUtil.showText(error.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(RefreshLoginResponse loginResponse) {
                loadingDialog.dismiss();

                UserCenter.getInstance().saveLoginUser(loginResponse.user);

                //检查一下邮箱是否绑定，没有绑定则不能执行下面的操作
                String email = UserCenter.getInstance().refreshLoginUser().getEmail();
                if (TextUtils.isEmpty(email)) {
                    Tracker.onEvent("open_bind_account");
                    ToastUtil.showText("");
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/bind/account").navigation();
                } else {
                    showExportPopup();
                }
            }
        });
    }

    /**
     * Opens the share route with the platform string chosen in showSharePopup, the work's title,
     * the share code from onClickShare and shareUrl, which is the URL last given to playSong.
     */
    private void shareToThirdParty(String shareCode, String platform) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/share/third").withString(
                "action", platform).withString("title", publishInfo.info.lyricTitle)
                .withString("", shareCode).withString("url", shareUrl)
                .navigation();
    }

    /**
     * Loads the work by publishId. Any failure closes the screen, because nothing here can be
     * shown without it. On success the title is trimmed, the tag image is loaded, the font list is
     * refilled, and the font at selectedIndex is handed to playSong.
     */
    private void loadPublishInfo() {
        loadingDialog.show();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("pid", publishId);
        RetrofitClient.getApiService().getPublishInfo(requestBody).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricPublishInfoResponse>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
                finish();
            }

            @Override
            public void onSuccess(LyricPublishInfoResponse publishInfo) {
                loadingDialog.dismiss();
                // Stored on the activity before the adapter gets data, because
                // FontListAdapter.convert reads publishInfo.info while binding.
                MusicPublishActivity.this.publishInfo = publishInfo;
                titleText.setText(MusicPublishActivity.this.publishInfo.info.lyricTitle.trim());

                // 加载标签
                RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide
                        .with(MusicPublishActivity.this).load(
                                TextUtils.isEmpty(publishInfo.info.tagTitle) ? LyricStorage.pickTagCover(lyricId) :
                                LyricStorage.tagImagePath(MusicPublishActivity.this.publishInfo.info.tagTitle))
                        .placeholder(LyricStorage.pickTagCover(lyricId))
                        .error(LyricStorage.pickTagCover(lyricId));
                // A work without a tag title uses LyricStorage.pickTagCover(lyricId). One with a
                // title loads tagImagePath(tagTitle) and shows the same cover while loading or on
                // error.
                requestBuilder
                        .centerInside().into((ImageView) findViewById(R.id.tag_image));

                // The list is cleared before adding, so a reload from onNewIntent does not append
                // duplicate fonts.
                fontAdapter.getData().clear();
                fontAdapter.addData(publishInfo.info.xiaobingFonts);
                // Plays the work's own URL under the id of the font at selectedIndex, so the play
                // button can later map the song back to a list position.
                playSong(MusicPublishActivity.this.publishInfo.info.getUrl(), fontAdapter.getData().get(selectedIndex).getId());
                // Posted so that the avatar lookup runs after the list has laid out the new items;
                // positions without a bound view yield null and would not spin.
                fontList.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFontAnimation();
                    }
                });
            }
        });
    }

    /**
     * Runs after the payment callback reports success. It asks the server for the order's status
     * by pid and starts synthesis only when the reply's status is 1; any other value just toasts.
     */
    private void verifyPurchase(XiaobingWxRespone xiaobingResponse) {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("pid", xiaobingResponse.pid);
        RetrofitClient.getApiService().getXiaobingPurchaseStatus(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(Object resultBody) {
                loadingDialog.dismiss();
                int status = new JsonParser().parse(resultBody.toString()).getAsJsonObject().get("status").getAsInt();
                if (status == 1) {
                    ToastUtil.showText("");
                    synthesizeLyric();
                } else {
                    ToastUtil.showText("");
                }
            }
        });
    }

    /**
     * Reached from SynthesisHandler once polling sees status 2. It re-fetches the work and
     * refreshes the font list, which rebinds avatars and clears pendingSynthesis for ready fonts.
     * Only if the polled font is still the selected one and its entry has status 2 does it prepare
     * songInfo with the voice URL and reload the lyric file. Example: polling for font A finishes
     * after the user switched to B, so A's avatar turns ready but songInfo is left untouched.
     */
    private void loadSynthesizedVoice(String font) {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("pid", publishId);
        RetrofitClient.getApiService().getPublishInfo(params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricPublishInfoResponse>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(LyricPublishInfoResponse publishInfo) {
                loadingDialog.dismiss();
                MusicPublishActivity.this.publishInfo = publishInfo;
                fontAdapter.replaceData(publishInfo.info.xiaobingFonts);
                // Re-read after replaceData because the list contents were replaced; selectedIndex
                // still points at the same position.
                selectedFont = fontAdapter.getData().get(selectedIndex);
                Map<String, LyricPublishResponse.XiaobingDTO> xiaobings = MusicPublishActivity.this.publishInfo.info.getXiaobing();
                // When the map has no entry for the selected font, nothing more happens; the
                // refreshed list has already rebound its avatars.
                if (xiaobings == null || xiaobings.size() == 0 || xiaobings.get(selectedFont.id) == null) {
                    return;
                }

                LyricPublishResponse.XiaobingDTO xiaobing = xiaobings.get(selectedFont.id);
                // Playback is not started here; the prepared songInfo waits for the play button.
                if (xiaobing.getStatus() == 2 && selectedFont.id.equals(font)) {
                    songInfo = new SongInfo();
                    songInfo.setSongId(selectedFont.getId());
                    songInfo.setSongUrl(xiaobing.getUrl());

                    loadLrcFile(arrangeMp3Url());
                }
            }
        });
    }

    /**
     * Deletes the work by its lid and pid. On success an EmptyEvent is posted and the screen
     * finishes; on failure both tracking events are labelled as failed and the screen stays.
     */
    private void removeLyric() {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("", publishInfo.info.getLid());
        params.addProperty("pid", publishInfo.info.getPid());


        RetrofitClient.getApiService().deletePublish(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
            @Override
            public void onFailure(ApiError error) {
                Tracker.onEventWithLabel("lyric.remove.result", "fail");
                Tracker.onEventWithLabel("click_publish_remove_lyric", "fail");
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(Object info) {
                Tracker.onEventWithLabel("lyric.remove.result", "succ");
                Tracker.onEventWithLabel("click_publish_remove_lyric", "success");

                loadingDialog.dismiss();
                ToastUtil.showText("");
                EventBusUtil.post(new EmptyEvent());
                finish();
            }
        });
    }

    /**
     * Shows only the first category's tags, four per row. Confirming sends the tag at the
     * adapter's selected position to applyArrangeTag, which copies the work under that tag.
     */
    private void showTagDialog(LyricTagResponse tagResponse) {
        DialogBuilder dialogBuilder = DialogBuilder.create(this, R.layout.dialog_arrange_tag);
        dialogBuilder.setWidth(SizeUtils.dp2px(305.0F));

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(SizeUtils.dp2px(8.0F), false);
        itemDecoration.setHeaderAndFooterCount(0, 0);

        RecyclerView tagList = dialogBuilder.findViewById(R.id.rv_tags);
        tagList.setLayoutManager(new GridLayoutManager(this, 4));
        tagList.addItemDecoration(itemDecoration);
        TagAdapter tagAdapter = new TagAdapter();
        dialogBuilder.setConfirmListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialogBuilder) {
                dialogBuilder.dismiss();
                applyArrangeTag(tagAdapter.getData().get(tagAdapter.getSelectedPosition()).id);
            }
        }, R.id.ok);
        dialogBuilder.setCancelButton(R.id.cancel);
        tagList.setAdapter(tagAdapter);
        // 这里只显示第一个分类的标签
        tagAdapter.setList(tagResponse.tags.get(0).tags);
        dialogBuilder.show();
    }

    /**
     * Also records url as shareUrl, so sharing uses whatever audio was last handed over. The
     * songId is a font id, which the play button matches against the list.
     */
    private void playSong(String url, String songId) {
        shareUrl = url;
        songInfo = new SongInfo();
        songInfo.setSongId(songId);
        songInfo.setSongUrl(url);
        e_2.E().l(songInfo);
    }

    /**
     * Fetches the tags for product "compose". The tag dialog opens only when the first category
     * has at least one tag, which showTagDialog relies on.
     */
    private void copyLyric() {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("product", "compose");
        RetrofitClient.getApiService().getLyricTags(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricTagResponse>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(LyricTagResponse tagResponse) {
                loadingDialog.dismiss();
                if (tagResponse.tags.get(0).tags.size() == 0) {
                    ToastUtil.showText("");
                } else {
                    showTagDialog(tagResponse);
                }
            }
        });
    }

    /**
     * Builds the buy dialog from two chained requests. The tiers request comes first: on the main
     * thread its first entry sets the price and the button handlers, and then the dialog is shown.
     * The balance request is fetched on an io thread through flatMap only after the tiers succeed.
     * If either request fails, onFailure runs; when the tiers request failed, the dialog was never
     * shown.
     */
    private void showBuyVoiceDialog() {
        loadingDialog.show();
        // The object from e_2.A(0) receives the demo voice via o(...) when listen is tapped, and
        // it is stopped when the dialog is dismissed.
        com.lzx.starrysky.j.d_2 mPlayer = e_2.A(0);
        DialogBuilder dialogBuilder = DialogBuilder.create(this, 2131427417);
        dialogBuilder.setWidth(SizeUtils.dp2px(305.0F));
        TextView description = (TextView) dialogBuilder.findView(R.id.description);
        ImageView listen = (ImageView) dialogBuilder.findView(R.id.listen);
        TextView price = (TextView) dialogBuilder.findView(R.id.pay);
        TextView rest = (TextView) dialogBuilder.findView(R.id.rest);
        description.setText(selectedFont.getDesc());
        ((RequestBuilder) com.bumptech.glide.Glide
                .with(MusicPublishActivity.this).load(selectedFont.voiceAvatar).error(R.drawable.ease_default_avatar)).
                apply(RequestOptions.bitmapTransform(new CircleCrop())).into(listen);

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mPlayer.stop();
            }
        });

        io.reactivex.Observable<RspModel<List<LyricTiersResponse>>> properties = RetrofitClient.getApiService().getXiaobingTiers(new JsonObject());
        io.reactivex.Observable balance = RetrofitClient.getApiService().getXiaobingBalance(new JsonObject());
        properties.subscribeOn(io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(
                new io.reactivex.functions.Consumer<RspModel<List<LyricTiersResponse>>>() {
                    @Override
                    public void accept(RspModel<List<LyricTiersResponse>> listApiResponse) throws Exception {
                        LyricTiersResponse publishTiersResponse = listApiResponse.getData().get(0);
                        // Divides the tier price by 100 exactly; for example, 1990 gives "19.9",
                        // 2000 gives "20" and 3 gives "0.03". Division by 100 always terminates,
                        // so BigDecimal.divide does not throw here.
                        String payMoney = BigDecimal.valueOf(Long.valueOf(publishTiersResponse.price.intValue()).longValue()).divide(new BigDecimal(100)).toString();
                        price.setText(String.format("", payMoney));
                        dialogBuilder.setConfirmListener(new DialogBuilder.DialogClickListener() {
                            @Override
                            public void onClick(View v, DialogBuilder dialog) {
                                // One listener serves both buttons, told apart by view id. Pay
                                // closes the dialog, while listen leaves it open.
                                if (v.getId() == R.id.pay) {
                                    checkBalanceAndPurchase(publishTiersResponse);
                                    dialog.dismiss();
                                }

                                if (v.getId() == R.id.listen) {
                                    SongInfo demoInfo = new SongInfo();
                                    // Using the current time string as the song id gives every
                                    // demo request a fresh id.
                                    demoInfo.setSongId(TimeUtils.getNowString());
                                    demoInfo.setSongUrl(selectedFont.getDemoVoice());
                                    mPlayer.o(demoInfo, true);
                                }
                            }
                        }, R.id.pay, R.id.listen);
                        dialogBuilder.show();
                    }
                }
        ).observeOn(io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<RspModel<List<LyricTiersResponse>>, ObservableSource<RspModel<Object>>>() {
            @Override
            public ObservableSource<RspModel<Object>> apply(RspModel<List<LyricTiersResponse>> listApiResponse) throws Exception {
                // The tiers response is not used here; chaining only makes the balance request
                // wait until the dialog is ready.
                return balance;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object listApiResponse) {
                loadingDialog.dismiss();
                String info = com.blankj.utilcode.util.GsonUtils.toJson(listApiResponse);
                int restNum = new JsonParser().parse(info).getAsJsonObject().get("balance").getAsInt();
                // With a positive balance, the remaining count is shown and the price text is
                // replaced, because checkBalanceAndPurchase will then synthesize without a new
                // purchase.
                if (restNum > 0) {
                    rest.setVisibility(View.VISIBLE);
                    rest.setText(String.format("", restNum));
                    price.setText("");
                }
            }

            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                // Codes 350005 and 350006 also close the buy dialog; any other error leaves it
                // open.
                switch (error.getCode()) {
                    case 350005:
                    case 350006:
                        ToastUtil.showText("");
                        dialogBuilder.dismiss();
                        break;
                    default:
                        ToastUtil.showText("");
                        break;
                }
            }
        });
    }

    /**
     * Clears every bound avatar's animation and spins only the one at selectedIndex. Items without
     * a bound view are skipped by the null checks.
     */
    private void updateFontAnimation() {
        if (fontAdapter.getData().size() > 0) {
            for (int i = 0; i < fontAdapter.getData().size(); i++) {
                ImageView itemAvatar = (ImageView) fontAdapter.getViewByPosition(i, R.id.avatar);
                if (itemAvatar != null) {
                    itemAvatar.clearAnimation();
                }
            }
            ImageView itemAvatar = (ImageView) fontAdapter.getViewByPosition(selectedIndex, R.id.avatar);
            if (itemAvatar != null && rotateAnimation != null) {
                itemAvatar.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * The thread is named after the class. playHandler binds to its looper and holds this activity
     * through a WeakReference.
     */
    private void initHandlerThread() {
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        playHandler = new SynthesisHandler(
                handlerThread.getLooper(), this);
    }

    /**
     * One polling step: asks for the synthesis status of a single font. No observeOn is applied,
     * so the callbacks do not run on the main thread; they only post messages to playHandler.
     */
    private void submitVoiceTask(VoiceTask voiceTask) {
        JsonObject params = new JsonObject();
        params.addProperty("pid", voiceTask.publishId);
        params.addProperty("voice", voiceTask.fontId);
        RetrofitClient.getApiService().getPublishVoiceStatus(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()
        ).subscribe(new ApiObserver<Object>() {
            @Override
            public void onFailure(ApiError error) {
                // Failure sends what 3 at once, with no VoiceTask attached, and this ends the
                // loop.
                Message message = Message.obtain();
                message.what = 3;
                playHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object resultBody) {
                // Status 1 loops back to another poll and status 2 triggers the reload. Any other
                // status leaves what at 0, which handleMessage has no case for, so polling stops.
                // Example: answers 1, 1, 2 give polls at about 0, 3 and 6 seconds and the reload
                // at about 9 seconds, plus request time.
                int status = new JsonParser().parse(resultBody.toString()).getAsJsonObject().get("status").getAsInt();
                Message message = Message.obtain();
                if (status == 1) {
                    message.what = 1;
                } else if (status == 2) {
                    message.what = 2;
                }
                message.obj = voiceTask;
                // 3秒后按状态继续查询或刷新合成结果
                playHandler.sendMessageDelayed(message, 3000);
            }
        });
    }


    /**
     * Runs the same clearing loop as updateFontAnimation but starts no animation; it is used on
     * pause, on reset and on the play button's stop path.
     */
    private void stopFontAnimations() {
        if (fontAdapter.getData().size() > 0) {
            for (int i = 0; i < fontAdapter.getData().size(); i++) {
                ImageView itemAvatar = (ImageView) fontAdapter.getViewByPosition(i, R.id.avatar);
                if (itemAvatar != null) {
                    itemAvatar.clearAnimation();
                }
            }
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        lyricText = findViewById(R.id.lyric);
        lrcView = findViewById(R.id.lrc_view);
        playButton = findViewById(R.id.play);
        infoButton = findViewById(R.id.info_button);
        shareButton = findViewById(R.id.share);
        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.total_time);
        progressBar = findViewById(R.id.progress_bar);
        recordButton = findViewById(R.id.record_button);
        fontList = findViewById(R.id.font_list);
        titleText = findViewById(R.id.info_title);
        lyricText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The record button is made visible only for users with the "is_record" flag;
        // applyArrangeInfo hides it again for works without arrangement info.
        if (UserCenter.getInstance().hasFlag("is_record")) {
            recordButton.setVisibility(View.VISIBLE);
        }

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_freedom_note);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while songInfo is null, that is, while the selected voice is still
                // being synthesized.
                if (songInfo != null) {
                    // When e_2.E().j() is false, selectedIndex first moves to the font whose id
                    // equals songInfo's id, so the spinning avatar matches the song handed to l.
                    // Otherwise k() is called and all avatars stop.
                    if (!e_2.E().j()) {
                        String songId = songInfo.getSongId();
                        for (int i = 0; i < fontAdapter.getData().size(); i++) {
                            if (fontAdapter.getData().get(i).getId().equals(songId)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        e_2.E().l(songInfo);
                        updateFontAnimation();
                    } else {
                        e_2.E().k();
                        stopFontAnimations();
                    }
                }
            }
        });

        // A seek from the lyric view first hands songInfo to e_2.E().l again, then passes the
        // chosen millisecond to r and moves the lyric view to it.
        lrcView.setSeekable(true, new LrcView.OnLrcSeekListener() {
            @Override
            public boolean onSeek(LrcView lrcView, long milliseconds) {
                e_2.E().l(songInfo);
                e_2.E().r(milliseconds, true);
                MusicPublishActivity.this.lrcView.updateTime(milliseconds);
                return true;
            }
        });
        initPlayer();
        initFontList();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Pads the root view as a title bar, so its content sits below the status bar.
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        immersionBar.titleBar(findViewById(R.id.root), false);
        immersionBar.init();
    }

    public void showPublishInfo() {
        // The popup is given publishInfo, so this works only after loadPublishInfo has succeeded.
        BasePopupWindow musicInfoPopup = new PopupPublishInfo(MusicPublishActivity.this, publishInfo);
        // Passes two thirds of the screen height, with the integer division done first: 2000 px
        // gives 666 * 2 = 1332.
        musicInfoPopup.V(ScreenUtils.getScreenHeight() / 3 * 2);
        musicInfoPopup.W(new BasePopupWindow.g_2() {
            @Override
            public void onDismiss() {
                // Dismissing the popup forwards a click to infoButton.
                infoButton.performClick();
            }
        });
        musicInfoPopup.e0();
    }


    /**
     * Each platform choice logs a tracking event and calls shareToThirdParty with its own platform
     * string. shareCode comes from the createSharePublish reply in onClickShare.
     */
    public void showSharePopup(String shareCode) {
        BasePopupWindow popupPublishMusicShare = new PopupPublishMusicShare(MusicPublishActivity.this, new PopupPublishMusicShare.ShareListener() {
            @Override
            public void onShareWechat() {
                Tracker.onEventWithLabel("click_publish_share_lyric", "");
                shareToThirdParty(shareCode, "wechat");
            }

            @Override
            public void onShareMoments() {
                Tracker.onEventWithLabel("click_publish_share_lyric", "weibo");

                shareToThirdParty(shareCode, "weibo");
            }

            @Override
            public void onShareQq() {
                Tracker.onEventWithLabel("click_publish_share_lyric", "");
                shareToThirdParty(shareCode, "wechat_pyq");
            }

            @Override
            public void onShareWeibo() {
                Tracker.onEventWithLabel("click_publish_share_lyric", "qq space");
                shareToThirdParty(shareCode, "Qzone");
            }

            @Override
            public void onCopyLink() {
                Tracker.onEventWithLabel("click_publish_share_lyric", "qq");
                shareToThirdParty(shareCode, "QQ");
            }
        });
        popupPublishMusicShare.a0(Gravity.BOTTOM);
        popupPublishMusicShare.e0();
    }

    @Override
    public void finish() {
        super.finish();
        // After super.finish, e_2.E().w receives an empty list and v() is called, the same v()
        // call that onItemClick makes before switching fonts.
        e_2.E().w(new ArrayList<>());
        e_2.E().v();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The flag holds only while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_musice_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every queued poll message, so no delayed message reaches this
        // activity before the thread quits. n(...) gets the same key the state callback was
        // registered with, and the progress callback is reset to null.
        playHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        e_2.E().n(getClass().getSimpleName());
        e_2.E().s(null);
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * Asks for RECORD_AUDIO through the permissions library. Callback b opens the karaoke route
     * with pid, lyricId and the whole publishInfo as a Parcelable. Callback a toasts and, when
     * permanent is true, calls i.f with the list it received.
     */
    public void onClickKaraoke(View view) {
        com.hjq.permissions.i request = com.hjq.permissions.i.i(this);
        request.d(Manifest.permission.RECORD_AUDIO);
        request.e(new com.hjq.permissions.d_2() {
            @Override
            public void a(List<String> list, boolean permanent) {
                if (permanent) {
                    ToastUtil.showText("");
                    com.hjq.permissions.i.f(MusicPublishActivity.this, list);
                } else {
                    ToastUtil.showText("");
                }
            }

            @Override
            public void b(List<String> list, boolean all) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/Post/MusicPlay/karaoke").withString("pid",
                        publishId).withString("",
                        lyricId).withParcelable("lyricPublishInfo", publishInfo).navigation();
            }
        });
    }

    /**
     * Builds the "more" popup around publishInfo, so it also needs a finished load. Each action
     * logs its own tracking event first.
     */
    public void onClickLyricMore(View v) {
        PopupPublishMore musicMorePopup = new PopupPublishMore(MusicPublishActivity.this, new PopupPublishMore.MoreListener() {
            @Override
            public void exportLyric() {
                Tracker.onEvent("lyric.more.export");
                // Export needs an email. When the cached user has none, refreshLoginAndExport asks
                // the server again before deciding.
                if (TextUtils.isEmpty(UserCenter.getInstance().refreshLoginUser().getEmail())) {
                    refreshLoginAndExport();
                } else {
                    showExportPopup();
                }
            }

            @Override
            public void deleteLyric() {
                Tracker.onEvent("lyric.more.remove");
                showRemoveLyricDialog();
            }

            @Override
            public void editLyric() {
                Tracker.onEvent("lyric.more.copy");
                Tracker.onEvent("click_publish_copy_lyric");
                copyLyric();
            }

            @Override
            public void showInfo() {
                Tracker.onEvent("lyric.more.info");
                showPublishInfo();
            }

            @Override
            public void shareWork() {
                Tracker.onEvent("lyric.more.share");
                // Forwards a click to shareButton.
                shareButton.performClick();
            }

            @Override
            public void openFeedback() {
                Tracker.onEvent("lyric.more.feedback");
                Tracker.onEvent("open_feedback");
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/my/feedback").withString("", lyricId)
                        .withString("lyricTitle", publishInfo.info.lyricTitle).navigation();
            }
        }, publishInfo);

        // Passes half the screen height; for example, 2000 px gives 1000.
        musicMorePopup.V(ScreenUtils.getScreenHeight() / 2);
        musicMorePopup.e0();
    }

    /**
     * UTAU is always shareable. Any other font needs an entry with status 2 in the xiaobing map;
     * otherwise the method toasts and returns before any request. The share request sends the
     * selected font's name and id, and the share code in the reply opens showSharePopup.
     */
    public void onClickShare(View v) {
        Tracker.onEvent("click_publish_share_lyric");
        Map<String, LyricPublishResponse.XiaobingDTO> xiaobings = publishInfo.info.getXiaobing();
        LyricFontsResponse selectedFontFinal = fontAdapter.getData().get(selectedIndex);
        if (!"UTAU".equals(selectedFontFinal.id)) {
            if (xiaobings == null || xiaobings.size() == 0) {
                ToastUtil.showText("");
                return;
            } else if (xiaobings.get(selectedFontFinal.id) == null) {
                ToastUtil.showText("");
                return;
            } else {
                if (xiaobings.get(selectedFontFinal.id).getStatus() != 2) {
                    ToastUtil.showText("");
                    return;
                }
            }
        }
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("pid", publishId);
        params.addProperty("sing", fontAdapter.getData().get(selectedIndex).getName());
        params.addProperty("singId", fontAdapter.getData().get(selectedIndex).getId());
        RetrofitClient.getApiService().createSharePublish(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(Object resultBody) {
                loadingDialog.dismiss();
                String bodyString = com.blankj.utilcode.util.GsonUtils.toJson(resultBody);
                String shareCode = new JsonParser().parse(bodyString).getAsJsonObject().get("").getAsString();
                showSharePopup(shareCode);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads publish info with the current publishId, which clears and refills
        // the font list and plays the font at selectedIndex.
        loadPublishInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen makes the same k() call that the play button uses.
        e_2.E().k();
    }


    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Every font click first calls e_2.E().v() and records the position; UTAU plays the work's
        // own URL at once. Other fonts go by their entry in the xiaobing map: no entry opens the
        // buy dialog, status 1 shows a waiting message and reloads, status 2 plays the synthesized
        // URL, and status 3 only toasts.
        e_2.E().v();
        selectedIndex = position;
        selectedFont = fontAdapter.getData().get(position);
        Tracker.onEventWithLabel("click_publish_fonts", selectedFont.getId());

        if (selectedFont.getId().equals("UTAU")) {
            playSong(publishInfo.info.getUrl(), "UTAU");
            loadLrcFile(arrangeMp3Url());
            updateFontAnimation();
        } else {
            Map<String, LyricPublishResponse.XiaobingDTO> xiaobings = publishInfo.info.getXiaobing();
            if (xiaobings == null || xiaobings.get(selectedFont.getId()) == null) {
                showBuyVoiceDialog();
            } else {
                LyricPublishResponse.XiaobingDTO xiaobing = xiaobings.get(selectedFont.getId());
                switch (xiaobing.getStatus()) {
                    case 1:
                        // songInfo is cleared so the play button ignores taps until
                        // loadSynthesizedVoice supplies the URL.
                        songInfo = null;
                        loadSynthesizedVoice(selectedFont.id);
                        lrcView.setLoadingText(fontAdapter.getItem(position).name + "正在合成中...\n请耐心等待");
                        lrcView.setLyric("");
                        break;
                    case 2:
                        // songInfo is cleared first; playSong then creates a new one for the
                        // synthesized URL.
                        songInfo = null;
                        loadLrcFile(arrangeMp3Url());
                        playSong(xiaobing.getUrl(), selectedFont.getId());
                        updateFontAnimation();
                        break;
                    case 3:
                        ToastUtil.showText("");
                        break;
                }
            }
        }
    }

    /** The arrangement's address, or null for a work that the server sends without arrangement info. */
    private String arrangeMp3Url() {
        // loadLrcFile treats a null result like an empty URL and shows the plain lyric.
        return publishInfo.arrangeInfo == null ? null : publishInfo.arrangeInfo.arrangeMp3Url;
    }

    /**
     * Only the last path segment of the arrangement URL is used, as the lyric file name that
     * LyricDownloader looks up; for example, a URL ending in /x/song.mp3 gives "song.mp3". An
     * empty URL or an empty segment shows the plain lyric instead.
     */
    private void loadLrcFile(String arrangeMp3Url) {
        if (TextUtils.isEmpty(arrangeMp3Url)) {
            lyricText.setText(publishInfo.info.getLyric());
            return;
        }

        String lrcFileName = Uri.parse(arrangeMp3Url).getLastPathSegment();
        if (TextUtils.isEmpty(lrcFileName)) {
            lyricText.setText(publishInfo.info.getLyric());
        } else {
            loadingDialog.show();
            LyricDownloader.loadLyric(this, lrcFileName, new LyricDownloader.LyricCallback() {
                @Override
                public void onLyric(String lyricText) {
                    // The parameter shadows the lyricText field, which is why the field is reached
                    // through MusicPublishActivity.this below. An empty result falls back to plain
                    // text; otherwise LyricFormatter adds a header with the selected font's name
                    // and the lyric view takes over.
                    loadingDialog.dismiss();
                    MusicPublishActivity.this.lyricText.setVisibility(TextUtils.isEmpty(lyricText) ? View.VISIBLE : View.GONE);
                    MusicPublishActivity.this.lrcView.setVisibility(TextUtils.isEmpty(lyricText) ? View.GONE : View.VISIBLE);

                    if (TextUtils.isEmpty(lyricText)) {
                        MusicPublishActivity.this.lyricText.setText(publishInfo.info.getLyric());
                    } else {
                        lyricText = LyricFormatter.buildLrcHeader(lyricText, fontAdapter.getData().get(selectedIndex).getName());
                        MusicPublishActivity.this.lrcView.setLyric(lyricText);
                    }
                }
            });
        }
    }

    /**
     * Reads the balance again at pay time rather than relying on the dialog's earlier value. A
     * positive balance goes straight to synthesizeLyric; zero or less buys the tier that the
     * dialog showed.
     */
    private void checkBalanceAndPurchase(LyricTiersResponse publishTiersResponse) {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        RetrofitClient.getApiService().getXiaobingBalance(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(Object resultBody) {
                if (new JsonParser().parse(com.blankj.utilcode.util.GsonUtils.toJson(resultBody)).getAsJsonObject().get("balance").getAsInt() > 0) {
                    synthesizeLyric();
                } else {
                    purchaseTier(publishTiersResponse);
                }
            }
        });
    }

    /**
     * Orders the tier on the server, then passes the returned transaction fields to PayHelper.
     * Only the payment callback's success leads on to verifyPurchase with the order's pid; cancel
     * and error just log and toast.
     */
    private void purchaseTier(LyricTiersResponse publishTiersResponse) {
        Tracker.onEventWithLabel("xiaobing.purchase", publishTiersResponse.getId());
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("tier", publishTiersResponse.getId());
        RetrofitClient.getApiService().purchaseXiaobingWx(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<XiaobingWxRespone>() {
            @Override
            public void onFailure(ApiError error) {
                Tracker.onEventWithLabel("xiaobing.purchase.order.fail", publishTiersResponse.getId());
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(XiaobingWxRespone xiaobingWxRespone) {
                Tracker.onEventWithLabel("xiaobing.purchase.wx", publishTiersResponse.getId());
                XiaobingWxRespone.Transaction transaction = xiaobingWxRespone.transaction;
                PayHelper.getInstance(MusicPublishActivity.this).pay(transaction.appid, transaction.partnerid, transaction.prepayid, transaction.noncestr, transaction.timestamp, transaction.sign, new PayHelper.PayCallback() {


                    @Override
                    public void onCancel() {
                        Tracker.onEventWithLabel("xiaobing.purchase.wx.cancel", publishTiersResponse.getId());
                        loadingDialog.dismiss();
                        ToastUtil.showText("");
                    }

                    @Override
                    public void onSuccess() {
                        Tracker.onEventWithLabel("xiaobing.purchase.wx.succ", publishTiersResponse.getId());
                        loadingDialog.dismiss();
                        verifyPurchase(xiaobingWxRespone);
                    }

                    @Override
                    public void onError(int error_code, String message) {
                        Tracker.onEventWithLabel("xiaobing.purchase.wx.fail", publishTiersResponse.getId());
                        loadingDialog.dismiss();
                        ToastUtil.showText("");
                    }
                });
            }
        });
    }


    /**
     * Asks the server to synthesize the lyric in selectedFont's voice. The returned info replaces
     * publishInfo.info and the font list. setList rebinds the items, and convert then sees status
     * 1 for this font and starts the polling loop, while the lyric view shows the waiting text.
     */
    private void synthesizeLyric() {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("", lyricId);
        params.addProperty("pid", publishId);
        params.addProperty("font", selectedFont.id);

        RetrofitClient.getApiService().playXiaobing(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricPublishResponse>() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(LyricPublishResponse info) {
                loadingDialog.dismiss();
                publishInfo.info = info;
                fontAdapter.setList(info.xiaobingFonts);
                lrcView.setLoadingText(String.format("%s正在合成中...\n请耐心等待", selectedFont.name));
                lrcView.setLyric("");
                // Cleared so the play button ignores taps until polling finishes.
                songInfo = null;
            }
        });
    }

    /**
     * Copies the work under the chosen arrange tag. The reply holds the new lyric id; every
     * MusicPublishActivity is then finished with animation, and the "/Post/Classic" route opens
     * for the copy.
     */
    private void applyArrangeTag(String tagId) {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("", publishInfo.info.getLid());
        params.addProperty("arrangetag_id", tagId);
        RetrofitClient.getApiService().copyPublish(
                params).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onSuccess(Object resultBody) {
                loadingDialog.dismiss();
                String bodyString = com.blankj.utilcode.util.GsonUtils.toJson(resultBody);
                String lyricId = new JsonParser().parse(bodyString).getAsJsonObject().get("").getAsString();
                com.blankj.utilcode.util.ActivityUtils.finishActivity(MusicPublishActivity.class, true);
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/Post/Classic").withString("", lyricId).navigation();
            }
        });
    }


    /**
     * Completes the popup's request with the work's lid and pid and the refreshed user's email,
     * which onClickLyricMore or refreshLoginAndExport has checked is present. Success shows a 3500
     * ms toast naming that email, and error 380002 gets its own toast.
     */
    private void exportLyric(ExportRequest exportRequest) {
        loadingDialog.show();
        exportRequest.lid = publishInfo.info.getLid();
        exportRequest.pid = publishInfo.info.getPid();
        exportRequest.email = UserCenter.getInstance().refreshLoginUser().getEmail();
        RetrofitClient.getApiService().exportLyric(
                exportRequest).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
            @Override
            public void onFailure(ApiError error) {
                loadingDialog.dismiss();
                if (error.getCode() == 380002) {
                    ToastUtil.showText("");
                } else {
                    ToastUtil.showText("");
                }
            }

            @Override
            public void onSuccess(Object resultBody) {
                ToastUtil.showTextWithDuration(String.format("导出成功，请稍后前往绑定邮箱\n%s进行查看", exportRequest.email), 3500);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * One polling job. It travels as Message.obj between submitVoiceTask and SynthesisHandler, so
     * each step knows which font and which work it is checking.
     */
    private static class VoiceTask {
        public String fontId;
        public String publishId;

        public VoiceTask(String fontId, String publishId) {
            this.fontId = fontId;
            this.publishId = publishId;
        }
    }

    /**
     * An inner class, so it reads publishInfo and pendingSynthesis directly and calls
     * submitVoiceTask while binding. Avatars are circle-cropped when the voice is usable and grey
     * otherwise.
     */
    private class FontListAdapter extends BaseQuickAdapter<LyricFontsResponse, BaseViewHolder> {

        public FontListAdapter() {
            super(R.layout.item_music_style);
        }

        @Override
        protected void convert(BaseViewHolder helper, LyricFontsResponse fontsBean) {
            helper.setText(R.id.title, fontsBean.name);
            final ImageView avatar = helper.getView(R.id.avatar);
            RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(
                    getContext()).load(fontsBean.voiceAvatar).error(R.drawable.ic_publish_play);
            // UTAU is always shown as usable; other fonts stay grey unless their xiaobing entry
            // has status 2.
            if ("UTAU".equals(fontsBean.getId())) {
                request.apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
            } else {
                Map<String, LyricPublishResponse.XiaobingDTO> xiaobings = publishInfo.info.getXiaobing();
                if (xiaobings == null || xiaobings.size() == 0) {
                    request.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation())).into(avatar);
                } else if (xiaobings.get(fontsBean.id) == null) {
                    request.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation())).into(avatar);
                } else {
                    LyricPublishResponse.XiaobingDTO xiaobing = xiaobings.get(fontsBean.id);
                    switch (xiaobing.getStatus()) {
                        case 1:
                            // Binding an item whose voice has status 1 is what starts polling, and
                            // the map guard keeps repeated binds of one font to a single loop.
                            // Example: binding font A twice while A is pending submits one task;
                            // after status 2 the key is removed, so a later status 1 for A starts
                            // polling again.
                            if (!pendingSynthesis.containsKey(fontsBean.getId())) {
                                pendingSynthesis.put(fontsBean.getId(), publishId);
                                submitVoiceTask(new VoiceTask(fontsBean.getId(), publishId));
                            }
                            request.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation())).into(avatar);
                            break;
                        case 2:
                            pendingSynthesis.remove(fontsBean.getId());
                            request.apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                            break;
                        default:
                            request.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation())).into(avatar);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs on handlerThread's looper and holds the activity only through a WeakReference, so a
     * pending message does not keep it alive. Messages that arrive after the activity is gone are
     * dropped by the null check.
     */
    private static class SynthesisHandler extends Handler {
        WeakReference<Activity> activityRef;

        public SynthesisHandler(Looper looper, Activity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MusicPublishActivity activity = (MusicPublishActivity) activityRef.get();
            if (activity != null) {
                VoiceTask voiceTask = (VoiceTask) msg.obj;
                // What 1 polls again on this thread. What 2 moves to the UI thread, because
                // loadSynthesizedVoice touches the loading dialog and views. What 3 reports the
                // failure and closes the loading dialog.
                switch (msg.what) {
                    case 1:
                        activity.submitVoiceTask(voiceTask);
                        break;
                    case 2:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadSynthesizedVoice(voiceTask.fontId);
                            }
                        });

                        break;
                    case 3:
                        ToastUtil.showText("");
                        activity.loadingDialog.dismiss();
                        break;
                }
            }
        }
    }
}
