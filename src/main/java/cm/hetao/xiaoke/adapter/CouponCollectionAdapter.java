/*
 * Fills a RecyclerView list of coupons that can be claimed, with one row per CouponListInfo, and
 * reports taps on a row's claim button to a listener set from outside. Each holder looks up its
 * views once when built from item_coupon_collection. bindCouponViewHolder then writes the price,
 * name, service text and expiry date for a position. It also picks one of four claim-button states
 * from the stock count, status, claimed flag and expired flag.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CouponListInfo;
import cm.hetao.xiaoke.util.DateHelper;

import java.util.List;

public class CouponCollectionAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so the caller's later edits show up once the adapter is
     * notified. A null list gives zero rows.
     */
    private List<CouponListInfo>  couponList;
    private Context context;

    /**
     * Stays null until setOnReceiveClickListener is called, and taps are ignored while it is null.
     */
    private OnReceiveClickListener listener;

    public interface OnReceiveClickListener {
        /**
         * position is the holder's adapter position at tap time. priceView and button are that
         * row's price and claim views, handed over so the listener can change them directly.
         */
        void onReceiveClick(int position, TextView priceView, TextView button);
    }

    public void setOnReceiveClickListener(OnReceiveClickListener listener) {
        this.listener = listener;
    }

    public CouponCollectionAdapter(List<CouponListInfo> couponList, Context context) {
        this.couponList = couponList;
        this.context = context;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCouponViewHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCouponViewHolder((CouponViewHolder) viewHolder,position);
    }

    @Override
    public int getItemCount() {
        return couponList == null ? 0 : couponList.size();
    }

    public CouponViewHolder createCouponViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_collection, parent, false);
        return new CouponViewHolder(view);
    }

    //绑定数据，自定义
    @SuppressLint("SetTextI18n")
    public void bindCouponViewHolder(final CouponViewHolder holder, final int position){
        final CouponListInfo info = couponList.get(position);
        holder.priceView.setText(info.getPrice());
        holder.conditionView.setText(info.getName());
        holder.descView.setText(info.getServices_text());
        // When limit_date is null or empty, the date shown is what DateHelper.addDays returns for
        // create_time and limit_days. In that case limit_days must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        if ("".equals(info.getLimit_date())||info.getLimit_date()==null){
            DateHelper dateHelper = new DateHelper();
            String date = dateHelper.addDays(info.getCreate_time(), Integer.valueOf(info.getLimit_days()));
            holder.expirationView.setText("有效期至："+date );
        }else {
            holder.expirationView.setText("有效期至："+info.getLimit_date());
        }

        // Remaining stock. For example, a total of 100 with 100 used gives 0 and shows sold out,
        // while 50 with 20 used gives 30 and goes on to the later checks. Every branch sets text,
        // background, enabled state and colours, so a recycled holder keeps nothing from its last
        // row.
        int left = info.getQuantity_total()-info.getQuantity_used();
        // The order of these checks sets priority: sold out beats claimed, and claimed beats
        // expired. A coupon whose status is false is no longer issued and shows as sold out. Only
        // an unclaimed, unexpired coupon with stock left stays clickable.
        if (left<=0 || !info.getStatus()){
            holder.receiveView.setText("已领完");
            holder.receiveView.setBackgroundResource(R.drawable.coupon_collection_hui);
            holder.receiveView.setEnabled(false);
            applyTextColor(holder,R.color.textColor_wu);

        } else if (info.getIs_get()){
            // For a claimed coupon, only the label depends on expiry. Both cases disable the
            // button and take the grey colour applied after this if.
            if (info.getIs_expired()){
                holder.receiveView.setText("已过期");
                holder.receiveView.setBackgroundResource(R.drawable.coupon_collection_hui);
                holder.receiveView.setEnabled(false);}
            else{
                holder.receiveView.setText("已领取");
                holder.receiveView.setBackgroundResource(R.drawable.coupon_collection_hui);
                holder.receiveView.setEnabled(false);
            }
            applyTextColor(holder,R.color.textColor_wu);
        }else if (info.getIs_expired()){
            holder.receiveView.setText("已过期");
            holder.receiveView.setBackgroundResource(R.drawable.coupon_collection_hui);
            holder.receiveView.setEnabled(false);
            applyTextColor(holder,R.color.textColor_wu);
        }else {
            // Only this branch enables the button, so only claimable rows pass their clicks on to
            // the listener.
            holder.receiveView.setText("领取");
            holder.receiveView.setBackgroundResource(R.drawable.recharge);
            holder.receiveView.setEnabled(true);
            applyTextColor(holder,R.color.textColor_discountCoupon);
        }
    }

    /**
     * Sets one colour resource on the price, yuan and juan views. The condition, description and
     * expiry texts keep their layout colours.
     */
    private void applyTextColor(CouponViewHolder holder,int id) {
        holder.priceView.setTextColor(ContextCompat.getColor(context, id));
        holder.yuanView.setTextColor(ContextCompat.getColor(context, id));
        holder.juanView.setTextColor(ContextCompat.getColor(context, id));
    }


    /**
     * An inner class, so its click handler reads the adapter's listener field at tap time rather
     * than when the holder was built.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView priceView;
        private TextView yuanView;
        private TextView juanView;
        private TextView conditionView;
        private TextView descView;
        private TextView expirationView;
        private TextView receiveView;

        public CouponViewHolder(View itemView) {
            super(itemView);

            priceView = (TextView) itemView.findViewById(R.id.tv_couponcollection_mycoupon);
            yuanView = (TextView) itemView.findViewById(R.id.tv_couponcollection_yuan);
            juanView = (TextView) itemView.findViewById(R.id.tv_couponcollection_juan);
            conditionView = (TextView) itemView.findViewById(R.id.tv_couponcollection_condition);
            descView = (TextView) itemView.findViewById(R.id.tv_couponcollection_dec);
            expirationView = (TextView) itemView.findViewById(R.id.tv_xrvitem_expirationdate);
            receiveView = (TextView) itemView.findViewById(R.id.tv_xrvitem_receive);
            receiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // getAdapterPosition may be RecyclerView.NO_POSITION (-1) if the row was
                        // removed before the next layout pass.
                        listener.onReceiveClick(getAdapterPosition(),priceView,receiveView);
                    }
                }
            });
        }
    }
}
