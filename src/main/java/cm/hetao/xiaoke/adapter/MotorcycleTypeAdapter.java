/*
 * Feeds an indexed list of motorcycle types through the indexablerv IndexableAdapter, which asks
 * for two kinds of rows: index titles and content items. Title rows inflate item_initial and show
 * the index string they are given. Content rows inflate item_content and show the entity's content
 * text plus an image loaded through HttpHelper. The adapter keeps no list of its own; each entity
 * arrives through onBindContentViewHolder.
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
import cm.hetao.xiaoke.entity.MotorcycleTypeInfo;
import cm.hetao.xiaoke.util.HttpHelper;

import me.yokeyword.indexablerv.IndexableAdapter;

public class MotorcycleTypeAdapter extends IndexableAdapter<MotorcycleTypeInfo> {
    private Context context;

    public MotorcycleTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return createTitleViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return createContentViewHolder(parent);
    }

    public InitialViewHolder createTitleViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_initial, parent, false);
        return new InitialViewHolder(view);
    }

    public ImageContentViewHolder createContentViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
        return new ImageContentViewHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast holds because onCreateTitleViewHolder always builds an InitialViewHolder.
        InitialViewHolder initialViewHolder = (InitialViewHolder) holder;
        initialViewHolder.titleView.setText(indexTitle);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, MotorcycleTypeInfo entity) {
        final ImageContentViewHolder imageContentViewHolder = (ImageContentViewHolder) holder;
        // Appending an empty string turns the content into a String, so a null value shows as the
        // text null.
        imageContentViewHolder.nameView.setText(entity.getContent()+"");
        // The image address is MyApplication.imageBaseUrl joined directly to the entity's img
        // value with no separator added, so the two must fit together as stored. Loading is left
        // to the HttpHelper singleton, using this adapter's context.
        HttpHelper.getInstance().loadImage(context, MyApplication.imageBaseUrl+ entity.getImg(), imageContentViewHolder.imageView);
    }

    class InitialViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public InitialViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_initial);
        }
    }

    class ImageContentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView imageView;

        public ImageContentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
