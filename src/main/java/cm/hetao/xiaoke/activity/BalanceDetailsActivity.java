/*
 * Shows the member's balance as a server-rendered web page, loaded from the user URL into a
 * WebView with JavaScript and DOM storage enabled. Every link the page follows loads in the same
 * WebView. Images are resized to full width after each page finishes, and the back key steps
 * through the WebView history before closing the screen.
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

/**
 * 余额详情页面
 */
@ContentView(R.layout.activity_balance_details)
public class BalanceDetailsActivity extends BaseActivity {

    @ViewInject(R.id.wv_details)
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载余额详情页
        loadBalancePage();
    }

    // 加载余额详情
    @SuppressLint("SetJavaScriptEnabled")
    private void loadBalancePage() {
        setMode(modeTitleBar);
        setTitle("余额");
        // The default cache mode lets the WebView reuse cached responses according to their HTTP
        // headers.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // The same URL is built a second time for the log line below.
        webView.loadUrl(MyApplication.buildUserUrl(ApiUrls.memberBalanceViewUrl));
        LogUtil.logError(MyApplication.buildUserUrl(ApiUrls.memberBalanceViewUrl));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // There is no scheme check here, so every link, whatever its scheme, is handed
                // back to this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 注入JS脚本来调整图片大小
                injectImageScaling();
            }
        });
    }

    // 注入JS缩放图片
    private void injectImageScaling() {
        // Gives every img in the loaded page a width of 100% and an automatic height.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.width = '100%';       img.style.height = 'auto';   }})()");
    }

    /**
     * Back walks the WebView history first; back with no history left closes the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no history left, back closes the screen, and the method still returns false.
            finish();
        }
        return false;
    }
}
