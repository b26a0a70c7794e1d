/*
 * Adapter with load-more support for published lyric rows showing duration, artwork and title. A
 * debounced tap first asks for a permission through the hjq permissions builder. Its b callback
 * logs an open_publish event with pid and uid and opens /Post/MusicPlay/publish with the row's
 * pid, lid and both titles. Its a callback only shows a toast and, when never is true, also passes
 * the refused permissions to i.h.
 */
package cn.welretix.lyrics.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LyricPublishResponse;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.track.Params;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.LyricFormatter;
import cn.welretix.lyrics.utli.LyricStorage;

import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.i;

import java.util.List;

public class LyricPublishAdapter extends BaseQuickAdapter<LyricPublishResponse, BaseViewHolder>
        implements com.chad.library.adapter.base.module.LoadMoreModule {

    public LyricPublishAdapter() {
        super(R.layout.item_lyric_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, LyricPublishResponse response) {
        // The lrc_size label shows the duration formatted by LyricFormatter.
        holder.setText(R.id.lrc_size, LyricFormatter.formatDuration(response.getDuration()));
        // With no tag title, the artwork falls back to a cover picked from lid. Otherwise the
        // tag's image path is loaded.
        RequestBuilder<?> requestBuilder = com.bumptech.glide.Glide.with(getContext()).load(TextUtils.isEmpty(response.tagTitle) ? LyricStorage.pickTagCover(response.getLid()) : LyricStorage.tagImagePath(response.tagTitle))
                .error(LyricStorage.pickTagBg(response.getLid()));
        requestBuilder.centerInside().into((android.widget.ImageView) holder.getView(R.id.lrc_bg));
        String title = response.lyricTitle;
        holder.setText(R.id.lrc_name, TextUtils.isEmpty(title) ? "未命名" : title);
        // ClickUtils' debouncing listener drops rapid repeat taps, so one burst starts one
        // permission request.
        holder.itemView.setOnClickListener(new com.blankj.utilcode.util.ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                i request = i.i(getContext());
                request.d(com.hjq.permissions.e_2.a.a);
                request.e(new com.hjq.permissions.d_2() {
                    @Override
                    public void a(List<String> permissions, boolean never) {
                        // The never flag picks between two toasts; the storage-failure text shows
                        // when never is false.
                        if (never) {
                            ToastUtil.showText("权限被永久拒绝，请手动授权设置");
                            i.h(getContext(), permissions);
                        } else {
                            ToastUtil.showText("获取存储权限失败");
                        }
                    }

                    @Override
                    public void b(List<String> permissions, boolean all) {
                        // Params collects pid, then uid; the event id and label are both
                        // open_publish.
                        Params.Builder builder = Params.of("pid", response.getPid());
                        builder.put("uid", UserCenter.getInstance().getUid());
                        Tracker.onEventWithParams("open_publish", "open_publish", builder);
                        // Navigation happens only inside this callback, after the event is logged.
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/Post/MusicPlay/publish")
                                .withString("pid", response.getPid())
                                .withString("", response.getLid())
                                .withString("lyricTitle", response.lyricTitle)
                                .withString("tagTitle", response.tagTitle)
                                .navigation();
                    }
                });
            }
        });
    }
}
