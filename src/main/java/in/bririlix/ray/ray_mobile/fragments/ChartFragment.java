/*
 * Shows a chart page for the symbol in Utils.exchange and Utils.code inside a WebView. It builds
 * the page URL from stored login preferences, and a boolean resource picks one of two URL forms.
 * The first load comes from onViewCreated when SnapQuoteActivity.isIndex is set. Otherwise it
 * comes from onResume, or from setUserVisibleHint while isLoad is false. loadData sets up the
 * WebView, then either loads the URL or shows a no-internet snackbar with a RETRY action that
 * calls loadData again once the network is back.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;

import org.json.JSONArray;

public class ChartFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener {
    private final String TAG = ChartFragment.class.getSimpleName();

    /**
     * Holds the most recent snackbar from showSnack and stays null until showSnack first runs,
     * which is why loadData wraps its dismiss call in a try.
     */
    private Snackbar snackbar;
    private WebView webview_chart = null;
    private SharedPreferences prefs1 = null;
    private ProgressBar progress_bar = null;
    private ImageView iv_link;
    /**
     * Set true at the end of every loadData call, even offline, and read only by
     * setUserVisibleHint, so after the first load visibility changes stop loading; onResume
     * ignores it.
     */
    private Boolean isLoad = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
        Log.e(TAG, "---------");
        // The null check stops a load before onViewCreated has found the WebView and after
        // onDestroy has cleared it.
        if (isFragmentVisible_ && !isLoad && !SnapQuoteActivity.isIndex && webview_chart != null) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        webview_chart = view.findViewById(R.id.webview_chart);
        progress_bar = view.findViewById(R.id.progress_bar);
        iv_link = view.findViewById(R.id.iv_link);
        // Registers this fragment so connectivity changes reach onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);

        setOnTouchListener(webview_chart);

        iv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://in.tradingview.com/"));
                startActivity(browserIntent);
            }
        });

        // Builds the URL for its side effect on the link views; the URL holds the auth token and is not logged
        ChartUrl();
        // Index charts load once here, because onResume skips them.
        if(SnapQuoteActivity.isIndex){
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Non-index charts reload on every resume, whatever isLoad says.
        if(!SnapQuoteActivity.isIndex)
            loadData();
    }

    /**
     * Calls getView(), so it only works once the view exists. Replacing "api/" strips that segment
     * wherever it appears in base_url, so both chart paths sit above the API path. When the flag
     * is on, the link icon and its label are hidden and a chart/ URL is returned.
     */
    private String ChartUrl() {
        if(getResources().getBoolean(R.bool.chart_id_enable)){
            iv_link.setVisibility(View.GONE);
            TextView tv_tradingview = getView().findViewById(R.id.tv_tradingview);
            tv_tradingview.setVisibility(View.GONE);
            return  getResources().getString(R.string.base_url).replace("api/", "") + "chart/?token=" + prefs1.getString("auth_token", "") + "&id="
                    + prefs1.getString("login_id", "") + "&exchange=" +  Utils.exchange + "&symbol=" + Utils.code;
        }
        else{
            // The stored exchanges are a JSON array string joined with commas and no trailing
            // comma, so ["A","B"] becomes "A,B". If the preference is missing or not valid JSON,
            // the catch keeps whatever was joined so far, which is empty when parsing fails.
            String my_exchanges = prefs1.getString("exchanges", "");
            String exchanges = "";
            try {
                JSONArray jsonArray = new JSONArray(my_exchanges);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == (jsonArray.length() - 1))
                        exchanges += jsonArray.getString(i);
                    else
                        exchanges += (jsonArray.getString(i) + ",");
                }

            } catch (Exception e) {
            }
            return getResources().getString(R.string.base_url).replace("api/", "") + "mobilecharts/?login_id=" +
                    prefs1.getString("login_id", "")
                    + "&login_token=" + prefs1.getString("auth_token", "") + "&exchanges_subscribed="
                    + exchanges + "&exchange=" + Utils.exchange + "&token=" + Utils.code;
        }

    }

    private void loadData() {
        // JavaScript and DOM storage are turned on before any load, so the chart page's scripts
        // have them when they first run.
        webview_chart.getSettings().setJavaScriptEnabled(true);
        webview_chart.loadUrl("javascript:true");
        webview_chart.setWebChromeClient(new NewWeb());
        webview_chart.setWebViewClient(new WebViewClient());
        webview_chart.getSettings().setAllowContentAccess(true);
        webview_chart.getSettings().setDomStorageEnabled(true);
        webview_chart.getSettings().setLoadsImagesAutomatically(true);
        webview_chart.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // When online, the earlier offline snackbar is dismissed and the shared flag is cleared,
        // so showSnack does not show a later connected message. When offline, the spinner is
        // hidden because no page will finish loading.
        if (NetworkChangeReceiver.isConnected()) {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            } catch (Exception e) {
            }
            webview_chart.loadUrl(ChartUrl());
        } else {
            progress_bar.setVisibility(View.GONE);
            checkConnection();
        }
        isLoad = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy makes the visibility check skip loads on this fragment.
        if (webview_chart != null) {
            webview_chart.destroy();
            webview_chart = null;
        }
    }

    /**
     * Hides the progress bar once the page reports 100 percent and copies page console output to
     * the debug log.
     */
    class NewWeb extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100)
                progress_bar.setVisibility(View.GONE);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG + " mess", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId() + "  " + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called from the application connectivity listener registered in onViewCreated.
        showSnack(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Online gives a short green snackbar and offline gives an indefinite red one with RETRY.
     * Either one is shown only while Utils.isNotConnectedShown is true, so a connected message
     * appears only after an offline one whose flag loadData has not cleared. Any exception, such
     * as having no activity after detach, is caught and no snackbar appears.
     */
    private void showSnack(boolean isConnected) {
        try {
            String message;

            if (isConnected)
                message = getActivity().getResources().getString(R.string.internet);
            else
                message = getActivity().getResources().getString(R.string.no_internet);
            View sbView = null;
            // Matching the chosen text against the no_internet string gives the same result as
            // checking that the device is offline.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.frame_layout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Still offline gives a fresh offline snackbar, while online goes straight
                        // to loadData, which dismisses it.
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        } else {
                            loadData();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            } else {
                snackbar = Snackbar.make(getActivity().findViewById(R.id.frame_layout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            // snackbar_text is the Material library's id for the message view inside the snackbar.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown)
                snackbar.show();
        } catch (Exception e) {

        }
    }

    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            event.getAction();
            // Returning false leaves the event unconsumed, so the WebView still handles scrolling
            // and taps.
            return false;
        }
    }

    public void setOnTouchListener(WebView v) {
        v.setOnTouchListener(new TouchListener());
    }

}
