/*
 * Shows a live market-depth quote for the one instrument named by Utils.exchange and Utils.code.
 * The screen has five bid and five ask levels, each with a count, quantity and price, plus open,
 * high, low, close, total buy and sell quantity, volume, average trade price and a derived traded
 * value. onActivityCreated first enqueues two REST calls when the network is up: one for the board
 * lot quantity and one for an initial depth snapshot. It then binds the views, applies the saved
 * theme and fonts, and shows or hides the buy/sell bar. From onResume to onPause a receiver
 * listens for socket-service UPDATE broadcasts, and a start/stop broadcast (starting
 * HydraSocketService if needed) turns the stream on or off. Live messages whose code matches the
 * host activity's "code" extra are parsed into the same views the REST snapshot filled. A 401 from
 * either REST call wipes the stored preferences and sends the user to the login screen.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.BuySellActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SnapQuoteFragment extends Fragment implements View.OnClickListener,NetworkChangeReceiver.NetworkChangeReceiverListener{
    /**
     * Request code passed to startActivityForResult when opening BuySellActivity; onActivityResult
     * acts only on results carrying this same code.
     */
    private static final int RESULT_CODE=9;
    private final String TAG = SnapQuoteFragment.class.getSimpleName();

    /**
     * The depth table is held as one TextView per cell, five rows per side. For buyers the cells
     * are the count from the buys/buyers array, the quantity and the price; the seller fields
     * mirror this for the ask side.
     */
    private TextView tv_buyer1 = null, tv_buyer2 = null, tv_buyer3 = null,
            tv_buyer4 = null, tv_buyer5 = null;
    private TextView tv_buyer_qty1 = null, tv_buyer_qty2 = null, tv_buyer_qty3 = null,
            tv_buyer_qty4 = null, tv_buyer_qty5 = null;
    private TextView tv_buyer_price_1 = null, tv_buyer_price_2 = null, tv_buyer_price_3 = null,
            tv_buyer_price_4 = null, tv_buyer_price_5 = null;
    private TextView tv_sellers1 = null, tv_sellers2 = null, tv_sellers3 = null,
            tv_sellers4 = null, tv_sellers5 = null;
    private TextView tv_sellers_qty_1 = null, tv_sellers_qty_2 = null, tv_sellers_qty_3 = null,
            tv_sellers_qty_4 = null, tv_sellers_qty_5 = null;
    private TextView tv_sellers_price_1 = null, tv_sellers_price_2 = null, tv_sellers_price_3 = null,
            tv_sellers_price_4 = null, tv_sellers_price_5 = null;
    private TextView tv_open = null, tv_high = null, tv_low = null,
                                  tv_close = null, tv_tbq = null, tv_tsq = null,
                                  tv_volume = null, tv_atp = null;

    private TextView tv_value = null;
    private TextView title_volume = null, title_atp = null, title_tbq = null, title_tsq = null, title_open = null, title_high = null,
                                  title_low = null, title_close = null;
    private TextView title_buyer = null, title_seller = null, title_price =null, title_qty = null, title_value = null,
                                  title_seller_qty = null, title_seller_price = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Holds the latest live message handed to parseSnapQuoteJsonString; it is stored before being
     * rendered.
     */
    private String snapQuoteJson = null;
    private LinearLayout ll_background = null;
    private View view = null;
    private ScrollView scroll_view = null;
    private LinearLayout bottom_layout = null;
    private TextView title_buy = null, title_sell = null;
    private Typeface typeFaceTitle = null, typeFaceMedium = null;
    private SnapQuoteBroadcastReceiver snapQuoteBroadcastReceiver = null;
    /**
     * Multiplier used in the traded-value figure. It starts at 1 so the value can be shown before
     * getScriptInfo answers, and it keeps its last value if that call fails or its reply cannot be
     * parsed.
     */
    private long boardLotQty = 1;
    /**
     * Kept in a field so onActivityCreated can dismiss the offline bar once the connection is
     * back; it stays null until showSnack first runs, and the dismiss call is wrapped in a try for
     * that reason.
     */
    private Snackbar snackbar;
    private final Handler waitHandler = new Handler();
    /**
     * Used as the action of the outgoing start/stop broadcast and as the "type" extra when
     * HydraSocketService is started directly.
     */
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.fragments.SnapQuoteFragment";
    /**
     * Outgoing intents use these keys for the update flag, the instrument code and the exchange
     * code. Incoming UPDATE broadcasts reuse UPDATE1 for the quote JSON and UPDATE2 for the
     * instrument code, so the same key means different things in each direction.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    public static final String EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2";


    private final Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendBroadCast(true);
                reciverMethod();
                waitHandler.removeCallbacks(waitRunnable);
            } catch (Exception e) {
                waitHandler.removeCallbacks(waitRunnable);
            }

        }
    };

    public SnapQuoteFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps this root in a field: init() and the theme code look up every child
        // through it, and onDestroyView tears it down.
        view = inflater.inflate(R.layout.fragment_snap_quote, container, false);

        // Registers this fragment as the app-wide connectivity listener, so
        // onNetworkConnectionChanged drives the snackbar while it is attached.
        MyApplication.getInstance().setConnectivityListener(this);

        // loading the fonts used by the views
        try{
            // If an asset is missing, the exception is swallowed and the typeface stays null;
            // appFont then passes null to setTypeface, which falls back to the default font.
            typeFaceTitle = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
            typeFaceMedium = Typeface.createFromAsset(getActivity().getAssets(),"Lato-Medium.ttf");
        }catch (Exception e){ }

        // A ViewStub can be inflated only once. Doing it here puts its layout into view before
        // onActivityCreated calls init() and the theme code.
        ViewStub stubs = view.findViewById(R.id.stub_import);
        stubs.inflate();

        return view;
    }

    /**
     * Walks the view tree depth-first, clearing each background drawable's callback so the
     * drawable no longer points back at its view. It then empties each ViewGroup after its
     * children have been handled.
     */
    private static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its children are left untouched.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs is assigned in onActivityCreated, which the fragment lifecycle runs before
        // onResume, so it is set when this log line reads it.
        Log.e(TAG + "watch ", "onResume" + prefs.getBoolean("hydraStopped", false));
        // The receiver is registered before the start request goes out, so replies from the socket
        // service have somewhere to land. Each resume builds and registers a fresh receiver.
        reciverMethod();
        sendBroadCast(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Asks the stream to stop for this code, then unregisters. The try also absorbs the
            // IllegalArgumentException thrown when a receiver is unregistered twice, because
            // onDestroyView repeats both steps after onPause.
            sendBroadCast(false);
            getActivity().unregisterReceiver(snapQuoteBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        // The editor kept here is the one the 401 branch of getMarketData clears and commits.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = prefs.edit();

        // When offline, no REST call is made and only the red snackbar is shown; its RETRY action
        // later reloads the market data. When online, any leftover offline bar is dismissed and
        // both requests are enqueued.
        if (!NetworkChangeReceiver.isConnected()) {
            checkConnection();
        } else {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            } catch (Exception e) {
            }
            // Retrofit delivers these callbacks on the main thread, so they cannot run before this
            // method, including init() below, has returned. The view fields are therefore bound
            // when the responses are rendered.
            getScriptInfo();
            getMarketData();
        }
        // Must run before the theme switch and appFont, which both dereference the views it binds.
        init();

        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        // The theme is read from a separate "theme" preferences file, not the default preferences
        // used for the token.
        String theme = sharedPref.getString("theme", "");
        // Only "dark" recolours dividers, row backgrounds, titles and values. "light", and any
        // other value including the "" default when nothing was saved, keep the layout's own
        // colours.
        switch (theme) {
            case "dark":
                view.findViewById(R.id.view1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));
                view.findViewById(R.id.view2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));
                view.findViewById(R.id.view3).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));
                view.findViewById(R.id.view4).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));
                view.findViewById(R.id.view5).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));
                view.findViewById(R.id.view6).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));
                view.findViewById(R.id.view_value).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryMedium));

                view.findViewById(R.id.ll1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                view.findViewById(R.id.ll2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                view.findViewById(R.id.ll3).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));

                view.findViewById(R.id.ll4).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));

                title_volume.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_value.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_atp.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_buyer.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_qty.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_price.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_seller.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_seller_qty.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_seller_price.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_tbq.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_tsq.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_open.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_high.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_low.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));
                title_close.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_slate));

                tv_open.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_close.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_high.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_low.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_tbq.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_tsq.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_volume.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_atp.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                tv_value.setTextColor(ContextCompat.getColor(getActivity(),R.color.light_smoke));
                break;
            case "light":
                break;
        }
        // Fonts are applied after theming; both only touch views that init() has already bound.
        appFont();
        checkTradeable();

    }

    /**
     * This method is to check whether the stock is tradeable
     * if not hide the 'buy' and 'sell' option
     */
    private void checkTradeable(){

        // The comparison ignores case, so "true" or "TRUE" shows the buy/sell bar; any other
        // string hides it and leaves no way to reach BuySellActivity from this screen.
        if(getActivity().getIntent().getStringExtra("tradeAble").equalsIgnoreCase("true")){
            bottom_layout.setVisibility(View.VISIBLE);
        }else {
            bottom_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches drawables and empties the view tree before the stream is stopped. It needs the
        // view field, which still points at the root created in onCreateView.
        unbindDrawables(view);
        try {
            // A second stop broadcast and unregister after onPause; failures, including the
            // already-unregistered receiver, are swallowed.
            sendBroadCast(false);
            this.getActivity().unregisterReceiver(snapQuoteBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One more stop request when the fragment itself is destroyed. sendBroadCast catches
        // anything thrown here, for example when getActivity() already returns null.
        sendBroadCast(false);
    }

    private void getScriptInfo() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);

        Call<JsonNode> getScriptInfo = apiInterface.getScriptInfo("application/json",prefs.getString("auth_token", ""),
                Utils.exchange, Utils.code);
        Call<JsonNode>scriptInfoCall = apiInterface.getScriptInfo("application/json",prefs.getString("auth_token", ""),
                Utils.exchange, Utils.code);
        // The request carries the JSON content type, the stored auth token (empty if none is
        // saved) and the exchange and code from Utils.
        scriptInfoCall.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                // Only a 200 reply with status "success" updates boardLotQty. A reply with any
                // other status, or a 200 that cannot be parsed, is logged at most and changes
                // nothing.
                if (response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body().toString());
                        if (object.has("status") && object.getString("status").equalsIgnoreCase("success")) {
                            JSONObject obj = object.getJSONObject("data");

                            // The lot size comes as a string and is parsed to long; for example,
                            // "50" makes every later traded value 50 times atp × volume.
                            boardLotQty = Long.parseLong(obj.getString("board_lot_quantity"));

                        }
                    } catch (Exception ex) {
                        Log.e(TAG, String.valueOf(ex));
                    }
                } else {
                    int statusCode = response.code();
                    try {
                        // On 401 every default preference is cleared, the static session values
                        // are reset, and the login screen replaces the host activity. The toast
                        // sits in its own try so a failure there cannot stop the logout.
                        if (statusCode == 401) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            }catch (Exception al){}

                            Utils.deleteStaticValues();
                            Intent loginIntent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(loginIntent);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception ex){}
                }
            }

            // On a network failure boardLotQty keeps its current value and nothing is shown to the
            // user.
            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {

            }
        });
    }

    /**
     * This method is to initialize the views, getting the refs of views
     */
    private void init() {
        // Every lookup goes through view, so this must run after onCreateView has inflated both
        // the layout and its stub.
        scroll_view = view.findViewById(R.id.scroll_view);
        tv_buyer1 = view.findViewById(R.id.tv_buyer1);
        tv_buyer2 = view.findViewById(R.id.tv_buyer2);
        tv_buyer3 = view.findViewById(R.id.tv_buyer3);
        tv_buyer4 = view.findViewById(R.id.tv_buyer4);
        tv_buyer5 = view.findViewById(R.id.tv_buyer5);
        tv_buyer_qty1 = view.findViewById(R.id.tv_buyer_qty1);
        tv_buyer_qty2 = view.findViewById(R.id.tv_buyer_qty2);
        tv_buyer_qty3 = view.findViewById(R.id.tv_buyer_qty3);
        tv_buyer_qty4 = view.findViewById(R.id.tv_buyer_qty4);
        tv_buyer_qty5 = view.findViewById(R.id.tv_buyer_qty5);
        tv_buyer_price_1 = view.findViewById(R.id.tv_buyer_price_1);
        tv_buyer_price_2 = view.findViewById(R.id.tv_buyer_price_2);
        tv_buyer_price_3 = view.findViewById(R.id.tv_buyer_price_3);
        tv_buyer_price_4 = view.findViewById(R.id.tv_buyer_price_4);
        tv_buyer_price_5 = view.findViewById(R.id.tv_buyer_price_5);
        tv_sellers1 = view.findViewById(R.id.tv_sellers1);
        tv_sellers2 = view.findViewById(R.id.tv_sellers2);
        tv_sellers3 = view.findViewById(R.id.tv_sellers3);
        tv_sellers4 = view.findViewById(R.id.tv_sellers4);
        tv_sellers5 = view.findViewById(R.id.tv_sellers5);
        tv_sellers_qty_1 = view.findViewById(R.id.tv_sellers_qty_1);
        tv_sellers_qty_2 = view.findViewById(R.id.tv_sellers_qty_2);
        tv_sellers_qty_3 = view.findViewById(R.id.tv_sellers_qty_3);
        tv_sellers_qty_4 = view.findViewById(R.id.tv_sellers_qty_4);
        tv_sellers_qty_5 = view.findViewById(R.id.tv_sellers_qty_5);
        tv_sellers_price_1 = view.findViewById(R.id.tv_sellers_price_1);
        tv_sellers_price_2 = view.findViewById(R.id.tv_sellers_price_2);
        tv_sellers_price_3 = view.findViewById(R.id.tv_sellers_price_3);
        tv_sellers_price_4 = view.findViewById(R.id.tv_sellers_price_4);
        tv_sellers_price_5 = view.findViewById(R.id.tv_sellers_price_5);
        tv_open = view.findViewById(R.id.tv_open);
        tv_close = view.findViewById(R.id.tv_close);
        tv_high = view.findViewById(R.id.tv_high);
        tv_low = view.findViewById(R.id.tv_low);
        tv_tbq = view.findViewById(R.id.tv_tbq);
        tv_tsq = view.findViewById(R.id.tv_tsq);
        tv_volume = view.findViewById(R.id.tv_volume);
        tv_atp = view.findViewById(R.id.tv_atp);

        tv_value = view.findViewById(R.id.tv_value);

        title_value = view.findViewById(R.id.title_value);
        title_volume = view.findViewById(R.id.title_volume);
        title_atp = view.findViewById(R.id.title_atp);
        title_buyer = view.findViewById(R.id.title_buyer);
        title_qty = view.findViewById(R.id.title_qty);
        title_price = view.findViewById(R.id.title_price);
        title_seller = view.findViewById(R.id.title_seller);
        title_seller_qty = view.findViewById(R.id.title_seller_qty);
        title_seller_price = view.findViewById(R.id.title_seller_price);
        title_tbq = view.findViewById(R.id.title_tbq);
        title_tsq = view.findViewById(R.id.title_tsq);
        title_open = view.findViewById(R.id.title_open);
        title_high = view.findViewById(R.id.title_high);
        title_low = view.findViewById(R.id.title_low);
        title_close = view.findViewById(R.id.title_close);
        title_buy = view.findViewById(R.id.title_buy);
        title_sell = view.findViewById(R.id.title_sell);
        bottom_layout = view.findViewById(R.id.bottom_layout);
        ll_background = view.findViewById(R.id.ll_background);



        // Both buy and sell taps go through onClick, which uses the view id to choose the order
        // side.
        title_buy.setOnClickListener(this);
        title_sell.setOnClickListener(this);
    }

    /**
     * This method is to setfont for the views
     */
    private void appFont() {
        // All typefaces are set inside one try, so a null view stops the assignments at that point
        // and the later views keep their current font.
        try {
            title_volume.setTypeface(typeFaceMedium);
            title_atp.setTypeface(typeFaceMedium);
            title_buyer.setTypeface(typeFaceMedium);
            title_qty.setTypeface(typeFaceMedium);
            title_price.setTypeface(typeFaceMedium);
            title_seller.setTypeface(typeFaceMedium);
            title_seller_qty.setTypeface(typeFaceMedium);
            title_seller_price.setTypeface(typeFaceMedium);
            title_tbq.setTypeface(typeFaceMedium);
            title_tsq.setTypeface(typeFaceMedium);
            title_open.setTypeface(typeFaceMedium);
            title_high.setTypeface(typeFaceMedium);
            title_low.setTypeface(typeFaceMedium);
            title_close.setTypeface(typeFaceMedium);
            title_buy.setTypeface(typeFaceMedium);
            title_sell.setTypeface(typeFaceMedium);
            title_value.setTypeface(typeFaceMedium);

            // Labels use the medium face; the value and depth cells use the regular face.
            tv_open.setTypeface(typeFaceTitle);
            tv_low.setTypeface(typeFaceTitle);
            tv_high.setTypeface(typeFaceTitle);
            tv_close.setTypeface(typeFaceTitle);
            tv_tbq.setTypeface(typeFaceTitle);
            tv_tsq.setTypeface(typeFaceTitle);
            tv_volume.setTypeface(typeFaceTitle);
            tv_atp.setTypeface(typeFaceTitle);
            tv_value.setTypeface(typeFaceTitle);

            tv_buyer1.setTypeface(typeFaceTitle);
            tv_buyer2.setTypeface(typeFaceTitle);
            tv_buyer3.setTypeface(typeFaceTitle);
            tv_buyer4.setTypeface(typeFaceTitle);
            tv_buyer5.setTypeface(typeFaceTitle);
            tv_buyer_qty1.setTypeface(typeFaceTitle);
            tv_buyer_qty2.setTypeface(typeFaceTitle);
            tv_buyer_qty3.setTypeface(typeFaceTitle);
            tv_buyer_qty4.setTypeface(typeFaceTitle);
            tv_buyer_qty5.setTypeface(typeFaceTitle);
            tv_buyer_price_1.setTypeface(typeFaceTitle);
            tv_buyer_price_2.setTypeface(typeFaceTitle);
            tv_buyer_price_3.setTypeface(typeFaceTitle);
            tv_buyer_price_4.setTypeface(typeFaceTitle);
            tv_buyer_price_5.setTypeface(typeFaceTitle);
            tv_sellers1.setTypeface(typeFaceTitle);
            tv_sellers2.setTypeface(typeFaceTitle);
            tv_sellers3.setTypeface(typeFaceTitle);
            tv_sellers4.setTypeface(typeFaceTitle);
            tv_sellers5.setTypeface(typeFaceTitle);
            tv_sellers_qty_1.setTypeface(typeFaceTitle);
            tv_sellers_qty_2.setTypeface(typeFaceTitle);
            tv_sellers_qty_3.setTypeface(typeFaceTitle);
            tv_sellers_qty_4.setTypeface(typeFaceTitle);
            tv_sellers_qty_5.setTypeface(typeFaceTitle);
            tv_sellers_price_1.setTypeface(typeFaceTitle);
            tv_sellers_price_2.setTypeface(typeFaceTitle);
            tv_sellers_price_3.setTypeface(typeFaceTitle);
            tv_sellers_price_4.setTypeface(typeFaceTitle);
            tv_sellers_price_5.setTypeface(typeFaceTitle);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the buy or sell order screen for the tapped option
     */
    @Override
    public void onClick(View view) {
        // The two cases differ only in the "key" extra, BUY or SELL. Each also passes the last
        // traded price and percent change held statically by SnapQuoteActivity.
        switch (view.getId()) {
            case R.id.title_buy:
                // Utils.code is parsed as a long to form the instrument token extra. A code that
                // is not a plain integer throws NumberFormatException here.
                startActivityForResult(new Intent(getActivity(), BuySellActivity.class).putExtra("key", "BUY").
                        putExtra("strltp", SnapQuoteActivity.strltp).putExtra("strpchange", SnapQuoteActivity.strpchange)
                        .putExtra("instrument_token", Long.parseLong(Utils.code)), RESULT_CODE);
                break;

            case R.id.title_sell:
                startActivityForResult(new Intent(getActivity(), BuySellActivity.class).putExtra("key", "SELL").
                        putExtra("strltp", SnapQuoteActivity.strltp).putExtra("strpchange", SnapQuoteActivity.strpchange)
                        .putExtra("instrument_token", Long.parseLong(Utils.code)), RESULT_CODE);
                break;
        }
    }

    /**
     * finish the activity when the order has been placed
     * @param requestCode is used to differentiate request by resultcode
     * @param resultCode is used to differentiate result by resulcode as well
     * @param data is for getting the extras from intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host activity is closed only when all three hold: the result is RESULT_OK, the
        // request code matches, and the "key" extra equals "order_done" in any case. Any other
        // result leaves the quote on screen.
        if (resultCode == getActivity().RESULT_OK && requestCode == RESULT_CODE) {

            if (data.hasExtra("key"))
                if (data.getExtras().getString("key").equalsIgnoreCase("order_done"))
                    getActivity().finish();
        }
    }

    private static String replaceLasttwo(String str) {
        return str.substring(0, str.length() - 2);
    }

    /**
     * update true asks the socket service to stream quotes for the current code; false asks it to
     * stop.
     */
    private void sendBroadCast(Boolean update) {
        try {
            // When the service is not running, it is started with the same payload plus a "type"
            // extra so it gets the request directly. The broadcast below is sent either way.
            if (!HydraSocketService.isHydraSocketRunning) {
                Intent intent = new Intent(getActivity(), HydraSocketService.class);
                intent.putExtra("type", ACTION_MyUpdate);
                intent.putExtra(EXTRA_KEY_UPDATE, update);
                intent.putExtra(EXTRA_KEY_UPDATE1, Utils.code);
                intent.putExtra(EXTRA_KEY_UPDATE2, Utils.exchangeCode);

                getActivity().startService(intent);
            }
            // The default category is added so receivers whose filters declare CATEGORY_DEFAULT
            // match this intent.
            Intent snapIntent = new Intent();
            snapIntent.setAction(ACTION_MyUpdate);
            snapIntent.addCategory(Intent.CATEGORY_DEFAULT);
            snapIntent.putExtra(EXTRA_KEY_UPDATE, update);
            snapIntent.putExtra(EXTRA_KEY_UPDATE1, Utils.code);
            snapIntent.putExtra(EXTRA_KEY_UPDATE2, Utils.exchangeCode);
            getActivity().sendBroadcast(snapIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Entry point for live messages from the receiver: it stores the raw JSON, then renders it.
     */
    private void parseSnapQuoteJsonString(String jsonString) {
        snapQuoteJson = jsonString;
        updateData(snapQuoteJson);
    }

    private void updateData(final String snapQuoteJson) {

        try {
            // Posts the rendering to the UI thread, where runOnUiThread runs it at once if the
            // caller is already there. The outer catch covers a detached fragment whose
            // getActivity() is null.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(snapQuoteJson);

                        // The live message uses the keys buys, bid_qty, sells, ask_qty and
                        // total_ask_qty, while the REST snapshot uses buyers, bid_qtys, sellers,
                        // ask_qtys and total_sell_quantity. Each path must keep its own names.
                        JSONArray buyers = object.getJSONArray("buys");
                        JSONArray bidPrice = object.getJSONArray("bid_prices");
                        JSONArray bidQty = object.getJSONArray("bid_qty");
                        JSONArray sellers = object.getJSONArray("sells");
                        JSONArray askPrice = object.getJSONArray("ask_prices");
                        JSONArray askQty = object.getJSONArray("ask_qty");

                        // Each array must hold at least five entries. A shorter array throws at
                        // the first missing index; cells set before that point show the new data,
                        // and later cells keep their old text. Counts and quantities go through
                        // Integer.parseInt, so "007" is shown as "7" and "5.0" throws.
                        tv_buyer1.setText(String.valueOf(Integer.parseInt(buyers.getString(0))));
                        tv_buyer2.setText(String.valueOf(Integer.parseInt(buyers.getString(1))));
                        tv_buyer3.setText(String.valueOf(Integer.parseInt(buyers.getString(2))));
                        tv_buyer4.setText(String.valueOf(Integer.parseInt(buyers.getString(3))));
                        tv_buyer5.setText(String.valueOf(Integer.parseInt(buyers.getString(4))));
                        // Prices are formatted by Utils.round with the current exchange, so
                        // decimal places follow that exchange's rule rather than the raw string.
                        tv_buyer_price_1.setText(Utils.round(Double.parseDouble(bidPrice.getString(0)),Utils.exchange));
                        tv_buyer_price_2.setText(Utils.round(Double.parseDouble(bidPrice.getString(1)),Utils.exchange));
                        tv_buyer_price_3.setText(Utils.round(Double.parseDouble(bidPrice.getString(2)),Utils.exchange));
                        tv_buyer_price_4.setText(Utils.round(Double.parseDouble(bidPrice.getString(3)),Utils.exchange));
                        tv_buyer_price_5.setText(Utils.round(Double.parseDouble(bidPrice.getString(4)),Utils.exchange));
                        tv_buyer_qty1.setText(String.valueOf(Integer.parseInt(bidQty.getString(0))));
                        tv_buyer_qty2.setText(String.valueOf(Integer.parseInt(bidQty.getString(1))));
                        tv_buyer_qty3.setText(String.valueOf(Integer.parseInt(bidQty.getString(2))));
                        tv_buyer_qty4.setText(String.valueOf(Integer.parseInt(bidQty.getString(3))));
                        tv_buyer_qty5.setText(String.valueOf(Integer.parseInt(bidQty.getString(4))));

                        tv_sellers1.setText(String.valueOf(Integer.parseInt(sellers.getString(0))));
                        tv_sellers2.setText(String.valueOf(Integer.parseInt(sellers.getString(1))));
                        tv_sellers3.setText(String.valueOf(Integer.parseInt(sellers.getString(2))));
                        tv_sellers4.setText(String.valueOf(Integer.parseInt(sellers.getString(3))));
                        tv_sellers5.setText(String.valueOf(Integer.parseInt(sellers.getString(4))));

                        tv_sellers_price_1.setText(Utils.round(Double.parseDouble(askPrice.getString(0)),Utils.exchange));
                        tv_sellers_price_2.setText(Utils.round(Double.parseDouble(askPrice.getString(1)),Utils.exchange));
                        tv_sellers_price_3.setText(Utils.round(Double.parseDouble(askPrice.getString(2)),Utils.exchange));
                        tv_sellers_price_4.setText(Utils.round(Double.parseDouble(askPrice.getString(3)),Utils.exchange));
                        tv_sellers_price_5.setText(Utils.round(Double.parseDouble(askPrice.getString(4)),Utils.exchange));
                        tv_sellers_qty_1.setText(String.valueOf(Integer.parseInt(askQty.getString(0))));
                        tv_sellers_qty_2.setText(String.valueOf(Integer.parseInt(askQty.getString(1))));
                        tv_sellers_qty_3.setText(String.valueOf(Integer.parseInt(askQty.getString(2))));
                        tv_sellers_qty_4.setText(String.valueOf(Integer.parseInt(askQty.getString(3))));
                        tv_sellers_qty_5.setText(String.valueOf(Integer.parseInt(askQty.getString(4))));

                        // These totals use the device locale's grouping; for example, 1234567
                        // appears as "1,234,567" under a US locale.
                        tv_tbq.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Double.parseDouble(object.getString("total_buy_qty"))));
                        tv_tsq.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Double.parseDouble(object.getString("total_ask_qty"))));
                        tv_volume.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Double.parseDouble(object.getString("volume"))));
                        Log.e(TAG,Utils.lotSize);
                        tv_atp.setText(Utils.round(Double.parseDouble(object.getString("avg_trade_price")),Utils.exchange));
                        // Traded value is avg_trade_price × volume × boardLotQty, then rounded for
                        // the exchange. For example, atp 250.5, volume 1000 and lot 1 give 250500.
                        tv_value.setText(Utils.round((Double.parseDouble(object.getString("avg_trade_price")) * Double.parseDouble(object.getString("volume"))) * boardLotQty,Utils.exchange));

                        tv_open.setText(Utils.round(Double.parseDouble(object.getString("open")),Utils.exchange));
                        tv_close.setText(Utils.round(Double.parseDouble(object.getString("close")),Utils.exchange));
                        tv_low.setText(Utils.round(Double.parseDouble(object.getString("low")),Utils.exchange));
                        tv_high.setText(Utils.round(Double.parseDouble(object.getString("high")),Utils.exchange));
                    } catch (Exception e) {
                        Log.e(TAG + "exc", "+" + e);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    private void getMarketData() {

        try {
            ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);

            String token = null, exchange = null, code = null;
            // The token comes from WatchListFragment.prefs1 unless that lookup returns null, in
            // which case this fragment's prefs are used. Both branches take the exchange and code
            // from Utils.
            if (WatchListFragment.prefs1.getString("auth_token", "") == null) {
                token = prefs.getString("auth_token", "");
                exchange = Utils.exchange;
                code = Utils.code;
            } else {
                token = WatchListFragment.prefs1.getString("auth_token", "");
                exchange = Utils.exchange;
                code = Utils.code;
            }
            // The "snapquote" argument selects the snapshot form of the market-data endpoint for
            // this one instrument.
            Call<JsonNode> marketqRes = apiInterface.getMarketData("application/json", token, exchange, code, "snapquote");
            marketqRes.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                    Log.e(TAG, "" + response);
                    if (response.code() == 200) {

                        try {
                            JSONObject object = new JSONObject(response.body().toString());
                            if (object.has("status") && object.getString("status").equalsIgnoreCase("success")) {
                                JSONObject obj = object.getJSONObject("data");
                                JSONArray buyers = obj.getJSONArray("buyers");
                                JSONArray bidPrice = obj.getJSONArray("bid_prices");
                                JSONArray bidQty = obj.getJSONArray("bid_qtys");
                                JSONArray sellers = obj.getJSONArray("sellers");
                                JSONArray askPrice = obj.getJSONArray("ask_prices");
                                JSONArray askQty = obj.getJSONArray("ask_qtys");

                                // Total quantities are parsed as int and grouped with Locale.US
                                // regardless of the device locale. A decimal value throws, and the
                                // catch below skips the rest of the rendering.
                                tv_tsq.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(obj.getString("total_sell_quantity"))));
                                tv_tbq.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(obj.getString("total_buy_quantity"))));

                                // Unlike the live path, OHLC, average price, volume and the depth
                                // prices here are shown as the server's raw strings with no
                                // rounding or grouping. The value cell is not filled by this path.
                                tv_open.setText(obj.getString("open"));
                                tv_high.setText(obj.getString("high"));
                                tv_low.setText(obj.getString("low"));
                                tv_close.setText(obj.getString("close"));
                                tv_atp.setText(obj.getString("average_trade_price"));
                                tv_volume.setText(obj.getString("volume"));

                                // Same five-entry rule as the live path: a short array stops the
                                // rendering at the first missing index.
                                tv_buyer1.setText(String.valueOf(Integer.parseInt(buyers.getString(0))));
                                tv_buyer2.setText(String.valueOf(Integer.parseInt(buyers.getString(1))));
                                tv_buyer3.setText(String.valueOf(Integer.parseInt(buyers.getString(2))));
                                tv_buyer4.setText(String.valueOf(Integer.parseInt(buyers.getString(3))));
                                tv_buyer5.setText(String.valueOf(Integer.parseInt(buyers.getString(4))));
                                tv_buyer_price_1.setText(bidPrice.getString(0));
                                tv_buyer_price_2.setText(bidPrice.getString(1));
                                tv_buyer_price_3.setText(bidPrice.getString(2));
                                tv_buyer_price_4.setText(bidPrice.getString(3));
                                tv_buyer_price_5.setText(bidPrice.getString(4));
                                tv_buyer_qty1.setText(String.valueOf(Integer.parseInt(bidQty.getString(0))));
                                tv_buyer_qty2.setText(String.valueOf(Integer.parseInt(bidQty.getString(1))));
                                tv_buyer_qty3.setText(String.valueOf(Integer.parseInt(bidQty.getString(2))));
                                tv_buyer_qty4.setText(String.valueOf(Integer.parseInt(bidQty.getString(3))));
                                tv_buyer_qty5.setText(String.valueOf(Integer.parseInt(bidQty.getString(4))));

                                tv_sellers1.setText(String.valueOf(Integer.parseInt(sellers.getString(0))));
                                tv_sellers2.setText(String.valueOf(Integer.parseInt(sellers.getString(1))));
                                tv_sellers3.setText(String.valueOf(Integer.parseInt(sellers.getString(2))));
                                tv_sellers4.setText(String.valueOf(Integer.parseInt(sellers.getString(3))));
                                tv_sellers5.setText(String.valueOf(Integer.parseInt(sellers.getString(4))));
                                tv_sellers_price_1.setText(askPrice.getString(0));
                                tv_sellers_price_2.setText(askPrice.getString(1));
                                tv_sellers_price_3.setText(askPrice.getString(2));
                                tv_sellers_price_4.setText(askPrice.getString(3));
                                tv_sellers_price_5.setText(askPrice.getString(4));
                                tv_sellers_qty_1.setText(String.valueOf(Integer.parseInt(askQty.getString(0))));
                                tv_sellers_qty_2.setText(String.valueOf(Integer.parseInt(askQty.getString(1))));
                                tv_sellers_qty_3.setText(String.valueOf(Integer.parseInt(askQty.getString(2))));
                                tv_sellers_qty_4.setText(String.valueOf(Integer.parseInt(askQty.getString(3))));
                                tv_sellers_qty_5.setText(String.valueOf(Integer.parseInt(askQty.getString(4))));
                            }

                        } catch (Exception e) {
                            Log.e(TAG, String.valueOf(e));
                        }
                    } else {
                        int statusCode = response.code();
                        try {
                            // The 401 handling matches getScriptInfo, except that it clears
                            // through the stored editor with a synchronous commit. It also starts
                            // the login screen with FLAG_ACTIVITY_CLEAR_TOP and an "EXIT" extra.
                            if (statusCode == 401) {
                                editor.clear();
                                editor.commit();
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                                System.gc();
                                Utils.deleteStaticValues();
                                Intent loginIntent = new Intent(getActivity(), LoginKtActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                loginIntent.putExtra("EXIT", true);
                                startActivity(loginIntent);
                                getActivity().finish();

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception ex){

                        }
                    }
                }

                // A failed request leaves the views as they were, with nothing shown to the user.
                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {

                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Each call builds a new receiver and overwrites the field, so onPause and onDestroyView
     * unregister only the most recently registered instance.
     */
    private void reciverMethod() {
        snapQuoteBroadcastReceiver = new SnapQuoteBroadcastReceiver();
        IntentFilter intentFilter1 = new IntentFilter("in.bririlix.ray.ray_mobile.services.SocketService.UPDATE");
        intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app, such as
        // those from the socket service.
        getActivity().registerReceiver(snapQuoteBroadcastReceiver, intentFilter1,
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Filters live updates down to the instrument this screen shows and hands matching payloads to
     * parseSnapQuoteJsonString.
     */
    private class SnapQuoteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag defaults to false, and such a message is ignored.
            Boolean update = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            String snapQuoteMessage = intent.getStringExtra(EXTRA_KEY_UPDATE1);
            String openedSnapQuoteCode = intent.getStringExtra(EXTRA_KEY_UPDATE2);
            // The incoming code is compared, ignoring case, with the "code" extra the host
            // activity was started with. Messages for any other instrument are dropped even when
            // update is true.
            if (openedSnapQuoteCode.equalsIgnoreCase(getActivity().getIntent().getStringExtra("code"))) {
                if (update) {
                    try {
                        parseSnapQuoteJsonString(snapQuoteMessage);
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    private void checkConnection() {

        // Asks the current connectivity state once; it is used at start-up and by the RETRY
        // action.
        boolean isConnected = NetworkChangeReceiver.isConnected();

        showSnack(isConnected);
    }

    /**
     * Chooses the message by connectivity, then picks the style by comparing that message with the
     * no_internet string. A match gives an indefinite red bar with RETRY; anything else gives a
     * short green bar.
     */
    private void showSnack(boolean isConnected) {

        try {
            String message;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }
            View sbView = null;
            // Setting the flag here is what later lets the green "back online" bar show. For
            // example, going offline sets the flag and shows the red bar; reconnecting then shows
            // the green bar because the flag is still true.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.scroll_view),
                                message,
                                Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY checks again. If still offline it rebuilds the red bar; if online
                        // it reloads only the market snapshot, so boardLotQty keeps its current
                        // value.
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        } else {
                            getMarketData();
                        }
                    }
                });
                // Changing action button text color
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                // The green bar is built on every connected event but, because of the check below,
                // only appears after an offline bar has set the flag.
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.scroll_view),
                                message,
                                Snackbar.LENGTH_SHORT);

                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            // The message text is forced to white on both the red and green backgrounds.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            // While the flag is false (it is reset on a connected start in onActivityCreated), no
            // bar is shown, so a connected event with no earlier offline bar stays silent. Only
            // NullPointerException is caught around this method, for example from a null
            // getActivity() after detach.
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (NullPointerException e) {

        }
    }
}
