// Stand-in for the Weibo SDK ShareTransActivity: with no Weibo app installed it answers the share at once with an error.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareTransActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 2));
        finish();
    }
}
