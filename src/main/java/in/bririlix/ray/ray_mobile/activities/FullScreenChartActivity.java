/*
 * Shows a chart web page full screen in a WebView, using a URL built from stored login data and
 * the exchange and code held in Utils. The activity registers with the application as a
 * connectivity listener and reports changes with a snackbar. When it starts offline, or the
 * connection drops, a red indefinite snackbar offers RETRY, which reloads the chart once the
 * network is back. The resource boolean chart_id_enable selects one of two URL forms.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;

import org.json.JSONArray;

public class FullScreenChartActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkChangeReceiverListener {
    private final String TAG = FullScreenChartActivity.class.getSimpleName();
    private SharedPreferences prefs1 = null;
    private ProgressBar progress_bar = null;
    private Snackbar snackbar = null;
    private ImageView iv_link = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_chart);
        // Registering here is what routes connectivity changes to onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        WebView webview = findViewById(R.id.webview_chart);
        progress_bar = findViewById(R.id.progress_bar);
        iv_link = findViewById(R.id.iv_link);
        // Opens a fixed external site in the browser; ChartUrl hides this icon when
        // chart_id_enable is set.
        iv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://in.tradingview.com/"));
                startActivity(browserIntent);
            }
        });
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess( true );

        // The WebResourceRequest overload exists only from API 21, hence two clients; both keep
        // navigation inside this WebView and show the progress bar until onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    progress_bar.setVisibility(View.VISIBLE);
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    progress_bar.setVisibility(View.GONE);
                }
            });
        } else {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    progress_bar.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    progress_bar.setVisibility(View.GONE);
                }
            });
        }
        // Returning true consumes page console messages so they are not passed on to the default
        // logging.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }
        });
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Starting online clears the not-connected flag; on the first create the snackbar field is
        // still null, and the resulting exception is caught.
        if (NetworkChangeReceiver.isConnected()) {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            } catch (Exception e) {
            }
            webview.loadUrl(ChartUrl());
        }else {
            // Offline at start: the page is not loaded, and the no-internet snackbar takes over.
            progress_bar.setVisibility(View.GONE);
            checkConnection();
        }
    }

    /**
     * Builds the chart URL by removing "api/" from base_url; as a side effect it hides the link
     * icon and text views, so it must run after setContentView.
     */
    private String ChartUrl(){
        if(getResources().getBoolean(R.bool.chart_id_enable)) {
            iv_link.setVisibility(View.GONE);
            TextView tv_tradingview = findViewById(R.id.tv_tradingview);
            tv_tradingview.setVisibility(View.GONE);
            return getResources().getString(R.string.base_url).replace("api/", "")+"chart/?token=" + prefs1.getString("auth_token","") + "&id="+prefs1.getString("login_id","")+"&exchange="+Utils.exchange+"&symbol="+Utils.code;
        } else {
            String exchange = prefs1.getString("exchanges","");
            String exchanges = "";
            try {
                // The stored exchanges are a JSON array joined with commas, e.g. ["NSE","NFO"]
                // gives "NSE,NFO"; an empty or invalid stored value fails to parse and leaves an
                // empty string.
                JSONArray exchangesArray = new JSONArray(exchange);
                for (int i=0; i<exchangesArray.length(); i++){
                    // The last element gets no trailing comma.
                    if (i == exchangesArray.length()-1){
                        exchanges  = exchanges + exchangesArray.getString(i);
                    } else {
                        exchanges  = exchanges + exchangesArray.getString(i)+",";
                    }
                }
            } catch (Exception e){
            }
            return getResources().getString(R.string.base_url).replace("api/", "")+"mobilecharts/?login_id="+prefs1.getString("login_id","")+"&login_token="+prefs1.getString("auth_token","")+"&exchanges_subscribed="+exchanges+"&exchange="+Utils.exchange+"&token="+Utils.code;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    private void checkConnection() {
        showSnack(NetworkChangeReceiver.isConnected());
    }

    /**
     * The style is chosen by comparing the message text with no_internet; a no-internet bar sets
     * isNotConnectedShown, and the green bar shows only while that flag is set, so it appears only
     * after a no-internet bar has been created.
     */
    private void showSnack(boolean isConnected) {
        String message;
        if (isConnected) {
            message = getResources().getString(R.string.internet);
        } else {
            message = getResources().getString(R.string.no_internet);
        }
        try {
            View sbView;
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(findViewById(R.id.frame_layout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY checks again: if still offline it builds a fresh indefinite bar,
                        // otherwise it reloads the chart with a newly built URL.
                        boolean isConnected1 = NetworkChangeReceiver.isConnected();
                        if (!isConnected1) {
                            checkConnection();
                        } else {
                            ((WebView) findViewById(R.id.webview_chart)).loadUrl(ChartUrl());
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                snackbar = Snackbar.make(findViewById(R.id.frame_layout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));
            }
            // snackbar_text is the Material library's own text view inside the snackbar.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown){
                snackbar.show();
            }
        } catch (Exception e) {
        }
    }
}
