/*
 * Adapter for one row of station cells. Each cell inflates item_station_cell, the holder caches
 * the name and status views, and binding writes the StationInfo at that position. The constructor
 * stores the type alongside the list and context.
 */
package cm.hetao.xiaoke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.StationInfo;

import java.util.List;

/**
 * One car station per grid cell: its name and its status.
 */
public class StationAdapter extends RecyclerView.Adapter {
    private List<StationInfo> stations;
    private Context context;
    // The row of StationAdapter2 the cells sit in: 1 clean, 2 beauty.
    private int type;

    class StationCellHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView statusView;

        StationCellHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_station_cell_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_station_cell_status);
        }
    }

    /**
     * The list is stored as given; a null list shows no cells.
     */
    public StationAdapter(List<StationInfo> stations, Context context, int type) {
        this.stations = stations;
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_station_cell, parent, false);
        return new StationCellHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StationCellHolder holder = (StationCellHolder) viewHolder;
        // Both texts come straight from the StationInfo, with no formatting.
        holder.nameView.setText(stations.get(position).getStation_name());
        holder.statusView.setText(stations.get(position).getStatus_text());
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }
}
