/*
 * Plays the song generated for a lyric and lets the user restyle, regenerate, rename and publish
 * it. refreshLyric saves the lyric and starts a generation. fetchTracks then polls the status URLs
 * of two tracks through a background HandlerThread, with a 3.5 second delay on each result. When
 * both report ready, requestMixUrl fetches the mix URL and switchSong builds a SongInfo for it,
 * while the lyrics go into an LrcView that follows the progress callback. rid holds the latest
 * generation and firstRid the first one after the lyric save, and both are sent with the mix and
 * publish requests. The style dialog and the melody refresh both end in the same fetchTracks path.
 */
package cn.welretix.lyrics.activitys;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welretix.common.event.CodeMessageEvent;
import cn.welretix.common.model.LyricFontsResponse;
import cn.welretix.common.model.LyricParagraphArrBean;
import cn.welretix.common.model.LyricPlayResponse;
import cn.welretix.common.model.LyricTagResponse;
import cn.welretix.common.model.RspModel;
import cn.welretix.common.model.request.LyricUpdateRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.common.decoration.GridSpacingItemDecoration;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.lyrics.utli.LyricDownloader;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;
import cn.welretix.lyrics.utli.LyricTextUtils;
import cn.welretix.lyrics.utli.ResponseBodyUtils;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.guide.GuideInflater;
import cn.welretix.ui.guide.GuideView;
import cn.welretix.ui.lrcview.LrcView;
import cn.welretix.ui.widget.TickSeekBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.d_2;
import com.lzx.starrysky.i.c;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

@Route(path = "/Post/MusicPlay/Classic")
public class ClassicMusicActivity extends BaseActivity {

    @Autowired
    String lyricTitle;
    @Autowired
    String musicId;
    @Autowired
    ArrayList<String> arrangeTagNames;
    @Autowired
    String tagTitle;
    @Autowired
    int paragraphType;

    /**
     * Lyric paragraphs are passed under the extra key paragraphPagerArrList. They are joined into
     * lyricText and sent in full with saveLyric.
     */
    @Autowired
    ArrayList<LyricParagraphArrBean> paragraphs;

    private TextView emptyLyricView;
    private LrcView lrcView;
    private TextView titleView;

    private ImageView playButton;
    private TickSeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private TextView originalLabel;
    private TextView mixLabel;
    private SwitchCompat mixSwitch;

    private SongInfo songInfo;

    /**
     * fetchTracks sets originalUrl to the arrange MP3 URL, and requestMixUrl sets mixUrl from the
     * playMix reply. switchSong picks between them by the switch state.
     */
    private String originalUrl = "";
    private String mixUrl = "";
    /**
     * Holds the plain text of all paragraphs, built in initPlayerListeners. It is shown when no
     * timed lyric loads and is sent as the lyric on publish.
     */
    private String lyricText;
    /**
     * Holds the last duration reported by the progress callback and is sent as music_duration on
     * publish. It stays 0 until progress is reported.
     */
    private long durationMs;

    /**
     * Every new generation replaces rid: the lyric save, the style change and the melody refresh.
     * Only refreshLyric sets firstRid, so after a style change firstRid still names the generation
     * made right after the save.
     */
    private String rid;
    private String firstRid;

    private LyricPlayResponse playResponse;
    /**
     * The list is synchronized because fetchTracks clears it on the main thread while
     * handleMessage adds to it on the handler thread. Reaching two entries triggers requestMixUrl.
     */
    private List<TrackItem> tracks = Collections.synchronizedList(new ArrayList<>());
    private HandlerThread handlerThread;
    /**
     * initHandler creates this for each activity, and checkTrackStatus posts to it from the Rx io
     * thread.
     */
    private static MusicHandler handler;

    /**
     * Carries one track's status URL through the polling messages, and the same instance is sent
     * again on every poll.
     */
    private static class TrackItem {
        public String url;

        public TrackItem(String key, String url) {
            this.url = url;
        }
    }

    // Message codes: 1 = still processing (poll again), 2 = track ready, 3 = request or job failed
    private static class MusicHandler extends Handler {
        /**
         * The reference is weak so that a delayed message does not keep a finished activity alive.
         * If the activity has been collected, the message is dropped.
         */
        WeakReference<Activity> activityRef;

        public MusicHandler(Looper looper, Activity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClassicMusicActivity activity = (ClassicMusicActivity) activityRef.get();
            if (activity != null) {
                TrackItem item = (TrackItem) msg.obj;
                switch (msg.what) {
                    case 1:
                        // Status is still running, so the same TrackItem is polled again and posts
                        // another delayed message. Each track loops like this until its status is
                        // no longer 1.
                        activity.checkTrackStatus(item);
                        break;
                    case 2:
                        activity.addTrack(item);
                        // Both tracks from fetchTracks are ready. For example, if output arrives
                        // first the size is 1 and nothing happens; when arrange arrives the size
                        // becomes 2 and the mix is requested once.
                        if (activity.tracks.size() == 2)
                            activity.requestMixUrl();
                        break;
                    case 3:
                        // A failure from either track ends the wait. Messages sent from onError
                        // carry no obj, so item is null on this branch.
                        activity.loadingDialog.dismissLoading();
                        break;
                }
            }
        }
    }

    public void addTrack(TrackItem item) {
        tracks.add(item);
    }

    /**
     * Restarts polling for the current playResponse. Clearing first matters, because otherwise the
     * size==2 check would count tracks from an earlier generation. Both tracks are polled in
     * parallel. The loading dialog the caller opened stays up until playback state or a failed
     * poll closes it.
     */
    private void fetchTracks() {
        tracks.clear();
        originalUrl = playResponse.getArrangeMp3Url();
        TrackItem outputTrack = new TrackItem("output", playResponse.getOutput());
        TrackItem arrangeTrack = new TrackItem("arrange", playResponse.getArrangeMp3Url());
        checkTrackStatus(outputTrack);
        checkTrackStatus(arrangeTrack);
    }

    /**
     * fontName is the last path segment of the arrange MP3 URL. fonts is empty when the font list
     * request failed, and then the LRC header gets a blank font name.
     */
    private void loadLyricFont(String fontName, List<LyricFontsResponse> fonts) {
        LyricDownloader.loadLyric(this, fontName, new LyricDownloader.LyricCallback() {
            @Override
            public void onLyric(String lyricText) {
                // Only one of the two views is shown. The empty-lyric view shows the joined plain
                // text when no timed lyric came back; otherwise the LrcView shows the lyric.
                emptyLyricView.setVisibility(TextUtils.isEmpty(lyricText) ? View.VISIBLE : View.GONE);
                lrcView.setVisibility(TextUtils.isEmpty(lyricText) ? View.GONE : View.VISIBLE);
                if (TextUtils.isEmpty(lyricText)) {
                    emptyLyricView.setText(ClassicMusicActivity.this.lyricText);
                } else {
                    String lrcText = LyricFormatter.buildLrcHeader(lyricText,
                            fonts.size() == 0 ? "" : fonts.get(0).getName());
                    lrcView.loadLrc(lrcText);
                }
            }
        });
    }

    private void initHandler() {
        // The thread is named after the activity, and its looper runs MusicHandler so poll replies
        // are handled off the main thread. onDestroy quits it, which drops any poll still waiting.
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new MusicHandler(handlerThread.getLooper(), this);
    }

    private void initPlayerListeners() {
        com.lzx.starrysky.e_2.E().t(200, false);
        // The listener is registered under the activity's simple name, and the string from
        // info.b() selects the UI state. IDEA resets the seek bar, clock and lyric position to
        // zero. PLAYING and ERROR both close the loading dialog that switchSong opened.
        com.lzx.starrysky.e_2.E().e(new d_2() {
            @Override
            public void a(c info) {
                switch (info.b()) {
                    case "IDEA":
                        seekBar.setProgress(0);
                        currentTimeView.setText("00:00");
                        lrcView.updateTime(0);
                        // play icon
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        break;
                    case "PLAYING":
                        loadingDialog.dismissLoading();
                        // pause icon
                        playButton.setImageResource(R.mipmap.ic_player_pause);
                        break;
                    case "PAUSE":
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        Tracker.onEventWithLabel("start_pause", "start pause");
                        break;
                    case "ERROR":
                        loadingDialog.dismissLoading();
                        playButton.setImageResource(R.mipmap.ic_player_start);
                        ToastUtil.showText(info.a());
                        break;
                }
            }
        }, getClass().getSimpleName());
        // Position and duration share the millisecond scale the key-node ticks are converted to.
        com.lzx.starrysky.e_2.E().s(new com.lzx.starrysky.c() {
            @Override
            public void a(long time, long duration) {
                durationMs = duration;
                // Ticks are rebuilt only when the duration differs from the bar's max, which
                // happens on the first callback for a new song. Key node starts are in seconds, so
                // a start of 12.5 becomes a tick at 12500.
                if (seekBar.getMax() != duration) {
                    seekBar.setMax((int) duration);
                    ArrayList<TickSeekBar.Tick> nodes = new ArrayList<>();
                    for (LyricPlayResponse.KeyNodes node : playResponse.keyNodes) {
                        nodes.add(new TickSeekBar.Tick(node.start * 1000.0f, android.R.color.white));
                    }
                    seekBar.setTicks(nodes);
                }
                seekBar.setProgress((int) time);
                lrcView.updateTime(time);
                currentTimeView.setText(LyricFormatter.formatDuration(time));
                totalTimeView.setText(LyricFormatter.formatDuration(duration));
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the clock while dragging so the label follows the thumb. The seek itself
                // waits for onStopTrackingTouch.
                currentTimeView.setText(LyricFormatter.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Acts once the drag ends, and moves the lyric highlight to the same position.
                com.lzx.starrysky.e_2.E().r(seekBar.getProgress(), true);
                lrcView.updateTime(seekBar.getProgress());
            }
        });
        // The text is joined here so the fallback text and the publish payload exist even when no
        // timed lyric loads.
        lyricText = LyricTextUtils.joinLyrics(paragraphs);
    }

    /**
     * Runs on the handler thread once both tracks are ready. The reply is observed on the main
     * thread so the switch and labels can be changed. rid and firstRid choose which generations go
     * into the mix.
     */
    private void requestMixUrl() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", musicId);
        jsonObject.addProperty("", rid);
        jsonObject.addProperty("firstRid", firstRid);
        RetrofitClient.getApiService().playMix(jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The reply is typed Object, so it is turned back into JSON with Gson
                        // before mix_url is read.
                        String value = GsonUtils.toJson(data);
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(value).getAsJsonObject();
                        mixUrl = jsonObject.get("mix_url").getAsString();
                        boolean wasChecked = mixSwitch.isChecked();
                        mixSwitch.setChecked(true);
                        mixLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.colorAccent)
                                : ColorUtils.getColor(R.color.color_C58));
                        originalLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.color_C58)
                                : ColorUtils.getColor(R.color.colorAccent));
                        // if setChecked turned the switch on, its listener has already switched the song
                        if (wasChecked)
                            switchSong();
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        loadingDialog.dismissLoading();
                        ToastUtil.showText("");
                    }
                });
    }

    /**
     * On success, a CodeMessageEvent with code 0 carries the new title to EventBus subscribers.
     * showNameDialog has already updated the local title and header before this request.
     */
    private void saveLyricName(final String lyricTitle) {
        loadingDialog.showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", musicId);
        jsonObject.addProperty("name", lyricTitle);
        RetrofitClient.getApiService().updateLyricName(jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onSuccess(Object data) {
                        loadingDialog.dismissLoading();
                        ToastUtil.showText("");
                        EventBusUtil.post(new CodeMessageEvent(0, lyricTitle));
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        loadingDialog.dismissLoading();
                        ToastUtil.showText("");
                    }
                });
    }

    /**
     * onClickLyricPublish calls this with mixUrl. rrid carries firstRid, and music_duration is the
     * last reported duration.
     */
    private void publishLyric(final String songUrl) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", musicId);
        jsonObject.addProperty("url", songUrl);
        jsonObject.addProperty("lyric", lyricText);
        jsonObject.addProperty("music_duration", durationMs);
        jsonObject.addProperty("", rid);
        jsonObject.addProperty("rrid", firstRid);
        RetrofitClient.getApiService().pushPublish(jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.showText("");
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(data.toString()).getAsJsonObject();
                        // Reads pid from the reply and passes it, with musicId, to the publish
                        // route.
                        String pid = jsonObject.get("pid").getAsString();
                        ARouter.getInstance()
                                .build("/Post/MusicPlay/publish")
                                .withString("pid", pid)
                                .withString("", musicId)
                                .navigation();
                        // Finishes the activities back to ClassicActivity, including it because
                        // the second argument is true, so this player is no longer on the stack.
                        com.blankj.utilcode.util.ActivityUtils.finishToActivity(ClassicActivity.class, true);
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        ToastUtil.showText("");
                    }
                });
    }

    private void showGuideDialog() {
        // The guide shows until its click handler marks the flag, which is the only place the flag
        // is set.
        if (!GuideFlags.isGuideShown("classic_publish")) {
            Tracker.onEventWithLabel("guide_music_publish", "show");
            GuideView.GuideViewBuilder guideBuilder = new GuideView.GuideViewBuilder(this);
            guideBuilder.setActivity(this);
            guideBuilder.addGuideLayout(R.layout.guide_music_public, new GuideInflater() {
                @Override
                public void onInflate(GuideView guideView, View view) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tracker.onEventWithLabel("guide_music_publish", "dismiss");
                            GuideFlags.markGuideShown("classic_publish");
                            guideView.dismissGuide();
                        }
                    });
                }
            });
            guideBuilder.build().showGuide();
        }
    }

    private void loadFontList(String musicUrl) {
        // The arrange URL's last path segment doubles as the lyric file name given to
        // LyricDownloader; a URL ending in /abc.mp3 yields abc.mp3. A null or empty segment shows
        // the plain text and skips the download.
        final String fontName = Uri.parse(musicUrl).getLastPathSegment();
        if (TextUtils.isEmpty(fontName))
            emptyLyricView.setText(lyricText);
        else
            RetrofitClient.getApiService().getXiaobingFonts(new JsonObject()).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<List<LyricFontsResponse>>() {

                        @Override
                        public void onSuccess(List<LyricFontsResponse> data) {
                            loadLyricFont(fontName, data);
                        }

                        @Override
                        public void onFailure(ApiError e) {
                            loadLyricFont(fontName, new ArrayList<>());
                        }
                    });
    }

    private void showTagDialog(LyricTagResponse lyricTagResponse) {
        // Pre-marks the tags in the first arrangement group whose names match arrangeTagNames.
        // Names are compared because getLyricTags returns fresh tag objects.
        for (LyricTagResponse.Tags.TagsDTO arrTag : lyricTagResponse.tagArrange.get(0).tags)
            for (String arrangeTag : arrangeTagNames)
                if (arrangeTag.equals(arrTag.name)) {
                    arrTag.isSelected = true;
                    break;
                }
        final DialogBuilder dialogBuilder = DialogBuilder.create(this, R.layout.dlg_lyric_tag);
        dialogBuilder.setWidth(SizeUtils.dp2px(305));

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(SizeUtils.dp2px(8), false);
        itemDecoration.setHeaderAndFooterCount(0, 0);
        RecyclerView recyclerView = dialogBuilder.findViewById(R.id.rv_dig_lyric_tag);
        // Lays the tags out four per row, with 8dp spacing from the decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(itemDecoration);
        final TagAdapter adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setList(lyricTagResponse.tagArrange.get(0).tags);
        // Seeds the adapter's selection from the pre-marked tags so the two-tag limit counts them
        // before any row is bound.
        for (LyricTagResponse.Tags.TagsDTO tag : lyricTagResponse.tagArrange.get(0).tags)
            if (tag.isSelected)
                adapter.getSelectedTags().add(tag);
        dialogBuilder.setOnViewClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialog) {
                dialog.dismiss();
                com.orhanobut.logger.Logger.d(adapter.getSelectedTags());
                // Ids for the request and names for arrangeTagNames are both taken from the
                // selected set in one pass.
                ArrayList<String> tagNames = new ArrayList<>();
                JsonArray jsonArray = new JsonArray();
                for (LyricTagResponse.Tags.TagsDTO tag : adapter.getSelectedTags()) {
                    jsonArray.add(tag.id);
                    tagNames.add(tag.name);
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("", musicId);
                // Sends the same upload as the melody refresh, with keep_melody set to true, plus
                // the chosen tag ids.
                jsonObject.addProperty("keep_melody", true);
                jsonObject.add("tagsId", jsonArray);
                loadingDialog.showLoading();
                RetrofitClient.getApiService().playUpload(jsonObject).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricPlayResponse>() {

                    @Override
                    public void onSuccess(LyricPlayResponse data) {
                        // The previous output URL is copied into the new reply, so fetchTracks
                        // polls the earlier output together with the new arrangement. firstRid is
                        // left as refreshLyric set it.
                        data.setOutput(playResponse.getOutput());
                        playResponse = data;
                        rid = playResponse.getRid();
                        // arrangeTagNames changes only on success, so after a failure the old tags
                        // are pre-marked the next time the dialog opens.
                        arrangeTagNames.clear();
                        arrangeTagNames.addAll(tagNames);
                        fetchTracks();
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        loadingDialog.dismissLoading();
                        if (e.getCode() == 230003)
                            ToastUtil.showText("");
                        else
                            ToastUtil.showText("");
                    }
                });
            }
        }, R.id.dlg_lyrics_create_ok);
        dialogBuilder.setDismissClick(R.id.dlg_lyrics_create_cancel);
        dialogBuilder.show();
    }

    private void showNameDialog() {
        final DialogBuilder dialogBuilder = DialogBuilder.create(this, R.layout.dlg_lyrics_name);
        dialogBuilder.setWidth(SizeUtils.dp2px(305));
        final EditText input = dialogBuilder.getView(R.id.title);
        // Prefills the field with the trimmed current title; the cursor moves to its end after
        // show().
        input.setText(lyricTitle.trim());
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        input.setSingleLine(true);
        // Keeps the soft keyboard open while the dialog is shown.
        dialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialogBuilder.setOnViewClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialog) {
                if (view.getId() == R.id.dlg_lyrics_create_ok) {
                    // Only an empty field is rejected. Text of spaces passes and is stored as
                    // typed, while the header shows the trimmed text.
                    if (TextUtils.isEmpty(input.getText().toString()))
                        ToastUtil.showText("");
                    else {
                        lyricTitle = input.getText().toString();
                        titleView.setText(TextUtils.isEmpty(lyricTitle.trim()) ? "" : lyricTitle.trim());
                        dialog.dismiss();
                        saveLyricName(lyricTitle);
                    }
                }
            }
        }, R.id.dlg_lyrics_create_ok);
        dialogBuilder.setDismissClick(R.id.dlg_lyrics_create_cancel);
        dialogBuilder.show();
        input.setSelection(input.getText().length());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classic_music;
    }

    // Polls the generation status of a track; the result is handed to the handler thread
    private void checkTrackStatus(final TrackItem model) {
        String url = model.url.replace("", "");
        // There is no observeOn, so onNext and onError run on the io scheduler and results reach
        // the activity only through the handler.
        RetrofitClient.getApiService().downloadFile(url).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String value = ResponseBodyUtils.readBodyString(responseBody);
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(value).getAsJsonObject();
                        // Status 1 means still running and 2 means ready; any other value counts
                        // as failure. Each result is delayed 3500 ms, so a running track is polled
                        // about every 3.5 seconds plus request time.
                        int status = jsonObject.get("status").getAsInt();
                        Message message = Message.obtain();
                        if (status == 1) {
                            message.what = 1;
                        } else if (status == 2) {
                            message.what = 2;
                        } else {
                            message.what = 3;
                        }
                        message.obj = model;
                        handler.sendMessageDelayed(message, 3500);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Message message = Message.obtain();
                        message.what = 3;
                        // Network or parse errors report failure at once, with no delay and no
                        // TrackItem.
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a fresh SongInfo on every switch, with an id from the current time in milliseconds so
     * it differs from the last one. The URL follows the switch: mixUrl when checked, originalUrl
     * when not. Lyrics are reloaded from the arrange URL each time.
     */
    private void switchSong() {
        Tracker.onEvent("click_lyric_music_switch");
        songInfo = new SongInfo();
        songInfo.setSongId(String.valueOf(TimeUtils.getNowMills()));
        songInfo.setSongUrl(mixSwitch.isChecked() ? mixUrl : originalUrl);
        loadingDialog.showLoading();
        lrcView.updateTime(0);
        com.lzx.starrysky.e_2.E().l(songInfo);
        loadFontList(playResponse.getArrangeMp3Url());
    }

    /**
     * Saves the current paragraphs and title, then starts a generation with keep_melody false in
     * the same chain. The generation runs only if the save emits. This is the only place firstRid
     * is set, so it names the first generation after the save.
     */
    public void refreshLyric() {
        loadingDialog.showLoading();
        String lyricText = LyricTextUtils.joinLyrics(paragraphs);
        RetrofitClient.getApiService().saveLyric(new LyricUpdateRequest(musicId, lyricText, lyricTitle,
                        paragraphType, paragraphs)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .flatMap(new Function<RspModel<Object>, ObservableSource<RspModel<LyricPlayResponse>>>() {
                    @Override
                    public ObservableSource<RspModel<LyricPlayResponse>> apply(RspModel<Object> objectRspModel) throws Exception {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("", musicId);
                        jsonObject.addProperty("keep_melody", false);
                        return RetrofitClient.getApiService().playUpload(jsonObject);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricPlayResponse>() {
                    @Override
                    public void onSuccess(LyricPlayResponse data) {
                        // The event is posted only after both the save and the generation succeed.
                        EventBusUtil.post(new CodeMessageEvent(1));
                        playResponse = data;
                        rid = playResponse.getRid();
                        firstRid = playResponse.getRid();
                        fetchTracks();
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        loadingDialog.dismissLoading();
                        if (e.getCode() == 230003)
                            ToastUtil.showText("");
                        else
                            ToastUtil.showText("");
                        // Any failure in the save or the generation closes the screen, since there
                        // is nothing to play.
                        finish();
                    }
                });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // lyricTitle must be non-null here, because trim() is called on it.
        titleView.setText(TextUtils.isEmpty(lyricTitle.trim()) ? "" : lyricTitle.trim());
        // Local lyric storage is cleared before starting, and finish() clears it again.
        LyricStorage.clearDirs();
        // The handler must exist before refreshLyric, because the polling it leads to posts to
        // handler.
        initHandler();
        refreshLyric();
    }

    @Override
    protected void initViews() {
        super.initViews();
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        immersionBar.titleBar(R.id.title_bar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The user cannot dismiss the loading dialog, so it stays until a playback state or a
        // failure closes it.
        loadingDialog.setDismissible(false);

        emptyLyricView = findViewById(R.id.tv_lyric_empty);
        lrcView = findViewById(R.id.lyric_view);
        titleView = findViewById(R.id.tv_fragment_title);

        playButton = findViewById(R.id.btn_music_play);
        currentTimeView = findViewById(R.id.tv_music_time_current);
        totalTimeView = findViewById(R.id.tv_music_time_total);
        seekBar = findViewById(R.id.seekbar);

        originalLabel = findViewById(R.id.tv_music_switch_left);
        mixLabel = findViewById(R.id.tv_music_switch_right);
        mixSwitch = findViewById(R.id.music_switch);

        // Uses the tag's image when tagTitle is set. Otherwise, and as the placeholder and error
        // image, it uses the cover picked for musicId.
        com.bumptech.glide.Glide.with(this)
                .load(TextUtils.isEmpty(tagTitle) ? LyricStorage.pickTagCover(musicId)
                        : LyricStorage.tagImagePath(tagTitle))
                .placeholder(LyricStorage.pickTagCover(musicId))
                .error(LyricStorage.pickTagCover(musicId))
                .centerInside()
                .into((ImageView) findViewById(R.id.iv_fragment_music_tag));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until switchSong has created a SongInfo.
                if (songInfo != null)
                    if (com.lzx.starrysky.e_2.E().j())
                        com.lzx.starrysky.e_2.E().k();
                    else
                        com.lzx.starrysky.e_2.E().l(songInfo);
            }
        });
        // Lyric lines can be dragged. A tap passes songInfo to l() and the tapped time to the same
        // r(..., true) call the seek bar makes on release, then moves the highlight there.
        lrcView.setDraggable(true, new LrcView.OnLrcClickListener() {
            @Override
            public boolean onLrcClick(LrcView view, long time) {
                com.lzx.starrysky.e_2.E().l(songInfo);
                com.lzx.starrysky.e_2.E().r(time, true);
                lrcView.updateTime(time);
                return true;
            }
        });

        // The switch is checked before its listener is attached, so start-up does not call
        // switchSong. The first song starts from requestMixUrl.
        mixSwitch.setChecked(true);
        mixLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.colorAccent)
                : ColorUtils.getColor(R.color.color_C58));
        originalLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.color_C58)
                : ColorUtils.getColor(R.color.colorAccent));

        // Each real change of the checked state restarts with the other URL. setChecked with an
        // unchanged value does not reach this listener.
        mixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mixLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.colorAccent)
                        : ColorUtils.getColor(R.color.color_C58));
                originalLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.color_C58)
                        : ColorUtils.getColor(R.color.colorAccent));
                switchSong();
            }
        });

        // Player listeners are registered after the views they update have been found.
        initPlayerListeners();
        showGuideDialog();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void finish() {
        // E().v() and clearing lyric storage run on every finish, including the finish after a
        // failed refreshLyric.
        super.finish();
        com.lzx.starrysky.e_2.E().v();
        LyricStorage.clearDirs();
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickLyricPublish(View view) {
        Tracker.onEvent("click_music_publish");

        // Publishing needs a title. Without one, the rename dialog opens and publish has to be
        // tapped again after saving.
        if (TextUtils.isEmpty(lyricTitle)) {
            ToastUtil.showText("");
            showNameDialog();
        } else
            publishLyric(mixUrl);
    }

    public void onClickRefreshMelody(View view) {
        Tracker.onEvent("click_lyric_arrange_refresh");
        // With keep_melody true and no tags, this makes a new generation whose output URL is again
        // copied from the previous reply.
        loadingDialog.showLoading();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", musicId);
        jsonObject.addProperty("keep_melody", true);

        RetrofitClient.getApiService().playUpload(jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricPlayResponse>() {

                    @Override
                    public void onSuccess(LyricPlayResponse data) {
                        data.setOutput(playResponse.getOutput());
                        playResponse = data;
                        rid = playResponse.getRid();
                        fetchTracks();
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        loadingDialog.dismissLoading();
                        if (e.getCode() == 230003)
                            ToastUtil.showText("");
                        else
                            ToastUtil.showText("");
                    }
                });
    }

    public void onClickStyle(View view) {
        // Tags are fetched fresh on each tap, and the dialog opens only on success.
        loadingDialog.showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("product", "compose");
        RetrofitClient.getApiService().getLyricTags(jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricTagResponse>() {

                    @Override
                    public void onSuccess(LyricTagResponse data) {
                        loadingDialog.dismissLoading();
                        showTagDialog(data);
                    }

                    @Override
                    public void onFailure(ApiError e) {
                        loadingDialog.dismissLoading();
                        ToastUtil.showText("");
                    }
                });
    }

    public void onClickSwitch(View view) {
        // Toggling fires the switch's change listener, which calls switchSong; the labels are
        // recolored here as well.
        mixSwitch.setChecked(!mixSwitch.isChecked());
        mixLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.colorAccent)
                : ColorUtils.getColor(R.color.color_C58));
        originalLabel.setTextColor(mixSwitch.isChecked() ? ColorUtils.getColor(R.color.color_C58)
                : ColorUtils.getColor(R.color.colorAccent));
    }

    public void onClickUpdateName(View view) {
        Tracker.onEvent("open_update_name_lyric");
        showNameDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting drops delayed poll messages, so no poll runs after the screen is gone.
        handlerThread.quit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the same k() call the play button makes when E().j() is true.
        com.lzx.starrysky.e_2.E().k();
    }

    // Allows at most two selected tags and never less than one
    public static class TagAdapter extends BaseQuickAdapter<LyricTagResponse.Tags.TagsDTO, BaseViewHolder> {

        /**
         * convert keeps this set in step with each item's isSelected, and showTagDialog seeds it
         * before the rows are bound.
         */
        private final HashSet<LyricTagResponse.Tags.TagsDTO> selectedTags = new HashSet<>();

        public TagAdapter() {
            super(R.layout.item_dlg_tag);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, LyricTagResponse.Tags.TagsDTO
                item) {
            TextView tagView = baseViewHolder.getView(R.id.tv_tag_dig);
            tagView.setText(item.name);
            tagView.setTextColor(ColorUtils.getColor(item.isSelected ? R.color.colorAccent : R.color.dark_text));
            tagView.setBackgroundResource(item.isSelected ? R.drawable.tag_dlg_selected : R
                    .drawable.tag_dlg_unselected);
            tagView.setTypeface(Typeface.defaultFromStyle(item.isSelected ? Typeface.BOLD : Typeface.NORMAL));
            // Binding syncs the set from each item's flag, so the rebind after a click keeps the
            // set and the flags consistent.
            if (item.isSelected)
                selectedTags.add(item);
            else
                selectedTags.remove(item);

            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A third tag is refused: with two selected, only an already selected tag
                    // responds. With A and B selected, tapping C does nothing; tapping B clears
                    // it, and then C can be chosen.
                    if (selectedTags.size() >= 2 && !selectedTags.contains(item))
                        return;
                    if (item.isSelected) {
                        // The last selected tag cannot be turned off.
                        if (selectedTags.size() == 1)
                            return;
                        selectedTags.remove(item);
                        item.isSelected = false;
                    } else {
                        selectedTags.add(item);
                        item.isSelected = true;
                    }
                    // Rebinds every row so the colors, background and bold style follow the new
                    // flags.
                    TagAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public HashSet<LyricTagResponse.Tags.TagsDTO> getSelectedTags() {
            return selectedTags;
        }
    }
}
