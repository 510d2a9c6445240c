/*
 * Exercises the home page and the screens reached from it: bottom tabs and quitting with a double
 * back, the nearest shop with its station queues, order history, the banner, pull-to-refresh,
 * visit logging, the share dialog and the version check. launch sets the device position and
 * location permission, builds the home page through Robolectric, and waits until the history list
 * and both station rows have loaded; most tests start from it. Static state in HomePageActivity
 * and MyApplication outlives a single activity. For that reason newProcess resets the share flag
 * before every test, and the version tests drive the update service by hand through
 * runVersionCheck.
 */
package cm.hetao.xiaoke.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.StationAdapter2;
import cm.hetao.xiaoke.entity.NearestInfo;
import cm.hetao.xiaoke.entity.StationInfo;
import cm.hetao.xiaoke.service.CustomVersionDialogActivity;
import cm.hetao.xiaoke.service.VerUpdateService;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    // Next to shop 1 (金水路店: 3 clean orders queued, 1 beauty); about 2.9 km from shop 2 (中原路店).
    private static final double[] SHOP1 = {34.758, 113.6865};
    /**
     * SHOP2 is about 2.9 km from the shop but shows as 2km, so the kilometre figure drops the
     * fraction.
     */
    private static final double[] SHOP2 = {34.747, 113.585};

    @Before
    public void newProcess() throws Exception {
        // The share dialog opens by itself once per process: each test starts as a new process.
        Field allowed = HomePageActivity.class.getDeclaredField("shareDialogAllowed");
        // The field is private and static, so reflection with a null target sets it for every
        // later instance.
        allowed.setAccessible(true);
        allowed.set(null, true);
    }

    /** Opens the home page at a position (location allowed) and waits for its shop and history. */
    private ActivityController<HomePageActivity> launch(double[] at) {
        // Permissions are granted before setup so the page can read the position on its very first
        // start.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        setPosition(at[0], at[1]);
        ActivityController<HomePageActivity> controller =
                Robolectric.buildActivity(HomePageActivity.class, new Intent(context, HomePageActivity.class)).setup();
        HomePageActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.xrv_cleanlist);
        // More than two items means the refresh header, the head view and at least one history
        // row. The two station rows are the clean and beauty queues.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2
                && home.findViewById(R.id.rv_station) != null && rows(home).getChildCount() == 2);
        return controller;
    }

    private HomePageActivity home(double[] at) {
        loginDemo();
        return launch(at).get();
    }

    private static RecyclerView rows(Activity home) {
        return home.findViewById(R.id.rv_station);
    }

    private static ViewPager banner(Activity home) {
        // The banner widget holds its pager as its first child, and the banner tests click and
        // swap pages through that pager.
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.ban_home_first)).getChildAt(0);
    }

    private static int light(View row, int id) {
        // Returns the drawable resource the light was created from, which is compared with the lit
        // and dim drawables.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // The share dialogs shown so far (the others are loading dialogs).
    private static List<Dialog> shareDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only share dialogs contain the description view, which separates them from loading
            // dialogs.
            if (dialog.findViewById(R.id.tv_share_dialog_dec) != null) {
                found.add(dialog);
            }
        }
        return found;
    }

    @Test
    public void tabsOpenTheirScreensAndBackTwiceQuits() {
        HomePageActivity home = home(SHOP1);
        assertTrue(home.findViewById(R.id.tab_home).isSelected());
        Activity screen = home;
        Class<?>[] screens = {NearbyActivity.class, OrderActivity.class, MyInfoActivity.class};
        int[] tabs = {R.id.tab_nearby, R.id.tab_order, R.id.tab_me};
        // Each tab is clicked on the screen the previous tab opened, so every screen's own tab bar
        // gets checked.
        for (int i = 0; i < tabs.length; i++) {
            click(screen, tabs[i]);
            Intent started = waitForStarted(screen);
            assertOpened(screens[i], started);
            screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertTrue(screen.findViewById(tabs[i]).isSelected());
            assertFalse(screen.findViewById(R.id.tab_home).isSelected());
        }
        // The first back press only shows a hint. A second one in time finishes the screen, and
        // the home page beneath finishes with it.
        back(screen);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        back(screen);
        assertTrue(screen.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAgainAfterTwoSecondsOnlyHintsAgain() {
        loginDemo();
        OrderActivity orders = start(OrderActivity.class);
        back(orders);
        // Advancing the clock by two seconds lets the first press expire, so the next press counts
        // as a first one again.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        back(orders);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(orders.isFinishing());
    }

    @Test
    public void nearestShopShowsItsQueuesAndOpensOrderAndMap() {
        HomePageActivity home = home(SHOP1);
        assertEquals("小蝌美车(金水路店)", text(home, R.id.tv_goToTheStore));
        assertEquals("距店：100米以内", text(home, R.id.tv_distance));
        assertEquals("08:00-20:00", text(home, R.id.tv_shop_time));
        View clean = rows(home).getChildAt(0);
        View beauty = rows(home).getChildAt(1);
        assertEquals(3, ((RecyclerView) clean.findViewById(R.id.rv_car_station)).getAdapter().getItemCount());
        assertTrue(find(clean, "4号工位") != null && find(beauty, "3号工位") != null);
        // Each row lists only its own category's services: 打蜡 appears under beauty, not under
        // clean.
        assertTrue(find(clean, "精致洗车") != null && find(beauty, "打蜡") != null && find(clean, "打蜡") == null);
        // 3 clean orders queued: one light; 1 beauty order: none
        assertEquals(R.drawable.xk_def_pdc_lan, light(clean, R.id.image1));
        assertEquals(R.drawable.xk_def_pdc_hui, light(clean, R.id.image2));
        assertEquals(R.drawable.xk_def_pdc_hui, light(beauty, R.id.image1));

        ((View) find(clean, "精致洗车").getParent().getParent()).performClick();
        // The click above goes to the service row's grandparent, the clickable item. It opens the
        // order screen with the shop id, shop service id and service id.
        Intent order = waitForStarted(home);
        assertOpened(OrderUnderActivity.class, order);
        assertEquals("1", order.getStringExtra("id"));
        assertEquals(103, order.getIntExtra("shop_service_id", 0));
        assertEquals(3, order.getIntExtra("service_id", 0));

        click(home, R.id.rl_goToTheStore);
        Intent map = waitForStarted(home);
        assertOpened(MapDetailActivity.class, map);
        assertEquals("小蝌美车(金水路店)", map.getStringExtra("shop_name"));
        assertEquals("1", map.getStringExtra("shop_id"));
        assertEquals("34.758", map.getStringExtra("lat"));

        // A second launch at SHOP2 keeps the logged-in user and chooses the other shop.
        HomePageActivity elsewhere = launch(SHOP2).get();
        assertEquals("小蝌美车(中原路店)", text(elsewhere, R.id.tv_goToTheStore));
        assertEquals("距店：2km", text(elsewhere, R.id.tv_distance));
    }

    @Test
    public void nearestShopWithEveryCleanStationBusyShowsNoneFree() {
        loginDemo();
        for (int station : new int[]{1, 2, 4}) {
            // Marking stations 1, 2 and 4 busy empties the free list of the clean row. The beauty
            // row, with station 3, is untouched.
            stored("stations", station).put("clean_status", 1);
        }
        HomePageActivity home = launch(SHOP1).get();
        assertEquals(0, ((RecyclerView) rows(home).getChildAt(0).findViewById(R.id.rv_car_station)).getAdapter().getItemCount());
        assertTrue(find(rows(home).getChildAt(1), "3号工位") != null);
    }

    @Test
    public void queueLightsShowOnePerThreeWaiting() {
        // Built directly to test StationAdapter2 without the server. Lights are one per three
        // waiting: 6 lights image1 and image2 but not image3, and 9 lights image3 as well.
        NearestInfo queues = new NearestInfo();
        queues.setStations(Collections.singletonList(new StationInfo()));
        queues.setClean_waiting_count(6);
        queues.setBeauty_waiting_count(9);
        // The same info is passed twice: position 0 reads its clean count and position 1 its
        // beauty count.
        StationAdapter2 adapter = new StationAdapter2(Arrays.asList(queues, queues), context);
        LinearLayout parent = new LinearLayout(context);
        View[] row = new View[2];
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            row[i] = holder.itemView;
        }
        assertEquals(R.drawable.xk_def_pdc_lan, light(row[0], R.id.image2));
        assertEquals(R.drawable.xk_def_pdc_hui, light(row[0], R.id.image3));
        assertEquals(R.drawable.xk_def_pdc_lan, light(row[1], R.id.image3));
    }

    @Test
    public void historyListsFinishedOrdersOrSaysNotYet() {
        HomePageActivity home = home(SHOP1);
        RecyclerView list = home.findViewById(R.id.xrv_cleanlist);
        // The expected rows come from the server's own history list, so the count follows whatever
        // the demo user has finished.
        JSONArray finished = get(ApiUrls.ORDER_HISTORY_LIST_URL).getJSONArray("data");
        // the refresh header and the head view come before the rows
        assertEquals(2 + finished.size(), list.getAdapter().getItemCount());
        assertFalse(home.findViewById(R.id.tv_not_patronize).isShown());
        // Scrolling makes the first history row, at position 2, get laid out before its text is
        // read.
        list.scrollToPosition(2);
        waitFor(() -> list.getLayoutManager().findViewByPosition(2) != null);
        assertEquals(finished.getJSONObject(0).getString("serviceshop_text"),
                text(list.getLayoutManager().findViewByPosition(2), R.id.tv_clean_service));

        // A newly registered user has no finished orders, so the page must show the not-yet view.
        post(ApiUrls.registerUrl, "{\"username\":\"13700000009\",\"password\":\"999999\"}");
        login("13700000009", "999999");
        HomePageActivity fresh = start(HomePageActivity.class);
        waitFor(() -> fresh.findViewById(R.id.tv_not_patronize) != null
                && fresh.findViewById(R.id.tv_not_patronize).isShown());
    }

    @Test
    public void bannerPagesOpenNewsWebPageAndCoupons() {
        HomePageActivity home = home(SHOP1);
        ViewPager pager = banner(home);
        assertEquals(3, pager.getAdapter().getCount());
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // Switching without animation and then idling settles the page at once. The child
            // whose left edge equals the scroll offset is the visible page, and only that one is
            // clicked.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    pager.getChildAt(c).performClick();
                }
            }
            opened[i] = waitForStarted(home);
        }
        assertOpened(NewsDetailActivity.class, opened[0]);
        assertEquals(1, opened[0].getIntExtra("id", 0));
        assertOpened(AdDetailsActivity.class, opened[1]);
        // The web-page banner passes a full address built from baseUrl and the service id.
        assertEquals(MyApplication.baseUrl + "api/service/page?service_id=3", opened[1].getStringExtra("object"));
        assertOpened(CouponCollectionActivity.class, opened[2]);
    }

    @Test
    public void pullToRefreshReloadsAdvertsShopAndHistory() {
        loginDemo();
        ActivityController<HomePageActivity> controller = launch(SHOP1);
        HomePageActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.xrv_cleanlist);
        // The old adapter is kept to prove the banner was rebuilt after the refresh, not just
        // redrawn.
        Object pages = banner(home).getAdapter();
        // another user on the device, which has moved since; coming back to the page locates it again
        login("13900000001", "654321");
        setPosition(SHOP2[0], SHOP2[1]);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        // Dragging down on the list starts the refresh. It is done once the shop has switched, the
        // other user's single history row shows (2 + 1 items), and the banner has a new adapter.
        drag(list, 100, 500);
        waitFor(() -> text(home, R.id.tv_goToTheStore).equals("小蝌美车(中原路店)")
                && list.getAdapter().getItemCount() == 3 && banner(home).getAdapter() != pages);
    }

    @Test
    public void eachLaunchSendsOneVisitRecord() {
        home(SHOP1);
        // The visit is posted asynchronously, and its success log line signals that it has
        // completed.
        waitFor(() -> ShadowLog.getLogsForTag("xiaoke").stream().anyMatch(log -> log.msg.contains("访问日志提交成功")));
        // the server kept that one record: the next one is its second
        assertEquals(2, post(ApiUrls.VISIT_URL, "{\"platform\":\"android\"}").getJSONObject("data").getIntValue("id"));
    }

    @Test
    public void shareDialogOpensOnceAndSharesToTheStandIn() {
        HomePageActivity home = home(SHOP1);
        waitFor(() -> shareDialogs().size() == 1);
        assertTrue(home.findViewById(R.id.imgMore).isShown());
        Dialog dialog = shareDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals("邀请好友来洗车，双方各得5元洗车券",
                ((TextView) dialog.findViewById(R.id.tv_share_dialog_dec)).getText().toString());
        dialog.findViewById(R.id.tv_share_dialog_rule).performClick();
        Intent rule = waitForStarted(home);
        assertOpened(AboutUSActivity.class, rule);
        assertEquals("首页分享奖励说明", rule.getStringExtra("title"));

        // once per process: another home page does not open it by itself; its share icon does
        HomePageActivity again = launch(SHOP1).get();
        waitFor(() -> again.findViewById(R.id.imgMore).isShown());
        assertEquals(1, shareDialogs().size());
        click(again, R.id.imgMore);
        // Clicking the icon opens a second dialog. Its share button fails with a toast because the
        // target app is not installed.
        assertEquals(2, shareDialogs().size());
        shareDialogs().get(1).findViewById(R.id.iv_share_dialog_wx).performClick();
        waitForToast("失败没有安装微信");
    }

    @Test
    public void shareDialogNotOpenedWhenDontRemindTicked() throws Exception {
        home(SHOP1);
        waitFor(() -> shareDialogs().size() == 1);
        Dialog dialog = shareDialogs().get(0);
        // Ticking the box and then cancelling makes the choice remembered beyond the static flag.
        dialog.findViewById(R.id.cb_share_dialog_remind).performClick();
        dialog.findViewById(R.id.iv_share_dialog_cancel).performClick();
        // newProcess resets the static flag, so only the remembered choice can keep the dialog
        // from opening again.
        newProcess();
        HomePageActivity again = launch(SHOP1).get();
        waitFor(() -> again.findViewById(R.id.imgMore).isShown());
        assertEquals(1, shareDialogs().size());
    }

    /** Runs the started version check as Android would; answers the dialog screen it opened, if any. */
    private Activity runVersionCheck() {
        // Robolectric only records started services, so the service is built from that intent and
        // started here.
        Intent check = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertOpened(VerUpdateService.class, check);
        VerUpdateService service = Robolectric.buildService(VerUpdateService.class, check).create().startCommand(0, 1).get();
        // The check ends when the service stops itself, and only then is the intent for the dialog
        // screen queued.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Intent dialog = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        // No started activity means the check found nothing to show.
        if (dialog == null) {
            return null;
        }
        assertOpened(CustomVersionDialogActivity.class, dialog);
        return Robolectric.buildActivity(CustomVersionDialogActivity.class, dialog).setup().get();
    }

    @Test
    public void newerVersionAtStartDownloadsTheApk() throws Exception {
        home(SHOP1);
        // The dialog screen itself is not needed here; the update prompt is read as the latest
        // dialog shown.
        runVersionCheck();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("小蝌美车 1.1 版", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1. 新增体验券"));
        // Accepting downloads the package into storageDir. The toast names the file, and the
        // file's content is then compared with what the server serves.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        File apk = new File(MyApplication.storageDir, "xiaoke.apk");
        waitForToast("下载完成：" + apk.getPath());
        assertEquals("placeholder package, version 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionFromMeSaysAlreadyLatest() {
        // Setting the server's version to 1 leaves no newer version for the app to find.
        server.appVersion = 1;
        loginDemo();
        MyInfoActivity me = start(MyInfoActivity.class);
        // A check started from the my-info screen is manual, so a same-version result still shows
        // a message.
        click(me, R.id.ll_myinfo_versionUpdating);
        Activity latest = runVersionCheck();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已经是最新版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the message also finishes the dialog screen that hosted it.
        assertTrue(latest.isFinishing());
        // a later check that finds no newer version says nothing
        assertFalse(MyApplication.manualVersionCheck);
    }

    @Test
    public void sameVersionAtStartShowsNothing() {
        server.appVersion = 1;
        home(SHOP1);
        // A check at start is automatic, and with the same version it opens no dialog screen.
        assertNull(runVersionCheck());
    }
}
