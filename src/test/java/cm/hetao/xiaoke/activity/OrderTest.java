/*
 * Exercises the order screens: the orders tab, the paged order lists, the two-tab state list,
 * order details in each status, rating, comments, the QR code page and the service photo page.
 * Tests log the demo member in and start a screen with the extras it reads (id, type,
 * intent_type). They wait for its asynchronous load, then compare rows, toasts and started
 * intents. Where an action changes an order, the test reads it back from the server. The private
 * helpers turn lists into comparable values: rows gives status|action strings, items counts data
 * items without the XRecyclerView's extra rows, and loadMore drives one page load to completion.
 */
package cm.hetao.xiaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    // region helpers

    private static Intent withExtra(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    /** The shown rows of an order list: "status|action" (action blank when hidden). */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView status = row.findViewById(R.id.tv_status);
            // Child views without a status field, such as rows the list adds itself, are skipped.
            if (status != null) {
                TextView action = row.findViewById(R.id.tv_service_grabASingle);
                // A hidden action adds an empty string, so a paid row reads 已付款| whatever text its
                // button still holds.
                rows.add(status.getText() + "|" + (action.getVisibility() == View.VISIBLE ? action.getText() : ""));
            }
        }
        return rows;
    }

    /** Items of the list's own adapter (an XRecyclerView adds its header and footer). */
    private static int items(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // -1 marks a list with no adapter yet, so a wait for a count of zero or more keeps
        // polling.
        if (adapter == null) return -1;
        // For an XRecyclerView one item comes off for the header and one more when the last item
        // is the footer; for example, an adapter count of 12 with a footer gives 10.
        return list instanceof XRecyclerView ? adapter.getItemCount() - 1 - (footer(list) ? 1 : 0) : adapter.getItemCount();
    }

    private static boolean footer(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The footer is recognised by the view type of the last item; an adapter holding a single
        // item is never taken to have one.
        return adapter.getItemCount() > 1 && adapter.getItemViewType(adapter.getItemCount() - 1) == Integer.MIN_VALUE + 1;
    }

    /** Scrolls to the end of the list and comes to rest there, then waits until the next page is in. */
    private void loadMore(XRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting the idle scroll state directly is what sets off the next page load once the
        // list rests at its end.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The loading text must appear first, which shows a load began; its disappearance then
        // means the page has arrived.
        assertNotNull(find(list, "正在加载...", false, true));
        waitFor(() -> find(list, "正在加载...", false, true) == null);
    }

    private static void clickText(View root, String text) {
        View view = find(root, text, false, true);
        assertNotNull("no " + text, view);
        // performClick returns false when the view has no click listener, so a row text that does
        // nothing fails here.
        assertTrue(view.performClick());
    }

    private OrderDetailsActivity details(String id) {
        // Logs in and opens the order's details, then waits until the order number is filled,
        // which marks the detail load as finished.
        loginDemo();
        OrderDetailsActivity screen = start(OrderDetailsActivity.class, withExtra("id", id));
        waitFor(() -> text(screen, R.id.tv_orderNumber).startsWith("订单：XK"));
        return screen;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // endregion

    // region orders tab

    @Test
    public void ordersTabShowsNewestThreeAndOpensEachState() {
        loginDemo();
        OrderActivity screen = start(OrderActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_orderlist);
        // Only three orders are shown on this tab, even though the demo member has more.
        waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("待付款|付款", "待付款|付款", "已付款|"), rows(list));
        assertTrue(shown(screen, R.id.rl_viewMore));
        // Each entry opens the same more-orders screen; its type extra is the entry's index as a
        // string, 0 to 4, so this array's order must match.
        int[] entries = {R.id.rl_viewMore, R.id.ll_obligation, R.id.ll_toBeUsed, R.id.ll_remainToBeEvaluated, R.id.ll_refund};
        for (int i = 0; i < entries.length; i++) {
            click(screen, entries[i]);
            Intent opened = waitForStarted(screen);
            assertOpened(OrderMoreActivity.class, opened);
            assertEquals(String.valueOf(i), opened.getStringExtra("type"));
        }
    }

    @Test
    public void ordersTabWithoutOrdersShowsNoneAndNoViewMore() {
        // Registers and logs in a fresh member who has no orders.
        post(ApiUrls.registerUrl, "{\"username\":\"13900000009\",\"password\":\"123456\"}");
        int user = login("13900000009", "123456").getIntValue("user");
        ActivityController<OrderActivity> controller =
                Robolectric.buildActivity(OrderActivity.class, new Intent(context, OrderActivity.class)).setup();
        OrderActivity screen = controller.get();
        waitFor(() -> shown(screen, R.id.tv_not_order));
        assertFalse(shown(screen, R.id.rl_viewMore));
        // an order of the user's shows on return, and the text is gone
        stored("orders", 15).put("user", user);
        controller.pause().resume();
        RecyclerView list = screen.findViewById(R.id.rv_orderlist);
        waitFor(() -> rows(list).size() == 1);
        assertFalse(shown(screen, R.id.tv_not_order));
    }

    // endregion

    // region lists

    @Test
    public void orderListPagesRefreshesAndOpensRows() {
        loginDemo();
        XRecyclerView list = start(OrderMoreActivity.class, withExtra("type", "0")).findViewById(R.id.xrv_orderAllList);
        // The first page holds 10 items; one more page brings all 14, and a further load adds
        // nothing.
        waitFor(() -> items(list) == 10);
        loadMore(list);
        assertEquals(14, items(list));
        loadMore(list);
        assertEquals(14, items(list));
        // Refresh goes back to the first page only.
        list.refresh();
        waitFor(() -> items(list) == 10);
    }

    @Test
    public void orderListRowsOpenDetailsAndPayment() {
        loginDemo();
        OrderMoreActivity screen = start(OrderMoreActivity.class, withExtra("type", "1"));
        XRecyclerView list = screen.findViewById(R.id.xrv_orderAllList);
        waitFor(() -> rows(list).size() == 2);
        // The pay button on the first row opens payment for order 14.
        clickText(list, "付款");
        Intent pay = waitForStarted(screen);
        assertOpened(GoToThePaymentActivity.class, pay);
        assertEquals("14", pay.getStringExtra("id"));
        // Adapter position 2 is the second data row after the header; clicking the row itself
        // opens details for order 13.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = waitForStarted(screen);
        assertOpened(OrderDetailsActivity.class, opened);
        assertEquals("13", opened.getStringExtra("id"));
    }

    @Test
    public void orderListToRateOpensDetails() {
        loginDemo();
        OrderMoreActivity screen = start(OrderMoreActivity.class, withExtra("type", "3"));
        XRecyclerView list = screen.findViewById(R.id.xrv_orderAllList);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("已完成|评价", "已完成|评价", "已完成|评价"), rows(list));
        // On a row awaiting a rating the button opens the order's details, here for order 9,
        // rather than a separate rating screen.
        clickText(list, "评价");
        Intent opened = waitForStarted(screen);
        assertOpened(OrderDetailsActivity.class, opened);
        assertEquals("9", opened.getStringExtra("id"));
    }

    // endregion

    // region two-tab state list

    @Test
    @Config(qualifiers = "h1600dp")
    public void stateListMarksChosenTabAndReloadsOnTheOther() {
        loginDemo();
        OrderStatusActivity screen = start(OrderStatusActivity.class, withExtra("intent_type", "unfinished"));
        XRecyclerView list = screen.findViewById(R.id.xrv_orderstatuslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // The chosen tab is marked by white text.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tv_sort_unfinished)).getCurrentTextColor());
        // 7 of the 14 orders are finished: the others are in progress
        assertEquals(7, items(list));
        // rows() reads only attached child views, so the tall screen configured for this test is
        // what lets all seven rows be laid out at once.
        assertEquals(List.of("待付款|付款", "待付款|付款", "已付款|", "服务中|", "排队中|", "已取消|", "已取消|"), rows(list));
        // The first adapter is kept so the wait below passes only once switching tabs has set a
        // new adapter.
        RecyclerView.Adapter first = list.getAdapter();
        click(screen, R.id.rl_sort_offTheStocks);
        waitFor(() -> list.getAdapter() != first);
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tv_sort_offTheStocks)).getCurrentTextColor());
        assertFalse(Color.WHITE == ((TextView) screen.findViewById(R.id.tv_sort_unfinished)).getCurrentTextColor());
        assertEquals(7, items(list));
        assertEquals(List.of("已完成|评价", "已完成|查看评价", "已完成|查看评价", "已完成|评价", "已完成|评价", "已完成|查看评价",
                "已完成|查看评价"), rows(list));
    }

    // endregion

    // region details

    @Test
    public void detailsUnpaidShowsToPayAndOpensPayment() {
        OrderDetailsActivity screen = details("13");
        assertEquals("待付款", text(screen, R.id.tv_explain));
        assertEquals("待付款", text(screen, R.id.tv_evaluate));
        click(screen, R.id.tv_evaluate);
        Intent pay = waitForStarted(screen);
        assertOpened(GoToThePaymentActivity.class, pay);
        assertEquals("13", pay.getStringExtra("id"));
        assertEquals(1200, pay.getIntExtra("time", 0));
    }

    @Test
    public void detailsOnTheWayCountsDownAndOpensMap() {
        OrderDetailsActivity screen = details("12");
        assertTrue(shown(screen, R.id.cv_time));
        String left = text(screen, R.id.cv_time);
        // Order 12 is on its way with 24 to 25 minutes left; the pattern accepts either minute, so
        // the test does not depend on the exact second it runs.
        assertTrue(left, left.matches("00:2[45]:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Idling the looper for two seconds advances the countdown; HH:MM:SS strings of equal
        // width compare in time order, so a smaller string means less time left.
        assertTrue(text(screen, R.id.cv_time).compareTo(left) < 0);
        // On this status the main button opens the shop's map.
        click(screen, R.id.tv_evaluate);
        Intent map = waitForStarted(screen);
        assertOpened(MapDetailActivity.class, map);
        assertEquals("1", map.getStringExtra("shop_id"));
    }

    @Test
    public void detailsShowQueuedInServiceAndCancelled() {
        // Each call logs in again and starts a new details screen.
        assertEquals("排队中", text(details("10"), R.id.tv_explain));
        assertEquals("服务中", text(details("11"), R.id.tv_explain));
        assertEquals("已取消", text(details("3"), R.id.tv_explain));
    }

    @Test
    public void detailsQrCodeShowsAndOpensLarger() {
        OrderDetailsActivity screen = details("10");
        ImageView qr = screen.findViewById(R.id.iv_qrCode);
        assertNotNull(qr.getDrawable());
        // Tapping the QR image opens a dialog holding a larger copy.
        assertTrue(qr.performClick());
        ImageView large = ShadowDialog.getLatestDialog().findViewById(R.id.photo_view);
        assertNotNull(large.getDrawable());
    }

    @Test
    public void detailsCancelAsksThenCancelsAndCloses() {
        // a paid order on its way: cancelling refunds it to the balance
        OrderDetailsActivity screen = details("12");
        click(screen, R.id.tv_cancel);
        clickInDialog("确定");
        waitFor(screen::isFinishing);
        assertEquals(5, get("api/order/12/detail").getJSONObject("data").getIntValue("status"));
        // The balance rises from 428.1 by the 25 paid for the order: 428.1 + 25 = 453.1.
        assertEquals("453.1", get(ApiUrls.memberProfileUrl).getJSONObject("data").getJSONObject("member").getString("balance"));
    }

    @Test
    public void detailsRatingReloadsAsRated() {
        OrderDetailsActivity screen = details("4");
        // Order 4 is finished and not yet rated, so the rating form is shown.
        assertTrue(shown(screen, R.id.ll_order_detail_evaluate));
        ((RatingBar) screen.findViewById(R.id.rb_score)).setRating(4.5f);
        type(screen, R.id.et_suggest, "很好");
        click(screen, R.id.tv_evaluate);
        // After sending, the screen swaps the form for the rated view, and the server marks the
        // order as commented.
        waitFor(() -> shown(screen, R.id.ll_evaluate_detail));
        assertFalse(shown(screen, R.id.ll_order_detail_evaluate));
        assertTrue(get("api/order/4/detail").getJSONObject("data").getBooleanValue("is_comment"));
    }

    @Test
    public void detailsChecksIdStarsAndText() {
        // An empty id is refused with a toast before any load.
        start(OrderDetailsActivity.class, withExtra("id", ""));
        assertEquals("订单不存在或订单信息出错!", ShadowToast.getTextOfLatestToast());
        OrderDetailsActivity screen = details("4");
        ((RatingBar) screen.findViewById(R.id.rb_score)).setRating(0);
        type(screen, R.id.et_suggest, "很好");
        click(screen, R.id.tv_evaluate);
        // Zero stars is checked before the text.
        assertEquals("请选择星级!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) screen.findViewById(R.id.rb_score)).setRating(3);
        type(screen, R.id.et_suggest, " ");
        click(screen, R.id.tv_evaluate);
        // A text of only a space is refused, so whitespace alone does not count as a comment.
        assertEquals("请至少填写一句评价!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsRatedListsCommentsAndSharesThroughStandIn() {
        OrderDetailsActivity screen = details("1");
        // Order 1 is already rated: the share button and the rated view show, and one comment is
        // listed.
        waitFor(() -> shown(screen, R.id.imgMore) && shown(screen, R.id.ll_evaluate_detail));
        XRecyclerView comments = screen.findViewById(R.id.xrv_comment);
        assertEquals(1, items(comments));
        click(screen, R.id.imgMore);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_dialog_friends).performClick());
        // The test only needs the share attempt to end in a toast starting with 失败.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败"));
    }

    @Test
    public void detailsServicePhotosOpenTheirPage() {
        OrderDetailsActivity screen = details("1");
        click(screen, R.id.ll_service_pic);
        Intent opened = waitForStarted(screen);
        assertOpened(PhotoServiceActivity.class, opened);
        assertEquals("1", opened.getStringExtra("order_id"));
    }

    // endregion

    // region rate

    private EvaluateActivity evaluate(String id) {
        loginDemo();
        // Logs in and opens the rating screen for the order with a team name and a service picture
        // path.
        return start(EvaluateActivity.class, withExtra("id", id).putExtra("team", "B组")
                .putExtra("serviceShop_picture", "media/service/s1.png"));
    }

    @Test
    public void rateStoresRatingThenSharesAndCloses() {
        EvaluateActivity screen = evaluate("5");
        assertEquals("B组", text(screen, R.id.tv_team));
        type(screen, R.id.et_suggest, "干净");
        click(screen, R.id.tv_determine);
        // Sending the rating closes the screen, then moves on to sharing, which ends in a failure
        // toast; the server marks order 5 as commented.
        waitFor(screen::isFinishing);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败"));
        assertTrue(get("api/order/5/detail").getJSONObject("data").getBooleanValue("is_comment"));
    }

    @Test
    public void rateChecksTextAndThanksWithoutShare() {
        EvaluateActivity screen = evaluate("5");
        type(screen, R.id.et_suggest, " ");
        click(screen, R.id.tv_determine);
        assertEquals("请至少填写一句评价!", ShadowToast.getTextOfLatestToast());
        // no order share on the server: the thank-you dialog closes the screen
        db().getJSONArray("shares").removeIf(share -> ((JSONObject) share).getIntValue("type") == 1);
        type(screen, R.id.et_suggest, "干净");
        click(screen, R.id.tv_determine);
        // The dialog shows while the screen is still open; only tapping it closes the screen.
        waitForDialog("知道了");
        assertFalse(screen.isFinishing());
        clickInDialog("知道了");
        waitFor(screen::isFinishing);
    }

    // endregion

    // region comments, QR code page, photo page

    @Test
    public void commentsForOrderAndForShopService() {
        loginDemo();
        // The same screen lists comments for an order or for a shop service, chosen by the type
        // extra; order 1 has one and service 101 has three.
        XRecyclerView order = start(CommentActivity.class, new Intent().putExtra("type", "order").putExtra("id", 1))
                .findViewById(R.id.xrv_comment);
        waitFor(() -> items(order) == 1);
        XRecyclerView service = start(CommentActivity.class, new Intent().putExtra("type", "service").putExtra("id", 101))
                .findViewById(R.id.xrv_comment);
        waitFor(() -> items(service) == 3);
    }

    @Test
    public void commentsNoneShowsNoCommentText() {
        loginDemo();
        // Order 4 has no comments, so the empty text shows.
        CommentActivity screen = start(CommentActivity.class, new Intent().putExtra("type", "order").putExtra("id", 4));
        waitFor(() -> shown(screen, R.id.tv_not_comment));
    }

    @Test
    public void qrCodePageShowsPictureAndClosesOnTap() {
        // No login here; the picture URL is built straight from the image base URL.
        QrCodeActivity screen = start(QrCodeActivity.class, withExtra("qrCode", MyApplication.imageBaseUrl + "media/service/s1.png"));
        ImageView qr = screen.findViewById(R.id.iv_qrCode);
        waitFor(() -> qr.getDrawable() != null);
        click(screen, R.id.iv_qrCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoPageLoadsTheOrdersPhotos() {
        // An empty order id is refused with a toast even before login.
        start(PhotoServiceActivity.class, withExtra("order_id", ""));
        assertEquals("未获取到订单信息", ShadowToast.getTextOfLatestToast());
        loginDemo();
        PhotoServiceActivity screen = start(PhotoServiceActivity.class, withExtra("order_id", "1"));
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.wv_details)).getLastLoadedUrl();
        // The photo page is a WebView pointed at the order's pictures endpoint.
        assertTrue(url, url.contains("api/order/1/pictures"));
    }

    // endregion
}
