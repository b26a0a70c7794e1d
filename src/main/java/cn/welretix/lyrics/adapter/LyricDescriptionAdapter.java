/*
 * Adapter that renders title and content pairs as timeline rows. Each position's view type comes
 * from TimelineView.a with the position and list size, and convert passes that same type to the
 * row's TimelineView through c.
 */
package cn.welretix.lyrics.adapter;

import cn.welretix.lyrics.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.vipulasri.timelineview.TimelineView;

public class LyricDescriptionAdapter extends BaseQuickAdapter<LyricDescriptionAdapter.DescriptionItem, BaseViewHolder> {

    public LyricDescriptionAdapter() {
        super(R.layout.item_lyric_description);
    }

    @Override
    protected void convert(BaseViewHolder holder, DescriptionItem descriptionItem) {
        holder.setText(R.id.lyric_title, descriptionItem.title);
        holder.setText(R.id.lyric_description, descriptionItem.content);
        ((TimelineView) holder.getView(R.id.lrc_timeline_view)).c(holder.getItemViewType()); //指定默认样式
    }

    @Override
    public int getItemViewType(int position) {
        return TimelineView.a(position, getData().size());
    }

    public static class DescriptionItem {
        public String content;
        public String title;

        /**
         * Arguments come content first, then title.
         */
        public DescriptionItem(String content, String title) {
            this.content = content;
            this.title = title;
        }
    }
}
