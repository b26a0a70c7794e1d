/*
 * Hosts two bottom-tab fragments, home and mine, plus a middle style entry that opens the style
 * screen instead of switching fragments. initData registers the tab tags. initToolbar builds the
 * navigation bar, routes selections to switchTab and shows the home or mine tab according to the
 * isShow extra read in checkExtras. initListener starts an update check that may show a dialog
 * handled by UpdateDialogListener. onBackPressed needs two presses in quick succession to exit.
 */
package cn.welretix.lyrics.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.welretix.common.ActivityStack;
import cn.welretix.common.model.UpdateAppResponse;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.storage.KvStore;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.common.widget.tab.TabItemFactory;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.ui.dialog.DialogBuilder;
import cn.welretix.ui.widget.ProgressButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class MainActivity extends BaseActivity {
    /**
     * These strings are also the fragment tags that switchTab and addFragment use for
     * FragmentManager lookups.
     */
    public static String TAB_POST = "post";
    public static String TAB_MY = "my";
    /**
     * switchTab acts only on tags in this list; a tag missing from it leaves every tab hidden.
     */
    public List<String> tabTags = new ArrayList<>();
    private NavigationController navigationController;
    /**
     * Starts at 0, so the first back press always shows the exit hint.
     */
    private long lastBackPressTime;
    /**
     * Defaults to true, so without an isShow extra the home tab is shown.
     */
    private boolean showOnLaunch = true;

    /**
     * Both fragments are built through ARouter on each call, but only the one matching tabTag is
     * added, under that tag; any other tag adds nothing. The bundle travels under the key tabTag.
     * executePendingTransactions makes the new fragment findable by tag at once, which switchTab
     * needs right after this returns.
     */
    private void addFragment(String tabTag, Bundle bundle){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment postFragment = (Fragment) ARouter.getInstance().build("/Post/Home").withBundle(tabTag,bundle).navigation();
        Fragment mineFragment = (Fragment) ARouter.getInstance().build("/my/Home").withBundle(tabTag,bundle).navigation();
        if (tabTag.equals(TAB_POST)){
            transaction.add(R.id.main_tab_content,postFragment,TAB_POST);
        }else if (tabTag.equals(TAB_MY)){
            transaction.add(R.id.main_tab_content,mineFragment,TAB_MY);
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Sends no isShow value, so the getBoolean default of true applies and the home tab opens.
     */
    public static void start(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    /**
     * isShow false opens the mine tab instead of home.
     */
    public static void startWithShow(Activity activity, boolean isShow) {
        Intent i = new Intent(activity, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShow", isShow);
        i.putExtras(bundle);

        activity.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean checkExtras(Bundle extras) {
        showOnLaunch = extras.getBoolean("isShow", true);
        return true;
    }

    /**
     * The dialog appears only when the server's appVersion is greater than AppUtils.getAppVersionCode(). A forced
     * update cannot be cancelled and hides the later button. The version line is hidden when the
     * version name is empty.
     */
    private void showUpdateDialog(UpdateAppResponse updateAppResponse) {
        int appVersion = updateAppResponse.appVersion;
        String appUrl = updateAppResponse.downloadUrl;
        boolean forceUpdate = updateAppResponse.forceupdate;
        String content = updateAppResponse.updateText;

        DialogBuilder dialog = DialogBuilder.create(MainActivity.this, R.layout.update_dialog);
        dialog.setWidth(SizeUtils.dp2px(305));
        TextView tvVersion = dialog.findView(R.id.tv_update_version);
        tvVersion.setVisibility(TextUtils.isEmpty(updateAppResponse.appVersionName)? View.GONE:View.VISIBLE);
        if (!TextUtils.isEmpty(updateAppResponse.appVersionName)){
            tvVersion.setText("版本:"+updateAppResponse.appVersionName);
        }
        TextView tvContent = dialog.findView(R.id.tv_update_content);
        TextView tvLater = dialog.findView(R.id.tv_later);
        ProgressButton tvOk = dialog.findView(R.id.tv_ok);
        tvContent.setText(content);
        // The click listener is attached before the version check, even when the dialog ends up
        // not being shown.
        dialog.setOnViewClickListener(new UpdateDialogListener(this, forceUpdate, tvOk, appUrl), R.id.tv_ok, R.id.tv_later);
        if (appVersion > AppUtils.getAppVersionCode()) {
            dialog.setCancelable(!forceUpdate);
            tvLater.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            dialog.show();
        }
    }

    /**
     * Errors are ignored. The dialog is offered only when TimeUtils.getTimeSpan, given TimeUtils.getNowMills() and
     * app_upgrade_time in units of 1000*60*60*24 = 86,400,000 ms, returns more than 3. Tapping
     * later stores a time under that key, while tapping update stores 0.
     */
    private void checkUpdate() {
        JsonObject params = new JsonObject();
        params.addProperty("channel_name", "yingyongbao".toLowerCase());
        RetrofitClient.getApiService().checkUpdate(params) .subscribeOn(Schedulers.io()) .unsubscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<UpdateAppResponse>() {
            @Override
            public void onFailure(ApiError error) {
            }

            @Override
            public void onSuccess(UpdateAppResponse result) {
                long updateTime = KvStore.getInstance().getStore().e("app_upgrade_time", 0L);
                long currentTime = TimeUtils.getNowMills();
                // getTimeSpan divides the difference by a whole day, so 3 days and 23 hours gives
                // 3 and is skipped, while 4 full days gives 4 and the dialog is offered.
                long day = TimeUtils.getTimeSpan(currentTime, updateTime, TimeConstants.DAY);
                if (day > 3){
                    showUpdateDialog(result);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // POST is registered before MY, and switchTab walks the tags in this order.
        tabTags.add(TAB_POST);
        tabTags.add(TAB_MY);
    }

    @Override
    protected void initListener() {
        super.initListener();
        checkUpdate();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        PageNavigationView pageBottomTabLayout = findViewById(R.id.main_page_tab);
        PageNavigationView.c pageBottomTabBuilder = pageBottomTabLayout.h();
        pageBottomTabBuilder.a(TabItemFactory.newNormalItem(R.drawable.ic_home_sel, R.drawable.ic_home_unsel, getString(R.string.tab_project), this));
        pageBottomTabBuilder.a(TabItemFactory.newSpecialItem(R.drawable.ic_style, R.drawable.ic_style, getString(R.string.give_style), this));
        pageBottomTabBuilder.a(TabItemFactory.newNormalItem(R.drawable.ic_mine_sel, R.drawable.ic_mine_unsel, getString(R.string.my), this));

        navigationController = pageBottomTabBuilder.b();
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                switch (index) {
                    case 0:
                        Tracker.onEvent("open_post");
                        switchTab(TAB_POST, null);
                        break;
                    case 1:
                        // When the style entry was already the previous index, it is not launched
                        // a second time.
                        if (old == 1)
                            return;
                        // The style tab opens a separate page and the previous tab stays selected
                        Tracker.onEvent("open_style_tag");
                        ARouter.getInstance().build("/Post/MusicStyle").navigation();
                        navigationController.b(old,false);
                        break;
                    case 2:
                        Tracker.onEvent("open_me");
                        switchTab(TAB_MY, null);
                        break;
                }
            }

            @Override
            public void onRepeat(int index) {
            }
        });
        // showOnLaunch true gives TAB_POST with index 0; false gives TAB_MY with index 2, the
        // index the listener maps to TAB_MY.
        String showTab = showOnLaunch ? TAB_POST : TAB_MY;
        switchTab(showTab, null);
        navigationController.d(showOnLaunch?0:2);
    }

    /**
     * One transaction shows the requested tab and hides every other registered tab that already
     * exists. A missing fragment is first created through addFragment in its own committed
     * transaction, so the lookup in show finds it. The bundle reaches a fragment only when it is
     * created.
     */
    public void switchTab(String tab, Bundle bundle){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(String tabTag : tabTags){
            if (tabTag.equals(tab)){
                if (fragmentManager.findFragmentByTag(tabTag) == null){
                    addFragment(tabTag,bundle);
                }
                transaction.show(fragmentManager.findFragmentByTag(tabTag));
                continue;
            }
            if (fragmentManager.findFragmentByTag(tabTag) != null){
                transaction.hide(fragmentManager.findFragmentByTag(tabTag));
            }
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 10,000 ms and 11,500 ms differ by 1,500, which is under 2000, so
        // every activity finishes; a gap of 2,500 shows the hint again and restarts the window.
        long currentTime = System.currentTimeMillis();
        // A second back press within two seconds exits the app
        if (currentTime - lastBackPressTime < 2000L) {
            ActivityStack.getInstance().finishAllSafely();
        } else {
            ToastUtil.showResource(R.string.main_exit);
            lastBackPressTime = System.currentTimeMillis();
        }
    }
}
