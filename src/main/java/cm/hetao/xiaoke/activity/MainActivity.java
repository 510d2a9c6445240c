package cm.hetao.xiaoke.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

// 主界面：首页、附近、订单、我的四个标签页
public class MainActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "首页", HomePageActivity.class);
        addTab(tabHost, "附近", NearbyActivity.class);
        addTab(tabHost, "订单", OrderActivity.class);
        addTab(tabHost, "我的", MyInfoActivity.class);
    }

    private void addTab(TabHost tabHost, String label, Class<?> tabClass) {
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label)
                .setContent(new Intent(this, tabClass)));
    }

    // 返回键交给当前标签页（订单、我的：再按一次退出）
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return getCurrentActivity().dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
