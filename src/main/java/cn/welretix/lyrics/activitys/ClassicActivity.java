/*
 * An Android screen for editing one lyric draft that the server identifies by lyricId. loadLyric
 * fetches the draft and bindLyricResponse stores it in lyricResponse and the shared paragraphs
 * list. The list feeds ParagraphAdapter, and each paragraph row builds a nested LyricLineAdapter
 * whose EditTexts change the line beans in place. Line and paragraph callbacks report back to the
 * activity to update the word count, scroll, and run rhyme searches through searchRhyme. A line or
 * paragraph can be locked only after an audition, which saves the draft and then requests audio.
 * startAutoSave saves changed text every 5 seconds until the activity pauses, and finish saves or
 * deletes the draft depending on whether any text is left.
 */
package cn.welretix.lyrics.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.welretix.common.event.CodeMessageEvent;
import cn.welretix.common.event.DataEvent;
import cn.welretix.common.event.EmptyEvent;
import cn.welretix.common.model.LyricFragmentPlayResponse;
import cn.welretix.common.model.LyricItemsResponse;
import cn.welretix.common.model.LyricParagraphArrBean;
import cn.welretix.common.model.RspModel;
import cn.welretix.common.model.SearchResponse;
import cn.welretix.common.model.request.LyricDeleteRequest;
import cn.welretix.common.model.request.LyricUpdateRequest;
import cn.welretix.common.model.request.SearchRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.common.decoration.DividerStyle;
import cn.welretix.common.decoration.StyledDividerDecoration;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.LyricDescriptionAdapter;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.keyboard.SoftKeyboardPopup;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.popup.PopupMusicBPM;
import cn.welretix.lyrics.popup.PopupMusicContextPreview;
import cn.welretix.lyrics.track.Params;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.ChineseLengthFilter;
import cn.welretix.lyrics.utli.EditTextHelper;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.lyrics.utli.LyricTextUtils;
import cn.welretix.lyrics.utli.PasteEditText;
import cn.welretix.lyrics.utli.RxHelper;
import cn.welretix.lyrics.utli.SafeClickListener;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.guide.GuideInflater;
import cn.welretix.ui.guide.GuideView;
import cn.welretix.ui.widget.FlowLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlaybackStage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

/**
 * The route path lets other screens open this one through ARouter. The class implements
 * KeyboardHeightListener, so the SoftKeyboardPopup created in initData reports keyboard heights to
 * onHeightChanged, which drives the rhyme panel.
 */
@Route(path = "/Post/Classic")
public class ClassicActivity extends BaseActivity implements SoftKeyboardPopup.KeyboardHeightListener {
    /**
     * Simple class name, exposed for tagging.
     */
    public static final String TAG = ClassicActivity.class.getSimpleName();
    private TextView wordCountView;
    private TextView titleView;
    private TextView bpmView;
    private NestedScrollView scrollView;
    private FlowLayout firstFlow, secondFlow;
    private FrameLayout bottomContainer;
    private View rhymeLayout;
    private ImageView expandIcon;
    private SoftKeyboardPopup popupWindow;
    private ParagraphAdapter paragraphAdapter;
    /**
     * Main-thread handler used only to delay the scroll that follows a line gaining focus.
     */
    private final Handler handler = new Handler();
    /**
     * Filled from the route extras by the generated injector. Code here sets it to an empty string
     * after a failed load or a successful delete, so that finish sends nothing to the server.
     */
    @Autowired
    String lyricId;
    /**
     * Whole server response. onClickBpm, onClickLyricName, openArrange and the save requests read
     * it, so they assume a load has succeeded.
     */
    private LyricItemsResponse lyricResponse;
    /**
     * Paragraph beans of the draft. After bindLyricResponse it holds the response's list, and the
     * adapters work on these same bean objects, so edits made in the line editors show up here.
     */
    private ArrayList<LyricParagraphArrBean> paragraphs = new ArrayList<>();
    /**
     * Set by onHeightChanged whenever the keyboard height is nonzero; onClickExpandRhyme uses it
     * to decide whether to hide or show the keyboard.
     */
    private boolean keyboardVisible = false;
    /**
     * Toggled by the expand button. onHeightChanged shows the rhyme panel with the keyboard only
     * while this is true; the back key resets it to true.
     */
    private boolean rhymeExpanded = true;
    /**
     * EditText that rhyme suggestions insert into. searchRhyme sets it, and a search response
     * whose EditText no longer matches it is dropped.
     */
    private EditText focusedEditText;
    /**
     * True when the focused line is the very first line of the draft; onHeightChanged then leaves
     * the rhyme panel alone.
     */
    private boolean isFirstLine = false;
    /**
     * The single running bounce animation for a play icon, or null; each new animation cancels the
     * old one first.
     */
    private ValueAnimator arrowAnimator;

    /**
     * Cancelling fires the animator's cancel listener, which moves the icon back to where it
     * started. Setting the field to null makes a second call do nothing.
     */
    private void cancelArrowAnimator() {
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
            arrowAnimator = null;
        }
    }

    // 清空联想词并让当前输入框失去焦点
    private void resetRhymeInput() {
        expandIcon.setImageResource(R.drawable.ic_collapse);
        firstFlow.removeAllViews();
        secondFlow.removeAllViews();
        if (focusedEditText != null) {
            focusedEditText.clearFocus();
        }
        // Removes the 310dp spacer footer that onRequestHint adds, so the list shrinks back once
        // the rhyme input is closed.
        paragraphAdapter.removeAllFooterView();
    }

    @Override
    protected void initViews() {
        // titleBar adds padding to the title layout so it sits below the status bar under the
        // immersive bar.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(findViewById(R.id.title_layout), false);
        immersionBar.init();
    }

    @Override
    protected void initData() {
        super.initData();
        // The popup is shown before the listener is attached; after that, its keyboard height
        // reports reach onHeightChanged.
        popupWindow = new SoftKeyboardPopup(this);
        popupWindow.show();
        popupWindow.setKeyboardListener(this);
        StarrySky.E().t(200, false);
        // The listener is registered under the simple class name of this screen.
        StarrySky.E().addPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlaybackStageChange(PlaybackStage stage) {
                // When the string from the stage equals IDEA or ERROR, the bouncing play icon is
                // stopped. Any other value leaves it running.
                switch (stage.b()) {
                    case "IDEA":
                        cancelArrowAnimator();
                        break;
                    case "ERROR":
                        cancelArrowAnimator();
                        break;
                }
            }
        }, this.getClass().getSimpleName()); // 当前页面签名
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The draft load is started here, so it runs once the listeners are set up.
        loadLyric();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        wordCountView = findViewById(R.id.tv_word_count);
        titleView = findViewById(R.id.tv_title);
        bpmView = findViewById(R.id.tv_bpm);
        scrollView = findViewById(R.id.scroll_view);
        expandIcon = findViewById(R.id.iv_expand);
        firstFlow = findViewById(R.id.flow_one);
        secondFlow = findViewById(R.id.flow_two);
        bottomContainer = findViewById(R.id.bottom_container);
        rhymeLayout = findViewById(R.id.rhyme_layout);
        // Next step: the Chinese-only check runs first, and openArrange then checks line lengths
        // before asking for permission and navigating.
        findViewById(R.id.btn_next).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!isAllLyricsChinese()) {
                    ToastUtil.showText("歌词限制为中文");
                    return;
                }
                KeyboardUtils.hideSoftInput(ClassicActivity.this); // 关掉键盘
                openArrange();
            }
        });
        // Must run before any response is bound, because bindLyricResponse hands the data to
        // paragraphAdapter.
        initParagraphList();
    }

    /**
     * Returns the index of the first paragraph that has a line failing isLineLengthInvalid, or -1
     * when all pass, including when there are no paragraphs.
     */
    private int findFirstInvalidParagraph() {
        for (int i = 0; i < paragraphs.size(); i++) {
            LyricParagraphArrBean paragraph = paragraphs.get(i);
            if (hasInvalidLine(paragraph))
                return i;
        }
        return -1;
    }

    /**
     * Lines with empty text are skipped, so a partly filled draft can pass. A non-empty line
     * passes only if RegexUtils.isZh accepts it; for example, "你好a" fails the whole check.
     */
    private boolean isAllLyricsChinese() {
        for (LyricParagraphArrBean paragraph : paragraphs) {
            List<LyricParagraphArrBean.SeqArrBean> seqArr = paragraph.getSeqArr();
            for (LyricParagraphArrBean.SeqArrBean seqArrBean : seqArr) {
                if (!TextUtils.isEmpty(seqArrBean.getLyric())) {
                    if (!RegexUtils.isZh(seqArrBean.getLyric())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Walks the pattern list rather than the line list, so it expects one line bean for every
     * pattern entry.
     */
    private boolean hasInvalidLine(LyricParagraphArrBean paragraph) {
        for (int i = 0; i < paragraph.getPattern().size(); i++) {
            if (isLineLengthInvalid(i, paragraph))
                return true;
        }
        return false;
    }

    /**
     * 获取不合规的歌词行
     **/
    private int findInvalidLineIndex(LyricParagraphArrBean paragraph) {
        for (int i = 0; i < paragraph.getPattern().size(); i++) {
            if (isLineLengthInvalid(i, paragraph))
                return i;
        }
        return -1;
    }

    /**
     * The text is trimmed first, so a line holding only spaces counts as empty. This walks the
     * line list, unlike the pattern-based checks.
     */
    private boolean hasEmptyLine(LyricParagraphArrBean paragraph) {
        for (int j = 0; j < paragraph.getSeqArr().size(); j++) {
            if (TextUtils.isEmpty(paragraph.getSeqArr().get(j).getLyric().trim()))
                return true;
        }
        return false;
    }

    /**
     * 歌词为空或字数不在规则范围内时返回 true
     **/
    private boolean isLineLengthInvalid(int index, LyricParagraphArrBean paragraph) {
        // Each pattern entry has the form "min;max", with both bounds inclusive and measured by
        // String.length(). With "4;8": "春风十里" (4) is valid, a 9-character line is invalid, and an
        // empty line is invalid.
        String[] rule = paragraph.getPattern().get(index).split(";");
        String lyric = paragraph.getSeqArr().get(index).getLyric();
        if (TextUtils.isEmpty(lyric)) {
            return true;
        } else if (lyric.length() >= Integer.parseInt(rule[0]) && lyric.length() <= Integer.parseInt(rule[1])) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void finish() {
        // The activity finishes first, and the server call then runs on its own. An empty lyricId
        // means the draft was deleted or never loaded, so nothing is sent. A draft whose joined
        // text is blank is deleted; otherwise it is saved.
        super.finish();
        if (TextUtils.isEmpty(lyricId)) {
            return;
        }
        if (TextUtils.isEmpty(LyricTextUtils.joinLyrics(paragraphs).trim())) {
            deleteLyric();
        } else {
            saveLyric();
        }
    }

    @Override
    public void onHeightChanged(int keyboardHeight) {
        // Height 0 means the keyboard is hidden. bottomContainer is resized only while the
        // keyboard is up, so it keeps the last height after the keyboard closes.
        keyboardVisible = keyboardHeight != 0;
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        if (statusBarHeight == 0) { // 无状态栏
            keyboardHeight += statusBarHeight;
        }
        if (keyboardVisible) { // 键盘弹出
            ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
            layoutParams.height = keyboardHeight;
            bottomContainer.setLayoutParams(layoutParams);
        }
        // Unless the first line is focused, the rhyme panel follows the keyboard, but only while
        // the user has it expanded.
        if (rhymeExpanded && !isFirstLine) {
            rhymeLayout.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);
        }
        expandIcon.setImageResource(keyboardVisible ? R.drawable.ic_collapse : R.drawable.ic_expand);
        // Once the panel is gone, the suggestions are cleared and the line loses focus. That focus
        // loss detaches the line's text watcher.
        if (rhymeLayout.getVisibility() == View.GONE && !isFirstLine) {
            resetRhymeInput();
        }
    }

    /**
     * Goes through finish so the draft is saved or deleted on the way out.
     */
    public void onClickBack(View v) {
        finish();
    }

    public void onClickBpm(View view) {
        Tracker.onEvent("open_bpm");
        // The popup gets the allowed range and the current bpm from the response; a chosen value
        // comes back through setBpm.
        BasePopupWindow popupBPM = new PopupMusicBPM(this, lyricResponse.bpmRange, lyricResponse.bpm, bpm -> setBpm(bpm));
        popupBPM.a0(Gravity.BOTTOM);
        popupBPM.e0();
    }

    public void onClickDescription(View view) {
        // Three title/description rows for the help dialog; its action button only dismisses it.
        List<LyricDescriptionAdapter.DescriptionItem> items = new ArrayList<>();
        items.add(new LyricDescriptionAdapter.DescriptionItem("输入歌词进行创作\n点击下一步进行编曲和发布", "创作"));
        items.add(new LyricDescriptionAdapter.DescriptionItem("刷新编曲", "编曲"));
        items.add(new LyricDescriptionAdapter.DescriptionItem("生成歌曲并发布", "发布"));
        DialogBuilder dialogBuilder = DialogBuilder.create(this, R.layout.dialog_lyric_description);
        dialogBuilder.setWidth(SizeUtils.dp2px(305));
        dialogBuilder.setOnClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialogBuilder) {
                dialogBuilder.dismiss();
            }
        }, R.id.tv_action);

        RecyclerView recycler_description = dialogBuilder.findView(R.id.recycler_description);
        BaseQuickAdapter adapter = new LyricDescriptionAdapter();
        recycler_description.setAdapter(adapter);

        adapter.addData(items);
        dialogBuilder.show();
    }

    public void onClickExpandRhyme(View view) {
        // The flag flips first. Showing or hiding the keyboard then produces a height change, and
        // onHeightChanged reads the new flag to decide the panel's visibility.
        rhymeExpanded = !rhymeExpanded;
        // 隐藏键盘
        if (keyboardVisible) {
            KeyboardUtils.hideSoftInput(ClassicActivity.this); // 关掉键盘
        } else {
            KeyboardUtils.showSoftInput(this);
        }

    }

    public void onClickLyricName(View view) {
        Tracker.onEvent("open_update_name_lyric");
        // Rename dialog. The field starts with the trimmed current title and keeps the keyboard
        // visible. An empty name is rejected with a toast; any other name closes the dialog and is
        // sent through renameLyric.
        DialogBuilder dialogBuilderEditText = DialogBuilder.create(this, R.layout.dialog_lyric_name);
        dialogBuilderEditText.setWidth(SizeUtils.dp2px(305));
        final EditText nameInput = dialogBuilderEditText.findView(R.id.et_content);
        nameInput.setText(TextUtils.isEmpty(lyricResponse.lyricTitle) ? "" : lyricResponse.lyricTitle.trim());
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        nameInput.setSingleLine(true);
        dialogBuilderEditText.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialogBuilderEditText.setOnClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View v, DialogBuilder dialogBuilder) {
                if (v.getId() == R.id.tv_action) {
                    if (TextUtils.isEmpty(nameInput.getText().toString())) {
                        ToastUtil.showText("歌名不能为空");
                    } else {
                        dialogBuilder.dismiss();
                        renameLyric(nameInput.getText().toString());
                    }
                }
            }
        }, R.id.tv_action);
        dialogBuilderEditText.setCancelView(R.id.tv_cancel);
        dialogBuilderEditText.show();
        //设置光标在最后
        nameInput.setSelection(nameInput.getText().length());
    }

    public void onClickPreview(View view) {
        Tracker.onEvent("open_preview");
        // The preview shows the trimmed title and the HTML built from every paragraph.
        BasePopupWindow popupPreview = new PopupMusicContextPreview(this, TextUtils.isEmpty(lyricResponse.lyricTitle) ? "" : lyricResponse.lyricTitle.trim(), buildPreviewText().trim());
        popupPreview.a0(Gravity.BOTTOM);
        popupPreview.e0();
    }

    /**
     * Builds HTML text: each paragraph title in an orange font tag, then each line in a grey font
     * tag, each followed by two line breaks. Lyric text is inserted as is.
     */
    private String buildPreviewText() {
        StringBuilder previewText = new StringBuilder();
        for (LyricParagraphArrBean paragraph : paragraphs) {
            previewText.append(String.format("<font size='14px' color = '#FFB400'>%s</font><br><br>", LyricTextUtils.formatSectionTitle(paragraph.getParagraph())));
            for (LyricParagraphArrBean.SeqArrBean line : paragraph.getSeqArr()) {
                previewText.append(String.format("<font size='14px' color = '#666666'>%s</font><br><br>", line.getLyric()));
            }
        }
        return previewText.toString();
    }

    //刷新草稿
    public void onClickRefresh(View view) {
        Tracker.onEvent("click_refresh_lyric");
        // After confirmation, the server builds a new template for this lid, and bindLyricResponse
        // replaces the whole response and paragraph list with it, discarding local edits. A
        // failure leaves the draft untouched.
        DialogBuilder dialogBuilderMsg = DialogBuilder.create(this, R.layout.dialog_lyric_refresh);
        dialogBuilderMsg.setWidth(SizeUtils.dp2px(305));
        dialogBuilderMsg.setOnClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialogBuilder) {
                dialogBuilder.dismiss();
                loadingDialog.showLoading();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("lid", lyricId);
                RetrofitClient.getApiService().refreshTemplate(jsonObject)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<LyricItemsResponse>() {
                            @Override
                            public void onSuccess(LyricItemsResponse lyricItemsResponse) {
                                loadingDialog.hideLoading();
                                bindLyricResponse(lyricItemsResponse);
                            }

                            @Override
                            public void onFailure(ApiError error) {
                                loadingDialog.hideLoading();
                                ToastUtil.showText("刷新底稿失败，请重试");
                            }
                        });
            }
        }, R.id.tv_action);
        dialogBuilderMsg.setCancelView(R.id.tv_cancel);
        dialogBuilderMsg.show();
    }

    // 删除单个歌词
    public void onClickRemove(View view) {
        // After confirmation, the draft is deleted on the server. On success lyricId is cleared
        // before finish, so finish neither saves nor deletes again. On failure the dialog is gone
        // and the screen stays open.
        DialogBuilder dialogBuilderMsg = DialogBuilder.create(this, R.layout.dialog_lyric_remove);
        dialogBuilderMsg.setWidth(SizeUtils.dp2px(305));
        TextView titleView = dialogBuilderMsg.findView(R.id.tv_title);
        titleView.setText("是否删除当前草稿？");

        dialogBuilderMsg.setOnClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onClick(View view, DialogBuilder dialogBuilder) {
                dialogBuilder.dismiss();
                loadingDialog.showLoading();
                RetrofitClient.getApiService().deleteLyric(new LyricDeleteRequest(lyricId))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<Object>() {
                            @Override
                            public void onSuccess(Object object) {
                                loadingDialog.hideLoading();
                                lyricId = "";
                                finish();
                            }

                            @Override
                            public void onFailure(ApiError error) {
                                loadingDialog.hideLoading();
                            }
                        });
            }
        }, R.id.tv_action);
        dialogBuilderMsg.setCancelView(R.id.tv_cancel);
        dialogBuilderMsg.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the keyboard height popup created in initData and posts an EmptyEvent to other
        // EventBus subscribers.
        popupWindow.dismiss();
        StarrySky.E().v();
        EventBusUtil.post(new EmptyEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeMessageEvent event) {
        // Code 0 replaces the title with the trimmed message, showing a placeholder when it is
        // empty. Code 1 marks every paragraph and every line as locked and redraws the list. Other
        // codes are ignored.
        switch (event.getCode()) {
            case 0:
                lyricResponse.lyricTitle = event.getMessage().trim();
                titleView.setText(TextUtils.isEmpty(lyricResponse.lyricTitle) ? "歌名：未命名" : lyricResponse.lyricTitle);
                break;
            case 1:
                for (LyricParagraphArrBean paragraph : paragraphAdapter.getData()) {
                    paragraph.setItemParagraphlock(true);
                    for (LyricParagraphArrBean.SeqArrBean line : paragraph.getSeqArr()) {
                        line.setLock(true);
                    }
                }
                paragraphAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        // Receives the multi-line paste posted by a line editor: code is the paragraph position,
        // size is the line index, and text is the pasted text.
        fillLyricFromText(event.code, event.size, event.text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the rhyme panel open, back closes the panel, resets the expand flag and
                // clears the input. super.onKeyDown is not called, so this press does not leave
                // the screen.
                if (rhymeLayout.getVisibility() == View.VISIBLE) {
                    rhymeLayout.setVisibility(View.GONE);
                    rhymeExpanded = true;
                    resetRhymeInput();
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting paused makes the autosave stream complete at its next emission through
        // takeUntil. onResume clears the flag but does not start autosave again; only loadLyric
        // does.
        paused = true;
        StarrySky.E().k();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classic;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Binds one row per paragraph: the title, a "(filled/total)" counter, a lock toggle, and a
     * nested list of line editors. Clicks on rl_play and tv_lock go to the adapter's child click
     * listener, set in initParagraphList.
     */
    static class ParagraphAdapter extends BaseQuickAdapter<LyricParagraphArrBean, BaseViewHolder> {

        /**
         * Receives clicks on line children, together with the paragraph position.
         */
        private ItemClickListener itemListener;
        /**
         * Reports text changes, focus offsets and rhyme requests to the activity.
         */
        private ParagraphEditListener editListener;
        /**
         * Called when the user taps through the last step of the paragraph guide, so the activity
         * can continue with its own guides.
         */
        private GuideCallback guideListener;

        public ParagraphAdapter(ItemClickListener itemListener, ParagraphEditListener editListener, GuideCallback guideListener) {
            super(R.layout.activity_classic_item);
            this.itemListener = itemListener;
            this.editListener = editListener;
            this.guideListener = guideListener;
            addChildClickViewIds(R.id.rl_play, R.id.tv_lock);
        }

        /**
         * Runs only while the "classic_paragraph" flag is unset. The lock-button guide is built
         * first but not shown; the paragraph guide shows at once, and tapping it shows the lock
         * guide. Tapping the lock guide calls guideListener, which starts the activity's guide
         * sequence.
         */
        private void showParagraphGuide(BaseViewHolder holder) {
            // 创意段落的指南提示
            if (!GuideFlags.isGuideShown("classic_paragraph")) {
                Tracker.onEventWithLabel("guide_classic_item", "show");
                GuideView.GuideViewBuilder itemButtonBuilder = new GuideView.GuideViewBuilder(getContext());
                itemButtonBuilder.setTargetView(holder.itemView.findViewById(R.id.rl_lock));
                itemButtonBuilder.setRadius(50f);
                itemButtonBuilder.setPadding(10, 10, 10, 10);
                itemButtonBuilder.setActivity((Activity) getContext());
                itemButtonBuilder.setLayout(R.layout.item_view_one, new GuideInflater() {
                    @Override
                    public void onInflate(GuideView guideView, View view) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GuideFlags.markGuideShown("classic_paragraph");
                                guideView.hide();
                                guideListener.onGuideNeeded();
                            }
                        });
                    }
                });
                GuideView lockGuide = itemButtonBuilder.build();
                GuideView.GuideViewBuilder builder = new GuideView.GuideViewBuilder(getContext());
                builder.setTargetView(holder.itemView);
                builder.setRadius(23f);
                builder.setActivity((Activity) getContext());
                builder.setLayout(R.layout.item_view_two, new GuideInflater() {
                    @Override
                    public void onInflate(GuideView guide, View view) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onEventWithLabel("guide_classic_item", "dismiss");
                                GuideFlags.markGuideShown("classic_paragraph");
                                guide.hide();
                                // lockGuide is the lock-button guide built above. It appears
                                // only after this one is dismissed.
                                lockGuide.show();
                            }
                        });
                    }
                });
                GuideView paragraphGuide = builder.build();
                paragraphGuide.show();
            }
        }

        @Override
        protected void convert(BaseViewHolder holder, LyricParagraphArrBean paragraph) {
            // The counter reads "(filled/total)", using LyricTextUtils.countNonEmptyLyrics over
            // the pattern count; for example, 3 filled lines out of 4 patterns shows "(3/4)".
            holder.setText(R.id.tv_paragraph, LyricTextUtils.formatSectionTitle(paragraph.getParagraph()))
                    .setText(R.id.tv_count, String.format("(%d/%d)", LyricTextUtils.countNonEmptyLyrics(paragraph.getSeqArr()), paragraph.getPattern().size()));
            TextView lockView = holder.getView(R.id.tv_lock);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // minimum size first.
            Drawable drawable = ContextCompat.getDrawable(getContext(), paragraph.isItemParagraphlock() ? R.drawable.ic_locked : R.drawable.ic_lock);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lockView.setCompoundDrawables(drawable, null, null, null);
            // A new line adapter is created on every bind over the paragraph's own line and
            // pattern lists, so line edits write directly into this paragraph's beans.
            BaseQuickAdapter<LyricParagraphArrBean.SeqArrBean, BaseViewHolder> itemAdapter = new LyricLineAdapter(paragraph.getSeqArr(), paragraph.getPattern(), new LyricLineAdapter.LyricLineListener() {
                @Override
                public void onLineChanged() {
                    boolean isLock = LyricTextUtils.isAllLocked(paragraph);
                    paragraph.setItemParagraphlock(isLock);
                    Drawable drawable = ContextCompat.getDrawable(getContext(), paragraph.isItemParagraphlock() ? R.drawable.ic_locked : R.drawable.ic_lock);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    lockView.setCompoundDrawables(drawable, null, null, null);
                    paragraph.setItemParagraphurl("");
                    StringBuilder fullLyric = new StringBuilder();
                    for (LyricParagraphArrBean.SeqArrBean line : paragraph.getSeqArr()) {
                        fullLyric.append(line.getLyric()).append("\n");
                    }
                    // 删除末尾的换行符
                    fullLyric.deleteCharAt(fullLyric.length() - 1);
                    holder.setText(R.id.tv_count, String.format("(%d/%d)", LyricTextUtils.countNonEmptyLyrics(paragraph.getSeqArr()), paragraph.getPattern().size()));
                    editListener.onDataChanged();
                }

                @Override
                public void onFocusChanged(boolean hasFocus, int top) {
                    editListener.onFocusChanged(hasFocus, top + holder.itemView.getTop());
                }

                @Override
                public void onRequestHint(int pos, EditText editText) {
                    // A spacer footer is added once so lower rows can scroll above the keyboard
                    // and rhyme panel. resetRhymeInput and fillLyricFromText remove it.
                    if (!hasFooterLayout()) {
                        addFooterView(createSpacer(getContext()));
                    }
                    // The rhyme source is the line before the focused one. The first line of a
                    // paragraph uses the last line of the previous paragraph, and the very first
                    // line of the draft sends an empty pattern flagged as first, which searchRhyme
                    // handles by hiding the panel.
                    if (pos == 0 && holder.getAdapterPosition() == 0) {
                        editListener.onRhymeRequested("", editText, true); // 标记为第一行
                    } else if (pos == 0) {
                        LyricParagraphArrBean preParagraph = getData().get(holder.getAdapterPosition() - 1);
                        int size = preParagraph.getSeqArr().size();
                        String content = preParagraph.getSeqArr().get(size - 1).getLyric();
                        editListener.onRhymeRequested(content, editText, false);
                    } else {
                        String content = paragraph.getSeqArr().get(pos - 1).getLyric();
                        editListener.onRhymeRequested(content, editText, false);
                    }
                }

                @Override
                public void onNewlinePasted(String text, int index) {
                    // Goes through EventBus to the activity's onEvent(DataEvent), which spreads
                    // the text over the lines starting here.
                    EventBusUtil.post(new DataEvent(holder.getAdapterPosition(), index, text));
                }
            });
            RecyclerView rv = holder.getView(R.id.recycler_lyrics);

            rv.setAdapter(itemAdapter);
            // Turning off change animations stops notifyItemChanged from cross-fading the line
            // rows.
            SimpleItemAnimator animator = (SimpleItemAnimator) rv.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
            rv.setHasFixedSize(true);
            // 禁止嵌套滚动
            rv.setNestedScrollingEnabled(false);
            rv.setItemViewCacheSize(10);
            // 设置RecyclerView的ViewHolder池
            rv.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            // Line child clicks are forwarded with this row's position, so the activity knows both
            // the paragraph and the line.
            itemAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    itemListener.onItemChildClick(ParagraphAdapter.this, view, position, holder.getAdapterPosition());
                }

            });

            // Only the first paragraph row can trigger the guide.
            if (holder.getAdapterPosition() == 0) {
                showParagraphGuide(holder);
            }
        }

        /**
         * Implemented in initParagraphList by the activity.
         */
        public interface ParagraphEditListener {
            void onDataChanged();

            void onFocusChanged(boolean hasFocus, int top);

            void onRhymeRequested(String pattern, EditText editText, boolean isFirstLine);
        }

        /**
         * Implemented in initParagraphList to start showGuide.
         */
        public interface GuideCallback {
            void onGuideNeeded();
        }

        /**
         * paragraphIndex is the adapter position of the paragraph that contains the clicked line.
         */
        public interface ItemClickListener {
            void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int paragraphIndex);
        }
    }

    /**
     * Written by onPause and onResume on the main thread; read by autosave's takeUntil predicate.
     */
    private boolean paused = false;


    /**
     * One row per lyric line. Each row has an EditText whose hint and length filter come from the
     * matching "min;max" pattern, plus clear, play and lock controls. Edits write straight into
     * the line bean and call back through LyricLineListener.
     */
    private static class LyricLineAdapter extends BaseQuickAdapter<LyricParagraphArrBean.SeqArrBean, BaseViewHolder> {
        // 获得焦点时该行歌词的副本
        private LyricParagraphArrBean.SeqArrBean focusedLine;
        /**
         * Set by the paste listener and cleared when the length filter rejects pasted text, so
         * only rejected pastes, not typing, are forwarded.
         */
        private boolean isPasting;
        private LyricLineListener listener;
        /**
         * Pattern strings, indexed the same way as the line list.
         */
        private List<String> hints;

        public LyricLineAdapter(List<LyricParagraphArrBean.SeqArrBean> data, List<String> hints, LyricLineListener listener) {
            super(R.layout.activity_classic_child_item, data);
            this.hints = hints;
            this.listener = listener;
            addChildClickViewIds(R.id.iv_play, R.id.iv_lock, R.id.iv_clear);
        }

        @Override
        protected void convert(BaseViewHolder helper, LyricParagraphArrBean.SeqArrBean item) {
            helper.setImageResource(R.id.iv_lock, item.isLock() ? R.drawable.ic_locked : R.drawable.ic_lock);
            TextView hint = helper.getView(R.id.tv_hint);
            ImageView edit = helper.getView(R.id.edit_tag);
            ImageView clear = helper.getView(R.id.iv_clear);

            // 粘贴
            PasteEditText editText = helper.getView(R.id.et_lyric);
            EditTextHelper.configure(editText);

            // The pattern is looked up by adapter position, so the hints list must be at least as
            // long as the line list.
            String pattern = hints.get(helper.getAdapterPosition());
            String[] rule = pattern.split(";");

            // The hint shows the line number as converted by toChineseNumeral from position + 1,
            // plus the min and max from the pattern.
            editText.setHint(String.format("输入第%s句歌词，%s～%s个字符", LyricTextUtils.toChineseNumeral(helper.getAdapterPosition() + 1), rule[0], rule[1]));
            hint.setText(String.format("限制%s～%s个字符", rule[0], rule[1]));

            int min = Integer.parseInt(rule[0]);
            int max = Integer.parseInt(rule[1]);

            // The filter limit is twice the pattern's max (for example, "4;8" gives 16). Rejected
            // text is acted on only right after a paste; if it contains a newline, it is sent on
            // to onNewlinePasted.
            editText.setFilters(new InputFilter[]{new ChineseLengthFilter(max * 2, new ChineseLengthFilter.RejectCallback() {
                @Override
                public void onRejected(String pasteText) {
                    if (!isPasting) {
                        return;
                    } else {
                        if (pasteText.contains("\n")) {
                            listener.onNewlinePasted(pasteText, helper.getAdapterPosition());
                        }
                        isPasting = false;
                    }
                }
            })});

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing goes through the text watcher, so the bean and counters update when
                    // the line is focused.
                    editText.setText("");
                }
            });

            editText.setPasteListener(new PasteEditText.OnPasteListener() {
                @Override
                public void onPaste() {
                    isPasting = true;
                }
            });

            // Held in a one-element array so the focus listener can add and remove this exact
            // watcher instance.
            final TextWatcher[] watcher = {new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int before, int start, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 处理文本变化

                    if (focusedLine != null) {
                        // The line stays locked and keeps its audio url only if the new text is
                        // the same length as the snapshot and the snapshot was locked. For
                        // example, a locked "春风十里" edited to "春风十" becomes unlocked with an empty
                        // url. The check compares lengths only.
                        boolean isLyricChecked = s.toString().length() == focusedLine.getLyric().length();
                        item.setLock(isLyricChecked && focusedLine.isLock());
                        item.setLyricurl(isLyricChecked ? focusedLine.getLyricurl() : "");
                        helper.setImageResource(R.id.iv_lock, item.isLock() ? R.drawable.ic_locked : R.drawable.ic_lock);
                    }
                    // The bean is updated before the callback so onLineChanged counts the new
                    // text.
                    item.setLyric(s.toString());
                    listener.onLineChanged();
                }
            }};


            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // 当 EditText 获取到焦点时，添加 addTextChangedListener
                        editText.addTextChangedListener(watcher[0]);
                        // A Gson round trip makes an independent copy, so later edits to the item
                        // leave the snapshot unchanged.
                        focusedLine = com.blankj.utilcode.util.GsonUtils.fromJson(com.blankj.utilcode.util.GsonUtils.toJson(item), LyricParagraphArrBean.SeqArrBean.class);
                        // Sends the rhyme request to the paragraph adapter, which picks the
                        // previous line as the pattern.
                        listener.onRequestHint(helper.getAdapterPosition(), editText);
                        edit.setImageResource(R.drawable.ic_edit_selected);
                        clear.setVisibility(View.VISIBLE);
                        hint.setVisibility(View.VISIBLE);
                    } else {
                        // 当 EditText 失去焦点时，移除 addTextChangedListener
                        focusedLine = null;
                        hint.setVisibility(View.INVISIBLE);
                        edit.setImageResource(R.drawable.ic_edit);
                        clear.setVisibility(View.GONE);
                        // With the watcher detached, setText calls from later binds are not
                        // treated as user edits.
                        editText.removeTextChangedListener(watcher[0]);
                    }

                    int top = helper.itemView.getTop();
                    // Rows whose top is 0 or 1 report no focus change, so no scroll is requested
                    // for them.
                    if (top > 1) {
                        listener.onFocusChanged(hasFocus, top);
                    }
                }
            });

            // Filled last, after the listeners are set. The watcher is attached only while the
            // field has focus, so this normally does not count as an edit.
            editText.setText(item.getLyric());
        }

        public interface LyricLineListener {
            void onFocusChanged(boolean hasFocus, int top);

            void onRequestHint(int position, EditText editText);

            void onLineChanged();

            void onNewlinePasted(String pasteText, int lineIndex);
        }
    }

    /**
     * 1px-wide, 310dp-tall empty view used as the list footer during rhyme input.
     */
    private static View createSpacer(Context c) {
        View spacer = new View(c);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                1,
                SizeUtils.dp2px(310));
        spacer.setLayoutParams(layoutParams);
        return spacer;
    }


    private void fillLyricFromText(int position, int index, String text) {
        text = text.replace("。", " ")
                .replace(".", " ")
                .replace(",", " ")
                .replace("，", " ")
                .replace(" ", "\n");
        String[] pieces = text.split("\n");

        ArrayList<String> contents = new ArrayList<>();
        for (String piece : pieces) {
            String content = piece.replaceAll("[^\u4E00-\u9FA5]", "");
            if (!TextUtils.isEmpty(content)) {
                contents.add(content);
            }
        }

        int contentIndex = 0;
        // 设置歌词
        for (int i = position; i < paragraphAdapter.getData().size(); i++) {
            // Only the starting paragraph begins at index; temp becomes 0 once a line is filled,
            // so later paragraphs start at their first line.
            int temp = index;
            LyricParagraphArrBean paragraph = paragraphAdapter.getData().get(i);
            for (int j = index; j < paragraph.getSeqArr().size(); j++) {
                String[] rule = paragraph.getPattern().get(j).split(";");
                LyricParagraphArrBean.SeqArrBean seqArrBean = paragraph.getSeqArr().get(j);
                if (contentIndex == contents.size()) {
                    break;
                }
                String content = contents.get(contentIndex);
                // Below the pattern's max, the combined text is kept as is; otherwise it is cut to
                // exactly max. With max 8: "春风" + "十里桃花" (6) is kept, while 6 existing + 4 new
                // characters are cut to 8.
                if ((seqArrBean.getLyric() + content).length() < Integer.parseInt(rule[1])) {
                    seqArrBean.setLyric(seqArrBean.getLyric() + content);
                } else {// 超出上限时截取
                    seqArrBean.setLyric((seqArrBean.getLyric() + content).substring(0, Integer.parseInt(rule[1])));
                }
                // Each filled line loses its lock, and every paragraph from position onward is
                // marked unlocked, even after the pieces run out.
                seqArrBean.setLock(false);
                temp = 0;
                contentIndex++;
            }
            index = temp;
            paragraph.setItemParagraphlock(false);
        }
        // The whole list is redrawn, then the word count, keyboard and spacer footer are reset.
        paragraphAdapter.notifyDataSetChanged();
        wordCountView.setText(LyricTextUtils.concatLyrics(paragraphs).length() + "字");
        KeyboardUtils.hideSoftInput(ClassicActivity.this); // 关掉键盘
        paragraphAdapter.removeAllFooterView();
    }

    /**
     * Text as of the last autosave request; each autosave tick compares the current text against
     * it.
     */
    private String lastSavedText = "";

    private void initParagraphList() {
        // Adds a 20dp divider in the main_2 color below every paragraph row.
        StyledDividerDecoration decoration = new StyledDividerDecoration();
        decoration.setDividerProvider(new StyledDividerDecoration.NullDividerProvider() {
            @Override
            public DividerStyle getBottomDivider(int position) {
                DividerStyle.Builder builder = new DividerStyle.Builder();
                builder.setHeight(SizeUtils.dp2px(20));
                builder.setColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.main_2_color));//设置颜色
                return builder.build();
            }
        });

        paragraphAdapter = new ParagraphAdapter(new ParagraphAdapter.ItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int parentPosition) {
                // Lock and play clicks from a line row; the clear button is handled inside the
                // line adapter.
                switch (view.getId()) {
                    case R.id.iv_lock:
                        lockLine(adapter, view, position, parentPosition);
                        break;
                    case R.id.iv_play:
                        playLine(adapter, view, position, parentPosition);
                        break;
                }
            }
        }, new ParagraphAdapter.ParagraphEditListener() {
            @Override
            public void onDataChanged() {
                // The word count is the length of the concatenated lyrics, followed by "字".
                wordCountView.setText(LyricTextUtils.concatLyrics(paragraphs).length() + "字");
            }

            @Override
            public void onFocusChanged(boolean hasFocus, int top) {
                // Only focus gain scrolls. The scroll runs 100 ms later and brings the focused
                // line's top to the top of the scroll view.
                if (hasFocus) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, top);
                        }
                    }, 100);
                }
            }

            @Override
            public void onRhymeRequested(String pattern, EditText editText, boolean isFirstLine) {
                searchRhyme(pattern, editText, isFirstLine);
            }
        }, new ParagraphAdapter.GuideCallback() {

            @Override
            public void onGuideNeeded() {
                showGuide();
            }
        });
        // Inner scrolling is off so the outer NestedScrollView scrolls the whole list, as the line
        // lists do.
        final RecyclerView recycler_paragraphs = findViewById(R.id.recycler_paragraphs);
        // 禁止嵌套滚动
        recycler_paragraphs.setNestedScrollingEnabled(false);

        SimpleItemAnimator animator = (SimpleItemAnimator) recycler_paragraphs.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recycler_paragraphs.setItemViewCacheSize(10);
        recycler_paragraphs.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recycler_paragraphs.setLayoutManager(new LinearLayoutManager(this));
        recycler_paragraphs.addItemDecoration(decoration);
        recycler_paragraphs.setAdapter(paragraphAdapter);
        paragraphAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Lock and play clicks on the paragraph header.
                switch (view.getId()) {
                    case R.id.tv_lock:
                        lockParagraph(adapter, position);
                        break;
                    case R.id.rl_play:
                        playParagraph(adapter, view, position);
                        break;
                }
            }
        });

    }

    /**
     * Both the model and the label must change together: autosave reads bpm by parsing this label,
     * while other saves read lyricResponse.bpm.
     */
    private void setBpm(int bpm) {
        lyricResponse.bpm = bpm;
        bpmView.setText(String.valueOf(bpm));
    }

    private void bindLyricResponse(LyricItemsResponse response) {
        lyricResponse = response;
        // The cast requires the model's list to be an ArrayList at runtime.
        paragraphs = (ArrayList<LyricParagraphArrBean>) lyricResponse.lyricMode.getParagraphArr();
        titleView.setText(TextUtils.isEmpty(lyricResponse.lyricTitle) ? "歌名：未命名" : lyricResponse.lyricTitle.trim());
        bpmView.setText(String.valueOf(lyricResponse.bpm));
        wordCountView.setText(LyricTextUtils.concatLyrics(paragraphs).length() + "字");
        // The adapter gets the same paragraph beans, so edits made through it reach paragraphs and
        // the save requests.
        paragraphAdapter.setList(paragraphs);
    }

    /**
     * Shows the loading dialog and fetches the draft by lid. On success the response is bound and
     * autosave starts. On failure lyricId is cleared before finish, so nothing is saved or deleted
     * for a draft that never loaded.
     */
    private void loadLyric() {
        loadingDialog.showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lid", lyricId);
        RetrofitClient.getApiService().getLyricInfo(jsonObject) // 获取歌词
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricItemsResponse>() {
                    @Override
                    public void onSuccess(LyricItemsResponse lyricItemsResponse) {
                        loadingDialog.hideLoading();
                        bindLyricResponse(lyricItemsResponse);
                        startAutoSave();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("获取歌词失败，请重试");
                        lyricId = "";
                        finish();
                    }
                });
    }

    /**
     * Every line is validated first, and the first bad one is reported with 1-based numbers;
     * paragraph index 1, line index 2 gives "第2段第3行". Only then is permission requested, and once
     * it is granted the next screen opens with bpm, id, titles, paragraphs and arrange tag names.
     */
    private void openArrange() {
        Tracker.onEvent("classic_next_arrange");
        //1.查找不规范的歌词
        int firstInvalidParagraph = findFirstInvalidParagraph();
        if (firstInvalidParagraph != -1) {
            LyricParagraphArrBean lyricParagraphArrBean = paragraphs.get(firstInvalidParagraph);
            int invalidLineIndex = findInvalidLineIndex(lyricParagraphArrBean);
            ToastUtil.showText(String.format("第%d段第%d行字数不符合要求", firstInvalidParagraph + 1, invalidLineIndex + 1));
            return;
        }

        XXPermissions request = XXPermissions.with(this);
        request.permission(Permission.Group.a);
        request.request(new OnPermissionCallback() {

            @Override
            public void onDenied(List<String> permissions, boolean neverAsk) {
                // If the user chose not to be asked again, the system settings page is opened so
                // permission can be granted by hand.
                if (neverAsk) {
                    ToastUtil.showText("权限被永久拒绝，请手动授权设置");
                    XXPermissions.startPermissionActivity(ClassicActivity.this, permissions);
                } else {
                    ToastUtil.showText("获取存储权限失败");
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                ARouter.getInstance()
                        .build("/Post/MusicPlay/Classic")
                        .withInt("bpm", lyricResponse.bpm)
                        .withString("", lyricId)
                        .withString("tagTitle", lyricResponse.tagTitle)
                        .withString("lyricTitle", TextUtils.isEmpty(lyricResponse.lyricTitle) ? "" : lyricResponse.lyricTitle.trim())
                        .withParcelableArrayList("paragraphPagerArrList", paragraphs)
                        .withStringArrayList("arrangeTagNames", (ArrayList<String>) lyricResponse.arrangeTagNames)
                        .navigation();
            }
        });
    }

    /**
     * Called from finish when the draft is blank. Both outcomes only hide the loading dialog.
     */
    private void deleteLyric() {
        loadingDialog.showLoading();
        RetrofitClient.getApiService().deleteLyric(new LyricDeleteRequest(lyricId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        loadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                    }
                });
    }

    /**
     * Locking a line requires that it has an audio url from playLine and a valid length; unlocking
     * has no checks. The paragraph lock is then recomputed, and both the paragraph row and the
     * line row are redrawn.
     */
    private void lockLine(BaseQuickAdapter adapter, View view, int position, int parentPosition) {
        Tracker.onEvent("classic_lock_line");
        LyricParagraphArrBean lyricParagraphArrBean = paragraphs.get(parentPosition);
        LyricParagraphArrBean.SeqArrBean seqArrBean = lyricParagraphArrBean.getSeqArr().get(position);
        if (!seqArrBean.isLock()) {
            // 未锁定时检测
            if (TextUtils.isEmpty(seqArrBean.getLyricurl())) {
                ToastUtil.showText("请先进行试听");
                return;
            }
            if (isLineLengthInvalid(position, lyricParagraphArrBean)) {
                ToastUtil.showText("请输入正确的规则");
                return;
            }
        }

        seqArrBean.setLock(!seqArrBean.isLock());

        lyricParagraphArrBean.setItemParagraphlock(LyricTextUtils.isAllLocked(lyricParagraphArrBean));

        adapter.notifyItemChanged(parentPosition);

        // Fetches the nested list from the visible paragraph row to redraw only the one line.
        RecyclerView secondaryRv = (RecyclerView) adapter.getViewByPosition(parentPosition, R.id.recycler_lyrics);
        secondaryRv.getAdapter().notifyItemChanged(position);

        ToastUtil.showText(seqArrBean.isLock() ? "本句已锁定" : "本句已取消锁定");
    }

    /**
     * Checks the line's length, starts the bounce on its play icon, then saves and requests audio
     * with typeId 1 and the 0-based paragraph and row. On success the url is passed to playSong
     * and stored on the line, which lets lockLine lock it.
     */
    private void playLine(BaseQuickAdapter adapter, View view, int position, int parentPosition) {
        Tracker.onEvent("classic_listen_line");
        LyricParagraphArrBean paragraph = paragraphs.get(parentPosition);
        // 提取 seqArr 子项
        LyricParagraphArrBean.SeqArrBean paragraphLyric = paragraph.getSeqArr().get(position);
        //1.检查歌词字数
        if (isLineLengthInvalid(position, paragraph)) {
            ToastUtil.showText(String.format("第%d段第%d行字数不符合要求", parentPosition + 1, position + 1));
            return;
        }
        ImageView imageView = view.findViewById(R.id.iv_play);
        animateIcon(imageView);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lid", lyricId);
        jsonObject.addProperty("typeId", 1);
        jsonObject.addProperty("paragraphId", parentPosition);
        jsonObject.addProperty("rowId", position);
        requestArrangement(jsonObject, new PlayCallback() {
            @Override
            public void onSuccess(LyricFragmentPlayResponse music) {
                playSong(music.arrangeMp3Url);
                paragraphLyric.setLyricurl(music.arrangeMp3Url);
            }

            @Override
            public void onError(ApiError error) {
                // Stops the bounce, since no playback stage change will follow.
                cancelArrowAnimator();
                ToastUtil.showText("播放失败");
            }
        });
    }

    /**
     * Locking needs an audio url from playParagraph and valid lengths on every line; unlocking has
     * no checks. Toggling sets every line to the paragraph's new state, then the row and its
     * nested list are redrawn.
     */
    private void lockParagraph(BaseQuickAdapter adapter, int position) {
        Tracker.onEvent("classic_lock_paragraph");
        LyricParagraphArrBean paragraph = paragraphs.get(position);
        if (!paragraph.isItemParagraphlock()) {
            // 未锁定时检测
            if (TextUtils.isEmpty(paragraph.getItemParagraphurl())) {
                ToastUtil.showText("请先进行试听");
                return;
            }
            if (hasInvalidLine(paragraph)) {
                ToastUtil.showText("请输入正确的规则");
                return;
            }
        }
        if (paragraph.isItemParagraphlock()) {
            paragraph.setItemParagraphlock(false);
            for (LyricParagraphArrBean.SeqArrBean line : paragraph.getSeqArr()) {
                line.setLock(false);
            }
        } else {
            paragraph.setItemParagraphlock(true);
            for (LyricParagraphArrBean.SeqArrBean line : paragraph.getSeqArr()) {
                line.setLock(true);
            }
        }
        adapter.notifyItemChanged(position);
        RecyclerView secondaryRv = (RecyclerView) adapter.getViewByPosition(position, R.id.recycler_lyrics);
        secondaryRv.getAdapter().notifyDataSetChanged();
        ToastUtil.showText(paragraph.isItemParagraphlock() ? "本段已锁定" : "本段已取消锁定");
    }

    /**
     * Rejects the request if any line is empty, then if any line breaks its pattern. It then
     * bounces the replay icon and asks for paragraph audio with typeId 0. The url is stored on the
     * paragraph, which lets lockParagraph lock it.
     */
    private void playParagraph(BaseQuickAdapter adapter, View view, int position) {
        Tracker.onEvent("classic_listen_paragraph");
        LyricParagraphArrBean paragraph = paragraphs.get(position);
        //1.检查段落歌词
        if (hasEmptyLine(paragraph)) {
            ToastUtil.showText("请将当前段落歌词进行完善");
            return;
        }
        int invalidLineIndex = findInvalidLineIndex(paragraph);
        if (invalidLineIndex != -1) {
            ToastUtil.showText(String.format("第%d行规则不正确哦", invalidLineIndex + 1));
            return;
        }

        ImageView imageView = view.findViewById(R.id.iv_replay);
        animateIcon(imageView);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lid", lyricId);
        jsonObject.addProperty("typeId", 0);
        jsonObject.addProperty("paragraphId", position);
        requestArrangement(jsonObject, new PlayCallback() {
            @Override
            public void onSuccess(LyricFragmentPlayResponse music) {
                playSong(music.arrangeMp3Url);
                paragraph.setItemParagraphurl(music.arrangeMp3Url);
            }

            @Override
            public void onError(ApiError error) {
                cancelArrowAnimator();
                // One specific server error code gets its own message; every other failure shows a
                // general one.
                if (error.getCode() == 230003) {
                    ToastUtil.showText("权限出错");
                } else {
                    ToastUtil.showText("获取失败");
                }
            }
        });
    }

    /**
     * The song id is the current time as a string, so each request gets its own id. The
     * url-carrying SongInfo is passed to StarrySky.
     */
    private void playSong(String url) {
        SongInfo songInfo = new SongInfo();
        songInfo.setSongId(TimeUtils.getNowString());
        songInfo.setSongUrl(url);
        StarrySky.E().l(songInfo);
    }

    /**
     * Cancels any earlier bounce, which restores that icon, and records this icon's position. It
     * then loops translationY 0 → -18 → 0 every 1200 ms with no end. Cancelling puts the icon back
     * at the recorded x and y.
     */
    private void animateIcon(ImageView imageView) {
        cancelArrowAnimator();
        float startY = imageView.getY();
        float startX = imageView.getX();
        float[] startPosition = {startX, startY};
        float translationDistance = -18;

        arrowAnimator = ObjectAnimator.ofFloat(imageView, "translationY", 0, translationDistance, 0);
        arrowAnimator.setRepeatCount(-1);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(1200);
        arrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                imageView.setX(startPosition[0]);
                imageView.setY(startPosition[1]);
            }
        });
        arrowAnimator.start();
    }

    /**
     * Saves the current draft first, then requests the audio fragment. playFragment is subscribed
     * only inside flatMap, after the save emits, so the server works from the text just saved. The
     * network calls run on io, and the result and callback arrive on the main thread.
     */
    private void requestArrangement(JsonObject jsonObject, final PlayCallback callback) {
        loadingDialog.showLoading();
        Observable<RspModel<Object>> rspModelObservable = RetrofitClient.getApiService()
                .saveLyric(new LyricUpdateRequest(lyricId, LyricTextUtils.joinLyrics(paragraphs), lyricResponse.lyricTitle, lyricResponse.bpm, paragraphs));
        Observable<RspModel<LyricFragmentPlayResponse>> playObservable = RetrofitClient.getApiService().playFragment(jsonObject);
        rspModelObservable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<RspModel<Object>>() {
                    @Override
                    public void accept(RspModel<Object> rspModel) throws Exception {
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<RspModel<Object>, ObservableSource<RspModel<LyricFragmentPlayResponse>>>() {
                    @Override
                    public ObservableSource<RspModel<LyricFragmentPlayResponse>> apply(RspModel<Object> rspModel) throws Exception {
                        return playObservable;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricFragmentPlayResponse>() {
                    @Override
                    public void onSuccess(LyricFragmentPlayResponse music) {
                        loadingDialog.hideLoading();
                        callback.onSuccess(music);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                        callback.onError(error);
                    }
                });
    }

    /**
     * Success carries the arranged audio url; errors arrive after the loading dialog is hidden.
     */
    private interface PlayCallback {
        void onSuccess(LyricFragmentPlayResponse music);

        void onError(ApiError error);
    }

    /**
     * Ticks immediately and then every 5 seconds. If the text matches lastSavedText, a placeholder
     * response with error code 0 is emitted through RxHelper.justSafe instead of a request.
     * Otherwise lastSavedText is updated before the request, so a failed save is not repeated
     * until the text changes again.
     */
    private void startAutoSave() {
        lastSavedText = LyricTextUtils.concatLyrics(paragraphs);
        Observable.interval(0, 5, TimeUnit.SECONDS)
                .flatMap(new io.reactivex.functions.Function<Long, ObservableSource<RspModel<Object>>>() {
                    @Override
                    public ObservableSource<RspModel<Object>> apply(Long aLong) throws Exception {
                        boolean equals = lastSavedText.equals(LyricTextUtils.concatLyrics(paragraphs));
                        if (equals) {
                            // 当 lastSavedText 没有变化时提前返回一个空的完成结果
                            RspModel<Object> emptyResponse = new RspModel<>();
                            RspModel.ErrorBean errorBean = new RspModel.ErrorBean();
                            errorBean.setCode(0);
                            errorBean.setMsg("");
                            emptyResponse.setError(errorBean);
                            return RxHelper.justSafe(emptyResponse);

                        } else {
                            lastSavedText = LyricTextUtils.concatLyrics(paragraphs);
                            return RetrofitClient.getApiService()
                                    .saveLyric(new LyricUpdateRequest(lyricId,
                                            LyricTextUtils.joinLyrics(paragraphs),
                                            lyricResponse.lyricTitle,
                                            Integer.parseInt(bpmView.getText().toString()),
                                            lyricResponse.getLyricMode().getParagraphArr()));
                        }
                    }
                })
                .takeUntil(new io.reactivex.functions.Predicate<RspModel<Object>>() {
                    @Override
                    public boolean test(RspModel<Object> objectRspModel) throws Exception {
                        // takeUntil passes on the emission that sees paused and then completes,
                        // which ends the interval.
                        return paused;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(ApiError error) {

                    }
                });
    }

    /**
     * Records the target EditText and the first-line flag for onHeightChanged. An empty pattern
     * clears both rows and hides the panel. Otherwise the panel is shown and a search runs on the
     * previous line's text.
     */
    private void searchRhyme(String pattern, EditText editText, boolean isFirstLine) {
        focusedEditText = editText;
        this.isFirstLine = isFirstLine;
        if (TextUtils.isEmpty(pattern)) {
            firstFlow.removeAllViews();
            secondFlow.removeAllViews();
            rhymeLayout.setVisibility(View.GONE);
            return;
        }

        rhymeLayout.setVisibility(View.VISIBLE);
        RetrofitClient.getApiService().searchLyric(new SearchRequest(pattern, 80, 0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<SearchResponse>() {
                    @Override
                    public void onSuccess(SearchResponse searchResponse) {
                        // Focus moved to another line while the search ran, so this result is
                        // dropped.
                        if (focusedEditText != editText) {
                            return;
                        }
                        List<SearchResponse.ResultBean.ItemsBean> items = searchResponse.getResult().getItems();
                        // The rows are cleared only when there are results, so an empty result
                        // leaves the previous suggestions shown.
                        if (items.size() != 0) {
                            firstFlow.removeAllViews();
                            secondFlow.removeAllViews();
                        }
                        for (SearchResponse.ResultBean.ItemsBean item : items) {
                            // Only keywords shorter than 6 characters after trimming become chips;
                            // tapping one inserts it at the end of the EditText's selection.
                            if (item.getKeyword().trim().length() < 6) {
                                TextView textView = new TextView(ClassicActivity.this);
                                textView.setTextColor(com.blankj.utilcode.util.ColorUtils.string2Int("#121212"));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                textView.setText(item.getKeyword().trim());
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editText.getEditableText().insert(editText.getSelectionEnd(), textView.getText().toString().trim());
                                    }
                                });
                                firstFlow.addView(textView);
                            }
                        }

                        // Runs after the first row lays out. Keywords after its last visible child go
                        // to the second row.
                        firstFlow.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0, shown = 0; i < items.size(); i++) {
                                    SearchResponse.ResultBean.ItemsBean item = items.get(i);
                                    // shown counts qualifying keywords from 0, and a keyword goes
                                    // to the second row when its count is above the first row's
                                    // last visible index. With 10 qualifying keywords and last
                                    // visible index 6, keywords 7, 8 and 9 are added here.
                                    if (item.getKeyword().trim().length() < 6 && shown++ > firstFlow.getLastVisibleIndex()) {
                                        TextView textView = new TextView(ClassicActivity.this);
                                        textView.setTextColor(com.blankj.utilcode.util.ColorUtils.string2Int("#121212"));
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        textView.setText(item.getKeyword().trim());
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editText.getEditableText().insert(editText.getSelectionEnd(), textView.getText().toString().trim());
                                            }
                                        });
                                        secondFlow.addView(textView);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtil.showText("查询失败");
                    }
                });
    }

    /**
     * Called from finish. Blank joined text sends nothing; otherwise the full draft is saved with
     * the model's bpm, and a failure shows a toast.
     */
    private void saveLyric() {
        String lyrics = LyricTextUtils.joinLyrics(paragraphs);
        if (TextUtils.isEmpty(lyrics.trim())) {
            return;
        }
        RetrofitClient.getApiService()
                .saveLyric(new LyricUpdateRequest(lyricId, lyrics, lyricResponse.lyricTitle, lyricResponse.bpm, paragraphs))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        loadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtil.showText("更新歌词失败");
                    }
                });
    }

    /**
     * Sends the new name for this lid. On success the model stores the trimmed name, the label
     * shows the name as entered, and a tracking event records lid and name.
     */
    private void renameLyric(String newName) {
        loadingDialog.showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lid", lyricId);
        jsonObject.addProperty("name", newName);
        RetrofitClient.getApiService().updateLyricName(jsonObject)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Object>() {

                    @Override
                    public void onSuccess(Object object) {
                        loadingDialog.hideLoading();
                        lyricResponse.lyricTitle = newName.trim();
                        titleView.setText(TextUtils.isEmpty(newName) ? "歌名：未命名" : newName);
                        Params.Builder param = Params.of("lid", lyricId);
                        param.put("name", newName);
                        Tracker.onEventWithParams("update_name_lyric", "update_name_lyric", param);

                        ToastUtil.showText("更新成功");
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("更新失败");
                    }
                });
    }

    /**
     * Builds the preview guide without showing it, then shows the bpm guide. Tapping the bpm guide
     * shows the preview guide before hiding itself, and each tap marks the "classic_paragraph"
     * flag.
     */
    private void showGuide() {
        Tracker.onEventWithLabel("guide_classic_preview", "show");

        GuideView.GuideViewBuilder previewBuilder = new GuideView.GuideViewBuilder(this);
        previewBuilder.setActivity(this);
        previewBuilder.setLayout(R.layout.guide_bottom_right_preview, new GuideInflater() {
            @Override
            public void onInflate(GuideView guide, View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onEventWithLabel("guide_classic_preview", "dismiss");
                        GuideFlags.markGuideShown("classic_paragraph");
                        guide.hide();
                    }
                });
            }
        });
        GuideView previewGuideView = previewBuilder.build();
        Tracker.onEventWithLabel("guide_classic_pbm", "show");
        GuideView.GuideViewBuilder bpmBuilder = new GuideView.GuideViewBuilder(this);
        bpmBuilder.setActivity(this);
        bpmBuilder.setLayout(R.layout.guide_top_left_bpm, new GuideInflater() {
            @Override
            public void onInflate(GuideView guide, View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onEventWithLabel("guide_classic_pbm", "dismiss");
                        GuideFlags.markGuideShown("classic_paragraph");
                        previewGuideView.show();
                        guide.hide();
                    }
                });
            }
        });
        bpmBuilder.build().show();
    }

}
