/*
 * An order-entry screen that places, or modifies, a buy or sell order for one instrument through
 * the broker API. onCreate resolves the instrument from intent extras or the shared Utils statics,
 * binds the views and product list, then fills them. Every spinner change reruns updateFields, and
 * price() and triggerPrice() later read back the enabled and visible state it set, so the form
 * decides what is sent. A tap validates, verifies the transaction password once if needed, then
 * routes the order; answer() handles both of those replies with shared success, error and 401
 * paths. While resumed, the screen subscribes to the socket service and shows live prices for
 * Utils.code.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.model.ModifyBoParam;
import in.bririlix.ray.ray_mobile.model.ModifyCoParam;
import in.bririlix.ray.ray_mobile.model.OrderBoParam;
import in.bririlix.ray.ray_mobile.model.OrderParam;
import in.bririlix.ray.ray_mobile.model.TransactionPasswordParam;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuySellActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Action and extras of the subscribe intents built in sendBroadCast: UPDATE carries the on/off
     * flag, UPDATE1 the instrument code and UPDATE2 the exchange code; the receiver reads the same
     * UPDATE1 and UPDATE2 keys back as price and percent change.
     */
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activities.BuySellActivity";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    public static final String EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2";
    /**
     * Spinner items by position: orderType() and the validity setters index these arrays with the
     * selected position, so the adapters must be built from them in this order.
     */
    private static final String[] ORDER_TYPES = {"MARKET", "LIMIT", "SL", "SL-M"};
    private static final String[] VALIDITIES = {"DAY", "IOC"};
    private final String TAG = BuySellActivity.class.getSimpleName();

    private SharedPreferences prefs1 = null;
    private LinearLayout top_layout = null, layout_trigger_price = null, layout_bo = null;
    private TextView tv_symbol = null, tv_exchange = null, tv_ltp = null, tv_pchange = null, tv_lot_size = null, tv_trigger_range = null;
    private RadioButton rb_buy = null, rb_sell = null;
    private Spinner product_spinner = null, order_type_spinner = null, validity_spinner = null;
    private EditText ed_qty = null, ed_price = null, ed_trigger_price = null, ed_disclosed_qty = null, ed_square_off = null, ed_stop_loss = null, ed_trailing_stop_loss = null;
    private CheckBox cb_amo = null;
    private Button button_place_order = null;
    private ProgressBar progress_bar = null;

    /**
     * Product spinner items; product() indexes this list by the selected position, so it must hold
     * exactly what the adapter shows.
     */
    private final List<String> productList = new ArrayList<>();
    private String transactionType = "BUY";
    private String exchange = "";
    /**
     * Units per lot; setInstrument never leaves it at zero or below, so quantity() and toLots()
     * can multiply and divide by it safely.
     */
    private double lotSize = 1;
    /**
     * True when the intent carries an oms_order_id, which switches every request to its modify
     * form and locks fields that cannot change.
     */
    private boolean isModify = false;
    /**
     * Side for which a trigger range was last requested; empty means none, so the same side is not
     * fetched twice.
     */
    private String triggerRangeSide = "";
    private UpdatedSocketBroadcastReciver updatedSocketBroadcastReciver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sell);
        // Preferences must be loaded before setInstrument reads exchange codes from them, and
        // setInstrument must run before declaration, because checkingConfig needs the resolved
        // exchange; setValues last, since it writes into the bound views.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        isModify = !TextUtils.isEmpty(getIntent().getStringExtra("oms_order_id"));
        setInstrument();
        declaration();
        setValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver each time the screen resumes, paired with the unregister in onPause.
        updatedSocketBroadcastReciver = new UpdatedSocketBroadcastReciver();
        IntentFilter filter = new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(updatedSocketBroadcastReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        sendBroadCast(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the service to stop price updates for this instrument; an unregister failure, such
        // as a receiver that was never registered, is ignored.
        sendBroadCast(false);
        try {
            unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception e) {

        }
    }

    // the instrument comes from the Utils statics the callers set, or from the extras of the alert / push callers
    private void setInstrument() {
        Intent intent = getIntent();
        // An exchange extra wins over the Utils value, and a null result becomes empty so the
        // later toUpperCase calls cannot fail.
        exchange = TextUtils.isEmpty(intent.getStringExtra("exchange")) ? Utils.exchange : intent.getStringExtra("exchange");
        if (exchange == null) exchange = "";
        String exchangeCode = intent.getStringExtra("exchangeCode");
        // Only when an exchange came in the extras without its code: the code is looked up in
        // preferences under the uppercased exchange, falling back to the current
        // Utils.exchangeCode.
        if (TextUtils.isEmpty(exchangeCode) && !TextUtils.isEmpty(intent.getStringExtra("exchange"))) {
            exchangeCode = prefs1.getString(exchange.toUpperCase(), Utils.exchangeCode);
        }
        // Resolved values are written back into the Utils statics, which the order params and the
        // socket intents read later.
        if (!TextUtils.isEmpty(exchangeCode)) Utils.exchangeCode = exchangeCode;
        Utils.exchange = exchange;
        // A token of 0 means the extra is absent, so the previous Utils.code is kept.
        long token = intent.getLongExtra("instrument_token", 0);
        if (token != 0) Utils.code = String.valueOf(token);
        if (intent.getStringExtra("trading_symbol") != null) Utils.symbol = intent.getStringExtra("trading_symbol");
        if (intent.getStringExtra("lotSize") != null) Utils.lotSize = intent.getStringExtra("lotSize");
        // An unparsable or non-positive lot size becomes 1; for example "50" gives 50 units per
        // lot, while "" or "0" gives 1.
        try {
            lotSize = Double.parseDouble(Utils.lotSize);
        } catch (Exception e) {
            lotSize = 1;
        }
        if (lotSize <= 0) lotSize = 1;
    }

    private void declaration() {
        top_layout = findViewById(R.id.top_layout);
        tv_symbol = findViewById(R.id.tv_symbol);
        tv_exchange = findViewById(R.id.tv_exchange);
        tv_ltp = findViewById(R.id.tv_ltp);
        tv_pchange = findViewById(R.id.tv_pchange);
        tv_lot_size = findViewById(R.id.tv_lot_size);
        tv_trigger_range = findViewById(R.id.tv_trigger_range);
        RadioGroup rg_transaction = findViewById(R.id.rg_transaction);
        rb_buy = findViewById(R.id.rb_buy);
        rb_sell = findViewById(R.id.rb_sell);
        product_spinner = findViewById(R.id.product_spinner);
        order_type_spinner = findViewById(R.id.order_type_spinner);
        validity_spinner = findViewById(R.id.validity_spinner);
        ed_qty = findViewById(R.id.ed_qty);
        ed_price = findViewById(R.id.ed_price);
        ed_trigger_price = findViewById(R.id.ed_trigger_price);
        ed_disclosed_qty = findViewById(R.id.ed_disclosed_qty);
        ed_square_off = findViewById(R.id.ed_square_off);
        ed_stop_loss = findViewById(R.id.ed_stop_loss);
        ed_trailing_stop_loss = findViewById(R.id.ed_trailing_stop_loss);
        layout_trigger_price = findViewById(R.id.layout_trigger_price);
        layout_bo = findViewById(R.id.layout_bo);
        cb_amo = findViewById(R.id.cb_amo);
        button_place_order = findViewById(R.id.button_place_order);
        progress_bar = findViewById(R.id.progress_bar);

        // Products come from the exchange's array, then CO and BO are appended, then the intent's
        // product if it is not already present.
        productList.addAll(Arrays.asList(checkingConfig(exchange.toUpperCase())));
        productList.add("CO");
        productList.add("BO");
        String product = getIntent().getStringExtra("product");
        // Squaring off a holding always preselects CNC, whatever product the intent carries.
        if ("SQUARE_OFF_HOLDING".equals(getIntent().getStringExtra("type"))) product = "CNC";
        // The match ignores case, so "cnc" is not added again when "CNC" exists; a missing product
        // is appended so select() can find it.
        if (!TextUtils.isEmpty(product) && !containsIgnoreCase(productList, product)) productList.add(product);

        product_spinner.setAdapter(spinnerAdapter(productList));
        order_type_spinner.setAdapter(spinnerAdapter(Arrays.asList(ORDER_TYPES)));
        validity_spinner.setAdapter(spinnerAdapter(Arrays.asList(VALIDITIES)));
        // With no product or no match the spinner stays on its first item.
        select(product_spinner, productList, product);

        rg_transaction.setOnCheckedChangeListener(this);
        product_spinner.setOnItemSelectedListener(this);
        // The validity spinner gets no listener because no field depends on it.
        order_type_spinner.setOnItemSelectedListener(this);
        button_place_order.setOnClickListener(this);
    }

    private void setValues() {
        Intent intent = getIntent();
        // Any key other than "SELL" (ignoring case) means BUY. Because the group listener was
        // registered in declaration, setChecked also runs onCheckedChanged.
        if ("SELL".equalsIgnoreCase(intent.getStringExtra("key"))) {
            transactionType = "SELL";
            rb_sell.setChecked(true);
        } else {
            transactionType = "BUY";
            rb_buy.setChecked(true);
        }
        colorChangeBar();
        tv_symbol.setText(Utils.symbol);
        tv_exchange.setText(exchange);
        // The lot size is shown as a whole number, e.g. 25.0 shows as "Lot size: 25".
        tv_lot_size.setText("Lot size: " + (long) lotSize);
        setLtp(intent.getStringExtra("strltp"), intent.getStringExtra("strpchange"));

        String qty = intent.getStringExtra("qty");
        // The qty extra is in units and is shown in lots; for example "100" with a lot size of 50
        // shows "2", and an absent qty shows "1".
        ed_qty.setText(TextUtils.isEmpty(qty) ? "1" : toLots(qty));

        if (isModify) {
            // clean() turns both a null and the literal text "null" into an empty field.
            ed_price.setText(clean(intent.getStringExtra("price")));
            ed_trigger_price.setText(clean(intent.getStringExtra("trigger_price")));
            // A missing disclosed quantity makes toLots fail to parse, leaving the field empty.
            ed_disclosed_qty.setText(toLots(intent.getStringExtra("disclosed_quantity")));
            select(order_type_spinner, Arrays.asList(ORDER_TYPES), intent.getStringExtra("order_type"));
            select(validity_spinner, Arrays.asList(VALIDITIES), intent.getStringExtra("validity"));
            cb_amo.setChecked(isAmoOrder());
            // A modification keeps side, product and AMO fixed; CO and BO orders also lock
            // quantity, disclosed quantity, order type and validity.
            rb_buy.setEnabled(false);
            rb_sell.setEnabled(false);
            product_spinner.setEnabled(false);
            cb_amo.setEnabled(false);
            if (isCoOrBo()) {
                ed_qty.setEnabled(false);
                ed_disclosed_qty.setEnabled(false);
                order_type_spinner.setEnabled(false);
                validity_spinner.setEnabled(false);
            }
            button_place_order.setText("MODIFY ORDER");
        } else {
            try {
                // A new order prefills the price with the LTP rounded by
                // Utils.roundNewForTickSize; a missing or unparsable strltp leaves the field
                // empty.
                ed_price.setText(Utils.roundNewForTickSize(Double.parseDouble(intent.getStringExtra("strltp")), exchange));
            } catch (Exception e) {

            }
        }
        // Runs after the spinners hold their final selections, so the visible fields match them.
        updateFields();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_place_order) {
            // The password dialog only appears while the Utils flag shows no successful
            // verification; after one success, later orders go straight to placeOrder.
            if (!validate()) return;
            if (Utils.isTransactionPasswordVerified) {
                placeOrder();
            } else {
                showTransactionPasswordDialog();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        transactionType = checkedId == R.id.rb_sell ? "SELL" : "BUY";
        colorChangeBar();
        // A CO needs a trigger range for the current side, so a side change fetches it again.
        if (isCo()) getTriggerRange();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs for both spinners, but only a product change can require a new trigger range.
        updateFields();
        if (parent.getId() == R.id.product_spinner && isCo()) getTriggerRange();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // shows only the inputs the product and order type need
    private void updateFields() {
        // Price is editable only for LIMIT and SL. The trigger field shows for SL, SL-M or any CO,
        // and the range text only for CO. Bracket fields show only for a new BO, and AMO is hidden
        // for CO and BO. Since price() and triggerPrice() read this state, a MARKET order, for
        // example, sends price "0".
        String orderType = orderType();
        boolean priceNeeded = orderType.equals("LIMIT") || orderType.equals("SL");
        ed_price.setEnabled(priceNeeded);
        layout_trigger_price.setVisibility(orderType.startsWith("SL") || isCo() ? View.VISIBLE : View.GONE);
        tv_trigger_range.setVisibility(isCo() ? View.VISIBLE : View.GONE);
        layout_bo.setVisibility(isBo() && !isModify ? View.VISIBLE : View.GONE);
        cb_amo.setVisibility(isCoOrBo() ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks run in order and stop at the first failure, requiring only the fields updateFields
     * shows; value() reads an empty or unparsable field as 0, so such a field fails. The trailing
     * stop loss is optional.
     */
    private boolean validate() {
        if (value(ed_qty) <= 0) {
            return refuse(ed_qty, "Please enter quantity");
        }
        String orderType = orderType();
        if ((orderType.equals("LIMIT") || orderType.equals("SL")) && value(ed_price) <= 0) {
            return refuse(ed_price, "Please enter price");
        }
        if ((orderType.startsWith("SL") || isCo()) && value(ed_trigger_price) <= 0) {
            return refuse(ed_trigger_price, "Please enter trigger price");
        }
        if (isBo() && !isModify) {
            if (value(ed_square_off) <= 0) return refuse(ed_square_off, "Please enter square off value");
            if (value(ed_stop_loss) <= 0) return refuse(ed_stop_loss, "Please enter stop loss value");
        }
        return true;
    }

    /**
     * Marks the field, shows the same message and returns false, so validate can return its result
     * directly.
     */
    private boolean refuse(EditText editText, String message) {
        editText.setError(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void showTransactionPasswordDialog() {
        final EditText ed_password = new EditText(this);
        ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ed_password.setHint("Transaction password");
        new AlertDialog.Builder(this)
                .setTitle("Transaction Password")
                .setView(ed_password)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyTransactionPassword(ed_password.getText().toString());
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void verifyTransactionPassword(String password) {
        // An empty password sends no request.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Please enter transaction password", Toast.LENGTH_SHORT).show();
            return;
        }
        TransactionPasswordParam transactionPasswordParam = new TransactionPasswordParam();
        transactionPasswordParam.setTransaction_password(password);
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiService.transactionPassword("application/json", prefs1.getString("auth_token", ""), transactionPasswordParam);
        // The button stays disabled through the verify call; on success placeOrder runs at once
        // and disables it again, and only the failure paths in answer() re-enable it.
        beforeOrder();
        call.enqueue(answer(object -> {
            // The flag lives in the Utils statics, so later orders skip the dialog.
            Utils.isTransactionPasswordVerified = true;
            placeOrder();
        }));
    }

    // CO and BO go to their own endpoints, AMO to v2/amo, the rest to v2/order; modify uses PUT
    private void placeOrder() {
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        String authToken = prefs1.getString("auth_token", "");
        Call<JsonNode> call;
        // CO is checked first, then BO, then the AMO box. A hidden AMO box that is still ticked
        // therefore cannot route a CO or BO order; for example, CO with AMO ticked still goes to
        // the CO endpoint.
        if (isCo()) {
            call = isModify ? apiService.modifyTransactionCoPUT("application/json", authToken, coParam())
                    : apiService.modifyTransactionCoPOST("application/json", authToken, coParam());
        } else if (isBo()) {
            // A BO modification sends only ids, instrument and prices; a new BO sends the full
            // bracket.
            call = isModify ? apiService.modifyTransactionBoPUT("application/json", authToken, boModifyParam())
                    : apiService.modifyTransactionBoPOST("application/json", authToken, boParam());
        } else if (cb_amo.isChecked()) {
            call = isModify ? apiService.transactionAMOPUT("application/json", authToken, orderParam())
                    : apiService.transactionAMOPOST("application/json", authToken, orderParam());
        } else {
            call = isModify ? apiService.transactionOrderPUT("application/json", authToken, orderParam())
                    : apiService.transactionOrderPOST("application/json", authToken, orderParam());
        }
        beforeOrder();
        // On success the server's message is shown, or a default text if it has none. RESULT_OK
        // with key "order_done" goes back to the caller, and the screen closes.
        call.enqueue(answer(object -> {
            String message = object.optString("message");
            Toast.makeText(getApplicationContext(), TextUtils.isEmpty(message) ? (isModify ? "Order modified" : "Order placed") : message, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent().putExtra("key", "order_done"));
            finish();
        }));
    }

    /**
     * Receives the parsed JSON body of a successful reply.
     */
    private interface OnSuccess {
        void run(JSONObject object);
    }

    // The broker's answer: a success runs onSuccess; an error shows its message, a 401 ends the session
    private Callback<JsonNode> answer(final OnSuccess onSuccess) {
        return new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    try {
                        // The Jackson body is reparsed through its text form with org.json; a null
                        // body throws here and lands in the catch.
                        JSONObject object = new JSONObject(response.body().toString());
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            onSuccess.run(object);
                        } else {
                            afterOrder();
                            Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        afterOrder();
                        Log.e(TAG, String.valueOf(e));
                    }
                } else if (response.code() == 401) {
                    logout();
                } else {
                    afterOrder();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                afterOrder();
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * The full order request; quantities go out in units, and validity comes from the selected
     * position. A modification adds the order ids from the intent.
     */
    private OrderParam orderParam() {
        OrderParam orderParam = new OrderParam();
        orderParam.setExchange(exchange);
        orderParam.setInstrument_token(Long.parseLong(Utils.code));
        orderParam.setTransaction_type(transactionType);
        orderParam.setOrder_type(orderType());
        orderParam.setProduct(product());
        orderParam.setPrice(price());
        orderParam.setTrigger_price(triggerPrice());
        // Lots become units, for example 2 lots with a lot size of 50 sends 100.
        orderParam.setQuantity(quantity(ed_qty));
        orderParam.setDisclosed_quantity(quantity(ed_disclosed_qty));
        orderParam.setValidity(VALIDITIES[validity_spinner.getSelectedItemPosition()]);
        orderParam.setClient_id(prefs1.getString("login_id", ""));
        if (isModify) {
            orderParam.setOms_order_id(getIntent().getStringExtra("oms_order_id"));
            orderParam.setNest_request_id(getIntent().getStringExtra("nest_request_id"));
        }
        return orderParam;
    }

    /**
     * Square-off and stop-loss go as the typed text; the trailing stop goes as "0" with
     * is_trailing false unless its value is above 0, e.g. "1.5" sends "1.5" and true.
     */
    private OrderBoParam boParam() {
        OrderBoParam orderBoParam = new OrderBoParam();
        orderBoParam.setExchange(exchange);
        orderBoParam.setInstrument_token(Long.parseLong(Utils.code));
        orderBoParam.setTransaction_type(transactionType);
        orderBoParam.setOrder_type(orderType());
        orderBoParam.setQuantity(quantity(ed_qty));
        orderBoParam.setPrice(price());
        orderBoParam.setTrigger_price(triggerPrice());
        orderBoParam.setSquare_off_value(ed_square_off.getText().toString().trim());
        orderBoParam.setStop_loss_value(ed_stop_loss.getText().toString().trim());
        orderBoParam.setTrailing_stop_loss(value(ed_trailing_stop_loss) > 0 ? ed_trailing_stop_loss.getText().toString().trim() : "0");
        orderBoParam.setIs_trailing(value(ed_trailing_stop_loss) > 0);
        orderBoParam.setDisclosed_quantity(quantity(ed_disclosed_qty));
        orderBoParam.setValidity(VALIDITIES[validity_spinner.getSelectedItemPosition()]);
        orderBoParam.setClient_id(prefs1.getString("login_id", ""));
        return orderBoParam;
    }

    /**
     * The BO modify body carries only the order ids, the instrument and the two prices.
     */
    private ModifyBoParam boModifyParam() {
        ModifyBoParam modifyBoParam = new ModifyBoParam();
        modifyBoParam.setNest_request_id(getIntent().getStringExtra("nest_request_id"));
        modifyBoParam.setOms_order_id(getIntent().getStringExtra("oms_order_id"));
        modifyBoParam.setExchange(exchange);
        modifyBoParam.setInstrument_token(Long.parseLong(Utils.code));
        modifyBoParam.setTrigger_price(triggerPrice());
        modifyBoParam.setPrice(price());
        return modifyBoParam;
    }

    /**
     * A CO modification sends only the order ids plus the shared fields; a new CO also sends side,
     * order type, quantities and validity. The trigger field is always visible for CO, so its
     * typed value is sent.
     */
    private ModifyCoParam coParam() {
        ModifyCoParam modifyCoParam = new ModifyCoParam();
        if (isModify) {
            modifyCoParam.setNest_request_id(getIntent().getStringExtra("nest_request_id"));
            modifyCoParam.setOms_order_id(getIntent().getStringExtra("oms_order_id"));
        } else {
            modifyCoParam.setTransaction_type(transactionType);
            modifyCoParam.setOrder_type(orderType());
            modifyCoParam.setQuantity(quantity(ed_qty));
            modifyCoParam.setDisclosed_quantity(quantity(ed_disclosed_qty));
            modifyCoParam.setValidity(VALIDITIES[validity_spinner.getSelectedItemPosition()]);
        }
        modifyCoParam.setExchange(exchange);
        modifyCoParam.setInstrument_token(Long.parseLong(Utils.code));
        modifyCoParam.setTrigger_price(triggerPrice());
        modifyCoParam.setPrice(price());
        return modifyCoParam;
    }

    private void getTriggerRange() {
        // Repeated CO selections on one side make one request; switching BUY, SELL, BUY makes
        // three, since each change records a new side.
        if (transactionType.equals(triggerRangeSide)) return;
        triggerRangeSide = transactionType;
        // The old range is cleared so it is not shown for the new side while the request runs.
        tv_trigger_range.setText("");
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiService.triggerRange("application/json", prefs1.getString("auth_token", ""), exchange, Utils.code, transactionType);
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body().toString());
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            JSONObject data = object.getJSONObject("data");
                            tv_trigger_range.setText("Trigger range: " + data.getString("min_trigger_price") + " - " + data.getString("max_trigger_price"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else if (response.code() == 401) {
                    logout();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                // A network failure clears the recorded side, so the next side or product change
                // retries.
                triggerRangeSide = "";
            }
        });
    }

    /**
     * Clears every preference, including the auth token, and the Utils statics, then opens the
     * login screen and closes this one; any exception is ignored.
     */
    private void logout() {
        try {
            SharedPreferences.Editor editor = prefs1.edit();
            editor.clear();
            editor.apply();
            Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
            Utils.deleteStaticValues();
            startActivity(new Intent(BuySellActivity.this, LoginKtActivity.class));
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * beforeOrder and afterOrder are a pair: disabled button and spinner while a call runs,
     * restored when it fails.
     */
    private void beforeOrder() {
        button_place_order.setEnabled(false);
        progress_bar.setVisibility(View.VISIBLE);
    }

    private void afterOrder() {
        button_place_order.setEnabled(true);
        progress_bar.setVisibility(View.GONE);
    }

    private void sendBroadCast(Boolean update) {
        try {
            // On subscribe, the socket service is started with the same extras when it is not
            // running; the broadcast is sent in every case, and onPause only broadcasts the false
            // flag.
            if (update && !HydraSocketService.isHydraSocketRunning) {
                Intent intent1 = new Intent(this, HydraSocketService.class);
                intent1.putExtra("type", ACTION_MyUpdate);
                intent1.putExtra(EXTRA_KEY_UPDATE, update);
                intent1.putExtra(EXTRA_KEY_UPDATE1, Utils.code);
                intent1.putExtra(EXTRA_KEY_UPDATE2, Utils.exchangeCode);
                startService(intent1);
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_MyUpdate);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_KEY_UPDATE, update);
            intent.putExtra(EXTRA_KEY_UPDATE1, Utils.code);
            intent.putExtra(EXTRA_KEY_UPDATE2, Utils.exchangeCode);
            sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    private void setLtp(String ltp, String pchange) {
        try {
            // Any missing or unparsable value throws and leaves the shown price untouched; a
            // negative change is red, while zero or positive is green.
            tv_ltp.setText("\u20b9 " + Utils.round(Double.parseDouble(ltp), exchange));
            tv_pchange.setText("(" + Utils.roundPercentage(Double.parseDouble(pchange)) + "%)");
            tv_pchange.setTextColor(ContextCompat.getColor(this, Double.parseDouble(pchange) < 0 ? R.color.red : R.color.textColorGreen));
        } catch (Exception e) {

        }
    }

    private void colorChangeBar() {
        // BUY colours the header and button green, SELL red.
        int color = ContextCompat.getColor(this, transactionType.equals("BUY") ? R.color.textColorGreen : R.color.red);
        top_layout.setBackgroundColor(color);
        button_place_order.setBackgroundColor(color);
    }

    // R.array.<exchange>_product_array, NSE's for an exchange that has none
    private String[] checkingConfig(String string) {
        // getIdentifier returns 0 when no array exists; for example "MCX" looks up
        // mcx_product_array and falls back to the NSE list if absent.
        int id = getResources().getIdentifier(string.toLowerCase(Locale.ROOT) + "_product_array", "array", getPackageName());
        return getResources().getStringArray(id != 0 ? id : R.array.nse_product_array);
    }

    private ArrayAdapter<String> spinnerAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void select(Spinner spinner, List<String> items, String value) {
        // Picks the first item that matches ignoring case; a null value or no match leaves the
        // current selection.
        for (int i = 0; value != null && i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    private boolean containsIgnoreCase(List<String> items, String value) {
        for (String item : items) {
            if (item.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private String product() {
        return productList.get(product_spinner.getSelectedItemPosition());
    }

    private String orderType() {
        return ORDER_TYPES[order_type_spinner.getSelectedItemPosition()];
    }

    private boolean isCo() {
        return product().equalsIgnoreCase("CO");
    }

    private boolean isBo() {
        return product().equalsIgnoreCase("BO");
    }

    private boolean isCoOrBo() {
        return isCo() || isBo();
    }

    /**
     * The match is a case-sensitive substring in either the status or orderStatus extra.
     */
    private boolean isAmoOrder() {
        String status = getIntent().getStringExtra("status");
        String orderStatus = getIntent().getStringExtra("orderStatus");
        return (status != null && status.contains("after market order")) || (orderStatus != null && orderStatus.contains("after market order"));
    }

    private String price() {
        // A disabled price field sends "0" regardless of its text.
        return ed_price.isEnabled() ? ed_price.getText().toString().trim() : "0";
    }

    private String triggerPrice() {
        // A hidden trigger field sends "0" regardless of its text.
        return layout_trigger_price.getVisibility() == View.VISIBLE ? ed_trigger_price.getText().toString().trim() : "0";
    }

    // quantities are entered in lots and sent in units
    private int quantity(EditText editText) {
        // Lots times lot size, rounded: "1.5" lots with a lot size of 50 gives 75; an empty field
        // gives 0.
        return (int) Math.round(value(editText) * lotSize);
    }

    private String toLots(String units) {
        try {
            // The sign is dropped and the result truncated, e.g. "-75" with a lot size of 50 gives
            // "1"; a null or unparsable value gives "".
            return String.valueOf((long) (Math.abs(Double.parseDouble(units)) / lotSize));
        } catch (Exception e) {
            return "";
        }
    }

    private String clean(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    private double value(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (Exception e) {
            // Empty or non-numeric text counts as 0, which validate treats as missing.
            return 0;
        }
    }

    /**
     * shows the live ltp of the instrument of this order
     */
    private class UpdatedSocketBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean isUpdate = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
                String code = intent.getStringExtra("EXTRA_UPDATE3");
                // Only updates flagged true for the current Utils.code are shown; here UPDATE1 and
                // UPDATE2 carry price and percent change.
                if (isUpdate && code != null && code.equals(Utils.code)) {
                    setLtp(intent.getStringExtra(EXTRA_KEY_UPDATE1), intent.getStringExtra(EXTRA_KEY_UPDATE2));
                }
            } catch (Exception e) {

            }
        }
    }
}
