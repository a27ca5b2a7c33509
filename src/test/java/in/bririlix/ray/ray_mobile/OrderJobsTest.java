/*
 * Logs in before each test, places orders straight at the broker's HTTP API, and then checks what
 * the ORDERS tab and its PENDING, COMPLETE and TRADES lists show, reading each list as the flat
 * sequence of its visible texts. Price changes sent with broker.setPrice fill or trigger those
 * orders, and the tests wait for the lists to update without a manual refresh. Tapping a row opens
 * a detail screen and pauses and stops the main screen; backToMain must follow when that screen
 * finishes, because it restarts and resumes the main screen, whose fragments refresh the lists.
 * Cancel and exit go through the detail screen's button, and the last test shows order updates
 * still arrive after one socket service is removed.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.OrderDetailActivity;
import in.bririlix.ray.ray_mobile.activities.TradesDetailActivity;
import in.bririlix.ray.ray_mobile.fragments.CompletedOrderFragment;
import in.bririlix.ray.ray_mobile.fragments.OrdersFragment;
import in.bririlix.ray.ray_mobile.fragments.PendingOrderFragment;
import in.bririlix.ray.ray_mobile.fragments.TradeBookFragment;
import in.bririlix.ray.ray_mobile.services.SocketService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The orders jobs: pending and completed orders, trade book, order and trade details, cancel and exit, live updates. */
public class OrderJobsTest extends AppTest {
    /**
     * Set afresh by logIn before each test; every tab, fragment and list lookup starts from it.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        startServices();
    }

    /** An NSE day order of one share as the order form sends it; other fields follow as name, value pairs. */
    private static String order(long token, String side, String type, Object... fields) throws Exception {
        JSONObject order = new JSONObject().put("exchange", "NSE").put("instrument_token", token).put("transaction_type", side)
                .put("order_type", type).put("quantity", 1).put("validity", "DAY");
        for (int i = 0; i < fields.length; i += 2) order.put((String) fields[i], fields[i + 1]);
        return order.toString();
    }

    /** Sends an order to the broker as the order form does (POST v2/order, v2/amo, v2/coverorder, v2/bracketorder). */
    private static String place(String path, String json) throws Exception {
        Request request = new Request.Builder().url(BrokerStandIn.BASE + "/api/v2/" + path)
                .header("X-Authorization-Token", prefs().getString("auth_token", ""))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        return answer.getJSONObject("data").getString("order_status");
    }

    /** Opens the ORDERS tab, then its PENDING (0), COMPLETE (1) or TRADES (2) tab. */
    private void openOrders(int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        holdsWithin(() -> false, 100);
        showTab(tab);
        startServices();
    }

    /** Shows the PENDING, COMPLETE or TRADES tab and waits for the refresh it may start. */
    private void showTab(int tab) {
        ((TabLayout) fragment(OrdersFragment.class).getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        // Tab index 0, 1 or 2 maps by position to the fragment class whose refresh spinner is
        // awaited; any other index throws.
        Class<? extends Fragment> type = Arrays.asList(PendingOrderFragment.class, CompletedOrderFragment.class, TradeBookFragment.class).get(tab);
        SwipeRefreshLayout refresh = fragment(type).getView().findViewById(R.id.swipeRefreshLayout);
        waitUntil(() -> !refresh.isRefreshing());
    }

    /**
     * Children of each added top-level fragment are searched before the fragment itself, and the
     * first instance of the type wins; child fragments are not read from fragments that are not
     * added.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : Arrays.<Fragment>asList()) {
                if (type.isInstance(child)) return child;
            }
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        RecyclerView list = fragment(type).getView().findViewById(R.id.recycler_view);
        showWhole(list);
        return list;
    }

    private List<String> rows(Class<? extends Fragment> type) {
        // A list that is not visible counts as having no rows, so an emptied list yields an empty
        // list of texts instead of stale rows.
        return list(type).getVisibility() == View.VISIBLE ? visibleTexts(list(type)) : Arrays.asList();
    }

    /** Taps the first row showing the text; the screen it opens covers the main screen, which stops as on Android. */
    private <T extends Activity> T tap(Class<? extends Fragment> type, String text, Class<T> screen) {
        RecyclerView list = list(type);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(R.id.relative_layout_holder).performClick();
                // Pausing and stopping the main screen matches what Android does when another
                // screen covers it; backToMain must undo this, or the main screen and its lists
                // stay stopped.
                getInstrumentation().callActivityOnPause(main);
                getInstrumentation().callActivityOnStop(main);
                return next(screen);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rows(type));
    }

    /** The screen on top has finished: the main screen comes back. */
    private void backToMain(Activity finished) {
        // Restart, start and resume run in Android's order, and onPostResume is called on its own
        // because the fragments resume only from there.
        assertTrue(finished.isFinishing());
        getInstrumentation().callActivityOnRestart(main);
        getInstrumentation().callActivityOnStart(main);
        getInstrumentation().callActivityOnResume(main);
        ReflectionHelpers.callInstanceMethod(main, "onPostResume"); // resumes its fragments
    }

    /** Taps CANCEL or EXIT on the order's details, which shows "Request Sent.." and closes half a second later. */
    private void cancel(OrderDetailActivity detail, String label) {
        TextView button = detail.findViewById(R.id.tv_cancel);
        // Pending regular and after-market orders show CANCEL, while cover and bracket legs show
        // EXIT.
        assertEquals(label, button.getText().toString());
        button.performClick();
        waitUntil(() -> visibleTexts(detail.getWindow().getDecorView()).contains("Request Sent.."));
        // Letting 500 ms of main-looper time pass runs the delayed close that follows "Request
        // Sent..".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        backToMain(detail);
    }

    @Test
    public void pendingOrdersShowPlacedOrdersAndNewOnesLive() throws Exception {
        place("order", order(2885, "BUY", "LIMIT", "product", "MIS", "price", "2700"));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("RELIANCE"));
        assertTrue(rows(PendingOrderFragment.class).containsAll(Arrays.asList("Buy", "Open", "NSE . LIMIT . MIS", "0/1", "₹ 2700.0")));

        place("order", order(11536, "SELL", "LIMIT", "product", "CNC", "price", "4200"));
        waitUntil(() -> rows(PendingOrderFragment.class).contains("TCS"));
        // Rows are newest first, so the TCS order leads the list.
        assertEquals(Arrays.asList("Sell", "TCS", "Open", "NSE . LIMIT . CNC"), rows(PendingOrderFragment.class).subList(0, 4));

        // both services handle each pushed order, yet a burst of orders shows each order once
        for (int i = 0; i < 8; i++) place("order", order(2885, "BUY", "LIMIT", "product", "MIS", "price", "2700"));
        // One earlier order plus eight new ones make 9 RELIANCE rows; the wait that follows gives
        // late duplicate updates a chance to show before the count is checked again.
        waitUntil(() -> Collections.frequency(rows(PendingOrderFragment.class), "RELIANCE") >= 9);
        holdsWithin(() -> false, 500);
        assertEquals(9, Collections.frequency(rows(PendingOrderFragment.class), "RELIANCE"));
    }

    @Test
    public void completedOrdersShowFilledAndRejectedOrders() throws Exception {
        place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "720", "quantity", 2));
        // Dropping to 719 fills the BUY LIMIT at 720, and the following BUY LIMIT at 700 is
        // answered "rejected" at once.
        broker.setPrice("NSE", "3045", 719);
        assertEquals("rejected", place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "700")));
        openOrders(1);
        waitUntil(() -> rows(CompletedOrderFragment.class).contains("Complete"));
        List<String> rows = rows(CompletedOrderFragment.class);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("SBIN", "Complete", "2/2", "₹ 720.0", "Rejected", "0/1", "₹ 700.0")));
    }

    @Test
    public void tradeBookShowsFillsAndNewOnesLive() throws Exception {
        place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "720"));
        broker.setPrice("NSE", "3045", 719);
        place("order", order(3045, "SELL", "LIMIT", "product", "MIS", "price", "730"));
        broker.setPrice("NSE", "3045", 731);
        openOrders(2);
        // Each trade row shows six texts, so two fills give 12.
        waitUntil(() -> rows(TradeBookFragment.class).size() == 12);
        assertEquals(Arrays.asList("Sell", "SBIN"), rows(TradeBookFragment.class).subList(0, 2));
        assertEquals(Arrays.asList("NSE . MIS", "1", "₹ 731.0"), rows(TradeBookFragment.class).subList(3, 6));

        place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "720", "quantity", 3));
        broker.setPrice("NSE", "3045", 718);
        waitUntil(() -> rows(TradeBookFragment.class).size() == 18);
        List<String> trades = rows(TradeBookFragment.class);
        // Newest first, six texts per row: indices 4 and 5 hold the 3 @ 718 fill, 10 and 11 the 1
        // @ 731 fill, 16 and 17 the 1 @ 719 fill.
        assertEquals(trades.toString(), Arrays.asList("3", "₹ 718.0", "1", "₹ 731.0", "1", "₹ 719.0"),
                Arrays.asList(trades.get(4), trades.get(5), trades.get(10), trades.get(11), trades.get(16), trades.get(17)));
    }

    @Test
    public void theTradesTabTappedAsTheOrdersOpenShowsTheFills() throws Exception {
        place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "720"));
        broker.setPrice("NSE", "3045", 719);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ((TabLayout) fragment(OrdersFragment.class).getView().findViewById(R.id.tabs)).getTabAt(2).select(); // before its pager is laid out
        holdsWithin(() -> false, 100);
        waitUntil(() -> rows(TradeBookFragment.class).contains("SBIN"));
    }

    @Test
    public void aSingleCompletedOrderIsListedOnceAfterScrollingToTheBottom() throws Exception {
        place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "720"));
        broker.setPrice("NSE", "3045", 719);
        openOrders(1);
        waitUntil(() -> rows(CompletedOrderFragment.class).contains("SBIN"));
        CompletedOrderFragment completed = (CompletedOrderFragment) fragment(CompletedOrderFragment.class);
        for (int i = 0; i < 2; i++) {
            // Two scroll events at the top-left position are fed straight to the fragment; however
            // the fragment handles them, the single order must still be listed once.
            completed.onScrollChanged(completed.getView().findViewById(R.id.scrollView), 0, 0, 0, 0);
        }
        assertEquals(1, Collections.frequency(rows(CompletedOrderFragment.class), "SBIN"));
    }

    @Test
    public void tradeDetailsShowTheTradeAndItsUserOrderId() throws Exception {
        place("order", order(3045, "BUY", "LIMIT", "product", "MIS", "price", "720", "quantity", 2, "user_order_id", "u-17"));
        broker.setPrice("NSE", "3045", 719);
        openOrders(2);
        waitUntil(() -> rows(TradeBookFragment.class).contains("SBIN"));
        TradesDetailActivity detail = tap(TradeBookFragment.class, "SBIN", TradesDetailActivity.class);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("SBIN", " ( NSE ) ", "719.0", "MIS", "BUY", "2")));
        // The value shown is the text right after the "User order ID" label.
        assertEquals("u-17", texts.get(texts.indexOf("User order ID") + 1));
    }

    @Test
    public void orderDetailsShowTheOrderWithCancelAndModifyOnlyWhilePending() throws Exception {
        place("order", order(2885, "BUY", "LIMIT", "product", "MIS", "price", "2700"));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("RELIANCE"));
        OrderDetailActivity detail = tap(PendingOrderFragment.class, "RELIANCE", OrderDetailActivity.class);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("RELIANCE", "(NSE)", "BUY", "CANCEL", "MODIFY", "2700.0",
                "0/1", "MIS/DAY", "LIMIT", "open", "RAY001")));
        // Closing the details with the cross returns to the main screen while the order is still
        // pending.
        detail.findViewById(R.id.iv_cross).performClick();
        backToMain(detail);

        // A price of 2699 is below the BUY LIMIT at 2700, so the order fills and moves to
        // COMPLETE.
        broker.setPrice("NSE", "2885", 2699);
        showTab(1);
        waitUntil(() -> rows(CompletedOrderFragment.class).contains("RELIANCE"));
        detail = tap(CompletedOrderFragment.class, "RELIANCE", OrderDetailActivity.class);
        texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("RELIANCE", "complete", "2699.0", "1/1")));
        assertFalse(texts.contains("CANCEL"));
    }

    @Test
    public void cancellingAnOrderShowsItCancelled() throws Exception {
        place("order", order(2885, "BUY", "LIMIT", "product", "MIS", "price", "2700"));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("RELIANCE"));
        cancel(tap(PendingOrderFragment.class, "RELIANCE", OrderDetailActivity.class), "CANCEL");
        waitUntil(() -> !rows(PendingOrderFragment.class).contains("RELIANCE"));
        showTab(1);
        waitUntil(() -> rows(CompletedOrderFragment.class).containsAll(Arrays.asList("RELIANCE", "Cancelled")));
    }

    @Test
    public void aFilledSlmOrderMovesLiveFromPendingWithItsTriggerPriceToCompletedWithItsAveragePrice() throws Exception {
        place("order", order(3045, "SELL", "SL-M", "product", "MIS", "trigger_price", "750", "quantity", 3));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("SBIN"));
        // Before it triggers, the SL-M order's row shows its trigger price 750.0 where a price
        // would be.
        assertTrue(rows(PendingOrderFragment.class).containsAll(Arrays.asList("Trigger pending", "NSE . SL-M . MIS", "0/3", "₹ 750.0")));

        broker.setPrice("NSE", "3045", 749);
        waitUntil(() -> rows(PendingOrderFragment.class).isEmpty());
        showTab(1);
        waitUntil(() -> rows(CompletedOrderFragment.class).contains("SBIN"));
        assertEquals(Arrays.asList("Sell", "SBIN", "Complete", "NSE . SL-M . MIS", "3/3"), rows(CompletedOrderFragment.class).subList(0, 5));
        // After filling at 749 the row's seventh text shows the average price in place of the
        // trigger price.
        assertEquals("₹ 749.0", rows(CompletedOrderFragment.class).get(6));
    }

    @Test
    public void coverAndBracketOrdersExitThroughTheirOwnRequests() throws Exception {
        broker.setPrice("NSE", "11536", 3900);
        place("bracketorder", order(11536, "BUY", "LIMIT", "price", "3950", "square_off_value", "50", "stop_loss_value", "30"));
        openOrders(0);
        // The wait is for the bracket order's pending leg row to appear over the live update.
        waitUntil(() -> rows(PendingOrderFragment.class).contains("NSE . LIMIT . BO"));
        broker.setPrice("NSE", "1660", 430);
        place("coverorder", order(1660, "BUY", "MARKET", "trigger_price", "420"));
        waitUntil(() -> rows(PendingOrderFragment.class).contains("NSE . SL-M . CO"));

        // the cover order's stop loss leg came over the socket without its leg indicator, which the screen looks up first;
        // exiting it squares the position off at market
        cancel(tap(PendingOrderFragment.class, "NSE . SL-M . CO", OrderDetailActivity.class), "EXIT");
        // The ITC rows leave PENDING once the exit squares the cover order off.
        waitUntil(() -> !rows(PendingOrderFragment.class).contains("ITC"));
        showTab(1);
        assertEquals(Arrays.asList("Sell", "ITC", "Complete", "NSE . MARKET . CO"), rows(CompletedOrderFragment.class).subList(0, 4));

        // exiting the bracket order's target leg squares it off at market too, which cancels its stop loss leg
        showTab(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("NSE . LIMIT . BO"));
        cancel(tap(PendingOrderFragment.class, "NSE . LIMIT . BO", OrderDetailActivity.class), "EXIT");
        waitUntil(() -> rows(PendingOrderFragment.class).isEmpty());
        showTab(1);
        List<String> done = rows(CompletedOrderFragment.class);
        // The bracket order's completed rows include its MARKET square-off and its cancelled SL-M
        // stop loss leg.
        assertTrue(done.toString(), done.containsAll(Arrays.asList("TCS", "NSE . MARKET . BO", "Cancelled", "NSE . SL-M . BO")));
    }

    @Test
    public void exitingACoverOrderNoLongerPendingSaysSoAndGivesTheDetailsBack() throws Exception {
        broker.setPrice("NSE", "1660", 430);
        place("coverorder", order(1660, "BUY", "MARKET", "trigger_price", "420"));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("NSE . SL-M . CO"));
        OrderDetailActivity detail = tap(PendingOrderFragment.class, "NSE . SL-M . CO", OrderDetailActivity.class);
        // The toast is compared against the app's own string resource rather than a copied
        // message.
        String failed = detail.getString(R.string.something_went_wrong);

        // its stop loss filled meanwhile, and no order is pending when the screen looks up the leg
        broker.setPrice("NSE", "1660", 415);
        detail.findViewById(R.id.tv_cancel).performClick();
        waitUntil(() -> failed.equals(toast()));
        // After the failed exit the details stay on screen.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.top_layout).getVisibility());

        // with another order pending, the exit request itself is refused
        place("order", order(2885, "BUY", "LIMIT", "product", "MIS", "price", "2700"));
        // Clearing recorded toasts makes the second wait see only the toast from this second
        // attempt.
        org.robolectric.shadows.ShadowToast.reset();
        detail.findViewById(R.id.tv_cancel).performClick();
        waitUntil(() -> failed.equals(toast()));
        assertFalse(detail.isFinishing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.top_layout).getVisibility());
    }

    @Test
    public void afterMarketOrdersCancelThroughTheAmoRequest() throws Exception {
        // The order goes to the after-market endpoint, so its pending row shows the after-market
        // status text.
        place("amo", order(1594, "BUY", "LIMIT", "product", "CNC", "price", "1400"));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("INFY"));
        assertTrue(rows(PendingOrderFragment.class).contains("After market order req received"));
        cancel(tap(PendingOrderFragment.class, "INFY", OrderDetailActivity.class), "CANCEL");
        waitUntil(() -> !rows(PendingOrderFragment.class).contains("INFY"));
        showTab(1);
        waitUntil(() -> rows(CompletedOrderFragment.class).contains("Cancelled after market order"));
    }

    @Test
    public void hydraSocketServiceRoutesOrderUpdatesOnItsOwn() throws Exception {
        place("order", order(2885, "BUY", "LIMIT", "product", "MIS", "price", "2700"));
        openOrders(0);
        waitUntil(() -> rows(PendingOrderFragment.class).contains("RELIANCE"));
        // The socket service is taken out of the running services and destroyed; the ITC order
        // placed after this must still show as pending and then as completed, carried only by the
        // service left running.
        services.remove(SocketService.class.getName()).destroy();

        place("order", order(1660, "BUY", "LIMIT", "product", "MIS", "price", "400"));
        waitUntil(() -> rows(PendingOrderFragment.class).contains("ITC"));
        showTab(1);
        broker.setPrice("NSE", "1660", 399);
        waitUntil(() -> rows(CompletedOrderFragment.class).containsAll(Arrays.asList("ITC", "Complete")));
    }
}
