/*
 * Drives the order form (BuySellActivity) under Robolectric, opened either from a quote's BUY/SELL
 * buttons or from a pending order's MODIFY button. Each test picks spinner entries, types into
 * fields and submits, then checks the outcome two ways: through the form's result and toasts, and
 * by reading the user's orders back from the broker's HTTP API with the session's auth token. The
 * static field asked links the two halves of a screen handoff: opening a form records the intent
 * that started it, and the test later hands that intent to receiveResult so the opening screen
 * gets the form's result. A form has to be opened by form() or modify() before submit() or
 * refused() can act on it.
 */
package in.bririlix.ray.ray_mobile;

import static in.bririlix.ray.ray_mobile.QuoteJobsTest.openQuote;
import static in.bririlix.ray.ray_mobile.QuoteJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.BuySellActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.OrderDetailActivity;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.fragments.OrdersFragment;
import in.bririlix.ray.ray_mobile.fragments.PendingOrderFragment;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The order form: placing regular, after-market, cover and bracket orders, modifying them, and what it refuses. */
public class OrderFormJobsTest extends AppTest {


    /**
     * Holds the intent recorded by the most recent form() or modify(); receiveResult on the
     * opening screen needs this same intent to route the result, so a test delivers it before
     * opening another form, which overwrites it.
     */
    private static Intent asked;

    /** Taps BUY or SELL on the quote and opens the order form it asks for. */
    private static BuySellActivity form(SnapQuoteActivity quote, int button) {
        quote.findViewById(button).performClick();
        // Peeking leaves the started intent queued, so next() can still build the form from it
        // after the wait confirms the quote asked for it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        BuySellActivity form = next(BuySellActivity.class);
        startServices();
        return form;
    }

    /**
     * Selects the first adapter entry equal to item, e.g. "MIS" in the product spinner; an entry
     * the form does not offer for this instrument fails the test with "<item> not offered" instead
     * of quietly keeping the old selection.
     */
    private static void choose(Activity screen, int spinner, String item) {
        Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                // The condition is never true, so this call is used only for the time it lets
                // pass, giving the selection listener a chance to reconfigure the form before the
                // next step.
                holdsWithin(() -> false, 100);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null when the tree holds
     * none; it finds the password box in a dialog without knowing that box's id.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = field(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Taps PLACE / MODIFY ORDER and, when the form asks for it, gives the transaction password. */
    private static void submit(BuySellActivity form, String password) {
        // Clearing the recorded dialogs ensures getLatestDialog only sees a dialog opened by this
        // click; otherwise a password dialog left from an earlier submit would be filled in again.
        ShadowDialog.reset();
        form.findViewById(R.id.button_place_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the form refuses the input, no dialog opens and submit stops after the click;
        // refused() depends on this.
        if (dialog != null && dialog.isShowing()) {
            field(dialog.getWindow().getDecorView()).setText(password);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Adds the stored auth token, or an empty header value when none is stored, runs the request
     * synchronously and parses the whole body as one JSON object without looking at the HTTP
     * status.
     */
    private static JSONObject call(Request.Builder request) throws Exception {
        request.header("X-Authorization-Token", prefs().getString("auth_token", ""));
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** The user's orders at the broker: the pending ones, then the completed ones. */
    private static JSONArray orders() throws Exception {
        // Pending orders are copied ahead of completed ones, so order() finds a pending order for
        // a product before a finished one.
        JSONObject data = call(new Request.Builder().url(BrokerStandIn.BASE + "/api/v2/order")).getJSONObject("data");
        JSONArray all = new JSONArray();
        for (String list : new String[]{"pending_orders", "completed_orders"}) {
            for (int i = 0; i < data.getJSONArray(list).length(); i++) all.put(data.getJSONArray(list).get(i));
        }
        return all;
    }

    /**
     * Returns the first order with this product whose leg_order_indicator is empty or "entry":
     * matches() needs the whole string to fit, and the pattern "|entry" accepts exactly those two
     * values. For cover and bracket orders this skips the other legs and yields the entry leg;
     * with no match the error lists every order.
     */
    private static JSONObject order(String product) throws Exception {
        JSONArray all = orders();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString("product").equals(product) && o.getString("leg_order_indicator").matches("|entry")) return o;
        }
        throw new AssertionError("no " + product + " order in " + all);
    }

    /**
     * The path picks the endpoint, e.g. "order", "amo", "coverorder" or "bracketorder"; the
     * broker's answer is parsed but ignored.
     */
    private static void placeAtBroker(String path, String json) throws Exception {
        call(new Request.Builder().url(BrokerStandIn.BASE + "/api/v2/" + path).post(RequestBody.create(MediaType.get("application/json"), json)));
    }

    /** Opens the ORDERS tab and taps the pending order whose row shows these texts. */
    private static OrderDetailActivity openPendingOrder(MainActivity main, String product) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        holdsWithin(() -> false, 300);
        startServices();
        // One-element arrays let the lambda below store what it finds.
        RecyclerView[] list = new RecyclerView[1];
        View[] row = new View[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof OrdersFragment)) continue;
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    // The list of the last PendingOrderFragment that has a view is used.
                    if (c instanceof PendingOrderFragment && c.getView() != null) list[0] = c.getView().findViewById(R.id.recycler_view);
                }
            }
            if (list[0] == null) return false;
            showWhole(list[0]);
            for (int i = 0; i < list[0].getChildCount(); i++) {
                // contains() compares whole visible texts, so product must be one complete text of
                // the row, e.g. "NSE . LIMIT . MIS"; when several rows match, the last one is
                // kept.
                if (visibleTexts(list[0].getChildAt(i)).contains(product)) row[0] = list[0].getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.relative_layout_holder).performClick();
        return next(OrderDetailActivity.class);
    }

    /** Taps MODIFY on the order's details and opens the order form it asks for with request code 11. */
    private static BuySellActivity modify(OrderDetailActivity detail) {
        detail.findViewById(R.id.tv_modify).performClick();
        // Taking the next for-result start consumes it, and the request code must be 11 for the
        // detail screen to treat the returned result as the form's.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        asked = request.intent;
        BuySellActivity form = next(BuySellActivity.class);
        startServices();
        return form;
    }

    /**
     * Submits with the correct password and expects the toast message with no dialog left open,
     * which shows the form stopped before asking for the password; the toast record is cleared
     * first so an older message cannot satisfy the check.
     */
    private static void refused(BuySellActivity form, String message) {
        ShadowToast.reset();
        submit(form, "1234");
        assertEquals(message, toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buyFromQuoteAsksTheTransactionPasswordAndKeepsTheLimitOrderPending() throws Exception {
        SnapQuoteActivity quote = openQuote("RELIANCE");
        BuySellActivity form = form(quote, R.id.title_buy);
        choose(form, R.id.product_spinner, "MIS");
        choose(form, R.id.order_type_spinner, "LIMIT");
        type(form, R.id.ed_price, "2900");
        type(form, R.id.ed_qty, "2");

        // The wrong password "0000" must be answered with a toast while the form stays open; the
        // second submit with "1234" places the order.
        submit(form, "0000");
        waitUntil(() -> "Invalid transaction password".equals(toast()));
        assertFalse(form.isFinishing());
        submit(form, "1234");
        waitUntil(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("order_done", shadowOf(form).getResultIntent().getStringExtra("key"));
        // Handing the form's OK result, with key "order_done", back to the quote must make the
        // quote finish too.
        shadowOf(quote).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(quote.isFinishing());
        JSONObject o = order("MIS");
        // Expected: a pending ("open") BUY LIMIT order for 2 shares at 2900.0.
        assertEquals("open BUY LIMIT 2900.0 2", o.getString("order_status") + " " + o.getString("transaction_type") + " "
                + o.getString("order_type") + " " + o.getDouble("price") + " " + o.getInt("quantity"));
    }

    @Test
    public void modifyFromOrderDetailsShowsTheLiveLtpAndChangesThePendingOrder() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The order is placed straight at the broker, so the detail screen and the form learn of
        // it only from the server.
        placeAtBroker("order", "{\"exchange\":\"NSE\",\"instrument_token\":1660,\"transaction_type\":\"BUY\",\"order_type\":\"LIMIT\","
                + "\"product\":\"MIS\",\"price\":\"420\",\"quantity\":2,\"validity\":\"DAY\"}");
        // The id is kept to prove that modifying changes this same order rather than placing a new
        // one.
        String id = order("MIS").getString("oms_order_id");
        startServices();
        OrderDetailActivity detail = openPendingOrder(main, "NSE . LIMIT . MIS");
        BuySellActivity form = modify(detail);
        broker.setPrice("NSE", "1660", 430.25);
        waitUntil(() -> text(form, R.id.tv_ltp).equals("\u20b9 430.25"));
        assertEquals("MODIFY ORDER", text(form, R.id.button_place_order));
        assertEquals("2", text(form, R.id.ed_qty));
        // The form fills in the order's price parsed as a number, so the "420" sent shows as
        // "420.0".
        assertEquals("420.0", text(form, R.id.ed_price));

        type(form, R.id.ed_price, "421.5");
        type(form, R.id.ed_qty, "3");
        submit(form, "1234");
        waitUntil(form::isFinishing);
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(detail.isFinishing());
        JSONObject o = order("MIS");
        assertEquals(id + " open 421.5 3", o.getString("oms_order_id") + " " + o.getString("order_status") + " "
                + o.getDouble("price") + " " + o.getInt("quantity"));
    }

    @Test
    public void eachProductGoesToItsEndpointAndMarketOrdersFill() throws Exception {
        SnapQuoteActivity quote = openQuote("RELIANCE");
        BuySellActivity market = form(quote, R.id.title_buy);
        choose(market, R.id.product_spinner, "MIS");
        choose(market, R.id.order_type_spinner, "MARKET");
        // The price is set after the form opens, so the MARKET order fills near 2955; the assert
        // allows a difference of up to 3.
        broker.setPrice("NSE", "2885", 2955);
        submit(market, "1234");
        waitUntil(market::isFinishing);
        JSONObject o = order("MIS");
        assertEquals("complete", o.getString("order_status"));
        assertEquals(2955, o.getDouble("average_price"), 3);

        BuySellActivity amo = form(quote, R.id.title_buy);
        // No product is chosen, so the order goes out with the form's default product, which the
        // following lookup expects to be CNC; ticking AMO routes it to the after-market endpoint.
        choose(amo, R.id.order_type_spinner, "LIMIT");
        type(amo, R.id.ed_price, "2900");
        amo.findViewById(R.id.cb_amo).performClick();
        submit(amo, "1234");
        waitUntil(amo::isFinishing);
        assertEquals("after market order req received", order("CNC").getString("order_status"));

        BuySellActivity co = form(quote, R.id.title_sell);
        choose(co, R.id.product_spinner, "CO");
        // Waits for the cover order's trigger range to show as two numbers before a trigger price
        // is typed.
        waitUntil(() -> text(co, R.id.tv_trigger_range).matches("Trigger range: [\\d.]+ - [\\d.]+"));
        choose(co, R.id.order_type_spinner, "MARKET");
        type(co, R.id.ed_trigger_price, "2990");
        broker.setPrice("NSE", "2885", 2950);
        submit(co, "1234");
        waitUntil(co::isFinishing);
        // order("CO") yields the entry leg, which is the SELL that filled at market with trigger
        // 2990.
        assertEquals("SELL complete 2990.0", order("CO").getString("transaction_type") + " " + order("CO").getString("order_status")
                + " " + order("CO").getDouble("trigger_price"));

        BuySellActivity bo = form(quote, R.id.title_buy);
        choose(bo, R.id.product_spinner, "BO");
        choose(bo, R.id.order_type_spinner, "LIMIT");
        type(bo, R.id.ed_price, "2900");
        type(bo, R.id.ed_square_off, "20");
        type(bo, R.id.ed_stop_loss, "10");
        submit(bo, "1234");
        waitUntil(bo::isFinishing);
        // With the price at 2950 the BUY LIMIT at 2900 does not fill, so the entry leg stays open.
        assertEquals("open entry", order("BO").getString("order_status") + " " + order("BO").getString("leg_order_indicator"));
    }

    @Test
    public void modifyGoesToTheEndpointOfTheOrdersKind() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        broker.setPrice("NSE", "2885", 2950);
        String reliance = "\"exchange\":\"NSE\",\"instrument_token\":2885,\"transaction_type\":\"BUY\",\"order_type\":\"LIMIT\","
                + "\"price\":\"2900\",\"quantity\":1,\"validity\":\"DAY\"";
        // Three orders share the RELIANCE fields; the cover and bracket bodies carry no product,
        // yet they are later found as CO and BO, so their endpoint decides the product.
        placeAtBroker("amo", "{" + reliance + ",\"product\":\"CNC\"}");
        placeAtBroker("coverorder", "{" + reliance + ",\"trigger_price\":\"2880\"}");
        placeAtBroker("bracketorder", "{" + reliance + ",\"square_off_value\":\"20\",\"stop_loss_value\":\"10\"}");
        startServices();
        for (String product : new String[]{"CNC", "CO", "BO"}) {
            BuySellActivity form = modify(openPendingOrder(main, "NSE . LIMIT . " + product));
            type(form, R.id.ed_price, "2905");
            submit(form, "1234");
            waitUntil(form::isFinishing);
            // The new price has to arrive exactly, so the allowed difference is 0.
            assertEquals(2905, order(product).getDouble("price"), 0);
        }
    }

    @Test
    public void theFormShowsTheLiveChangeToTheHundredthAsSent() {
        BuySellActivity form = form(openQuote("RELIANCE"), R.id.title_buy);
        // The price is sent again on every poll, so an update pushed before the form starts
        // listening does not leave the wait hanging; 8.50 / 2925.60 is about 0.2905%, which shows
        // to the hundredth as 0.29%.
        waitUntil(() -> {
            broker.setPrice("NSE", "2885", 2934.10);   // +0.29% on the close of 2925.60
            return "(0.29%)".equals(text(form, R.id.tv_pchange));
        });
    }

    @Test
    public void emptyOrZeroQuantityAndMissingPricesAreRefusedAndLotsAreSentAsUnits() throws Exception {
        SnapQuoteActivity quote = openQuote("NIFTY24JUNFUT");
        BuySellActivity form = form(quote, R.id.title_sell);
        // The future trades in lots of 25, so the quantity field counts lots.
        assertEquals("Lot size: 25", text(form, R.id.tv_lot_size));
        // An empty quantity and a zero quantity get the same refusal.
        type(form, R.id.ed_qty, "");
        refused(form, "Please enter quantity");
        type(form, R.id.ed_qty, "0");
        refused(form, "Please enter quantity");
        type(form, R.id.ed_qty, "2");
        choose(form, R.id.order_type_spinner, "LIMIT");
        type(form, R.id.ed_price, "");
        refused(form, "Please enter price");
        choose(form, R.id.order_type_spinner, "SL-M");
        refused(form, "Please enter trigger price");
        // A bracket order with a price but no square off value is refused before any request is
        // made.
        choose(form, R.id.product_spinner, "BO");
        choose(form, R.id.order_type_spinner, "LIMIT");
        type(form, R.id.ed_price, "23000");
        refused(form, "Please enter square off value");
        // None of the refused submits reached the broker.
        assertEquals(0, orders().length());

        // Switching to NRML drops the bracket fields; the LIMIT price 23000 and quantity 2 stay,
        // and 2 lots × 25 must reach the broker as 50 units.
        choose(form, R.id.product_spinner, "NRML");
        submit(form, "1234");
        waitUntil(form::isFinishing);
        assertEquals(50, order("NRML").getInt("quantity"));
    }
}
