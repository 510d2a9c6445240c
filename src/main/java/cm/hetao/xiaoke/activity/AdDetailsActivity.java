/*
 * Opens a link in a WebView, taking the URL from the intent's "object" extra and the title from
 * "name". Only http and https addresses are loaded, both at start and when the page follows a
 * link; a fixed fallback page opens when the extra is not one. After every page finishes, a script
 * stretches images to full width. The back key walks the WebView history before closing the
 * screen.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 详情页面
 */
@ContentView(R.layout.activity_ad_details)
public class AdDetailsActivity extends BaseActivity {

    @ViewInject(R.id.wv_addetails)
    private WebView webView;

    private String objectUrl = null;
    private String pageName = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // 获取链接和标题
        Intent intent = getIntent();
        objectUrl = intent.getStringExtra("object");
        pageName = intent.getStringExtra("name");

        setMode(modeTitleBar);
        // Only an exactly empty name falls back to "详情". A missing extra passes null through to
        // setTitle.
        setTitle("".equals(pageName) ? "详情" : pageName);
        // 加载页面
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // Blocks file access for this WebView. The loadUrl just below uses the fallback address
        // when isWebUrl rejects the extra, for example "tel:123" or null.
        webView.getSettings().setAllowFileAccess(false);
        // 处理url为null或不是网页地址的情况
        webView.loadUrl(isWebUrl(objectUrl) ? objectUrl : "http://www.baidu.com");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                // Always returns true, so the WebView never navigates on its own: web links are
                // reloaded here and links with any other scheme are dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached by following links.
                injectImageScaling();
            }
        });
    }

    // 是否为http/https网页地址
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // 注入JS缩放图片
    private void injectImageScaling() {
        // Runs inside the current page and gives every img a width of 100% and an automatic
        // height, which keeps each image's aspect ratio.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.width = '100%';       img.style.height = 'auto';   }})()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView history; back with no history left closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 网页可后退时后退
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Back with no history still reaches this line after finish. Every other key also returns
        // false, so it is not consumed here.
        return false;
    }
    
}
