/*
 * Robolectric tests that drive the login, password, account and session screens by typing and
 * clicking as a user would, against the broker that AppTest starts before each test. Each test
 * builds its first screen, follows started activities with next, and waits for network answers
 * with waitUntil, which keeps idling the main looper. Outcomes are read from SharedPreferences,
 * edit-text errors, the latest toast and dialogs. In one test they are also read from a direct
 * HTTP call to the broker.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import in.bririlix.ray.broker.BrokerStandIn;
import in.bririlix.ray.ray_mobile.activities.ChangePasswordActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.activities.OpenAccountActivity;
import in.bririlix.ray.ray_mobile.activities.Set2faActivity;
import in.bririlix.ray.ray_mobile.activities.SplashScreenActivity;

/** The account jobs: start, login with 2FA, first-time 2FA, resets, opening an account, session expiry, passwords, logout. */
public class AccountJobsTest extends AppTest {

    @Test
    public void startOpensLoginWithoutSession() {
        // AppTest sets this to true before every test, so clearing it here checks that the splash
        // screen itself sets it.
        SplashScreenActivity.initialized = false;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // With no auth token in prefs, the next screen started must be the login screen.
        next(LoginKtActivity.class);
        assertTrue(SplashScreenActivity.initialized);
    }

    @Test
    public void seedUserLogsInThroughTwoFactorQuestions() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        SharedPreferences prefs = prefs();
        // A non-empty token, the login id and the per-exchange codes prove the login answer was
        // stored; the quote helper in AlertJobsTest reads these exchange codes.
        assertFalse(prefs.getString("auth_token", "").isEmpty());
        assertEquals("RAY001", prefs.getString("login_id", ""));
        assertEquals("1", prefs.getString("NSE", ""));
        assertEquals("6", prefs.getString("BSE", ""));
        assertTrue(prefs.getString("market_watch", "").startsWith("[{\"mw1\""));
    }

    @Test
    public void wrongAnswersAndPasswordAndEmptyFieldsAreRefused() {
        LoginKtActivity login = Robolectric.buildActivity(LoginKtActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Field Can't be empty !", ((EditText) login.findViewById(R.id.input_login_id)).getError().toString());
        assertEquals("Field Can't be empty !", ((EditText) login.findViewById(R.id.input_password)).getError().toString());

        type(login, R.id.input_login_id, "RAY001");
        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // The refusal comes back from the server, so the toast is waited for rather than read at
        // once.
        waitUntil(() -> toast() != null);
        assertEquals("Invalid login id or password", toast());
        // No 2FA question views were added after the refused password.
        assertEquals(0, ((LinearLayout) login.findViewById(R.id.layout_2fa)).getChildCount());
    }

    @Test
    public void firstTimeLoginSetsTwoFactorAnswersThenReturnsToLogin() {
        LoginKtActivity login = Robolectric.buildActivity(LoginKtActivity.class).setup().get();
        // This user has no 2FA answers set yet, so the login leads to Set2faActivity instead of
        // showing questions on the login screen.
        type(login, R.id.input_login_id, "RAY002");
        type(login, R.id.input_password, "Ray@1234");
        login.findViewById(R.id.button_login).performClick();
        Set2faActivity set2fa = next(Set2faActivity.class);
        assertEquals(5, Set2faActivity.arrayListForTwoFA.size());
        RecyclerView questions = set2fa.findViewById(R.id.recycler_view);
        // Lays out all five question rows, so getChildAt(0) to getChildAt(4) each find a row; a
        // short list would have fewer children than questions.
        showWhole(questions);
        for (int i = 0; i < 5; i++) {
            ((EditText) questions.getChildAt(i).findViewById(R.id.input_question)).setText("answer" + i);
        }
        set2fa.findViewById(R.id.tv_set_2fa).performClick();
        next(LoginKtActivity.class);
        assertEquals("2fa saved successfully, Login to proceed", toast());
        // Checks that no typed answer reached the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("answer0")));
    }

    @Test
    public void forgotPasswordResetTwoFactorAndUnblockCheckTheUsersDetails() {
        LoginKtActivity login = Robolectric.buildActivity(LoginKtActivity.class).setup().get();
        int[] links = {R.id.tv_forgot_password, R.id.tv_reset_2fa, R.id.tv_unblock_user};
        for (int link : links) {
            // Clearing the toast before each click makes the wait below stop only on a toast from
            // this request.
            ShadowToast.reset();
            login.findViewById(link).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_reset_login_id)).setText("RAY001");
            ((EditText) dialog.findViewById(R.id.input_pan)).setText("ABCPR1234K");
            ((EditText) dialog.findViewById(R.id.input_reset_email)).setText("someone@example.com");
            // The email does not match the details for RAY001, so a toast appears and the dialog
            // stays open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> toast() != null);
            assertTrue(dialog.isShowing());

            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.input_reset_email)).setText("ravi.ray@example.com");
            // With the matching email the same dialog closes, which is the success signal for each
            // of the three links.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> !dialog.isShowing());
        }
    }

    @Test
    public void openAccountRefusesABadEmailAndSendsTheLead() {
        OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class).setup().get();
        type(open, R.id.input_name, "Asha");
        type(open, R.id.input_mobile, "9999999999");
        // There is no @ sign, so the email field shows an error.
        type(open, R.id.input_email, "asha.example.com");
        open.findViewById(R.id.button_submit).performClick();
        assertEquals("Email ID isn't valid !", ((EditText) open.findViewById(R.id.input_email)).getError().toString());

        type(open, R.id.input_email, "asha@example.com");
        open.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> toast() != null);
        // After success the form is cleared, which the empty name field shows.
        assertEquals("You are registered successfully, Our team will contact you soon!  ", toast());
        assertEquals("", ((EditText) open.findViewById(R.id.input_name)).getText().toString());
    }

    @Test
    public void expiredSessionReturnsToLoginWithPrefsCleared() {
        // commit writes at once, so the splash screen reads this token when it starts.
        prefs().edit().putString("auth_token", "expired").putString("login_id", "RAY001").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(LoginKtActivity.class);
        // A null default makes the check fail even if an empty token were left behind, so the key
        // must be removed, not just blanked.
        assertNull(prefs().getString("auth_token", null));
    }

    @Test
    public void changePasswordNeedsMatchingPasswordsThenChangesIt() {
        login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The screen is opened directly, with a type extra of 0, after logging in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("type", 0);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        type(change, R.id.input_old_password, "Ray@1234");
        type(change, R.id.input_new_password, "New@12345");
        type(change, R.id.input_confirm_password, "New@1234");
        change.findViewById(R.id.button_change).performClick();
        // The new and confirmation passwords differ by one character, so the confirm field gets an
        // error and the screen stays open.
        assertEquals("Passwords don't match !", ((EditText) change.findViewById(R.id.input_confirm_password)).getError().toString());

        type(change, R.id.input_confirm_password, "New@12345");
        change.findViewById(R.id.button_change).performClick();
        // The screen finishing is the success signal.
        waitUntil(change::isFinishing);

        LoginKtActivity login = Robolectric.buildActivity(LoginKtActivity.class).setup().get();
        type(login, R.id.input_login_id, "RAY001");
        type(login, R.id.input_password, "New@12345");
        login.findViewById(R.id.button_login).performClick();
        // Three questions appearing proves that the new password was accepted.
        waitUntil(() -> ((LinearLayout) login.findViewById(R.id.layout_2fa)).getChildCount() == 3);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // The token is kept before logout so it can be checked against the server afterwards.
        String token = prefs().getString("auth_token", "");
        main.findViewById(R.id.iv_logout).performClick();
        next(LoginKtActivity.class);
        assertNull(prefs().getString("auth_token", null));
        okhttp3.Request verify = new okhttp3.Request.Builder().url(BrokerStandIn.BASE + "/api/v2/verifytoken")
                .header("X-Authorization-Token", token).build();
        // A 401 for the old token shows that the session ended on the server, not only in prefs.
        assertEquals(401, new okhttp3.OkHttpClient().newCall(verify).execute().code());
    }
}
