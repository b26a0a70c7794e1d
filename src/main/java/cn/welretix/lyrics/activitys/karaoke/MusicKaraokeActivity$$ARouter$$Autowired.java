/*
 * Copies values from the launching Intent into a MusicKaraokeActivity's routed fields when inject
 * is called. The two strings come from the extras Bundle, and lyricPublishInfo is read as a
 * Parcelable extra.
 */
package cn.welretix.lyrics.activitys.karaoke;

import cn.welretix.common.model.LyricPublishInfoResponse;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MusicKaraokeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MusicKaraokeActivity substitute = (MusicKaraokeActivity)target;
    // If the Intent has no extras or lacks the key, the field keeps its current value, because
    // that value is the Bundle default.
    substitute.packageId = substitute.getIntent().getExtras() == null ? substitute.packageId : substitute.getIntent().getExtras().getString("pid", substitute.packageId);
    substitute.lyricId = substitute.getIntent().getExtras() == null ? substitute.lyricId : substitute.getIntent().getExtras().getString("", substitute.lyricId);
    // With no fallback, a missing "lyricPublishInfo" extra leaves the field null.
    substitute.lyricPublishInfo = substitute.getIntent().getParcelableExtra("lyricPublishInfo");
  }
}
