/*
 * Plays a karaoke track with scrolling lyrics and a seek bar. initListener calls loadLyricInfo,
 * which fetches the publish info for lyricPid, sets the title and the seek-bar ticks, and passes
 * the arrangement URL to loadLrcFile. Once the lyric file arrives and is shown, playSong builds a
 * SongInfo from musicUrl. The stage and progress callbacks registered in setupPlayerListeners keep
 * the cover icon, seek bar, time labels and lyric position in step, and the cover button, lyric
 * drag and seek bar feed positions back through e_2.E().
 */
package cn.welretix.lyrics.activitys.karaoke;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.LyricPublishResponse;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.utli.LyricDownloader;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.ui.lrcview.LrcView;
import cn.welretix.ui.widget.TickSeekBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.d_2;
import com.lzx.starrysky.e_2;
import com.lzx.starrysky.i.c;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/Post/MusicPlay/karaoke/play")
public class MusicKaraokePlayActivity extends BaseActivity {

    private LrcView lrcView;
    private TextView titleText;

    private ImageView coverView;

    private TextView currentTimeText;
    private TextView totalTimeText;
    private TickSeekBar seekBar;

    /**
     * Stays null until playSong runs after the lyric file has loaded, so cover taps before that
     * are ignored.
     */
    private SongInfo songInfo;

    //extra
    @Autowired
    String lyricPid;
    /**
     * coverUrl is used only as the key for LyricStorage.pickTagCover, which supplies the
     * background image resource and Glide's placeholder and error image.
     */
    @Autowired
    String coverUrl;
    @Autowired
    String musicUrl;
    @Autowired
    String tag2;

    private void loadLrcFile(String fileName) {
        loadingDialog.showLoading();
        // Only the last path segment of the URL is passed on; a path ending in /dir/track.mp3
        // gives "track.mp3".
        LyricDownloader.loadLyric(this,  Uri.parse(fileName).getLastPathSegment(), new LyricDownloader.LyricCallback() {
            @Override
            public void onLyric(String lyric) {
                loadingDialog.dismissLoading();
                lrcView.setVisibility(View.VISIBLE);
                String lyricText = LyricFormatter.buildLrcHeader(lyric, "");
                lrcView.loadLrc(lyricText);
                // Starting the song here means the lyrics are already loaded into lrcView when
                // playback callbacks begin updating it.
                playSong();
            }

        });

    }

    private void setupPlayerListeners(){
        e_2.E().t(200, false);
        e_2.E().e(new d_2() {
            @Override
            public void a(c playbackStage) {
                // Stage names are compared as strings; any value other than the four below leaves
                // the views unchanged.
                switch (playbackStage.b()){
                    case "PLAYING":
                        loadingDialog.dismissLoading();
                        coverView.setImageResource(R.mipmap.play_pause_small);
                        break;
                    case "PAUSE":
                        coverView.setImageResource(R.mipmap.play_start_small);
                        break;
                    // Puts the seek bar, time label and lyric position back at zero and shows the
                    // start icon.
                    case "IDEA":
                        //reset view
                        seekBar.setProgress(0);
                        currentTimeText.setText("");
                        lrcView.updateTime(0);
                        coverView.setImageResource(R.mipmap.play_start_small);
                        break;
                    case "ERROR":
                        loadingDialog.dismissLoading();
                        coverView.setImageResource(R.mipmap.play_start_small);
                        ToastUtil.showText(playbackStage.a());
                        break;
                }
            }
        },getClass().getSimpleName());
        e_2.E().s(new com.lzx.starrysky.c() {
            @Override
            public void a(long progress, long total) {
                // The maximum is reset only when the reported total changes; the value is narrowed
                // to int, in the same unit the ticks and lrcView.updateTime use.
                if (seekBar.getMax() != total) {
                    seekBar.setMax((int) total);
                }
                seekBar.setProgress((int) progress);
                lrcView.updateTime(progress);
                currentTimeText.setText(LyricFormatter.formatDuration(progress));
                totalTimeText.setText(LyricFormatter.formatDuration(total));
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags as well as callback updates, so the label follows the thumb
                // while it is dragged.
                currentTimeText.setText(LyricFormatter.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is sent only when the thumb is released, so a drag produces one
                // seek instead of one per step.
                e_2.E().r(seekBar.getProgress(),true);
                lrcView.updateTime(seekBar.getProgress());
            }
        });
    }

    private void loadLyricInfo(){
        loadingDialog.showLoading();
        JsonObject jsonObject =new JsonObject();
        jsonObject.addProperty("pid",lyricPid);
        RetrofitClient.getApiService().getPublishInfo(jsonObject)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricPublishInfoResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.dismissLoading();
                        ToastUtil.showText("");
                        // Without the publish info there is no title, tick data or lyric file, so
                        // a failure closes the screen.
                        finish();
                    }

                    @Override
                    public void onSuccess(LyricPublishInfoResponse response) {
                        loadingDialog.dismissLoading();
                        LyricPublishResponse infoResponse =response.info;
                        titleText.setText(TextUtils.isEmpty(infoResponse.lyricTitle.trim())? "":infoResponse.lyricTitle.trim());
                        List<TickSeekBar.Tick> ticks =new ArrayList<>();
                        for(LyricPublishInfoResponse.ArrangeInfoDTO.KeyNodesDTO dto:response.arrangeInfo.keyNodes){
                            // Key node starts are multiplied by 1000 to match the seek-bar scale;
                            // a start of 12.5 places a tick at 12500.
                            ticks.add(new TickSeekBar.Tick(dto.start*1000.0F,android.R.color.white));
                        }
                        seekBar.setTicks(ticks);
                        loadLrcFile(response.arrangeInfo.arrangeMp3Url);
                    }
                });


    }

    private void playSong(){
        loadingDialog.showLoading();
        //load MP3 file
        songInfo =new SongInfo();
        // The current time in milliseconds gives each new SongInfo a different id.
        songInfo.setSongId(String.valueOf(System.currentTimeMillis()));
        songInfo.setSongUrl(musicUrl);
        e_2.E().l(songInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_karaoke_play;
    }

    @Override
    protected void initListener() {
        super.initListener();
        loadLyricInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(findViewById(R.id.toolbar), false);
        immersionBar.init();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        lrcView =findViewById(R.id.lrc_view);
        titleText =findViewById(R.id.title_text);
        coverView =findViewById(R.id.cover);
        currentTimeText =findViewById(R.id.current_time);
        totalTimeText =findViewById(R.id.total_time);
        seekBar =findViewById(R.id.seek_bar);
        ImageView background =findViewById(R.id.background);
        // The background first gets the resource picked from coverUrl, then Glide below loads the
        // tag image when tag2 is set, falling back to that same resource.
        background.setImageResource(LyricStorage.pickTagCover(coverUrl));

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until playSong has created songInfo.
                if(songInfo !=null) {
                    if (e_2.E().j()){
                        e_2.E().k();
                    }else {
                        e_2.E().l(songInfo);
                    }
                }
            }
        });
        lrcView.setDraggable(true, new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(LrcView view, long time) {
                // Hands songInfo back to l and then moves to the time chosen on the dragged lyric,
                // keeping lrcView at that time.
                e_2.E().l(songInfo);
                e_2.E().r(time,true);
                lrcView.updateTime(time);
                return true;
            }
        });
        //load background
        Glide.with(this).load(TextUtils.isEmpty(tag2) ? LyricStorage.pickTagCover(coverUrl): LyricStorage.tagImagePath(tag2))
                .placeholder(LyricStorage.pickTagCover(coverUrl))
                .error(LyricStorage.pickTagCover(coverUrl)).centerInside()
                .into(background);
        setupPlayerListeners();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for both the back button and a failed info load, since both end in finish.
        e_2.E().w(new ArrayList<>());
        e_2.E().v();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The tag passed here is the same simple class name used when registering the stage
        // callback, and the progress setter receives null in place of its callback.
        e_2.E().n(getClass().getSimpleName());
        e_2.E().s(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        e_2.E().k();
    }
}
