package cn.welretix.lyrics.activitys;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Injector for DeepMusicActivity that copies the share id extra into songId.
 */
public class DeepMusicActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeepMusicActivity substitute = (DeepMusicActivity)target;
    // With no extras, or no such key, songId keeps its current value.
    substitute.songId = substitute.getIntent().getExtras() == null ? substitute.songId : substitute.getIntent().getExtras().getString("", substitute.songId);
  }
}
