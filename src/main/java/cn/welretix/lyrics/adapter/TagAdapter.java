/*
 * Tag chip adapter with single selection. convert styles a chip red, bold and on tag_red_bg when
 * its position equals selectedPosition, and black, normal and on tag_bg otherwise. A tap restyles
 * the old and new chips directly on their views instead of rebinding, then stores the new
 * position, which getSelectedPosition exposes.
 */
package cn.welretix.lyrics.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import cn.welretix.common.model.LyricTagResponse;
import cn.welretix.lyrics.R;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class TagAdapter extends BaseQuickAdapter<LyricTagResponse.Tags.TagsDTO, BaseViewHolder> {

    /**
     * Starts at 0, so the first tag is drawn selected before any tap.
     */
    private int selectedPosition = 0;

    public TagAdapter() {
        super(R.layout.item_tag_name);
    }

    @Override
    protected void convert(BaseViewHolder holder, LyricTagResponse.Tags.TagsDTO tagsDTO) {
        TextView textView = holder.getView(R.id.name);
        textView.setText(tagsDTO.name);
        // Rebinding uses this same check, so recycled chips pick up the right style.
        if (holder.getAdapterPosition() == selectedPosition) {
            textView.setTextColor(ColorUtils.string2Int("#FF3A39"));
            textView.setBackgroundResource(R.drawable.tag_red_bg);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            textView.setTextColor(ColorUtils.string2Int("#000000"));
            textView.setBackgroundResource(R.drawable.tag_bg);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two affected chips change; no rebind is requested.
                TextView textView = (TextView) getViewByPosition(selectedPosition, R.id.name);
                // the previously selected item may be scrolled out of view
                if (textView != null) {
                    textView.setTextColor(ColorUtils.string2Int("#000000"));
                    textView.setBackgroundResource(R.drawable.tag_bg);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // The position is read at tap time, so it is current even if rows moved after
                // binding.
                selectedPosition = holder.getAdapterPosition();
                textView = (TextView) getViewByPosition(selectedPosition, R.id.name);
                textView.setTextColor(ColorUtils.string2Int("#FF3A39"));
                textView.setBackgroundResource(R.drawable.tag_red_bg);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
