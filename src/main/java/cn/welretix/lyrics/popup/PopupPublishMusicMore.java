/*
 * Shows a small menu for a published music work with edit, share-link and export items. Each item
 * calls the matching MusicMoreListener method and then dismisses the menu. The export item is
 * hidden unless the user has the is_lyric_export flag.
 */
package cn.welretix.lyrics.popup;

import android.view.View;

import cn.welretix.common.UserCenter;
import cn.welretix.lyrics.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupPublishMusicMore extends BasePopupWindow {

  private MusicMoreListener listener;

  public interface MusicMoreListener {
    void onEdit();

    void onShareLink();

    void onExport();
  }

  protected PopupPublishMusicMore() {
    super(null, 0, 0, 0);
  }


  @Override
  public void onViewCreated(View contentView) {
    super.onViewCreated(contentView);
    // Here the listener is called before dismiss, the reverse of the order used in the lyric
    // "more" sheet.
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onEdit();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_edit));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShareLink();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_share_link));
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onExport();
        dismiss();
      }
    }, contentView.findViewById(R.id.item_export));

    boolean hasExport = UserCenter.getInstance().hasFlag("is_lyric_export");
    contentView.findViewById(R.id.item_export).setVisibility(hasExport?View.VISIBLE:View.GONE);

  }
}
