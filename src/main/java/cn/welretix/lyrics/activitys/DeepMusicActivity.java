/*
 * Screen on the /app/launch route that opens a shared song by its songId. initListener sends
 * songId as sid to getDeepShareUrl; on success the response sets the cover, title and lyrics and
 * its url goes to the player, while on failure the screen closes. Player state and progress
 * callbacks drive the play button, seek bar, time labels and LrcView. Every exit through finish
 * calls the player's v(), clears LyricStorage's folders and opens LaunchActivity or MainActivity
 * depending on whether a uid is stored.
 */
package cn.welretix.lyrics.activitys;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.welretix.common.UserCenter;
import cn.welretix.common.model.DeepShareResponse;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.utli.LyricDownloader;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.ui.lrcview.LrcView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.JsonObject;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.d_2;
import com.lzx.starrysky.i.c;

@Route(path = "/app/launch")
public class DeepMusicActivity extends BaseActivity {

    private SeekBar seekBar;
    private LrcView lrcView;
    private TextView lyricView;
    private TextView titleView;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Null until the share request succeeds, so play taps before then do nothing.
     */
    private SongInfo songInfo;
    /**
     * Assigned in onSuccess before loadLrc runs, because loadLrc reads its lyric and sing fields.
     */
    private DeepShareResponse shareInfo;
    /**
     * Filled from the share id extra by the generated injector. It keeps its current value when the
     * extra is absent.
     */
    @Autowired
    String songId;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The result is observed on the main thread, so onSuccess runs after this method returns
        // and the player listeners are already registered.
        loadShareInfo();
        initPlayerListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        // ImmersionBar treats R.id.bg as the title bar so it sits below the status bar.
        immersionBar.titleBar(findViewById(R.id.bg), false);
        immersionBar.init();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        lyricView = findViewById(R.id.lyricView);
        titleView = findViewById(R.id.title);
        playButton = findViewById(R.id.play_button);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);
        seekBar = findViewById(R.id.seekBar);
        lrcView = findViewById(R.id.lrc_view);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While songInfo is set, the player's j() result picks between calling k() and
                // calling l(songInfo).
                if (songInfo != null) {
                    if (com.lzx.starrysky.e_2.E().j()) {
                        com.lzx.starrysky.e_2.E().k();
                    } else {
                        com.lzx.starrysky.e_2.E().l(songInfo);
                    }
                }
            }
        });
        lrcView.setDraggable(true, new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(LrcView view, long time) {
                // Pressing play on dragged lyrics passes songInfo to l, seeks with r to the picked
                // time, and moves the LrcView there at once.
                com.lzx.starrysky.e_2.E().l(songInfo);
                com.lzx.starrysky.e_2.E().r(time, true);
                lrcView.updateTime(time);
                return true;
            }
        });
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Keeps the display awake while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deep;
    }

    private void initPlayerListeners() {
        com.lzx.starrysky.e_2.E().t(200, false);
        com.lzx.starrysky.e_2.E().e(new d_2() {
            @Override
            public void a(c info) {
                // Only these four state strings change the UI; any other value is ignored. IDEA
                // resets the bar and clock to zero, and ERROR also toasts info.a().
                switch (info.b()) {
                    case "IDEA":
                        seekBar.setProgress(0);
                        currentTimeView.setText("00:00");
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        break;
                    case "PAUSE":
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        break;
                    case "PLAYING":
                        playButton.setImageResource(R.mipmap.ic_player_pause);
                        break;
                    case "ERROR":
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        ToastUtil.showText(info.a());
                        break;
                }
            }
        }, getClass().getSimpleName());

        com.lzx.starrysky.e_2.E().s(new com.lzx.starrysky.c() {
            @Override
            public void a(long position, long duration) {
                // setMax runs only when the duration changes, and both values are narrowed to int.
                // For position 65000 and duration 180000 the bar shows 65000 of 180000 and LrcView
                // moves to 65000.
                if (seekBar.getMax() != duration) {
                    seekBar.setMax((int) duration);
                }
                seekBar.setProgress((int) position);
                currentTimeView.setText(LyricFormatter.formatDuration(position));
                totalTimeView.setText(LyricFormatter.formatDuration(duration));
                lrcView.updateTime(position);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the clock label follows the thumb; the player seeks once on
                // release.
                currentTimeView.setText(LyricFormatter.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The LrcView moves to the released value too, so lyrics match before the next
                // progress tick.
                com.lzx.starrysky.e_2.E().r(seekBar.getProgress(), true);
                lrcView.updateTime(seekBar.getProgress());
            }
        });
    }

    private void loadShareInfo() {
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("sid", songId);
        RetrofitClient.getApiService().getDeepShareUrl(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<DeepShareResponse>() {
                    @Override
                    public void onFailure(ApiError apiError) {
                        loadingDialog.dismiss();
                        // A failed lookup closes the screen, and the finish override then routes
                        // home.
                        finish();
                    }

                    @Override
                    public void onSuccess(DeepShareResponse deepShareResponse) {
                        loadingDialog.dismiss();
                        shareInfo = deepShareResponse;
                        String playUrl = deepShareResponse.url;
                        String title = deepShareResponse.lyrictitle;
                        String lid = deepShareResponse.lid;

                        // The same cover picked from lid serves as both fallbacks while bg loads
                        // or fails.
                        com.bumptech.glide.Glide.with(DeepMusicActivity.this).load(deepShareResponse.bg)
                                .placeholder(LyricStorage.pickTagCover(lid))
                                .error(LyricStorage.pickTagCover(lid))
                                .centerInside()
                                .into((ImageView) findViewById(R.id.lrc_bg));
                        // A null or empty title shows the placeholder "歌名：未命名"; otherwise the
                        // title is trimmed.
                        titleView.setText(TextUtils.isEmpty(title) ? "歌名：未命名" : title.trim());
                        // Lyrics load before playback starts, and both run after shareInfo is set.
                        loadLrc(deepShareResponse.lrcId);
                        playSong(playUrl);
                    }
                });
    }

    private void playSong(String playUrl) {
        songInfo = new SongInfo();
        // The song id is the current time in milliseconds, so each call builds a new id rather
        // than one taken from the share.
        songInfo.setSongId(String.valueOf(TimeUtils.getNowMills()));
        songInfo.setSongUrl(playUrl);
        com.lzx.starrysky.e_2.E().l(songInfo);
    }

    private void loadLrc(String lrcId) {
        loadingDialog.show();
        // With no lrcId, the share's plain lyric text goes into lyricView and both views keep
        // their layout visibility.
        if (TextUtils.isEmpty(lrcId)) {
            loadingDialog.dismiss();
            lyricView.setText(shareInfo.lyric);
        } else {
            loadingDialog.show();
            // The callback shows lrcView for non-empty content and lyricView otherwise, so exactly
            // one of them is visible.
            LyricDownloader.loadLyric(this, lrcId, new LyricDownloader.LyricCallback() {
                @Override
                public void onLyric(String lrcContent) {
                    loadingDialog.dismiss();
                    lrcView.setVisibility(TextUtils.isEmpty(lrcContent) ? View.GONE : View.VISIBLE);
                    lyricView.setVisibility(!TextUtils.isEmpty(lrcContent) ? View.GONE : View.VISIBLE);
                    if (TextUtils.isEmpty(lrcContent)) {
                        lyricView.setText(shareInfo.lyric);
                    } else {
                        // buildLrcHeader combines the downloaded text with the share's sing value
                        // before LrcView parses it.
                        String lrcText = LyricFormatter.buildLrcHeader(lrcContent, shareInfo.sing);
                        lrcView.loadLrc(lrcText);
                    }
                }
            });
        }
    }

    private void navigateHome() {
        // No stored uid sends the user to LaunchActivity; any uid sends them to MainActivity.
        if (TextUtils.isEmpty(UserCenter.getInstance().getUid())) {
            LaunchActivity.start(this);
        } else {
            MainActivity.start(this);
        }
    }

    @Override
    public void finish() {
        // Order: close this screen, call the player's v(), clear LyricStorage's folders, then open
        // the home screen. The back handler and failed loads both come through here.
        super.finish();
        com.lzx.starrysky.e_2.E().v();
        LyricStorage.clearDirs();
        navigateHome();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground calls k(), the same call the play button makes when j() is true.
        com.lzx.starrysky.e_2.E().k();
    }
}
