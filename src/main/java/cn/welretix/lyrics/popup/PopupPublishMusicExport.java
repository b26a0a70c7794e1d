/*
 * Collects audio export options in a bottom sheet and passes them to an ExportListener as one
 * ExportRequest. The listener on the format radio group keeps the chosen format in a field that
 * starts as "wav". The export button reads the checkboxes and the seek bar when it is pressed. It
 * refuses to continue unless at least one of the accompaniment and track parts is selected. Cancel
 * only dismisses the sheet, and the sheet slides in and out over 300 ms.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import cn.welretix.common.model.request.ExportRequest;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;

import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

import razerdp.basepopup.BasePopupWindow;

public class PopupPublishMusicExport extends BasePopupWindow {

  private CheckBox optionCheck, arrangeCheck, tracksCheck;
  private RadioGroup formatGroup;
  private Button cancelButton;
  private Button exportButton;
  /**
   * Holds whichever format radio was last checked. Other checked ids leave it unchanged, so it
   * stays "wav" until the mp3 radio is picked.
   */
  private String format = "wav";
  private BubbleSeekBar seekBar;
  private ExportListener listener;

  public interface ExportListener {
    void onExport(ExportRequest request);
  }

  public PopupPublishMusicExport(Context context, ExportListener listener) {
    super(context);
    this.listener = listener;
    setContentView(R.layout.popup_publish_music_export);
  }

  @Override
  public void onViewCreated(View contentView) {
    super.onViewCreated(contentView);
    // Views are looked up once here and kept in fields, because the export click reads their state
    // later.
    optionCheck = contentView.findViewById(R.id.cb_option);
    arrangeCheck = contentView.findViewById(R.id.cb_arrange);
    tracksCheck = contentView.findViewById(R.id.cb_tracks);
    formatGroup = contentView.findViewById(R.id.sg_format);
    cancelButton = contentView.findViewById(R.id.btn_cancel);
    exportButton = contentView.findViewById(R.id.btn_export);
    seekBar = contentView.findViewById(R.id.bsb);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_wav) {
          format = "wav";
        } else if (checkedId == R.id.rb_mp3) {
          format = "mp3";
        }
      }
    });
    exportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean arrange = arrangeCheck.isChecked();
        boolean tracks = tracksCheck.isChecked();
        // Shows a toast and keeps the sheet open if neither the arrange box nor the tracks box is
        // checked, so a request never has an empty type list.
        if (!arrange && !tracks) {
          ToastUtil.showText("伴奏和分轨至少选择一个");
          return;
        }
        // Parts of the work to export
        ArrayList<String> typeList = new ArrayList<String>() {{
          // The list is built in a fixed order, "arrange" first and then "tracks". Both checked
          // gives ["arrange","tracks"].
          if (arrange)
            add("arrange");
          if (tracks)
            add("tracks");
        }};

        boolean benpei = optionCheck.isChecked();
        // Everything is read at click time, so the request reflects the controls' state at that
        // moment.
        ExportRequest request = new ExportRequest(format, typeList, benpei, seekBar.I());
        listener.onExport(request);
        // The listener gets the request before the sheet is dismissed.
        dismiss();
      }
    });
  }

  @Override
  protected Animation onCreateShowAnimation() {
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
    animation.setDuration(300);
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
    animation.setDuration(300);
    return animation;
  }
}
