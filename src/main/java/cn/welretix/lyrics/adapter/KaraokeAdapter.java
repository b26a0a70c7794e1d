/*
 * Adapter with load-more support for karaoke rows: each row shows its creation time, artwork and
 * title, and a tap opens the /Post/MusicPlay/karaoke/play route with the row's pid, lid, singUrl
 * as musicUrl and tagTitle as tag.
 */
package cn.welretix.lyrics.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.welretix.common.model.KaraokeListResponse;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.utli.LyricStorage;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class KaraokeAdapter extends BaseQuickAdapter<KaraokeListResponse.ItemsDTO, BaseViewHolder>
        implements com.chad.library.adapter.base.module.LoadMoreModule {

    public KaraokeAdapter() {
        super(R.layout.item_karaoke_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, KaraokeListResponse.ItemsDTO response) {
        // createAt is treated as epoch milliseconds and shown in the yyyy/MM/dd HH:mm pattern.
        holder.setText(R.id.lrc_size, TimeUtils.millis2String(response.createAt, "yyyy/MM/dd HH:mm"));
        // With no tag title, the artwork falls back to a cover picked from lid. Otherwise the
        // tag's image path is loaded.
        RequestBuilder<?> requestBuilder = com.bumptech.glide.Glide.with(getContext()).load(TextUtils.isEmpty(response.tagTitle) ? LyricStorage.pickTagCover(response.lid) : LyricStorage.tagImagePath(response.tagTitle))
                .error(LyricStorage.pickTagBg(response.lid));
        // A failed load shows LyricStorage.pickTagBg(lid), not the pickTagCover fallback.
        requestBuilder.centerInside().into((android.widget.ImageView) holder.getView(R.id.lrc_bg));
        // A null or empty title shows "未命名".
        holder.setText(R.id.lrc_name, TextUtils.isEmpty(response.title) ? "未命名" : response.title);
        // The listener captures this row's response, so each rebind replaces it with the new
        // item's values.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/Post/MusicPlay/karaoke/play")
                        .withString("pid", response.pid)
                        .withString("", response.lid)
                        .withString("musicUrl", response.singUrl)
                        .withString("tag", response.tagTitle)
                        .navigation();
            }
        });
    }
}
