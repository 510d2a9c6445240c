/*
 * Shows a RecyclerView list of deduction codes, with one row per DeductionCodeInfo in the
 * item_couponlist layout. onBindViewHolder casts each holder and passes it to
 * bindDeductionCodeViewHolder. That method composes the row's texts from the item's amount, name,
 * code, expiry date and service text. A tap anywhere on a row goes to a
 * CouponAdapter.OnCouponClickListener along with the row's adapter position.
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
import cm.hetao.xiaoke.entity.DeductionCodeInfo;

import java.util.List;

public class DeductionCodeAdapter extends RecyclerView.Adapter {
    private List<DeductionCodeInfo> deductionCodes;
    private Context context;
    /**
     * Set through setOnItemClickListener. It reuses CouponAdapter's listener type, so a handler
     * written for that adapter can be passed here.
     */
    private CouponAdapter.OnCouponClickListener listener;

    class DeductionCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView amountView;
        private TextView nameView;
        private TextView codeView;
        private TextView expireView;
        private TextView serviceView;

        DeductionCodeViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.tv_coupon);
            nameView = (TextView) itemView.findViewById(R.id.tv_condition);
            // Fields are bound as written: codeView holds tv_expirationdate and expireView holds
            // tv_code. The bind method fills each one by its field name.
            codeView = (TextView) itemView.findViewById(R.id.tv_expirationdate);
            expireView = (TextView) itemView.findViewById(R.id.tv_code);
            serviceView = (TextView) itemView.findViewById(R.id.tv_serviceConditions);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called directly, so it must be set before any row is tapped.
                    listener.onCouponClick(getAdapterPosition());
                }
            });
        }
    }

    public DeductionCodeAdapter(List<DeductionCodeInfo> deductionCodes, Context context) {
        this.deductionCodes = deductionCodes;
        this.context = context;
    }

    @Override
    public DeductionCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeductionCodeViewHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDeductionCodeViewHolder((DeductionCodeViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position.
        return deductionCodes == null ? 0 : deductionCodes.size();
    }

    public DeductionCodeViewHolder createDeductionCodeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_couponlist, parent, false);
        return new DeductionCodeViewHolder(view);
    }

    //绑定数据，自定义
    @SuppressLint("SetTextI18n")
    public void bindDeductionCodeViewHolder(DeductionCodeViewHolder holder, int position) {
        // Each text wraps the raw field. For example, an amount of 20 shows "20元" on one line and
        // "体验券" on the next, and an expire_date value gets "日到期" appended.
        holder.amountView.setText(deductionCodes.get(position).getAmount() + "元\n体验券");
        holder.nameView.setText(deductionCodes.get(position).getName());
        holder.expireView.setText(deductionCodes.get(position).getExpire_date() + "日到期");
        holder.codeView.setText("小蝌体验券：" + deductionCodes.get(position).getCode());
        holder.serviceView.setText("限：" + deductionCodes.get(position).getService_text() + "使用");
    }

    public void setOnItemClickListener(CouponAdapter.OnCouponClickListener listener) {
        this.listener = listener;
    }
}
