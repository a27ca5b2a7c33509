/*
 * Shows one trading position whose figures all arrive as extras on the launching Intent, and lets
 * the user square it off or convert its product. onCreate runs init (views, product spinner,
 * listeners, theme), then appFont, then setValues, which fills the labels from the extras and
 * grays out actions that do not apply. onResume registers a receiver and asks the socket service
 * for live prices, and onPause withdraws that request; each matching price update recomputes MTM
 * and P&L from the static position lists in PositionsPortfolioFragment. Square off hands over to
 * BuySellActivity and waits for its result. Conversion posts a Retrofit request and swaps the
 * screen to a progress state until the reply arrives.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.fragments.PositionsPortfolioFragment;
import in.bririlix.ray.ray_mobile.model.ConvertPositonParam;
import in.bririlix.ray.ray_mobile.model.PositionItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Showing information about order positions
 *
 * */

public class PositionPortfolioActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, NetworkChangeReceiver.NetworkChangeReceiverListener {
    /**
     * Request code passed to startActivityForResult in squareOffMethod; onActivityResult acts only
     * on results that carry this same code.
     */
    private static final int RESULT_CODE = 19;
    private final String TAG = PositionPortfolioActivity.class.getSimpleName();
    /**
     * Serves as the "type" extra when starting the socket service and as the action of the
     * subscribe and unsubscribe broadcast in sendbroadcast.
     */
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activities.PositionPortfolioActivity";
    /**
     * Outgoing requests put the subscribe flag under this key; incoming updates read in the
     * receiver use the same key for their update flag.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    /**
     * Outgoing requests carry the exchange code under this key, while the incoming update handled
     * in the receiver uses the same key for the last traded price.
     */
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    /**
     * Outgoing requests carry the instrument token here; the receiver reads the token of an
     * incoming update from "EXTRA_UPDATE3" instead.
     */
    public static final String EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2";
    private ImageView arrow;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Clickable areas for square off and convert; grayConversion makes them unclickable and gray.
     */
    private RelativeLayout square_off_layout, convert_layout;
    private TextView tv_symbol = null;
    private TextView tv_symbol1 = null;
    private TextView tv_ltp = null;
    private TextView tv_exchange = null;
    private TextView tv_pl = null;
    private TextView tv_pl_mtm = null;
    private TextView tv_type = null;
    private TextView tv_type_mtm = null;
    private TextView tv_pchange = null;
    private TextView tv_pchange_mtm = null;
    private TextView tv_buy_rate = null;
    private TextView tv_buy_qty = null;
    private TextView tv_buy_value = null;
    private TextView tv_sell_rate = null;
    private TextView tv_sell_qty = null;
    private TextView tv_sell_value = null;
    private TextView tv_qty = null;
    private TextView tv_current_value = null;
    private TextView tv_avg_price = null;
    private TextView title_buy_rate = null;
    private TextView title_qty = null;
    private TextView title_buy_value = null;
    private TextView title_sell_rate = null;
    private TextView title_sell_qty = null;
    private TextView title_sell_value = null;
    private TextView title_quantity = null;
    private TextView title_current_value = null;
    private TextView title_avg_price = null;

    private TextView title_convert = null;
    private TextView title_convert_qty = null;
    private TextView title_qty_to_convert = null;
    private TextView tv_before_convert = null;
    private TextView tv_after_convert = null;
    private TextView tv_convertible_qty = null;
    private TextView tv_square_off = null;
    private TextView tv_convert = null;
    /**
     * Text-button versions of the same actions; onClick routes them to the same logic as the
     * layouts, minus the analytics event.
     */
    private TextView button_squareoff = null;
    private TextView button_convert = null;
    private TextView button_snapquote = null;
    /**
     * Quantity to convert; setValues prefills it with the absolute position quantity as a whole
     * number, and onClick sends its text as-is once it is non-empty.
     */
    private EditText ed_qty = null;
    private ImageView iv_arrow = null;
    private ImageView iv_arrow_mtm = null;

    /**
     * Default shared preferences; holds the auth token, broker name, backoffice flag and
     * per-exchange codes keyed by upper-case exchange name.
     */
    private SharedPreferences prefs1 = null;
    /**
     * Editor kept for the 401 branch of convertPosition, which clears every default preference.
     */
    private SharedPreferences.Editor editor = null;

    private String insertJson = "";
    /**
     * conversion_layout is shown only when conversion applies; bottom_layout is hidden while a
     * conversion request is in flight.
     */
    private LinearLayout conversion_layout = null, bottom_layout = null;
    private Spinner product_spinner = null;
    /**
     * Replaced in setAdapterToSpinner by the exchange's products minus the current one; the
     * spinner and convertPositionMethod both index into this array.
     */
    private String productArray[] = new String[3];
    /**
     * Spinner index set by onItemSelected; convertPositionMethod reads productArray at this index
     * as the target product.
     */
    private int productPosition = 0;

    /**
     * Progress views that beforeConvertion, onConvert and afterUnSuccessConversion toggle in place
     * of the main content.
     */
    private ProgressBar progress_bar = null;
    private ImageView iv_tick = null;
    private TextView order_text = null, order_text_result = null;
    private RelativeLayout top_layout = null;
    /**
     * Stays null until showSnack builds one; onClick dismisses it inside a try, so a null here is
     * absorbed.
     */
    private Snackbar snackbar = null;
    private ScrollView scroll_view = null;
    private RelativeLayout main_layout = null, relative_pnl = null;
    /**
     * A new instance is created and registered on each onResume and unregistered on onPause.
     */
    private UpdatedSocketBroadcastReciver updatedSocketBroadcastReciver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs1 is read before init because init checks the backoffice flag, and setValues runs
        // after init because it writes into the views init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_portfolio);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // On API 19 and above the window background is removed, so only the layout's own
        // backgrounds are painted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().setBackgroundDrawable(null);
        }
        // Keeps the soft keyboard closed when the screen opens even though ed_qty is editable; a
        // failure here is ignored.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ignored) {
        }
        editor = prefs1.edit();
        // Registers this activity with the application so network changes reach
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
        init();
        appFont();
        setValues();
    }

    /**
     * Title-style views get appfontTitle and value views get appfont; any exception stops the
     * remaining calls but is swallowed so onCreate carries on.
     */
    private void appFont() {

        try {
            Utils.appfontTitle(title_qty_to_convert, this);
            Utils.appfont(tv_before_convert, this);
            Utils.appfont(tv_after_convert, this);
            Utils.appfont(tv_convertible_qty, this);
            Utils.appfont(ed_qty, this);
            Utils.appfontTitle(title_sell_rate, this);
            Utils.appfontTitle(title_sell_qty, this);
            Utils.appfontTitle(title_sell_value, this);
            Utils.appfontTitle(title_quantity, this);
            Utils.appfontTitle(title_current_value, this);
            Utils.appfontTitle(title_avg_price, this);
            Utils.appfontTitle(title_convert, this);
            Utils.appfontTitle(title_convert_qty, this);
            Utils.appfont(tv_qty, this);
            Utils.appfont(tv_current_value, this);
            Utils.appfont(tv_avg_price, this);
            Utils.appfontTitle(title_buy_rate, this);
            Utils.appfontTitle(title_qty, this);
            Utils.appfontTitle(title_buy_value, this);
            Utils.appfontTitle(tv_symbol1, this);
            Utils.appfontTitle(tv_symbol, this);
            Utils.appfontTitle(tv_ltp, this);
            Utils.appfont(tv_exchange, this);
            Utils.appfontTitle(tv_pl, this);
            Utils.appfontTitle(tv_pl_mtm, this);
            Utils.appfontTitle(tv_type, this);
            Utils.appfontTitle(tv_type_mtm, this);
            Utils.appfontTitle(tv_pchange, this);
            Utils.appfontTitle(tv_pchange_mtm, this);
            Utils.appfont(tv_buy_rate, this);
            Utils.appfont(tv_buy_qty, this);
            Utils.appfont(tv_buy_value, this);
            Utils.appfont(tv_sell_rate, this);
            Utils.appfont(tv_sell_qty, this);
            Utils.appfont(tv_sell_value, this);
            Utils.appfontTitle(tv_convert, this);
            Utils.appfontTitle(tv_square_off, this);
        } catch (Exception e) {

        }
    }

    // initialising and finding id's
    private void init() {
        // Every view is looked up here before any listener, theme or value is applied, since the
        // later steps all dereference these fields.
        arrow = findViewById(R.id.arrow);
        progress_bar = findViewById(R.id.progress_bar);
        iv_tick = findViewById(R.id.iv_tick);
        order_text = findViewById(R.id.order_text);
        order_text_result = findViewById(R.id.order_text_result);
        scroll_view = findViewById(R.id.scroll_view);
        main_layout = findViewById(R.id.main_layout);
        relative_pnl = findViewById(R.id.relative_pnl);
        top_layout = findViewById(R.id.top_layout);
        product_spinner = findViewById(R.id.product_spinner);
        square_off_layout = findViewById(R.id.square_off_layout);
        convert_layout = findViewById(R.id.convert_layout);
        conversion_layout = findViewById(R.id.conversion_layout);
        bottom_layout = findViewById(R.id.bottom_layout);
        ed_qty = findViewById(R.id.ed_qty);
        // The close icon only needs a click listener, so it is kept as a local rather than a
        // field.
        ImageView cross = findViewById(R.id.iv_cross);
        iv_arrow = findViewById(R.id.iv_arrow);

        iv_arrow_mtm = findViewById(R.id.iv_arrow_mtm);
        tv_square_off = findViewById(R.id.tv_square_off);
        tv_convert = findViewById(R.id.tv_convert);

        tv_convertible_qty = findViewById(R.id.tv_convertible_qty);
        tv_after_convert = findViewById(R.id.tv_after_convert);
        tv_before_convert = findViewById(R.id.tv_before_convert);
        title_qty_to_convert = findViewById(R.id.title_qty_to_convert);
        title_convert_qty = findViewById(R.id.title_convert_qty);
        title_convert = findViewById(R.id.title_convert);

        title_avg_price = findViewById(R.id.title_avg_price);
        title_current_value = findViewById(R.id.title_current_value);
        title_quantity = findViewById(R.id.title_quantity);
        title_sell_value = findViewById(R.id.title_sell_value);
        title_buy_rate = findViewById(R.id.title_buy_rate);
        title_qty = findViewById(R.id.title_qty);
        title_buy_value = findViewById(R.id.title_buy_value);
        title_sell_rate = findViewById(R.id.title_sell_rate);
        title_sell_qty = findViewById(R.id.title_sell_qty);


        tv_symbol = findViewById(R.id.tv_symbol);
        tv_symbol1 = findViewById(R.id.tv_symbol1);
        tv_type = findViewById(R.id.tv_type);
        tv_type_mtm = findViewById(R.id.tv_type_mtm);
        tv_ltp = findViewById(R.id.tv_ltp);
        tv_pchange = findViewById(R.id.tv_pchange);
        tv_pchange_mtm = findViewById(R.id.tv_pchange_mtm);
        tv_exchange = findViewById(R.id.tv_exchange);
        tv_pl = findViewById(R.id.tv_pl);
        tv_pl_mtm = findViewById(R.id.tv_pl_mtm);
        tv_buy_rate = findViewById(R.id.tv_buy_rate);
        tv_buy_qty = findViewById(R.id.tv_buy_qty);
        tv_buy_value = findViewById(R.id.tv_buy_value);
        tv_sell_rate = findViewById(R.id.tv_sell_rate);
        tv_sell_value = findViewById(R.id.tv_sell_value);
        tv_sell_qty = findViewById(R.id.tv_sell_qty);
        tv_qty = findViewById(R.id.tv_qty);
        tv_symbol = findViewById(R.id.tv_symbol);
        tv_current_value = findViewById(R.id.tv_current_value);
        tv_avg_price = findViewById(R.id.tv_avg_price);
        button_convert = findViewById(R.id.button_convert);
        button_snapquote = findViewById(R.id.button_snapquote);
        button_squareoff = findViewById(R.id.button_squareoff);
        // The spinner must have an adapter before the listener is attached; the dark branch below
        // replaces that adapter with a themed one over the same filtered productArray.
        setAdapterToSpinner();
        product_spinner.setOnItemSelectedListener(this);
        // Attaching click listeners marks these views clickable, which is why grayConversion,
        // called later from setValues, can still turn them off afterwards.
        cross.setOnClickListener(this);
        square_off_layout.setOnClickListener(this);
        convert_layout.setOnClickListener(this);
        button_convert.setOnClickListener(this);
        button_snapquote.setOnClickListener(this);
        button_squareoff.setOnClickListener(this);
        // The theme lives in its own preference file; "dark" restyles the screen, while "light", a
        // missing value or any other value keeps the layout's defaults.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("theme", MODE_PRIVATE);
        String check = prefs.getString("theme", "");
        switch (check) {
            case "dark":
                // Dark theme uses a dark spinner item layout and tints the spinner background
                // light so it stays visible.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout_item_dark_bg, productArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                product_spinner.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);
                product_spinner.setAdapter(adapter);
                main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                top_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                findViewById(R.id.rl).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
                findViewById(R.id.relative_layout1).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
                findViewById(R.id.conversion_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));

                // Value labels switch to a light color on the dark background; views that
                // grayConversion recolors later are overwritten by that call.
                tv_symbol1.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_type.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_type_mtm.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_pchange.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_pchange_mtm.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_exchange.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_pl.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_buy_rate.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_buy_qty.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_buy_value.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_sell_rate.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_sell_value.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_sell_qty.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_qty.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_symbol.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_current_value.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_avg_price.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_before_convert.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_convertible_qty.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                arrow.setColorFilter(ContextCompat.getColor(this, R.color.light_smoke));
                ed_qty.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                break;
            case "light":
                break;
            default:
                break;
        }
        // With backoffice disabled (the default is enabled) the P&L block is hidden and the
        // average price and its title are blanked; setValues repeats this because it writes the
        // average price again.
        if (!prefs1.getBoolean("backoffice_enabled", true)) {
            relative_pnl.setVisibility(View.GONE);
            tv_avg_price.setText("");
            title_avg_price.setText("");
        }
    }

    // setting adapter to spinner to change the product
    private void setAdapterToSpinner() {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // removing the current product, which would otherwise throw. For an array of A, B, C and
        // product B the spinner offers A and C; remove drops only an exact, case-sensitive first
        // match and leaves the list unchanged when none matches.
        List<String> product = new ArrayList<>(Arrays.asList(checkingConfig(getIntent().getStringExtra("exchange"))));
        product.remove(getIntent().getStringExtra("product"));
        productArray = product.toArray(new String[0]);
        getIntent().getStringExtra("product");
        // Built with the stock dropdown layouts; in dark theme init replaces this adapter right
        // after.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, productArray);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        product_spinner.setAdapter(adapter);
    }

    // storing value according to exchange
    private String[] checkingConfig(String string) {
        // Matches the exchange name exactly and case-sensitively; any other name falls back to the
        // NSE array. The switch dereferences the string, so the "exchange" extra must be present.
        switch (string) {
            case "BSE":
                return getResources().getStringArray(R.array.bse_product_array);
            case "NSE":
                return getResources().getStringArray(R.array.nse_product_array);
            case "CDS":
                return getResources().getStringArray(R.array.cds_product_array);
            case "BFO":
                return getResources().getStringArray(R.array.bfo_product_array);
            case "MCX":
                return getResources().getStringArray(R.array.mcx_product_array);
            case "NCDEX":
                return getResources().getStringArray(R.array.ncdex_product_array);
            case "MCXSCX":
                return getResources().getStringArray(R.array.mcxscx_product_array);
            case "MCXSX":
                return getResources().getStringArray(R.array.mcxsx_product_array);
            case "NFO":
                return getResources().getStringArray(R.array.nfo_product_array);
            default:
                return getResources().getStringArray(R.array.nse_product_array);
        }
    }

    // setting values in the tv
    private void setValues() {
        // BO/CO products are grayed first, then the quantity check may gray further; the else
        // branches only reveal conversion_layout and never undo an earlier gray-out.
        checkBoCoOrders();
        checkQuantity();
        // The same symbol goes to both symbol labels.
        tv_symbol.setText(getIntent().getStringExtra("symbol"));
        tv_symbol1.setText(getIntent().getStringExtra("symbol"));
        // String extras are parsed with Double.parseDouble, which throws on null or non-numeric
        // text, so these extras must be numeric strings; average_buy_price alone is a double extra
        // defaulting to 0.0.
        tv_ltp.setText("LTP: \u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("ltp")), getIntent().getStringExtra("exchange")));
        tv_buy_rate.setText("\u20b9 " + Utils.round(getIntent().getDoubleExtra("average_buy_price", 0.0), getIntent().getStringExtra("exchange")));
        tv_buy_qty.setText(getIntent().getStringExtra("buy_quantity"));
        tv_buy_value.setText("\u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("buy_amount")), getIntent().getStringExtra("exchange")));
        tv_sell_rate.setText("\u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("average_sell_price")), getIntent().getStringExtra("exchange")));
        tv_sell_qty.setText(getIntent().getStringExtra("sell_quantity"));
        tv_sell_value.setText("\u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("sell_amount")), getIntent().getStringExtra("exchange")));
        // Net quantity is shown exactly as passed, sign included.
        tv_qty.setText(getIntent().getStringExtra("net_qty"));
        // This label is filled from the "previous_close" extra, rounded by the exchange rules in
        // Utils.round.
        tv_current_value.setText("\u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("previous_close")), getIntent().getStringExtra("exchange")));
        // "enabled" defaults to true and then shows close_price; otherwise the field is left blank
        // when init already blanked its title for backoffice, and shows "--" when it did not.
        if (getIntent().getBooleanExtra("enabled", true)) {
            tv_avg_price.setText("\u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("close_price")), getIntent().getStringExtra("exchange")));

        } else {
            if (title_avg_price.getText().toString().equalsIgnoreCase("")) {
                tv_avg_price.setText("");
            } else {
                tv_avg_price.setText("--");
            }

        }
        // A leading minus is stripped for display, and the edit box gets the magnitude cast to
        // long, which truncates: "-25.0" gives 25 and "12.7" gives 12. charAt(0) throws on an
        // empty string, so "qty" must be non-empty.
        if (getIntent().getStringExtra("qty").charAt(0) == '-') {
            tv_convertible_qty.setText(getIntent().getStringExtra("qty").substring(1));
            ed_qty.setText(String.valueOf((long) Double.parseDouble(getIntent().getStringExtra("qty").substring(1))));
        } else {
            ed_qty.setText(String.valueOf((long) Double.parseDouble(getIntent().getStringExtra("qty"))));
            tv_convertible_qty.setText(getIntent().getStringExtra("qty"));
        }

        // Shown as exchange and product joined by a slash, for example "NSE/MIS".
        tv_exchange.setText(getIntent().getStringExtra("exchange") + "/" + getIntent().getStringExtra("product"));
        // MIS is labelled as converting to CNC and every other product as converting to MIS; these
        // labels do not follow the spinner selection.
        if (getIntent().getStringExtra("product").equalsIgnoreCase("MIS")) {
            tv_before_convert.setText(getIntent().getStringExtra("product"));
            tv_after_convert.setText("CNC");
        } else {
            tv_before_convert.setText(getIntent().getStringExtra("product"));
            tv_after_convert.setText("MIS");
        }
        // Only the MTM figures get an initial value; tv_pl and tv_pchange stay at their layout
        // text until the first matching price broadcast.
        tv_pl_mtm.setText("\u20b9 " + Utils.round(Double.parseDouble(getIntent().getStringExtra("pandl")), getIntent().getStringExtra("exchange")));
        // A change of exactly 0 shows the filler string instead of "0 %".
        if (Double.parseDouble(getIntent().getStringExtra("pchange")) == 0) {
            tv_pchange_mtm.setText(getResources().getString(R.string.filler_text));
        } else {
            tv_pchange_mtm.setText(Utils.roundPercentage(Double.parseDouble(getIntent().getStringExtra("pchange"))) + " %");
        }
        // Re-applied because the branches above wrote tv_avg_price again after init had blanked
        // it.
        if (!prefs1.getBoolean("backoffice_enabled", true)) {
            relative_pnl.setVisibility(View.GONE);
            tv_avg_price.setText("");
            title_avg_price.setText("");
        }
    }

    // check if order is BO or CO
    private void checkBoCoOrders() {
        // BO and CO are matched ignoring case and gray out both conversion and square off; any
        // other product reveals the conversion block.
        if (getIntent().getStringExtra("product").equalsIgnoreCase("BO") || getIntent().getStringExtra("product").equalsIgnoreCase("CO")) {
            grayConversion(false);

        } else {
            conversion_layout.setVisibility(View.VISIBLE);
        }
    }

    // reset the value to gray ones; square off stays enabled when check is true
    private void grayConversion(Boolean check) {

        // The convert section is always dimmed; only the square-off controls depend on check.
        // check is a boxed Boolean, so a null would throw when unboxed.
        title_convert.setTextColor(ContextCompat.getColor(this, R.color.gray));
        title_convert_qty.setTextColor(ContextCompat.getColor(this, R.color.gray));
        tv_convertible_qty.setTextColor(ContextCompat.getColor(this, R.color.gray));
        title_qty_to_convert.setTextColor(ContextCompat.getColor(this, R.color.gray));
        tv_before_convert.setTextColor(ContextCompat.getColor(this, R.color.gray));
        arrow.setColorFilter(ContextCompat.getColor(this, R.color.gray));
        // Disabling the spinner and edit box blocks changing the target product or quantity.
        product_spinner.setEnabled(false);
        ed_qty.setEnabled(false);
        // setClickable(false) overrides the clickable state that init's setOnClickListener calls
        // turned on.
        convert_layout.setClickable(false);
        convert_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        button_convert.setClickable(false);
        button_convert.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        button_convert.setTextColor(ContextCompat.getColor(this, R.color.lightergray));
        tv_convert.setTextColor(ContextCompat.getColor(this, R.color.lightergray));
        // false grays square off as well; true leaves it active for positions that can be closed
        // but not converted.
        if (!check) {
            square_off_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            tv_square_off.setTextColor(ContextCompat.getColor(this, R.color.lightergray));
            square_off_layout.setClickable(false);
            button_squareoff.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            button_squareoff.setTextColor(ContextCompat.getColor(this, R.color.lightergray));
            button_squareoff.setClickable(false);
        }

    }

    //checking quantity for 0 value
    private void checkQuantity() {
        // Since the right side of the OR alone covers net_qty being 0, the first test holds
        // exactly when net_qty is 0. Otherwise the netwise view with qty 0 allows square off only
        // (qty "0", net_qty "-10" is such a case), and every remaining case reveals the conversion
        // block.
        if ((Double.parseDouble(getIntent().getStringExtra("qty")) == 0 && Double.parseDouble(getIntent().getStringExtra("net_qty")) == 0) || Double.parseDouble(getIntent().getStringExtra("net_qty")) == 0) {
            //to be grayed
            grayConversion(false);
        } else if (PositionsPortfolioFragment.category.equalsIgnoreCase("netwise") && Double.parseDouble(getIntent().getStringExtra("qty")) == 0 && Double.parseDouble(getIntent().getStringExtra("net_qty")) != 0) {
            //square off only
            grayConversion(true);
        } else {
            //enable
            conversion_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * reciver for updating value of tv
     */
    private void reciverMethod() {
        // A fresh receiver per call, listening for the service's update action with the default
        // category.
        updatedSocketBroadcastReciver = new UpdatedSocketBroadcastReciver();
        IntentFilter intenttobc = new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
        intenttobc.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(updatedSocketBroadcastReciver, intenttobc, Context.RECEIVER_NOT_EXPORTED);
    }

    // calculating buy value
    private String calculateBuyValue() {
        // Buy quantity times average buy price, rounded by exchange: a quantity of 10 at 101.5
        // gives 1015.0 before rounding.
        return Utils.round(Double.valueOf(Double.parseDouble(getIntent().getStringExtra("buy_quantity")) * getIntent().getDoubleExtra("average_buy_price", 0.0)), getIntent().getStringExtra("exchange"));
    }

    // calculating sell value
    private String calculateSellValue() {
        // Same as the buy value but with both operands parsed from string extras.
        return Utils.round(Double.valueOf(Double.parseDouble(getIntent().getStringExtra("sell_quantity")) * Double.parseDouble(getIntent().getStringExtra("average_sell_price"))), getIntent().getStringExtra("exchange"));
    }

    @Override
    protected void onPause() {
        // The exchange code is looked up in prefs under the upper-cased exchange name, so "nse"
        // reads key "NSE"; an empty string is sent when the key is absent.
        super.onPause();
        try {
            // update=false asks the socket side to stop sending this instrument; any exception
            // from this or the unregister is swallowed.
            sendbroadcast(false, prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), ""), getIntent().getStringExtra("instrumentToken"));
            unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the subscribe request goes out, so updates that arrive
        // right after it have a listener.
        reciverMethod();
        sendbroadcast(true, prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), ""), getIntent().getStringExtra("instrumentToken"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onPause normally unregistered the receiver already; the second unregisterReceiver
            // then throws IllegalArgumentException, which is swallowed here.
            unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // The bundle is used only by the layout cases, as the Firebase event parameters.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.button_convert:
                // Only an empty field is rejected; the text is otherwise passed to the request
                // unchanged.
                if (ed_qty.getText().toString().equalsIgnoreCase("")) {
                    ed_qty.setError("QUANTITY CANT BE EMPTY");
                } else {
                    // When online, the offline flag is reset and any snackbar dismissed before
                    // converting; when offline, checkConnection shows the offline bar instead.
                    if (NetworkChangeReceiver.isConnected()) {
                        try {
                            Utils.isNotConnectedShown = false;
                            snackbar.dismiss();
                        } catch (Exception e) {
                        }
                        convertPositionMethod(ed_qty.getText().toString());
                    } else {
                        checkConnection();
                    }

                }
                break;
            case R.id.button_snapquote:
                try {
                    // SnapQuoteActivity gets the instrument both through these Utils statics and
                    // through extras with the same values; lot size is fixed at "1" and the quote
                    // is marked tradeable and not an index.
                    Utils.exchange = getIntent().getStringExtra("exchange");
                    Utils.exchangeCode = prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), "");
                    Utils.code = getIntent().getStringExtra("instrumentToken");
                    Utils.symbol = getIntent().getStringExtra("symbol");
                    Utils.lotSize = "1";
                    Intent intent = new Intent(this, SnapQuoteActivity.class);
                    intent.putExtra("title", getIntent().getStringExtra("symbol") + " " + getIntent().getStringExtra("exchange"));
                    intent.putExtra("symbol", getIntent().getStringExtra("symbol"));
                    intent.putExtra("code", getIntent().getStringExtra("instrumentToken"));
                    intent.putExtra("exchangeCode", prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), ""));
                    intent.putExtra("exchange", getIntent().getStringExtra("exchange"));
                    intent.putExtra("lotSize", "1");
                    intent.putExtra("ltp", getIntent().getStringExtra("ltp"));
                    intent.putExtra("pchange", getIntent().getStringExtra("pchange"));
                    intent.putExtra("tradeAble", "true");
                    intent.putExtra("index", "false");
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;

            case R.id.button_squareoff:
                squareOffMethod();
                break;
            case R.id.convert_layout:
                // Same flow as button_convert, with an analytics event logged first.
                bundle.putString("type", "convertion");
                mFirebaseAnalytics.logEvent("positions", bundle);
                if (ed_qty.getText().toString().equalsIgnoreCase("")) {
                    ed_qty.setError("QUANTITY CANT BE EMPTY");
                } else {
                    if (NetworkChangeReceiver.isConnected()) {
                        try {
                            Utils.isNotConnectedShown = false;
                            snackbar.dismiss();
                        } catch (Exception e) {
                        }
                        convertPositionMethod(ed_qty.getText().toString());
                    } else {
                        checkConnection();
                    }

                }
                break;
            // The close icon just finishes without setting a result.
            case R.id.iv_cross:
                finish();
                break;
            case R.id.square_off_layout:
                bundle.putString("type", "square off");
                mFirebaseAnalytics.logEvent("positions", bundle);
                squareOffMethod();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE && data.hasExtra("key")) {
            if (data.getExtras().getString("key").equalsIgnoreCase("order_done")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("key", "positions_done");
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        }
    }

    // square off order
    private void squareOffMethod() {
        // These Utils statics are set for BuySellActivity to read alongside the extras.
        Utils.exchange = getIntent().getStringExtra("exchange");
        Utils.exchangeCode = prefs1.getString(getIntent().getStringExtra("exchange").toUpperCase(), "");
        Utils.code = getIntent().getStringExtra("instrumentToken");
        Utils.symbol = getIntent().getStringExtra("symbol");
        String squareQty = getIntent().getStringExtra("net_qty");
        Utils.lotSize = "1";
        String transactionType;
        // The order side is the opposite of the net position: net_qty "-5" gives BUY 5 and "5"
        // gives SELL 5. net_qty must be non-empty because charAt(0) is read.
        if (squareQty.charAt(0) == '-') {
            transactionType = "BUY";
            squareQty = squareQty.substring(1);
        } else {
            transactionType = "SELL";
        }
        Log.e(TAG, transactionType);
        // instrumentToken is parsed with Long.parseLong, so a non-numeric token throws here; the
        // result comes back through onActivityResult under RESULT_CODE.
        startActivityForResult(new Intent(this, BuySellActivity.class).putExtra("key", transactionType).putExtra("strltp", getIntent().getStringExtra("ltp")).putExtra("instrument_token", Long.parseLong(getIntent().getStringExtra("instrumentToken"))).putExtra("exchange_code", getIntent().getStringExtra("exchange")).putExtra("product", getIntent().getStringExtra("product")).putExtra("type", "SQUARE_OFF_POSITION").putExtra("qty", squareQty), RESULT_CODE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the index is kept; convertPositionMethod maps it through productArray when the
        // request is built.
        productPosition = i;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * class to update the values when a broadcast is received
     */
    private class UpdatedSocketBroadcastReciver extends BroadcastReceiver {

        /**
         * Reacts only to updates flagged true for this screen's token (compared ignoring case),
         * then finds the position in the list for the current category and recomputes both MTM and
         * P&L with the new price.
         */
        @Override
        public void onReceive(Context context, Intent bcintent) {
            Boolean update = bcintent.getBooleanExtra("EXTRA_UPDATE", false);
            String ltp = bcintent.getStringExtra("EXTRA_UPDATE1");
            String instrumentToken = bcintent.getStringExtra("EXTRA_UPDATE3");
            if (update && instrumentToken.equalsIgnoreCase((getIntent().getStringExtra("instrumentToken")))) {

                try {
                    // With no category set, nothing is updated.
                    if (PositionsPortfolioFragment.category != null) {
                        // Stays -1 when no list item has a matching token, which skips the
                        // recalculation.
                        int df = -1;
                        // The netwise category reads positionItemlistNetwise; every other category
                        // reads positionItemlist.
                        if (PositionsPortfolioFragment.category.equalsIgnoreCase("netwise")) {
                            for (PositionItem positionItem : PositionsPortfolioFragment.positionItemlistNetwise) {
                                if (positionItem.getInstrument_token()!=null){
                                    if (positionItem.getInstrument_token().equalsIgnoreCase(instrumentToken)) {
                                        df = PositionsPortfolioFragment.positionItemlistNetwise.indexOf(positionItem);
                                    }
                                }

                            }
                            if (df >= 0) {
                                // MTM uses the _mtm amounts and average prices, P&L the plain
                                // ones; quantities, multiplier, exchange and LTP are shared. A
                                // parse failure on any field jumps to the catch and skips the rest
                                // of this update.
                                pandlMCXMethodForMTM(Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getBuy_amount_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getSell_amount_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getNet_amount_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getAverage_buy_price_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getAverage_sell_price_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getBuy_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getNet_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getSell_quantity()), PositionsPortfolioFragment.positionItemlistNetwise.get(df).getMultiplier(), Double.parseDouble(ltp), PositionsPortfolioFragment.positionItemlistNetwise.get(df).getExchange(), df);
                                pandlMCXMethodForPNL(Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getBuy_amount()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getSell_amount()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getNet_amount()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getAverage_buy_price()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getAverage_sell_price()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getBuy_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getNet_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlistNetwise.get(df).getSell_quantity()), PositionsPortfolioFragment.positionItemlistNetwise.get(df).getMultiplier(), Double.parseDouble(ltp), PositionsPortfolioFragment.positionItemlistNetwise.get(df).getExchange(), df);
                            }

                        } else {
                            Log.e(TAG, " " + df);
                            for (PositionItem positionItem : PositionsPortfolioFragment.positionItemlist) {
                                if (positionItem.getInstrument_token()!=null){
                                    if (positionItem.getInstrument_token().equalsIgnoreCase(instrumentToken)) {
                                        df = PositionsPortfolioFragment.positionItemlist.indexOf(positionItem);
                                    }
                                }

                            }
                            Log.e(TAG, " " + df);
                            if (df >= 0) {
                                pandlMCXMethodForMTM(Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getBuy_amount_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getSell_amount_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getNet_amount_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getAverage_buy_price_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getAverage_sell_price_mtm()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getBuy_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getNet_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getSell_quantity()), PositionsPortfolioFragment.positionItemlist.get(df).getMultiplier(), Double.parseDouble(ltp), PositionsPortfolioFragment.positionItemlist.get(df).getExchange(), df);
                                pandlMCXMethodForPNL(Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getBuy_amount()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getSell_amount()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getNet_amount()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getAverage_buy_price()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getAverage_sell_price()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getBuy_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getNet_quantity()), Double.parseDouble(PositionsPortfolioFragment.positionItemlist.get(df).getSell_quantity()), PositionsPortfolioFragment.positionItemlist.get(df).getMultiplier(), Double.parseDouble(ltp), PositionsPortfolioFragment.positionItemlist.get(df).getExchange(), df);
                            }

                        }
                    }


                } catch (Exception e) {

                }
            }
        }
    }

    // calculating values according to exchange
    private void pandlMCXMethodForMTM(Double buy_amount, Double sell_amount, Double net_amunt, Double avg_buy_price, Double avg_sell_price, Double buy_quantity, Double net_quantity, Double sell_quantity, long multiplier, Double ltp, String exchange, int i) {
        // Non-MCX: pl = net_qty × ltp × multiplier + net_amount, e.g. 10 × 105 × 1 − 1000 = 50,
        // and 50 / |−1000| × 100 = 5 %. MCX scales first by buy_amount / (avg_buy × buy_qty), or
        // the sell-side ratio when avg_buy is not positive: 2000 / (100 × 2) = 10, so 2 × 105 × 1
        // × 10 − 2000 = 100, and 100 / −2000 × −100 = 5 %.
        Double pl;
        Double pl_per;
        if (exchange.equalsIgnoreCase("MCX")) {
            Double profit_margin;
            // The arguments unbox to double, so a zero denominator yields Infinity or NaN instead
            // of throwing; Math.signum of NaN matches neither sign branch.
            if (avg_buy_price > 0) {
                profit_margin = buy_amount / (avg_buy_price * buy_quantity);
            } else {
                profit_margin = sell_amount / (avg_sell_price * sell_quantity);
            }
            pl = (net_quantity * ltp * multiplier) * profit_margin + net_amunt;
            // A flat position reports 0 % rather than dividing by the net amount.
            if (net_quantity == 0) {
                pl_per = 0.0;
            } else {
                pl_per = ((pl / net_amunt) * -100);
            }
        } else {
            pl = ((net_quantity * ltp) * multiplier) + net_amunt;
            if (net_quantity == 0) {
                pl_per = 0.0;
            } else {
                pl_per = ((((net_quantity * ltp) * multiplier) + net_amunt) / Math.abs(net_amunt)) * 100;
            }
        }

        try {
            Log.e(TAG, " df" + i);
            // The LTP label is refreshed on each update before the P&L colors are chosen.
            tv_ltp.setText("LTP:  \u20b9 " + Utils.round(ltp.doubleValue(), getIntent().getStringExtra("exchange")));
            if (pl != null) {
                // Negative P&L shows a red down arrow, positive a green up arrow; zero (or NaN)
                // hides the arrow with the theme's neutral color, and an unknown theme leaves the
                // previous arrow and color in place.
                if (Math.signum(pl) == -1.0) {
                    iv_arrow_mtm.setVisibility(View.VISIBLE);
                    iv_arrow_mtm.setImageResource(R.drawable.ic_expand_more_white_24dp);
                    iv_arrow_mtm.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.MULTIPLY);
                    tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.red));

                } else if (Math.signum(pl) == 1.0) {
                    iv_arrow_mtm.setVisibility(View.VISIBLE);
                    iv_arrow_mtm.setImageResource(R.drawable.ic_expand_less_white_24dp);
                    iv_arrow_mtm.setColorFilter(ContextCompat.getColor(this, R.color.textColorGreen), PorterDuff.Mode.MULTIPLY);
                    tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.textColorGreen));
                } else {
                    // The theme is re-read from preferences on each zero-P&L update.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("theme", MODE_PRIVATE);
                    String check = prefs.getString("theme", "");
                    switch (check) {
                        case "dark":
                            iv_arrow_mtm.setVisibility(View.GONE);
                            tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                            break;
                        case "light":
                            iv_arrow_mtm.setVisibility(View.GONE);
                            tv_pl_mtm.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                            break;
                        default:
                            break;
                    }

                }
                tv_pl_mtm.setText("\u20b9 " + Utils.round(pl.doubleValue(), getIntent().getStringExtra("exchange")));
                // Exactly 0 % shows the filler string instead of a percentage.
                if (pl_per == 0) {
                    tv_pchange_mtm.setText(getResources().getString(R.string.filler_text));
                } else {
                    tv_pchange_mtm.setText(Utils.roundPercentage(pl_per.doubleValue()) + " %");
                }

            }
        } catch (Exception e) {

        }
    }

    // calculating values according to exchange
    private void pandlMCXMethodForPNL(Double buy_amount, Double sell_amount, Double net_amunt, Double avg_buy_price, Double avg_sell_price, Double buy_quantity, Double net_quantity, Double sell_quantity, long multiplier, Double ltp, String exchange, int i) {
        // Same arithmetic as the MTM method, but it writes to the P&L arrow, value and percentage
        // views.
        Double pl;
        Double pl_per;
        if (exchange.equalsIgnoreCase("MCX")) {
            Double profit_margin;
            if (avg_buy_price > 0) {
                profit_margin = buy_amount / (avg_buy_price * buy_quantity);
            } else {
                profit_margin = sell_amount / (avg_sell_price * sell_quantity);
            }
            pl = (net_quantity * ltp * multiplier) * profit_margin + net_amunt;
            if (net_quantity == 0) {
                pl_per = 0.0;
            } else {
                pl_per = ((pl / net_amunt) * -100);
            }
        } else {
            pl = ((net_quantity * ltp) * multiplier) + net_amunt;
            if (net_quantity == 0) {
                pl_per = 0.0;
            } else {
                pl_per = ((((net_quantity * ltp) * multiplier) + net_amunt) / Math.abs(net_amunt)) * 100;
            }
        }
        try {
            Log.e(TAG, " df" + i);
            tv_ltp.setText("LTP:  \u20b9 " + Utils.round(ltp.doubleValue(), getIntent().getStringExtra("exchange")));
            if (pl != null) {
                if (Math.signum(pl) == -1.0) {
                    iv_arrow.setVisibility(View.VISIBLE);
                    iv_arrow.setImageResource(R.drawable.ic_expand_more_white_24dp);
                    iv_arrow.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.MULTIPLY);
                    tv_pl.setTextColor(ContextCompat.getColor(this, R.color.red));

                } else if (Math.signum(pl) == 1.0) {
                    iv_arrow.setVisibility(View.VISIBLE);
                    iv_arrow.setImageResource(R.drawable.ic_expand_less_white_24dp);
                    iv_arrow.setColorFilter(ContextCompat.getColor(this, R.color.textColorGreen), PorterDuff.Mode.MULTIPLY);
                    tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColorGreen));
                } else {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("theme", MODE_PRIVATE);
                    String check = prefs.getString("theme", "");
                    switch (check) {
                        case "dark":
                            iv_arrow.setVisibility(View.GONE);
                            tv_pl.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                            break;
                        case "light":
                            iv_arrow.setVisibility(View.GONE);
                            tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                            break;
                        default:
                            break;
                    }

                }
                // When "enabled" is false the computed value is replaced by filler text, and the
                // neutral theme color overrides whichever color was just set above.
                if (getIntent().getBooleanExtra("enabled", true)) {
                    tv_pl.setText("\u20b9 " + Utils.round(pl.doubleValue(), getIntent().getStringExtra("exchange")));
                    if (pl_per == 0) {
                        tv_pchange.setText(getResources().getString(R.string.filler_text));
                    } else {
                        tv_pchange.setText(Utils.roundPercentage(pl_per.doubleValue()) + " %");
                    }
                } else {
                    tv_pchange.setText(getResources().getString(R.string.filler_text));
                    tv_pl.setText(getResources().getString(R.string.filler_text));
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("theme", MODE_PRIVATE);
                    String check = prefs.getString("theme", "");
                    switch (check) {
                        case "dark":
                            iv_arrow.setVisibility(View.GONE);
                            tv_pl.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                            break;
                        case "light":
                            iv_arrow.setVisibility(View.GONE);
                            tv_pl.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                            break;
                        default:
                            break;
                    }
                }


            }
        } catch (Exception e) {

        }
    }


    // Retrofit call here for positions conversion
    private void convertPosition(ConvertPositonParam convertPositonParam) {
        // beforeConvertion switches to the progress state before the request is queued; the
        // Retrofit callbacks then return the screen to a finished or restored state.
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // The auth token from preferences is sent with the request, an empty string when none is
        // stored.
        Call<JsonNode> call = apiService.convertPosition("application/json", prefs1.getString("auth_token", ""), convertPositonParam);
        beforeConvertion();
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    try {
                        // The JsonNode body is re-parsed with org.json to read "status" and
                        // "message"; a parse failure or a missing field is only logged.
                        JSONObject object = new JSONObject(response.body().toString());
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            // A "success" status, ignoring case, moves to the confirmation state;
                            // any other status restores the form and toasts the server's message.
                            onConvert();
                        } else {
                            afterUnSuccessConversion();
                            Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }

                } else if (response.code() == 401) {
                    try {
                        editor.clear();
                        editor.commit();
                        Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                        System.gc();
                        Utils.deleteStaticValues();
                        Intent intent = new Intent(PositionPortfolioActivity.this, LoginKtActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {

                    }
                } else {
                    // Any other HTTP code restores the form and shows a generic error.
                    afterUnSuccessConversion();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                // Transport failures are handled like error responses: the form comes back with a
                // generic toast.
                afterUnSuccessConversion();
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the conversion request from the Intent extras, the spinner choice and the typed
     * quantity; the branch id is a single space and the broker comes from preferences.
     */
    private void convertPositionMethod(String convertQty) {
        ConvertPositonParam convertPositonParam = new ConvertPositonParam();
        convertPositonParam.setBranch_id(" ");
        convertPositonParam.setBroker(prefs1.getString("broker_name", ""));
        convertPositonParam.setExchange(getIntent().getStringExtra("exchange"));
        convertPositonParam.setInstrument_token(getIntent().getStringExtra("instrumentToken"));
        convertPositonParam.setProduct(getIntent().getStringExtra("product"));
        convertPositonParam.setProduct_to_change(productArray[productPosition]);
        convertPositonParam.setQuantity(convertQty);
        // Netwise sends "CF" and takes the side from the sign of qty; any other category sends
        // "DAY" and uses net_qty. For example daywise with net_qty "-20" gives DAY and SELL.
        // category must be non-null here.
        if (PositionsPortfolioFragment.category.equalsIgnoreCase("netwise")) {
            convertPositonParam.setDay_or_cf("CF");
            if (getIntent().getStringExtra("qty").charAt(0) == '-') {
                convertPositonParam.setTransaction_type("SELL");
            } else {
                convertPositonParam.setTransaction_type("BUY");
            }
        } else {
            convertPositonParam.setDay_or_cf("DAY");
            if (getIntent().getStringExtra("net_qty").charAt(0) == '-') {
                convertPositonParam.setTransaction_type("SELL");
            } else {
                convertPositonParam.setTransaction_type("BUY");
            }
        }
        // Quantity and exchange are set again with the same values as above.
        convertPositonParam.setQuantity(convertQty);
        convertPositonParam.setExchange(getIntent().getStringExtra("exchange"));
        convertPositonParam.setTrading_symbol(getIntent().getStringExtra("symbol"));
        // Logs the request fields concatenated for debugging.
        Log.e(TAG, convertPositonParam.getBranch_id() + convertPositonParam.getBroker() + convertPositonParam.getExchange() + convertPositonParam.getInstrument_token() + convertPositonParam.getProduct() + convertPositonParam.getProduct_to_change() + convertPositonParam.getQuantity() + convertPositonParam.getDay_or_cf() + convertPositonParam.getTrading_symbol() + convertPositonParam.getTransaction_type() + "QTY " + convertPositonParam.getQuantity());
        convertPosition(convertPositonParam);

    }

    // after success
    private void afterConversionMethod(String status) {
        // Closes the screen once a conversion succeeds; the status argument does not affect it.
        finish();
    }

    // before conversion
    private void beforeConvertion() {
        // Hides the header, details and buttons and shows the spinner with a progress message on
        // the primary color.
        top_layout.setVisibility(View.GONE);
        scroll_view.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.GONE);
        order_text_result.setVisibility(View.GONE);
        progress_bar.setVisibility(View.VISIBLE);
        order_text.setText("Converting Position...");
        main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    // on convert
    private void onConvert() {
        // Swaps the spinner for a tick and a sent message, then closes the screen 500 ms later
        // through waitHandler.
        progress_bar.setVisibility(View.GONE);
        iv_tick.setVisibility(View.VISIBLE);
        order_text_result.setVisibility(View.VISIBLE);
        order_text.setVisibility(View.GONE);
        order_text_result.setText("Convert Request Sent!");
        waitHandler.postDelayed(waitRunnable, 500);
    }

    // closes the screen shortly after a successful conversion
    private final Handler waitHandler = new Handler();
    /**
     * Closes the activity; removeCallbacks then drops any other pending post of this runnable.
     */
    private final Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            afterConversionMethod("SUCCESS");
            waitHandler.removeCallbacks(waitRunnable);
        }
    };

    // sending broadcast for updating values on the basis of token id
    private void sendbroadcast(Boolean update, String exhnageCode, String instrumenttoken) {
        // When the socket service is not running it is started with the request in its Intent; the
        // same request is always broadcast as well, so a fresh start receives it both ways.
        // Failures are swallowed.
        try {
            if (!HydraSocketService.isHydraSocketRunning) {
                Intent intent = new Intent(this, HydraSocketService.class);
                intent.putExtra("type", ACTION_MyUpdate);
                intent.putExtra(EXTRA_KEY_UPDATE, update);
                intent.putExtra(EXTRA_KEY_UPDATE1, exhnageCode);
                intent.putExtra(EXTRA_KEY_UPDATE2, instrumenttoken);
                startService(intent);
            }
            Intent intenttobd = new Intent();
            intenttobd.setAction(ACTION_MyUpdate);
            intenttobd.addCategory(Intent.CATEGORY_DEFAULT);
            intenttobd.putExtra(EXTRA_KEY_UPDATE, update);
            intenttobd.putExtra(EXTRA_KEY_UPDATE1, exhnageCode);
            intenttobd.putExtra(EXTRA_KEY_UPDATE2, instrumenttoken);
            sendBroadcast(intenttobd);
        } catch (Exception e) {

        }
    }

    // restores the screen after a failed conversion
    private void afterUnSuccessConversion() {
        // Reverses beforeConvertion; main_layout gets its theme color back only for "dark" or
        // "light", otherwise it keeps the progress color.
        progress_bar.setVisibility(View.GONE);
        order_text_result.setVisibility(View.GONE);
        order_text.setText("");
        top_layout.setVisibility(View.VISIBLE);
        iv_tick.setVisibility(View.GONE);
        scroll_view.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("theme", MODE_PRIVATE);
        String check = prefs.getString("theme", "");
        switch (check) {
            case "dark":
                main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                break;
            case "light":
                main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                break;
            default:
                break;
        }
    }

    // checking network
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onCreate, with the new state.
        showSnack(isConnected);
    }

    // checking conection
    private void checkConnection() {
        // Reads the current state so the snackbar matches it.
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    // show snackbar error
    private void showSnack(boolean isConnected) {
        // Offline shows an indefinite red bar with RETRY and sets the shared offline flag. Online
        // builds a short green bar, but it appears only while that flag is still true from an
        // earlier offline bar; the online path does not reset the flag.
        try {
            String message;
            if (isConnected) {
                message = getResources().getString(R.string.internet);
            } else {
                message = getResources().getString(R.string.no_internet);
            }
            View sbView;
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();

                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                // RETRY re-checks only while still offline, which re-posts the red bar; when
                // already online it does nothing further.
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                snackbar = Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();

                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));

            }


            // snackbar_text is the Material Snackbar message view; its text is forced white on
            // both bar colors.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception e) {

        }

    }
}
