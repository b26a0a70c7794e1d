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
import com.blankj.utilcode.util.x;
import com.chad.library.adapter.base.c.f_2;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/Post/MusicPlay/karaoke/list")
public class MusicKaraokeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private KaraokeAdapter adapter;

    private void setupRecyclerView() {
        GridSpacingItemDecoration mDecoration = new GridSpacingItemDecoration(x.a(15.0F));
        mDecoration.setFooterCount(0);
        recyclerView.h(mDecoration);

        adapter = new KaraokeAdapter();
        recyclerView.u1(adapter);

        View convertView = getLayoutInflater().inflate(R.layout.layout_empty_data, recyclerView, false);
        adapter.w0(convertView);
    }

    private void setupLoadMore() {
        adapter.e0().z(new f_2() {
            @Override
            public void a() {
                loadKaraokeList(false);
            }
        });
        adapter.e0().w(true);
        adapter.e0().A(15);
    }


    private void reload() {
        adapter.e0().x(false);
        loadKaraokeList(true);
    }

    private void loadKaraokeList(boolean reload) {
        if (reload) {
            refreshLayout.u(true);
        }
        int curr = reload ? 0 : adapter.U().size();
        LyricListRequest request = new LyricListRequest(curr,30 );
        RetrofitClient.getApiService().getKaraokeList(request)
                .E(Schedulers.b())
                .I(Schedulers.b())
                .w(AndroidSchedulers.mainThread())
                .a(new ApiObserver<KaraokeListResponse>() {
                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtil.showText("");
                        refreshLayout.u(false);
                        adapter.e0().x(true);
                        adapter.e0().t();
                    }

                    @Override
                    public void onSuccess(KaraokeListResponse response) {
                        refreshLayout.u(false);
                        adapter.e0().x(true);
                        if (reload) {
                            adapter.y0(response.items);
                            setupLoadMore();
                        } else {
                            adapter.E(response.items);
                        }
                        if (30 > response.items.size()) {
                            adapter.e0().q();
                        } else {
                            adapter.e0().p();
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
        immersionBar.j0(R.id.title_bar);
        immersionBar.h0(true);
        immersionBar.F();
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
