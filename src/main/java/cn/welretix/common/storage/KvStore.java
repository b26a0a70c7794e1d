/*
 * Wraps a single MMKV store behind a lazily created singleton and keeps arbitrary objects as JSON
 * strings under string keys.
 */
package cn.welretix.common.storage;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.mmkv.MMKV;

public class KvStore {

    /**
     * The field is static but is set only in the private constructor, which the holder class runs
     * once on the first getInstance call.
     */
    private static MMKV store;

    private KvStore() {
        store = MMKV.i();
    }


    private static class SingletonHolder {
        private static final KvStore instance = new KvStore();
    }

    public static KvStore getInstance() {
        return SingletonHolder.instance;
    }

    public void removeValue(String key) {
        store.remove(key);
    }

    public MMKV getStore() {
        return store;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = store.f(key, null);
        // A null or empty value returns null instead of being parsed.
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.fromJson(json, clazz);
        }
        return null;
    }

    public void putObject(String key, Object object) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(object);
        // Any old value under the key is removed before the new JSON is written.
        store.remove(key);
        store.l(key, json);
    }
}
