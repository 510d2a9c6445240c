/*
 * Shows a paged order list filtered by the "type" extra, in an XRecyclerView with pull-to-refresh
 * and load-more. One adapter is created in onCreate and kept for the life of the screen. onResume
 * and onRefresh reset page to 1 and clear that adapter, and onLoadMore increments page. Each of
 * these then calls loadOrders, whose callback appends the returned page to the adapter. The
 * listener and the callback share the page field: the callback reads it to decide whether to end a
 * refresh or a load-more, and rolls it back when a later page comes back empty.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.OrderAdapter;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * FileName: OrderMoreActivity
 * Description: 更多订单页
 */
@ContentView(R.layout.activity_order_more)
public class OrderMoreActivity extends BaseActivity {
    @ViewInject(R.id.xrv_orderAllList)
    private XRecyclerView orderList;

    private String orderType = "";
    /**
     * One-based page number sent as the "page" parameter; it goes above 1 only after a load-more.
     */
    private int page = 1;

    /**
     * Starts as the empty list handed to the adapter, then is overwritten by each parsed page.
     */
    private List<OrderInfo> orders = null;
    private OrderAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化订单数据
        initOrderData();

        // 初始化列表事件
        initListListener();
    }

    /**
     * 初始化订单数据
     */
    private void initOrderData() {
        setMode(modeTitleBar);
        setTitle("订单");
        orderType = getIntent().getStringExtra("type");

        orders = new ArrayList<>();

        adapter = new OrderAdapter(orders, hostContext);
        orderList.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setOrderTab(0);

        // Every return to the screen starts again from page 1 with an emptied adapter, so the data
        // is fetched fresh rather than added to what was already shown.
        page = 1;
        adapter.clearOrders();
        adapter.notifyDataSetChanged();

        loadOrders();
    }

    private void initListListener() {
        initXRecyclerViewLinear(orderList);

        // 设置下拉刷新、上拉加载监听器
        orderList.setLoadingMoreProgressStyle(3);
        orderList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                adapter.clearOrders();
                adapter.notifyDataSetChanged();

                loadOrders();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadOrders();
            }
        });
    }

    /**
     * 加载订单集合
     */
    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("type", orderType);
        // The page is sent as text; for example, after two load-mores it is "3".
        params.put("page", page + "");

        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), params, this, new OrderListCallback());
    }

    private class OrderListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {

            try {
                String orderContent = parseDataField(result);
                orders = JSON.parseArray(orderContent, OrderInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                orders = null;
            }

            if (orders != null && orders.size() > 0) {
                adapter.addOrders(orders);
                adapter.notifyDataSetChanged();

                // 刷新、加载完成
                if (page > 1) {
                    orderList.loadMoreComplete();
                } else {
                    orderList.refreshComplete();
                }
            } else {
                // An empty or unparsable later page undoes the increment from onLoadMore, so the
                // next load-more asks for the same page again; for example, a failed page 3 sets
                // page back to 2, and the next scroll requests 3 again.
                if (page > 1) {
                    orderList.loadMoreComplete();
                    page--;
                } else {
                    orderList.refreshComplete();
                }
            }
        }
    }
}
