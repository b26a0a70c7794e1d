/*
 * Plays back a local karaoke recording beside its lyrics, then uploads and publishes it. On start,
 * showLyricInfo fills cover and title, and loadLrc either downloads timed lyrics or falls back to
 * plain text before playSong starts the track. Pressing complete runs a chain: requestSignUrl
 * fetches an upload URL, uploadSong copies the recording via DownloadTask (progress 0–50),
 * uploadFile PUTs it (50–99), and publishKaraoke posts the query-less URL (100), then opens the
 * list and closes. The progress dialog from initDialog and the lyricInfo set in showLyricInfo are
 * shared by these steps, so both must exist before complete is pressed.
 */
package cn.welretix.lyrics.activitys.karaoke;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.welretix.common.TaskExecutor;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.LyricPublishResponse;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.audio.DownloadTask;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.net.ProgressObserver;
import cn.welretix.lyrics.net.ProgressRequestBody;
import cn.welretix.lyrics.track.Params;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.LyricDownloader;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.lrcview.LrcView;
import cn.welretix.ui.widget.CircleProgressView;
import cn.welretix.ui.widget.TickSeekBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.e_2;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

@Route(path = "/Post/MusicPlay/karaoke/push")
public class MusicKaraokePushActivity extends BaseActivity {


    /**
     * Route parameters filled by the generated injector: pid is sent on publish, songPath is the
     * recording that is played and uploaded, and lyricId picks the fallback covers and is sent on
     * publish.
     */
    @Autowired
    String pid;
    @Autowired
    String lyricId;
    @Autowired
    String songPath;
    @Autowired
    LyricPublishInfoResponse publishInfo;


    private TextView titleView;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TickSeekBar seekBar;
    private ScrollView lyricScroll;
    private TextView lyricView;
    private LrcView lrcView;
    private ImageView coverView;
    /**
     * Assigned from publishInfo.info in showLyricInfo; publishKaraoke reads its title and tag from
     * here.
     */
    private LyricPublishResponse lyricInfo;
    /**
     * Stays null until playSong runs, and the play button ignores clicks until then.
     */
    private SongInfo songInfo;
    /**
     * Created once in initDialog and reused by the download, upload and publish callbacks, each of
     * which dismisses it on failure.
     */
    private DialogBuilder progressDialog;
    private CircleProgressView progressView;

    /**
     * Final step of the publish chain: posts the lyric id, pid, title, tag and the stripped upload
     * URL, and on success navigates to the karaoke list.
     */
    private void publishKaraoke(String signUrl) {
        JsonObject req = new JsonObject();
        req.addProperty("", lyricId);
        req.addProperty("singUrl", signUrl);
        req.addProperty("pid", pid);
        req.addProperty("title", lyricInfo.lyricTitle);
        req.addProperty("tagTitle", lyricInfo.tagTitle);
        RetrofitClient.getApiService().pushSing(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFailure(ApiError error) {

                        // The progress value is left where it stopped; it is reset to 0 only when
                        // the next download starts.
                        progressDialog.dismiss();
                        ToastUtil.showText("");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The only place progress reaches 100, since the upload phase is capped at
                        // 99.
                        progressView.setProgress(100);
                        progressDialog.dismiss();
                        ToastUtil.showText("");
                        //搜集上报
                        Tracker.onEvent("open_sing_list");
                        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                .build("/Post/MusicPlay/karaoke/list")
                                .navigation();
                        finish();
                        // Also closes the activity stack back through MusicPublishActivity,
                        // including it, because the include-self flag is true.
                        com.blankj.utilcode.util.ActivityUtils.finishToActivity(MusicPublishActivity.class, true);
                    }
                });
    }

    /**
     * Second phase of the chain: PUTs the copied file to the signed URL, with ProgressRequestBody
     * reporting write progress to the observer.
     */
    private void uploadFile(String url, String path) {
        ProgressObserver<ResponseBody> observer = new ProgressObserver<ResponseBody>() {
            @Override
            public void onProgress(int progress) {
                // Maps upload progress onto the second half of the dial with integer division: 0
                // gives 50, 41 gives 70, and 100 gives 100, which the next line caps at 99 until
                // publishing succeeds.
                progress = 50 + progress / 2;
                progressView.setProgress(Math.min(progress, 99));
            }

            @Override
            public void handleError(Throwable e) {
                progressDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void handleNext(ResponseBody response) {
                Params.of("push", "complete")
                        .put("", lyricId);
                //移除链接上查询条件数据
                Uri uri = Uri.parse(url);
                String authority = uri.getHost();
                String signUrl = uri.getScheme() + "://" + authority + uri.getPath();
                publishKaraoke(signUrl);
            }
        };
        File file = new File(path);
        ProgressRequestBody body = new ProgressRequestBody(file, observer);
        RetrofitClient.getApiService().putFile(url, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Starts the screen's loading overlay; it is hidden in loadLrc once lyrics are decided.
     */
    private void showLyricInfo() {
        loadingDialog.showLoading();
        lyricInfo = publishInfo.info;
        // An empty tag chooses a cover by the lyric's lid; otherwise the tag's image is used, with
        // the lyricId cover as placeholder and error image.
        com.bumptech.glide.Glide.with(MusicKaraokePushActivity.this)
                .load(TextUtils.isEmpty(lyricInfo.tagTitle) ? LyricStorage.pickTagCover(lyricInfo.getLid()) : LyricStorage.tagImagePath(lyricInfo.tagTitle))
                .placeholder(LyricStorage.pickTagCover(lyricId))
                .error(LyricStorage.pickTagCover(lyricId))
                .centerInside()
                .into(coverView);
        titleView.setText(TextUtils.isEmpty(lyricInfo.lyricTitle.trim()) ? "" : lyricInfo.lyricTitle.trim());
        // The last path segment of the arrangement MP3 URL is used as the lyric file name.
        loadLrc(publishInfo.arrangeInfo.arrangeMp3Url);
    }

    /**
     * Wraps the local recording under the fixed id "karaoke" and passes it to e_2.E().l; the play
     * button and the lyric view pass the same object.
     */
    private void playSong() {
        songInfo = new SongInfo();
        songInfo.setSongId("karaoke");
        songInfo.setSongUrl(songPath);
        e_2.E().l(songInfo);
    }

    /**
     * First phase of the chain: DownloadTask copies the recording to a sibling path with its
     * extension replaced, and that copy is what gets uploaded.
     */
    private void uploadSong(String path, String signUrl) {
        String out = LyricStorage.replaceExtension(path, "");
        // Download the file first, then upload it to the signed URL
        DownloadTask downloadTask = new DownloadTask(path, out, new DownloadTask.DownloadListener() {

            @Override
            public void onError() {
                progressDialog.dismiss();
                ToastUtil.showText("");
            }

            @Override
            public void onComplete() {
                uploadFile(signUrl, out);
            }

            @Override
            public void onStart() {
                // Resets the dial so a value left by an earlier failed attempt does not show.
                progressDialog.show();
                progressView.setProgress(0);
            }

            @Override
            public void onProgress(int progress) {
                // Fills the first half of the dial: 100 becomes 50 and 37 becomes 18.
                progressView.setProgress(progress / 2);
            }
        });
        TaskExecutor.execute(downloadTask);
    }

    /**
     * Both branches, and both results of the download, end in playSong, so playback starts only
     * after lyrics have been placed.
     */
    private void loadLrc(String path) {
        Uri uri = Uri.parse(path);
        String lrcName = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lrcName)) {
            loadingDialog.hideLoading();
            lyricView.setText(lyricInfo.getLyric());
            playSong();
        } else {
            loadingDialog.showLoading();
            LyricDownloader.loadLyric(MusicKaraokePushActivity.this, lrcName, new LyricDownloader.LyricCallback() {
                @Override
                public void onLyric(String lrc) {
                    loadingDialog.hideLoading();
                    // With no timed lyrics, the scrollable plain text is shown instead of the
                    // LrcView; otherwise the reverse.
                    if (TextUtils.isEmpty(lrc)) {
                        lyricScroll.setVisibility(View.VISIBLE);
                        lrcView.setVisibility(View.GONE);
                        lyricView.setText(lyricInfo.getLyric());
                    } else {
                        lrcView.setVisibility(View.VISIBLE);
                        lyricScroll.setVisibility(View.GONE);
                        String lrcText = LyricFormatter.buildLrcHeader(lrc, "");
                        lrcView.loadLrc(lrcText);
                    }
                    playSong();
                }
            });
        }
    }

    /**
     * Sends an empty JSON body; on failure the loading overlay is hidden and the chain stops
     * without a message.
     */
    private void requestSignUrl() {
        loadingDialog.showLoading();
        RetrofitClient.getApiService().generateSingUrl(new JsonObject())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        loadingDialog.hideLoading();
                        // The payload is typed Object, so it is round-tripped through Gson to read
                        // fields; if sign_url is missing, data.get returns null and getAsString
                        // throws.
                        String sign = GsonUtils.toJson(o);
                        JsonObject data = new JsonParser().parse(sign).getAsJsonObject();
                        String signUrl = data.get("sign_url").getAsString();
                        uploadSong(songPath, signUrl);
                    }
                });
    }

    private void initPlayerListeners() {
        e_2.E().t(200, false);
        //播放状态监听
        e_2.E().e(new com.lzx.starrysky.d_2() {
                      @Override
                      public void a(com.lzx.starrysky.i.c state) {
                          // Only these four state strings change the UI; any other value falls to
                          // default and is ignored. The listener is registered under the class's
                          // simple name, the same tag later passed to n in onDestroy.
                          switch (state.b()) {
                              case "IDEA":
                                  seekBar.setProgress(0);
                                  currentTimeView.setText("00:00");
                                  lrcView.updateTime(0);
                                  playButton.setImageResource(R.mipmap.ic_player_start);
                                  break;
                              case "ERROR":
                                  playButton.setImageResource(R.mipmap.ic_player_start);
                                  // The text from state.a() is shown as the toast.
                                  ToastUtil.showText(state.a());
                                  break;
                              case "PAUSE":
                                  playButton.setImageResource(R.mipmap.ic_player_start);
                                  break;
                              case "PLAYING":
                                  playButton.setImageResource(R.mipmap.ic_player_pause);
                                  break;
                              default:
                                  break;
                          }
                      }
                  }, MusicKaraokePushActivity.class.getSimpleName()
        );
        //播放进度监听
        e_2.E().s(new com.lzx.starrysky.c() {
            @Override
            public void a(long progress, long total) {
                // The bar's max follows the reported total; both values are cast to int.
                if (seekBar.getMax() != total) {
                    seekBar.setMax((int) total);
                }
                seekBar.setProgress((int) progress);
                lrcView.updateTime(progress);
                currentTimeView.setText(LyricFormatter.formatDuration(progress));
                totalTimeView.setText(LyricFormatter.formatDuration(total));
            }
        });
        //更新seek进度
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for player updates as well as drags, so the time label follows the thumb
                // during a drag.
                currentTimeView.setText(LyricFormatter.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { /* do nothing */ }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only on release, so dragging does not issue a seek for every
                // step.
                e_2.E().r(seekBar.getProgress(), true);
                lrcView.updateTime(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();

        // Uses the views bound in initToolbar, so that hook must have run before this one.
        showLyricInfo();
    }


    @Override
    protected void initViews() {
        super.initViews();
        com.gyf.immersionbar.ImmersionBar bar = com.gyf.immersionbar.ImmersionBar.with(this);
        // Pads float_view as the title bar so it sits below the status bar.
        bar.titleBar(findViewById(R.id.float_view), false);
        bar.init();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Views are bound here rather than in initViews, and the listeners and dialog set up at
        // the end of this method depend on them.
        lyricView = findViewById(R.id.lyric);
        lyricScroll = findViewById(R.id.lyric_container);
        lrcView = findViewById(R.id.lrc_view);
        titleView = findViewById(R.id.title);
        playButton = findViewById(R.id.btn_control);
        currentTimeView = findViewById(R.id.progress);
        totalTimeView = findViewById(R.id.duration);
        seekBar = findViewById(R.id.progress_bar);
        coverView = findViewById(R.id.cover);
        // Shows the lyricId cover right away, before Glide replaces it in showLyricInfo.
        coverView.setImageResource(LyricStorage.pickTagCover(lyricId));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songInfo != null) {
                    // j() selects between k and l, so one button serves both directions of the
                    // toggle.
                    if (e_2.E().j()) {
                        e_2.E().k();
                    } else {
                        e_2.E().l(songInfo);
                    }
                }
            }
        });
        //设置歌词滚动监听
        lrcView.setDraggable(true, new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(LrcView view, long time) {
                // Passes songInfo to l, then seeks to the tapped line's time and syncs the lyric
                // view; returning true reports the click as handled.
                e_2.E().l(songInfo);
                //定位播放
                e_2.E().r(time, true);
                lrcView.updateTime(time);
                return true;
            }
        });

        initPlayerListeners();
        initDialog();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void finish() {
        super.finish();
        // Every way of closing the screen passes through here, including the exit dialog and a
        // successful publish, so these player calls run on each.
        e_2.E().w(new ArrayList<SongInfo>());
        e_2.E().v();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog instead of closing at once.
        showExitDialog();
    }

    public void onClickBack(View view) {
        showExitDialog();
    }

    public void onClickComplete(View view) {
        // Starts the publish chain: signed URL, copy, upload, publish.
        requestSignUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_karaoke_push;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag given at registration, and s(null) pairs with the progress listener
        // set in initPlayerListeners.
        e_2.E().n(MusicKaraokePushActivity.class.getSimpleName());
        e_2.E().s(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls k, the same call the play button makes when j() is true.
        e_2.E().k();
    }

    public void initDialog() {
        // Fixed at 120dp wide with a 0–100 range; touches outside do not cancel it and the
        // background is not dimmed, so it stays until a callback dismisses it.
        progressDialog = DialogBuilder.create(MusicKaraokePushActivity.this, R.layout.dialog_upload_progress);
        progressDialog.setWidth(SizeUtils.dp2px(120));
        progressView = progressDialog.findView(R.id.progress_view);
        ((TextView) progressDialog.findView(R.id.text)).setText("");
        progressView.setProgress(0);
        progressView.setMax(100);
        progressDialog.setViewAlpha(R.id.ll_loading_bg, 0.8f);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setDimAmount(0);
    }

    public void showExitDialog() {
        // A new dialog is built on each call: OK dismisses it and finishes the screen, and Cancel
        // only dismisses it.
        DialogBuilder dialog = DialogBuilder.create(MusicKaraokePushActivity.this, R.layout.dialog_karaoke_exit);
        dialog.setWidth(SizeUtils.dp2px(305));

        dialog.setOnViewClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder builder) {
                builder.dismiss();
                finish();
            }
        }, R.id.btn_ok);
        dialog.setDismissOnClick(R.id.btn_cancel);
        dialog.show();
    }
}
