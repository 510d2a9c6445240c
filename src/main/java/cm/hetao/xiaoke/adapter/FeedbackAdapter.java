/*
 * Lists submitted feedback entries with their creation time, content and platform reply, one row
 * per ProposalInfo in the item_feedbacklist layout. Holders look up their three text views once.
 * bindFeedbackViewHolder fills them for each position and shows a waiting message when no reply
 * exists.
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
import cm.hetao.xiaoke.entity.ProposalInfo;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied, and a null list yields zero rows.
     */
    private List<ProposalInfo> feedbacks;
    private Context context;

    class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView contentView;
        private TextView replyView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_feedbacklist_date);
            contentView = (TextView) itemView.findViewById(R.id.tv_feedbacklist_content);
            replyView = (TextView) itemView.findViewById(R.id.tv_feedbacklist_reply);
        }
    }

    public FeedbackAdapter(List<ProposalInfo> feedbacks, Context context) {
        this.feedbacks = feedbacks;
        this.context = context;
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedbackViewHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFeedbackViewHolder((FeedbackViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return feedbacks == null ? 0 : feedbacks.size();
    }

    public FeedbackViewHolder createFeedbackViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedbacklist, parent, false);
        return new FeedbackViewHolder(view);
    }

    //绑定数据，自定义
    @SuppressLint("SetTextI18n")
    public void bindFeedbackViewHolder(FeedbackViewHolder holder, final int position) {
        holder.dateView.setText(feedbacks.get(position).getCreate_time());
        holder.contentView.setText(feedbacks.get(position).getContent());
        // Only null counts as no reply. An empty reply string takes the else branch and shows the
        // prefix with nothing after it. Both branches set replyView, so a recycled row never keeps
        // an old reply.
        if (feedbacks.get(position).getReply_content()==null){
            holder.replyView.setText("平台回复: 尚未回复,请耐心等待!");
        }else {
            holder.replyView.setText("平台回复: " +feedbacks.get(position).getReply_content());
        }
    }
}
