/*
 * Shows the user's orders under two tabs, picked first by the "intent_type" extra and then by
 * tapping either tab. Selecting a tab gives it the checked background and white text, calls
 * MyApplication.setOrderTab with 1 or 2, and requests the order list. The request carries no
 * parameters, so the tabs differ only in the setOrderTab value set just before it.
 * OrderStatusCallback parses the response and replaces the list's adapter. Pull-to-refresh sends
 * the same request again, and load-more is turned off.
 */
package cm.hetao.xiaoke.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.OrderAdapter;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_status)
public class OrderStatusActivity extends BaseActivity {
    @ViewInject(R.id.xrv_orderstatuslist)
    private XRecyclerView orderList;
    @ViewInject(R.id.rl_sort_unfinished)
    private RelativeLayout unfinishedLayout;
    @ViewInject(R.id.rl_sort_offTheStocks)
    private RelativeLayout offTheStocksLayout;
    @ViewInject(R.id.tv_sort_unfinished)
    private TextView unfinishedText;
    @ViewInject(R.id.tv_sort_offTheStocks)
    private TextView offTheStocksText;

    /**
     * Read from the "intent_type" extra. Only "offTheStocks" and "unfinished" select a tab and
     * start a load; any other value leaves the tabs as the layout defines them and sends no
     * request.
     */
    private String statusType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化状态页签
        initStatusTabs();

        // 初始化列表事件
        initListListener();
    }

    private void initStatusTabs() {
        setMode(modeTitleBar);
        setTitle("我的订单");

        initXRecyclerViewLinear(orderList);
        // Load-more is off because each request returns the whole list, with no page parameter.
        orderList.setLoadingMoreEnabled(false);

        statusType = getIntent().getStringExtra("intent_type");

        // Each case styles both tabs itself, because resetTabs has not run at this point. The
        // setOrderTab call and the request sit inside the JELLY_BEAN check together with the
        // backgrounds, so below that level only the text colours change.
        switch (statusType) {
            case "offTheStocks":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    MyApplication.setOrderTab(2);
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), null, this, new OrderStatusCallback());
                    unfinishedLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_left_unchecked));
                    offTheStocksLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_right_checked));
                }
                unfinishedText.setTextColor(ContextCompat.getColor(this, R.color.textColor_default));
                offTheStocksText.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case "unfinished":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    MyApplication.setOrderTab(1);
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), null, this, new OrderStatusCallback());
                    offTheStocksLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_right_unchecked));
                    unfinishedLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_left_checked));
                }
                offTheStocksText.setTextColor(ContextCompat.getColor(this, R.color.textColor_default));
                unfinishedText.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            default:
                break;
        }
    }

    private void initListListener() {
        // 下拉刷新监听
        orderList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resends the same request without calling setOrderTab again.
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), null, OrderStatusActivity.this, new OrderStatusCallback());

                // The refresh indicator is ended as soon as the request is sent; the list itself
                // is replaced later, when the callback runs.
                orderList.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // 禁用上拉加载
            }
        });
    }

    @Event({R.id.rl_sort_offTheStocks, R.id.rl_sort_unfinished})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sort_unfinished:
                // resetTabs first returns both tabs to their unchecked look, so that only the
                // tapped tab is highlighted afterwards.
                resetTabs();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    MyApplication.setOrderTab(1);
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), null, this, new OrderStatusCallback());
                    unfinishedLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_left_checked));
                }
                unfinishedText.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.rl_sort_offTheStocks:
                resetTabs();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    MyApplication.setOrderTab(2);
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), null, this, new OrderStatusCallback());
                    offTheStocksLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_right_checked));
                }
                offTheStocksText.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
        }
    }

    /**
     * 重置各页签
     */
    private void resetTabs() {
        // View.setBackground exists only from API 16 (JELLY_BEAN), hence the check; the text
        // colours are set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            unfinishedLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_left_unchecked));
            offTheStocksLayout.setBackground(getResources().getDrawable(R.drawable.servicelist_right_unchecked));
        }
        unfinishedText.setTextColor(ContextCompat.getColor(this, R.color.textColor_default));
        offTheStocksText.setTextColor(ContextCompat.getColor(this, R.color.textColor_default));
    }

    private class OrderStatusCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            List<OrderInfo> orders = null;

            try {
                String orderContent = parseDataField(result);
                orders = JSON.parseArray(orderContent, OrderInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // An empty parsed list still replaces the adapter and clears the list, while a failed
            // parse leaves the previous list showing.
            if (orders != null) {
                OrderAdapter orderAdapter = new OrderAdapter(orders, OrderStatusActivity.this);
                orderList.setAdapter(orderAdapter);
            }
        }
    }
}
