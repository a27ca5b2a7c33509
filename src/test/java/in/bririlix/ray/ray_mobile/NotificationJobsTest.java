/*
 * Checks the notifications inbox, its hand-off back to MainActivity's Orders tab, and the Firebase
 * messaging and instance-id services. Orders reach the inbox by posting directly to the broker's
 * order endpoint with OkHttp; MainActivity's notification icon then opens NotificationActivity,
 * whose orders and alerts tabs are read as RecyclerViews. NotificationActivity keeps its lists in
 * static fields that outlive a test, so setup empties them, and Firebase is started by hand before
 * each test and its instances cleared after it. Push tests call onMessageReceived on a built
 * service and read the posted notification from the shadow NotificationManager.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.NotificationActivity;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.app.MyFirebaseInstanceIDService;
import in.bririlix.ray.ray_mobile.app.MyFirebaseMessagingService;
import in.bririlix.ray.ray_mobile.fragments.NotifyAlertsFragment;
import in.bririlix.ray.ray_mobile.fragments.NotifyOrdersFragment;
import in.bririlix.ray.ray_mobile.model.ExeGeneratedAlertsItem;
import io.realm.Realm;

/** The notifications inbox (orders and alerts, seen, cleared), its way back to the Orders tab, and Firebase's push messages and device registration. */
public class NotificationJobsTest extends AppTest {

    /** What Firebase's manifest provider does when the app's process starts, and a fresh process for the next test. */
    @Before
    public void startFirebase() {
        // The static inbox lists carry over from one test to the next, so they are emptied before
        // any test waits on their sizes.
        NotificationActivity.notifyOrdersList.clear();
        NotificationActivity.notifyAlertsList.clear();
        // Creating FirebaseInitProvider initialises the default FirebaseApp that the Firebase
        // services below rely on.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
    }

    @After
    public void stopFirebase() {
        // Clearing the instances lets the next test's provider create the default app again.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void inboxListsOrderAndAlertNotificationsMarksThemSeenAndClears() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        placeOrderElsewhere();
        // RELIANCE at 2490 is below the 2500 level the alert row shows, so an alert notification
        // appears alongside the order's.
        broker.setPrice("NSE", "2885", 2490);
        NotificationActivity inbox = inbox(main);
        RecyclerView orders = rows(inbox, NotifyOrdersFragment.class);
        RecyclerView alerts = rows(inbox, NotifyAlertsFragment.class);
        // The order row reads side, symbol, status, 0/2 against the quantity of 2, and the LIMIT
        // price of 1400.
        assertEquals(Arrays.asList("Buy", "INFY", "Open", "0/2", "₹ 1400.0"), visibleTexts(orders).subList(0, 5));
        assertEquals(Arrays.asList("RELIANCE NSE", "₹ 2490.0", "lesser than 2500", "RELIANCE Lesser than  ₹2500.00"),
                visibleTexts(alerts).subList(0, 4));
        // The sixth text is a relative time ending in ago.
        assertTrue(visibleTexts(orders).get(5).endsWith(" ago"));
        assertEquals(View.GONE, placeholder(orders));
        assertEquals(View.GONE, placeholder(alerts));

        // After going back and opening the inbox again, each tab must come to show its placeholder
        // view.
        inbox.onBackPressed();
        NotificationActivity reopened = inbox(main);
        waitUntil(() -> placeholder(rows(reopened, NotifyOrdersFragment.class)) == View.VISIBLE
                && placeholder(rows(reopened, NotifyAlertsFragment.class)) == View.VISIBLE);

        inbox = reopened;
        // The delete icon clears both tabs. The toast text shows the deletion finished before the
        // row counts are read.
        inbox.findViewById(R.id.iv_delete).performClick();
        waitUntil(() -> "DELETED SUCCESSFULLY".equals(toast()));
        assertEquals(0, rows(inbox, NotifyOrdersFragment.class).getChildCount());
        assertEquals(0, rows(inbox, NotifyAlertsFragment.class).getChildCount());
    }

    @Test
    public void aPendingSlmOrderNotificationShowsItsTriggerPrice() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // SL-M with a trigger of 1600 and no price, so the row shows Trigger pending and the
        // trigger price where the price goes.
        placeOrderElsewhere("\"order_type\":\"SL-M\",\"trigger_price\":1600");
        RecyclerView orders = rows(inbox(main), NotifyOrdersFragment.class);
        assertEquals(Arrays.asList("Buy", "INFY", "Trigger pending", "0/2", "₹ 1600.0"), visibleTexts(orders).subList(0, 5));
    }

    @Test
    public void inboxOpenedOfflineFetchesOnRetryOnceOnline() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        placeOrderElsewhere();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network makes the inbox open offline. The saved NetworkInfo is
        // restored before the retry.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.iv_notification).performClick();
        NotificationActivity inbox = next(NotificationActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(online);
        // The snackbar's action button is the retry. Clicking it once back online must fetch the
        // one order.
        inbox.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitUntil(() -> NotificationActivity.notifyOrdersList.size() == 1);
    }

    @Test
    public void tappingAnOrderNotificationOpensTheOrdersTab() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        placeOrderElsewhere();
        main.findViewById(R.id.iv_notification).performClick();
        // The start is taken as a for-result start, so the inbox can be built from that exact
        // intent and its result passed back to main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class, started.intent).setup().get();
        waitUntil(() -> NotificationActivity.notifyOrdersList.size() == 1);
        RecyclerView orders = rows(inbox, NotifyOrdersFragment.class);
        orders.getChildAt(0).findViewById(R.id.main_layout).performClick();
        // The row click must finish the inbox with a result.
        assertTrue(inbox.isFinishing());
        // receiveResult passes the inbox's result code and intent to MainActivity, which must move
        // its pager to page 1, titled ORDERS.
        shadowOf(main).receiveResult(started.intent, shadowOf(inbox).getResultCode(), shadowOf(inbox).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertEquals("ORDERS", ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
    }

    @Test
    public void pushMessageShowsANotificationRaisesNotifyAndRefreshesTheInbox() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        placeOrderElsewhere();
        NotificationActivity inbox = inbox(main);
        boolean[] refreshed = {false};
        // The observer flags any notifyDataSetChanged on the orders adapter, so refreshed shows
        // that the push reached the open inbox.
        rows(inbox, NotifyOrdersFragment.class).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });

        Bundle message = new Bundle();
        // The gcm.n. keys give the RemoteMessage a notification part with this title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Order update");
        message.putString("gcm.n.body", "BUY 2 INFY is open");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // The idle runs what the service posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order update", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).startsWith("BUY 2 INFY is open"));
        // The service must also set the notify flag in the app's preferences.
        assertTrue(prefs().getBoolean("notify", false));
        assertTrue(refreshed[0]);
    }

    @Test
    public void dataOnlyPushStoresTheSignalAndShowsANotification() {
        // Flattened key/value pairs, read two at a time below. With no gcm.n. keys, the message
        // carries data only.
        String[] fields = {"trading_symbol", "INFY", "source", "desk", "ordertype", "LIMIT", "time", "10:15", "price", "1500",
                "title", "Signal", "token", "1594", "lotsize", "1", "triggerprice", "0", "order_side", "BUY",
                "message", "BUY INFY at 1500", "producttpe", "CNC", "strategy", "breakout", "exchange", "NSE"};
        Bundle message = new Bundle();
        for (int i = 0; i < fields.length; i += 2) {
            message.putString(fields[i], fields[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Signal", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The signal is stored in the alerts Realm, and its first item's symbol must be INFY.
        assertEquals("INFY", Realm.getInstance(MyApplication.alertsRealmconfig).where(ExeGeneratedAlertsItem.class).findAll().get(0).getTrading_symbol());
    }

    @Test
    public void tokenRefreshRegistersTheDeviceWithWhatFirebaseGives() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // A fixed ANDROID_ID, which must come back as the device's imei_number.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        waitUntil(() -> !broker.devices("RAY001").isEmpty());
        Map<String, Object> device = broker.devices("RAY001").get(0);
        assertEquals("android", device.get("device_type"));
        assertEquals("9774d56d682e549c", device.get("imei_number"));
        String token = FirebaseInstanceId.getInstance().getToken();
        // The endpoint must be Firebase's token, or an empty string when getToken returns null.
        assertEquals(token == null ? "" : token, device.get("endpoint"));
    }

    /** An order placed from elsewhere (the broker's web site), so the broker adds an order notification. */
    private void placeOrderElsewhere() throws Exception {
        // A LIMIT order at 1400. The other overload takes the JSON fields for the order type and
        // prices.
        placeOrderElsewhere("\"order_type\":\"LIMIT\",\"price\":1400");
    }

    private void placeOrderElsewhere(String typeAndPrices) throws Exception {
        // typeAndPrices is spliced into the JSON text unchanged, so it must be valid members with
        // no leading or trailing comma.
        String order = "{\"exchange\":\"NSE\",\"instrument_token\":\"1594\",\"transaction_type\":\"BUY\","
                + "\"product\":\"CNC\",\"quantity\":2," + typeAndPrices + "}";
        // The request carries the logged-in user's auth token from preferences, so login must come
        // first; if no token is stored, an empty one is sent.
        okhttp3.Request request = new okhttp3.Request.Builder().url(BrokerStandIn.BASE + "/api/v2/order")
                .header("X-Authorization-Token", prefs().getString("auth_token", ""))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"), order)).build();
        // execute is synchronous, so the order exists at the broker before the inbox opens. The
        // response is closed unread.
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }

    private static NotificationActivity inbox(MainActivity main) {
        main.findViewById(R.id.iv_notification).performClick();
        NotificationActivity inbox = next(NotificationActivity.class);
        // Waits until either static list holds an entry.
        waitUntil(() -> NotificationActivity.notifyOrdersList.size() + NotificationActivity.notifyAlertsList.size() > 0);
        return inbox;
    }

    private static RecyclerView rows(NotificationActivity inbox, Class<? extends Fragment> tab) {
        for (Fragment fragment : inbox.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView rows = fragment.getView().findViewById(R.id.recycler_view);
                // The idle comes before showWhole so pending adapter updates are laid out.
                shadowOf(Looper.getMainLooper()).idle();
                showWhole(rows);
                return rows;
            }
        }
        // A missing tab fails the test with the tab's simple name.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static int placeholder(RecyclerView rows) {
        // The placeholder sits inside the first child row, so the list must have at least one
        // attached row.
        return rows.getChildAt(0).findViewById(R.id.rl_placeholder).getVisibility();
    }
}
