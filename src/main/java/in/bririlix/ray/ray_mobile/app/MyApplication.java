/*
 * Sets up process-wide state once at startup: Realm and two Realm configurations that other code
 * reads through static fields, a connectivity receiver, and a foreground/background listener. The
 * listener uses the default shared preference "count" as a flag. Going to background writes 1.
 * Coming back with 1 while SplashScreenActivity.initialized is false resets it to 0, schedules the
 * splash screen 100 ms ahead through AlarmManager and ends the process, so the app starts again
 * from the splash screen. getInstance returns the object stored in onCreate.
 */
package in.bririlix.ray.ray_mobile.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import in.bririlix.ray.ray_mobile.activities.SplashScreenActivity;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends MultiDexApplication {

    private static MyApplication mInstance;
    public static RealmConfiguration config;
    public static RealmConfiguration alertsRealmconfig;
    SharedPreferences prefs1;

    // Restarts the app from the splash screen when it returns from background before initialization.
    Foreground.Listener myListener = new Foreground.Listener() {

        public void onBecameForeground() {
            prefs1 = PreferenceManager.getDefaultSharedPreferences(mInstance);
            Log.e("foreground", "onBecameForeground");
            Log.e("foreground", "onBecameForeground  "+prefs1.getInt("count", 0));
            // Both conditions must hold: the app was backgrounded since the flag was last cleared,
            // and the splash screen has not finished its setup in this process.
            if (prefs1.getInt("count", 0) == 1&&!SplashScreenActivity.initialized) {
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putInt("count", 0);
                // commit writes synchronously, so the cleared flag is on disk before System.exit
                // kills the process; an asynchronous apply could be lost.
                editor1.commit();

                 Intent mStartActivity = new Intent(mInstance, SplashScreenActivity.class);
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code,
                // so only one restart is ever scheduled.
                PendingIntent mPendingIntent = PendingIntent.getActivity(mInstance, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager)mInstance.getSystemService(Context.ALARM_SERVICE);
                // The alarm fires after the process has exited; RTC does not wake a sleeping
                // device, so the restart waits until the device is awake.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                // Ending the process also discards all static state, including the Realm
                // configurations and the initialized flag, which the relaunch sets again.
                System.exit(0);

            }
        }

        public void onBecameBackground() {
            Log.e("foreground", "onBecameBackground");
            prefs1 = PreferenceManager.getDefaultSharedPreferences(mInstance);
            SharedPreferences.Editor editor1 = prefs1.edit();
            // Marks that the app went to background; the foreground callback reads this value.
            editor1.putInt("count", 1);
            editor1.commit();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        Realm.init(this);

        Foreground.init(this);
        // The listener uses mInstance, which is assigned a few lines later, before any activity
        // can bring the app to the foreground.
        Foreground.get(this).addListener(myListener);

        // Both configurations use the same builder settings; deleteRealmIfMigrationNeeded discards
        // stored data instead of migrating it when the schema changes.
        config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        alertsRealmconfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        mInstance = this;
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered on the application context, so the receiver stays active for the whole
        // process.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("foreground", "onTerminate");
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("MYAPPLICATION", "LOW MEMORY");
        System.gc();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(NetworkChangeReceiver.NetworkChangeReceiverListener listener) {
        // A single static slot: each call replaces the previously set listener.
        NetworkChangeReceiver.networkChangeReceiverListener = listener;
    }
}
