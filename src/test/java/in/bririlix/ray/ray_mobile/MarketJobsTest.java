/*
 * Drives the logged-in app through its market screens under Robolectric and checks what they show
 * against prices and messages set on the inherited broker. Most tests log in, select a tab, find a
 * child fragment and its RecyclerView with the waiting helpers at the bottom, then compare each
 * row's visible texts as lists of strings; symbols are the first text of each row.
 * Exchange-message tests count broadcasts carrying HydraSocketService's update action through a
 * receiver registered on the application, and drive the service through a ServiceController.
 * Screener choices go through the AlertDialog that each field opens.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.BuySellActivity;
import in.bririlix.ray.ray_mobile.activities.ExchangeDataActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.fragments.ActiveFragment;
import in.bririlix.ray.ray_mobile.fragments.ExchangeMsgFragment;
import in.bririlix.ray.ray_mobile.fragments.GainersFragment;
import in.bririlix.ray.ray_mobile.fragments.LoserFragment;
import in.bririlix.ray.ray_mobile.fragments.MarketFragment;
import in.bririlix.ray.ray_mobile.fragments.MarketStatusFragment;
import in.bririlix.ray.ray_mobile.fragments.NewsFragment;
import in.bririlix.ray.ray_mobile.fragments.ScreenersFragment;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;
import io.realm.Realm;

/** The market jobs: gainers and losers, most active, screeners, news, market status and exchange messages. */
public class MarketJobsTest extends AppTest {

    @Test
    public void gainersAndLosersSplitByChangeAndAGainerOpensTheBuyForm() {
        broker.setPrice("NSE", "11536", 4000);   // TCS closed at 3935.2: now a gainer
        broker.setPrice("NSE", "1660", 431.1);   // ITC at its close: neither
        // Prices are set before the tab opens, so the first load of both lists already reflects
        // them.
        Fragment market = mainTab(3, MarketFragment.class);
        RecyclerView gainers = list(child(market, GainersFragment.class)), losers = list(child(market, LoserFragment.class));
        // Both counts are awaited together because each child fragment loads its own list; five
        // gainers and one loser follow from the prices set above.
        waitUntil(() -> symbols(gainers).size() == 5 && symbols(losers).size() == 1);
        assertEquals(Arrays.asList("YESBANK", "SBIN", "TCS", "INFY", "RELIANCE"), symbols(gainers));
        assertEquals(Arrays.asList("HDFCBANK"), symbols(losers));
        // ltp, change (netPrice % of the ltp) and netPrice: TCS +1.65% of 4000, HDFCBANK -0.76% of 1610.20
        assertEquals(Arrays.asList("₹ 4000.00", "₹ 66.00", " (" + Utils.roundPercentage(1.65) + "%)"), visibleTexts(gainers.getChildAt(2)).subList(4, 7));
        // Worked: TCS changes by (4000 - 3935.2) / 3935.2 ≈ 1.65%, and 1.65% of 4000 gives 66.00;
        // for HDFCBANK, -0.76% of 1610.20 is -12.2375, shown as -12.24. The percentage goes
        // through Utils.roundPercentage so the expected text is formatted the way the app formats
        // it; texts 4 to 6 of each row are compared.
        assertEquals(Arrays.asList("₹ 1610.20", "₹ -12.24", " (" + Utils.roundPercentage(-0.76) + "%)"), visibleTexts(losers.getChildAt(0)).subList(4, 7));

        // The first gainer is YESBANK. Its click must start BuySellActivity with a BUY key, the
        // instrument token and exchange code asserted below, and must set the static
        // Utils.exchange to NSE.
        gainers.getChildAt(0).performClick();
        // getNextStartedActivity removes and returns the oldest intent the application's shadow
        // recorded.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuySellActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("BUY", order.getStringExtra("key"));
        assertEquals(11915L, order.getLongExtra("instrument_token", 0));
        assertEquals("1", order.getStringExtra("exchange_code"));
        assertEquals("NSE", Utils.exchange);
    }

    @Test
    public void mostActiveListsTheLargestVolumesAndShowsNewPricesOnReturn() {
        // Tab 2 of the market's inner tabs holds the most active list. Its seven rows must come in
        // the exact order listed.
        Fragment market = mainTab(3, MarketFragment.class);
        tab(market.getView(), R.id.tabs, 2);
        RecyclerView active = list(child(market, ActiveFragment.class));
        waitUntil(() -> symbols(active).size() == 7);
        assertEquals(Arrays.asList("YESBANK", "SBIN", "ITC", "HDFCBANK", "INFY", "RELIANCE", "TCS"), symbols(active));

        // Row 1 must show 820.00 after the test leaves the tab and comes back, so returning to tab
        // 2 has to reload the list with the price set here.
        broker.setPrice("NSE", "3045", 820);
        tab(market.getView(), R.id.tabs, 0);
        tab(market.getView(), R.id.tabs, 2);
        waitUntil(() -> visibleTexts(active.getChildAt(1)).contains("₹ 820.00"));
    }

    @Test
    public void screenersTakeTypeSegmentAndIntervalAndARowOpensTheQuote() {
        // Screeners sit on main tab 4. The default choices load four rows with YESBANK first.
        Fragment screeners = mainTab(4, ScreenersFragment.class);
        RecyclerView rows = list(screeners);
        waitUntil(() -> symbols(rows).size() == 4);
        assertEquals("YESBANK", symbols(rows).get(0));

        // Each pick waits for the reload it triggers, so the three choices narrow the list in
        // turn: ROI over 30 days within the NIFTY IT segment leaves INFY and TCS.
        pick(screeners, R.id.type_layout, "Return On Investment");
        pick(screeners, R.id.interval_layout, "30 Days");
        pick(screeners, R.id.segment_layout, "NIFTY IT");
        assertEquals(Arrays.asList("INFY", "TCS"), symbols(rows));
        assertEquals("₹ 102.35", text(rows.getChildAt(0), R.id.tv_variable));   // 1512.35 against 1410 thirty days ago

        // The click target is the row's inner linear_layout. The quote intent carries the code as
        // a string and the exchange both by name and by code.
        rows.getChildAt(0).findViewById(R.id.linear_layout).performClick();
        Intent quote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SnapQuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("1594", quote.getStringExtra("code"));
        assertEquals("NSE", quote.getStringExtra("exchange"));
        assertEquals("1", quote.getStringExtra("exchangeCode"));
    }

    @Test
    public void eachScreenerTypeShowsItsOwnValues() {
        // Only the first load is awaited here; each type below is chosen through pick, which waits
        // for its own reload.
        Fragment screeners = mainTab(4, ScreenersFragment.class);
        RecyclerView rows = list(screeners);
        waitUntil(() -> !symbols(rows).isEmpty());
        // type, first row: symbol, title and value of the type, title and value of the second figure; interval shown
        String[][] expected = {
                {"Day's Gainers", "YESBANK", "Turnover value", "₹ 258.7Cr", "Prev. Close", "₹ 24.00", "no"},
                {"Day's Losers", "TCS", "Turnover value", "₹ 592.6Cr", "Prev. Close", "₹ 3935.20", "no"},
                {"Most Active Stocks", "YESBANK", "Turnover value", "₹ 258.7Cr", "Prev. Close", "₹ 24.00", "no"},
                {"Volume Shockers", "YESBANK", "Vol Change", Utils.roundPercentage(63.33) + "%", "Avg Vol", "60,000,000", "yes"},
                {"Upp. Circuit Lmt Breakers", "YESBANK", "Upp Circuit Limit", Utils.roundPercentage(26.4) + "%", "Prv. Close", "₹ 24.00", "no"},
                {"Low. Circuit Lmt Breakers", null, null, null, null, null, "no"},
                {"Return On Investment", "YESBANK", "ROI", Utils.roundPercentage(14.29) + "%", "Change", "₹ 3.30", "yes"},
                {"52W High Breakers", "SBIN", "Up From Prv High", "1.08%", "New High", "₹ 813.80", "no"},
                {"52W Low Breakers", null, null, null, null, null, "no"},
                {"Near 52W High", "RELIANCE", "Near", "2.47%", "52W High", "₹ 3024.90", "no"},
                {"Near 52W Low", "ITC", "Near", "-1.97%", "52W Low", "₹ 420.10", "no"},
                {"Near Upp. Circuit Lmt", null, null, null, null, null, "no"},
                {"Near Low. Circuit Lmt", null, null, null, null, null, "no"},
        };
        // Types are picked in table order with no reset between them, so every pick keeps the
        // segment and interval that are already selected.
        for (String[] type : expected) {
            pick(screeners, R.id.type_layout, type[0]);
            // The type name serves as the assertion message, so a failure names the screener type;
            // the interval field's visibility must match column 6.
            assertEquals(type[0], type[6].equals("yes"), screeners.getView().findViewById(R.id.interval_layout).getVisibility() == View.VISIBLE);
            // A null symbol means this type must leave the list empty, and the row texts are not
            // checked.
            if (type[1] == null) {
                assertEquals(type[0], 0, symbols(rows).size());
                continue;
            }
            View row = rows.getChildAt(0);
            // Both title views carry two trailing spaces, so these are appended to the expected
            // titles.
            assertEquals(type[0], Arrays.asList(type[1], type[2] + "  ", type[3], type[4] + "  ", type[5]),
                    Arrays.asList(text(row, R.id.tv_symbol), text(row, R.id.title_screener_type), text(row, R.id.tv_screener_type),
                            text(row, R.id.title_variable), text(row, R.id.tv_variable)));
        }
    }

    @Test
    public void newsOfTheQuotedInstrumentOpensItsLink() {
        // The login only sets up the session. SnapQuoteActivity is then built directly from an
        // intent that carries every extra as a string, including the numbers and booleans.
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapQuoteActivity.class)
                .putExtra("title", "RELIANCE NSE").putExtra("symbol", "RELIANCE").putExtra("code", "2885")
                .putExtra("exchangeCode", "1").putExtra("exchange", "NSE").putExtra("lotSize", "1").putExtra("ltp", "2950.0")
                .putExtra("pchange", "0.83").putExtra("tradeAble", "true").putExtra("index", "false");
        SnapQuoteActivity quote = Robolectric.buildActivity(SnapQuoteActivity.class, intent).setup().get();
        // The 100 ms idle lets the activity's posted setup run before its tabs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TabLayout tabs = quote.findViewById(R.id.tabs);
        // NEWS must be the last tab, whatever the tab count.
        assertEquals("NEWS", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        tab(quote.getWindow().getDecorView(), R.id.tabs, tabs.getTabCount() - 1);
        RecyclerView news = list(child(quote, NewsFragment.class));
        // The list must be both visible and hold exactly two laid-out rows. The first row's texts
        // are headline, source and date.
        waitUntil(() -> news.getVisibility() == View.VISIBLE && rowCount(news) == 2);
        assertEquals(Arrays.asList("Reliance Industries shares rise after retail arm update", "Ray Markets Desk", "03 Jun 2024"),
                visibleTexts(news.getChildAt(0)));

        news.getChildAt(0).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is the broker base followed by the quote's exchange, its code and a trailing 0.
        // ACTION_VIEW passes it to whatever app handles links.
        assertEquals(BrokerStandIn.BASE + "/news/NSE/2885/0", link.getDataString());
    }

    @Test
    public void marketStatusComesFromTheExchangeChannelAndFiltersByExchange() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The exchange icon on the main screen starts ExchangeDataActivity, and next returns that
        // activity.
        main.findViewById(R.id.iv_exchange).performClick();
        ExchangeDataActivity exchange = next(ExchangeDataActivity.class);
        Fragment status = child(exchange, MarketStatusFragment.class);
        RecyclerView rows = list(status);
        List<List<String>> all = Arrays.asList(
                Arrays.asList("NFO", "Normal", "Normal market is open"),
                Arrays.asList("NSE", "Normal", "Normal market is open"),
                Arrays.asList("NSE", "AMO", "After market orders are closed"),
                Arrays.asList("MCX", "Normal", "Normal market is open"));
        // All four status rows (exchange, type and text) must show before filtering; NSE has two
        // of them.
        waitUntil(() -> texts(rows).equals(all));

        Spinner exchanges = status.getView().findViewById(R.id.exchange_spinner);
        // Spinner position 1 is NSE. setSelection with no animation, followed by an idle, lets the
        // selection listener run on the main looper.
        assertEquals("NSE", exchanges.getItemAtPosition(1));
        exchanges.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Filtering to NSE keeps rows 1 and 2 of the full list, in the same order.
        assertEquals(all.subList(1, 3), texts(rows));
    }

    @Test
    public void exchangeMessagesArriveOverHydraNamedByTheirExchangeCode() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        Context app = RuntimeEnvironment.getApplication();
        // The counter is registered before the service starts, so the messages sent when it
        // subscribes are counted too.
        int[] feed = exchangeMessagesCounted();
        ServiceController<HydraSocketService> hydra = Robolectric.buildService(HydraSocketService.class, new Intent(app, HydraSocketService.class));
        // startCommand takes flags 0 and start id 1.
        hydra.create().startCommand(0, 1);
        waitUntil(() -> feed[0] == 3);   // the last NSE, NFO and MCX messages, sent when Hydra subscribes

        main.findViewById(R.id.iv_exchange).performClick();
        ExchangeDataActivity exchange = next(ExchangeDataActivity.class);
        // Tab 1 of ExchangeDataActivity is the messages tab.
        tab(exchange.getWindow().getDecorView(), R.id.tabs, 1);
        RecyclerView rows = list(child(exchange, ExchangeMsgFragment.class));
        List<List<String>> earlier = Arrays.asList(
                Arrays.asList("MCX", "Evening session will be open till 23:30 hrs"),
                Arrays.asList("NSE", "Members are requested to note the revised price bands effective today"),
                Arrays.asList("NFO", "Contracts expiring on 27-Jun-2024 will be settled as per schedule"));
        // Each row reads as exchange name, then message text.
        waitUntil(() -> texts(rows).equals(earlier));

        // Codes are sent in ascending order and the list shows the newest first, so Notice 6 sits
        // above Notice 1. The expected list maps each code to a name: 1 NSE, 2 NFO, 3 CDS, 4 MCX,
        // 6 BSE.
        for (int code : new int[]{1, 2, 3, 4, 6}) {
            broker.sendExchangeMessage(code, "Notice " + code);
        }
        // The test waits for the 3 earlier rows plus all 5 new ones before sending code 7, so the
        // BFO notice lands on top.
        waitUntil(() -> texts(rows).size() >= 8);
        // the app subscribes codes 1, 2, 3, 4 and 6 only: code 7 is sent the way HydraSocketService passes mode 10 on
        app.sendBroadcast(new Intent(HydraSocketService.ACTION_MyUpdate_ExchangeMessages).setPackage(app.getPackageName())
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("EXTRA_UPDATE", true)
                .putExtra("EXTRA_UPDATE1", "{\"mode\":10,\"exchange_code\":7,\"message\":\"Notice 7\"}"));
        // Worked: 6 new rows plus the 3 earlier ones make 9. BFO, from code 7, comes first because
        // it arrived last.
        List<List<String>> expected = new ArrayList<>(Arrays.asList(
                Arrays.asList("BFO", "Notice 7"), Arrays.asList("BSE", "Notice 6"), Arrays.asList("MCX", "Notice 4"),
                Arrays.asList("CDS", "Notice 3"), Arrays.asList("NFO", "Notice 2"), Arrays.asList("NSE", "Notice 1")));
        expected.addAll(earlier);
        // This waits on the size only. The equality check below then fails if any message showed
        // twice, because a duplicate adds a row.
        waitUntil(() -> texts(rows).size() >= expected.size());
        assertEquals(expected, texts(rows));   // each message once
        // Destroying the service closes its feed, as the next test checks.
        hydra.destroy();
    }

    @Test
    public void hydraKeepsOneFeedOnASecondStartAndClosesItWhenStopped() {
        Context app = RuntimeEnvironment.getApplication();
        int[] feed = exchangeMessagesCounted();
        ServiceController<HydraSocketService> hydra = Robolectric.buildService(HydraSocketService.class, new Intent(app, HydraSocketService.class));
        // Two start commands reach one created service. A second feed would resend the three
        // messages and push the count past 3.
        hydra.create().startCommand(0, 1).startCommand(0, 2);
        waitUntil(() -> feed[0] >= 3);
        // For assertFalse to pass, holdsWithin must report that the count never went past 3 during
        // the 1500 ms.
        assertFalse(holdsWithin(() -> feed[0] > 3, 1500));   // the last NSE, NFO and MCX messages, once
        hydra.destroy();
        // After destroy, a new broker message must not reach the counter.
        broker.sendExchangeMessage(1, "Notice 1");
        assertFalse(holdsWithin(() -> feed[0] > 3, 1500));   // the feed closed with the service
    }

    @Test
    public void gainersSpinnersStopWhenTheRefreshFailsAndTheListsRefreshFromElsewhere() {
        // The static gainers list is cleared and refreshGl is called directly with the application
        // context; it must refill the list to the size shown before.
        Fragment market = mainTab(3, MarketFragment.class);
        RecyclerView gainers = list(child(market, GainersFragment.class));
        waitUntil(() -> !symbols(gainers).isEmpty());
        int shown = symbols(gainers).size();
        GainersFragment.gainersArrayList.clear();
        GainersFragment.refreshGl(RuntimeEnvironment.getApplication());
        waitUntil(() -> GainersFragment.gainersArrayList.size() == shown);
        // The 200 ms idle lets the refresh's UI work finish before the broker goes down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // With the broker stopped, switching to tab 1 and back to tab 0 starts refreshes that
        // fail. Both the gainers' spinner and the losers' static spinner must stop afterwards.
        broker.stop();
        tab(market.getView(), R.id.tabs, 1);
        tab(market.getView(), R.id.tabs, 0);
        SwipeRefreshLayout gainersLoading = child(market, GainersFragment.class).getView().findViewById(R.id.swipeRefreshLayout);
        waitUntil(() -> !gainersLoading.isRefreshing() && !LoserFragment.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void anExpiredSessionOnTheScreenersOpensTheLoginOnce() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The stored auth token is replaced after login, so the screeners tab's requests carry an
        // expired session.
        prefs().edit().putString("auth_token", "expired").commit();
        tab(main.getWindow().getDecorView(), R.id.main_tabs, 4);
        // The condition never holds, so this only lets the full 2000 ms pass.
        holdsWithin(() -> false, 2000);   // the segments' answer, and any request after it
        int logins = 0;
        Intent started;
        // Drains every recorded started intent and counts those for LoginKtActivity. Exactly one
        // must be found, however many requests failed.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            logins += started.getComponent().getClassName().equals(LoginKtActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    @Test
    public void exchangeMessagesStillArriveAfterTheUserLeavesAndReturns() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The activity is built directly, not through the main screen's icon, and kept as a
        // controller so the test can drive its lifecycle.
        ActivityController<ExchangeDataActivity> controller = Robolectric.buildActivity(ExchangeDataActivity.class).setup();
        tab(controller.get().getWindow().getDecorView(), R.id.tabs, 1);
        RecyclerView rows = list(child(controller.get(), ExchangeMsgFragment.class));
        waitUntil(() -> texts(rows).size() == 3);   // the earlier messages, over the Phoenix channel
        // pause, stop, start and resume take the activity out of view and back. Its
        // exchange-message receiver must still deliver afterwards.
        controller.pause().stop().start().resume();
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast copies HydraSocketService's mode 10 update for exchange code 4, which must
        // show as MCX.
        app.sendBroadcast(new Intent(HydraSocketService.ACTION_MyUpdate_ExchangeMessages).setPackage(app.getPackageName())
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("EXTRA_UPDATE", true)
                .putExtra("EXTRA_UPDATE1", "{\"mode\":10,\"exchange_code\":4,\"message\":\"Notice 4\"}"));
        waitUntil(() -> texts(rows).contains(Arrays.asList("MCX", "Notice 4")));
    }

    // ---- steps ----

    /** Counts the exchange messages HydraSocketService passes on. */
    private static int[] exchangeMessagesCounted() {
        // A one-element array holds the count because the anonymous receiver can capture only
        // effectively final locals. It counts every broadcast with this action, including those
        // the tests send themselves.
        int[] feed = {0};
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app. It stays
        // registered on the application after the method returns.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                feed[0]++;
            }
        }, new IntentFilter(HydraSocketService.ACTION_MyUpdate_ExchangeMessages), Context.RECEIVER_NOT_EXPORTED);
        return feed;
    }

    /** Logs in and taps a main tab; returns the fragment shown there. */
    private <T extends Fragment> T mainTab(int position, Class<T> type) {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The tab must be selected on the main activity's decor view after login has returned
        // MainActivity.
        tab(main.getWindow().getDecorView(), R.id.main_tabs, position);
        return child(main, type);
    }

    private static void tab(View root, int tabsId, int position) {
        ((TabLayout) root.findViewById(tabsId)).getTabAt(position).select();
        // The idle runs whatever the selection posted to the main looper before the caller reads
        // any views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T child(Object host, Class<T> type) {
        List<Fragment> fragments = new ArrayList<>();
        // The fragment list is rebuilt on every check because fragments are attached over time. A
        // match needs a created view, not just an instance.
        waitUntil(() -> {
            fragments.clear();
            // An activity host is searched through its support fragment manager. Any other host is
            // cast to Fragment and searched through its child manager.
            fragments.addAll(host instanceof FragmentActivity ? ((FragmentActivity) host).getSupportFragmentManager().getFragments()
                    : ((Fragment) host).getChildFragmentManager().getFragments());
            return fragments.stream().anyMatch(f -> type.isInstance(f) && f.getView() != null);
        });
        // Returns the first fragment of the type, in manager order.
        return type.cast(fragments.stream().filter(type::isInstance).findFirst().get());
    }

    private static RecyclerView list(Fragment fragment) {
        // Waits until the fragment's view contains recycler_view. The view itself must already
        // exist, which child ensures.
        waitUntil(() -> fragment.getView().findViewById(R.id.recycler_view) != null);
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** Picks a choice from the dialog a screener field opens, and waits for the list it loads. */
    private static void pick(Fragment screeners, int field, String choice) {
        // The field's click opens an AlertDialog. getLatestDialog takes the newest dialog, so no
        // other dialog may open in between.
        screeners.getView().findViewById(field).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = 0;
        // A linear search by item value, so the choice must be one of the dialog's items.
        while (!choice.equals(choices.getAdapter().getItem(position))) {
            position++;
        }
        // performItemClick with a null view fires the list's item click at that position, which
        // makes the selection.
        choices.performItemClick(null, position, position);
        SwipeRefreshLayout loading = screeners.getView().findViewById(R.id.swipeRefreshLayout);
        // The reload counts as done once the swipe-refresh spinner stops.
        waitUntil(() -> !loading.isRefreshing());
        boolean[] parsed = {false};
        // An empty asynchronous transaction on MyApplication.config is then awaited through its
        // success callback, so rows read afterwards follow the Realm work queued before it.
        Realm.getInstance(MyApplication.config).executeTransactionAsync(realm -> { }, () -> parsed[0] = true);
        waitUntil(() -> parsed[0]);
    }

    private static int rowCount(RecyclerView list) {
        // getChildCount counts only the row views attached to the RecyclerView, not the adapter's
        // items, so showWhole runs first.
        showWhole(list);
        return list.getChildCount();
    }

    private static List<List<String>> texts(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        // An invisible list counts as having no rows, so a hidden list that still holds old rows
        // reads as empty.
        if (list.getVisibility() == View.VISIBLE) {
            // rowCount is evaluated on every pass, so showWhole runs again each time.
            for (int i = 0; i < rowCount(list); i++) {
                rows.add(visibleTexts(list.getChildAt(i)));
            }
        }
        return rows;
    }

    private static List<String> symbols(RecyclerView list) {
        List<String> symbols = new ArrayList<>();
        for (List<String> row : texts(list)) {
            // The symbol is the row's first visible text.
            symbols.add(row.get(0));
        }
        return symbols;
    }

    private static String text(View row, int id) {
        // The view with this id must be a TextView inside the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
