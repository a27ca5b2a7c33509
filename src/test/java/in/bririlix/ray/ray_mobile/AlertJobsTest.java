/*
 * Robolectric tests for price alerts, run after logging in the seed user, whose account starts
 * with a RELIANCE alert and a TCS alert. Alerts are created from a quote screen built from a
 * watchlist-style intent. They are changed from a row of the ALERTS tab, or paused, resumed and
 * deleted from that tab. Each check reloads the tab through alertsTab, which empties
 * AlertsFragment.ItemList and waits for it to refill to an expected size. The spinner order, read
 * off everyConditionIsSentByItsApiName, is lesser_than 0, greater_than 1, out_of_range 2,
 * in_between 3, crosses 4, crosses_up 5, crosses_down 6, enter_range 7, exit_range 8.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.bririlix.ray.ray_mobile.activities.AlertActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.fragments.AlertsFragment;
import in.bririlix.ray.ray_mobile.model.AlertItem;

/** Price alerts: the ALERTS tab (pause, resume, delete) and one alert created, modified or deleted in AlertActivity. */
public class AlertJobsTest extends AppTest {
    /**
     * Picked dates and expected expiry seconds are computed in this zone.
     */
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");

    @Test
    public void alertsTabListsPausesResumesAndDeletes() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        RecyclerView rows = alertsTab(main, 2);
        // Each row reads as symbol, condition text and status; the seed list has RELIANCE running
        // and TCS paused.
        assertEquals(Arrays.asList("RELIANCE", "RELIANCE Lesser than  ₹2500.00", "Running"), row(rows, 0));
        assertEquals(Arrays.asList("TCS", "TCS Inside range  (Lower Bound: ₹3000.00 , Upper Bound: ₹3500.00 )", "Paused"), row(rows, 1));

        // Clicking the status icon toggles it: the running alert pauses and the paused one
        // resumes, each confirmed by its own toast.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_status).performClick();
        waitUntil(() -> "Alert paused".equals(toast()));
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_status).performClick();
        waitUntil(() -> "Alert resumed".equals(toast()));
        // The tab is reloaded from the server, so the statuses checked come from the new fetch and
        // not from the old rows.
        rows = alertsTab(main, 2);
        assertEquals("Paused", row(rows, 0).get(2));
        assertEquals("Running", row(rows, 1).get(2));

        ((SwipeLayout) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe)).open(false, true);
        // Opening row 0's swipe layout deletes that alert; after the toast, the reload holds one
        // row, TCS.
        waitUntil(() -> "Alert deleted".equals(toast()));
        rows = alertsTab(main, 1);
        assertEquals("TCS", row(rows, 0).get(0));
    }

    @Test
    public void aDeleteTriedOfflineCanBeTriedAgainOnline() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        RecyclerView rows = alertsTab(main, 2);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the swipe cannot delete, and the network is restored before
        // anything else runs.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((SwipeLayout) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe)).open(false, true);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Idling and laying the list out again gives row 0 a fresh holder before the second swipe.
        shadowOf(Looper.getMainLooper()).idle();
        showWhole(rows);
        ((SwipeLayout) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe)).open(false, true);
        // Passing means the offline attempt left the row able to be deleted on a second swipe.
        waitUntil(() -> "Alert deleted".equals(toast()));
    }

    @Test
    public void alertIsCreatedFromTheQuoteScreen() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // RELIANCE at 2950.00 opens the form with Lesser than at the current price as its default
        // message.
        AlertActivity alert = alertFromQuote("NSE", "RELIANCE", "2885", "2950.00");
        assertEquals("RELIANCE Lesser than  ₹2950.00", text(alert, R.id.ed_text));
        // Index 3 is in_between, which brings in the upper bound, so the message is rewritten with
        // both bounds.
        select(alert, 3);
        type(alert, R.id.ed_lower_bound, "2940");
        type(alert, R.id.ed_upper_bound, "2990");
        assertEquals("RELIANCE Inside range  (Lower Bound: ₹2940.00 , Upper Bound: ₹2990.00 )", text(alert, R.id.ed_text));
        alert.findViewById(R.id.tv_advanced).performClick();
        // Recurring is the default, so the frequency field is the one that gets sent.
        assertTrue(((RadioButton) alert.findViewById(R.id.radio_recurring)).isChecked());
        // 15 is expected back as a wait_time of 900, that is 15 × 60.
        type(alert, R.id.ed_notif_frequency, "15");
        // Three days ahead keeps the expiry in the future whatever the current time is.
        LocalDate day = LocalDate.now(IST).plusDays(3);
        pickTime(alert, 15, 30);
        pickDate(alert, day);
        create(alert);
        assertEquals("success", toast());

        alertsTab(main, 3);
        // The new alert comes after the two seed alerts, at index 2.
        AlertItem created = AlertsFragment.ItemList.get(2);
        assertEquals("in_between", created.getcondition_type());
        assertEquals(2940.0, created.getuser_set_values1(), 0);
        assertEquals(2990.0, created.getuser_set_values2(), 0);
        assertEquals("recurring", created.getFrequency());
        assertEquals(900, created.getwait_time());
        // Three days from today at 15:30 in IST, as epoch seconds, must equal the stored expiry.
        assertEquals(day.atTime(15, 30).atZone(IST).toEpochSecond(), created.getExpiry());
        assertEquals("RELIANCE Inside range  (Lower Bound: ₹2940.00 , Upper Bound: ₹2990.00 )", created.getUser_message());
    }

    @Test
    public void alertRowOpensItToModifyOrDelete() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        RecyclerView rows = alertsTab(main, 2);
        // Clicking row 1 (TCS, Inside range 3000 to 3500, once) opens the form filled in for
        // modifying.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relative_layout).performClick();
        AlertActivity alert = next(AlertActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Inside range", ((Spinner) alert.findViewById(R.id.spinner_alert)).getSelectedItem());
        assertEquals("3000.00", text(alert, R.id.ed_lower_bound));
        // The upper bound is shown as stored, with one decimal, while the lower bound has two.
        assertEquals("3500.0", text(alert, R.id.ed_upper_bound));
        assertTrue(((RadioButton) alert.findViewById(R.id.radio_once)).isChecked());
        assertEquals("MODIFY", text(alert, R.id.tv_create));
        // Index 8 switches the condition to exit_range; the reload below still has 2 rows, so the
        // alert was changed, not added.
        select(alert, 8);
        alert.findViewById(R.id.tv_create).performClick();
        waitUntil(alert::isFinishing);

        rows = alertsTab(main, 2);
        assertEquals("TCS Exiting range  (Lower Bound: ₹3000.00 , Upper Bound: ₹3500.00 )", row(rows, 1).get(1));
        assertEquals("exit_range", AlertsFragment.ItemList.get(1).getcondition_type());

        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relative_layout).performClick();
        AlertActivity again = next(AlertActivity.class);
        // The delete option in the form removes TCS, leaving RELIANCE alone.
        again.findViewById(R.id.delete_layout).performClick();
        waitUntil(again::isFinishing);
        alertsTab(main, 1);
        assertEquals("RELIANCE", AlertsFragment.ItemList.get(0).getSymbol());
    }

    @Test
    public void everyConditionIsSentByItsApiName() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // One alert per spinner entry is created from the same INFY quote screen, and alertFrom
        // reopens the form each time.
        String[] shown = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.alert_array);
        SnapQuoteActivity quote = quote("NSE", "INFY", "1594", "1512.35");
        for (int i = 0; i < shown.length; i++) {
            AlertActivity alert = alertFrom(quote);
            select(alert, i);
            create(alert);
        }
        // Creation order is expected to match spinner order, so the entries after the two seed
        // alerts line up with indexes 0 to 8.
        alertsTab(main, 2 + shown.length);
        List<String> sent = new ArrayList<>();
        for (AlertItem item : AlertsFragment.ItemList.subList(2, 2 + shown.length)) {
            // A second value of 0 marks a one-value condition; the suffix shows that the two-value
            // ones also sent an upper bound.
            sent.add(item.getcondition_type() + (item.getuser_set_values2() == 0 ? "" : " (2 values)"));
        }
        assertEquals(Arrays.asList("lesser_than", "greater_than", "out_of_range (2 values)", "in_between (2 values)", "crosses",
                "crosses_up", "crosses_down", "enter_range (2 values)", "exit_range (2 values)"), sent);
    }

    @Test
    public void conditionPickedWhileTheValueIsEmptyIsTheOneSent() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        AlertActivity alert = alertFromQuote("NSE", "SBIN", "3045", "812.50");
        // Switch to in_between, empty the lower bound, then switch to greater_than: the later pick
        // must be the one sent, and the upper field must be hidden again.
        select(alert, 3);
        type(alert, R.id.ed_lower_bound, "");
        select(alert, 1);
        assertEquals(android.view.View.INVISIBLE, alert.findViewById(R.id.upper_bound_layout).getVisibility());
        type(alert, R.id.ed_lower_bound, "830");
        // 830 appears with two decimals in the message.
        assertEquals("SBIN Greater than  ₹830.00", text(alert, R.id.ed_text));
        create(alert);
        alertsTab(main, 3);
        assertEquals("greater_than", AlertsFragment.ItemList.get(2).getcondition_type());
        assertEquals(830.0, AlertsFragment.ItemList.get(2).getuser_set_values1(), 0);
    }

    @Test
    public void boundsSnapToTheTickSizeAsPriceOrPercentage() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        SnapQuoteActivity quote = quote("NSE", "RELIANCE", "2885", "2950.00");
        AlertActivity alert = alertFrom(quote);
        // 2940.03 is expected to snap to 2940.05, both in the message and in the stored value.
        type(alert, R.id.ed_lower_bound, "2940.03");
        assertEquals("RELIANCE Lesser than  ₹2940.05", text(alert, R.id.ed_text));
        create(alert);

        alert = alertFrom(quote);
        // In percentage mode, -2 means 2% below the strltp extra. For example, an ltp of 2949.37
        // gives 2890.3826, which times 20 is 57807.65, rounds to 57808 and comes back as 2890.40.
        alert.findViewById(R.id.tv_percentaqe).performClick();
        type(alert, R.id.ed_lower_bound, "-2");
        double ltp = Double.parseDouble(alert.getIntent().getStringExtra("strltp"));
        create(alert);

        // This is a four-decimal currency contract, and 83.4512 is expected to be stored as
        // 83.451.
        alert = alertFromQuote("CDS", "USDINR24JUNFUT", "1001", "83.4525");
        type(alert, R.id.ed_lower_bound, "83.4512");
        create(alert);

        // Two seed alerts plus the three created here.
        alertsTab(main, 5);
        assertEquals(2940.05, AlertsFragment.ItemList.get(2).getuser_set_values1(), 1e-9);
        assertEquals(Math.round(ltp * 0.98 * 20) / 20.0, AlertsFragment.ItemList.get(3).getuser_set_values1(), 1e-9);
        assertEquals(83.451, AlertsFragment.ItemList.get(4).getuser_set_values1(), 1e-9);
    }

    @Test
    public void emptyOrCrossedBoundsAndPastExpiryAreRefused() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        AlertActivity alert = alertFromQuote("NSE", "RELIANCE", "2885", "2950.00");
        // Emptying the lower bound shows an error and disables the create button.
        type(alert, R.id.ed_lower_bound, "");
        assertEquals("Can't be empty", ((EditText) alert.findViewById(R.id.ed_lower_bound)).getError().toString());
        assertFalse(alert.findViewById(R.id.tv_create).isEnabled());

        select(alert, 2);
        type(alert, R.id.ed_lower_bound, "3000");
        // With out_of_range (index 2), an upper bound below the lower one is refused the same way.
        type(alert, R.id.ed_upper_bound, "2900");
        assertEquals("Can't be less than lower bond", ((EditText) alert.findViewById(R.id.ed_upper_bound)).getError().toString());
        assertFalse(alert.findViewById(R.id.tv_create).isEnabled());

        alert.findViewById(R.id.tv_advanced).performClick();
        // Picking 00:00 leaves a date shown, and its text is kept to check that the refused pick
        // below does not change it.
        pickTime(alert, 0, 0);
        String tomorrow = text(alert, R.id.tv_date);
        ShadowToast.reset();
        // Today at 00:00 is already past, so the pick is refused with a toast and the date stays
        // as it was.
        pickDate(alert, LocalDate.now(IST));
        assertEquals("Can't set Date & Time to previous time", toast());
        assertEquals(tomorrow, text(alert, R.id.tv_date));
    }

    @Test
    public void onceAlertIsSentWithItsHiddenFrequencyEmptyAndAFailedRequestFreesTheScreen() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        AlertActivity alert = alertFromQuote("NSE", "RELIANCE", "2885", "2950.00");
        alert.findViewById(R.id.tv_advanced).performClick();
        // The frequency field is emptied and then once is chosen, so the empty hidden field must
        // not block creating the alert.
        type(alert, R.id.ed_notif_frequency, "");
        alert.findViewById(R.id.radio_once).performClick();
        create(alert);
        alertsTab(main, 3);
        assertEquals("once", AlertsFragment.ItemList.get(2).getFrequency());

        AlertActivity failing = alertFromQuote("NSE", "RELIANCE", "2885", "2950.00");
        // Stopping the broker makes the next request fail.
        broker.stop();
        failing.findViewById(R.id.tv_create).performClick();
        waitUntil(() -> failing.getString(R.string.something_went_wrong).equals(toast()));
        // After the failure the latest dialog must be closed, so the screen is not left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static AlertActivity alertFromQuote(String exchange, String symbol, String code, String ltp) {
        return alertFrom(quote(exchange, symbol, code, ltp));
    }

    /** The quote screen, opened as a watchlist row showing this price opens it. */
    private static SnapQuoteActivity quote(String exchange, String symbol, String code, String ltp) {
        // The extras are those a watchlist row sends; exchangeCode comes from the code saved at
        // login, so NSE gives 1 for the seed user.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), SnapQuoteActivity.class).putExtra("title", symbol + " " + exchange)
                .putExtra("symbol", symbol).putExtra("code", code).putExtra("exchangeCode", prefs().getString(exchange, ""))
                .putExtra("exchange", exchange).putExtra("lotSize", "1").putExtra("ltp", ltp).putExtra("pchange", "0.00%")
                .putExtra("tradeAble", "true").putExtra("index", "false");
        SnapQuoteActivity quote = Robolectric.buildActivity(SnapQuoteActivity.class, row).setup().get();
        // Lets the quote screen's delayed start-up work of up to 100 ms run before the alert icon
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return quote;
    }

    private static AlertActivity alertFrom(SnapQuoteActivity quote) {
        // The alert icon starts AlertActivity, and next builds it from the started intent.
        quote.findViewById(R.id.iv_alert).performClick();
        return next(AlertActivity.class);
    }

    private static void create(AlertActivity alert) {
        // Resetting means a toast from an earlier step cannot pass as this create's result.
        ShadowToast.reset();
        alert.findViewById(R.id.tv_create).performClick();
        // The form finishing is the success signal.
        waitUntil(alert::isFinishing);
    }

    /** Opens the ALERTS tab (leaving it first, so it fetches again) and waits for its rows. */
    private static RecyclerView alertsTab(MainActivity main, int count) {
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Leaving for tab 0 first makes tab 5 load again; ItemList is static and is cleared in
        // between, so the wait counts only the new fetch.
        pager.setCurrentItem(0);
        AlertsFragment.ItemList.clear();
        pager.setCurrentItem(5);
        waitUntil(() -> AlertsFragment.ItemList.size() == count);
        // The fragment is found by its type among those that are attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertsFragment) {
                RecyclerView rows = fragment.getView().findViewById(R.id.recycler_view);
                // Idling lets the adapter bind the new items before the layout.
                shadowOf(Looper.getMainLooper()).idle();
                showWhole(rows);
                return rows;
            }
        }
        throw new AssertionError("no ALERTS tab");
    }

    private static List<String> row(RecyclerView rows, int position) {
        // The holder must already be laid out, which showWhole in alertsTab ensures.
        android.view.View row = rows.findViewHolderForAdapterPosition(position).itemView;
        return Arrays.asList(((TextView) row.findViewById(R.id.tv_symbol)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_condition_type)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_alert_status)).getText().toString());
    }

    private static void select(AlertActivity alert, int condition) {
        ((Spinner) alert.findViewById(R.id.spinner_alert)).setSelection(condition);
        // Idling lets the spinner's selection listener run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertActivity alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    private static void pickTime(AlertActivity alert, int hour, int minute) {
        alert.findViewById(R.id.tv_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's set callback, so the form shows the picked value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(AlertActivity alert, LocalDate day) {
        alert.findViewById(R.id.tv_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and LocalDate months at 1, so June (6) is passed as 5.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
