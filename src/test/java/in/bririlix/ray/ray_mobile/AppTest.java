package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ServiceController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.SplashScreenActivity;
import in.bririlix.ray.ray_mobile.adapter.RecyclerViewAdapter;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;

/** Shared host steps for the tests: the broker stand-in, the main looper, and starting the screens the app asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BrokerStandIn broker;
    /**
     * Keyed by service class name so repeated requests reach one instance. Insertion order keeps
     * the destroy order the same as the start order.
     */
    protected static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    @Before
    public void startBroker() {
        // a fresh stand-in drops the sockets earlier tests left open; the app's statics start as in a new process
        BrokerStandIn.start().stop();
        // The running instance for this test is the second one started, after the one that closed
        // earlier sockets.
        broker = BrokerStandIn.start();
        broker.moving = false;
        // These statics outlive a test in the same JVM, so each is reset before any screen is
        // built and every test starts from one known state.
        SplashScreenActivity.initialized = true;
        Utils.deleteStaticValues();
        Utils.isTransactionPasswordVerified = false;
        HydraSocketService.isHydraSocketRunning = false;
        RecyclerViewAdapter.isdelete = false;
    }

    /** Starts, as Android would, the services the app asked for: one instance each, a start command per request. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so a second call starts only
        // requests made since the first call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                // Only the first request creates the service; later ones deliver a start command
                // to the same instance, as on a device.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                }
            } catch (ClassNotFoundException e) {
                // An intent naming a class the tests cannot load fails the test.
                throw new AssertionError(e);
            }
            // Every command here goes out with flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // Emptied so the next test creates fresh instances instead of reusing destroyed ones.
        services.clear();
    }

    /** Runs the main looper until the condition holds: network answers arrive from OkHttp's threads. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!holdsWithin(condition, 10000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    public static boolean holdsWithin(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the queued main-looper tasks before each check, so results posted from
            // background threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked at least once even when millis is 0. False comes only from
            // a check that fails after the deadline.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as Android would, the next screen the app asked for, and checks it is the expected one. */
    public static <T extends Activity> T next(Class<T> screen) {
        // peek leaves the intent queued; getNextStartedActivity below takes it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is consumed even when this check fails.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the seed user in through the login screen and its 2FA questions; returns the main screen. */
    public static MainActivity login(LoginKtActivity login) {
        type(login, R.id.input_login_id, "RAY001");
        type(login, R.id.input_password, "Ray@1234");
        login.findViewById(R.id.button_login).performClick();
        LinearLayout questions = login.findViewById(R.id.layout_2fa);
        // The three questions come from the network, so the answers wait until all three rows
        // exist.
        waitUntil(() -> questions.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            ((EditText) questions.getChildAt(i).findViewById(R.id.input_answer)).setText("a");
        }
        login.findViewById(R.id.button_login).performClick();
        return next(MainActivity.class);
    }

    /** Lays a list out tall enough for all its rows, as a user scrolling through it would see them. */
    public static void showWhole(View list) {
        // A RecyclerView binds only the rows that fit its height. 20000 px exactly leaves room for
        // every row of these lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The texts a user sees on a screen. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. A parent's text comes before its children's, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
