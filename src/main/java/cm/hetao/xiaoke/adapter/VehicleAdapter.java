/*
 * Lists the user's cars, showing each plate number and type text with a fixed label. Tapping a row
 * passes the row position and the car's id, plate number, type name and type text to a
 * VehicleSelectedListener registered through setListener.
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
import cm.hetao.xiaoke.entity.CarInfo;

import java.util.List;

/**
 * 个人车辆选择
 */

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

    private List<CarInfo> cars;
    private Context context;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The holder is kept out of the recycled pool, so each bound row keeps a holder of its
        // own.
        holder.setIsRecyclable(false);
        // The labels are prefixed in code, so a plate "A123" shows as "车辆号码 : A123".
        holder.plateText.setText("车辆号码 : " + cars.get(position).getPlate_number());
        holder.typeText.setText("类型 : " + cars.get(position).getType_text());
    }

    // ADAPTER构造
    public VehicleAdapter(List<CarInfo> car, Context context) {
        // The caller's list is stored itself, not copied.
        cars = car;
        this.context = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView plateText;
        private TextView typeText;

        ViewHolder(View itemView) {
            super(itemView);
            plateText = itemView.findViewById(R.id.tv_vehiclelist_number);
            typeText = itemView.findViewById(R.id.tv_vehiclelist_type);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The car is found by the adapter position at tap time. setListener must be
                    // called before any row can be tapped, because the listener is called
                    // directly. The listener also gets the car type name, which the row does not
                    // show.
                    listener.onVehicleSelected(getAdapterPosition(), cars.get(getAdapterPosition()).getId(), cars.get(getAdapterPosition()).getPlate_number(), cars.get(getAdapterPosition()).getCar_type_name(), cars.get(getAdapterPosition()).getType_text());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return cars == null ? 0 : cars.size();
    }

    private VehicleSelectedListener listener;

    public void setListener(VehicleSelectedListener listener) {
        this.listener = listener;
    }

    public interface VehicleSelectedListener {
        /**
         * The position is an Integer, so the int from getAdapterPosition is boxed when it is
         * passed.
         */
        void onVehicleSelected(Integer position, String carId, String plateNumber, String carTypeName, String typeText);
    }
}
