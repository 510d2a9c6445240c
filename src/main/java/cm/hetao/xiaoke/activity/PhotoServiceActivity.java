/*
 * Displays the service photos for one order in a WebView, loading a page built from
 * ApiUrls.orderPictureUrl and the "order_id" extra. Links open inside the same WebView. After each
 * page finishes, a script stretches every image to the view width. Back, from either the title-bar
 * interceptor or the hardware key, first steps back through the WebView history and closes the
 * screen only when there is no history left.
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * FileName: PhotoServiceActivity
 * Description: 服务照片
 */
@ContentView(R.layout.activity_photo_service)
public class PhotoServiceActivity extends BaseActivity {
    @ViewInject(R.id.wv_details)
    private WebView webView;

    private String orderId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化 webView
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        setMode(modeTitleBar);
        setTitle("服务照片");
        setBackInterceptor(false, new BaseActivity.BackInterceptor() {
            @Override
            public void onBackIntercepted() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // An empty id shows a toast and returns before any WebView setup, leaving the view blank.
        orderId = getIntent().getStringExtra("order_id");

        if ("".equals(orderId)) {
            showToast("未获取到订单信息");
            return;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        // orderPictureUrl is a format string whose placeholder receives the order id; the result
        // then goes through buildUserUrl to form the full address.
        String serviceUrl = String.format(ApiUrls.orderPictureUrl, orderId);

        webView.loadUrl(MyApplication.buildUserUrl(serviceUrl));

        // 开启 javascript 交互
        webView.getSettings().setJavaScriptEnabled(true);

        // 在 webView 内部打开页面中的超链接
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 等待页面加载完成后注入 js 脚本
                injectImageScaling();
            }
        });
    }

    /**
     * 使网页中的图片在客户端自适应宽度
     */
    private void injectImageScaling() {
        // The script sets every img element's width to 100% and its height to auto, so images fill
        // the view width and keep their aspect ratio.
        String js = "javascript:(function()" +
                "{var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {var img = objs[i];       " +
                "img.style.width = '100%';       " +
                "img.style.height = 'auto';   " +
                "}})()";
        webView.loadUrl(js);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
