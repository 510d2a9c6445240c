/*
 * Shows a shop's services in a RecyclerView, one row per ServiceInfo in the list passed to the
 * constructor. onCreateViewHolder inflates item_shopservice through createHolder, and
 * onBindViewHolder casts the holder and hands it to bindHolder. bindHolder fills the image, text
 * and price views from the service at that position. A row tap goes to the ItemClickListener
 * registered with setItemClickListener, so it has to be set before rows can be tapped.
 */
package cm.hetao.xiaoke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.ServiceInfo;
import cm.hetao.xiaoke.util.HttpHelper;

import java.util.List;

/*
* 商店服务列表的适配器
*/
public class ServiceAdapter2 extends RecyclerView.Adapter {

    /**
     * 店铺的服务列表信息
     */
    private List<ServiceInfo> services;
    /**
     * Used to inflate rows and as the context for image loading.
     */
    private Context context;
    /**
     * Invoked from each holder's click handler; null until setItemClickListener is called.
     */
    private ItemClickListener itemClickListener;

    public ServiceAdapter2(Context context, List<ServiceInfo> services) {
        this.context = context;
        this.services = services;  //集合
    }

    /**
     * 点击监听回调接口
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 设置点击监听
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 创建ViewHolder，要实现的方法
     */
    public ServiceHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shopservice, parent, false);
        return new ServiceHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(ServiceHolder holder, int position) {
        // The picture path from the service is appended to MyApplication.imageBaseUrl to form the
        // full address handed to HttpHelper.
        HttpHelper.getInstance().loadImage(context, MyApplication.imageBaseUrl + services.get(position).getService_picture(), holder.picture);
        holder.name.setText(services.get(position).getName());
        holder.content.setText(services.get(position).getContent());
        // Prices are shown as given, prefixed with the currency sign; the market price line shows
        // max_price.
        holder.price.setText("￥" + services.get(position).getRealtime_price());
        holder.marketPrice.setText("门市价￥" + services.get(position).getMax_price());
        holder.soldOut.setText("已售" + services.get(position).getSell_times());
        //服务限时显示
        if(Double.valueOf(services.get(position).getRealtime_price()).compareTo(Double.valueOf(services.get(position).getMax_price())) == 0){
            holder.timeLimit.setVisibility(View.GONE);
        }else{
            holder.timeLimit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建时要绑定的数据
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ServiceHolder) holder, position);
    }

    /**
     * 创建
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return services == null ? 0 : services.size();
    }

    /**
     * 设置itemView的嵌套的子控件的数据、属性，以及对外开放的接口
     */
    class ServiceHolder extends RecyclerView.ViewHolder {
        //普通属性
        private ImageView picture;
        private TextView  name;
        private TextView  content;
        private TextView  price;
        private TextView  marketPrice;
        private TextView  soldOut;
        private TextView  timeLimit;

        ServiceHolder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.iv_service_pic);
            name = (TextView) view.findViewById(R.id.tv_service_name);
            content = (TextView) view.findViewById(R.id.tv_service_content);
            price = (TextView) view.findViewById(R.id.tv_service_price);
            marketPrice = (TextView) view.findViewById(R.id.tv_counterPrice);  //marketPrice 应该是等于maxPrice。
            soldOut = (TextView) view.findViewById(R.id.tv_soldOut);
            timeLimit = (TextView) view.findViewById(R.id.tv_timeLimit);  //限时服务

            // The listener is attached once per holder and reads getAdapterPosition at click time,
            // so the reported position follows whichever row the holder currently shows after
            // recycling.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(getAdapterPosition());  //获取到点击的位置
                }
            });
        }


    }
}
