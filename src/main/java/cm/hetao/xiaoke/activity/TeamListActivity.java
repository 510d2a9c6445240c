/*
 * Shows a team list in an XRecyclerView with pull-to-refresh and load-more gestures. onCreate sets
 * up the title bar, then creates a TeamAdapter from the activity alone. Both gesture listeners
 * only wait one second, end the loading indicator and show a toast; neither fetches data or
 * changes the adapter.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.TeamAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
* 描述: 团队列表
*/
@ContentView(R.layout.activity_team_list)
public class TeamListActivity extends BaseActivity {
    @ViewInject(R.id.xrv_taemlist)
    private XRecyclerView teamRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadTeams();
    }

    // 初始化界面
    private void initView() {
        setMode(modeTitleBar);
        setTitle("团队列表");
    }

    // 初始化团队列表及下拉刷新、加载更多
    private void loadTeams() {
        // The layout must be set up on the XRecyclerView before the adapter and loading listener
        // are attached.
        initXRecyclerViewLinear(teamRecycler);
        final TeamAdapter teamAdapter = new TeamAdapter(this);
        teamRecycler.setAdapter(teamAdapter);

        teamRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After 1000 ms, refreshComplete hides the pull-down header. Without that call the
                // refresh indicator would keep spinning.
                teamRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        teamRecycler.refreshComplete();
                        showToast("刷新完成");
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // loadMoreComplete ends the footer state after the same 1000 ms delay, so another
                // load-more can start. No new items are added.
                teamRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        teamRecycler.loadMoreComplete();
                        showToast("加载完成");
                    }
                }, 1000);
            }
        });
    }
}
