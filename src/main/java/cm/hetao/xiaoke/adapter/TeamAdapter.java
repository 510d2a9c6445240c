/*
 * Fills a fixed list of 20 team rows from the item_teamlist layout, with no data list behind it.
 * onCreateViewHolder inflates through createHolder, and onBindViewHolder passes each holder to
 * bindHolder. bindHolder sets the same photo and rating on every row regardless of position.
 */
package cm.hetao.xiaoke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.HttpHelper;

public class TeamAdapter extends RecyclerView.Adapter {
    /**
     * Used only to inflate rows and to load the photo; set once by the constructor.
     */
    private Context context;

    /**
     * 创建ViewHolder，要实现的方法
     */
    public TeamHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_teamlist, parent, false);
        return new TeamHolder(view);
    }

    public void bindHolder(TeamHolder holder, int position) {
        // The image address is MyApplication.imageBaseUrl joined with a fixed string, so all 20
        // rows request the same image.
        HttpHelper.getInstance().loadImage(context, MyApplication.imageBaseUrl + "http://www.demo-shop.example/prototype/app/user//images/%E5%9B%A2%E9%98%9F%E9%80%89%E6%8B%A9/u3034.png", holder.photo);
        // Every row shows a 4.5 rating; the position argument is never read.
        holder.ratingBar.setRating(4.5f);
    }
    public TeamAdapter(Context context) {
        this.context = context;
    }
    /**
     * 创建时要绑定的数据
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((TeamHolder) holder, position);
    }

    /**
     * 创建
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }

    @Override
    public int getItemCount() {  //也是没用数据
        // The count does not depend on any data, so the list always has 20 rows.
        return 20;
    }

    // 设置itemView的嵌套的子控件
    class TeamHolder extends RecyclerView.ViewHolder {
        //普通属性
        private TextView teamName;
        private TextView orderNumber;
        private TextView rate;
        private TextView commentsCount;
        private RatingBar ratingBar;
        private ImageView photo;
        private ImageView selectIcon;

        /**
         * Seven views are looked up, but bindHolder sets only photo and ratingBar; the text views
         * and the select icon keep what the layout gives them.
         */
        TeamHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.iv_teamPhoto);
            selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            teamName = (TextView) view.findViewById(R.id.tv_teamName);  //名字
            orderNumber = (TextView) view.findViewById(R.id.tv_teamOrderNumber );  //订单
            rate  = (TextView) view.findViewById(R.id.tv_teamRate); //评分
            commentsCount = (TextView) view.findViewById(R.id.tv_commentsOnTheCheck); //评论数
            ratingBar = (RatingBar) view.findViewById(R.id.rb_teamRate);
        }
    }
}
