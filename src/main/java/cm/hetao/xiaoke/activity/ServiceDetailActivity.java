/*
 * Shows the details page for one service in a WebView, loading the service-details URL with the
 * service_id extra from the launching intent. A WebViewClient keeps every link inside the same
 * WebView and resizes images after each page finishes. onKeyDown uses the history this builds, so
 * Back steps through visited pages before it closes the screen.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.LogUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_service_detail)
public class ServiceDetailActivity extends BaseActivity {

    @ViewInject(R.id.wv_details)
    private WebView detailsWebView;

    // 详情ID
    private Integer serviceId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Defaults to 0 when the caller passes no service_id, and that 0 is still sent in the
        // query string.
        serviceId = getIntent().getIntExtra("service_id", 0);
        setMode(modeTitleBar);
        setTitle("服务详情");
        // 设置缓存模式
        detailsWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM storage API 功能
        detailsWebView.getSettings().setDomStorageEnabled(true);
        LogUtil.logError(MyApplication.buildUrl(ApiUrls.serviceDetailsUrl)
                + "?service_id=" + serviceId);
        detailsWebView.loadUrl(MyApplication.buildUrl(ApiUrls.serviceDetailsUrl)
                + "?service_id=" + serviceId);
        detailsWebView.getSettings().setJavaScriptEnabled(true);
        // 设置不用系统浏览器打开,直接显示在当前Webview
        detailsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this view, which
                // builds the history that onKeyDown walks back through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after the page has loaded, so its img elements exist. Every page, including
                // followed links, gets the same resizing.
                fitImages();
            }
        });
    }

    /**
     * 让页面中的图片适应屏幕宽度
     */
    private void fitImages() {
        // Injects a script through a javascript: URL that sets each image's width to 100% and its
        // height to auto, which keeps the aspect ratio. This works only because JavaScript is
        // enabled in initWebView.
        detailsWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i]; " +
                "      img.style.width = '100%'; " +
                "      img.style.height = 'auto';" +
                "   }" +
                "})()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 修改返回键逻辑
        if ((keyCode == KeyEvent.KEYCODE_BACK) && detailsWebView.canGoBack()) {
            detailsWebView.goBack();//返回上个页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no history left, Back closes the activity.
            finish();
            // 直接退出
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
