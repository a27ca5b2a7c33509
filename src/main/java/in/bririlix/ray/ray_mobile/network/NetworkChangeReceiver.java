/*
 * On each broadcast it re-queries connectivity and passes the result to one static listener;
 * isConnected() can also be called directly from anywhere.
 */
package in.bririlix.ray.ray_mobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.bririlix.ray.ray_mobile.app.MyApplication;

// Registered at run time for ConnectivityManager.CONNECTIVITY_ACTION (manifest receivers no longer get it).
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Single static slot: setting it replaces the previous listener, and while it is null
     * broadcasts are ignored.
     */
    public static NetworkChangeReceiverListener networkChangeReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkChangeReceiverListener != null) {
            // The intent's extras are not read; the state comes from a fresh ConnectivityManager
            // query.
            networkChangeReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        // Uses the application context from MyApplication, so no Context argument is needed.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface NetworkChangeReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
