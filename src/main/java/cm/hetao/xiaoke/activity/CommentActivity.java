/*
 * Shows the comments for one item named by the intent extras "id" and "type". onCreate reads the
 * extras first, because loadComments puts them into the query as "pk" and "type". loadComments
 * sets the list up for pull-to-refresh only and sends the first request; each pull sends the same
 * request again. CommentListCallback parses the payload from parseDataField into CommentInfo
 * objects and installs a new adapter each time, toggling the empty-state text.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CommentAdapter;
import cm.hetao.xiaoke.entity.CommentInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 评价页面
 */

@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {


    @ViewInject(R.id.xrv_comment) private XRecyclerView commentList;
    @ViewInject(R.id.tv_not_comment) private TextView emptyView;

    /**
     * Falls back to 0 when the intent has no "id" extra, since getIntExtra returns the default it
     * is given.
     */
    private Integer commentId = 0;
    private String commentType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        loadComments();
    }

    private void initData(){
        setMode(modeTitleBar);
        setTitle("评价");
        Intent intent = getIntent();
        commentId = intent.getIntExtra("id", 0);
        // getStringExtra returns null when "type" is absent, so the query would then carry a null
        // value.
        commentType = intent.getStringExtra("type");
    }

    private void loadComments(){
        initXRecyclerViewLinear(commentList);
        // Load-more is switched off, so the whole list arrives in one response and onLoadMore
        // below stays empty.
        commentList.setLoadingMoreEnabled(false);
        commentList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", commentType);
                params.put("pk", String.valueOf(commentId));
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.commentListUrl), params,
                        CommentActivity.this, new CommentListCallback());
                // The refresh indicator is stopped right after the request is queued; the rows
                // change later, when the callback runs.
                commentList.refreshComplete();
            }
            @Override
            public void onLoadMore() {
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("type", commentType);
        params.put("pk", String.valueOf(commentId));
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.commentListUrl), params,
                CommentActivity.this, new CommentListCallback());
    }

    private class CommentListCallback implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result) {
            List<CommentInfo> comments;
            try {
                comments = JSON.parseArray(parseDataField(result), CommentInfo.class);
            } catch (Exception e) {
                comments = null;
                LogUtil.logError(e.toString());
            }
            // A parse failure leaves comments null and lands in the same branch as an empty list:
            // the empty-state text shows and an adapter built with null replaces any earlier rows.
            if (comments != null && comments.size() > 0){
                emptyView.setVisibility(View.GONE);
                MyApplication.setOrderTab(11);
                CommentAdapter adapter = new CommentAdapter(comments, CommentActivity.this);
                commentList.setAdapter(adapter);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                CommentAdapter adapter = new CommentAdapter(null, CommentActivity.this);
                commentList.setAdapter(adapter);
            }
        }
    }
}
