/*
 * Copies the "url" intent extra into PrivacyActivity.url, the key both about-screen routes set.
 * With no extras bundle, or no such key, the field keeps its current value.
 */
package cn.welretix.lyrics.activitys

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PrivacyActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as PrivacyActivity
        substitute.url = (if (substitute.intent.extras == null) substitute.url else substitute.intent.extras!!.getString("url", substitute.url))
    }
}
