package cn.welretix.lyrics.activitys;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills lyricId from the route extra that carries the lyric id.
 */
public class ClassicActivity$$ARouter$$Autowired implements ISyringe {
private SerializationService serializationService;

@Override
public void inject(Object target) {
serializationService = ARouter.getInstance().navigation(SerializationService.class);
ClassicActivity substitute = (ClassicActivity)target;
// With no extras or no such key, lyricId keeps its current value.
substitute.lyricId = substitute.getIntent().getExtras() == null ? substitute.lyricId : substitute.getIntent().getExtras().getString("", substitute.lyricId);
}
}
