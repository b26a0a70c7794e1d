/*
 * Copies the launching Intent's extras into the @Autowired fields of the ClassicMusicActivity
 * passed to inject. String fields are read from the extras Bundle and keep their current values
 * when there are no extras or the key is missing. The int field uses getIntExtra with its current
 * value as the default.
 */
package cn.welretix.lyrics.activitys;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ClassicMusicActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ClassicMusicActivity substitute = (ClassicMusicActivity)target;
        substitute.lyricTitle = substitute.getIntent().getExtras() == null ? substitute.lyricTitle : substitute.getIntent().getExtras().getString("lyricTitle", substitute.lyricTitle);
        substitute.musicId = substitute.getIntent().getExtras() == null ? substitute.musicId : substitute.getIntent().getExtras().getString("", substitute.musicId);
        // Serializable extras have no default, so a missing key sets the list to null and replaces
        // any earlier value. paragraphs is read from the key paragraphPagerArrList, not from its
        // field name.
        substitute.arrangeTagNames = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("arrangeTagNames");
        substitute.tagTitle = substitute.getIntent().getExtras() == null ? substitute.tagTitle : substitute.getIntent().getExtras().getString("tagTitle", substitute.tagTitle);
        substitute.paragraphType = substitute.getIntent().getIntExtra("", substitute.paragraphType);
        substitute.paragraphs = (java.util.ArrayList<cn.welretix.common.model.LyricParagraphArrBean>) substitute.getIntent().getSerializableExtra("paragraphPagerArrList");
    }
}
