package cn.welretix.lyrics.base;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.NetworkUtils;

import cn.welretix.common.R;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ResourceUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.track.Tracker;

/**
 * Base of every screen: onCreate runs inject, checkExtras, beforeInit, setContentView, then the
 * init hooks in order (initData fills what initToolbar reads).
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    protected String tag = TAG;
    protected LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        Bundle extras = getIntent().getExtras();
        if (!checkExtras(extras == null ? new Bundle() : extras)) {
            finish();
            return;
        }
        beforeInit();
        setContentView(getLayoutId());
        loadingDialog = new LoadingDialog(this);
        if (useEventBus()) {
            EventBusUtil.registerIfAbsent(this);
        }
        if (useNetwork() && !NetworkUtils.isConnected()) {
            ToastUtil.showText(ResourceUtil.getString(R.string.network_not_connection));
        }
        initViews();
        initData();
        initToolbar();
        initListener();
    }

    protected boolean checkExtras(Bundle extras) {
        return true;
    }

    protected void beforeInit() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initToolbar() {
    }

    protected void initListener() {
    }

    protected boolean useNetwork() {
        return true;
    }

    protected boolean useEventBus() {
        return false;
    }

    protected void setStatusBarStyle(int style) {
        if (style == 1) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Tracker.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBusUtil.unregisterIfRegistered(this);
        super.onDestroy();
    }
}
