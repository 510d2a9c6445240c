/*
 * Drives the account screens under Robolectric against the server behind ApiUrls, checking both
 * what each screen shows and what the server holds afterwards. Most tests log the demo member in,
 * start a screen, wait for its asynchronous load to settle on a known text, then act through
 * clicks, dialogs and activity results. They read back toasts, started intents and server data.
 * Values such as the 428.1 balance and the three cars are the demo member's stored data, so tests
 * that change data (car delete, nickname, recharge, difference payment) check the result against
 * that starting point. profile() supplies the server's current view for these cross-checks.
 */
package cm.hetao.xiaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.service.VerUpdateService;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab, its log-out, profile, recharge, balance, feedback, content pages, price difference, team list. */
public class MeTest extends AppTest {

    /**
     * Returns the data object of the logged-in member's profile as the server holds it at the
     * moment of the call, so tests call it again after each change rather than reusing an earlier
     * result.
     */
    private JSONObject profile() {
        return get(ApiUrls.memberProfileUrl).getJSONObject("data");
    }

    @Test
    public void meTabShowsProfileOpensEachRowAndFollowsChanges() {
        loginDemo();
        JSONObject profile = profile();
        ActivityController<MyInfoActivity> controller =
                Robolectric.buildActivity(MyInfoActivity.class, new Intent(context, MyInfoActivity.class)).setup();
        MyInfoActivity me = controller.get();
        // Waiting on the car count first gives the asynchronous profile load time to fill the
        // other rows read below.
        waitFor(() -> text(me, R.id.tv_car).equals("3辆"));
        assertEquals(DEMO_PHONE, text(me, R.id.tv_nicekName));
        assertEquals("￥428.1", text(me, R.id.tv_balance));
        // Coupon and deduction-code counts are compared with the server's own numbers rather than
        // fixed values, so they follow whatever the demo data holds.
        assertEquals(profile.getString("coupon_count") + "张待使用", text(me, R.id.tv_coupon));
        assertEquals(profile.getString("deductioncode_count") + "张", text(me, R.id.tv_discount_code));
        assertEquals("版本号:1.0", text(me, R.id.tv_version));
        // loaded() tells a fetched avatar apart from the layout's placeholder image.
        waitFor(() -> loaded(me.findViewById(R.id.iv_headImg)));

        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i, so a new row needs its activity at the same position.
        int[] rows = {R.id.rv_myinfo_account, R.id.ll_balance, R.id.ll_car, R.id.ll_coupon, R.id.tv_myinfo_recharge,
                R.id.ll_myinfo_aboutUs, R.id.ll_myinfo_adviceFeedback, R.id.ll_discount_code};
        Class<?>[] screens = {InfoActivity.class, BalanceDetailsActivity.class, MyVehicleActivity.class,
                MyCouponActivity.class, RechargeActivity.class, AboutUSActivity.class, AdviceFeedbackActivity.class,
                DeductionCodeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity takes the intent off Robolectric's queue, so each click is
            // checked only against the start it caused.
            click(me, rows[i]);
            assertOpened(screens[i], shadowOf(me).getNextStartedActivity());
        }
        click(me, R.id.ll_myinfo_versionUpdating);
        // Version update starts a service rather than an activity, so it is read from the
        // started-service queue.
        assertOpened(VerUpdateService.class, shadowOf(me).getNextStartedService());

        // a car deleted in the car screen shows on return
        assertEquals(1, get(ApiUrls.carDeleteUrl + "id=3").getIntValue("success"));
        // Replaying pause, stop, restart, start and resume walks the screen out and back in; the
        // count drops from 3 to 2 only if the screen reloads somewhere on that path.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> text(me, R.id.tv_car).equals("2辆"));
    }

    @Test
    public void logOutFromMe() {
        loginDemo();
        MyInfoActivity me = start(MyInfoActivity.class);
        // The log-out row opens a confirmation dialog; back, cancel and confirm are tried in that
        // order on the same activity, so the first two must leave the session in place.
        click(me, R.id.tv_myinfo_logout);
        assertNotNull(dialogWith("是否确认退出当前账户?"));
        back(me);
        assertNull(dialogWith("是否确认退出当前账户?"));
        assertFalse(me.isFinishing());

        click(me, R.id.tv_myinfo_logout);
        clickInDialog("取消");
        assertNull(dialogWith("是否确认退出当前账户?"));
        // After cancel, user_id is still 1, the demo member; confirming below clears it to 0,
        // starts the login screen and finishes this one.
        assertEquals(1, PrefsUtil.getInt("user_id"));

        click(me, R.id.tv_myinfo_logout);
        clickInDialog("确定");
        assertOpened(LoginActivity.class, shadowOf(me).getNextStartedActivity());
        assertEquals(0, PrefsUtil.getInt("user_id"));
        assertTrue(me.isFinishing());
    }

    private static boolean loaded(ImageView view) {
        // True only when the drawable did not come from a resource id: the shadow reports -1 for
        // drawables built from loaded data, so the layout's placeholder counts as not loaded.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    @Test
    public void profileCacheNicknameAvatarAndLogOut() throws Exception {
        loginDemo();
        File cache = new File(MyApplication.storageDir, "cache");
        cache.mkdirs();
        // Writes 1536 bytes into the cache so the size label has a known value: 1536 / 1024 = 1.5,
        // shown as 1.50KB.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a.bin"))) {
            out.write(new byte[1536]);
        }
        InfoActivity info = start(InfoActivity.class);
        ImageView picture = info.findViewById(R.id.iv_modifyThePicture);
        waitFor(() -> text(info, R.id.tv_modifyNickname).equals("小蝌用户") && loaded(picture));
        assertEquals("1.50KB", text(info, R.id.tv_clearCache));
        click(info, R.id.ll_clearCache);
        assertEquals("应用缓存已全部清除", ShadowToast.getTextOfLatestToast());
        // Clearing removes the cache directory itself, not just its files, and the label then
        // reads 0M.
        assertFalse(cache.exists());
        assertEquals("0M", text(info, R.id.tv_clearCache));

        click(info, R.id.ll_modifyNickname);
        ((EditText) dialogWith("请输入新的昵称").findViewById(R.id.etName)).setText("新昵称");
        clickInDialog("确定");
        waitForToast("修改成功");
        assertEquals("新昵称", text(info, R.id.tv_modifyNickname));
        // The new name is checked on screen and on the server, so a change made only to the label
        // would fail here.
        assertEquals("新昵称", profile().getString("name"));

        File picked = new File(context.getCacheDir(), "picked.png");
        byte[] png;
        // Copies a bundled PNG into the app cache to serve as the picked photo; the bytes are kept
        // in png for comparison with what the server later serves.
        try (InputStream in = getClass().getResourceAsStream("/server/media/shop/shop1.png")) {
            png = in.readAllBytes();
        }
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png);
        }
        // The drawable is kept by reference; the wait below passes once any new drawable replaces
        // it.
        Object before = picture.getDrawable();
        click(info, R.id.ll_modifyThePicture);
        clickInDialog("确定");
        // After its confirm dialog, the avatar row launches the picker grid; the intent is kept so
        // the result goes back to that same request.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertOpened(ImageGridActivity.class, pick);
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(picked.getPath()));
        // Resetting toasts stops the earlier 修改成功 from the nickname change from satisfying the
        // wait for the upload's toast.
        ShadowToast.reset();
        // Delivers the picker's result code and a one-item list to the activity, as if one image
        // had been chosen in the picker.
        shadowOf(info).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        waitForToast("修改成功");
        waitFor(() -> picture.getDrawable() != before);
        // The stored path is joined to the image base URL and fetched; equal bytes show the upload
        // arrived unchanged.
        String avatar = profile().getJSONObject("member").getString("head_img");
        try (InputStream in = new URL(MyApplication.imageBaseUrl + avatar).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        click(info, R.id.ll_cancelOut);
        clickInDialog("确定");
        assertOpened(LoginActivity.class, shadowOf(info).getNextStartedActivity());
        // Drains the remaining started-activity queue; the body is empty because each call removes
        // one intent.
        while (shadowOf(info).getNextStartedActivity() != null) {
            // earlier starts (the permission request) are not what is checked next
        }
        LoginActivity next = start(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper is idle, a fresh login screen started after log-out must not launch
        // anything else.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void profileMistakes() throws Exception {
        loginDemo();
        File cache = new File(MyApplication.storageDir, "cache");
        cache.mkdirs();
        // A zero-byte file gives a cache with an entry but no bytes, which the label shows as 0K.
        File empty = new File(cache, "empty.bin");
        empty.createNewFile();
        InfoActivity info = start(InfoActivity.class);
        waitFor(() -> text(info, R.id.tv_modifyNickname).equals("小蝌用户"));
        assertEquals("0K", text(info, R.id.tv_clearCache));
        click(info, R.id.ll_clearCache);
        // With a zero-byte cache, clearing leaves the file where it is.
        assertTrue(empty.exists());

        click(info, R.id.ll_modifyNickname);
        clickInDialog("确定");
        // Confirming with an empty field is refused with a toast.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        click(info, R.id.ll_modifyNickname);
        ((EditText) dialogWith("请输入新的昵称").findViewById(R.id.etName)).setText("小蝌用户");
        clickInDialog("确定");
        // Re-entering the current name is refused as well, and the server's name stays unchanged.
        assertEquals("请输入新的昵称", ShadowToast.getTextOfLatestToast());
        assertEquals("小蝌用户", profile().getString("name"));
    }

    @Test
    public void rechargeCreatesRecordAndPaymentsAnswerUnpaid() throws Exception {
        loginDemo();
        RechargeActivity recharge = start(RechargeActivity.class);
        // Amount labels come from the server, so the test waits for the last one before reading
        // the rest.
        waitFor(() -> text(recharge, R.id.rb_thousand).equals("1000元"));
        assertEquals("200元", text(recharge, R.id.rb_twoHundred));
        assertEquals("500元", text(recharge, R.id.rb_fiveHundred));
        assertEquals("充200元送20元", text(recharge, R.id.tv_freeContent));
        click(recharge, R.id.rb_fiveHundred);
        // The promotion text follows the chosen amount: 200 is selected at first with its 20
        // bonus, and choosing 500 switches it to the 60 bonus.
        assertEquals("充500元送60元", text(recharge, R.id.tv_freeContent));

        click(recharge, R.id.tv_recharge_affirm);
        // The first confirm uses the default channel and ends in a payment-cancelled toast; the
        // second switches to WeChat and fails on the app check.
        waitForToast("支付取消");
        click(recharge, R.id.ll_wechat);
        click(recharge, R.id.tv_recharge_affirm);
        waitForToast("未安装微信或微信版本过低");
        String balancePage = page(MyApplication.buildUserUrl(ApiUrls.memberBalanceViewUrl));
        // Each confirm leaves an unpaid 500 record, so the balance page lists it twice; split with
        // limit -1 keeps trailing empty pieces, so occurrences = pieces − 1 even when the text
        // ends the page.
        assertEquals(2, balancePage.split("充值 ￥500（未支付）", -1).length - 1);
        // Neither failed payment touches the balance.
        assertEquals("428.1", profile().getJSONObject("member").getString("balance"));
    }

    @Test
    public void rechargeMistakes() {
        // Sets a user id and a token the server rejects, without logging in.
        PrefsUtil.putInt(1, "user_id");
        PrefsUtil.putString("stale", "user_token");
        RechargeActivity recharge = start(RechargeActivity.class);
        waitForToast("您的令牌失效，请重新登录");
        click(recharge, R.id.rb_twoHundred);
        // With the amounts never loaded, choosing one gives the data-fetch failure toast.
        assertEquals("数据获取失败,请退出页面重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balancePageLoadsServersPage() throws Exception {
        loginDemo();
        BalanceDetailsActivity balance = start(BalanceDetailsActivity.class);
        // The balance screen is a WebView; its shadow records the last URL given to loadUrl, which
        // must be the balance page built for the current user.
        String url = shadowOf((WebView) balance.findViewById(R.id.wv_details)).getLastLoadedUrl();
        assertEquals(MyApplication.buildUserUrl(ApiUrls.memberBalanceViewUrl), url);
        assertTrue(page(url).contains("当前余额：￥428.1"));
    }

    @Test
    public void webPagesCloseOnBackOnly() {
        loginDemo();
        // Both web screens are started before the loop; the advert screen takes its URL in object
        // and its caption in name.
        Activity[] pages = {start(BalanceDetailsActivity.class), start(AdDetailsActivity.class,
                new Intent().putExtra("object", MyApplication.buildUrl(ApiUrls.serviceDetailsUrl + "?service_id=3")).putExtra("name", "精致洗车"))};
        for (Activity page : pages) {
            // A key other than back must leave these screens open; back must close them.
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertFalse(page.isFinishing());
            back(page);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void feedbackIsSentAndListedWithReplies() {
        loginDemo();
        AdviceFeedbackActivity feedback = start(AdviceFeedbackActivity.class);
        EditText input = feedback.findViewById(R.id.et_setfeedback);
        // The input has leading and trailing spaces; the listed entry is matched without them, and
        // a successful submit empties the field.
        input.setText(" 洗车后能送一瓶水吗 ");
        click(feedback, R.id.tv_determine);
        waitForToast("建议提交成功，感谢您的反馈");
        assertEquals("", input.getText().toString());

        // The history tab loads the member's feedback into a list on the same screen.
        click(feedback, R.id.tv_history);
        RecyclerView list = feedback.findViewById(R.id.xrv_feedbacklist);
        waitFor(() -> find(list, "洗车后能送一瓶水吗") != null);
        // New feedback has no reply yet, so its row shows the waiting text as its reply.
        assertEquals("平台回复: 尚未回复,请耐心等待!",
                text(row(find(list, "洗车后能送一瓶水吗")), R.id.tv_feedbacklist_reply));
        // Scrolls the list so an older entry that already has a platform reply comes into view.
        drag(list, 300, 0);
        assertEquals("平台回复: 感谢建议，郑东新区店已营业至22:00",
                text(row(find(list, "希望多开几家夜间营业的门店")), R.id.tv_feedbacklist_reply));
    }

    @Test
    public void feedbackMistakes() {
        loginDemo();
        AdviceFeedbackActivity feedback = start(AdviceFeedbackActivity.class);
        click(feedback, R.id.tv_determine);
        // Empty input is refused before any request is made.
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        // With a stale token the next submit fails on the server; the failure toast is followed by
        // the screen closing.
        PrefsUtil.putString("stale", "user_token");
        type(feedback, R.id.et_setfeedback, "建议");
        click(feedback, R.id.tv_determine);
        waitForToast("建议提交失败，请联系技术人员");
        assertTrue(feedback.isFinishing());
    }

    private static String webData(Activity activity, int id) {
        // Returns the HTML last given to loadDataWithBaseURL on that WebView, or an empty string
        // before any load, so waitFor can poll it with contains while content is still on its way.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @Test
    public void aboutNewsAndAdvertPagesShowTheirContent() {
        loginDemo();
        AboutUSActivity about = start(AboutUSActivity.class);
        // Without a title extra the screen loads the about-us content under the default caption;
        // with one, the same activity loads the page for that title.
        waitFor(() -> webData(about, R.id.wv_aboutus).contains("关于小蝌美车"));
        assertEquals("关于我们", text(about, R.id.txtCaption));
        AboutUSActivity rule = start(AboutUSActivity.class, new Intent().putExtra("title", "首页分享奖励说明"));
        waitFor(() -> webData(rule, R.id.wv_aboutus).contains("双方各得5元洗车券"));
        assertEquals("首页分享奖励说明", text(rule, R.id.txtCaption));

        NewsDetailActivity news = start(NewsDetailActivity.class,
                new Intent().putExtra("is_read", "is_read").putExtra("id", 1));
        waitFor(() -> text(news, R.id.tv_newsdeyail_title).equals("小蝌美车郑州新店开业"));
        assertEquals(get(String.format(ApiUrls.newsUrl, 1)).getJSONObject("data").getString("create_time"),
                text(news, R.id.tv_newsdetail_date));
        assertTrue(webData(news, R.id.wv_newsdetail_content).contains("郑东新区店正式营业"));

        String url = MyApplication.buildUrl(ApiUrls.serviceDetailsUrl + "?service_id=3");
        AdDetailsActivity advert = start(AdDetailsActivity.class,
                new Intent().putExtra("object", url).putExtra("name", "精致洗车"));
        assertEquals(url, shadowOf((WebView) advert.findViewById(R.id.wv_addetails)).getLastLoadedUrl());
        assertEquals("精致洗车", text(advert, R.id.txtCaption));
        // Empty object and name fall back: the page still loads some http URL and the caption
        // becomes the default 详情.
        AdDetailsActivity plain = start(AdDetailsActivity.class, new Intent().putExtra("object", "").putExtra("name", ""));
        assertTrue(shadowOf((WebView) plain.findViewById(R.id.wv_addetails)).getLastLoadedUrl().startsWith("http"));
        assertEquals("详情", text(plain, R.id.txtCaption));
    }

    @Test
    public void priceDifferenceIsShownAndPaidByBalance() {
        loginDemo();
        MakeUpTheDifferenceActivity difference = start(MakeUpTheDifferenceActivity.class, new Intent().putExtra("id", "10"));
        // For order 10 the amount due is the current price minus what was paid: 45 − 35 = 10,
        // shown as ￥10.0.
        waitFor(() -> text(difference, R.id.tv_needToSenders).equals("￥10.0"));
        assertEquals("￥35", text(difference, R.id.tv_dueToTheAmount));
        assertEquals("￥45", text(difference, R.id.tv_theCurrentAmount));
        click(difference, R.id.tv_determine);
        // Confirming starts the payment screen; the test then starts it from that same intent so
        // it gets the same extras.
        Intent intent = shadowOf(difference).getNextStartedActivity();
        assertOpened(CompenSationPayActivity.class, intent);

        CompenSationPayActivity pay = start(CompenSationPayActivity.class, intent);
        waitFor(() -> !text(pay, R.id.tv_service).isEmpty());
        // The default channel pays from the balance: 428.1 − 10 = 418.1, and the server then
        // reports no outstanding difference for order 10 (success 0).
        click(pay, R.id.tv_orderpay_pay);
        waitForDialog("知道了");
        assertEquals("已支付", text(pay, R.id.tv_orderpay_pay));
        assertEquals(0, get(String.format(ApiUrls.ORDER_REQ_BC_ORDER_URL, 10)).getIntValue("success"));
        assertEquals("418.1", profile().getJSONObject("member").getString("balance"));
        clickInDialog("知道了");
        // Closing the done dialog leads on to the orders screen.
        assertOpened(OrderActivity.class, waitForStarted(pay));
    }

    @Test
    public void priceDifferenceOfDecimalPricesIsExact() {
        loginDemo();
        // Sets the first stored difference to 10 paid against 10.1 now, so the screen must
        // subtract decimals exactly: 10.1 − 10 must show as 0.1, not a long binary fraction.
        stored("differences", 1).fluentPut("price", 10).put("realtime_price", 10.1);
        MakeUpTheDifferenceActivity difference = start(MakeUpTheDifferenceActivity.class, new Intent().putExtra("id", "10"));
        waitFor(() -> text(difference, R.id.tv_theCurrentAmount).equals("￥10.1"));
        assertEquals("￥0.1", text(difference, R.id.tv_needToSenders));
    }

    @Test
    public void priceDifferenceByAlipayLeavesItOwed() {
        loginDemo();
        CompenSationPayActivity pay = start(CompenSationPayActivity.class, new Intent().putExtra("id", "10"));
        waitFor(() -> !text(pay, R.id.tv_service).isEmpty());
        click(pay, R.id.ll_alipay);
        click(pay, R.id.tv_orderpay_pay);
        waitForToast("支付取消");
        // Alipay ends cancelled here, so the difference is still owed (success 1) and the balance
        // stays 428.1.
        assertEquals(1, get(String.format(ApiUrls.ORDER_REQ_BC_ORDER_URL, 10)).getIntValue("success"));
        assertEquals("428.1", profile().getJSONObject("member").getString("balance"));
    }

    @Test
    public void priceDifferenceMistakes() {
        loginDemo();
        MakeUpTheDifferenceActivity none = start(MakeUpTheDifferenceActivity.class, new Intent().putExtra("id", "1"));
        // Order 1 has no difference: the load says so, and confirming afterwards reports the
        // record missing and opens nothing.
        waitForToast("该订单没有需要补的差价");
        click(none, R.id.tv_determine);
        assertEquals("该补差订单不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
        start(CompenSationPayActivity.class, new Intent().putExtra("id", ""));
        // An empty id is caught when the payment screen starts.
        assertEquals("订单信息出错,请退出重新打开页面尝试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamListShowsRowsRefreshesAndLoadsMore() {
        TeamListActivity team = start(TeamListActivity.class);
        RecyclerView list = team.findViewById(R.id.xrv_taemlist);
        assertEquals(4.5f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rb_teamRate)).getRating(), 0);
        // Dragging from 50 down to 450 pulls the list to refresh.
        drag(list, 50, 450);
        assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
        // Drags upward until the toast says loading is complete; the cap of 20 stops a list that
        // never finishes from looping forever, and the assert below then fails.
        for (int i = 0; i < 20 && !"加载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            drag(list, 450, 50);
        }
        assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
    }
}
