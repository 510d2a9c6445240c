/*
 * Shows the user's cars, one row per CarInfo, each with plate number, type, a default checkbox and
 * edit and delete buttons. Row events go out through four listener interfaces registered by their
 * setters. Checking a non-default car's checkbox calls DefaultCheckListener, and the buttons call
 * CarEditListener and CarDeleteListener. A tap on the whole row calls CarClickListener, but only
 * when clickable was true at construction. The handlers call the listeners directly, so each one
 * has to be set before its event can happen.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CarInfo;

import java.util.List;

public class VehicleAdapter2 extends RecyclerView.Adapter {

    /**
     * 保存要添加到Recyclerview 的数据
     */
    private List<CarInfo> cars;
    private Context context;
    /**
     * Read only in the VehicleHolder constructor and it has no setter, so the value given to the
     * adapter's constructor decides row taps for every holder.
     */
    private Boolean clickable = false; //是否可以点击
    private CarClickListener clickListener;
    private DefaultCheckListener defaultListener;
    private CarDeleteListener deleteListener;
    private CarEditListener editListener;

    /**
     * 构造函数
     */
    public VehicleAdapter2(List<CarInfo> cars, Context context, Boolean clickable) {
        this.cars = cars;
        this.context = context;
        this.clickable = clickable;
    }

    /**
     * 多个点击监听接口
     */
    public interface CarClickListener {
        /**
         * Receives the adapter position followed by several string fields of the tapped car.
         */
        void onCarClick(Integer position, String carId, String carNumber, String typeName, String typeText, String model, String product, String typeId, String carInfoId);
    }

    public interface DefaultCheckListener {
        /**
         * Also receives the CheckBox that was checked.
         */
        void onDefaultChecked(int position, String id, CheckBox default_check);
    }

    public interface CarDeleteListener {
        void onCarDelete(int position, String id);
    }

    public interface CarEditListener {
        void onCarEdit(int position, String id, String carTypeId, String product, String model);
    }

    /**
     * 设置点击监听
     */
    public void setClickListener(CarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDefaultListener(DefaultCheckListener defaultListener) {
        this.defaultListener = defaultListener;
    }

    public void setDeleteListener(CarDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setEditListener(CarEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * 创建ViewHolder，要实现的方法
     */
    public VehicleHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vehiclelist, parent, false);
        return new VehicleHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(final VehicleHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The holder is kept out of the recycle pool, so the listeners below keep pointing at the
        // car they were bound for. Those listeners capture this bind's position, and the checkbox
        // listener exists only on non-default rows.
        holder.setIsRecyclable(false);  //不复用holder
        // Each button gets its own drawable from roundedBackground, filled with a different color
        // resource.
        holder.editButton.setBackgroundDrawable(roundedBackground(R.color.textColor_title));
        holder.deleteButton.setBackgroundDrawable(roundedBackground(R.color.button_cancel));
        //绑定数据
        holder.plateNumber.setText("车辆号码 : " + cars.get(position).getPlate_number());
        holder.carType.setText("类型 : " + cars.get(position).getCar_type_name());
        // The checked state is set before any listener is attached, so showing the stored default
        // does not fire onDefaultChecked.
        holder.defaultCheck.setChecked(cars.get(position).getIs_default());
        if (!cars.get(position).getIs_default()) {
            holder.defaultCheck.setChecked(false);
            // Only non-default cars get a listener, and it reports only a change to checked;
            // unchecking, or touching the current default, reports nothing. The car's id and the
            // CheckBox itself are handed over.
            holder.defaultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        defaultListener.onDefaultChecked(position, cars.get(position).getId(), holder.defaultCheck);
                    }
                }
            });
        }
        //点击事件
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the captured position with the car's id, car_info_id, product line and
                // model.
                editListener.onCarEdit(position, cars.get(position).getId(), cars.get(position).getCar_info_id(), cars.get(position).getProduct_line(), cars.get(position).getModel());
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the captured position and the car's id.
                deleteListener.onCarDelete(position, cars.get(position).getId());
            }
        });
    }

    /**
     * 动态生成圆角背景
     */
    private GradientDrawable roundedBackground(int colorId) {
        //1 获取颜色  和颜色资源打交道，用上下文
        int color = ContextCompat.getColor(context, colorId);
        //2 创建GradientDrawable
        GradientDrawable background = new GradientDrawable();
        // The color resource is resolved through ContextCompat with the adapter's context. Each
        // call builds a new GradientDrawable, so the two buttons never share one drawable's state.
        background.setColor(color);
        // GradientDrawable takes the radius in pixels, so the corners are 12 px whatever the
        // screen density.
        background.setCornerRadius(12);
        return background;
    }


    /**
     * 创建时要绑定的数据
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        bindHolder((VehicleHolder) holder, position);
    }

    /**
     * 创建
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }


    /**
     * 获取数据的长度
     */
    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return cars == null ? 0 : cars.size();
    }

    class VehicleHolder extends RecyclerView.ViewHolder {
        //普通属性
        private TextView plateNumber;
        private TextView carType;
        private CheckBox defaultCheck;
        private TextView deleteButton;
        private TextView editButton;

        // 设置itemView的嵌套的子控件的数据、属性，以及对外开放的接口
        VehicleHolder(View view) {
            super(view);

            plateNumber = (TextView) view.findViewById(R.id.tv_vehiclelist_number);
            carType = (TextView) view.findViewById(R.id.tv_vehiclelist_type);
            defaultCheck = (CheckBox) view.findViewById(R.id.cb_default);
            deleteButton = (TextView) view.findViewById(R.id.tv_delete);
            editButton = (TextView) view.findViewById(R.id.tv_compile);

            // The row listener is attached here, once per holder, so rows are tappable only when
            // clickable was true; it reads getAdapterPosition at tap time.
            if (clickable) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onCarClick(getAdapterPosition(), cars.get(getAdapterPosition() - 1).getId(), cars.get(getAdapterPosition() - 1).getPlate_number(), cars.get(getAdapterPosition() - 1).getCar_type_name(), cars.get(getAdapterPosition() - 1).getType_text(), cars.get(getAdapterPosition() - 1).getModel(), cars.get(getAdapterPosition() - 1).getProduct_line(), cars.get(getAdapterPosition() - 1).getCar_type_id(), cars.get(getAdapterPosition() - 1).getCar_info_id());
                    }
                });
            }
        }
    }
}
