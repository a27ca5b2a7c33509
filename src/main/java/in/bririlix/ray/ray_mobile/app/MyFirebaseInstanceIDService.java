/*
 * Keeps the backend's push registration current. When Firebase issues a new instance ID token, it
 * reads the token and posts it to the server as a device registration authorized by the stored
 * "auth_token" preference. The request is queued through Retrofit. A 200 response is only logged;
 * other status codes, network failures and thrown exceptions are silently dropped, so there is no
 * retry until the next token refresh.
 */
package in.bririlix.ray.ray_mobile.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.model.DeviceRegisterationItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * The Application's current Instance ID token is no longer valid
     * and thus a new one must be requested.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the FCM InstanceID token to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.e(TAG, token);
        fcmRequest(token);
    }

    private DeviceRegisterationItem getDeviceData(String endPoint) {
        DeviceRegisterationItem deviceItem = new DeviceRegisterationItem();
        deviceItem.setDevice_type("android");
        deviceItem.setEndpoint(endPoint);
        // The IMEI field carries the Settings.Secure ANDROID_ID, not a hardware IMEI.
        deviceItem.setImei_number(Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        return deviceItem;
    }

    private void fcmRequest(String endPoint) {
        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            ApiInterface apiService = ApiClient.getClient(MyFirebaseInstanceIDService.this).create(ApiInterface.class);

            // If no "auth_token" is stored, an empty string is sent as the authorization value and
            // the request still goes out.
            Call<JsonNode> call = apiService.fcmRequest("application/json", prefs.getString("auth_token", ""), getDeviceData(endPoint));
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                    // Only status 200 is acted on, and only by logging; every other code ends here
                    // with nothing done.
                    if (response.code() == 200) {

                        Log.e(TAG,response.message().toString());
                    }
                }
                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }
}
