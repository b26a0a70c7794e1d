/*
 * Lists the user's lyric drafts with pull-to-refresh and endless scrolling. A reload starts from
 * offset 0 and replaces the list, while load-more asks for 30 rows starting at the count already
 * shown and appends them. Swipe refresh, an EmptyEvent from the event bus and the first view setup
 * all go through reload, which turns load-more off until the answer arrives. Requests run on the
 * IO scheduler and land on the main thread, where the refresh spinner is cleared and the load-more
 * module is re-enabled and told whether a full page came back.
 */
package cn.welretix.lyrics.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.welretix.common.event.EmptyEvent;
import cn.welretix.common.model.LyricListResponse;
import cn.welretix.common.model.request.LyricListRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.util.EventBusUtil;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.LyricAdapter;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.track.Tracker;

import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The post tab: the user's drafts, 30 a page, offset by the rows already shown.
 */
@Route(path = "/Post/Home")
public class PostHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private LyricAdapter adapter;

    public PostHomeFragment() {
        super(R.layout.fragment_post_home);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipeLayout);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout.setOnRefreshListener(this);
        adapter = new LyricAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.layout_empty_data, recyclerView, false));
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadLyricList(false));
        EventBusUtil.registerIfAbsent(this);
        // The first load is posted to the view's queue, so it runs after onViewCreated has
        // returned, on a later main-thread pass.
        refreshLayout.post(this::reload);
    }

    private void reload() {
        // Turning load-more off first keeps a scroll-triggered append from racing the replacement
        // of the list.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        loadLyricList(true);
    }

    private void loadLyricList(boolean reload) {
        if (reload) {
            // Only reloads show the pull-to-refresh spinner; appends rely on the load-more footer.
            refreshLayout.setRefreshing(true);
        }
        // The offset is a row count rather than a page number: with 45 rows shown, the next
        // request asks for 30 rows starting at 45.
        int curr = reload ? 0 : adapter.getData().size();
        RetrofitClient.getApiService().getLyricList(new LyricListRequest(curr, 30))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LyricListResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtil.showText(error.getMessage());
                        // The spinner is cleared and load-more re-enabled on failure too, so the
                        // screen does not stay in a loading state.
                        refreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    @Override
                    public void onSuccess(LyricListResponse response) {
                        refreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if (reload) {
                            adapter.setList(response.getItems());
                        } else {
                            adapter.addData(response.getItems());
                        }
                        // A page shorter than 30, empty included, stops further load-more
                        // requests; a full page keeps them open.
                        if (30 > response.getItems().size()) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmptyEvent(EmptyEvent event) {
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.onPageStart("PostHomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Tracker.onPageEnd("PostHomeFragment");
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated.
        EventBusUtil.unregisterIfRegistered(this);
        super.onDestroyView();
    }
}
