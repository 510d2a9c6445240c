/*
 * Shows a short order list on the order overview screen and sends each category tap to
 * OrderMoreActivity. onCreate sets up the title bar and a linear list. Every onResume calls
 * MyApplication.setOrderTab(5) and then requests the order list URL with no parameters, so the
 * list is fetched again whenever the screen comes back to the foreground. OrderLoadCallback parses
 * the response's data field into OrderInfo objects, shows or hides the empty-state text and the
 * view-more row, and installs a new OrderAdapter on each load instead of updating the existing
 * one.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * FileName: OrderActivity
 * Description: 订单列表页
 */
@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity {
    @ViewInject(R.id.rv_orderlist)
    private RecyclerView orderList;
    @ViewInject(R.id.rl_viewMore)
    private RelativeLayout viewMoreLayout;
    @ViewInject(R.id.tv_not_order)
    private TextView notOrderText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化标题栏
        initTitleBar();

        // 初始化列表
        initOrderList();
    }

    private void initTitleBar() {
        setMode(modeExitOnBack);
        setTitle("订单");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab value is stored in MyApplication before the request goes out; the other order
        // screens make the same call with their own values.
        MyApplication.setOrderTab(5);
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.orderListUrl), null, this, new OrderLoadCallback());
    }

    /**
     * 初始化订单列表
     */
    private void initOrderList() {
        initRecyclerViewLinear(orderList);
        // The list does not take part in nested scrolling with its parent, so it moves with the
        // surrounding page instead of scrolling on its own.
        orderList.setNestedScrollingEnabled(false);
    }

    /**
     * 页面中的点击事件
     */
    @Event({R.id.ll_obligation, R.id.ll_toBeUsed, R.id.rl_viewMore, R.id.ll_remainToBeEvaluated, R.id.ll_refund})
    private void onClick(View view) {
        // Each branch opens OrderMoreActivity with a string "type" extra, which that screen sends
        // unchanged as its "type" request parameter: the view-more row passes "0" and the four
        // category rows pass "1" to "4".
        switch (view.getId()) {
            case R.id.ll_obligation:
                Intent obligationIntent = new Intent();
                obligationIntent.putExtra("type", "1");
                openActivityWithIntent(obligationIntent, OrderMoreActivity.class);
                break;
            case R.id.ll_toBeUsed:
                Intent toBeUsedIntent = new Intent();
                toBeUsedIntent.putExtra("type", "2");
                openActivityWithIntent(toBeUsedIntent, OrderMoreActivity.class);
                break;
            case R.id.ll_remainToBeEvaluated:
                Intent remainToBeEvaluatedIntent = new Intent();
                remainToBeEvaluatedIntent.putExtra("type", "3");
                openActivityWithIntent(remainToBeEvaluatedIntent, OrderMoreActivity.class);
                break;
                case R.id.ll_refund:
                Intent refundIntent = new Intent();
                refundIntent.putExtra("type", "4");
                openActivityWithIntent(refundIntent, OrderMoreActivity.class);
                break;
            case R.id.rl_viewMore:
                Intent moreIntent = new Intent();
                moreIntent.putExtra("type", "0");
                openActivityWithIntent(moreIntent, OrderMoreActivity.class);
                break;
        }
    }

    private class OrderLoadCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            // orders stays null if parseDataField or JSON.parseArray throws, so a parse failure
            // takes the same branch as an empty list.
            List<OrderInfo> orders = null;

            try {
                String orderContent = parseDataField(result);

                orders = JSON.parseArray(orderContent, OrderInfo.class);

            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // With no orders the empty-state text is shown and the view-more row is hidden; the
            // adapter is still replaced, so rows from an earlier load do not stay on screen.
            if (orders == null || orders.size() <= 0) {
                notOrderText.setVisibility(View.VISIBLE);
                viewMoreLayout.setVisibility(View.GONE);

                OrderAdapter orderAdapter = new OrderAdapter(orders, OrderActivity.this);
                orderList.setAdapter(orderAdapter);

                return;
            }
            notOrderText.setVisibility(View.GONE);

            // The view-more row appears only when there are at least three orders; for example, 2
            // orders hide it, and 3 or more show it.
            if (orders.size() >= 3) {
                // 订单达到 3 条时显示查看更多
                viewMoreLayout.setVisibility(View.VISIBLE);
            } else {
                // 否则不再显示
                viewMoreLayout.setVisibility(View.GONE);
            }

            OrderAdapter orderAdapter = new OrderAdapter(orders, OrderActivity.this);
            orderList.setAdapter(orderAdapter);
        }
    }
}
