/*
 * Fills ExtrasShareActivity's four share fields from the intent extras "action", "title", "url"
 * and the empty-string key. Each field keeps its initial value when there is no extras bundle or
 * its key is missing.
 */
package cn.welretix.lyrics.activitys;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ExtrasShareActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ExtrasShareActivity substitute = (ExtrasShareActivity)target;
    // Each field checks getExtras() for null separately because getString is called on the Bundle.
    // Without extras, all four fields stay at their initializers.
    substitute.shareAction = substitute.getIntent().getExtras() == null ? substitute.shareAction : substitute.getIntent().getExtras().getString("action", substitute.shareAction);
    substitute.shareTitle = substitute.getIntent().getExtras() == null ? substitute.shareTitle : substitute.getIntent().getExtras().getString("title", substitute.shareTitle);
    // shareId is read from the extra stored under the empty-string key, not under a named key.
    substitute.shareId = substitute.getIntent().getExtras() == null ? substitute.shareId : substitute.getIntent().getExtras().getString("", substitute.shareId);
    substitute.shareDataUrl = substitute.getIntent().getExtras() == null ? substitute.shareDataUrl : substitute.getIntent().getExtras().getString("url", substitute.shareDataUrl);
  }
}
