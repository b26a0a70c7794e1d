/*
 * Bottom popup that previews a title and a body of content. P() shows the trimmed title, or 未命名
 * when it is blank. It shows either an empty-state image or the content rendered from HTML,
 * depending on whether the trimmed content is blank. C() slides in from below over 300 ms and y()
 * slides out downward over 200 ms.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welretix.lyrics.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupMusicContextPreview extends BasePopupWindow {

    /**
     * title and content must be non-null, because P() calls trim() on both.
     */
    private String title;
    private String content;

    public PopupMusicContextPreview(Context context,String title,String content) {
        super(context);
        this.title = title;
        this.content = content;
        T(R.layout.popup_music_context_preview);
    }

    @Override
    protected Animation C() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        return animation;
    }

    @Override
    protected Animation y() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void P(View view) {
        super.P(view);
        TextView titleText = view.findViewById(R.id.title);
        ImageView emptyView = view.findViewById(R.id.empty);
        TextView contentText = view.findViewById(R.id.content);

        // A title of only whitespace counts as blank: "  " shows 未命名, while " A " shows "A".
        titleText.setText(TextUtils.isEmpty(title.trim()) ? "未命名" : title.trim());
        // These two visibilities are always opposite, so exactly one of the image and the text is
        // shown.
        emptyView.setVisibility(TextUtils.isEmpty(content.trim())?View.VISIBLE:View.GONE);
        contentText.setVisibility(TextUtils.isEmpty(content.trim())?View.GONE:View.VISIBLE);
        // Set even when hidden. The untrimmed content is parsed as HTML, so tags render and
        // entities decode, e.g. "&lt;" shows "<".
        contentText.setText(Html.fromHtml(content));
    }

}
