/*
 * Shows a "more" action sheet for a published lyric. It has the logged-in user's avatar and name,
 * the work title and lyric statistics, and rows that hand each action back to the caller through
 * MoreListener. Each row's handler dismisses the sheet before calling the listener. The export row
 * is shown only when the user carries the is_lyric_export flag. The sheet uses the same 200 ms
 * slide-up and slide-down animations as the info sheet.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.utli.LyricTextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import razerdp.basepopup.BasePopupWindow;

public class PopupPublishMore extends BasePopupWindow {

  private LyricPublishInfoResponse publishInfo;
  private MoreListener listener;

  /**
   * Callbacks for the rows in this sheet. The caller supplies them in the constructor, and they
   * run after the sheet has started dismissing.
   */
  public interface MoreListener {
    void shareWork();

    void openFeedback();

    void editLyric();

    void exportLyric();

    void showInfo();

    void deleteLyric();
  }

  public PopupPublishMore(Context context, MoreListener listener, LyricPublishInfoResponse publishInfo) {
    super(context);
    this.listener = listener;
    this.publishInfo = publishInfo;
    setContentView(R.layout.popup_publish_more);
  }

  @Override
  public void onViewCreated(View contentView) {
    // The user-info row calls shareWork. The same dismiss-then-call pattern follows for export,
    // edit, info (bound to ll_share), delete, and feedback (bound to ll_copy_id).
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.shareWork();
      }
    }, findViewById(R.id.ll_user_info));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.exportLyric();
      }
    }, findViewById(R.id.ll_export));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.editLyric();
      }
    }, findViewById(R.id.ll_edit));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.showInfo();
      }
    }, findViewById(R.id.ll_share));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.deleteLyric();
      }
    }, findViewById(R.id.ll_delete));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.openFeedback();
      }
    }, findViewById(R.id.ll_copy_id));
    // Re-reads the current login user from UserCenter each time the view is built, so the avatar
    // and name show the latest refreshed account.
    LoginResponse response = UserCenter.getInstance().refreshLoginUser();
    // The default avatar drawable is shown until Glide has loaded the user's avatar URL.
    RequestBuilder<Drawable> mRequest = Glide.with(getContext())
            .load(response.getAvatarUrl())
            .placeholder(R.drawable.default_avatar);
    mRequest.into((ImageView) findViewById(R.id.avatar));
    ((TextView) findViewById(R.id.tv_name)).setText(response.getName());

    ((TextView) findViewById(R.id.tv_title)).setText(publishInfo.info.lyricTitle);

    ((TextView) findViewById(R.id.tv_words)).setText("总字数：" + LyricTextUtils.concatLyrics(publishInfo.info.getLyricMode().getParagraphArr()).length());
    ((TextView) findViewById(R.id.tv_seqs)).setText("总句数：" + LyricTextUtils.countSeqArr(publishInfo.info.getLyricMode().getParagraphArr()));
    ((TextView) findViewById(R.id.tv_structure)).setText("句式结构：" + publishInfo.info.sentencePattern);

    // The export row is hidden with GONE rather than INVISIBLE, so it takes no space when the user
    // lacks the is_lyric_export flag.
    boolean hasExport = UserCenter.getInstance().hasFlag("is_lyric_export");
    findViewById(R.id.ll_export).setVisibility(hasExport?View.VISIBLE:View.GONE);

  }

  @Override
  protected Animation onCreateShowAnimation() {
    // Slides in from one full own height below over 200 ms. The dismiss animation reverses this.
    TranslateAnimation animation  = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0F,
            Animation.RELATIVE_TO_SELF,
            0.0F,
            Animation.RELATIVE_TO_SELF,
            1.0F,
            Animation.RELATIVE_TO_SELF,
            0.0F
    );
    animation.setDuration(200);
    return animation;
  }

  @Override
  protected Animation onCreateDismissAnimation() {
    TranslateAnimation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0.0F,
            Animation.RELATIVE_TO_SELF,
            0.0F, Animation.RELATIVE_TO_SELF,
            0.0F,
            Animation.RELATIVE_TO_SELF,
            1.0F
    );
    animation.setDuration(200);
    return animation;
  }
}
