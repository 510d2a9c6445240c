/*
 * Feedback screen with two tabs sharing one view. The advice tab shows a text input and a submit
 * button; the history tab shows the user's past feedback in an XRecyclerView. Tab clicks restyle
 * both tabs and swap which views are visible. The history list is fetched from the same endpoint
 * on start, on each history-tab click and on pull-to-refresh, and ListCallback installs a new
 * adapter each time. Submitting posts the trimmed text, and SubmitCallback clears the input on
 * success or closes the screen on failure.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.FeedbackAdapter;
import cm.hetao.xiaoke.entity.ProposalInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 建议反馈页面
 */
@ContentView(R.layout.activity_advice_feedback)
public class AdviceFeedbackActivity extends BaseActivity {

    @ViewInject(R.id.xrv_feedbacklist)
    private XRecyclerView feedbackList;

    @ViewInject(R.id.tv_adviceFeedback)
    private TextView adviceTab;

    @ViewInject(R.id.tv_history)
    private TextView historyTab;

    @ViewInject(R.id.et_setfeedback)
    private EditText feedbackInput;

    @ViewInject(R.id.tv_determine)
    private TextView submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化视图
        showAdviceForm();
        // Wired after showAdviceForm has already started the first list request. The adapter
        // itself is set only when ListCallback answers.
        initFeedbackList();
    }

    // 显示意见表单
    private void showAdviceForm() {
        setMode(modeTitleBar);
        setTitle("建议反馈");

        // 选中建议标签
        adviceTab.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor_title));
        adviceTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        feedbackList.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        // The input and submit button show while the list stays hidden. The list request just
        // below still runs, so the history is ready when its tab is opened.
        feedbackInput.setVisibility(View.VISIBLE);

        // 请求列表数据
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.feedbackMineUrl), null, this, new ListCallback());
    }

    // 初始化反馈列表
    private void initFeedbackList() {
        initXRecyclerViewLinear(feedbackList);
        // Turns off the load-more that initXRecyclerViewLinear enabled. The endpoint is fetched
        // whole, with no paging.
        feedbackList.setLoadingMoreEnabled(false);
        feedbackList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 请求列表数据
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.feedbackMineUrl), null, AdviceFeedbackActivity.this, new ListCallback());
                // Called right after the request starts, not when it answers, so the refresh
                // indicator stops before the new list arrives.
                feedbackList.refreshComplete();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    // 设置点击事件
    @Event({R.id.tv_adviceFeedback, R.id.tv_history, R.id.tv_determine})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_adviceFeedback:
                // Both tabs are reset to white with default text before only the chosen one is
                // highlighted, so exactly one tab looks selected.
                resetTabStyles();
                // 选中建议标签
                adviceTab.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor_title));
                adviceTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                feedbackList.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                feedbackInput.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_history:
                resetTabStyles();
                historyTab.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor_title));
                historyTab.setTextColor(ContextCompat.getColor(this, R.color.white));
                feedbackList.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                feedbackInput.setVisibility(View.GONE);
                // 请求列表数据
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.feedbackMineUrl), null, this, new ListCallback());
                break;
            case R.id.tv_determine:
                // Whitespace-only text counts as empty: "  " trims to "", so only a toast is shown
                // and no request is sent.
                if ("".equals(feedbackInput.getText().toString().trim())) {
                    showToast("反馈内容不能为空!");
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // The type is always "1" on this screen. The content is the same trimmed text
                    // that passed the empty check.
                    params.put("type", "1");
                    params.put("content", feedbackInput.getText().toString().trim());
                    HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.feedbackSubmitUrl), params, this, new SubmitCallback());
                }
                break;
        }
    }

    // 重置标签样式
    private void resetTabStyles() {
        adviceTab.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        adviceTab.setTextColor(ContextCompat.getColor(this, R.color.textColor_default));
        historyTab.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        historyTab.setTextColor(ContextCompat.getColor(this, R.color.textColor_default));
    }

    private class ListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            List<ProposalInfo> proposalInfoList = null;
            try {
                String dataField = parseDataField(response);
                
                proposalInfoList = JSON.parseArray(dataField, ProposalInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // When parsing fails, any adapter already set stays in place. Otherwise a fresh
            // adapter replaces it.
            if (proposalInfoList != null) {
                FeedbackAdapter feedbackAdapter = new FeedbackAdapter(proposalInfoList, AdviceFeedbackActivity.this);
                feedbackList.setAdapter(feedbackAdapter);
            }
        }
    }

    private class SubmitCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            String dataField = null;
            try {
                // This is null unless success is 1 and a "data" key exists. For example,
                // {"success":1} without data also takes the failure branch below.
                dataField = parseResponse(response, String.class);
                
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (dataField != null) {
                feedbackInput.setText("");
                showToast("建议提交成功，感谢您的反馈");
                LogUtil.logError("建议提交成功，感谢您的反馈");
            } else {
                showToast("建议提交失败，请联系技术人员");
                LogUtil.logError("建议提交失败，请联系技术人员");
                // A failed submit closes the screen after the toast, so the typed text is lost.
                finish();
            }
        }
    }
}
