/*
 * Adapter for a read-only comment list. Each row inflates item_comment, and the CommentViewHolder
 * caches the name, rating, date and content views. Binding copies one CommentInfo into them. No
 * click handling is attached.
 */
package cm.hetao.xiaoke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CommentInfo;

import java.util.List;

/**
 * Read-only list of comments: name, rating, date and text per row.
 */
public class CommentAdapter extends RecyclerView.Adapter {
    private List<CommentInfo> comments;
    private Context context;

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private RatingBar gradeBar;
        private TextView dateView;
        private TextView contentView;

        CommentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_comment_name);
            gradeBar = (RatingBar) itemView.findViewById(R.id.rb_comment_grade);
            dateView = (TextView) itemView.findViewById(R.id.tv_comment_date);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }
    }

    /**
     * The caller's list is stored as given; rows reflect its changes once the adapter is notified.
     */
    public CommentAdapter(List<CommentInfo> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast always finds a
        // CommentViewHolder.
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        CommentInfo comment = comments.get(position);
        holder.nameView.setText(comment.getName());
        // grade is a Float that may be null. The check avoids unboxing null, which would throw,
        // and shows zero stars instead. A grade of 4.0 is passed on as 4.0.
        holder.gradeBar.setRating(comment.getGrade() == null ? 0 : comment.getGrade());
        holder.dateView.setText(comment.getCreate_time());
        holder.contentView.setText(comment.getContent());
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return comments == null ? 0 : comments.size();
    }
}
