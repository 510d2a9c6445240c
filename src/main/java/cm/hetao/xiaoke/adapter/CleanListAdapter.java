/*
 * RecyclerView adapter for the finished-wash history. onCreateViewHolder inflates
 * item_clean_history and wraps it in a CleanViewHolder, which looks up the four TextViews once.
 * onBindViewHolder then copies the CleanListInfo at that position into those views as text.
 */
package cm.hetao.xiaoke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CleanListInfo;

import java.util.List;

/**
 * The home page's history: one finished wash per row (service, shop, plate, finish time).
 */
public class CleanListAdapter extends RecyclerView.Adapter {
    private List<CleanListInfo> cleanList;
    private Context context;

    class CleanViewHolder extends RecyclerView.ViewHolder {
        private TextView serviceView;
        private TextView shopView;
        private TextView plateView;
        private TextView timeView;

        CleanViewHolder(View itemView) {
            super(itemView);
            serviceView = (TextView) itemView.findViewById(R.id.tv_clean_service);
            shopView = (TextView) itemView.findViewById(R.id.tv_clean_shop);
            plateView = (TextView) itemView.findViewById(R.id.tv_clean_plate);
            timeView = (TextView) itemView.findViewById(R.id.tv_clean_time);
        }
    }

    /**
     * The list is stored as given, not copied, so a caller that changes it must notify the adapter
     * before the rows refresh.
     */
    public CleanListAdapter(List<CleanListInfo> cleanList, Context context) {
        this.cleanList = cleanList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clean_history, parent, false);
        return new CleanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CleanViewHolder; there are
        // no other view types.
        CleanViewHolder holder = (CleanViewHolder) viewHolder;
        CleanListInfo clean = cleanList.get(position);
        // Fields are shown as received; a null value leaves that TextView empty.
        holder.serviceView.setText(clean.getServiceshop_text());
        holder.shopView.setText(clean.getShop_text());
        holder.plateView.setText(clean.getCar_platenumer());
        holder.timeView.setText(clean.getFinished_time());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return cleanList == null ? 0 : cleanList.size();
    }
}
