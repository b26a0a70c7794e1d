/*
 * Lets the user name a lyric, choose a style tag and optionally a tempo, then asks the server to
 * create a lyric draft. initListener loads the tag lists with product "compose". On success it
 * fills tagList, arrangeTagList and both grid adapters, reveals the content and may show a
 * one-time guide; on failure the screen closes. The two radio groups keep styleMode and bpmMode in
 * step with the chosen creation mode. onLyricCreate and onLyricFillCreate build a TemplateRequest
 * from that shared state, and createLyric posts it, logs an event and opens the created lyric by
 * its lid.
 */
package cn.welretix.lyrics.activitys;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LyricTagResponse;
import cn.welretix.common.model.request.TemplateRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.common.decoration.GridSpacingItemDecoration;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.TagAdapter;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Params;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.GuideFlags;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.guide.GuideInflater;
import cn.welretix.ui.guide.GuideView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Registered under /Post/MusicStyle, the path MainActivity's style tab navigates to.
 */
@Route(path = "/Post/MusicStyle")
public class LyricStyleActivity extends BaseActivity {
    private LinearLayout contentLayout;
    private EditText nameInput;
    private TagAdapter tagAdapter;
    /**
     * Holds the first style tag group from the response; the selected style tag is matched by name
     * against arrangeTagList to pick an arrangement id.
     */
    private ArrayList<LyricTagResponse.Tags.TagsDTO> tagList = new ArrayList<>();
    private ArrayList<LyricTagResponse.Tags.TagsDTO> arrangeTagList = new ArrayList<>();
    private ArrayList<LyricTagResponse.Bpm> bpmList = new ArrayList<>();
    private BpmAdapter bpmAdapter;
    /**
     * bpmMode is 0 for the rb_bpm_0 mode, 1 for "same as last lyric" and 2 for an explicit tempo
     * value; styleMode is 0, 1 or 2 after rb_bpm_0, rb_bpm_1 or rb_bpm_2, and both start at the
     * values the rb_bpm_0 branch sets.
     */
    private int bpmMode = 0;
    private int styleMode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_style;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ImmersionBar.with(this).titleBar(R.id.cl_title_bar).statusBarDarkFont(true).init();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        contentLayout = findViewById(R.id.root_style);
        nameInput = findViewById(R.id.etInputName);
        RecyclerView styleRv = findViewById(R.id.rv_style_tag);
        RecyclerView bpmRv = findViewById(R.id.rv_bpm_tag);
        RadioGroup rgStyle = findViewById(R.id.rg_create_style);
        LinearLayout bpmContent = findViewById(R.id.ll_bpm_content);
        RadioGroup rgBpm = findViewById(R.id.rg_bpm_style);
        TextView tvExplain = findViewById(R.id.tv_explain_style);
        // Paint.setFlags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing, so the next line turns it back on.
        tvExplain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvExplain.getPaint().setAntiAlias(true);

        // One decoration instance with 8 dp spacing is shared by both four-column grids.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(SizeUtils.dp2px(8), false);
        itemDecoration.setHeaderAndFooterCount(0, 0);
        tagAdapter = new TagAdapter();
        styleRv.setLayoutManager(new GridLayoutManager(this, 4));
        styleRv.addItemDecoration(itemDecoration);
        styleRv.setAdapter(tagAdapter);

        bpmAdapter = new BpmAdapter();
        bpmRv.setLayoutManager(new GridLayoutManager(this, 4));
        bpmRv.addItemDecoration(itemDecoration);
        bpmRv.setAdapter(bpmAdapter);

        // rb_bpm_0 hides the tempo section and resets both modes to 0; rb_bpm_1 and rb_bpm_2 show
        // it and reset the tempo choice to "same as last lyric".
        rgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_bpm_0) {
                    bpmContent.setVisibility(View.GONE);
                    styleMode = 0;
                    bpmMode = 0;
                }
                if (checkedId == R.id.rb_bpm_1) {
                    bpmContent.setVisibility(View.VISIBLE);
                    // If rb_same_as_last_lyric is already checked, RadioGroup.check fires no
                    // change event, so the explicit bpmMode = 1 below is still needed.
                    rgBpm.check(R.id.rb_same_as_last_lyric);
                    styleMode = 1;
                    bpmMode = 1;
                }
                if (checkedId == R.id.rb_bpm_2) {
                    bpmContent.setVisibility(View.VISIBLE);
                    rgBpm.check(R.id.rb_same_as_last_lyric);
                    styleMode = 2;
                    bpmMode = 1;
                }
            }
        });
        // Changes only bpmMode, never styleMode; it overrides the 1 that the style listener set
        // whenever the user picks the explicit value.
        rgBpm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_same_as_last_lyric) {
                    bpmMode = 1;
                }
                if (checkedId == R.id.rb_bpm_value) {
                    bpmMode = 2;
                }
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Rejects names longer than 15 characters after trimming; an empty name passes this check.
     */
    public void onLyricCreate(View view) {
        if (nameInput.getText().toString().trim().length()>15){
            ToastUtil.showText("歌词名称不能超过15个字");
            return;
        }
        int selectedPosition = tagAdapter.getSelectedPosition();
        LyricTagResponse.Tags.TagsDTO tag = tagAdapter.getItem(selectedPosition);
        // The first arrangement tag is the fallback when no name matches, so arrangeTagList must
        // be non-empty, and it is filled only by a successful tag load.
        LyricTagResponse.Tags.TagsDTO arrange = arrangeTagList.get(0);
        for (LyricTagResponse.Tags.TagsDTO tagsDTO : arrangeTagList){
            // The loop has no break, so when two arrangement tags share the style tag's name, the
            // later one is used.
            if (tag.name.equals(tagsDTO.name)){
                arrange = tagsDTO;
            }
        }

        // bpmAdapter.selectedPosition is -1 when no tempo is chosen or the choice was tapped off.
        // The argument after arrange.id is 0 here and 1 in onLyricFillCreate, which is the only
        // difference between the two handlers.
        TemplateRequest request = new TemplateRequest(nameInput.getText().toString().trim(),bpmAdapter.selectedPosition,tag.id,tag.name,arrange.id,0,styleMode,bpmMode);
        createLyric(request);
    }

    /**
     * Same steps as onLyricCreate, but the request carries 1 where onLyricCreate passes 0.
     */
    public void onLyricFillCreate(View view) {
        if (nameInput.getText().toString().trim().length()>15){
            ToastUtil.showText("歌词名称不能超过15个字");
            return;
        }
        int selectedPosition = tagAdapter.getSelectedPosition();
        LyricTagResponse.Tags.TagsDTO tag = tagAdapter.getItem(selectedPosition);
        LyricTagResponse.Tags.TagsDTO arrange = arrangeTagList.get(0);
        for (LyricTagResponse.Tags.TagsDTO tagsDTO : arrangeTagList){
            if (tag.name.equals(tagsDTO.name)){
                arrange = tagsDTO;
            }
        }

        TemplateRequest request = new TemplateRequest(nameInput.getText().toString().trim(),bpmAdapter.selectedPosition,tag.id,tag.name,arrange.id,1,styleMode,bpmMode);
        createLyric(request);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Each callback below dismisses this loading dialog.
        loadingDialog.showLoading();
        JsonObject params = new JsonObject();
        params.addProperty("product", "compose");
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch views.
        RetrofitClient.getApiService().getLyricTags(params).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LyricTagResponse>() {
            @Override
            public void onFailure(ApiError error) {
                contentLayout.setVisibility(View.GONE);
                loadingDialog.dismissLoading();
                // A failed tag load closes the screen, because the create handlers depend on the
                // tag lists.
                finish();
                ToastUtil.showText("获取风格失败，请稍后重试");
            }

            @Override
            public void onSuccess(LyricTagResponse response) {
                contentLayout.setVisibility(View.VISIBLE);
                loadingDialog.dismissLoading();
                // Only the first tag group and the first arrangement group are used, so the
                // response must hold at least one of each, plus a bpm list.
                tagList.addAll(response.tags.get(0).tags);
                arrangeTagList.addAll(response.tagArrange.get(0).tags);
                bpmList.addAll(response.bpm);
                tagAdapter.setList(tagList);
                bpmAdapter.setList(response.bpm);
                // The guide is offered only after a successful load.
                showGuide();
            }
        });
    }

    /**
     * On failure the screen stays open with the same selections, so the user can retry. On success
     * it logs create_lyric with the style tag and user id, then opens the new lyric.
     */
    private void createLyric(TemplateRequest request) {
        loadingDialog.showLoading();
        RetrofitClient.getApiService().createLyric(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onFailure(ApiError error) {
                ToastUtil.showText("创建草稿失败，请重试");
                loadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(Object response) {
                loadingDialog.dismissLoading();
                Params.Builder params = Params.of("tag", request.composeTag);
                params.put("uid", UserCenter.getInstance().getUid());
                Tracker.onEventWithParams("create_lyric", "create lyric", params);
                // The body is typed as Object, so it is serialized to JSON and parsed again to
                // read lid; a body without a lid member throws at the next line.
                String body = GsonUtils.toJson(response);
                JsonObject asJsonObject = new JsonParser().parse(body).getAsJsonObject();
                String lid = asJsonObject.get("lid").getAsString();
                ARouter.getInstance().build("/Post/Classic").withString("", lid).navigation();
                // Finishing here means going back from the opened page does not return to this
                // screen.
                finish();
            }
        });
    }

    /**
     * Single-choice grid of tempo options. selectedPosition is -1 when nothing is chosen, and the
     * selected row is drawn in red, bold type on the selected background.
     */
    private static class BpmAdapter extends BaseQuickAdapter<LyricTagResponse.Bpm, BaseViewHolder> {
        private int selectedPosition = -1;

        public BpmAdapter() {
            super(R.layout.item_tag);
        }

        @Override
        protected void convert(BaseViewHolder holder, LyricTagResponse.Bpm item) {
            TextView tvBpm = holder.getView(R.id.tv_bpm);
            tvBpm.setText(item.name);
            // Both branches set colour, background and typeface, because a recycled holder may
            // still carry the other state.
            if (holder.getAdapterPosition() == selectedPosition) {
                tvBpm.setTextColor(ColorUtils.string2Int("#FF3A39"));
                tvBpm.setBackgroundResource(R.drawable.shap_tag_bpm_select_bg);
                tvBpm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tvBpm.setTextColor(ColorUtils.string2Int("#000000"));
                tvBpm.setBackgroundResource(R.drawable.shap_tag_bpm_bg);
                tvBpm.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the selected item again clears the selection
                    selectedPosition = selectedPosition == holder.getAdapterPosition() ? -1 : holder.getAdapterPosition();
                    // Rebinding every row also clears the highlight on the previously selected
                    // row.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shows the guide only when the lookup for first_tags_app yields false. Tapping the guide's
     * root marks first_tags_app. Tapping tv_i_know swaps the guide for a jump dialog, and the flag
     * is marked only when that dialog's close button is tapped, so the guide returns on a later
     * load until then.
     */
    public void showGuide() {
        boolean guideShown = KvStore.getInstance().getStore().c("first_tags_app", false);

        if (!guideShown) {
            Tracker.onEventWithLabel("guide_style_tag","show");
            final GuideView.GuideViewBuilder builder = new GuideView.GuideViewBuilder(LyricStyleActivity.this);
            builder.attach(LyricStyleActivity.this);

            builder.addLayout(R.layout.guide_view_last_1, new GuideInflater() {
                @Override
                public void onInflate(GuideView guideView, View root) {
                    root.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onEventWithLabel("guide_style_tag_jump","show");
                            DialogBuilder dialog = DialogBuilder.create(LyricStyleActivity.this, R.layout.guide_view_jump_dialog);
                            dialog.setWidth(SizeUtils.dp2px(305));
                            dialog.setOnViewClickListener(new DialogBuilder.DialogClickListener() {
                                @Override
                                public void onClick(View v, DialogBuilder clickedDialog) {
                                    if (v.getId() == R.id.iv_close) {
                                        Tracker.onEventWithLabel("guide_style_tag_jump","dismiss");
                                        clickedDialog.dismiss();
                                        GuideFlags.markGuideShown("is_jump_guide");
                                        GuideFlags.markGuideShown("first_tags_app");
                                    }
                                }
                            }, R.id.iv_close);
                            // Back and outside taps cannot close the dialog; only iv_close does,
                            // which is where both flags get marked.
                            dialog.setCancelable(false);
                            dialog.show();
                            guideView.dismiss();
                        }
                    });
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onEventWithLabel("guide_style_tag", "dismiss");
                            GuideFlags.markGuideShown("first_tags_app");
                            guideView.dismiss();
                        }
                    });
                }
            });
            builder.build().show();
        }
    }
}
