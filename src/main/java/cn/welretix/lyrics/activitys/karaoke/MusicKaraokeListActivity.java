/*
 * Shows karaoke items fetched from the API 30 at a time, with pull-to-refresh and automatic
 * load-more. initToolbar binds the views and builds the adapter, and initListener posts the first
 * reload. Every fetch goes through loadKaraokeList, which sends the adapter's current item count
 * (0 on reload) with each request. A reload replaces the list and then attaches the load-more
 * listener, while load-more appends. Both mark load-more as ended once a response holds fewer than
 * 30 items.
 */
package cn.welretix.lyrics.activitys.karaoke;

import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.model.KaraokeListResponse;
import cn.welretix.common.model.request.LyricListRequest;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.common.decoration.GridSpacingItemDecoration;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.adapter.KaraokeAdapter;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/Post/MusicPlay/karaoke/list")
public class MusicKaraokeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private KaraokeAdapter adapter;

    private void setupRecyclerView() {
        // Item spacing is given as 15dp and converted to pixels, so the gap looks the same on
        // every screen density.
        GridSpacingItemDecoration mDecoration = new GridSpacingItemDecoration(SizeUtils.dp2px(15.0F));
        mDecoration.setFooterCount(0);
        recyclerView.addItemDecoration(mDecoration);

        adapter = new KaraokeAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated with the RecyclerView as parent but not attached, so it gets matching layout
        // params while the adapter decides when to show it.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_data, recyclerView, false);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Called only from a successful reload, so no load-more request can start before the first
     * page has arrived.
     */
    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadKaraokeList(false);
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more fires once scrolling comes within 15 items of the end, so the next page is
        // usually fetched before the user reaches the bottom.
        adapter.getLoadMoreModule().setPreLoadNumber(15);
    }


    private void reload() {
        // Load-more stays off while the reload is in flight, so a scroll cannot start an append
        // against data that is about to be replaced; both response handlers turn it back on.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        loadKaraokeList(true);
    }

    private void loadKaraokeList(boolean reload) {
        if (reload) {
            refreshLayout.setRefreshing(true);
        }
        // The next request starts after what is already shown: after two full pages of 30, the
        // adapter holds 60 items, so 60 is sent.
        int curr = reload ? 0 : adapter.getData().size();
        LyricListRequest request = new LyricListRequest(curr,30 );
        RetrofitClient.getApiService().getSingList(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<KaraokeListResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtil.showText("");
                        refreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        // Puts the load-more footer into its failed state so the same page can be
                        // requested again.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    @Override
                    public void onSuccess(KaraokeListResponse response) {
                        refreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if (reload) {
                            adapter.setList(response.items);
                            setupLoadMore();
                        } else {
                            adapter.addData(response.items);
                        }
                        // A short page means the server has nothing more: 12 items ends load-more,
                        // while exactly 30 leaves it open for another request.
                        if (30 > response.items.size()) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_karaoke_list;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Posting delays the first reload until the refresh layout's queued work has run;
        // refreshLayout must already be assigned in initToolbar.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        super.initViews();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.title_bar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        refreshLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout.setOnRefreshListener(this);
        setupRecyclerView();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Keeps the screen on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        reload();
    }
}
