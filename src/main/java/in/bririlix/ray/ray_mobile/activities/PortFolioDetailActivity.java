/*
 * Shows the details of one holding, passed in as Intent extras, and keeps its profit and loss
 * figures current from a socket price feed. onCreate inflates the stub layout and calls
 * declaration, which binds views, applies fonts and the dark theme, then calls UiUpdate to fill
 * the screen from the extras. pandlMethodForMtm and pandlMethodForPNL compute profit and loss
 * against the mark-to-market price and the buy average. While resumed, the activity registers a
 * receiver and broadcasts a subscribe request for the instrument, and onPause sends the matching
 * unsubscribe. The add and square-off controls open BuySellActivity for a result, and a completed
 * order makes this screen return "holdings_done" to its caller and close.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.fragments.HoldingPortfolioFragment;
import in.bririlix.ray.ray_mobile.model.HoldingItem;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;

public class PortFolioDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for both BuySellActivity launches; onActivityResult only reacts to replies
     * carrying this code.
     */
    private static final int RESULT_CODE = 11;
    private final String TAG = PortFolioDetailActivity.class.getSimpleName();
    /**
     * Action of the subscribe and unsubscribe broadcast, also sent as the "type" extra when the
     * socket service is started. The three key constants below carry the on/off flag, the exchange
     * code and the instrument token.
     */
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activities.PortfolioDetailActivity";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    public static final String EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2";

    private ImageView iv_arrow = null, iv_arrow_mtm = null;

    private TextView tv_symbol = null, tv_pchange = null, tv_pchange_mtm = null, tv_avg_price = null, tv_prev_close = null, tv_qty = null, tv_mtm = null,
            tv_current_value = null, tv_ltp = null, tv_type = null, tv_type_mtm = null, tv_pl = null, tv_pl_mtm = null, tv_exchange = null,tv_symbol1 = null,
            tv_t1_qty =null,tv_t2_qty =null,tv_collateral_qty =null, tv_square_off = null,button_snapquote = null,
            button_add = null,button_squareoff = null;

    /**
     * A new instance is created on every onResume by reciverMethod, and onPause unregisters it.
     */
    private UpdatedSocketBroadcastReciver updatedSocketBroadcastReciver = null;
    private String insertJson = "";
    private TextView tvd_ltp = null;
    private Dialog dialog = null;

    /**
     * Default shared preferences, read for the exchange code (keyed by the upper-cased exchange
     * name) and for the "backoffice_enabled" flag.
     */
    private SharedPreferences prefs1 = null;
    private RelativeLayout ll_background = null, relative_pnl = null;
    private LinearLayout linear_avg_price = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port_folio_detail);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        ViewStub viewStub = findViewById(R.id.stub_import);
        // Views inside a ViewStub's layout can only be found after inflate, so this runs before
        // declaration looks views up.
        viewStub.inflate();
        declaration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the subscribe request goes out, so updates that arrive
        // soon after the request can be delivered.
        reciverMethod();
        // The launching Intent must carry "exchange", because toUpperCase runs outside any try
        // here. A missing preference gives an empty exchange code.
        sendbroadcast(true, prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), ""), getIntent().getStringExtra("instrumentToken"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unsubscribes with the same exchange code and token that onResume used. The catch
            // absorbs failures such as a receiver that is not registered.
            sendbroadcast(false, prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), ""), getIntent().getStringExtra("instrumentToken"));
            unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onPause has normally unregistered the receiver already; unregistering it again
            // throws IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds every view field, sets fonts and click listeners, and applies the dark theme. UiUpdate
     * is called last because it and generalQty write to fields assigned here.
     */
    private void declaration() {
        ImageView imageView = findViewById(R.id.iv_cross);
        iv_arrow  = findViewById(R.id.iv_arrow);
        iv_arrow_mtm  = findViewById(R.id.iv_arrow_mtm);
        tv_symbol  = findViewById(R.id.tv_symbol);
        tv_symbol1  = findViewById(R.id.tv_symbol1);
        tv_pchange  = findViewById(R.id.tv_pchange);
        tv_pchange_mtm  = findViewById(R.id.tv_pchange_mtm);
        tv_avg_price  = findViewById(R.id.tv_avg_price);
        tv_prev_close  = findViewById(R.id.tv_prev_close);
        tv_qty  = findViewById(R.id.tv_qty);
        tv_mtm  = findViewById(R.id.tv_mtm);
        tv_t2_qty  = findViewById(R.id.tv_t2_qty);
        tv_t1_qty  = findViewById(R.id.tv_t1_qty);
        tv_current_value  = findViewById(R.id.tv_current_value);
        tv_collateral_qty  = findViewById(R.id.tv_collateral_qty);
        tv_ltp  = findViewById(R.id.tv_ltp);
        tv_type  = findViewById(R.id.tv_type);
        tv_type_mtm  = findViewById(R.id.tv_type_mtm);
        tv_exchange = findViewById(R.id.tv_exchange);
        tv_pl = findViewById(R.id.tv_pl);
        tv_pl_mtm = findViewById(R.id.tv_pl_mtm);
        ll_background = findViewById(R.id.ll_background);
        relative_pnl = findViewById(R.id.relative_pnl);
        linear_avg_price = findViewById(R.id.linear_avg_price);
        TextView tv_add = findViewById(R.id.tv_add);
        tv_square_off = findViewById(R.id.tv_square_off);
        button_squareoff = findViewById(R.id.button_squareoff);
        button_snapquote = findViewById(R.id.button_snapquote);
        button_add = findViewById(R.id.button_add);

        TextView title_t1_qty  = findViewById(R.id.title_t1_qty);
        TextView title_quantity  = findViewById(R.id.title_quantity);
        TextView title_collateral  = findViewById(R.id.title_collateral);
        TextView title_avg_price  = findViewById(R.id.title_avg_price);
        TextView title_qty  = findViewById(R.id.title_qty);
        TextView title_current_value  = findViewById(R.id.title_current_value);
        TextView title_prev_close  = findViewById(R.id.title_prev_close);

        // Labels and headline values get the title font, and the plain figures below get the
        // regular font.
        Utils.appfontTitle(title_t1_qty,this);
        Utils.appfontTitle(title_quantity,this);
        Utils.appfontTitle(title_collateral,this);
        Utils.appfontTitle(title_avg_price,this);
        Utils.appfontTitle(title_qty,this);
        Utils.appfontTitle(title_current_value,this);
        Utils.appfontTitle(title_prev_close,this);

        Utils.appfontTitle( tv_symbol,this);
        Utils.appfontTitle( tv_symbol1,this);
        Utils.appfontTitle(tv_exchange, this);
        Utils.appfontTitle(tv_type, this);
        Utils.appfontTitle(tv_type_mtm, this);
        Utils.appfontTitle(tv_pchange,this);
        Utils.appfontTitle( tv_pchange_mtm,this);
        Utils.appfont( tv_collateral_qty,this);
        Utils.appfont(tv_avg_price,this);
        Utils.appfont( tv_prev_close,this);
        Utils.appfont(tv_qty,this);
        Utils.appfontTitle( tv_mtm,this);
        Utils.appfont(tv_t1_qty,this);
        Utils.appfont(tv_t2_qty,this);
        Utils.appfont(tv_current_value,this);
        Utils.appfontTitle(tv_ltp, this);
        Utils.appfontTitle(tv_pl, this);
        Utils.appfontTitle(tv_pl_mtm, this);

        // Two sets of controls are wired: the tv_ and button_ views for add and square off both
        // route through onClick.
        imageView.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_square_off.setOnClickListener(this);
        button_squareoff.setOnClickListener(this);
        button_snapquote.setOnClickListener(this);
        button_add.setOnClickListener(this);

        // The theme choice lives in a separate "theme" preferences file, not in prefs1.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "theme", Context.MODE_PRIVATE);
        String val_save = prefs.getString("theme", "");

        // The empty-string default keeps the switch free of null. "light" and any unknown value
        // leave the layout's colours, and only "dark" recolours backgrounds and text.
        switch (val_save) {
            case "light":
                break;

            case "dark":
                ll_background.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkBG));

                RelativeLayout top_layout =  findViewById(R.id.top_layout);
                top_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

                RelativeLayout rl =  findViewById(R.id.rl);
                rl.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));

                RelativeLayout rl2 =  findViewById(R.id.rl2);
                rl2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));

                iv_arrow.setColorFilter(ContextCompat.getColor(this,R.color.light_smoke));
                iv_arrow_mtm.setColorFilter(ContextCompat.getColor(this,R.color.light_smoke));
                tv_symbol1.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_pchange.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_pchange_mtm.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_avg_price.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_prev_close.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_qty.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_mtm.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_t2_qty.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_t1_qty.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_current_value.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_collateral_qty.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_type.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_type_mtm.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_exchange.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_pl.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                tv_pl_mtm.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                break;
        }

        UiUpdate();
    }

    /**
     * Returns the free quantity qty + t1qty - used_quantity, e.g. 10 + 5 - 3 = 12. The three
     * extras must be numeric strings, since they are parsed before the try.
     */
    private String generalQty(){
        Long q = Long.parseLong(getIntent().getStringExtra("qty"));
        Long q_t1 = Long.parseLong(getIntent().getStringExtra("t1qty"));
        Long ex_ul_qty = Long.parseLong(getIntent().getStringExtra("used_quantity"));
        // quantity is a boxed Long; comparing it with 0 unboxes it, so the test is numeric.
        Long quantity = q + q_t1 - ex_ul_qty;
        try {
            // With nothing free to sell, both square-off controls are greyed and made
            // non-clickable. setOnClickListener makes a view clickable, so this has to run after
            // declaration attached the listeners, and it does because UiUpdate is called at the
            // end of declaration.
            if (quantity == 0) {
                {

                    tv_square_off.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                    tv_square_off.setClickable(false);

                    button_squareoff.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                    button_squareoff.setClickable(false);

                }
            }
        }catch (Exception ex){
        }
        return String.valueOf(quantity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The conditions are checked left to right, so data is only read after both codes match; a
        // RESULT_OK reply with this code must carry an Intent.
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE && data.hasExtra("key") && data.getExtras().getString("key").equalsIgnoreCase("order_done")) {
            Intent data1 = new Intent();
            // Passes the completed order back to whoever opened this screen, then closes it.
            data1.putExtra("key", "holdings_done");
            setResult(RESULT_OK, data1);
            finish();
        }
    }

    /**
     * Fills every field from the launching Intent's extras, then recomputes both profit and loss
     * figures from the last traded price, overwriting values set earlier in the method.
     */
    private void UiUpdate(){
        tv_symbol.setText(getIntent().getStringExtra("symbol"));
        tv_symbol1.setText(getIntent().getStringExtra("symbol"));
        // A zero or missing average price shows the filler text instead of "₹ 0".
        if(getIntent().getDoubleExtra("avg_price",0) == 0){
            tv_avg_price.setText(getResources().getString(R.string.filler_text));
        } else {
            tv_avg_price.setText("₹ "+Utils.round(getIntent().getDoubleExtra("avg_price",0),getIntent().getStringExtra("exchange")));
        }
        tv_prev_close.setText("₹ "+Utils.round(getIntent().getDoubleExtra("avg_price_mtm",0),getIntent().getStringExtra("exchange")));
        // The "T1" field shows the t1qty extra, and the "T2" field shows the plain qty extra.
        tv_t1_qty.setText(getIntent().getStringExtra("t1qty"));
        tv_t2_qty.setText(getIntent().getStringExtra("qty"));
        tv_collateral_qty.setText(getIntent().getStringExtra("collateral_quantity"));
        tv_exchange.setText(getIntent().getStringExtra("exchange")+"/"+getIntent().getStringExtra("product"));
        // Current value is qty times ltp, rounded by Utils.round for the exchange, e.g. 10 × 250.5
        // = 2505.0.
        tv_current_value.setText("₹ "+ Utils.round(Integer.parseInt(getIntent().getStringExtra("qty"))* Double.parseDouble(getIntent().getStringExtra("ltp")),getIntent().getStringExtra("exchange")));
        tv_ltp.setText("LTP:  ₹ " + Utils.round(Double.parseDouble(getIntent().getStringExtra("ltp")),getIntent().getStringExtra("exchange")));
        // generalQty may also disable the square-off controls as a side effect.
        tv_qty.setText(generalQty());

        // The colour follows the sign of the pandl extra: negative gives a red down arrow,
        // positive a green up arrow, and zero hides both arrows and uses the theme's text colour.
        if(getIntent().getStringExtra("pandl")!=null) {
            if (Math.signum(Double.parseDouble(getIntent().getStringExtra("pandl"))) == -1) {
                iv_arrow.setVisibility(View.VISIBLE);
                iv_arrow.setImageResource(R.drawable.ic_expand_more_white_24dp);
                iv_arrow.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                tv_pl.setTextColor(ContextCompat.getColor(this, R.color.red));

            } else if (Math.signum(Double.parseDouble(getIntent().getStringExtra("pandl"))) == 1) {

                iv_arrow.setVisibility(View.VISIBLE);
                iv_arrow.setImageResource(R.drawable.ic_expand_less_white_24dp);
                iv_arrow.setColorFilter(ContextCompat.getColor(this, R.color.textColorGreen), android.graphics.PorterDuff.Mode.MULTIPLY);
                tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColorGreen));

            } else {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        "theme", Context.MODE_PRIVATE);
                String val_save = prefs.getString("theme", "");

                switch (val_save) {

                    case "dark":
                        iv_arrow.setVisibility(View.GONE);
                        iv_arrow_mtm.setVisibility(View.GONE);
                        tv_pl.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));
                        tv_pl_mtm.setTextColor(ContextCompat.getColor(this,R.color.light_smoke));

                        break;

                    case "light":
                        iv_arrow.setVisibility(View.GONE);
                        iv_arrow_mtm.setVisibility(View.GONE);
                        tv_pl.setTextColor(ContextCompat.getColor(this,R.color.textColor));
                        tv_pl_mtm.setTextColor(ContextCompat.getColor(this,R.color.textColor));
                        break;
                }
            }

            // backoffice_enabled defaults to true; only an explicit false hides the P&L block and
            // the average-price row. This check only runs when pandl is present.
            if (!prefs1.getBoolean("backoffice_enabled",true)){
                relative_pnl.setVisibility(View.GONE);
                linear_avg_price.setVisibility(View.GONE);
            }
        }
        // This sets the extra's value; pandlMethodForPNL below replaces it whenever the average
        // price is non-zero.
        tv_pl.setText("₹ "+Utils.round(Double.parseDouble(getIntent().getStringExtra("pandl")),getIntent().getStringExtra("exchange")));

        // A zero pchange extra shows the filler text.
        if(Double.parseDouble(getIntent().getStringExtra("pchange")) == 0){
            tv_pchange.setText(getResources().getString(R.string.filler_text));
        }else{
            tv_pchange.setText(Utils.roundPercentage(Double.parseDouble(getIntent().getStringExtra("pchange")))+"%");
        }

        // Both calculations use qty + t1qty as the quantity. MTM runs first and PNL second; both
        // write tv_current_value with the same value.
        pandlMethodForMtm(getIntent().getStringExtra("ltp"),getIntent().getDoubleExtra("avg_price_mtm",0),String.valueOf(Long.parseLong(getIntent().getStringExtra("qty")) + Long.parseLong(getIntent().getStringExtra("t1qty"))));
        pandlMethodForPNL(getIntent().getStringExtra("ltp"),getIntent().getDoubleExtra("avg_price",0),String.valueOf(Long.parseLong(getIntent().getStringExtra("qty")) + Long.parseLong(getIntent().getStringExtra("t1qty"))));
    }

    /**
     * Only the tv_add and tv_square_off paths log a "holdings" analytics event before acting; the
     * button_ paths act directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_cross:
                finish();
                break;

            case R.id.button_snapquote:
                try {

                    // Static fields on Utils are pointed at this instrument before every launch
                    // from this screen, with lot size fixed at 1.
                    Utils.exchange =  getIntent().getStringExtra("exchange");
                    Utils.exchangeCode =  prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(),"");
                    Utils.code =  getIntent().getStringExtra("instrumentToken");
                    Utils.symbol =  getIntent().getStringExtra("symbol");
                    Utils.lotSize = "1";

                    Intent intent = new Intent(this,SnapQuoteActivity.class);
                    intent.putExtra("title", getIntent().getStringExtra("symbol") + " " + getIntent().getStringExtra("exchange"));
                    intent.putExtra("symbol", getIntent().getStringExtra("symbol"));
                    intent.putExtra("code", getIntent().getStringExtra("instrumentToken"));
                    intent.putExtra("exchangeCode", prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(),""));
                    intent.putExtra("exchange", getIntent().getStringExtra("exchange"));
                    intent.putExtra("lotSize", "1");
                    intent.putExtra("ltp",getIntent().getStringExtra("ltp"));
                    intent.putExtra("pchange",getIntent().getStringExtra("pchange"));
                    // The quote screen is opened as tradeable and as a non-index instrument.
                    intent.putExtra("tradeAble", "true");
                    intent.putExtra("index", "false");
                    startActivity(intent);
                } catch (Exception e) {
                }
                // Any failure while building or starting the quote Intent is swallowed, so the tap
                // does nothing.
                break;
            case R.id.button_add:
                addStocksMethod();
                break;
            case R.id.button_squareoff:
                squareOffMethod();
                break;
            case R.id.tv_add:
                Bundle bundle = new Bundle();
                bundle.putString("type", "Add stocks");
                mFirebaseAnalytics.logEvent("holdings", bundle);
                addStocksMethod();
                break;
            case R.id.tv_square_off:
                Bundle bundl = new Bundle();
                bundl.putString("type", "square off");
                mFirebaseAnalytics.logEvent("holdings", bundl);
                squareOffMethod();
                break;
        }
    }

    /**
     * Opens BuySellActivity as a BUY for this instrument and expects a reply under RESULT_CODE.
     * instrumentToken must parse as a long, since the parse is not wrapped in a try.
     */
    private void addStocksMethod() {
        Utils.exchange =  getIntent().getStringExtra("exchange");
        Utils.exchangeCode =  prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(),"");
        Utils.code =  getIntent().getStringExtra("instrumentToken");
        Utils.symbol =  getIntent().getStringExtra("symbol");
        Utils.lotSize = "1";
        startActivityForResult(new Intent(this, BuySellActivity.class)
                .putExtra("key", "BUY")
                .putExtra("strltp", getIntent().getStringExtra("ltp"))
                .putExtra("instrument_token", Long.parseLong(getIntent().getStringExtra("instrumentToken")))
                .putExtra("exchange", getIntent().getStringExtra("exchange"))
                , RESULT_CODE);
    }

    /**
     * Opens BuySellActivity as a SELL marked SQUARE_OFF_HOLDING. The quantity sent is the qty
     * extra, parsed and turned back into a string (so "007" becomes "7"), not the free quantity
     * from generalQty.
     */
    private void squareOffMethod() {
        Utils.exchange =  getIntent().getStringExtra("exchange");
        Utils.exchangeCode =  prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(),"");
        Utils.code =  getIntent().getStringExtra("instrumentToken");
        Utils.symbol =  getIntent().getStringExtra("symbol");
        Utils.lotSize = "1";
        startActivityForResult(new Intent(this, BuySellActivity.class).putExtra("key", "SELL")
                .putExtra("strltp", getIntent().getStringExtra("ltp"))
                .putExtra("instrument_token",Long.parseLong(getIntent().getStringExtra("instrumentToken")))
                .putExtra("exchange", getIntent().getStringExtra("exchange"))
                .putExtra("type", "SQUARE_OFF_HOLDING")
                .putExtra("qty",String.valueOf(Long.parseLong(getIntent().getStringExtra("qty"))))
                , RESULT_CODE);
    }

    /* -------------------------------------------socket impl----------------------------------------- */

    //send data
    private void sendbroadcast(Boolean aBoolean, String exchange_code, String instrument_token) {

        // onResume passes true and onPause passes false. If the socket service is not running, it
        // is started with the same flag, code and token.
        try {
            if(!HydraSocketService.isHydraSocketRunning) {
                Intent intent = new Intent(this, HydraSocketService.class);
                intent.putExtra("type", ACTION_MyUpdate);
                intent.putExtra(EXTRA_KEY_UPDATE, aBoolean);
                intent.putExtra(EXTRA_KEY_UPDATE1, exchange_code);
                intent.putExtra(EXTRA_KEY_UPDATE2, instrument_token);
                startService(intent);
            }

            // The broadcast is sent whether or not the service was just started, so a fresh start
            // receives the request both in its start Intent and by broadcast.
            Intent intent = new Intent();
            intent.setAction(ACTION_MyUpdate);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_KEY_UPDATE, aBoolean);
            intent.putExtra(EXTRA_KEY_UPDATE1, exchange_code);
            intent.putExtra(EXTRA_KEY_UPDATE2, instrument_token);
            sendBroadcast(intent);
        } catch (Exception ignored) {

        }
    }

    //received data
    private void reciverMethod() {
        // Listens for the socket service's UPDATE action with the default category.
        // RECEIVER_NOT_EXPORTED means only broadcasts from within this app are delivered.
        updatedSocketBroadcastReciver = new UpdatedSocketBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(updatedSocketBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * MTM profit is (ltp - buy_avg_mtm) × qty; e.g. ltp 110, base 100, qty 12 gives 120. The
     * percentage is 120 / (12 × 100) × 100 = 10, the same as (ltp - base) / base × 100.
     * Exceptions, such as a non-numeric price, are logged and leave the views unchanged.
     */
    private void pandlMethodForMtm(String strlivedata, Double buy_avg_mtm,String qty){
        try {
            Double pandlroot = Double.parseDouble(strlivedata) - buy_avg_mtm;
            Double avgprice = pandlroot * Double.parseDouble(qty);
            // A zero MTM base has no meaningful percentage, so both MTM fields show filler and the
            // arrow is hidden.
            if (buy_avg_mtm == 0.0){
                tv_pchange_mtm.setText(R.string.filler_text);
                tv_pl_mtm.setText(R.string.filler_text);
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        "theme", Context.MODE_PRIVATE);

                String val_save = prefs.getString("theme", "");
                switch (val_save) {
                    case "light":
                        iv_arrow_mtm.setVisibility(View.GONE);
                        tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                        break;

                    case "dark":
                        iv_arrow_mtm.setVisibility(View.GONE);
                        tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                        break;
                }
            } else {
                Double pchange = avgprice / (Double.parseDouble(qty) * buy_avg_mtm) * 100;
                // Current value here uses only the qty extra, not qty + t1qty.
                tv_current_value.setText("₹ " + Utils.round(Integer.parseInt(getIntent().getStringExtra("qty")) * Double.parseDouble(strlivedata), getIntent().getStringExtra("exchange")));
                tv_pl_mtm.setText("₹ " + Utils.round(avgprice, getIntent().getStringExtra("exchange")));
                tv_pchange_mtm.setText(Utils.roundPercentage(pchange) + " %");

                // Casting the signum gives 1, -1 or 0; zero falls to the default branch, which
                // hides the arrow and uses the theme colour.
                int signum = (int) Math.signum(avgprice);
                switch (signum) {
                    case 1: {
                        iv_arrow_mtm.setVisibility(View.VISIBLE);
                        iv_arrow_mtm.setImageResource(R.drawable.ic_expand_less_white_24dp);
                        iv_arrow_mtm.setColorFilter(ContextCompat.getColor(this, R.color.textColorGreen), android.graphics.PorterDuff.Mode.MULTIPLY);
                        tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.textColorGreen));
                        break;
                    }
                    case -1: {
                        iv_arrow_mtm.setVisibility(View.VISIBLE);
                        iv_arrow_mtm.setImageResource(R.drawable.ic_expand_more_white_24dp);
                        iv_arrow_mtm.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                        tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.red));
                        break;
                    }
                    default: {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                                "theme", Context.MODE_PRIVATE);
                        String val_save = prefs.getString("theme", "");
                        switch (val_save) {
                            case "light":
                                iv_arrow_mtm.setVisibility(View.GONE);
                                tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                                break;

                            case "dark":
                                iv_arrow_mtm.setVisibility(View.GONE);
                                tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                                break;

                        }
                        break;
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Same calculation as pandlMethodForMtm, but against the buy average and writing the main P&L,
     * percentage and LTP views. Any exception is swallowed silently.
     */
    private void pandlMethodForPNL(String strlivedata, Double avg_price,String qty){
        try {
            Double pandlroot = Double.parseDouble(strlivedata) - avg_price;
            Double avgprice = pandlroot * Double.parseDouble(qty);
            // A zero buy average shows filler for the P&L and percentage and hides the arrow.
            if (avg_price == 0.0){
                tv_pchange.setText(R.string.filler_text);
                tv_pl.setText(R.string.filler_text);
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        "theme", Context.MODE_PRIVATE);
                String val_save = prefs.getString("theme", "");

                switch (val_save) {
                    case "light":
                        iv_arrow.setVisibility(View.GONE);
                        tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                        break;

                    case "dark":
                        iv_arrow.setVisibility(View.GONE);
                        tv_pl.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                        break;
                }
            } else {
                Double pchange = avgprice / (Double.parseDouble(qty) * avg_price) * 100;
                tv_current_value.setText("₹ " + Utils.round(Integer.parseInt(getIntent().getStringExtra("qty")) * Double.parseDouble(strlivedata), getIntent().getStringExtra("exchange")));
                tv_pl.setText("₹ " + Utils.round(avgprice, getIntent().getStringExtra("exchange")));
                // The check uses the pchange extra from the launching Intent, not the live price,
                // so a zero there keeps the filler on every update.
                if (Double.parseDouble(getIntent().getStringExtra("pchange"))==0.0){
                    tv_pchange.setText(getResources().getString(R.string.filler_text));
                }else{
                    tv_pchange.setText(Utils.roundPercentage(pchange) + " %");
                }

                // Shows the live price that drove this calculation.
                tv_ltp.setText("LTP:  ₹ "+Utils.round(Double.parseDouble(strlivedata),getIntent().getStringExtra("exchange")));

                try{
                    tvd_ltp.setText(Utils.round(Double.parseDouble(strlivedata),getIntent().getStringExtra("exchange")));
                }catch (Exception ex){
                }

                // The arrow and colour follow the sign of the computed P&L, not the pandl extra.
                int signum = (int) Math.signum(avgprice);
                switch (signum) {
                    case 1: {
                        iv_arrow.setVisibility(View.VISIBLE);
                        iv_arrow.setImageResource(R.drawable.ic_expand_less_white_24dp);
                        iv_arrow.setColorFilter(ContextCompat.getColor(this, R.color.textColorGreen), android.graphics.PorterDuff.Mode.MULTIPLY);
                        tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColorGreen));
                        break;
                    }
                    case -1: {
                        iv_arrow.setVisibility(View.VISIBLE);
                        iv_arrow.setImageResource(R.drawable.ic_expand_more_white_24dp);
                        iv_arrow.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                        tv_pl.setTextColor(ContextCompat.getColor(this, R.color.red));
                        break;
                    }
                    default: {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                                "theme", Context.MODE_PRIVATE);

                        String val_save = prefs.getString("theme", "");
                        switch (val_save) {

                            case "dark":
                                iv_arrow.setVisibility(View.GONE);
                                tv_pl.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                                break;

                            case "light":
                                iv_arrow.setVisibility(View.GONE);
                                tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                                break;
                        }
                        break;
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Handles live ticks from the socket service and recomputes both profit and loss figures for
     * this screen's instrument from the portfolio fragment's shared list.
     */
    private class UpdatedSocketBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The price is read from EXTRA_UPDATE1 and the token from EXTRA_UPDATE3; a missing
            // flag counts as false, so the tick is ignored.
            Boolean aBoolean = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            String strlivedata = intent.getStringExtra("EXTRA_UPDATE1");
            String instrument_token = intent.getStringExtra("EXTRA_UPDATE3");

            if (aBoolean) {
                // Only ticks whose token equals this screen's instrumentToken, ignoring case, are
                // applied.
                if (instrument_token.equalsIgnoreCase(getIntent().getStringExtra("instrumentToken"))) {
                    int pos = -1;
                    // The loop does not stop at a match, so pos keeps the result from the last
                    // matching entry; -1 means the instrument is not in the list.
                    for (HoldingItem responseHoldingLineItem : HoldingPortfolioFragment.holdingItemlist) {
                        if (responseHoldingLineItem.getinstrument_token() != null && responseHoldingLineItem.getinstrument_token().equalsIgnoreCase(instrument_token)) {
                            pos = HoldingPortfolioFragment.holdingItemlist.indexOf(responseHoldingLineItem);

                        }
                    }
                    if (pos >= 0) {
                        // The averages and quantities come from the list entry rather than the
                        // Intent extras, so updates reflect the fragment's current data. Quantity
                        // is quantity + t1_quantity, as in UiUpdate.
                        pandlMethodForMtm(strlivedata, HoldingPortfolioFragment.holdingItemlist.get(pos).getbuy_avg_mtm(),String.valueOf(Long.parseLong(HoldingPortfolioFragment.holdingItemlist.get(pos).getquantity()) + Long.parseLong(HoldingPortfolioFragment.holdingItemlist.get(pos).gett1_quantity())));
                        pandlMethodForPNL(strlivedata,HoldingPortfolioFragment.holdingItemlist.get(pos).getbuy_avg(),String.valueOf(Long.parseLong(HoldingPortfolioFragment.holdingItemlist.get(pos).getquantity()) + Long.parseLong(HoldingPortfolioFragment.holdingItemlist.get(pos).gett1_quantity())));

                    }
                }
            }
        }
    }
}
