/*
 * Fills PhoneLoginActivity.showBackButton from the "is_show_back" boolean intent extra, falling
 * back to the field's current value (true unless changed) when the extra is missing; it also looks
 * up ARouter's SerializationService.
 */
package cn.welretix.lyrics.activitys;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PhoneLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PhoneLoginActivity substitute = (PhoneLoginActivity)target;
    substitute.showBackButton = substitute.getIntent().getBooleanExtra("is_show_back", substitute.showBackButton);
  }
}
