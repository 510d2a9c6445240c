/*
 * Binds orders to rows of the order list. For each row, orderIndex turns the row into an index in
 * orderList, and the order's image, name, total price, status text and action button are filled
 * according to the current tab and the order's status. The action button opens the payment screen
 * for an unpaid order (status 0) and the order details for a finished one (status 4). Tapping
 * anywhere else on the row always opens the details. addOrders and clearOrders change the caller's
 * list in place, and the tab is read again from MyApplication on every call.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.activity.GoToThePaymentActivity;
import cm.hetao.xiaoke.activity.OrderDetailsActivity;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.util.HttpHelper;

import java.util.List;

/**
 * Lists orders for one tab, chosen by the value of MyApplication.getOrderTab(): 0 shows all orders,
 * 5 the first three, 1 the ones in progress and 2 the completed ones. getItemCount and
 * onBindViewHolder must use the same value, or the row count and the rows filled drift apart.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * The caller's list, changed in place by addOrders and clearOrders; when it is null those two
     * methods do nothing and getItemCount gives 0.
     */
    private List<OrderInfo> orderList;
    private Context context;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with the parent for its layout params but left unattached;
        // RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_new, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int row) {
        // Tabs 1 and 2 list only some of the orders: row is the row on screen, position the
        // order's index in orderList.
        final int position = orderIndex(row);
        // Holders are kept out of the recycled pool, so a row that no branch below fills shows the
        // inflated layout rather than text left from another order.
        holder.setIsRecyclable(false);
        // Tabs other than 0, 5, 1 and 2 fill nothing, but getItemCount gives 0 rows for them, so
        // no row is bound.
        switch (MyApplication.getOrderTab()) {
            case 0://全部
            case 5:// 前三条
                // The image URL is the application's image base URL followed by the order's shop
                // picture path.
                HttpHelper.getInstance().bindImage(holder.icon, MyApplication.imageBaseUrl + orderList.get(position).getServiceshop_picture(), false);
                holder.serviceName.setText(orderList.get(position).getServiceshop_text());
                // The total goes through Double.valueOf, so a total of "30" is shown as "总价：¥
                // 30.0".
                holder.priceText.setText("总价：¥ " + Double.valueOf(orderList.get(position).getTotal_price()));
                holder.detailText.setText(orderList.get(position).getServiceshop_text());
                // Status codes 0 to 5 each set the status text and the action button. Any other
                // code leaves both as they were inflated.
                switch (orderList.get(position).getStatus()) {
                    case 0:// 待付款
                        holder.statusText.setText("待付款");
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("付款");
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        break;
                    // A paid order gets no button label, since the button is hidden.
                    case 1:// 已付款
                        holder.statusText.setText("已付款");
                        holder.actionButton.setVisibility(View.GONE);
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        break;
                    case 2:// 排队中
                        holder.statusText.setText("排队中");
                        holder.actionButton.setVisibility(View.GONE);
                        holder.actionButton.setText("排队中");
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        break;
                    case 3:// 服务中
                        holder.statusText.setText("服务中");
                        holder.actionButton.setVisibility(View.GONE);
                        holder.actionButton.setText("服务中");
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        break;
                    case 4:// 已完成
                        holder.statusText.setText("已完成");
                        // A finished order always has an enabled button. Its label depends on
                        // whether it has been commented on, but a tap opens the order details
                        // either way.
                        if (orderList.get(position).getIs_comment()) {
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setText("查看评价");
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        } else {
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setText("评价");
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        }
                        break;
                    case 5:// 已取消
                        holder.statusText.setText("已取消");
                        holder.actionButton.setVisibility(View.GONE);
                        holder.actionButton.setText("已取消");
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                        break;
                }
                break;
            // position is the index of the row's order among those of the tab, so every row is
            // filled.
            case 1://进行中
                // orderIndex maps each row of this tab to an unfinished order. This check can only
                // fail when orderIndex ran out of matches and returned the row number itself.
                if (orderList.get(position).getStatus() != 4) {
                    HttpHelper.getInstance().bindImage(holder.icon, MyApplication.imageBaseUrl + orderList.get(position).getServiceshop_picture(), false);
                    holder.serviceName.setText(orderList.get(position).getServiceshop_text());
                    holder.priceText.setText("总价：¥ " + Double.valueOf(orderList.get(position).getTotal_price()));
                    holder.detailText.setText(orderList.get(position).getServiceshop_text());
                    // No case 4 is needed here, because finished orders never reach this branch.
                    switch (orderList.get(position).getStatus()) {
                        case 0:// 待付款
                            holder.statusText.setText("待付款");
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setText("付款");
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                            break;
                        case 1:// 已付款
                            holder.statusText.setText("已付款");
                            holder.actionButton.setVisibility(View.GONE);
                            holder.actionButton.setEnabled(false);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                            break;
                        case 2:// 排队中
                            holder.statusText.setText("排队中");
                            holder.actionButton.setVisibility(View.GONE);
                            holder.actionButton.setText("排队中");
                            holder.actionButton.setEnabled(false);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                            break;
                        case 3:// 服务中
                            holder.statusText.setText("服务中");
                            holder.actionButton.setVisibility(View.GONE);
                            holder.actionButton.setText("服务中");
                            holder.actionButton.setEnabled(false);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                            break;
                        case 5:// 已取消
                            holder.statusText.setText("已取消");
                            holder.actionButton.setVisibility(View.GONE);
                            holder.actionButton.setText("已取消");
                            holder.actionButton.setEnabled(false);
                            holder.actionButton.setBackgroundResource(R.drawable.order_status);
                            break;
                    }
                }
                break;
            case 2://已完成
                // This is the reverse of tab 1: orderIndex picks finished orders, so this branch
                // always fills status 4 rows.
                if (orderList.get(position).getStatus() == 4) {
                    HttpHelper.getInstance().bindImage(holder.icon, MyApplication.imageBaseUrl + orderList.get(position).getServiceshop_picture(), false);
                    holder.serviceName.setText(orderList.get(position).getServiceshop_text());
                    holder.priceText.setText("总价：¥ " + Double.valueOf(orderList.get(position).getTotal_price()));
                    holder.detailText.setText(orderList.get(position).getServiceshop_text());
                    holder.statusText.setText("已完成");
                    if (orderList.get(position).getIs_comment()) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("查看评价");
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("评价");
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setBackgroundResource(R.drawable.order_status);
                    }
                }
                break;
        }
        // The status is read again when the button is tapped, using the position fixed at bind
        // time. Statuses other than 0 and 4 do nothing, and those rows have the button hidden.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 opens the payment screen with the order id and the to-shop duration;
                // status 4 opens the order details with the order id.
                switch (orderList.get(position).getStatus()) {
                    case 0:// 待付款
                        Intent intent1 = new Intent(context, GoToThePaymentActivity.class);
                        intent1.putExtra("id", orderList.get(position).getId());
                        intent1.putExtra("time", orderList.get(position).getToshop_duration());
                        context.startActivity(intent1);
                        break;
                    case 4:// 已完成
                        Intent intent2 = new Intent(context, OrderDetailsActivity.class);
                        intent2.putExtra("id", orderList.get(position).getId());
                        context.startActivity(intent2);
                        break;
                }
            }
        });
        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap opens the order details for the bound order whatever its status, using
                // the same position as the button.
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("id", orderList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    public OrderAdapter(List<OrderInfo> order, Context context) {
        // The list object is stored, not copied, so later addOrders and clearOrders calls change
        // it directly.
        orderList = order;
        this.context = context;
    }

    /**
     * Appends to the held list in place and sends no change notification, so the caller must
     * notify the adapter before the new rows appear.
     */
    public void addOrders(List<OrderInfo> orders) {
        if (orderList != null) {
            orderList.addAll(orders);
        }
    }

    /**
     * Empties the held list in place, again with no notification; the list stays non-null, so
     * getItemCount then gives 0 for every tab.
     */
    public void clearOrders() {
        if (orderList != null) {
            orderList.clear();
        }
    }


    /**
     * Looks up the row's views once, when the holder is created, so binding only sets their
     * contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView serviceName;
        private TextView statusText;
        private TextView detailText;
        private TextView priceText;
        private TextView actionButton;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_shop);
            serviceName = itemView.findViewById(R.id.tv_service_name);
            statusText = itemView.findViewById(R.id.tv_status);
            detailText = itemView.findViewById(R.id.tv_service_detail);
            priceText = itemView.findViewById(R.id.tv_service_price);
            actionButton = itemView.findViewById(R.id.tv_service_grabASingle);
        }
    }

    /**
     * The index in orderList of the order shown in this row: on tabs 1 and 2, the row-th order
     * that is not finished (status 4), or that is.
     */
    private int orderIndex(int row) {
        // The tab is read here as well as in onBindViewHolder and getItemCount, so all three agree
        // as long as it does not change between calls.
        int tab = MyApplication.getOrderTab();
        if (tab != 1 && tab != 2) {
            return row;
        }
        // The count starts at -1, so the first matching order brings it to 0, the index of the
        // first row.
        int shown = -1;
        for (int i = 0; i < orderList.size(); i++) {
            boolean finished = orderList.get(i).getStatus() == 4;
            // For tab 1 this matches unfinished orders and for tab 2 finished ones, and the count
            // only grows on a match. With statuses [4, 0, 4, 3] on tab 2, row 1 is reached at i =
            // 2, which is returned.
            if (finished == (tab == 2) && ++shown == row) {
                return i;
            }
        }
        // If the list has fewer matching orders than the row number, the row number is returned
        // unchanged.
        return row;
    }

    /**
     * 5 gives at most three rows: 7 orders give 3, 2 give 2. 0 gives every order. 1 gives all
     * orders minus the finished ones (status 4): 10 orders with 2 finished give 8 rows. 2 gives
     * the number of finished orders. Any other value, or a null list, gives 0.
     */
    @Override
    public int getItemCount() {
        // The finished orders are counted on every call, even for tabs that do not use the count.
        int finishedCount = 0;
        if (orderList != null) {
            for (OrderInfo order : orderList) {
                if (order.getStatus() == 4) {
                    finishedCount++;
                }
            }
        }
        if (MyApplication.getOrderTab() == 5) {
            if (orderList != null) {
                // The cap is taken with size() >= 3, so exactly three orders also give 3 rows.
                return orderList.size() >= 3 ? 3 : orderList.size();
            } else {
                return 0;
            }
        } else if (MyApplication.getOrderTab() == 0) {
            if (orderList != null) {
                return orderList.size();
            } else {
                return 0;
            }
        } else if (MyApplication.getOrderTab() == 1) {
            if (orderList != null) {
                // An unfinished order is any status other than 4, cancelled ones included, which
                // matches the check in tab 1's branch of onBindViewHolder.
                return orderList.size() - finishedCount;
            } else {
                return 0;
            }
        } else if (MyApplication.getOrderTab() == 2) {
            if (orderList != null) {
                return finishedCount;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
