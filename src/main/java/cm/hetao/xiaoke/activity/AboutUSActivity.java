/*
 * Shows an about-style text page. The title defaults to "关于我们", and a non-empty intent extra
 * "title" replaces it. That same title is posted as the "title" parameter to the single-news
 * endpoint. ContentCallback then reads the "content" HTML from the response's data field and
 * renders it into the WebView, which setupWebView has already configured before the request goes
 * out.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们页面
 */
@ContentView(R.layout.activity_about_us)
public class AboutUSActivity extends BaseActivity {

    @ViewInject(R.id.wv_aboutus)
    private WebView webView;
    /**
     * Doubles as the request key. It stays "about" unless the launching intent supplies a
     * non-empty "title".
     */
    private String pageTitle = "about";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMode(modeTitleBar);
        setTitle("关于我们");
        // Runs before loadAboutContent so the settings are in place by the time the callback
        // renders HTML.
        setupWebView();

        // 根据跳转来源设置标题和加载对应内容
        String titleFromIntent = getIntent().getStringExtra("title");
        // isEmpty treats both a missing extra (null) and "" as absent, so the default title and
        // key are kept.
        if (!TextUtils.isEmpty(titleFromIntent)) {
            pageTitle = titleFromIntent;
            setTitle(pageTitle);
        }

        // 请求页面内容
        loadAboutContent();
    }

    // 加载页面内容
    private void loadAboutContent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", pageTitle);
        // Posted with a progress dialog. ContentCallback receives the raw response string.
        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.newsSingleUrl), params, this, new ContentCallback());
    }

    // 配置WebView
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // No caching plus a cleared cache, so each visit shows the content as it is fetched
            // now.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.setInitialScale(99);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // 页面加载完成回调
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private class ContentCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            String dataField = null;
            try {
                dataField = parseResponse(response, String.class);
                JSONObject jsonObject = new JSONObject(dataField);
                String content = jsonObject.getString("content");
                // The HTML is rendered from the string alone with a null base URL, so relative
                // links inside it have no site to resolve against.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } catch (Exception e) {
                // Malformed data or data without a "content" key is only logged. The WebView is
                // left as it was and the success log below is skipped.
                LogUtil.logError(e.toString());
                return;
            }
            if (dataField != null) {
                LogUtil.logError("关于我们请求成功");
            } else {
                LogUtil.logError("关于我们请求失败");
            }
        }
    }
}
