/*
 * Injects FeedBackActivity's routed extras: lyricId and lyricTitle are read from the intent's
 * extras bundle. If the intent has no extras at all, both fields keep whatever values they already
 * hold.
 */
package cn.welretix.lyrics.activitys

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FeedBackActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as FeedBackActivity
        // getString's second argument is the fallback, so an absent key leaves lyricId as it
        // was.
        substitute.lyricId = (if (substitute.intent.extras == null) substitute.lyricId else substitute.intent.extras!!.getString("", substitute.lyricId))
        // The title is read under the key "lyricTitle". FeedBackActivity only displays it and
        // never sends it to the server.
        substitute.lyricTitle = (if (substitute.intent.extras == null) substitute.lyricTitle else substitute.intent.extras!!.getString("lyricTitle", substitute.lyricTitle))
    }
}
