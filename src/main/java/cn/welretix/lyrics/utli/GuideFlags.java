package cn.welretix.lyrics.utli;

import cn.welretix.common.storage.KvStore;

public class GuideFlags {

    /**
     * 检查引导是否已显示
     *
     * @param key 要检查的键（"is_jump_guide" 为 true 时同样返回 true）
     * @return 是否已显示引导
     */
    public static boolean isGuideShown(String key) {
        // A true "is_jump_guide" counts every guide as shown, whatever the key; unset values read
        // as false.
        return KvStore.getInstance().getStore().readBoolean("is_jump_guide", false)
                || KvStore.getInstance().getStore().readBoolean(key, false);
    }

    /**
     * 标记引导已显示
     *
     * @param key 要标记的键
     */
    public static void markGuideShown(String key) {
        KvStore.getInstance().getStore().writeBoolean(key, true);
    }
}
