/*
 * Fills the route-declared fields of MusicKaraokePushActivity from the launching intent when the
 * router injects it. Three string fields come from the extras bundle with their current values as
 * fallbacks, and the publish info is read as a parcelable extra.
 */
package cn.welretix.lyrics.activitys.karaoke;

import cn.welretix.common.model.LyricPublishInfoResponse;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * 自动注入
 */
public class MusicKaraokePushActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MusicKaraokePushActivity substitute = (MusicKaraokePushActivity) target;
        // With no extras bundle the field keeps its current value; otherwise getString's default
        // also keeps it when the key is absent, so a missing extra never clears a preset value.
        substitute.pid = substitute.getIntent().getExtras() == null ? substitute.pid : substitute.getIntent().getExtras().getString("pid", substitute.pid);
        substitute.lyricId = substitute.getIntent().getExtras() == null ? substitute.lyricId : substitute.getIntent().getExtras().getString("", substitute.lyricId);
        substitute.songPath = substitute.getIntent().getExtras() == null ? substitute.songPath : substitute.getIntent().getExtras().getString("path", substitute.songPath);
        substitute.publishInfo = substitute.getIntent().getParcelableExtra("lyricPublishInfo");
    }
}
