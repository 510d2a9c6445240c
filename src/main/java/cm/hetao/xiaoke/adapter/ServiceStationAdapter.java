/*
 * Lists the services of one shop. Each row shows the picture, the name, the price, the maximum
 * price struck through and a discount worked out as price / maximum price × 10. Tapping a row
 * opens OrderUnderActivity with the shop id, name and coordinates given to the constructor, plus
 * the tapped service's name, picture and ids. Prices are read as strings and parsed only for the
 * discount, so a price that does not parse still shows its text.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.activity.OrderUnderActivity;
import cm.hetao.xiaoke.entity.ServiceInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import java.util.List;

public class ServiceStationAdapter extends RecyclerView.Adapter<ServiceStationAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_service_station, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // setFlags replaces the paint's whole flag set with strike-through; it runs on every bind,
        // so recycled rows keep the line.
        holder.originalCostText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The picture URL is the image base URL followed by the service's picture path.
        HttpHelper.getInstance().bindImage(holder.icon, MyApplication.imageBaseUrl + services.get(position).getPicture(), false);
        try {
            Double price = Double.valueOf(services.get(position).getPrice());
            Double maxPrice = Double.valueOf(services.get(position).getMax_price());
            // For a price "80" and a maximum "100", 80 / 100 × 10 = 8.0, shown as "8.0折"; equal
            // prices give exactly 10.0.
            Double discount = price / maxPrice * 10;
            if (discount == 10.0) {
                // With no discount, the original price and the time-limit tag are hidden, while
                // the discount text stays and reads "无折扣".
                holder.discountText.setText(String.format("无折扣"));
                holder.originalCostText.setVisibility(View.GONE);
                holder.timeLimitText.setVisibility(View.GONE);
            } else {
                // Holders are recycled, so the original price and time-limit tag hidden by an
                // earlier no-discount row are made visible again here.
                holder.discountText.setVisibility(View.VISIBLE);
                holder.originalCostText.setVisibility(View.VISIBLE);
                holder.timeLimitText.setVisibility(View.VISIBLE);
                holder.discountText.setText(String.format("%.1f", discount) + "折");
            }
        } catch (Exception e) {
            // A price that does not parse is only logged, and the discount views keep whatever
            // state the holder already had.
            LogUtil.logError(e.toString());
        }
        // The name, price and original price are set after the try, so they are filled even when
        // parsing fails.
        holder.serviceName.setText(services.get(position).getService_name());
        holder.moneyText.setText(services.get(position).getPrice());
        // The original price is shown as its raw string after the yuan sign, struck through by the
        // flag set above.
        holder.originalCostText.setText("￥" + services.get(position).getMax_price());
    }

    private List<ServiceInfo> services;
    private Context context;

    // ADAPTER构造
    public ServiceStationAdapter(List<ServiceInfo> serviceList, Context context, String id, String name, String latitude, String longitude) {
        // The shop id, name, latitude and longitude are not shown in the rows; they are only
        // copied into the extras of each tap's intent.
        services = serviceList;
        this.context = context;
        shopId = id;
        shopName = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private String shopId = "";
    private String shopName = "";
    private String latitude = "";
    private String longitude = "";

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView serviceName;
        private TextView rmbText;
        private TextView moneyText;
        private TextView timeLimitText;
        private TextView discountText;
        private TextView originalCostText;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_service_station);
            serviceName = itemView.findViewById(R.id.tv_service_name);
            rmbText = itemView.findViewById(R.id.tv_rmb);
            moneyText = itemView.findViewById(R.id.tv_money);
            timeLimitText = itemView.findViewById(R.id.tv_timeLimit);
            discountText = itemView.findViewById(R.id.tv_discount);
            originalCostText = itemView.findViewById(R.id.tv_originalCost);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras combine the shop data given to the constructor with the clicked
                    // service's ids, read through getAdapterPosition() at click time. A tap while
                    // the list is being updated has no position and opens nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, OrderUnderActivity.class);
                    intent.putExtra("id", shopId);
                    intent.putExtra("shop_name", shopName);
                    intent.putExtra("service_name", services.get(getAdapterPosition()).getService_name());
                    intent.putExtra("service_pic", services.get(getAdapterPosition()).getPicture());
                    intent.putExtra("shop_service_id", services.get(getAdapterPosition()).getShop_service_id());// 商铺服务ID
                    intent.putExtra("service_id", services.get(getAdapterPosition()).getService_id());// 服务ID
                    intent.putExtra("lat", latitude);// 纬度
                    intent.putExtra("lng", longitude);// 经度
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return services == null ? 0 : services.size();
    }
}
