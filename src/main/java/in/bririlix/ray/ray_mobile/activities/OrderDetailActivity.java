/*
 * Displays one trading order whose fields arrive as Intent extras, and lets the user cancel it,
 * exit it, or open a modify screen for it. onStart binds the views and applies fonts and theme
 * colours, then fills the fields from the extras and copies the instrument's exchange, symbol, lot
 * size and token into static fields on Utils. The cancel button picks a request by product: CO and
 * BO orders are exited, first fetching pending orders when no leg indicator was passed in. AMO
 * orders, whose status contains "after market order", use their own cancel call, and any other
 * order gets a normal cancel. Every request swaps the screen to a progress view through
 * beforeCancel; success shows a tick and then finishes, a failure restores the detail view through
 * afterUnSuccess, and HTTP 401 clears the stored session and opens the login screen.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.fragments.WatchListFragment;
import in.bririlix.ray.ray_mobile.model.OrderItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeReceiverListener {

    /**
     * Request code for the modify screen; onActivityResult only reacts when the returned
     * requestCode equals this value.
     */
    private static final int RESULT_CODE =11;
    private TextView tv_exchange=null,tv_disclosed_qty=null,tv_placed_by=null,tv_transaction_type=null, tv_symbol=null, tv_price=null, tv_avg_price=null, tv_trigger_price=null, tv_filled_qty=null, tv_product=null, tv_order_type=null, tv_order_id=null, tv_exchange_order_id=null, tv_order_time=null, tv_status=null, tv_reason=null;
    private Button button_modify=null, button_cancel=null;
    private SharedPreferences prefs1=null;
    private final String TAG =OrderDetailActivity.class.getSimpleName();
    private SharedPreferences.Editor editor=null;
    private RelativeLayout top_layout=null, main_layout=null;
    private ScrollView rl_background =null;
    private ProgressBar progressBar =null;
    private ImageView iv_tick =null;
    private TextView order_text =null, order_text_result =null;
    private ViewStub viewStub =null;
    private TextView title_price=null, title_avg_price=null, title_trigger_price=null, title_filled_qty=null, title_product=null, title_order_type=null, title_order_id=null, title_exchange_order_id=null, title_order_time=null, title_status=null, title_reason=null,title_disclosed_qty=null,title_placed_by=null;
    private TextView tv_modify =null, tv_cancel =null;

    private ArrayList<OrderItem> ordersArrayListPending = new ArrayList<>();
    /**
     * Starts as the intent's leg indicator in every onStart, may be replaced by
     * JsonOrdersDeSerializationPending, and is sent with both exit requests.
     */
    private String leg_order_indicator="";
    /**
     * Holds the last bar built by showSnack and stays null until one is built, which is why the
     * dismiss call in onClick sits inside a try.
     */
    private Snackbar snackbar=null;
    private View  view_top_line=null;
    private Typeface typeFace,typeFaceTitle;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so the delayed finish runs on the UI thread.
     */
    private final Handler waitHandler = new Handler();
    /**
     * Posted by onCancel to close the screen shortly after a successful request.
     */
    private final Runnable waitRunnable = new Runnable(){
        @Override
        public void run() {

            afterCancelOrExit();
            // Drops any other queued copies of this runnable, so a second post cannot call finish
            // again later.
            waitHandler.removeCallbacks(waitRunnable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Inflating the stub once here lets beforeCancel and afterUnSuccess hide and show the
        // detail block later; after inflation, ViewStub.setVisibility is passed on to the inflated
        // layout.
        viewStub =  findViewById(R.id.stub_import);
        viewStub.inflate();

        // A font that fails to load is ignored and its field stays null, so appFont still runs but
        // gives those views no custom font.
        try{
            typeFaceTitle = Typeface.createFromAsset(getAssets(),  "Lato-Regular.ttf");
            typeFace = Typeface.createFromAsset(getAssets(),  "Lato-Light.ttf");
        }catch (Exception e){

        }
        // Registers this screen so that connectivity changes reach onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not only on create, so returning to the screen rebinds views,
        // refills fields and resets leg_order_indicator from the intent.
        Decalaration();
        leg_order_indicator = getIntent().getStringExtra("leg_order_indicator");
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs1.edit();
        intentGetData();
    }

    /**
     * Binds every view, relabels cancel for bracket products, hides the action bar for orders that
     * are not pending, shows the rejection row when a status exists, and applies dark-theme
     * colours.
     */
    private void Decalaration() {

        progressBar =  findViewById(R.id.progress_bar);
        iv_tick =  findViewById(R.id.iv_tick);
        order_text =  findViewById(R.id.order_text);
        order_text_result =  findViewById(R.id.order_text_result);
        tv_modify =  findViewById(R.id.tv_modify);
        tv_cancel =  findViewById(R.id.tv_cancel);
        tv_exchange =  findViewById(R.id.tv_exchange);
        tv_symbol =  findViewById(R.id.tv_symbol);
        tv_transaction_type =  findViewById(R.id.tv_transaction_type);
        tv_price =  findViewById(R.id.tv_price);
        tv_avg_price =  findViewById(R.id.tv_avg_price);
        tv_trigger_price =  findViewById(R.id.tv_trigger_price);
        tv_filled_qty =  findViewById(R.id.tv_filled_qty);
        tv_product =  findViewById(R.id.tv_product);
        tv_order_type =  findViewById(R.id.tv_order_type);
        tv_order_id =  findViewById(R.id.tv_order_id);
        tv_exchange_order_id =  findViewById(R.id.tv_exchange_order_id);
        tv_order_time =  findViewById(R.id.tv_order_time);
        tv_status =  findViewById(R.id.tv_status);
        tv_reason =  findViewById(R.id.tv_reason);
        tv_disclosed_qty =  findViewById(R.id.tv_disclosed_qty);
        tv_placed_by =  findViewById(R.id.tv_placed_by);
        ImageView iv_cross =  findViewById(R.id.iv_cross);
        top_layout =  findViewById(R.id.top_layout);
        main_layout =  findViewById(R.id.main_layout);
        rl_background =  findViewById(R.id.rl_background);

        // The product extra must be present; a null here throws before any other view is set up.
        if(getIntent().getStringExtra("product").equalsIgnoreCase("CO") || getIntent().getStringExtra("product").equalsIgnoreCase("BO")){
            tv_cancel.setText("EXIT");
        }
        title_price =  findViewById(R.id.title_price);
        title_avg_price =  findViewById(R.id.title_avg_price);
        title_trigger_price =  findViewById(R.id.title_trigger_price);
        title_filled_qty =  findViewById(R.id.title_filled_qty);
        title_product =  findViewById(R.id.title_product);
        title_order_type =  findViewById(R.id.title_order_type);
        title_order_id =  findViewById(R.id.title_order_id);
        title_exchange_order_id =  findViewById(R.id.title_ex_id);
        title_order_time =  findViewById(R.id.title_order_time);
        title_status =  findViewById(R.id.title_status);
        title_reason =  findViewById(R.id.title_rejection_reason);
        title_disclosed_qty =  findViewById(R.id.title_disclosed_qty);
        title_placed_by =  findViewById(R.id.title_placed_by);

        view_top_line = findViewById(R.id.view_top_line);

        LinearLayout bottom_bar = findViewById(R.id.bottom_bar);

        // Must run after all the findViewById calls above, because appFont touches both the value
        // and the title views.
        appFont();

        iv_cross.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_modify.setOnClickListener(this);

        // Modify and cancel only make sense for pending orders, so any other orderstate hides the
        // bar; the orderstate extra has to be non-null.
        if(!getIntent().getStringExtra("orderstate").equalsIgnoreCase("pending_orders")){
            bottom_bar.setVisibility(View.GONE);
        }

        // Any non-null status, even an empty one, shows the rejection-reason row.
        if(getIntent().getStringExtra("status")!=null){
            title_reason.setVisibility(View.VISIBLE);
            tv_reason.setVisibility(View.VISIBLE);
        }

        // The theme lives in its own "theme" prefs file. A missing value reads as "", which
        // matches neither case and leaves the layout colours untouched, just like "light".
        SharedPreferences share = getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);

        switch (share.getString("theme","")){
            case "dark" :
                view_top_line.setVisibility(View.VISIBLE);
                rl_background.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.colorPrimaryDarkBG));
                top_layout.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.colorPrimaryDark));
                tv_price.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_avg_price.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_trigger_price.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_filled_qty.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_product.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_order_type.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_order_id.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_exchange_order_id.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_order_time.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_status.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_reason.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_disclosed_qty.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                tv_placed_by.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.light_smoke));
                break;
            case "light" :
                break;
        }

    }
    /**
     * Gives headings, the symbol, the side, the exchange and both buttons the regular font, and
     * gives the value fields the light font; any failure is swallowed so the screen still shows.
     */
    private void appFont() {
        try {
            tv_symbol.setTypeface(typeFaceTitle);
            tv_transaction_type.setTypeface(typeFaceTitle);

            tv_price.setTypeface(typeFace);
            tv_avg_price.setTypeface(typeFace);
            tv_trigger_price.setTypeface(typeFace);
            tv_filled_qty.setTypeface(typeFace);
            tv_product.setTypeface(typeFace);
            tv_order_type.setTypeface(typeFace);
            tv_order_id.setTypeface(typeFace);
            tv_exchange_order_id.setTypeface(typeFace);
            tv_order_time.setTypeface(typeFace);
            tv_status.setTypeface(typeFace);
            tv_reason.setTypeface(typeFace);
            tv_disclosed_qty.setTypeface(typeFace);
            tv_placed_by.setTypeface(typeFace);
            title_placed_by.setTypeface(typeFaceTitle);
            title_disclosed_qty.setTypeface(typeFaceTitle);

            title_price.setTypeface(typeFaceTitle);
            title_avg_price.setTypeface(typeFaceTitle);
            title_trigger_price.setTypeface(typeFaceTitle);
            title_filled_qty.setTypeface(typeFaceTitle);
            title_product.setTypeface(typeFaceTitle);
            title_order_type.setTypeface(typeFaceTitle);
            title_order_id.setTypeface(typeFaceTitle);
            title_exchange_order_id.setTypeface(typeFaceTitle);
            title_order_time.setTypeface(typeFaceTitle);
            title_status.setTypeface(typeFaceTitle);
            title_reason.setTypeface(typeFaceTitle);

            tv_exchange.setTypeface(typeFaceTitle);
            tv_cancel.setTypeface(typeFaceTitle);
            tv_modify.setTypeface(typeFaceTitle);
        }catch (Exception e){

        }
    }

    /**
     * Copies the order extras into the views and also sets the top colours through colorChangeBar.
     */
    private void intentGetData() {
        tv_symbol.setText(getIntent().getStringExtra("trading_symbol"));
        tv_transaction_type.setText(getIntent().getStringExtra("transaction_type"));
        colorChangeBar(getIntent().getStringExtra("transaction_type"));
        tv_price.setText(getIntent().getStringExtra("price"));
        tv_avg_price.setText(getIntent().getStringExtra("average_price"));
        tv_trigger_price.setText(getIntent().getStringExtra("trigger_price"));
        tv_filled_qty.setText(getIntent().getStringExtra("filled_quantity"));
        tv_order_type.setText(getIntent().getStringExtra("order_type"));
        tv_order_id.setText(getIntent().getStringExtra("oms_order_id"));
        tv_exchange_order_id.setText(getIntent().getStringExtra("exchange_order_id"));
        // The order-entry time written here is overwritten two steps below by the exchange time,
        // and the heading is renamed to match, so only the exchange time is shown. A missing long
        // extra falls back to 1.
        tv_order_time.setText(Utils.TimeConverter(getIntent().getLongExtra("order_entry_time",1)));
        title_order_time.setText("Exchange Time");
        tv_order_time.setText(Utils.TimeConverter(getIntent().getLongExtra("exchange_time",1)));
        tv_status.setText(getIntent().getStringExtra("status"));
        tv_reason.setText(getIntent().getStringExtra("rejection_reason"));
        // Joins product and validity with a slash; if product is P and validity is V the view
        // reads "P/V", and a missing validity shows "P/null".
        tv_product.setText(getIntent().getStringExtra("product") + "/" + getIntent().getStringExtra("validity"));
        tv_disclosed_qty.setText(getIntent().getStringExtra("disclosed_quantity"));
        tv_placed_by.setText(getIntent().getStringExtra("login_id"));
        // A missing exchange extra would show "(null)".
        tv_exchange.setText("(" + getIntent().getStringExtra("exchange") + ")");

        // Publishes the current instrument through static Utils fields for other code to read.
        // These are overwritten on every onStart, and a missing instrument_token becomes the
        // string "0".
        Utils.exchange = getIntent().getStringExtra("exchange");
        Utils.symbol =  getIntent().getStringExtra("trading_symbol");
        Utils.lotSize = getIntent().getStringExtra("lotSize");
        Utils.code  = String.valueOf(getIntent().getLongExtra("instrument_token",0));

    }

    /**
     * BUY in any letter case gives green and every other value gives red. The dark theme colours
     * only the thin top line, while the light theme colours the whole top layout; the modify
     * button is coloured in both. A null transaction type throws here.
     */
    private void colorChangeBar(String transation) {
        SharedPreferences share = getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);

        switch (share.getString("theme","")){
            case "dark" :
                if (transation.equalsIgnoreCase("BUY")) {
                    view_top_line.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.textColorGreen));
                    tv_modify.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.textColorGreen));
                } else {
                    view_top_line.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.red));
                    tv_modify.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.red));
                }
                break;
            case "light" :
                if (transation.equalsIgnoreCase("BUY")) {
                    top_layout.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.textColorGreen));
                    tv_modify.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.textColorGreen));
                } else {
                    top_layout.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.red));
                    tv_modify.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.red));
                }
                break;
        }

    }

    /**
     * Closes without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_cross:
                finish();
                break;

            case R.id.tv_cancel:
                // Requests go out only while connected; otherwise checkConnection builds the
                // no-internet snackbar instead.
                if (NetworkChangeReceiver.isConnected()) {
                    try{
                        // Resets the offline flag and removes any bar still showing; if snackbar
                        // is still null the exception is swallowed.
                        Utils.isNotConnectedShown=false;
                        snackbar.dismiss();
                    }catch (Exception e){

                    }

                    // A CO or BO order with no leg indicator in the intent first fetches pending
                    // orders to look it up; with one it exits directly. Other products branch on
                    // status, which must be non-null at this point.
                    if(getIntent().getStringExtra("product").equalsIgnoreCase("CO")){
                        if(TextUtils.isEmpty(getIntent().getStringExtra("leg_order_indicator"))){
                            getOrderDetails("CO");
                        }else{
                            exitCoOrder();
                        }
                    }else if(getIntent().getStringExtra("product").equalsIgnoreCase("BO")){
                        if(TextUtils.isEmpty(getIntent().getStringExtra("leg_order_indicator"))){
                            getOrderDetails("BO");
                        }else{
                            exitBoOrder();
                        }
                    } else if (getIntent().getStringExtra("status").contains("after market order")) {
                        cancelOrderAMO();
                    }else{
                        cancelOrder();
                    }
                } else {
                    checkConnection();
                }
                break;

            case R.id.tv_modify:
                    // Forwards the order's own values so the trade screen opens prefilled, with
                    // empty price and change strings; the returned result is handled in
                    // onActivityResult.
                    startActivityForResult(new Intent(OrderDetailActivity.this, BuySellActivity.class)
                            .putExtra("key", getIntent().getStringExtra("transaction_type"))
                            .putExtra("strltp","")
                            .putExtra("strpchange","")
                            .putExtra("oms_order_id",getIntent().getStringExtra("oms_order_id"))
                            .putExtra("product",getIntent().getStringExtra("product"))
                            .putExtra("instrument_token",getIntent().getLongExtra("instrument_token",0))
                            .putExtra("validity",getIntent().getStringExtra("validity"))
                            .putExtra("order_type",getIntent().getStringExtra("order_type"))
                            .putExtra("disclosed_quantity",getIntent().getStringExtra("disclosed_quantity"))
                            .putExtra("status",getIntent().getStringExtra("status"))
                            .putExtra("price",getIntent().getStringExtra("price"))
                            .putExtra("orderStatus",getIntent().getStringExtra("orderStatus"))
                            .putExtra("nest_request_id",getIntent().getStringExtra("nest_request_id"))
                            .putExtra("trigger_price",getIntent().getStringExtra("trigger_price"))
                            .putExtra("exchange",getIntent().getStringExtra("exchange"))
                            .putExtra("qty",getIntent().getStringExtra("qty")),RESULT_CODE);
                break;
        }
    }


    // Loads the pending orders to find the leg order indicator before exiting a CO/BO order
    private void getOrderDetails(String productType) {
        // Any exception while building or sending the request is swallowed, which leaves the
        // screen unchanged.
        try{
            ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
            // The token comes from WatchListFragment's static prefs, which must already exist;
            // this activity's own prefs are used only when that lookup yields null.
            Call<JsonNode> call = apiService.getOrderDetails("application/json", (WatchListFragment.prefs1.getString("auth_token", "") == null ? prefs1 : WatchListFragment.prefs1).getString("auth_token", ""));
            // Shows the progress view before the request is queued, so the view is up before any
            // callback can arrive.
            beforeCancel("Exiting Order...");
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {

                    Log.e(TAG, response + "");
                    // Only a 200 reply whose status is "success" and whose pending_orders array is
                    // non-empty continues to the exit step. A missing status, another status, an
                    // empty array or a parse error all end in afterUnSuccess.
                    if (response.code() == 200) {
                        try {
                            // Clears the shared pending-order list in Utils before parsing.
                            Utils.ordersArrayListPending.clear();
                            // Turns the Jackson JsonNode back into JSON text so org.json can parse
                            // it.
                            String resp = response.body().toString();

                            JSONObject jniObj = new JSONObject(resp);
                            if (jniObj.has("status")) {
                                if (jniObj.getString("status").equalsIgnoreCase("success")) {

                                    JSONObject dataObj = jniObj.getJSONObject("data");

                                    JSONArray jsonordersArrayListPending = dataObj.getJSONArray("pending_orders");
                                    if (jsonordersArrayListPending.length() > 0) {
                                        JsonOrdersDeSerializationPending(jsonordersArrayListPending,productType);
                                        return;
                                    }
                                }
                            }

                        } catch (Exception e) {

                        }
                        afterUnSuccess();
                    } else {
                        try {
                            // HTTP 401 does the same logout as afterSessionExpired but with apply
                            // instead of commit. Any other code restores the detail view.
                            if (response.code() == 401) {
                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.clear();
                                editor.apply();

                                try {
                                    Toast.makeText(OrderDetailActivity.this, getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                                Utils.deleteStaticValues();
                                Intent intent = new Intent(OrderDetailActivity.this, LoginKtActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                afterUnSuccess();
                            }
                        } catch (Exception e) {

                        }
                    }

                }

                @Override
                public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                    afterUnSuccess();
                }

            });
        }catch (Exception e){

        }

    }
    /**
     * Walks the pending orders and copies the leg indicator from the entry whose oms_order_id
     * matches the intent's, ignoring letter case. For example, with the intent's id "A2" and
     * entries A1 and A2 carrying legs "x" and "y", the field becomes "y". Entries missing a key
     * are skipped. If nothing matches, the field keeps the value it got in onStart.
     */
    private void JsonOrdersDeSerializationPending(JSONArray jsonordersArrayListPending, String productType) {

        try{
            for (int i = 0; i < jsonordersArrayListPending.length(); i++) {
                try{
                    JSONObject pendingOrder = jsonordersArrayListPending.getJSONObject(i);

                    if(pendingOrder.getString("oms_order_id").equalsIgnoreCase(getIntent().getStringExtra("oms_order_id"))){
                        leg_order_indicator =  pendingOrder.getString("leg_order_indicator");
                    }

                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }

        // Checks the intent extra and not the field, so this path, reached only when the extra was
        // empty, always goes on to the exit call for the product.
        if(TextUtils.isEmpty(getIntent().getStringExtra("leg_order_indicator"))){
            if(productType.equalsIgnoreCase("CO")){
                exitCoOrder();
            }else if(productType.equalsIgnoreCase("BO")){
                exitBoOrder();
            }
        }
    }

    /**
     * Finishes only when all three hold: result OK, the request code is RESULT_CODE, and the "key"
     * extra equals "order_done" in any letter case. data must be non-null whenever the result is
     * OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == RESULT_CODE && data.hasExtra("key")) {
            if (data.getExtras().getString("key")
                    .equalsIgnoreCase("order_done")) {
                finish();
            }
        }
    }

    /**
     * Sends the order id and leg indicator. On a 200 reply, a status of "error" restores the view
     * and any other status runs onCancel. A body with no status key runs neither, so the progress
     * view stays.
     */
    private void exitCoOrder() {
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiService.exitCoOrder("application/json",
                prefs1.getString("auth_token", ""),
                getIntent().getStringExtra("oms_order_id"),leg_order_indicator );
        beforeCancel("Exiting Order...");
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    try {
                        JSONObject jniObj = new JSONObject(response.body().toString());
                        if (jniObj.has("status")) {
                            if(jniObj.getString("status").equalsIgnoreCase("error")){
                                afterUnSuccess();
                            }else {
                                onCancel();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "");
                    }
                } else if (response.code() == 401) {
                    afterSessionExpired();
                } else {
                    afterUnSuccess();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                afterUnSuccess();
            }
        });
    }

    /**
     * Same flow as exitCoOrder, but the request also carries the intent's orderStatus extra.
     */
    private void exitBoOrder() {
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiService.exitBoOrder("application/json",
                prefs1.getString("auth_token", ""),
                getIntent().getStringExtra("oms_order_id"),leg_order_indicator,getIntent().getStringExtra("orderStatus"));
        beforeCancel("Exiting Order...");
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    try {
                        JSONObject jniObj = new JSONObject(response.body().toString());
                        if (jniObj.has("status")) {
                            if(jniObj.getString("status").equalsIgnoreCase("error")){
                                afterUnSuccess();
                            }else {
                                onCancel();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "");
                    }
                } else if (response.code() == 401) {
                    afterSessionExpired();
                } else {
                    afterUnSuccess();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                afterUnSuccess();
            }
        });
    }

    /**
     * On success it finishes right away through afterCancelOrExit and still runs onCancel, which
     * posts a second, delayed close.
     */
    private void cancelOrder() {

        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiService.cancelOrder("application/json",
                prefs1.getString("auth_token", ""),
                getIntent().getStringExtra("oms_order_id"),getIntent().getStringExtra("orderStatus"));
        beforeCancel("Cancelling Order...");
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    try {
                        JSONObject jniObj = new JSONObject(response.body().toString());
                        if (jniObj.has("status")) {

                            if(jniObj.getString("status").equalsIgnoreCase("error")){
                                afterUnSuccess();
                            }else {
                                afterCancelOrExit();
                                onCancel();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "");
                    }
                } else if (response.code() == 401) {
                    afterSessionExpired();
                } else {
                    afterUnSuccess();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                afterUnSuccess();
            }
        });
    }

    /**
     * Same reply handling as the exit calls, sent to the after-market cancel endpoint with the
     * order id and orderStatus.
     */
    private void cancelOrderAMO() {
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiService.cancelOrderAMO("application/json",
                prefs1.getString("auth_token", ""),
                getIntent().getStringExtra("oms_order_id"),getIntent().getStringExtra("orderStatus"));
        beforeCancel("Cancelling Order...");
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    try {
                        JSONObject jniObj = new JSONObject(response.body().toString());
                        if (jniObj.has("status")) {

                            if(jniObj.getString("status").equalsIgnoreCase("error")){
                                afterUnSuccess();
                            }else {
                                onCancel();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "");
                    }
                } else if (response.code() == 401) {
                    afterSessionExpired();
                } else {
                    afterUnSuccess();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                afterUnSuccess();
            }
        });
    }

    /**
     * Wipes the default prefs that were opened in onStart, using a synchronous commit so the data
     * is gone before the login screen starts. It then clears the Utils statics and replaces this
     * screen with login.
     */
    private void afterSessionExpired() {
        editor.clear();
        editor.commit();
        Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
        System.gc();
        Utils.deleteStaticValues();
        startActivity(new Intent(OrderDetailActivity.this, LoginKtActivity.class));
        finish();
    }

    /**
     * Shared by cancelOrder and waitRunnable, so both paths end the screen the same way.
     */
    private void afterCancelOrExit() {
        finish();
    }

    /**
     * Replaces the spinner with a tick and the "Request Sent.." text, then closes after 500 ms so
     * the user can see the result.
     */
    private void onCancel() {
        progressBar.setVisibility(View.GONE);
        iv_tick.setVisibility(View.VISIBLE);
        order_text_result.setVisibility(View.VISIBLE);
        order_text.setVisibility(View.GONE);
        order_text_result.setText("Request Sent..");

        waitHandler.postDelayed(waitRunnable, 500);
    }

    /**
     * Hides the details and the top bar, then shows the spinner with the given message over a
     * background coloured by side: green for BUY and red for anything else. A null transaction
     * type throws here.
     */
    private void beforeCancel(String orderDetail) {
        order_text_result.setVisibility(View.GONE);
        viewStub.setVisibility(View.GONE);
        top_layout.setVisibility(View.GONE);
        order_text.setText(orderDetail);
        progressBar.setVisibility(View.VISIBLE);
        if (getIntent().getStringExtra("transaction_type").equalsIgnoreCase("BUY")) {
            main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));
        } else {
            main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        }

    }

    /**
     * Undoes beforeCancel and any tick, brings back the details and top bar on a white background,
     * and shows a toast. Every failed request and error reply ends here.
     */
    private void afterUnSuccess() {
        progressBar.setVisibility(View.GONE);
        order_text_result.setVisibility(View.GONE);
        order_text.setText("");
        viewStub.setVisibility(View.VISIBLE);
        iv_tick.setVisibility(View.GONE);
        top_layout.setVisibility(View.VISIBLE);

        main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called with each connectivity change through the listener registered in onCreate.
        showSnack(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Builds a red, indefinite bar with RETRY when offline, or a short green bar when online.
     * Either one shows only while Utils.isNotConnectedShown is true. For example, going offline
     * sets the flag and shows red; coming back online builds green, and since the flag is still
     * true it shows. If the flag was never set, the online bar is never shown.
     */
    private void showSnack(boolean isConnected) {
        String message;

        try{
            if (isConnected) {
                message = getResources().getString(R.string.internet);
            } else {
                message = getResources().getString(R.string.no_internet);
            }

            View sbView;
            // Chooses the style by comparing the message text, which stands for the isConnected
            // value chosen just above.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown=true;

                snackbar = Snackbar
                        .make(OrderDetailActivity.this.findViewById(R.id.main_layout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();

                sbView.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.red));

                // Tapping the action dismisses the bar. If still offline, RETRY builds and shows a
                // fresh red bar; once back online it does nothing more.
                snackbar .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!NetworkChangeReceiver.isConnected()){
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.white));
            }else {
                snackbar = Snackbar
                        .make(OrderDetailActivity.this.findViewById(R.id.main_layout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();

                sbView.setBackgroundColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.textColorGreen));
            }

            // snackbar_text is the Material library's id for the message view inside the snackbar.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            // This flag is the only gate on showing. It is set whenever an offline bar is built
            // and cleared only by the cancel button.
            if(Utils.isNotConnectedShown) {
                snackbar.show();
            }

        }catch (Exception e){

        }

    }

}
