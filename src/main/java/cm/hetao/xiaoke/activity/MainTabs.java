/*
 * Wires the four bottom tabs of the current screen, matching tabIds to tabScreens by index. A tab
 * is marked selected when its screen is the activity's own class. A click on any other tab starts
 * that screen with FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in the task is brought
 * forward instead of a new one being stacked.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.view.View;

import cm.hetao.xiaoke.R;

// 主界面：首页、附近、订单、我的四个标签页共用底部标签栏，点击切到对应页面
final class MainTabs {

    private static final Class<?>[] tabScreens =
            {HomePageActivity.class, NearbyActivity.class, OrderActivity.class, MyInfoActivity.class};
    private static final int[] tabIds = {R.id.tab_home, R.id.tab_nearby, R.id.tab_order, R.id.tab_me};

    static void initTabs(final BaseActivity activity) {
        for (int i = 0; i < tabIds.length; i++) {
            View tab = activity.findViewById(tabIds[i]);
            // The first missing tab stops the loop, so the tabs after it are left unwired.
            if (tab == null) {
                return;
            }
            final Class<?> screen = tabScreens[i];
            tab.setSelected(screen == activity.getClass());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (screen != activity.getClass()) {
                        activity.startActivity(new Intent(activity, screen)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
            });
        }
    }
}
