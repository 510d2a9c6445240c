/*
 * Shows a list of strings, one per row, each in the single text view of an inflated service item.
 * A null list gives no rows.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.R;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_service, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The row's string is set directly, with no formatting.
        holder.serviceText.setText(items.get(position));
    }

    private List<String> items;
    private Context context;

    // ADAPTER构造
    public ServiceAdapter(List<String> text, Context context) {
        // The caller's list is stored itself, not copied.
        items = text;
        this.context = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView serviceText;

        ViewHolder(View itemView) {
            super(itemView);
            serviceText = itemView.findViewById(R.id.tv_service);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }
}
