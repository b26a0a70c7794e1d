/*
 * Gives access to the logged-in user, stored in KvStore under the key login_user. init must be
 * called exactly once before getInstance; calling init twice or getInstance first throws a
 * RuntimeException. Every getter re-reads the stored LoginResponse through refreshLoginUser rather
 * than trusting the cached field, so a saveLoginUser shows up on the next read. With no stored
 * user, the getters return an empty string or false.
 */
package cn.welretix.common;

import android.text.TextUtils;

import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.storage.KvStore;

import java.util.Map;

public final class UserCenter {
    private static UserCenter instance;

    public static synchronized UserCenter getInstance() {
        if (instance == null) {
            throw new RuntimeException("call UserCenter.init() to init UserCenter instance before first all getInstance()");
        }
        return instance;
    }

    public static synchronized UserCenter init() {
        if (instance != null) {
            throw new RuntimeException("duplicated call UserCenter.init()");
        }
        instance = new UserCenter();
        return instance;
    }

    private UserCenter() {
        loginUser = KvStore.getInstance().getObject("login_user", LoginResponse.class);
    }

    private LoginResponse loginUser;

    public boolean hasFlag(String flagName) {
        LoginResponse user = refreshLoginUser();
        if (user == null) {
            return false;
        }
        Map<String, Boolean> flags = user.getFlags();
        if (flags == null) {
            return false;
        }
        // Both the key and a true value are required, so a flag that is absent counts as false.
        return flags.containsKey(flagName) && flags.get(flagName);
    }

    public String getUserName() {
        if (refreshLoginUser() == null) {
            return "";
        }
        // Null and empty names both become an empty string; this line reads the store up to twice
        // more.
        return !TextUtils.isEmpty(refreshLoginUser().getName()) ? refreshLoginUser().getName() : "";
    }

    public String getAvatar() {
        if (refreshLoginUser() == null) {
            return "";
        }
        return !TextUtils.isEmpty(refreshLoginUser().getAvatarUrl()) ? refreshLoginUser().getAvatarUrl() : "";
    }

    public String getToken() {
        if (refreshLoginUser() == null) {
            return "";
        } else {
            // The token is returned as stored, without the null-or-empty to "" mapping used for
            // name and avatar.
            return refreshLoginUser().getToken();
        }
    }

    public String getUid() {
        if (refreshLoginUser() == null) {
            return "";
        } else {
            return refreshLoginUser().getUid();
        }
    }

    public void saveLoginUser(LoginResponse loginUser) {
        // Only the store is written; the cached field catches up on the next refreshLoginUser
        // call, which every getter makes.
        KvStore.getInstance().putObject("login_user", loginUser);
    }

    /**
     * Reloads the stored login user and caches it.
     */
    public LoginResponse refreshLoginUser() {
        loginUser = KvStore.getInstance().getObject("login_user", LoginResponse.class);
        return loginUser;
    }

    public LoginResponse getLoginUser() {
        return refreshLoginUser();
    }

    public String getShareText() {
        // The user name is placed before a fixed suffix, so with no user the text is just that
        // suffix.
        return getUserName() + "写了一首歌，快来听听吧";
    }

    public void logout() {
        KvStore.getInstance().removeValue("login_user");
        // Clears both the stored entry and the cache, so later getters see no user and return
        // empty values.
        loginUser = null;
    }

}
