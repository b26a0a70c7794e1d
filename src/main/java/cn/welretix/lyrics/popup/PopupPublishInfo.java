/*
 * Shows a publish-info sheet for a lyric work: its credits, ID, BPM, play count, timestamps, lyric
 * statistics and a list of voices. The constructor rewrites each voice's name from a font id to a
 * display name before the layout is attached. onViewCreated then fills the text views from the
 * same response and hands the renamed voice list to a private list adapter. That adapter turns
 * each voice's key, mode and pitch range into one label. The sheet slides up from its own bottom
 * edge when shown and slides back down when dismissed.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welretix.common.model.LyricFontsResponse;
import cn.welretix.common.model.LyricPublishInfoResponse;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.utli.LyricTextUtils;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopupPublishInfo extends BasePopupWindow {

  private LyricPublishInfoResponse publishInfo;
  private List<LyricPublishInfoResponse.InfoVoiceDTO> voices;

  public PopupPublishInfo(Context context, LyricPublishInfoResponse publishInfo) {
    super(context);
    this.publishInfo = publishInfo;
    // The list is the response's own list, so the renaming below also changes the caller's object.
    this.voices = publishInfo.infoVoice;

    // Replace each voice's font id with the font's display name
    for (LyricPublishInfoResponse.InfoVoiceDTO voice : voices) {
      // Ids are compared case-insensitively, and the first matching font wins. A voice with no
      // matching font keeps its original name.
      for (LyricFontsResponse lyricFontsResponse : publishInfo.info.xiaobingFonts) {
        if (lyricFontsResponse.id.toLowerCase().equals(voice.name.toLowerCase())) {
          voice.name = lyricFontsResponse.name;
          break;
        }
      }
    }
    // The fields and the renamed voices are set before the layout is attached, so the view setup
    // reads finished data.
    setContentView(R.layout.popup_publish_info);
  }

  @Override
  public void onViewCreated(View contentView) {
    ((TextView) findViewById(R.id.tv_compose)).setText(TextUtils.isEmpty(publishInfo.info.composeTagName) ? "" : publishInfo.info.composeTagName);
    ((TextView) findViewById(R.id.tv_compose)).setVisibility(TextUtils.isEmpty(publishInfo.info.composeTagName) ? View.GONE : View.VISIBLE);
    // Names are joined with a full-width comma, and the trailing one is cut off. For example,
    // ["A","B"] builds "A，B，" and shows "A，B". An empty list shows "", and the size check also
    // keeps subSequence from getting an end index of -1.
    if (publishInfo.info.arrangeTagNames != null) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < publishInfo.info.arrangeTagNames.size(); i++) {
        sb.append(publishInfo.info.arrangeTagNames.get(i)).append("，");
      }
      ((TextView) findViewById(R.id.tv_arrange)).setText(publishInfo.info.arrangeTagNames!=null && publishInfo.info.arrangeTagNames.size()!=0 ?sb.subSequence(0, sb.toString().length() - 1) : "");
    } else {
      ((TextView) findViewById(R.id.tv_arrange)).setText("");
    }

    ((TextView) findViewById(R.id.tv_music_id)).setText(publishInfo.info.getLid().substring(0, 8));
    ((TextView) findViewById(R.id.tv_bpm)).setText(publishInfo.info.bpm + "");
    ((TextView) findViewById(R.id.tv_play)).setText(publishInfo.info.playSize+"");
    ((TextView) findViewById(R.id.tv_voice)).setText(TimeUtils.millis2String(publishInfo.info.getCreateAt()));
    ((TextView) findViewById(R.id.tv_modify)).setText(TimeUtils.millis2String(publishInfo.info.startCreateAt == 0 ? publishInfo.info.getCreateAt() : publishInfo.info.startCreateAt));
    ((TextView) findViewById(R.id.tv_words)).setText("总字数：" + LyricTextUtils.concatLyrics(publishInfo.info.getLyricMode().getParagraphArr()).length());
    ((TextView) findViewById(R.id.tv_seqs)).setText("总句数：" + LyricTextUtils.countSeqArr(publishInfo.info.getLyricMode().getParagraphArr()));
    ((TextView) findViewById(R.id.tv_structure)).setText("句式结构：" + publishInfo.info.sentencePattern);

    // Copies the untruncated work ID to the clipboard and confirms it with a toast.
    setViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClipboardUtils.copyText(publishInfo.info.getLid());
        ToastUtil.showText("作品ID复制成功");
      }
    },findViewById(R.id.iv_copy));

    RecyclerView rvVoice = findViewById(R.id.rv_voice);
    BaseQuickAdapter<LyricPublishInfoResponse.InfoVoiceDTO, BaseViewHolder> adapter= new VoiceAdapter();
    rvVoice.setAdapter(adapter);
    // The adapter is attached first and then given the voice list, which already holds the display
    // names set in the constructor.
    adapter.setNewInstance(voices);
  }

  @Override
  protected Animation onCreateShowAnimation() {
    // The Y offset goes from 1.0 of the view's own height to 0, so the sheet rises from just below
    // its resting place over 200 ms.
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
    // The reverse of the show animation: the Y offset goes from 0 to a full own height, dropping
    // the sheet out over 200 ms.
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

  private static class VoiceAdapter extends BaseQuickAdapter<LyricPublishInfoResponse.InfoVoiceDTO, BaseViewHolder> {

    public VoiceAdapter() {
      super(R.layout.item_publish_info_voice);
    }


    @Override
    protected void convert(BaseViewHolder holder, LyricPublishInfoResponse.InfoVoiceDTO item) {
      // Only "minor" gives the minor-key suffix. An empty, "major" or any other mode gives the
      // major one. For example, key "C", mode "minor" and range ["C3","G4"] give "C小调，C3-G4".
      String note = item.key;
      if (TextUtils.isEmpty(item.keyMode)){
          note +="大调";
      }else if("major".equals(item.keyMode)){
          note +="大调";
      }else if("minor".equals(item.keyMode)){
          note +="小调";
      }else
        note +="大调";
      if (item.pitchRange!=null){
        note +=("，"+String.join("-", item.pitchRange));
      }
      holder.setText(R.id.tv_name, item.name)
              .setText(R.id.tv_voice, note);
    }
  }
}
