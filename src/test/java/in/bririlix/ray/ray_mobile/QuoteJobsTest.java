/*
 * Opens a symbol's quote screen, either by tapping its watchlist row or from an intent built by
 * hand, and checks what each part of SnapQuoteActivity shows. The checks cover market depth, the
 * live price in the toolbar, the INFO and CHART tabs, and which tab comes back after the activity
 * is recreated. Live values come from broker.setPrice once startServices() has run the app's
 * market feed. openQuote() and text() are static so that other tests can open a quote in the same
 * way.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.FullScreenChartActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.fragments.NewsFragment;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The quote jobs: depth from REST and live from Hydra, the toolbar's live price, scrip info, the chart and the full-screen chart. */
public class QuoteJobsTest extends AppTest {
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the symbol's row in the first watchlist, as the user opens its quote. */
    static SnapQuoteActivity openQuote(MainActivity main, String symbol) {
        // Only children already laid out can be matched, so showWhole() runs on each try and the
        // matching row is kept in a one-element array, because the lambda cannot assign a local.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        View[] row = new View[1];
        waitUntil(() -> {
            showWhole(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (symbol.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtSymbol)).getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        row[0].findViewById(R.id.rl_data).performClick();
        SnapQuoteActivity quote = next(SnapQuoteActivity.class);
        // Lets the startup work that the quote posted to the main looper run before it is handed
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return quote;
    }

    /** Logs in, starts the market feed and opens the symbol's quote. */
    static SnapQuoteActivity openQuote(String symbol) {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // Services run both before and after the quote opens, so the market feed and the quote's
        // own subscription are both live.
        startServices();
        SnapQuoteActivity quote = openQuote(main, symbol);
        startServices();
        return quote;
    }

    /**
     * Selects a tab by its title; the looper is idled so the tab's content is built before the
     * caller looks at it.
     */
    private static void tab(SnapQuoteActivity quote, String title) {
        TabLayout tabs = quote.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing tab fails the test with its title, rather than with a null pointer.
        throw new AssertionError("no " + title + " tab");
    }

    @Test
    public void depthShowsTheSnapquoteThenLiveFullSnapquoteAndTheToolbarLtp() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        SnapQuoteActivity quote = openQuote(main, "RELIANCE");
        // The first values come from the REST snapshot, shown with one decimal: open 2930.0 and
        // close 2925.6.
        waitUntil(() -> text(quote, R.id.tv_open).equals("2930.0") && !text(quote, R.id.tv_sellers_price_5).isEmpty());
        assertEquals("2925.6", text(quote, R.id.tv_close));

        startServices();
        broker.setPrice("NSE", "2885", 2960.5);
        // Once the feed is live, a price of 2960.5 shows as 2960.50, with the best bid 0.05 below
        // it and the best ask 0.05 above.
        waitUntil(() -> text(quote, R.id.tl_ltp).equals("2960.50") && text(quote, R.id.tv_buyer_price_1).equals("2960.45")
                && text(quote, R.id.tv_sellers_price_1).equals("2960.55"));
        // The live full snapshot rewrites open in two-decimal form.
        assertEquals("2930.00", text(quote, R.id.tv_open));
    }

    @Test
    public void quoteOpenedBeforeTheRowHadAPriceFollowsThePrice() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // An empty ltp extra stands for a row that had no price yet when it was tapped.
        android.content.Intent row = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SnapQuoteActivity.class)
                .putExtra("title", "RELIANCE NSE").putExtra("symbol", "RELIANCE").putExtra("code", "2885")
                .putExtra("exchangeCode", prefs().getString("NSE", "")).putExtra("exchange", "NSE").putExtra("lotSize", "1")
                .putExtra("ltp", "").putExtra("pchange", "0.00%").putExtra("tradeAble", "true").putExtra("index", "false");
        SnapQuoteActivity quote = Robolectric.buildActivity(SnapQuoteActivity.class, row).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        startServices();
        // The price is set on each try, so it is still current after the quote subscribes.
        waitUntil(() -> {
            broker.setPrice("NSE", "2885", 2960.5);
            return text(quote, R.id.tl_ltp).equals("2960.50");
        });
    }

    @Test
    public void indexQuoteFollowsItsPrice() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        startServices();
        ((android.widget.Spinner) main.findViewById(R.id.spinner_watchlist)).setSelection(3);
        SnapQuoteActivity quote = openQuote(main, "NIFTY 50");
        startServices();
        broker.setPrice("NSE", "26000", 22444.40);
        waitUntil(() -> text(quote, R.id.tl_ltp).equals("22444.40"));
        // The full-screen chart button is also visible on an index quote.
        assertEquals(View.VISIBLE, quote.findViewById(R.id.iv_full_screen_chart).getVisibility());
    }

    @Test
    public void infoTabShowsTheInstrumentsScripInfo() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        SnapQuoteActivity quote = openQuote(main, "NIFTY24JUNFUT");
        tab(quote, "INFO");
        waitUntil(() -> visibleTexts(quote.findViewById(R.id.ll_scrip_info)).contains("Expiry"));
        // Label and value pairs in screen order; the expiry is also the last value in the list.
        assertEquals(List.of("Symbol", "NIFTY24JUNFUT", "Company", "NIFTY FUT 27-Jun-2024", "Exchange", "NFO", "Lot size", "25",
                "Tick size", "0.05", "Lower circuit", "20261.15", "Upper circuit", "24763.55", "Expiry", "27-Jun-2024"),
                visibleTexts(quote.findViewById(R.id.ll_scrip_info)));
    }

    @Test
    public void chartTabAndFullScreenChartShowTheChartPage() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        SnapQuoteActivity quote = openQuote(main, "RELIANCE");
        tab(quote, "CHART");
        String url = shadowOf((WebView) quote.findViewById(R.id.webview_chart)).getLastLoadedUrl();
        // The chart page takes the login id, session token, subscribed segments, exchange and
        // instrument token as parameters.
        assertEquals(BrokerStandIn.BASE + "/mobilecharts/?login_id=RAY001&login_token=" + prefs().getString("auth_token", "")
                + "&exchanges_subscribed=NSE,BSE,NFO,MCX,CDS&exchange=NSE&token=2885", url);
        // The broker's page for that address must name the symbol.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string().contains("RELIANCE"));

        assertEquals(View.VISIBLE, quote.findViewById(R.id.iv_full_screen_chart).getVisibility());
        quote.findViewById(R.id.iv_full_screen_chart).performClick();
        FullScreenChartActivity full = next(FullScreenChartActivity.class);
        // The full-screen chart loads exactly the same address as the CHART tab.
        assertEquals(url, shadowOf((WebView) full.findViewById(R.id.webview_chart)).getLastLoadedUrl());
    }

    @Test
    public void aQuoteRecreatedOnItsChartOrNewsTabShowsThatTabAgain() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapQuoteActivity.class)
                .putExtra("title", "RELIANCE NSE").putExtra("symbol", "RELIANCE").putExtra("code", "2885")
                .putExtra("exchangeCode", "1").putExtra("exchange", "NSE").putExtra("lotSize", "1").putExtra("ltp", "2950.0")
                .putExtra("pchange", "0.83").putExtra("tradeAble", "true").putExtra("index", "false");
        for (String title : new String[]{"CHART", "NEWS"}) {
            // A fresh quote for each title, so the tab chosen on one round has no effect on the
            // next.
            ActivityController<SnapQuoteActivity> controller = Robolectric.buildActivity(SnapQuoteActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tab(controller.get(), title);
            SnapQuoteActivity quote = controller.recreate().get();   // as when the phone is turned
            if (title.equals("CHART")) {
                // After recreation the chart is loaded again for the same instrument.
                assertTrue(shadowOf((WebView) quote.findViewById(R.id.webview_chart)).getLastLoadedUrl().contains("token=2885"));
            } else {
                NewsFragment news = (NewsFragment) quote.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof NewsFragment).findFirst().get();
                RecyclerView rows = news.getView().findViewById(R.id.recycler_view);
                // The NEWS tab must come back with its list visible and both items loaded.
                waitUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getItemCount() == 2);
            }
        }
    }
}
