/*
 * Adapter for the member's coupon list. Each row inflates item_member_coupon, and the holder
 * caches three TextViews and installs one click listener when it is built. Binding writes the
 * CouponInfo at that position. A click reports the holder's current adapter position to the
 * listener set through setOnCouponClickListener, and the caller maps that position back to its own
 * list.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CouponInfo;

import java.util.List;

/**
 * The member's coupons: price, name and the amount it needs per row. A row click reports its
 * position to the OnCouponClickListener.
 */
public class CouponAdapter extends RecyclerView.Adapter {
    private List<CouponInfo> coupons;
    private Context context;
    /**
     * Read at click time rather than when the holder is built, so a listener set after the rows
     * exist still receives clicks.
     */
    private OnCouponClickListener listener;

    public interface OnCouponClickListener {
        void onCouponClick(int position);
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView priceView;
        private TextView nameView;
        private TextView ruleView;

        CouponViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.tv_member_coupon_price);
            nameView = (TextView) itemView.findViewById(R.id.tv_member_coupon_name);
            ruleView = (TextView) itemView.findViewById(R.id.tv_member_coupon_rule);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is taken at click time, so a recycled holder reports the
                    // row it shows now.
                    listener.onCouponClick(getAdapterPosition());
                }
            });
        }
    }

    public CouponAdapter(List<CouponInfo> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    /**
     * Suppresses the lint warning about concatenating text that is passed to setText.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CouponViewHolder holder = (CouponViewHolder) viewHolder;
        CouponInfo coupon = coupons.get(position);
        // Example: coupon_price "10" and rule "50" show as "10元" and "满50元可用"; both strings are
        // used as received.
        holder.priceView.setText(coupon.getCoupon_price() + "元");
        holder.nameView.setText(coupon.getCoupon_name());
        holder.ruleView.setText("满" + coupon.getRule() + "元可用");
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }
}
