/*
 * Runs the app's launch sequence. It first asks the server whether the installed version must be
 * upgraded. If an upgrade is forced, it shows a blocking dialog. Otherwise it may start a contract
 * refresh, then checks the saved auth token and moves on to the main or login screen. Control
 * passes through asynchronous Retrofit callbacks in this order: checkUpgradeRequired, then
 * loadContracts and verifySession, then verifyToken, then openScreen. Every exit except the
 * upgrade dialog goes through openScreen, which sets the static initialized flag and finishes the
 * splash.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.CheckUpgrade;
import in.bririlix.ray.ray_mobile.services.ContractKtService;
import in.bririlix.ray.ray_mobile.utils.Utils;
import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Set true by openScreen just before the splash leaves. Because it is static, it outlives this
     * activity instance.
     */
    public static boolean initialized = false;
    private SharedPreferences prefs1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        // Stays empty if the package lookup throws, and the upgrade check is then sent with an
        // empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ApiClient.getClient(this).create(ApiInterface.class).checkUpgradeRequired(version).enqueue(new Callback<CheckUpgrade>() {
            @Override
            public void onResponse(Call<CheckUpgrade> call, Response<CheckUpgrade> response) {
                CheckUpgrade checkUpgrade = response.body();
                // Boolean.TRUE.equals treats a null force_upgrade flag as not forced.
                if (checkUpgrade != null && checkUpgrade.getData() != null && Boolean.TRUE.equals(checkUpgrade.getData().getForce_upgrade())) {
                    showForceUpgrade(checkUpgrade.getMessage());
                    // Returning here skips the contract load and the session check, so the
                    // dialog's button is the only way on.
                    return;
                }
                // Only an explicit false triggers the toast, while a null is_latest shows nothing.
                // In both cases the flow continues.
                if (checkUpgrade != null && checkUpgrade.getData() != null && Boolean.FALSE.equals(checkUpgrade.getData().getIs_latest())) {
                    Toast.makeText(getApplicationContext(), "A new version of the app is available", Toast.LENGTH_SHORT).show();
                }
                // loadContracts only starts a service and returns at once, so verifySession runs
                // without waiting for the contract download.
                loadContracts();
                verifySession();
            }

            @Override
            public void onFailure(Call<CheckUpgrade> call, Throwable t) {
                // If the upgrade check itself fails, the contract refresh and the session check
                // are both skipped. The user goes to login even when a token is stored.
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                openScreen(LoginKtActivity.class);
            }
        });
    }

    private void showForceUpgrade(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Update required")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.broker_link))));
                    finish();
                })
                .show();
    }

    // The contract master is loaded once a day, and whenever the local store is empty.
    private void loadContracts() {
        // The stored value is compared below as epoch seconds, the same unit as
        // System.currentTimeMillis() / 1000.
        String added = getSharedPreferences("TIME_STAMP", Context.MODE_PRIVATE).getString("DATE_TO_ADD_CONTRACT", "");
        // The Realm instance is opened only to test emptiness and is closed straight away, so no
        // instance is held by the splash.
        Realm realm = Realm.getInstance(MyApplication.config);
        boolean empty = realm.isEmpty();
        realm.close();
        // Short-circuit order matters: the empty-store and empty-string checks come first, so
        // parseLong never sees an empty string. The service starts when the store is empty, when
        // nothing was ever recorded, or when Utils.DateConverter gives different results for the
        // stored seconds and the current seconds.
        if (empty || added.isEmpty() || !Utils.DateConverter(Long.parseLong(added)).equals(Utils.DateConverter(System.currentTimeMillis() / 1000))) {
            startService(new Intent(this, ContractKtService.class));
        }
    }

    private void verifySession() {
        String token = prefs1.getString("auth_token", "");
        // With no token there is no network call, and the user goes straight to login.
        if (token.isEmpty()) {
            openScreen(LoginKtActivity.class);
            return;
        }
        ApiClient.getClient(this).create(ApiInterface.class).verifyToken(token).enqueue(new Callback<CheckUpgrade>() {
            @Override
            public void onResponse(Call<CheckUpgrade> call, Response<CheckUpgrade> response) {
                // Only 200 counts as a valid session. Any other code clears every default
                // preference, including the token, and clears the static values before going to
                // login.
                if (response.code() == 200) {
                    openScreen(MainActivity.class);
                } else {
                    prefs1.edit().clear().apply();
                    Utils.deleteStaticValues();
                    openScreen(LoginKtActivity.class);
                }
            }

            @Override
            public void onFailure(Call<CheckUpgrade> call, Throwable t) {
                // On a network failure the token stays stored, but the user is still sent to
                // login.
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                openScreen(LoginKtActivity.class);
            }
        });
    }

    private void openScreen(Class<?> screen) {
        initialized = true;
        startActivity(new Intent(this, screen));
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
