package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.activities.SplashScreenActivity;
import in.bririlix.ray.ray_mobile.fragments.WatchListFragment;
import in.bririlix.ray.ray_mobile.utils.draganddrophelper.ItemMoveCallback;

/** The watchlist jobs: live prices, list/grid, switching and renaming lists, search and add, remove, sort and reorder. */
public class WatchlistJobsTest extends AppTest {
    private MainActivity main;
    private View watchList;
    private RecyclerView rows;

    @Test
    public void watchlistShowsLivePricesOnTheRightRowsAndTheIndexBar() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        assertEquals(Arrays.asList("RELIANCE", "TCS", "INFY", "SBIN", "NIFTY24JUNFUT", "GOLD24AUGFUT"), symbols());
        waitUntil(() -> {
            broker.setPrice("NSE", "2885", 3000.5);
            broker.setPrice("NSE", "3045", 800.25);
            broker.setPrice("NSE", "26000", 22600);
            return "3000.50".equals(text("RELIANCE", R.id.txtLtp)) && "800.25".equals(text("SBIN", R.id.txtLtp))
                    && "22600.00".equals(((TextView) watchList.findViewById(R.id.tv_nifty50_ltp)).getText().toString());
        });
        assertEquals("(74.90)  2.56%", text("RELIANCE", R.id.txtPchange));
        assertEquals("0.6%", ((TextView) watchList.findViewById(R.id.tv_nifty50_pchange)).getText().toString());
    }

    @Test
    public void layoutToggleCyclesListTwoAndThreeColumnGrids() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        View toggle = watchList.findViewById(R.id.iv_list_grid_change_view);
        for (int span : new int[]{2, 3}) {
            toggle.performClick();
            assertEquals(span, ((GridLayoutManager) rows.getLayoutManager()).getSpanCount());
            assertEquals(span - 1, prefs().getInt("mwViewType", 0));
            assertEquals(6, symbols().size());
        }
        toggle.performClick();
        assertFalse(rows.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, prefs().getInt("mwViewType", -1));
    }

    @Test
    public void switchingWatchlistShowsItsRowsWithLivePrices() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        select(1);
        waitUntil(() -> symbols().equals(Arrays.asList("HDFCBANK", "SBIN", "BANKNIFTY24JUNFUT")));
        waitUntil(() -> {
            broker.setPrice("NFO", "35012", 48400);
            return "48400.00".equals(text("BANKNIFTY24JUNFUT", R.id.txtLtp));
        });
    }

    @Test
    public void renamingAWatchlistUpdatesTheSelectorAndSavedNames() throws Exception {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        Spinner spinner = main.findViewById(R.id.spinner_watchlist);
        spinner.getAdapter().getDropDownView(1, null, spinner).findViewById(R.id.iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Banks", ((EditText) dialog.findViewById(R.id.ed_marketwatch)).getText().toString());
        ((EditText) dialog.findViewById(R.id.ed_marketwatch)).setText("PSU Banks");
        dialog.findViewById(R.id.tv_marketwatch).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("PSU Banks", spinner.getAdapter().getItem(1));
        assertEquals("PSU Banks", new JSONArray(prefs().getString("market_watch_names", "")).getString(1));
    }

    @Test
    public void searchingTheContractMasterAddsTheInstrumentWithLivePrices() {
        SplashScreenActivity.initialized = false;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        open(login(next(LoginKtActivity.class)));
        ShadowToast.reset();
        tapSearchResult("ITC", "NSE");
        waitUntil(() -> "Instrument added successfully".equals(toast()));
        waitUntil(() -> symbols().equals(Arrays.asList("ITC", "RELIANCE", "TCS", "INFY", "SBIN", "NIFTY24JUNFUT", "GOLD24AUGFUT")));
        assertTrue(prefs().getString("market_watch", "").contains("NSE:1660:ITC:1:true:false"));
        waitUntil(() -> {
            broker.setPrice("NSE", "1660", 440.15);
            return "440.15".equals(text("ITC", R.id.txtLtp));
        });
    }

    @Test
    public void addingRefusesADuplicateAndAThirtyFirstInstrument() throws Exception {
        SplashScreenActivity.initialized = false;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        open(login(next(LoginKtActivity.class)));
        tapSearchResult("TCS", "NSE");
        waitUntil(() -> "Instrument already subscribed!".equals(toast()));

        JSONArray mws = new JSONArray(prefs().getString("market_watch", ""));
        JSONArray mw1 = mws.getJSONObject(0).getJSONArray("mw1");
        while (mw1.length() < 30) {
            mw1.put("NSE:" + (90000 + mw1.length()) + ":FILLER" + mw1.length() + ":1:true:false");
        }
        prefs().edit().putString("market_watch", mws.toString()).commit();
        ShadowToast.reset();
        tapSearchResult("ITC", "NSE");
        waitUntil(() -> "Maximum number of instruments in a watchlist is 30!".equals(toast()));
        assertEquals(6, symbols().size());
    }

    @Test
    public void swipingARowAndConfirmingRemovesTheInstrument() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        swipe("SBIN");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to delete SBIN ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(6, symbols().size());

        swipe("SBIN");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> symbols().equals(Arrays.asList("RELIANCE", "TCS", "INFY", "NIFTY24JUNFUT", "GOLD24AUGFUT")));
        assertEquals("SBIN removed from the watchlist", toast());
        assertEquals(Arrays.asList("RELIANCE", "TCS", "INFY", "NIFTY24JUNFUT", "GOLD24AUGFUT"), savedSymbols(0));
    }

    @Test
    public void sortButtonsOrderByNameExchangeLtpAndChange() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        waitUntil(() -> {
            broker.setPrice("NSE", "2885", 3218);
            broker.setPrice("NSE", "11536", 3600);
            broker.setPrice("NSE", "1594", 1550);
            broker.setPrice("NSE", "3045", 800);
            broker.setPrice("NFO", "35001", 22000);
            broker.setPrice("MCX", "234230", 71000);
            return "71000.00".equals(text("GOLD24AUGFUT", R.id.txtLtp)) && "22000.00".equals(text("NIFTY24JUNFUT", R.id.txtLtp))
                    && "3600.00".equals(text("TCS", R.id.txtLtp)) && "3218.00".equals(text("RELIANCE", R.id.txtLtp))
                    && "1550.00".equals(text("INFY", R.id.txtLtp)) && "800.00".equals(text("SBIN", R.id.txtLtp));
        });
        assertEquals(Arrays.asList("GOLD24AUGFUT", "INFY", "NIFTY24JUNFUT", "RELIANCE", "SBIN", "TCS"), sortBy(R.id.tv_alphabetically));
        assertEquals(Arrays.asList("TCS", "SBIN", "RELIANCE", "NIFTY24JUNFUT", "INFY", "GOLD24AUGFUT"), sortBy(R.id.tv_alphabetically));
        assertEquals(Arrays.asList("GOLD24AUGFUT", "NIFTY24JUNFUT", "TCS", "SBIN", "RELIANCE", "INFY"), sortBy(R.id.tv_exchange));
        assertEquals(Arrays.asList("GOLD24AUGFUT", "NIFTY24JUNFUT", "TCS", "RELIANCE", "INFY", "SBIN"), sortBy(R.id.tv_ltp));
        assertEquals(Arrays.asList("SBIN", "INFY", "RELIANCE", "TCS", "NIFTY24JUNFUT", "GOLD24AUGFUT"), sortBy(R.id.tv_ltp));
        assertEquals(Arrays.asList("RELIANCE", "INFY", "SBIN", "GOLD24AUGFUT", "NIFTY24JUNFUT", "TCS"), sortBy(R.id.tv_percentage));
        waitUntil(() -> {
            broker.setPrice("NSE", "1594", 1600);
            broker.setPrice("NSE", "3045", 805);
            return "1600.00".equals(text("INFY", R.id.txtLtp)) && "805.00".equals(text("SBIN", R.id.txtLtp));
        });
    }

    @Test
    public void sortOrDragIsSavedWhenTheTabIsLeftOrTheListSwitched() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        sortBy(R.id.tv_alphabetically);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitUntil(() -> savedSymbols(0).equals(Arrays.asList("GOLD24AUGFUT", "INFY", "NIFTY24JUNFUT", "RELIANCE", "SBIN", "TCS")));

        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(0);
        symbols();
        ItemMoveCallback drag = new ItemMoveCallback((ItemMoveCallback.ItemTouchHelperContract) rows.getAdapter());
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(5));
        drag.clearView(rows, rows.findViewHolderForAdapterPosition(5));
        select(1);
        waitUntil(() -> savedSymbols(0).equals(Arrays.asList("INFY", "NIFTY24JUNFUT", "RELIANCE", "SBIN", "TCS", "GOLD24AUGFUT")));
    }

    @Test
    public void tappingARowOpensItsQuote() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        row("NIFTY24JUNFUT").findViewById(R.id.rl_data).performClick();
        Intent quote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SnapQuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("NIFTY24JUNFUT NFO", quote.getStringExtra("title"));
        assertEquals("35001", quote.getStringExtra("code"));
        assertEquals("2", quote.getStringExtra("exchangeCode"));
        assertEquals("25", quote.getStringExtra("lotSize"));
        assertEquals("true", quote.getStringExtra("tradeAble"));
    }

    @Test
    public void aDraggedRowStillOpensAndRemovesItsOwnInstrument() {
        open(login(Robolectric.buildActivity(LoginKtActivity.class).setup().get()));
        ItemMoveCallback drag = new ItemMoveCallback((ItemMoveCallback.ItemTouchHelperContract) rows.getAdapter());
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(5));
        drag.clearView(rows, rows.findViewHolderForAdapterPosition(5));
        assertEquals(Arrays.asList("TCS", "INFY", "SBIN", "NIFTY24JUNFUT", "GOLD24AUGFUT", "RELIANCE"), symbols());
        row("RELIANCE").findViewById(R.id.rl_data).performClick();
        assertEquals("RELIANCE NSE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("title"));
        swipe("RELIANCE");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to delete RELIANCE ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> savedSymbols(0).equals(Arrays.asList("TCS", "INFY", "SBIN", "NIFTY24JUNFUT", "GOLD24AUGFUT")));
        assertEquals(savedSymbols(0), symbols());
    }

    // ---- steps ----

    /** Takes the main screen's watchlist tab and starts the services the app asked for, as Android would. */
    private void open(MainActivity screen) {
        main = screen;
        WatchListFragment fragment = (WatchListFragment) main.getSupportFragmentManager().getFragments().get(0);
        watchList = fragment.getView();
        rows = watchList.findViewById(R.id.recycler_view);
        startServices();
        waitUntil(() -> symbols().size() == 6);
    }

    private void select(int list) {
        ((Spinner) main.findViewById(R.id.spinner_watchlist)).setSelection(list);
    }

    private void tapSearchResult(String symbol, String exchange) {
        main.findViewById(R.id.iv_search).performClick();
        RecyclerView results = main.findViewById(R.id.rv_search);
        waitUntil(() -> {
            startServices();
            type(main, R.id.ed_search, symbol);
            showWhole(results);
            return results.getChildCount() > 0;
        });
        for (int i = 0; i < results.getChildCount(); i++) {
            View result = results.getChildAt(i);
            if (visibleTexts(result).equals(Arrays.asList(exchange, symbol))) {
                result.findViewById(R.id.rl_custsearchsymbol).performClick();
                return;
            }
        }
        throw new AssertionError(symbol + " " + exchange + " not found in " + visibleTexts(results));
    }

    private void swipe(String symbol) {
        ((SwipeLayout) row(symbol)).open(false, true);
    }

    private List<String> sortBy(int button) {
        watchList.findViewById(button).performClick();
        return symbols();
    }

    /** The symbols of the rows shown, top to bottom. */
    private List<String> symbols() {
        showWhole(rows);
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            symbols.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtSymbol)).getText().toString());
        }
        return symbols;
    }

    private View row(String symbol) {
        int i = symbols().indexOf(symbol);
        return rows.getChildAt(i);
    }

    private String text(String symbol, int id) {
        return ((TextView) row(symbol).findViewById(id)).getText().toString();
    }

    /** The symbols of a watchlist as the broker saved it (prefs market_watch holds its last answer). */
    private static List<String> savedSymbols(int list) {
        List<String> symbols = new ArrayList<>();
        try {
            JSONArray mw = new JSONArray(prefs().getString("market_watch", "")).getJSONObject(list).getJSONArray("mw" + (list + 1));
            for (int i = 0; i < mw.length(); i++) {
                symbols.add(mw.getString(i).split(":")[2]);
            }
        } catch (Exception ignored) {
        }
        return symbols;
    }
}
