/*
 * Drives the app from login through the PORTFOLIO tabs and checks that positions, holdings, cash,
 * fund limits and profile show the broker's data and follow its live prices. Tests place orders
 * straight over HTTP with trade(), then reach a page through portfolio() or dayWise(). Every wait
 * goes through until(), which steps the main looper 20 ms at a time and runs the services the app
 * asked for before each check. showsAt() sets the price again on each step, so the broker's own
 * ticks cannot leave a different value on screen. Each test sets the shared field main by logging
 * in before it navigates.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.BuySellActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.PortFolioDetailActivity;
import in.bririlix.ray.ray_mobile.activities.PositionPortfolioActivity;
import in.bririlix.ray.ray_mobile.fragments.CashFragment;
import in.bririlix.ray.ray_mobile.fragments.FundsViewFragment;
import in.bririlix.ray.ray_mobile.fragments.HoldingPortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.PortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.PositionsPortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.ProfileFragment;
import in.bririlix.ray.ray_mobile.utils.Utils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The portfolio jobs: positions, position details, square off and conversion, holdings, cash, pay-in/out, fund limits, profile. */
public class PortfolioJobsTest extends AppTest {
    /**
     * Set by each test from login(); portfolio() and dayWise() find the main tabs through it, so
     * they must not run before it is assigned.
     */
    private MainActivity main;

    /** A new run of the app starts without the cash list an earlier test left in its statics. */
    @Before
    public void newRun() {
        CashFragment.cashItem.clear();
    }

    /**
     * MTM on the carried NIFTY future is (22612.35 − 22512.35) × 50 = 5000. After the day-wise
     * switch only today's RELIANCE buy is left, and a rise of 50 on 10 shares gives 500.
     */
    @Test
    public void positionsShowLivePnlNetWiseAndDayWise() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        PositionsPortfolioFragment positions = portfolio(0, PositionsPortfolioFragment.class);
        RecyclerView list = positions.getView().findViewById(R.id.recycler_view);
        // Waiting for the single carried row first means the later count of 2 can only be reached
        // once the new trade has arrived.
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("NIFTY24JUNFUT", text(list, 0, R.id.tv_symbol));

        // The fill price is whatever the broker quoted at that moment, so later prices are set
        // relative to it rather than as fixed numbers.
        double bought = trade("NSE", "2885", "BUY", "MIS", 10);
        until(() -> list.getAdapter().getItemCount() == 2);
        showsAt("NFO", "35001", 22612.35, () -> text(list, 0, R.id.tv_pandl).equals("₹ 5000.00"));

        positions.getView().findViewById(R.id.tv_daywise).performClick();
        // The symbol check is needed as well as the count: the net-wise list can also hold one row
        // for a moment before the trade shows.
        until(() -> list.getAdapter().getItemCount() == 1 && text(list, 0, R.id.tv_symbol).equals("RELIANCE"));
        assertEquals("MIS", text(list, 0, R.id.tv_product));
        assertEquals("10", text(list, 0, R.id.tv_qty));
        showsAt("NSE", "2885", bought + 50, () -> text(list, 0, R.id.tv_pandl).equals("₹ 500.00"));
        // The expected LTP goes through the same Utils.round as the app, so the test holds for any
        // fill price.
        assertEquals("₹ " + Utils.round(bought + 50, "NSE"), text(list, 0, R.id.tv_ltp));
    }

    @Test
    public void positionDetailsShowLiveMtmAndSquareOffOpensTheOrderForm() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        double bought = trade("NSE", "2885", "BUY", "MIS", 10);
        RecyclerView list = dayWise();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_layout_holder).performClick();
        PositionPortfolioActivity details = next(PositionPortfolioActivity.class);
        assertEquals("NSE/MIS", ((TextView) details.findViewById(R.id.tv_exchange)).getText().toString());
        assertEquals("10", ((TextView) details.findViewById(R.id.tv_buy_qty)).getText().toString());
        // A rise of 20 on 10 shares gives an MTM of 200.
        showsAt("NSE", "2885", bought + 20, () -> ((TextView) details.findViewById(R.id.tv_pl_mtm)).getText().toString().equals("₹ 200.00"));

        // Square off must open the order form set to reverse the whole position: sell, 10, MIS.
        details.findViewById(R.id.button_squareoff).performClick();
        BuySellActivity form = next(BuySellActivity.class);
        assertTrue(((RadioButton) form.findViewById(R.id.rb_sell)).isChecked());
        assertEquals("10", ((TextView) form.findViewById(R.id.ed_qty)).getText().toString());
        assertEquals("MIS", ((Spinner) form.findViewById(R.id.product_spinner)).getSelectedItem());
    }

    @Test
    public void convertingADayPositionMovesItToTheChosenProduct() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        trade("NSE", "2885", "BUY", "MIS", 10);
        RecyclerView list = dayWise();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_layout_holder).performClick();
        PositionPortfolioActivity details = next(PositionPortfolioActivity.class);
        // The conversion target starts at CNC, the product this MIS position is moved to.
        assertEquals("CNC", ((Spinner) details.findViewById(R.id.product_spinner)).getSelectedItem());
        type(details, R.id.ed_qty, "20");
        details.findViewById(R.id.button_convert).performClick();
        // 20 is more than the 10 held, so the request is refused locally with a toast.
        until(() -> "Quantity must be between 1 and 10".equals(toast()));

        type(details, R.id.ed_qty, "10");
        details.findViewById(R.id.button_convert).performClick();
        // A valid quantity sends the request, and the details screen finishes once the broker
        // accepts it.
        until(details::isFinishing);
        // The result text can still be read from the finishing activity's views.
        assertEquals("Convert Request Sent!", ((TextView) details.findViewById(R.id.order_text_result)).getText().toString());
        // Tapping day-wise again reloads the list, so row 0 must now show the converted product.
        main.findViewById(R.id.tv_daywise).performClick();
        until(() -> text(list, 0, R.id.tv_product).equals("CNC"));
    }

    @Test
    public void aRefusedOrFailedConversionGivesTheFormBack() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        trade("NSE", "2885", "BUY", "MIS", 10);
        RecyclerView list = dayWise();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_layout_holder).performClick();
        PositionPortfolioActivity details = next(PositionPortfolioActivity.class);
        type(details, R.id.ed_qty, "20");
        details.findViewById(R.id.button_convert).performClick();
        until(() -> "Quantity must be between 1 and 10".equals(toast()));
        // After the quantity is refused, the bottom layout stays visible so the user can correct
        // the value.
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.bottom_layout).getVisibility());

        // With the broker stopped the request fails, and the screen must hand the form back:
        // scroll view shown, progress bar gone.
        broker.stop();
        type(details, R.id.ed_qty, "10");
        details.findViewById(R.id.button_convert).performClick();
        until(() -> details.getString(R.string.something_went_wrong).equals(toast()));
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(android.view.View.GONE, details.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void holdingsShowLiveMtmOrPnl() {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        HoldingPortfolioFragment holdings = portfolio(1, HoldingPortfolioFragment.class);
        RecyclerView list = holdings.getView().findViewById(R.id.recycler_view);
        // INFY is row 1, with 5 in T1 and 25 in T2, 30 in all. MTM at 1600 is (1600 − 1498.10) ×
        // 30 = 101.9 × 30 = 3057.
        until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("INFY", text(list, 1, R.id.tv_symbol));
        assertEquals("5", text(list, 1, R.id.tv_buy_qty));
        assertEquals("25", text(list, 1, R.id.tv_sell_qty));
        showsAt("NSE", "1594", 1600, () -> text(list, 1, R.id.tv_pandl).equals("₹ 3057.00"));

        // Position 1 of the spinner switches to P&L: (1600 − 1402.20) × 30 = 197.8 × 30 = 5934.
        // The choice is saved under mtmOrPnlValueTypeForHoldings.
        holdings.spin.setSelection(1);
        showsAt("NSE", "1594", 1600, () -> text(list, 1, R.id.tv_pandl).equals("₹ 5934.00"));
        assertEquals("PNL", prefs().getString("mtmOrPnlValueTypeForHoldings", ""));
    }

    @Test
    public void holdingDetailsShowLiveMtmAndOpenTheOrderFormToAddOrSell() {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        RecyclerView list = portfolio(1, HoldingPortfolioFragment.class).getView().findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("INFY", text(list, 1, R.id.tv_symbol));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relative_layout_holder).performClick();
        // The tap only records the started intent, so the test builds the activity from it and
        // stops after create() to read the values drawn before any live price.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opening = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PortFolioDetailActivity> screen = Robolectric.buildActivity(PortFolioDetailActivity.class, opening).create();
        // as first drawn, before live prices: MTM from the previous close 1498.10, P&L from the buy average 1402.20, on T1 5 + T2 25
        double ltp = Double.parseDouble(opening.getStringExtra("ltp"));
        assertEquals("₹ " + Utils.round((ltp - 1498.10) * 30, "NSE"), ((TextView) screen.get().findViewById(R.id.tv_pl_mtm)).getText().toString());
        assertEquals("₹ " + Utils.round((ltp - 1402.20) * 30, "NSE"), ((TextView) screen.get().findViewById(R.id.tv_pl)).getText().toString());
        // Finishing the lifecycle brings in live prices; the fields checked next come from the
        // intent and stay fixed.
        PortFolioDetailActivity details = screen.start().postCreate(null).resume().visible().get();
        assertEquals("30", ((TextView) details.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("₹ 1498.10", ((TextView) details.findViewById(R.id.tv_prev_close)).getText().toString());
        assertEquals("₹ 1402.20", ((TextView) details.findViewById(R.id.tv_avg_price)).getText().toString());
        showsAt("NSE", "1594", 1600, () -> ((TextView) details.findViewById(R.id.tv_pl)).getText().toString().equals("₹ 5934.00"));
        // At the same price of 1600, MTM has already moved to 3057 along with the P&L.
        assertEquals("₹ 3057.00", ((TextView) details.findViewById(R.id.tv_pl_mtm)).getText().toString());

        // Add opens a buy form. Square off opens a sell form preset to 25 in CNC, the figure the
        // holdings row showed as its sell quantity.
        details.findViewById(R.id.button_add).performClick();
        assertTrue(((RadioButton) next(BuySellActivity.class).findViewById(R.id.rb_buy)).isChecked());
        details.findViewById(R.id.button_squareoff).performClick();
        BuySellActivity form = next(BuySellActivity.class);
        assertTrue(((RadioButton) form.findViewById(R.id.rb_sell)).isChecked());
        assertEquals("25", ((TextView) form.findViewById(R.id.ed_qty)).getText().toString());
        assertEquals("CNC", ((Spinner) form.findViewById(R.id.product_spinner)).getSelectedItem());
    }

    @Test
    public void cashShowsMarginsUsedByTodaysTradesAndPayInOpensTheBrowser() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        double bought = trade("NSE", "2885", "BUY", "MIS", 10);
        CashFragment cash = portfolio(2, CashFragment.class);
        RecyclerView list = cash.getView().findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Equity", text(list, 0, R.id.tv_category));
        // Available margin is ledger 250000 plus collateral 15000 minus used margin. For example,
        // a fill at 2900 gives used 29000 and available 236000.
        assertEquals("250000.00", text(list, 0, R.id.tv_total_acc_value));
        assertEquals("15000.00", text(list, 0, R.id.tv_collateral));
        assertEquals(Utils.round(10 * bought, "NSE"), text(list, 0, R.id.tv_used_margin));
        assertEquals(Utils.round(265000 - 10 * bought, "NSE"), text(list, 0, R.id.tv_available_margin));
        // The second row is the commodity segment.
        assertEquals("COM", text(list, 1, R.id.tv_exchange));

        // Pay-in opens the browser at the broker's payin page with the login id as a parameter.
        cash.getView().findViewById(R.id.tv_payin).performClick();
        assertEquals(BrokerStandIn.BASE + "/payin?login_id=RAY001", opened());
    }

    @Test
    public void fundLimitsShowEachSegmentAndPayOutOpensTheBrowser() {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        FundsViewFragment funds = portfolio(3, FundsViewFragment.class);
        TextView details = funds.getView().findViewById(R.id.tv_details);
        // The text is read only once the MTF segment has appeared, so the three segments checked
        // below are all present.
        until(() -> details.getText().toString().contains("MTF"));
        String shown = details.getText().toString();
        assertTrue(shown, shown.startsWith("EQUITY \nLEDGER BALANCE  ->  250000.0"));
        assertTrue(shown, shown.contains("COMMODITY \nLEDGER BALANCE  ->  100000.0"));
        assertTrue(shown, shown.contains("MTF \nLEDGER BALANCE  ->  50000.0"));

        funds.getView().findViewById(R.id.tv_payout).performClick();
        assertEquals(BrokerStandIn.BASE + "/payout?login_id=RAY001", opened());
    }

    @Test
    public void fundLimitsStayShownWhenTheConnectionChanges() {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        FundsViewFragment funds = portfolio(3, FundsViewFragment.class);
        TextView details = funds.getView().findViewById(R.id.tv_details);
        until(() -> details.getText().toString().contains("MTF"));
        // A connectivity broadcast must not swap the loaded limits for the filler view.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, funds.getView().findViewById(R.id.filler).getVisibility());
    }

    @Test
    public void aPortfolioPageTappedAsThePortfolioOpensLoads() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // A fresh MainActivity for each page, 1 to 3, so the inner tab is tapped before that
        // activity's pager has ever been laid out.
        for (int page = 1; page <= 3; page++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
            Fragment portfolio = main.getSupportFragmentManager().getFragments().stream().filter(PortfolioFragment.class::isInstance).findFirst().get();
            ((TabLayout) portfolio.getView().findViewById(R.id.tabs)).getTabAt(page).select(); // before its pager is laid out
            // page − 1 picks the fragment for the tapped tab: 1 holdings, 2 cash, 3 funds.
            View shown = shown(portfolio.getChildFragmentManager(), Arrays.asList(HoldingPortfolioFragment.class, CashFragment.class, FundsViewFragment.class).get(page - 1)).getView();
            RecyclerView list = shown.findViewById(R.id.recycler_view);
            // The holdings and cash pages must fill their list; the funds page has no
            // recycler_view and must show its MTF text.
            until(() -> list != null ? list.getAdapter().getItemCount() > 0 : ((TextView) shown.findViewById(R.id.tv_details)).getText().toString().contains("MTF"));
        }
    }

    @Test
    public void profileShowsTheUsersDetailsAndOpensLinks() {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(6).select();
        ProfileFragment profile = shown(main.getSupportFragmentManager(), ProfileFragment.class);
        until(() -> "RAY001".equals(text(profile, R.id.tv_user_id)));
        assertEquals("Ravi Ray", text(profile, R.id.tv_profile_name));
        assertEquals("ravi.ray@example.com", text(profile, R.id.tv_email));
        assertEquals("ABCPR1234K", text(profile, R.id.tv_pan));
        assertEquals("1208160000012345", text(profile, R.id.tv_dp_ids));
        assertEquals("State Bank of India", text(profile, R.id.tv_bank2));
        assertEquals("NSE,BSE,NFO,MCX,CDS", text(profile, R.id.tv_enable_segments));

        profile.getView().findViewById(R.id.tv_nse).performClick();
        assertEquals("https://www.nseindia.com", opened());
    }

    @Test
    public void mtmCountsFromThePreviousCloseAndPnlFromTheTradePriceAndMcxFromItsAmounts() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // One lot of GOLD on MCX. Its fill price is kept, since the P&L below is reckoned from it.
        double bought = trade("MCX", "234230", "BUY", "NRML", 1);
        PositionsPortfolioFragment positions = portfolio(0, PositionsPortfolioFragment.class);
        RecyclerView list = positions.getView().findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 2);
        // the carried NIFTY future: 50 bought at 22310, previous close 22512.35
        showsAt("NFO", "35001", 22612.35, () -> text(list, 0, R.id.tv_pandl).equals("₹ 5000.00"));
        assertEquals("MTM : ", text(list, 0, R.id.tv_mtm));
        // GOLD is quoted per 10 g: its amounts are 100 times price times quantity
        showsAt("MCX", "234230", bought + 10, () -> text(list, 1, R.id.tv_pandl).equals("₹ 1000.00"));

        // In P&L mode the NIFTY row reckons from the buy price: (22612.35 − 22310) × 50 =
        // 15117.50. The label and the saved preference change with it.
        positions.spin.setSelection(1);
        showsAt("NFO", "35001", 22612.35, () -> text(list, 0, R.id.tv_pandl).equals("₹ 15117.50"));
        assertEquals("P & L : ", text(list, 0, R.id.tv_mtm));
        assertEquals("PNL", prefs().getString("mtmOrPnlValueTypeForPositions", ""));
    }

    @Test
    public void holdingQuantityAddsTodaysBuysAndTakesOffTodaysSales() throws Exception {
        main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The 5 bought today appear as the row's buy quantity and raise RELIANCE's total to 15.
        trade("NSE", "2885", "BUY", "CNC", 5);
        trade("NSE", "3045", "SELL", "CNC", 10);
        RecyclerView list = portfolio(1, HoldingPortfolioFragment.class).getView().findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("RELIANCE", text(list, 0, R.id.tv_symbol));
        assertEquals("5", text(list, 0, R.id.tv_buy_qty));
        assertEquals("15", text(list, 0, R.id.tv_qty));
        // SBIN's quantity already has today's sale of 10 taken off.
        assertEquals("SBIN", text(list, 2, R.id.tv_symbol));
        assertEquals("30", text(list, 2, R.id.tv_qty));
    }

    /** Waits as a user would: time passes on the main looper, and the services the app asked for run, as Android would run them. */
    private void until(BooleanSupplier condition) {
        waitUntil(() -> {
            // Small steps let posted delays and broker replies interleave much as they would in
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // startServices() runs inside each step, so services requested while waiting also run.
            startServices();
            return condition.getAsBoolean();
        });
    }

    /** Opens PORTFOLIO and one of its pages (POSITIONS, HOLDINGS, CASH, FUNDS). */
    private <T extends Fragment> T portfolio(int page, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        PortfolioFragment portfolio = shown(main.getSupportFragmentManager(), PortfolioFragment.class);
        // The portfolio's inner tabs exist only once its view is built; selecting earlier would
        // throw.
        until(() -> portfolio.getView().findViewById(R.id.tabs) != null);
        ((TabLayout) portfolio.getView().findViewById(R.id.tabs)).getTabAt(page).select();
        return shown(portfolio.getChildFragmentManager(), type);
    }

    /**
     * Opens POSITIONS, switches it to day-wise and returns the list with its single row laid out.
     */
    private RecyclerView dayWise() {
        PositionsPortfolioFragment positions = portfolio(0, PositionsPortfolioFragment.class);
        RecyclerView list = positions.getView().findViewById(R.id.recycler_view);
        // The net-wise load must show rows first, so the day-wise tap is not made while that load
        // is still outstanding.
        until(() -> list.getAdapter().getItemCount() > 0);
        positions.getView().findViewById(R.id.tv_daywise).performClick();
        // PositionsPortfolioFragment.category is static; checking it ensures the one row comes
        // from the day-wise list and not a half-loaded net-wise one.
        until(() -> PositionsPortfolioFragment.category.equals("daywise") && list.getAdapter().getItemCount() == 1);
        showWhole(list);
        return list;
    }

    /**
     * Waits until a fragment of the type is attached with a view, then returns the first such
     * fragment in the manager's list.
     */
    private <T extends Fragment> T shown(FragmentManager fragments, Class<T> type) {
        until(() -> fragments.getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(fragments.getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, so the
        // whole list is shown first.
        showWhole(list);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Sets a price until the screen shows it: the stand-in's own ticks may move it in between. */
    private void showsAt(String exchange, String token, double ltp, BooleanSupplier shown) {
        until(() -> {
            // The price is set again on every step, because the broker's own ticks can move it
            // between one check and the next.
            broker.setPrice(exchange, token, ltp);
            return shown.getAsBoolean();
        });
    }

    /** The address of the page the app opened in the browser. */
    private String opened() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pages must open as ACTION_VIEW intents; only their data string is returned.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** Places a market order at the stand-in, as the order form does, and returns its trade price. */
    private static double trade(String exchange, String token, String side, String product, int qty) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // The session token saved at login authorises both calls.
        String auth = prefs().getString("auth_token", "");
        String order = new JSONObject().put("exchange", exchange).put("instrument_token", token).put("transaction_type", side)
                .put("order_type", "MARKET").put("product", product).put("quantity", qty).put("validity", "DAY").toString();
        http.newCall(new Request.Builder().url(BrokerStandIn.BASE + "/api/v2/order").header("X-Authorization-Token", auth)
                .post(RequestBody.create(MediaType.get("application/json"), order)).build()).execute().close();
        try (Response trades = http.newCall(new Request.Builder().url(BrokerStandIn.BASE + "/api/v2/trade")
                .header("X-Authorization-Token", auth).build()).execute()) {
            return new JSONObject(trades.body().string()).getJSONObject("data").getJSONArray("trades").getJSONObject(0).getDouble("trade_price");
        }
    }
}
