/*
 * Shows a share sheet for a music work with WeChat, Moments, QQ, Weibo and copy-link items. Each
 * item calls the matching ShareListener method and then dismisses the sheet. The sheet slides in
 * from its own bottom edge and back out over 200 ms.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.welretix.lyrics.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupPublishMusicShare extends BasePopupWindow {

  private ShareListener listener;

  public interface ShareListener {
    void onShareWechat();

    void onShareMoments();

    void onShareQq();

    void onShareWeibo();

    void onCopyLink();
  }

  /**
   * The listener must be stored before the layout is attached, because every item's click handler
   * calls it.
   */
  public PopupPublishMusicShare(Context context, ShareListener listener) {
    super(context);
    this.listener = listener;
    setContentView(R.layout.popup_publish_music_share);
  }

  @Override
  public void onViewCreated(View contentView) {
    super.onViewCreated(contentView);
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShareWechat();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_wechat));
    // The item_friends view is bound to the Moments share.
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShareMoments();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_friends));
    // The item_link view copies the share link rather than opening a share target.
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCopyLink();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_link));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShareWeibo();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_weibo));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShareQq();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_qq));
  }

  @Override
  protected Animation onCreateShowAnimation() {
    // The Y offset goes from 1.0 to 0 of the sheet's own height. The dismiss animation runs the
    // same path in reverse.
    TranslateAnimation animation = new TranslateAnimation(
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
