/*
 * Drives the profile tab. On each resume it fills the header from UserCenter's refreshLoginUser
 * and reloads the first page of published works, and the list's load-more hook then fetches
 * further pages of 30 by page index. Each request runs on the IO scheduler and reports back on the
 * main thread, where the load-more module is re-enabled and told whether a full page came back. An
 * EmptyEvent posted on the event bus triggers a fresh first page while the fragment is registered,
 * which is between onViewCreated and onDestroyView. Header rows open settings, the profile editor
 * and the karaoke list through router paths.
 */
package cn.welretix.lyrics.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.welretix.common.UserCenter;
import cn.welretix.common.event.EmptyEvent;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.model.LyricPublishListResponse;
import cn.welretix.common.model.request.LyricHistoryListRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.LyricPublishAdapter;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.lyrics.utli.AgeCalculator;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The my tab: the profile header, the entries to settings and karaoke, and the published works,
 * 30 a page. Both are reloaded on every resume.
 */
@Route(path = "/my/Home")
public class MyHomeFragment extends Fragment {
    private ImageView avatarView;
    private TextView nameView;
    private TextView infoView;
    private TextView aboutView;
    private LyricPublishAdapter adapter;

    public MyHomeFragment() {
        super(R.layout.fragment_my_home);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        infoView = view.findViewById(R.id.tv_info);
        aboutView = view.findViewById(R.id.tv_about);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // A new adapter is made for each created view; the inflated empty layout is what it shows
        // while the list holds no rows.
        adapter = new LyricPublishAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.layout_empty_data, recyclerView, false));
        // Scrolling to the end asks for the page that follows the rows already held.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadPublishList(false));
        view.findViewById(R.id.tv_settings).setOnClickListener(v -> ARouter.getInstance().build("/my/settings").navigation());
        view.findViewById(R.id.ll_profile).setOnClickListener(v -> ARouter.getInstance().build("/my/login/user_profile").navigation());
        view.findViewById(R.id.tv_karaoke).setOnClickListener(v -> ARouter.getInstance().build("/Post/MusicPlay/karaoke/list").navigation());
        EventBusUtil.registerIfAbsent(this);
    }

    /**
     * Returns without touching the header when no user comes back, so the previous avatar and
     * texts stay.
     */
    private void loadProfile() {
        LoginResponse user = UserCenter.getInstance().refreshLoginUser();
        if (user == null) {
            return;
        }
        Glide.with(this).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar).circleCrop().into(avatarView);
        nameView.setText(user.getName());
        Long birth = user.getBirthDate();
        // The age prefix is left out when the birth date is null or zero; otherwise the years from
        // AgeCalculator, the age suffix and two spaces come before the number label.
        String age = birth == null || birth == 0 ? "" : AgeCalculator.yearsSince(birth) + "岁  ";
        infoView.setText(age + "编号：" + user.getNo());
        aboutView.setText(user.getAbout());
    }

    private void loadPublishList(boolean reload) {
        if (reload) {
            // On reload, load-more is switched off until the response arrives, so a scroll to the
            // end cannot ask for a later page while the list is being replaced.
            adapter.getLoadMoreModule().setEnableLoadMore(false);
        }
        // The page index is the row count divided by the page size: 60 rows held gives page 2, and
        // a partial count such as 45 rounds down to page 1.
        int page = reload ? 0 : adapter.getData().size() / 30;
        RetrofitClient.getApiService().getLyricPublishList(new LyricHistoryListRequest(page, 30))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricPublishListResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtil.showText(error.getMessage());
                        // Load-more is re-enabled on failure as well, and loadMoreFail lets the
                        // module offer the same page again.
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    @Override
                    public void onSuccess(LyricPublishListResponse response) {
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if (reload) {
                            // A reload replaces the rows; a later page is appended after them.
                            adapter.setList(response.getItems());
                        } else {
                            adapter.addData(response.getItems());
                        }
                        // A page shorter than 30, including an empty one, means nothing follows,
                        // so the module stops asking. A full page leaves loading open even when it
                        // happens to be the last one.
                        if (30 > response.getItems().size()) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmptyEvent(EmptyEvent event) {
        // Any EmptyEvent reloads the works from page 0; the header is not refreshed here.
        loadPublishList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.onPageStart("MyHomeFragment");
        // Both loads start on each resume, so returning from the settings or profile screens shows
        // fresh data.
        loadProfile();
        loadPublishList(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Tracker.onPageEnd("MyHomeFragment");
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so a recreated view
        // registers again with no stale subscriber left behind.
        EventBusUtil.unregisterIfRegistered(this);
        super.onDestroyView();
    }
}
