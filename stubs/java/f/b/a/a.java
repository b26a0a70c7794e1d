// Stand-in for the QQ OpenSDK UserInfo (shortened f.b.a.a): the profile request needs QQ's server, which is not reachable here.
package f.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.c;
import com.tencent.tauth.e_2;

public class a {
    public a(Context context, QQToken token) {
    }

    public void k(c listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new e_2()));
    }
}
