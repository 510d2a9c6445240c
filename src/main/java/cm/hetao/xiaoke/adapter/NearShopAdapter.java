/*
 * Fills each row of a list of nearby shop services with the service picture, the distance from the
 * device to the shop, the description, the name, the realtime price and the counter price. The
 * time-limit badge is shown only when the realtime price differs from the maximum price. Row taps
 * go to a NearShopClickListener registered through setListener, as the tapped adapter position.
 * The constructor stores the caller's list object itself, not a copy.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.NearShopInfo;
import cm.hetao.xiaoke.util.DistanceUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import java.util.List;

public class NearShopAdapter extends RecyclerView.Adapter<NearShopAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_servicelist, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // One try covers the whole row. The price comparison comes last, so a realtime price that is
        // not a number only leaves the time-limit badge as it was.
        try {
            // The picture URL is the application's image base URL with the service's picture path
            // appended.
            HttpHelper.getInstance().loadImage(context, MyApplication.imageBaseUrl + nearShops.get(position).getService_picture(), holder.icon);
            // The device position comes first and the shop position second, each as longitude then
            // latitude, and the text produced for that pair is shown as is.
            String distance = DistanceUtil.getDistanceText(MyApplication.getLongitude(), MyApplication.getLatitude(),
                    nearShops.get(position).getLng(), nearShops.get(position).getLat());
            holder.detailText.setText(nearShops.get(position).getDescription());
            holder.distanceText.setText(distance);
            holder.serviceName.setText(nearShops.get(position).getService_name());
            holder.priceText.setText("¥" + nearShops.get(position).getRealtime_price());
            holder.counterPriceText.setText("门市价 ¥" + nearShops.get(position).getService_max_price());
            // The badge is chosen by comparing numbers, not text: a realtime price "20" against a
            // maximum of 20.0 compares equal and hides the badge, while "15" against 20.0 shows
            // it.
            if (Double.valueOf(nearShops.get(position).getRealtime_price()).compareTo(nearShops.get(position).getService_max_price()) == 0) {
                holder.timeLimitText.setVisibility(View.GONE);
            } else {
                holder.timeLimitText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * The list being shown, kept as passed in; a null list is allowed and gives an empty list.
     */
    private List<NearShopInfo> nearShops;
    private Context context;

    // ADAPTER构造
    public NearShopAdapter(List<NearShopInfo> shop, Context context) {
        nearShops = shop;
        this.context = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView serviceName;
        private TextView distanceText;
        private TextView detailText;
        private TextView priceText;
        private TextView actionButton;
        private TextView soldOutText;
        private TextView counterPriceText;
        private TextView timeLimitText;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_servicelist);
            serviceName = itemView.findViewById(R.id.tv_service_name);
            distanceText = itemView.findViewById(R.id.tv_service_distance);
            detailText = itemView.findViewById(R.id.tv_service_detail);
            priceText = itemView.findViewById(R.id.tv_service_price);
            actionButton = itemView.findViewById(R.id.tv_service_grabASingle);
            soldOutText = itemView.findViewById(R.id.tv_soldOut);
            counterPriceText = itemView.findViewById(R.id.tv_counterPrice);
            timeLimitText = itemView.findViewById(R.id.tv_timeLimit);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows later moves of the row.
                    // setListener must be called before any row can be tapped, because the
                    // listener is called directly.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return nearShops == null ? 0 : nearShops.size();
    }

    private NearShopClickListener listener;

    public void setListener(NearShopClickListener listener) {
        this.listener = listener;
    }

    public interface NearShopClickListener {
        void onItemClick(int position);
    }
}
