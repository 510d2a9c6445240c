/*
 * Feeds a text-only indexed list of motorcycle types through the indexablerv IndexableAdapter,
 * which requests title rows and content rows separately. Title rows inflate item_initial and show
 * the index string. Content rows inflate item_content2 and show only the entity's content text,
 * with no image.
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
import cm.hetao.xiaoke.entity.MotorcycleTypeInfo;

import me.yokeyword.indexablerv.IndexableAdapter;

public class MotorcycleTypeTextAdapter extends IndexableAdapter<MotorcycleTypeInfo> {
    private Context context;

    public MotorcycleTypeTextAdapter(Context context) {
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

    public ContentViewHolder createContentViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content2, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast holds because onCreateTitleViewHolder always returns an InitialViewHolder from
        // createTitleViewHolder.
        InitialViewHolder initialViewHolder = (InitialViewHolder) holder;
        initialViewHolder.titleView.setText(indexTitle);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, MotorcycleTypeInfo entity) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        // Appending an empty string turns the content into a String, so a null value is shown as
        // the text null.
        contentViewHolder.nameView.setText(entity.getContent()+"");
    }

    class InitialViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public InitialViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_initial);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
