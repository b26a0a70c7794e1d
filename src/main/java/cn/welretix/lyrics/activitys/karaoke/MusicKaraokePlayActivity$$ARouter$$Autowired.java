/*
 * Copies intent extras into the Autowired fields of MusicKaraokePlayActivity when inject is given
 * that activity. Each field keeps its current value when the intent has no extras bundle or lacks
 * the key.
 */
package cn.welretix.lyrics.activitys.karaoke;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MusicKaraokePlayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MusicKaraokePlayActivity substitute = (MusicKaraokePlayActivity)target;
    // The extra keys do not all match the field names: "pid" fills lyricPid and "tag" fills tag2,
    // while "musicUrl" fills the field of the same name.
    substitute.lyricPid = substitute.getIntent().getExtras() == null ? substitute.lyricPid : substitute.getIntent().getExtras().getString("pid", substitute.lyricPid);
    substitute.coverUrl = substitute.getIntent().getExtras() == null ? substitute.coverUrl : substitute.getIntent().getExtras().getString("", substitute.coverUrl);
    substitute.musicUrl = substitute.getIntent().getExtras() == null ? substitute.musicUrl : substitute.getIntent().getExtras().getString("musicUrl", substitute.musicUrl);
    substitute.tag2 = substitute.getIntent().getExtras() == null ? substitute.tag2 : substitute.getIntent().getExtras().getString("tag", substitute.tag2);
  }
}
