/*
 * Lays out nearby service stations, one row per NearestInfo. Each row holds two nested
 * RecyclerViews: a grid of car stations filled by StationAdapter and a two-column grid of services
 * filled by ServiceStationAdapter. bindHolder rebuilds the row's layout weights, layout managers
 * and inner adapters on every bind, so a recycled holder never keeps the previous row's inner
 * data. For the first two rows it also sets three indicator images from a waiting count, with
 * position 0 using the clean count and position 1 the beauty count.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.NearestInfo;
import cm.hetao.xiaoke.util.LogUtil;

import java.util.List;

public class StationAdapter2 extends RecyclerView.Adapter {

    //附近的服务站数据，包括里面的服务信息、车位信息
    private List<NearestInfo> stationInfos;
    /**
     * Used for inflating rows, building layout managers and passing to the inner adapters.
     */
    private Context context;

    /**
     * 构造方法，初始化一些必须要初始化的数据
     */
    public StationAdapter2(List<NearestInfo> stationInfos, Context context) {

        this.stationInfos = stationInfos;
        this.context = context;
    }

    /**
     * 创建item_station布局文件的View对象
     */
    public StationHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_station, parent, false);
        return new StationHolder(view);
    }

    /**
     * 该方法是绑定数据
     */
    @SuppressLint("SetTextI18n")
    public void bindHolder(StationHolder holder, int position) {
        //禁止内部嵌套的RecyclerView的滑动，避免滑动冲突
        holder.carStations.setNestedScrollingEnabled(false);
        holder.serviceStations.setNestedScrollingEnabled(false);

        //车站的宽度按权重设置，权重为车站的数量
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, stationInfos.get(position).getStations().size());
        // The weight equals the station count, and the grid below uses the same count as its
        // columns. With 4 stations that gives weight 4 and 4 columns, one station per cell. An
        // empty station list still gets one column, as GridLayoutManager needs at least one.
        holder.carStations.setLayoutParams(params1);

        //修改布局内可以包裹的线性布局--- 父线性布局
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        // stationLayout gets zero width and a fixed weight of 3.
        holder.stationLayout.setLayoutParams(params2);

        //修改灯
        params2.gravity = Gravity.BOTTOM;
        params2.bottomMargin = 5; //使用px值
        holder.light1.setLayoutParams(params2);
        holder.light2.setLayoutParams(params2);
        holder.light3.setLayoutParams(params2);

        //设置显示布局
        holder.carStations.setLayoutManager(new GridLayoutManager(context, Math.max(1, stationInfos.get(position).getStations().size())));
        // Services are always laid out two per line, e.g. five services take three lines.
        holder.serviceStations.setLayoutManager(new GridLayoutManager(context, 2));

        //设置适配器
        StationAdapter stationAdapter = new StationAdapter(stationInfos.get(position).getStations(), context,position+1);
        holder.carStations.setAdapter(stationAdapter);
        // The shop id is passed as a String together with the shop's name and coordinates.
        ServiceStationAdapter serviceStationAdapter = new ServiceStationAdapter(stationInfos.get(position).getServices(), context, String.valueOf(stationInfos.get(position).getShop_id()), stationInfos.get(position).getShop_name(), stationInfos.get(position).getLat(), stationInfos.get(position).getLng());
        holder.serviceStations.setAdapter(serviceStationAdapter);


        //根据排队数量点亮指示灯
        switch (position) {
            // Any exception thrown while reading the count or setting the images is logged through
            // LogUtil with its toString and swallowed, so the row still finishes binding with the
            // lights set up to that point.
            case 0:
                //这里可能出发空指针，所以try-catch
                try{
                    // The count is read again in each test. The ranges 0–2, 3–5, 6–8 and 9 up turn
                    // zero to three images, from light1 onward, to xk_def_pdc_lan and leave the
                    // rest xk_def_pdc_hui. A count of 7, for example, gives light1 and light2
                    // xk_def_pdc_lan and light3 xk_def_pdc_hui. A negative count matches no branch
                    // and leaves the images unchanged.
                    if (stationInfos.get(position).getClean_waiting_count() >= 0 && stationInfos.get(position).getClean_waiting_count() < 3) {
                        //排队数量 0-2
                        holder.light1.setImageResource(R.drawable.xk_def_pdc_hui);
                        holder.light2.setImageResource(R.drawable.xk_def_pdc_hui);
                        holder.light3.setImageResource(R.drawable.xk_def_pdc_hui);
                    } else if (stationInfos.get(position).getClean_waiting_count() >= 3 && stationInfos.get(position).getClean_waiting_count() < 6) {
                        //排队数量 3-5
                        holder.light1.setImageResource(R.drawable.xk_def_pdc_lan);
                        holder.light2.setImageResource(R.drawable.xk_def_pdc_hui);
                        holder.light3.setImageResource(R.drawable.xk_def_pdc_hui);
                    } else if (stationInfos.get(position).getClean_waiting_count() >= 6 && stationInfos.get(position).getClean_waiting_count() < 9) {
                        //排队数量 6-8
                        holder.light1.setImageResource(R.drawable.xk_def_pdc_lan);
                        holder.light2.setImageResource(R.drawable.xk_def_pdc_lan);
                        holder.light3.setImageResource(R.drawable.xk_def_pdc_hui);
                    } else if (stationInfos.get(position).getClean_waiting_count() >= 9) {
                        //排队数量 9以上
                        holder.light1.setImageResource(R.drawable.xk_def_pdc_lan);
                        holder.light2.setImageResource(R.drawable.xk_def_pdc_lan);
                        holder.light3.setImageResource(R.drawable.xk_def_pdc_lan);
                    }
                }catch(
                Exception e){
                    //这里出现异常的时候的处理
                    LogUtil.logError(e.toString());
                }
                break;
            case 1:
               try{
                   // Uses the same thresholds as row 0, applied to the beauty waiting count: 3
                   // gives one xk_def_pdc_lan image, and 9 or more gives three.
                   if (stationInfos.get(position).getBeauty_waiting_count() >= 0 && stationInfos.get(position).getBeauty_waiting_count() < 3) {
                       //排队数量 0-2
                       holder.light1.setImageResource(R.drawable.xk_def_pdc_hui);
                       holder.light2.setImageResource(R.drawable.xk_def_pdc_hui);
                       holder.light3.setImageResource(R.drawable.xk_def_pdc_hui);
                   } else if (stationInfos.get(position).getBeauty_waiting_count() >= 3 && stationInfos.get(position).getBeauty_waiting_count() < 6) {
                       //排队数量 3-5
                       holder.light1.setImageResource(R.drawable.xk_def_pdc_lan);
                       holder.light2.setImageResource(R.drawable.xk_def_pdc_hui);
                       holder.light3.setImageResource(R.drawable.xk_def_pdc_hui);
                   } else if (stationInfos.get(position).getBeauty_waiting_count() >= 6 && stationInfos.get(position).getBeauty_waiting_count() < 9) {
                       //排队数量 6-8
                       holder.light1.setImageResource(R.drawable.xk_def_pdc_lan);
                       holder.light2.setImageResource(R.drawable.xk_def_pdc_lan);
                       holder.light3.setImageResource(R.drawable.xk_def_pdc_hui);
                   } else if (stationInfos.get(position).getBeauty_waiting_count() >= 9) {
                       //排队数量 9以上
                       holder.light1.setImageResource(R.drawable.xk_def_pdc_lan);
                       holder.light2.setImageResource(R.drawable.xk_def_pdc_lan);
                       holder.light3.setImageResource(R.drawable.xk_def_pdc_lan);
                   }
               }catch(
               Exception e){
                   //这里出现异常的时候的处理
                   LogUtil.logError(e.toString());
               }
               break;
        }
    }

    /**
     * 绑定ViewHolder的数据
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on onCreateViewHolder always returning a StationHolder.
        bindHolder((StationHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return stationInfos == null ? 0 : stationInfos.size();
    }

    /**
     *保存普通的成员变量
     */
    class StationHolder extends RecyclerView.ViewHolder {
        //普通属性
        private  RecyclerView serviceStations;
        private  RecyclerView carStations;
        private ImageView light1;
        private ImageView light2;
        private ImageView light3;
        /**
         * Given new layout params on every bind.
         */
        private LinearLayout stationLayout;

        StationHolder(View view) {
            super(view);
            carStations = (RecyclerView) view.findViewById(R.id.rv_car_station);  //车站
            // Both inner lists are found once here and reconfigured in each bindHolder call.
            serviceStations = (RecyclerView) view.findViewById(R.id.rv_service_station); //服务站

            light1 = (ImageView) view.findViewById(R.id.image1);
            light2 = (ImageView) view.findViewById(R.id.image2);
            light3 = (ImageView) view.findViewById(R.id.image3);

            stationLayout = (LinearLayout) view.findViewById(R.id.ll_station);  //车站
        }
    }
}
