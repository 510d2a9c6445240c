/*
 * Loads one news item by id and shows its title, date and HTML body, with the back key first
 * stepping back through pages opened inside the body. onCreate sends the request,
 * NewsDetailCallback parses the reply, and showNewsDetail fills the views and sets up the WebView.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.NewsDetailInfo;
import cm.hetao.xiaoke.util.DateUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.HttpHelper.ResponseListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_newsdeyail_title)
    private TextView titleView;
    @ViewInject(R.id.tv_newsdetail_date)
    private TextView dateView;
    @ViewInject(R.id.wv_newsdetail_content)
    private WebView contentView; //WebView加载文本


    /**
     * Taken from the "id" extra, with 0 when the extra is missing, and formatted into
     * ApiUrls.newsUrl.
     */
    private Integer newsId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setMode(modeTitleBar);
        setTitle("详情");
        Intent intent = getIntent();
        newsId = intent.getIntExtra("id", 0);
        String isRead = intent.getStringExtra("is_read");
        // The id is passed as a string to DateUtil.saveId unless the launcher set "is_read" to
        // "is_read"; a missing extra counts as not read.
        if(!"is_read".equals(isRead)) {
            DateUtil.saveId(newsId + "", hostContext);
        }
        String url = String.format(ApiUrls.newsUrl, newsId);
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url),
                null, this, new NewsDetailCallback());
    }

    /**
     * 显示内容
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showNewsDetail(NewsDetailInfo news) {
        titleView.setText(news.getTitle());
        dateView.setText(news.getCreate_time());


        //给图片设定固定高度和全宽
        String data = news.getContent().replace("<img", "<img height=\"250px\"; width=\"100%\"");
        // With a null base URL, relative links in the content are not resolved against any server
        // address.
        contentView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        //设置屏幕分辨率自适应
        contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //可以使用JavaScript
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.requestFocus();
        //为wv设定一个WebViewClient
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of another app, which builds the history
                // that onKeyDown steps back through.
                view.loadUrl(url);
                return true;
            }


        });

    }

    //返回键优先在WebView内后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && contentView.canGoBack()) {
            contentView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private class NewsDetailCallback implements ResponseListener {
        @Override
        public void onResult2(String response) {
            NewsDetailInfo newsDetail = null;
            try {
                newsDetail = parseResponse(response, NewsDetailInfo.class);
            } catch (Exception e) {
                // A failed parse shows the exception text as a toast and leaves the views empty.
                showToast(e.toString());
            }
            if (newsDetail != null) {
                showNewsDetail(newsDetail);
            }
        }
    }
}
