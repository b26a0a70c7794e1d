/*
 * Copies intent extras into an ExtrasLoginActivity through ARouter's injection hook: the "action"
 * string goes into loginAction and the "isBind" boolean into isBind, and each field keeps its
 * initial value when its extra is absent.
 */
package cn.welretix.lyrics.activitys;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ExtrasLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ExtrasLoginActivity substitute = (ExtrasLoginActivity)target;
    // The null check on getExtras() is needed because getString is called on the Bundle itself.
    // Without an extras bundle, loginAction keeps its initializer.
    substitute.loginAction = substitute.getIntent().getExtras() == null ? substitute.loginAction : substitute.getIntent().getExtras().getString("action", substitute.loginAction);
    substitute.isBind = substitute.getIntent().getBooleanExtra("isBind", substitute.isBind);
  }
}
