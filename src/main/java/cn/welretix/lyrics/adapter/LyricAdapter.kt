/*
 * Binds lyric list items to rows showing the date, a character count, a title and a cover image.
 * Rows come from LyricItemsResponse objects. LoadMoreModule adds paged loading to the adapter.
 * Each row's click goes through LyricItemClickListener, which checks the item's type. Lyrics of
 * other types are logged to Tracker with their lid and the user's uid, then opened through the
 * "/Post/Classic" route.
 */
package cn.welretix.lyrics.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import cn.welretix.common.UserCenter
import cn.welretix.common.model.LyricItemsResponse
import cn.welretix.common.util.ToastUtil
import cn.welretix.lyrics.R
import cn.welretix.lyrics.track.Params
import cn.welretix.lyrics.track.Tracker
import cn.welretix.lyrics.utli.LyricStorage
import cn.welretix.lyrics.utli.LyricTextUtils
import cn.welretix.lyrics.utli.SafeClickListener
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LyricAdapter
/**
 * Default arguments let Java callers build the adapter with no argument and get the
 * item_lyrics_list layout.
 */
@JvmOverloads constructor(layoutResId: Int = R.layout.item_lyrics_list) :
    BaseQuickAdapter<LyricItemsResponse, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LyricItemsResponse) {
        // createAt is in milliseconds and is shown as "yyyy/MM/dd HH:mm". The count is the length
        // of the text concatLyrics returns, so 120 characters shows "120字". A null or empty title
        // shows "未命名".
        holder.setText(R.id.mTvDate, TimeUtils.millis2String(item.createAt, "yyyy/MM/dd HH:mm")).setText(
            R.id.word_count,
            "${LyricTextUtils.concatLyrics(item.lyricMode.paragraphArr).length}字"
        ).setText(R.id.title, if (item.lyricTitle.isNullOrEmpty()) "未命名" else item.lyricTitle).run {
            // With no tag title, the image is a cover chosen from the lyric id. The same id-based
            // cover is also passed to the request chain, so each lyric keeps one cover across
            // rebinds.
            Glide.with(context)
                .load(if (TextUtils.isEmpty(item.tagTitle)) LyricStorage.pickTagCover(item.lid) else LyricStorage.tagImagePath(item.tagTitle))
                .error(LyricStorage.pickTagCover(item.lid)).centerCrop()
                .into(holder.getView<ImageView>(R.id.mImg))
        }
        // A new listener is attached on every bind and holds that row's item, so a recycled view
        // always opens the lyric it currently shows.
        holder.itemView.setOnClickListener(LyricItemClickListener(item))
    }


    internal class LyricItemClickListener(private val item: LyricItemsResponse) : SafeClickListener() {
        override fun onSafeClick(view: View?) {
            // An empty type or the type "free" gets the same not-yet-available toast and stops
            // there. Any other type, for example "vip", goes on to tracking and navigation.
            if (item.type.isEmpty()) {
                ToastUtil.showText("此功能待开发...")
                return
            } else if (item.type == "free") {
                ToastUtil.showText("此功能待开发...")
                return
            }

            //打点
            Tracker.onEventWithParams("open_lyric", "open lyric", Params.of("lid", item.lid).apply { put("uid", UserCenter.getInstance().uid) })
            // The lyric id travels as an extra of the route.
            ARouter.getInstance().build("/Post/Classic").withString("", item.lid).navigation()
        }
    }
}
