// Stand-in for Taobao ACCS ACCSClient: no push channel here, so nothing is started.
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {
    public static void init(Context context, AccsClientConfig config) {
    }
}
