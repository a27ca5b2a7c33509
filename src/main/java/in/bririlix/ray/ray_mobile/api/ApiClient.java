/*
 * Builds one shared Retrofit client on first use and returns it on every later call. Its OkHttp
 * connect, read and write timeouts all come from Utils.TIMEOUT, read as milliseconds. It uses a
 * Jackson converter and the base URL from string resources. The method is synchronized, so
 * concurrent first calls still build only one instance.
 */
package in.bririlix.ray.ray_mobile.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient(Context context) {
        // The context is used only on the first call; later calls ignore their context and return
        // the cached client.
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(Utils.TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(Utils.TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(Utils.TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
            // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets responses carry fields that the model
            // classes do not declare without failing to parse.
            ObjectMapper mapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Retrofit rejects a base URL that does not end with "/", so the base_url string must
            // end with one.
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .client(okHttpClient)
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    // callbacks on the main thread, where the screens update their views
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
