// Stand-in for the in-house token store (app.auth.token.TokenStore): keeps the last sign-in response in memory.
package app.auth.token;

import cn.welretix.common.model.RefreshLoginResponse;

public class TokenStore {
    private static RefreshLoginResponse session;

    public static void save(RefreshLoginResponse response) {
        session = response;
    }
}
