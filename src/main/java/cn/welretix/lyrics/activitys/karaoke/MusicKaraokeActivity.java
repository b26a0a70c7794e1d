/*
 * Runs a sing-along recording screen for one published lyric. Startup loads the lyric text and
 * asks the API for karaoke info by package id. That reply drives two parallel downloads (key 0 the
 * output, key 1 the arrangement), which are converted to wav and mixed into mixedPath. A record
 * press plays arrangeSong through e_2.E(), and that player's "PLAYING" state starts the recorder
 * and both timers; the same button then pauses and resumes using isRecording and isPaused. When
 * the recorder returns its file and isDiscarding is false, mixRecording mixes the take with the
 * arrangement wav and opens the push route with the mixed file's path.
 */
package cn.welretix.lyrics.activitys.karaoke;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welretix.common.TaskExecutor;
import cn.welretix.common.download.HttpManager;
import cn.welretix.common.download.IHttpManager;
import cn.welretix.common.model.LyricPlayResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.model.MixVoice;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.audio.AudioConverter;
import cn.welretix.lyrics.audio.AudioMixer;
import cn.welretix.lyrics.audio.ConvertCallback;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.utli.LyricDownloader;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.lyrics.utli.RxHelper;
import cn.welretix.lyrics.widget.AudioView;
import cn.welretix.recorderlib.AudioFrameCallback;
import cn.welretix.recorderlib.FileCallback;
import cn.welretix.recorderlib.RecordCallback;
import cn.welretix.recorderlib.RecordHelper;
import cn.welretix.recorderlib.RecordManager;
import cn.welretix.recorderlib.VolumeCallback;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.lrcview.LrcView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.JsonObject;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.j.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@Route(path = "/Post/MusicPlay/karaoke")
public class MusicKaraokeActivity extends BaseActivity {

    /**
     * Filled by MusicKaraokeActivity$$ARouter$$Autowired. initToolbar and initListener read
     * lyricPublishInfo.info without a null check, so the launcher must pass it.
     */
    @Autowired(name = "pid")
    String packageId;
    @Autowired(name = "lid")
    String lyricId;
    @Autowired
    LyricPublishInfoResponse lyricPublishInfo;
    /**
     * Set only in the getKaraokeInfo success callback. mixTracks reads getVoice() from it, and
     * downloads start only after that callback, either there or from onClickStartRecord through
     * trackPaths.
     */
    LyricPlayResponse lyricPlayResponse;
    private TextView titleView;
    private TextView recordButton;
    private TextView beatsButton;
    private TextView originalsButton;
    private TextView recordingStatusText;
    private ImageView coverImage;
    private LrcView lrcView;
    private AudioView audioView;
    /**
     * Built in startRecordTimer with the lyric duration and 1000L. mixRecording subtracts its i()
     * value from that duration to get the played time.
     */
    private in.xiandan.countdowntimer.a recordTimer;
    private in.xiandan.countdowntimer.a beatTimer;

    private d_2 beatPlayer;
    private d_2 originalPlayer;

    /**
     * arrangePath is the local arrangement file (track index 1). mixedPath is set only when
     * mixTracks succeeds. onClickStartRecord starts nothing until both pass the FileUtils.isFileExists check.
     */
    private String arrangePath = "";
    private String mixedPath = "";

    /**
     * isRecording is true between a start or resume press and the next pause (button or onPause)
     * or resetRecording. isPaused marks a take that can be resumed rather than restarted.
     */
    private boolean isRecording = false;
    private boolean isPaused = false;
    /**
     * When true, the recorder's file result is dropped instead of mixed. showRestartDialog and
     * finish set it; onClickComplete and the record timer's a() callback clear it.
     */
    private boolean isDiscarding = false;

    /**
     * Read on every beat-timer tick, so toggling it affects the next tick only.
     */
    private boolean beatsEnabled = false;
    private boolean originalsEnabled = false;

    /**
     * Shared singleton: initRecorder installs this screen's callbacks on it, and every pause, stop
     * and resume below goes through it.
     */
    private final RecordManager recorder = RecordManager.getInstance();

    /**
     * Before each play, these get a new time-based song id (arrangeSong on download, beatSong on
     * each tick, mixedSong after mixing) while keeping their URL.
     */
    private final SongInfo arrangeSong = new SongInfo();
    private final SongInfo beatSong = new SongInfo();
    private final SongInfo mixedSong = new SongInfo();
    /**
     * Remote URLs keyed 0 (output) and 1 (arrangement). They are filled on API success and reused
     * when onClickStartRecord has to download again.
     */
    private HashMap<Integer, String> trackPaths = new HashMap<>();
    /**
     * Local file paths by the same keys. Mixing starts when both keys are present.
     */
    private HashMap<Integer, String> downloadedPaths = new HashMap<>();

    /**
     * Deletes any earlier file of the same name first, so a repeated download writes a new copy.
     * index tells onFinish which track this is.
     */
    private void downloadTrack(final int index, String url) {
        String fileName = LyricStorage.toMp3Name(url);
        FileUtils.delete(LyricStorage.musicDir + "/" + fileName);
        HttpManager.instance().download(url, LyricStorage.musicDir, fileName, null, new IHttpManager.DownloadCallback() {
            @Override
            public void onStart(String message) {
            }

            @Override
            public void onProgress(long currentLength, long totalLength) {
            }

            @Override
            public void onFinish(File file) {
                String filePath = file.getPath();
                downloadedPaths.put(index, filePath);
                // Only the arrangement track becomes arrangeSong, which a fresh record press
                // plays. Its URL is the local downloaded path, not the remote one.
                if (index == 1) {
                    arrangePath = filePath;
                    arrangeSong.setSongId(TimeUtils.getNowString());
                    arrangeSong.setSongUrl(arrangePath);
                }
                // The map is keyed by track index, so a repeated download replaces its entry.
                // Example: key 0 finishes (size 1, nothing happens), then key 1 finishes (size 2,
                // mixTracks runs). After both are present, every later finish calls mixTracks
                // again.
                if (downloadedPaths.size() == 2) {
                    loadingDialog.hideLoading();
                    mixTracks(downloadedPaths);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception e) {
                // Any one failed download closes the whole screen; no partial state is kept.
                finish();
                loadingDialog.hideLoading();
                ToastUtil.showText("下载失败，请稍后重试");
            }
        });
    }

    private void loadLyricFile(String mp3Url) {
        // The lyric is looked up by the last path segment of the arrangement URL. The lyric
        // callback also hides the loading dialog shared with the API request and the mixes.
        LyricDownloader.loadLyric(this, Uri.parse(mp3Url).getLastPathSegment(), new LyricDownloader.LyricCallback() {
            @Override
            public void onLyric(String lyric) {
                loadingDialog.hideLoading();
                lrcView.setVisibility(View.VISIBLE);
                String lrcText = LyricFormatter.buildLrcHeader(lyric, "");
                lrcView.loadLrc(lrcText);
            }
        });
    }

    private void startBeatTimer(long total) {
        // Integer ms per beat: bpm 120 gives 500 and bpm 70 gives 857. A bpm of 0 throws
        // ArithmeticException in this call, which runs from initToolbar.
        int millisPerBeat = 60_000 / lyricPublishInfo.info.bpm;
        beatTimer = new in.xiandan.countdowntimer.a(total, millisPerBeat);
        beatTimer.n(new in.xiandan.countdowntimer.b() {
            @Override
            public void a() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void b(long millisUntilFinished) {
                // Each b tick gives beatSong a new id and passes it to beatPlayer.o, but only
                // while beatsEnabled is set.
                String id = String.valueOf(System.currentTimeMillis());
                if (beatsEnabled) {
                    beatSong.setSongId(id);
                    beatPlayer.o(beatSong, true);
                }
            }
        });
    }

    private void startRecordTimer(final long total) {
        recordTimer = new in.xiandan.countdowntimer.a(total, 1000L);
        recordTimer.n(new in.xiandan.countdowntimer.b() {
            @Override
            public void b(long millisUntilFinished) {
                // The first figure is millisUntilFinished, so it counts down toward zero while the
                // second shows the full duration.
                recordingStatusText.setText(String.format("正在录制：%s/%s", LyricFormatter.formatDuration(millisUntilFinished),
                        LyricFormatter.formatDuration(total)));
            }

            @Override
            public void a() {
                // Clearing isDiscarding first means a file the recorder hands back after
                // resetRecording's stop still reaches mixRecording.
                isDiscarding = false;
                resetRecording();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void initPlayers() {
        com.lzx.starrysky.e_2.E().u(0.5f);
        com.lzx.starrysky.e_2.E().t(200, false);
        // The listener is registered under the tag "MusicKaraokeActivity", which finish and
        // mixRecording's success path pass to n() to remove it.
        com.lzx.starrysky.e_2.E().e(new com.lzx.starrysky.d_2() {
            @Override
            public void a(com.lzx.starrysky.i.c stateInfo) {
                switch (stateInfo.b()) {
                    case "ERROR":
                        loadingDialog.hideLoading();
                        ToastUtil.showText(stateInfo.a());
                        break;
                    case "IDEA":
                        //空闲状态
                        lrcView.updateTime(0);
                        break;
                    case "PLAYING":
                        // 开始录音
                        recorder.start();
                        recordTimer.o();
                        beatTimer.o();
                        break;
                    default:
                        break;
                }
            }
        }, "MusicKaraokeActivity");
        com.lzx.starrysky.e_2.E().s(new com.lzx.starrysky.c() {
            @Override
            public void a(long duration, long progress) {
                // The lyric view is driven by the callback's first argument.
                lrcView.updateTime(duration);
            }
        });


    }

    private void initRecorder() {
        // 设置录音回调
        recorder.setRecordCallback(new RecordCallback() {
            @Override
            public void onError(String error) {
                // The take is lost (the recorder deletes its file), so the screen returns to the state before the first press.
                ToastUtil.showText(error);
                resetRecording();
            }

            @Override
            public void onStateChange(RecordHelper.RecordState state) {
            }
        });

        // 设置音量回调监听
        recorder.setVolumeCallback(new VolumeCallback() {
            @Override
            public void onVolumeChange(int volume) {
            }
        });

        recorder.setFileCallback(new FileCallback() {
            @Override
            public void onResult(File recordFile) {
                String realPath = recordFile.getAbsolutePath();
                if (!isDiscarding) {
                    // Restart and finish set isDiscarding before they stop the recorder, so their
                    // stops produce no mix.
                    mixRecording(realPath);
                }
            }
        });

        recorder.setAudioFrameCallback(new AudioFrameCallback() {
            @Override
            public void onAudioFrame(byte[] bytes) {
                // Raw frame bytes go straight to the waveform view for each captured frame.
                audioView.setWaveData(bytes);
            }
        });

    }

    /**
     * Key 0 is the raw microphone wav. Key 1 is the arrangement (arrangePath) converted to wav,
     * not the recording.
     */
    private void mixRecording(String recordingWavPath) {
        // An empty path shows an error toast and returns before the loading dialog appears, so
        // nothing needs hiding.
        if (TextUtils.isEmpty(recordingWavPath)) {
            ToastUtil.showText("生成失败，请重试！！！");
            return;
        }
        loadingDialog.showLoading();
        RxHelper.fromCallableSafe(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The wav is written next to the arrangement file, with the path built from
                // arrangePath and the "wav" extension. The value returned is that path, not the
                // result of the conversion.
                String wavPath = LyricStorage.replaceExtension(arrangePath, "wav");
                AudioConverter.getInstance().convert(arrangePath, wavPath, new ConvertCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {
                        throw new RuntimeException("convert failed !!!");
                    }

                    @Override
                    public void onProgress(int curProgress) {
                    }

                });
                return wavPath;
            }
        }).flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<String>>() {

            @Override
            public io.reactivex.ObservableSource<String> apply(String wavPath) throws Exception {
                HashMap<Integer, String> sourcePath = new HashMap<Integer, String>() {{
                    put(0, recordingWavPath);
                    put(1, wavPath);
                }};
                final ArrayList<MixVoice> mixVoices = new ArrayList<MixVoice>() {{
                    // Worked numbers: a 180000 ms duration with i() at 150000 gives 30000 ms
                    // played. At 44100 that is 30000 * 44100 / 1000 = 1323000. The product is
                    // computed as long before the int cast.
                    long playedMillis = lyricPublishInfo.info.getDuration() - recordTimer.i();
                    // 已播放时长换算为 44100Hz 下的采样偏移
                    int delayBytesTip = (int) (playedMillis * RecordHelper.SAMPLE_RATE / 1000);
                    int delayBytes = 0;
                    // Only the voice track (key 0) gets a MixVoice entry; its last argument is
                    // always 0 here.
                    add(new MixVoice(0, delayBytesTip, delayBytes));
                }};


                // A fixed file name, so each take's mix overwrites the previous one, unlike
                // mixTracks, which uses a random 12-character name.
                final String tmpPath = PathUtils.join(LyricStorage.arrangeDir, LyricStorage.wavFileName);
                // The path is emitted once the mixer has written it; a failed mix ends the stream with an error.
                return io.reactivex.Observable.create(emitter -> TaskExecutor.execute(new AudioMixer(tmpPath, sourcePath, mixVoices, new AudioMixer.MixCallback() {
                    @Override
                    public void onFailure() {
                        emitter.onError(new RuntimeException("mix failed !!!"));
                    }

                    @Override
                    public void onComplete() {
                        // A completed mix counts as success only if the output file exists.
                        if (!FileUtils.isFileExists(tmpPath)) {
                            emitter.onError(new RuntimeException("mix failed !!!"));
                        } else {
                            emitter.onNext(tmpPath);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                })));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                //转换在io线程 这里是主线程
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(final String tmpPath) throws Exception {
                        loadingDialog.hideLoading();
                        // The push route gets the package id, the lyric id under the empty-string
                        // key, the mixed file path and the publish info.
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/Post/MusicPlay/karaoke/push")
                                .withString("pid", packageId)
                                .withString("", lyricId)
                                .withString("path", tmpPath)
                                .withParcelable("lyricPublishInfo", lyricPublishInfo)
                                .navigation();
                        // The player listener is removed before finish, which removes the same tag
                        // again.
                        com.lzx.starrysky.e_2.E().n("MusicKaraokeActivity");
                        finish();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("生成失败，请重试！！！");
                    }
                })
                .isDisposed();
    }

    private void mixTracks(HashMap<Integer, String> downloadedPaths) {
        loadingDialog.showLoading();
        RxHelper.fromCallableSafe(new Callable<HashMap<Integer, String>>() {
            @Override
            public HashMap<Integer, String> call() throws Exception {
                // Only tracks whose conversion reports onSuccess are added, so the map can hold
                // fewer than two entries.
                final HashMap<Integer, String> sourcePath = new HashMap<>();
                for (final Map.Entry<Integer, String> entry : downloadedPaths.entrySet()) {
                    String wavPath = LyricStorage.replaceExtension(entry.getValue(), "wav");
                    AudioConverter.getInstance().convert(entry.getValue(), wavPath, new ConvertCallback() {
                        @Override
                        public void onSuccess() {
                            sourcePath.put(entry.getKey(), wavPath);
                        }

                        @Override
                        public void onFailure() {
                            throw new RuntimeException("convert failed !!!");
                        }

                        @Override
                        public void onProgress(int curProgress) {
                        }

                    });
                }
                return sourcePath;
            }
        }).flatMap(new io.reactivex.functions.Function<HashMap<Integer, String>, io.reactivex.ObservableSource<String>>() {

            @Override
            public io.reactivex.ObservableSource<String> apply(HashMap<Integer, String> sourcePath) throws Exception {
                // The random name gives each background mix its own output file in arrangeDir.
                String tmpPath = PathUtils.join(LyricStorage.arrangeDir, LyricStorage.randomAlnum(12) + ".wav");
                // The two-element arrays give one value per source track, keys 0 and 1.
                // The path is emitted once the mixer has written it; a failed mix ends the stream with an error.
                return io.reactivex.Observable.create(emitter -> TaskExecutor.execute(new AudioMixer(tmpPath, sourcePath, lyricPlayResponse.getVoice(), new float[]{1.0f, 1.0f}, new float[]{0.0f, 0.0f}, new AudioMixer.MixCallback() {
                    @Override
                    public void onFailure() {
                        emitter.onError(new RuntimeException("mix failed !!!"));
                    }

                    @Override
                    public void onComplete() {
                        if (!FileUtils.isFileExists(tmpPath)) {
                            emitter.onError(new RuntimeException("mix failed !!!"));
                        } else {
                            emitter.onNext(tmpPath);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                })));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                //转换在io线程 这里是主线程
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String mixPath) throws Exception {
                        loadingDialog.hideLoading();
                        // Setting mixedPath is what lets onClickStartRecord go past its file
                        // check; mixedSong is then played by originalPlayer on start and on
                        // resume.
                        mixedPath = mixPath;
                        String id = String.valueOf(System.currentTimeMillis());
                        mixedSong.setSongId(id);
                        mixedSong.setSongUrl(mixedPath);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("生成失败，请重试！！！");
                    }
                })
                .isDisposed();
    }

    /**
     * Shared by the timer's end, the complete dialog, the restart dialog and the recorder's error. It returns the button
     * and flags to the state before the first press.
     */
    private void resetRecording() {
        recorder.stop();
        recordButton.setText("开始录音");
        isPaused = false;
        isRecording = false;
        if (recordTimer != null) {
            recordTimer.p();
            recordTimer.k();
        }
        if (beatTimer != null) {
            beatTimer.p();
            beatTimer.k();
        }
        com.lzx.starrysky.e_2.E().v();
        originalPlayer.stop();
        recorder.stop();
    }

    @Override
    protected void initListener() {
        super.initListener();

        // The cover comes from the lyricId cover image when tagTitle is empty, otherwise from the tag
        // image. The lyricId cover is passed twice more.
        com.bumptech.glide.Glide.with(this)
                .load(TextUtils.isEmpty(lyricPublishInfo.info.tagTitle) ? LyricStorage.pickTagCover(lyricId) : LyricStorage.tagImagePath(lyricPublishInfo.info.tagTitle))
                .placeholder(LyricStorage.pickTagCover(lyricId))
                .error(LyricStorage.pickTagCover(lyricId))
                .centerInside()
                .into(coverImage);

        // The title is trimmed, and a blank result shows the "untitled" label.
        titleView.setText(TextUtils.isEmpty(lyricPublishInfo.info.lyricTitle.trim()) ? "歌名：未命名" : lyricPublishInfo.info.lyricTitle.trim());

        // The lyric load runs at the same time as the karaoke-info request below.
        loadLyricFile(lyricPublishInfo.arrangeInfo.arrangeMp3Url);

        loadingDialog.showLoading();
        JsonObject jsonObject = new JsonObject();
        // The request body is {"pid": packageId}.
        jsonObject.addProperty("pid", packageId);
        RetrofitClient.getApiService()
                .getKaraokeInfo(jsonObject)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricPlayResponse>() {
                    @Override
                    public void onSuccess(LyricPlayResponse result) {
                        lyricPlayResponse = result;
                        loadingDialog.hideLoading();

                        // These keys match downloadTrack's index 1 check for the arrangement and
                        // the mixer's key order.
                        trackPaths.put(0, result.getOutput());
                        trackPaths.put(1, result.getArrangeMp3Url());

                        // Both downloads start together and may finish in any order, since mixing
                        // waits for both keys.
                        for (Map.Entry<Integer, String> entry : trackPaths.entrySet()) {
                            downloadTrack(entry.getKey(), entry.getValue());
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                        // Without the tracks nothing can be recorded, so the screen closes as on a failed download.
                        ToastUtil.showText(error.getMessage());
                        finish();
                    }
                });
    }

    public void showRestartDialog() {
        // The flag is set when the dialog opens, not on confirm. If the user dismisses with the
        // left button, it stays set until onClickComplete or the record timer's a() clears it.
        isDiscarding = true;
        DialogBuilder builder = DialogBuilder.create(this, R.layout.dialog_normal);
        builder.setWidth(SizeUtils.dp2px(305));
        builder.setOnClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View v, DialogBuilder dialog) {
                dialog.dismiss();
                // The right button confirms. It clears the status text and stops the timers,
                // players and recorder before resetRecording does the same again.
                recordingStatusText.setText("");
                if (recordTimer != null) {
                    recordTimer.p();
                    recordTimer.k();
                }
                if (beatTimer != null) {
                    beatTimer.p();
                    beatTimer.k();
                }
                com.lzx.starrysky.e_2.E().v();
                originalPlayer.stop();
                recorder.stop();
                resetRecording();
            }
        }, R.id.mRightButton);
        builder.setDismissView(R.id.mLeftButton);
        builder.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_karaoke;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The immersion bar is applied to the mRoot view.
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        immersionBar.titleBar(findViewById(R.id.mRoot), false);
        immersionBar.init();
    }

    public void showCompleteDialog() {
        DialogBuilder builder = DialogBuilder.create(this, R.layout.dialog_big);
        builder.setWidth(SizeUtils.dp2px(305));
        // The left button confirms and resets. isDiscarding was already cleared by
        // onClickComplete, so the recorder's resulting file is mixed. The right button only
        // dismisses, and the take goes on.
        builder.setOnClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View v, DialogBuilder dialog) {
                dialog.dismiss();
                resetRecording();
            }
        }, R.id.mLeftButton);
        builder.setDismissView(R.id.mRightButton);
        builder.show();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Views are bound first because the player and recorder callbacks set up below use
        // lrcView, audioView and recordingStatusText.
        titleView = findViewById(R.id.mTitle);
        recordButton = findViewById(R.id.mRecord);
        beatsButton = findViewById(R.id.mBeats);
        originalsButton = findViewById(R.id.mOriginals);
        lrcView = findViewById(R.id.mLyricsView);
        recordingStatusText = findViewById(R.id.mRecordStatus);
        audioView = findViewById(R.id.mAudioView);
        audioView.setStyle(AudioView.ShowStyle.STYLE_HOLLOW_LUMP, AudioView.ShowStyle.STYLE_HOLLOW_LUMP);
        coverImage = findViewById(R.id.mCover);

        // The initial styling follows beatsEnabled, which starts false.
        beatsButton.setTextColor(ColorUtils.getColor(beatsEnabled ? R.color.white : R.color.dark_text));
        beatsButton.setBackgroundResource(beatsEnabled ? R.drawable.button_mid_corner : R.drawable.button_dmid_corner);

        initPlayers();
        initRecorder();
        // Both timers span the lyric's duration, and they must exist before a PLAYING state
        // arrives.
        startRecordTimer(lyricPublishInfo.info.getDuration());
        startBeatTimer(lyricPublishInfo.info.getDuration());


        beatPlayer = com.lzx.starrysky.e_2.A(1);
        beatPlayer.f(1f);
        // The beat sound is a bundled asset, replayed on each beat tick.
        beatSong.setSongUrl("file:///android_asset/beat/beat.wav");

        originalPlayer = com.lzx.starrysky.e_2.A(2);
        // f(0f) matches the initial false of originalsEnabled, the same value onClickOriginals
        // passes when switched off.
        originalPlayer.f(0f);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Keeps the display awake for the whole session, since recording can run without touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Acts only while actually RECORDING, with the same steps as the button's pause branch, so
        // the next press resumes instead of restarting.
        if (recorder.getState() == RecordHelper.RecordState.RECORDING) {
            recorder.pause();
            recordTimer.j();
            beatTimer.j();
            com.lzx.starrysky.e_2.E().k();
            originalPlayer.c();
            recordButton.setText("继续录音");
            isPaused = true;
            isRecording = false;
        }
    }

    @Override
    public void finish() {
        // Also reached from download errors, API failure and back navigation. isDiscarding is set
        // so that the recorder's stop here leads to no mix.
        super.finish();
        if (recordTimer != null) {
            recordTimer.p();
        }
        if (beatTimer != null) {
            beatTimer.p();
        }
        com.lzx.starrysky.e_2.E().w(new ArrayList<>());
        com.lzx.starrysky.e_2.E().v();
        originalPlayer.stop();
        recorder.stop();
        isDiscarding = true;
        com.lzx.starrysky.e_2.E().n("MusicKaraokeActivity");
        com.lzx.starrysky.e_2.E().s(null);
    }

    @Override
    public void onBackPressed() {
        // An active or paused take needs confirmation. The left button exits through finish, and
        // the right button dismisses and keeps the take.
        if (recorder.getState() == RecordHelper.RecordState.RECORDING || recorder.getState() == RecordHelper.RecordState.PAUSE) {
            DialogBuilder builder = DialogBuilder.create(this, R.layout.dialog_big);
            builder.setWidth(SizeUtils.dp2px(305));
            builder.setOnClickListener(new DialogBuilder.DialogClickListener() {
                @Override
                public void onClick(View v, DialogBuilder dialog) {
                    dialog.dismiss();
                    finish();
                }
            }, R.id.mLeftButton);
            builder.setDismissView(R.id.mRightButton);
            builder.show();
        } else {
            finish();
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickBeats(View view) {
        // Changes only the flag and the style; beats start or stop at the next beat-timer tick.
        beatsEnabled = !beatsEnabled;
        beatsButton.setTextColor(ColorUtils.getColor(beatsEnabled ? R.color.skin_color : R.color.dark_text));
        beatsButton.setBackgroundResource(beatsEnabled ? R.drawable.button_mid_corner : R.drawable.button_dmid_corner);
    }

    public void onClickComplete(View view) {
        // Ignored unless a take is RECORDING or PAUSE. isDiscarding is cleared before the dialog
        // so a confirm leads to mixRecording.
        if (recorder.getState() == RecordHelper.RecordState.RECORDING || recorder.getState() == RecordHelper.RecordState.PAUSE) {
            isDiscarding = false;
            showCompleteDialog();
        }
    }

    public void onClickOriginals(View view) {
        originalsEnabled = !originalsEnabled;
        // Unlike the beats toggle, this takes effect at once on originalPlayer.
        originalPlayer.f(originalsEnabled ? 1.0f : 0.0f);
        originalsButton.setTextColor(ColorUtils.getColor(originalsEnabled ? R.color.skin_color : R.color.dark_text));
        originalsButton.setBackgroundResource(originalsEnabled ? R.drawable.button_mid_corner : R.drawable.button_dmid_corner);
    }

    public void onClickRestart(View view) {
        // Restart is also allowed in STOP, unlike complete and back.
        if (recorder.getState() == RecordHelper.RecordState.RECORDING || recorder.getState() == RecordHelper.RecordState.PAUSE || recorder.getState() == RecordHelper.RecordState.STOP) {
            showRestartDialog();
        }
    }

    public void onClickStartRecord(View view) {
        // Until both paths pass FileUtils.isFileExists, a press only re-issues both downloads. mixedPath is set only
        // when mixTracks succeeds.
        if (!FileUtils.isFileExists(arrangePath) || !FileUtils.isFileExists(mixedPath)) {
            for (Map.Entry<Integer, String> entry : trackPaths.entrySet()) {
                downloadTrack(entry.getKey(), entry.getValue());
            }
            return;
        }
        if (isRecording) {
            // 暂停录音
            recorder.pause();
            recordTimer.j();
            beatTimer.j();
            com.lzx.starrysky.e_2.E().k();
            originalPlayer.c();
            recordButton.setText("继续录音");
            isPaused = true;
            isRecording = false;
        } else {
            // isPaused tells a resume apart from a fresh start. Only a fresh start plays
            // arrangeSong from the beginning.
            if (isPaused) {
                recorder.resume();
                recordTimer.k();
                beatTimer.k();
                com.lzx.starrysky.e_2.E().q();
                // A resume hands mixedSong to originalPlayer again, as a fresh start does, and
                // then reapplies the originals setting.
                originalPlayer.o(mixedSong, true);
                originalPlayer.f(originalsEnabled ? 1.0f : 0.0f);
            } else {
                // 开始播放，录音在播放状态回调中开始
                com.lzx.starrysky.e_2.E().l(arrangeSong);
                originalPlayer.o(mixedSong, true);
                originalPlayer.f(originalsEnabled ? 1.0f : 0.0f);
            }
            // Both branches end with the button offering pause and isRecording set.
            recordButton.setText("暂停录音");
            isRecording = true;
        }
    }
}
