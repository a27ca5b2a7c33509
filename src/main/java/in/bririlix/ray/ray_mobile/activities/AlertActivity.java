/*
 * Lets the user create, modify or delete a price alert for one instrument, driven by the launching
 * Intent's extras; an id extra marks an existing alert. The spinner sets two shared strings, a
 * display label in condition and an API code in txtConditon. The label steers the bound watchers,
 * which rebuild the message in ed_text and enable or grey out the create button. Bounds are typed
 * either as prices or as percentages of the strltp extra, chosen by isPriceEnabled. They are
 * turned back into tick-rounded prices before addAlert sends them, and a receiver registered in
 * onResume refreshes the toolbar price.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.AddAlertParam;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.services.SocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the spinner, every clickable view and connectivity changes, so
 * onItemSelected, onClick and onNetworkConnectionChanged hold most of the screen's control flow.
 */
public class AlertActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, NetworkChangeReceiver.NetworkChangeReceiverListener {


    private Spinner spinner_alert;
    private final String TAG = AlertActivity.class.getSimpleName();
    EditText ed_notif_frequency, ed_upper_bound, ed_lower_bound, ed_text;
    private ImageView iv_minus_lower_bound, iv_add_lower_bound, iv_add_upper_bound, iv_minus_upper_bound, iv_advanced;
    private TextView title_input_type, title_upper_bound, title_frequency, tv_expiry;
    private TextView tv_notif_frequency, tv_time, tv_create, tv_date, tv_advanced;
    private LinearLayout expiry_time_layout, frequency_layout, upper_bound_layout, notif_frequency_layout;
    private TextView title_alert_condition, tv_cancel, title_min, tv_delete, title_lower_bound;
    RadioButton radio_once, radio_recurring;
    LinearLayout time_layout, date_layout, delete_layout;

    /**
     * Created anew in each onResume and unregistered in onPause, so price updates only reach the
     * toolbar while the screen is in the foreground.
     */
    private ToolbarBroadcastReceiver barBroadcastReceiver = null;
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.fragments.SnapQuoteFragment";
    /**
     * Extra keys used by the broadcasts this screen sends and receives: EXTRA_UPDATE carries the
     * update flag, and EXTRA_UPDATE1 carries the channel name going out and the ltp coming in.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    /**
     * Last price and percent change written by toolBarData; being static, they belong to the class
     * rather than to one screen instance.
     */
    public static String strltp = "";
    public static String strpchange = "";

    /**
     * condition holds the spinner's display label (e.g. "Inside range") and is compared by exact
     * text in the watchers and addAlert. txtConditon holds the matching API code (e.g.
     * "in_between"). frequency is "once" or "recurring", set by the radio buttons.
     */
    private String condition = "", frequency, txtConditon = "";
    private int wait_time = 5;
    /**
     * Stays null when the font asset fails to load in onCreate; appFont applies whatever value it
     * holds.
     */
    private Typeface typeFaceTitle;
    private SharedPreferences prefs1 = null;
    private ProgressDialog progressDialog = null;
    /**
     * Filled from the current time at the end of init; year, month and day seed the date picker's
     * initial selection.
     */
    Calendar c;
    static int hour, min;
    int year, month, day;
    long epochTime;

    private TextView tl_ltp = null, tl_pchange = null, tl_exchange = null, tl_symbol = null;
    private ImageView tl_arrow = null;
    Toolbar toolbar;
    private Snackbar snackbar;

    /**
     * Starts true so that the iv_advanced.performClick() in init flips it to false and collapses
     * the advanced options on first display.
     */
    private Boolean isAdvancedSelected = true;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Reference price for the toolbar arrow. It starts as the strpchange extra and is replaced by
     * each ltp the receiver accepts, so every update is compared with the one before it.
     */
    private String checkingPchange = "0";
    /**
     * True while bounds are typed as prices and false while they are percentages of the strltp
     * extra; checkInputTypeAndConvertToPrice and convertToSetText read it to interpret field text.
     */
    private Boolean isPriceEnabled = true;
    TextView tv_percentaqe;
    TextView tv_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing or unreadable font asset is swallowed here, so onCreate continues with
        // typeFaceTitle left null.
        try {
            typeFaceTitle = Typeface.createFromAsset(this.getAssets(), "Lato-Regular.ttf");
        } catch (RuntimeException ignored) {

        }
        // A single indeterminate spinner dialog is shared by deleteAlert and addAlert; each sets
        // its own message before showing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        declaration();
        // Runs after init has bound the views; asks for live prices for this instrument's channel,
        // see sendBroadCast.
        sendBroadCast(true);
    }

    private void declaration() {
        // Only forwards to init.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        // Paired with the unregisterReceiver in onPause; each resume registers a fresh receiver
        // instance.
        reciverMethod();
    }

    /**
     * Binds views and fills the toolbar and fields from the Intent extras, then applies the theme.
     * When a condition extra is present, it switches the form into modify mode with the stored
     * values.
     */
    private void init() {
        spinner_alert = findViewById(R.id.spinner_alert);
        // The entry texts of alert_array must match the labels that onItemSelected and the
        // watchers switch on, character for character.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.alert_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_alert.setAdapter(adapter);

        toolbar = findViewById(R.id.top_layout);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.medium_blue));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // On API levels above 18, the window's own background drawable is removed, leaving the
        // layout's backgrounds to paint the screen.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().setBackgroundDrawable(null);
        }

        title_input_type = findViewById(R.id.title_input_type);
        tl_symbol = toolbar.findViewById(R.id.tl_symbol);
        tl_exchange = toolbar.findViewById(R.id.tl_exchange);
        tl_ltp = toolbar.findViewById(R.id.tl_ltp);
        tl_pchange = toolbar.findViewById(R.id.tl_pchange);
        tl_arrow = toolbar.findViewById(R.id.tl_arrow);

        tl_symbol.setText(getIntent().getStringExtra("symbol"));
        tl_exchange.setText(getIntent().getStringExtra("exchange"));

        // Type 1 shows the expand-more arrow from the start, and checkingPchange is then seeded
        // from the same strpchange extra for the receiver's first comparison.
        toolBarData(getIntent().getStringExtra("strltp"), getIntent().getStringExtra("strpchange"), 1);
        checkingPchange = getIntent().getStringExtra("strpchange");

        title_alert_condition = findViewById(R.id.title_alert_condition);
        title_upper_bound = findViewById(R.id.title_upper_bound);
        title_frequency = findViewById(R.id.title_frequency);
        tv_expiry = findViewById(R.id.tv_expiry);
        title_min = findViewById(R.id.title_min);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_delete = findViewById(R.id.tv_delete);
        tv_price = findViewById(R.id.tv_price);
        tv_percentaqe = findViewById(R.id.tv_percentaqe);
        tv_notif_frequency = findViewById(R.id.tv_notif_frequency);
        date_layout = findViewById(R.id.date_layout);
        time_layout = findViewById(R.id.time_layout);
        delete_layout = findViewById(R.id.delete_layout);
        ed_lower_bound = findViewById(R.id.ed_lower_bound);
        ed_upper_bound = findViewById(R.id.ed_upper_bound);
        ed_notif_frequency = findViewById(R.id.ed_notif_frequency);
        ed_text = findViewById(R.id.ed_text);
        // condition is still empty here, so the text is the symbol, an empty condition and the
        // strltp price until onItemSelected or a bound watcher rebuilds it.
        ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + getIntent().getStringExtra("strltp"));


        iv_minus_lower_bound = findViewById(R.id.iv_minus_lower_bound);
        iv_add_lower_bound = findViewById(R.id.iv_add_lower_bound);
        iv_add_upper_bound = findViewById(R.id.iv_add_upper_bound);
        iv_minus_upper_bound = findViewById(R.id.iv_minus_upper_bound);
        iv_advanced = findViewById(R.id.iv_advanced);

        tv_advanced = findViewById(R.id.tv_advanced);
        tv_date = findViewById(R.id.tv_date);
        tv_create = findViewById(R.id.tv_create);
        tv_time = findViewById(R.id.tv_time);
        title_lower_bound = findViewById(R.id.title_lower_bound);
        upper_bound_layout = findViewById(R.id.upper_bound_layout);
        notif_frequency_layout = findViewById(R.id.notif_frequency_layout);
        frequency_layout = findViewById(R.id.frequency_layout);
        expiry_time_layout = findViewById(R.id.expiry_time_layout);
        radio_once = findViewById(R.id.radio_once);
        radio_recurring = findViewById(R.id.radio_recurring);

        iv_advanced.setOnClickListener(this);
        tv_advanced.setOnClickListener(this);
        iv_add_lower_bound.setOnClickListener(this);
        iv_add_upper_bound.setOnClickListener(this);
        iv_minus_lower_bound.setOnClickListener(this);
        iv_minus_upper_bound.setOnClickListener(this);
        spinner_alert.setOnItemSelectedListener(this);
        tv_time.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        time_layout.setOnClickListener(this);
        date_layout.setOnClickListener(this);
        delete_layout.setOnClickListener(this);
        tv_create.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        radio_once.setOnClickListener(this);
        radio_recurring.setOnClickListener(this);
        tv_percentaqe.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        // Sets the default form state: frequency becomes "recurring" with its minutes row shown.
        // The advanced toggle then flips isAdvancedSelected from true to false, collapsing the
        // section. frequency is therefore set before any later expand reads it in
        // advancedNotifivationVisibility.
        radio_recurring.performClick();
        iv_advanced.performClick();
        // Prefills the expiry with the date one day from now and the time ten minutes from now;
        // see timeToPrint.
        timeToPrint(System.currentTimeMillis() / 1000);
        appFont();
        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // The theme comes from the "theme" preferences file. Only "dark" restyles views; "light"
        // or an unset value keeps the layout's own styling.
        switch (getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {

            case "dark":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                ed_text.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
                // The dark theme replaces the adapter set above with one that uses a dark item
                // layout.
                ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
                        R.array.alert_array, R.layout.spinner_layout_item_dark_bg);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_alert.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);
                spinner_alert.setAdapter(adapter1);
                iv_advanced.setColorFilter(ContextCompat.getColor(this, R.color.light_slate));
                findViewById(R.id.top_colored_view).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_background).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                findViewById(R.id.type_change_layout).setBackground(null);

                title_alert_condition.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                title_input_type.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                title_lower_bound.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                title_upper_bound.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                title_frequency.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                tv_expiry.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                tv_advanced.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                tv_notif_frequency.setTextColor(ContextCompat.getColor(this, R.color.light_slate));
                tv_delete.setTextColor(ContextCompat.getColor(this, R.color.light_slate));

                radio_recurring.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                radio_once.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                radio_once.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);
                radio_recurring.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);

                ed_text.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_date.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                ed_notif_frequency.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                ed_notif_frequency.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);
                ed_upper_bound.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                ed_lower_bound.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                ed_upper_bound.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);
                ed_lower_bound.getBackground().setColorFilter(getResources().getColor(R.color.light_smoke), PorterDuff.Mode.SRC_ATOP);
                title_min.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));

                iv_minus_lower_bound.setBackground(null);
                iv_add_lower_bound.setBackground(null);
                iv_add_upper_bound.setBackground(null);
                iv_minus_upper_bound.setBackground(null);

                iv_minus_lower_bound.setColorFilter(ContextCompat.getColor(this, R.color.white));
                iv_add_lower_bound.setColorFilter(ContextCompat.getColor(this, R.color.white));
                iv_add_upper_bound.setColorFilter(ContextCompat.getColor(this, R.color.white));
                iv_minus_upper_bound.setColorFilter(ContextCompat.getColor(this, R.color.white));

                // Marks the price toggle as the active one, matching isPriceEnabled's starting
                // value of true.
                changeInput(tv_price, tv_percentaqe);

                break;
            case "light":
        }

        if (getIntent().getStringExtra("upper_bound") != null) {
            ed_upper_bound.setText(getIntent().getStringExtra("upper_bound"));
        }

        // A condition extra means an existing alert is being edited. Each API code is mapped to a
        // spinner position, and unknown codes fall back to position 0. These positions must agree
        // with the order of alert_array for onItemSelected to map the selection back to the same
        // code.
        if (getIntent().getStringExtra("condition") != null) {
            switch (getIntent().getStringExtra("condition")) {
                case "in_between":
                    spinner_alert.setSelection(3);
                    break;
                case "lesser_than":
                    spinner_alert.setSelection(0);
                    break;
                case "crosses_up":
                    spinner_alert.setSelection(5);
                    break;
                case "crosses_down":
                    spinner_alert.setSelection(6);
                    break;
                case "greater_than":
                    spinner_alert.setSelection(1);
                    break;
                case "enter_range":
                    spinner_alert.setSelection(7);
                    break;
                case "exit_range":
                    spinner_alert.setSelection(8);
                    break;
                case "crosses":
                    spinner_alert.setSelection(4);
                    break;
                case "out_of_range":
                    spinner_alert.setSelection(2);
                    break;
                default:
                    spinner_alert.setSelection(0);
                    break;
            }

            // The frequency extra must be present in modify mode. For recurring alerts, wait_time
            // arrives in seconds and is shown in minutes, e.g. "300" becomes 5.
            if (getIntent().getStringExtra("frequency").equalsIgnoreCase("once")) {
                radio_once.performClick();
            } else {
                radio_recurring.performClick();
                ed_notif_frequency.setText(String.valueOf(Long.parseLong(getIntent().getStringExtra("wait_time")) / 60));
                advancedNotifivationVisibility(false);
            }
            // Shows the stored expiry unchanged, unlike timeToPrint, which adds offsets to the
            // current time; the extra defaults to 0 when absent.
            timeToPrintWhileModify(getIntent().getLongExtra("expiry", 0));
            // The button label and the visible delete row mark modify mode; addAlert separately
            // picks PUT because the id extra is present.
            tv_create.setText("MODIFY");
            delete_layout.setVisibility(View.VISIBLE);
            // The lower bound is refilled from the strltp extra. The upper bound, first set to ltp
            // plus 1%, is replaced by the saved upper_bound only when that value is above zero.
            setValuseToEditTexts(getIntent().getStringExtra("strltp"));
            if (Double.parseDouble(getIntent().getStringExtra("upper_bound")) > 0) ed_upper_bound.setText(getIntent().getStringExtra("upper_bound"));
            // The watchers are attached only after the programmatic setText calls above. setText
            // fires TextWatchers, so attaching earlier would run validation and rewrite ed_text
            // while the form is being filled.
            ed_lower_bound.addTextChangedListener(lowerBoundWatcher);
            ed_upper_bound.addTextChangedListener(upperBoundWatcher);
            // The saved message goes in last, so it replaces any text built from the condition or
            // bounds.
            ed_text.setText(getIntent().getStringExtra("user_message"));
        } else {
            // For a new alert, the watchers go on first, so filling the bounds from strltp runs
            // both watchers. That builds the initial message and button state.
            ed_lower_bound.addTextChangedListener(lowerBoundWatcher);
            ed_upper_bound.addTextChangedListener(upperBoundWatcher);
            setValuseToEditTexts(getIntent().getStringExtra("strltp"));
        }


    }

    /**
     * The toolbar texts use the Utils font helpers and the remaining views get typeFaceTitle. The
     * first exception stops the remaining assignments silently.
     */
    private void appFont() {

        Utils.appfontTitle(tl_symbol, this);
        Utils.appfontTitle(tl_exchange, this);
        Utils.appfontTitle(tl_ltp, this);
        Utils.appfont(tl_pchange, this);
        try {
            ed_text.setTypeface(typeFaceTitle);
            ed_notif_frequency.setTypeface(typeFaceTitle);
            ed_upper_bound.setTypeface(typeFaceTitle);
            ed_lower_bound.setTypeface(typeFaceTitle);
            tv_cancel.setTypeface(typeFaceTitle);
            tv_delete.setTypeface(typeFaceTitle);
            tv_create.setTypeface(typeFaceTitle);
            title_min.setTypeface(typeFaceTitle);
            tv_notif_frequency.setTypeface(typeFaceTitle);
            tv_expiry.setTypeface(typeFaceTitle);
            title_frequency.setTypeface(typeFaceTitle);
            title_upper_bound.setTypeface(typeFaceTitle);
            title_alert_condition.setTypeface(typeFaceTitle);
            tl_symbol.setTypeface(typeFaceTitle);
            title_lower_bound.setTypeface(typeFaceTitle);
            title_input_type.setTypeface(typeFaceTitle);
            tv_time.setTypeface(typeFaceTitle);
            tv_date.setTypeface(typeFaceTitle);
            tv_advanced.setTypeface(typeFaceTitle);
            radio_recurring.setTypeface(typeFaceTitle);
            radio_once.setTypeface(typeFaceTitle);
        } catch (Exception ignored) {

        }
    }


    /**
     * Seeds both bounds from a price string: lower is the price and upper is the price plus 1%,
     * each tick-rounded for the exchange extra. For example, "200" gives 200 and 202 before
     * rounding. A null or non-numeric string throws to the caller.
     */
    private void setValuseToEditTexts(String strltp) {
        ed_lower_bound.setText(Utils.roundNewForTickSize(Double.parseDouble(strltp), getIntent().getStringExtra("exchange")));
        ed_upper_bound.setText(Utils.roundNewForTickSize(Double.parseDouble(strltp) + (Double.parseDouble(strltp) * 0.01), getIntent().getStringExtra("exchange")));

    }

    /**
     * INVISIBLE rather than GONE keeps the upper row's space, so the layout does not shift. The
     * lower field is relabelled "Price" when it is the only value.
     */
    private void upperBoundVisibility(Boolean isVisibile) {
        if (!isVisibile) {
            upper_bound_layout.setVisibility(View.INVISIBLE);
            title_lower_bound.setText("Price");
        } else {
            title_lower_bound.setText("Lower Bound");
            upper_bound_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single dispatcher for every view registered with this listener in init, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The label and the arrow icon run the same toggle, so either one flips
            // isAdvancedSelected and the section's visibility.
            case R.id.tv_advanced:

                if (isAdvancedSelected) {
                    isAdvancedSelected = false;
                    advancedNotifivationVisibility(false);
                } else {
                    isAdvancedSelected = true;
                    advancedNotifivationVisibility(true);
                }

                break;

            case R.id.iv_advanced:
                if (isAdvancedSelected) {
                    isAdvancedSelected = false;
                    advancedNotifivationVisibility(false);
                } else {
                    isAdvancedSelected = true;
                    advancedNotifivationVisibility(true);
                }

                break;

            // The steppers move a field by 0.1 in whatever unit it currently holds, price or
            // percent, and the change then passes through the bound watchers.
            case R.id.iv_add_lower_bound:
                adding(ed_lower_bound, 0.1);
                break;

            case R.id.iv_add_upper_bound:
                adding(ed_upper_bound, 0.1);
                break;

            case R.id.iv_minus_lower_bound:
                subtracting(ed_lower_bound, 0.1);
                break;

            case R.id.iv_minus_upper_bound:
                subtracting(ed_upper_bound, 0.1);
                break;

            // Tapping anywhere in the row forwards to the text view's own click, so both routes
            // open the same picker.
            case R.id.time_layout:
                tv_time.performClick();
                break;

            case R.id.date_layout:
                tv_date.performClick();
                break;

            // Only visible in modify mode, where the id extra that deleteAlert sends exists.
            case R.id.delete_layout:
                deleteAlert();
                break;

            case R.id.tv_date:
                datePicker();
                break;

            case R.id.tv_time:
                timePicker();
                break;

            // frequency is sent as-is by addAlert; once hides the wait-minutes row and recurring
            // shows it.
            case R.id.radio_once:
                frequency = "once";
                notif_frequency_layout.setVisibility(View.GONE);
                break;

            case R.id.radio_recurring:
                frequency = "recurring";
                notif_frequency_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_cancel:
                finish();
                break;

            case R.id.tv_create:
                addAlert();
                break;

            // Switches to percent mode and does nothing if already there. The flag flips first
            // because convertToSetText and the watchers fired by setText both read it. For
            // example, with strltp 200, a lower bound of 210 becomes 5 and an upper of 202 becomes
            // 1. The signed flag lets negative percentages be typed.
            case R.id.tv_percentaqe:

                if (isPriceEnabled) {
                    isPriceEnabled = false;
                    changeInput(tv_percentaqe, tv_price);
                    ed_lower_bound.setText(convertToSetText(ed_lower_bound.getText().toString()));
                    ed_upper_bound.setText(convertToSetText(ed_upper_bound.getText().toString()));
                    ed_upper_bound.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    ed_lower_bound.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

                }
                break;

            // Switches back to prices: each percentage p becomes strltp × p / 100 + strltp, e.g. 5
            // → 210 with strltp 200. The signed input flag is dropped again.
            case R.id.tv_price:

                if (!isPriceEnabled) {
                    isPriceEnabled = true;
                    changeInput(tv_price, tv_percentaqe);
                    ed_lower_bound.setText(convertPercToValue(ed_lower_bound.getText().toString()));
                    ed_upper_bound.setText(convertPercToValue(ed_upper_bound.getText().toString()));
                    ed_upper_bound.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    ed_lower_bound.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                break;
        }
    }

    /**
     * Styles a pair of toggle labels with opposite colours. In the dark theme the first argument
     * gets blue and the second gray; in the light theme the first gets gray and the second white.
     * An unset theme changes nothing.
     */
    private void changeInput(TextView s_tv, TextView eL_tv) {


        switch (getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {
            case "dark":

                eL_tv.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                eL_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                s_tv.setBackgroundColor(ContextCompat.getColor(this, R.color.medium_blue));
                s_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case "light":

                s_tv.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                s_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                eL_tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                eL_tv.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                break;
        }

    }

    /**
     * Takes epoch seconds. The date shows the moment 86400 s later (one day) and the time shows
     * the moment 600 s later (ten minutes), giving a default expiry of tomorrow at now plus ten
     * minutes.
     */
    private void timeToPrint(long strTime) {
        tv_date.setText(Utils.TimeToddMMyyyy(strTime + 86400));
        tv_time.setText(Utils.TimeToHHmm(strTime + 600));
    }

    /**
     * Converts field text to a price. In percent mode p means strltp × p / 100 + strltp, e.g.
     * strltp 200 and "-5" give 190; in price mode the text is parsed as is. Empty or non-numeric
     * text throws NumberFormatException.
     */
    private Double checkInputTypeAndConvertToPrice(String text) {
        return !isPriceEnabled ? (Double.parseDouble(getIntent().getStringExtra("strltp")) * Double.parseDouble(text)/100 )+ Double.parseDouble(getIntent().getStringExtra("strltp")) : Double.parseDouble(text);
    }

    //deleteAlert
    private void deleteAlert() {
        // Deletes the alert named by the id extra, using the stored auth_token. A 200 whose body
        // status is "success" toasts that status and closes the screen. Codes other than 200 and
        // 401, and transport failures, show the generic error.
        try {
            ApiInterface apiInterface = ApiClient.getClient(AlertActivity.this).create(ApiInterface.class);
            Call<JsonNode> call = apiInterface.deleteAlert("application/json", prefs1.getString("auth_token", ""), getIntent().getStringExtra("id"));
            // Dismissing first lets the shared dialog be shown again with this message if an
            // earlier request left it open.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog.setMessage("Deleting Alert! ");
            progressDialog.show();
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response.code() == 200) {
                        try {
                            // The Jackson body is re-read as org.json through its text form to
                            // read status. A missing body or status key throws into the catch and
                            // is only logged.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e + "POST");
                        }
                    } else if (response.code() == 401) {
                    } else {
                        try {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {

                    }


                }
            });

        } catch (Exception ignored) {

        }
    }


    /**
     * Shows a stored expiry, given in epoch seconds, in the same date and time formats timeToPrint
     * uses.
     */
    private void timeToPrintWhileModify(long strTime) {

        tv_date.setText(Utils.TimeToddMMyyyy(strTime));
        tv_time.setText(Utils.TimeToHHmm(strTime));
    }


    /**
     * Opens on the date held in year, month and day. A chosen date is kept only if, combined with
     * the current time text, it is not before now. DatePicker months are zero-based, hence the +1,
     * and neither part is zero-padded: day 5, month index 2 gives "5/3/" followed by the year.
     */
    private void datePicker() {
        try {
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        String c = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        long currentTime = System.currentTimeMillis() / 1000;
                        // The string handed to Utils.convertBackToEpoch is the date, a space, the
                        // tv_time text and " IST"; it is compared against the current time in
                        // seconds.
                        if (currentTime > Utils.convertBackToEpoch(c + " " + tv_time.getText().toString() + " IST")) {
                            Toast.makeText(getApplicationContext(), "Can't set Date & Time to previous time", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_date.setText(c);
                        }
                    } catch (Exception ignored) {

                    }
                }
            }, year, month, day);
            // The minimum date is set a moment before now so today stays selectable: 10 s earlier
            // from Lollipop on, 60 ms earlier below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
            } else {
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 60);
            }

            dialog.show();
        } catch (Exception ignored) {

        }

    }


    /**
     * Opens in 24-hour mode at the current hour, with the minute set ten past the current minute.
     * A chosen time is accepted only if, joined with the date text, it is not before now.
     */
    private void timePicker() {

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                try {
                    // Minutes are zero-padded and hours are not, e.g. 9 and 7 are written as
                    // "9:07".
                    String minute = selectedMinute < 10 ? "0" + selectedMinute : String.valueOf(selectedMinute);
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime > Utils.convertBackToEpoch(tv_date.getText().toString() + " " + selectedHour + ":" + minute + " IST")) {
                        Toast.makeText(getApplicationContext(), "Can't set Date & Time to previous time", Toast.LENGTH_SHORT).show();
                    } else {
                        tv_time.setText(selectedHour + ":" + minute);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }, hour, minute + 10, true);
        mTimePicker.show();

    }

    /**
     * Shows or hides the frequency and expiry rows. The wait-minutes row reappears only for
     * recurring alerts, so frequency must already be set before a visible call. The arrow icon is
     * loaded into iv_advanced through Picasso from a drawable resource.
     */
    private void advancedNotifivationVisibility(Boolean isVisible) {
        if (isVisible) {
            tv_advanced.setText("Advanced options");
            frequency_layout.setVisibility(View.VISIBLE);
            if (frequency.equalsIgnoreCase("recurring")) {
                notif_frequency_layout.setVisibility(View.VISIBLE);
            }
            expiry_time_layout.setVisibility(View.VISIBLE);
            Picasso
                    .with(this)
                    .load(R.drawable.ic_expand_less_white_24dp)
                    .into(iv_advanced);
        } else {
            tv_advanced.setText("Advanced options");
            frequency_layout.setVisibility(View.GONE);
            notif_frequency_layout.setVisibility(View.GONE);
            expiry_time_layout.setVisibility(View.GONE);
            Picasso
                    .with(this)
                    .load(R.drawable.ic_expand_more_white_24dp)
                    .into(iv_advanced);
        }
    }

    /**
     * Writes the ltp and percent change to the toolbar and to the static strltp and strpchange.
     * Type 1 shows the expand-more arrow and type 2 expand-less; any other value leaves the arrow
     * as it was. A null or empty ltp skips the update, and parse errors are swallowed.
     */
    private void toolBarData(String strltpinlocal, String strpchangeinlocal, int type) {

        strltp = strltpinlocal;
        strpchange = strpchangeinlocal;
        if (strltp != null) {
            try {
                if (!strltp.equalsIgnoreCase("")) {
                    if (type == 1) {
                        tl_arrow.setVisibility(View.VISIBLE);
                        tl_arrow.setImageResource(R.drawable.ic_expand_more_white_24dp);
                    } else if (type == 2) {
                        tl_arrow.setVisibility(View.VISIBLE);
                        tl_arrow.setImageResource(R.drawable.ic_expand_less_white_24dp);
                    }
                    tl_ltp.setText(Utils.roundNewForTickSize(Double.parseDouble(strltp),getIntent().getStringExtra("exchange")));
                    if (!strpchange.equalsIgnoreCase("")) {
                        // A percent string that already contains % is shown as sent; otherwise it
                        // is rounded by Utils.roundPercentage with % appended.
                        if (strpchange.contains("%")) {
                            tl_pchange.setText(strpchange);
                        } else {
                            tl_pchange.setText(Utils.roundPercentage(Double.parseDouble(strpchange)) + "%");
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }


 /**
  * Validates the lower or only bound after each edit and rebuilds ed_text for the current
  * condition label. A positive value clears its error and enables create; for the four range
  * labels it is then checked against the upper bound. Zero or empty text disables create with an
  * error.
  */
 private final TextWatcher lowerBoundWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try{
                if (!TextUtils.isEmpty(s.toString())) {

                    if(Double.parseDouble(s.toString()) > 0) {

                        // Single-value labels show one price; range labels show both bounds. Each
                        // value is converted with checkInputTypeAndConvertToPrice and tick-rounded
                        // for the exchange extra.
                        switch (condition) {
                            case "Lesser than":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")));
                                break;
                            case "Greater than":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")));
                                break;
                            case "Outside range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                            case "Inside range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                            case "Crossing":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")));
                                break;
                            case "Crossing up":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")));
                                break;
                            case "Crossing down":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")));
                                break;
                            case "Entering range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                            case "Exiting range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                        }
                        ed_lower_bound.setError(null);
                        tv_create.setEnabled(true);
                        tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));
                        // The comparison uses raw field text, so in percent mode it compares
                        // percentages. This gives the same order as the prices while strltp is
                        // positive, because each value maps through the same increasing formula.
                        if (!TextUtils.isEmpty(ed_upper_bound.getText().toString()) && (condition.equalsIgnoreCase("Outside range") || condition.equalsIgnoreCase("Inside range") || condition.equalsIgnoreCase("Entering range") || condition.equalsIgnoreCase("Exiting range"))) {
                            if (Double.parseDouble(ed_upper_bound.getText().toString()) < Double.parseDouble(ed_lower_bound.getText().toString())) {
                                ed_upper_bound.setError("Can't be less than lower bond");
                                tv_create.setEnabled(false);
                                tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

                            } else {
                                ed_upper_bound.setError(null);
                                tv_create.setEnabled(true);
                                tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));
                            }
                        }

                    }else if(Double.parseDouble(s.toString()) < 0){

                        // For a negative value, checkingConditon first clears any stale upper
                        // error for single-value labels. A negative price is rejected outright. A
                        // negative percentage is allowed while the price it yields stays
                        // non-negative: with strltp 200, -5 gives 190 and enables create, while
                        // -150 gives -100 and is rejected.
                        checkingConditon();
                        if(isPriceEnabled) {

                            ed_lower_bound.setError("Price can't be negative");
                            tv_create.setEnabled(false);
                            tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

                        }else{

                            if(Double.parseDouble(Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange"))) < 0){
                                ed_lower_bound.setError("Price can't be negative");
                                tv_create.setEnabled(false);
                                tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

                            }else{
                                ed_upper_bound.setError(null);
                                tv_create.setEnabled(true);
                                tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));
                            }
                        }
                    }else{
                        // Exactly zero is rejected in either unit.
                        checkingConditon();
                        ed_lower_bound.setError("Can't be zero");
                        tv_create.setEnabled(false);
                        tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));
                    }

                } else {
                    // Empty text disables create. The catch below swallows text that cannot be
                    // parsed, such as a lone "-" or ".", leaving the previous error and button
                    // state in place.
                    checkingConditon();
                    ed_lower_bound.setError("Can't be empty");
                    tv_create.setEnabled(false);
                    tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

                }
            }catch (Exception ignored){

            }
        }
    };

    /**
     * Mirror of the lower watcher for the upper field. Only the four range labels rebuild ed_text
     * or raise empty, zero or negative errors. For single-value labels, a positive upper value
     * reaches the else branch below and re-enables create.
     */
    private final TextWatcher upperBoundWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try{
                if (!TextUtils.isEmpty(s.toString())) {

                    if(Double.parseDouble(s.toString()) > 0) {

                        switch (condition) {
                            case "Outside range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                            case "Inside range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                            case "Entering range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                            case "Exiting range":
                                ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(s.toString()), getIntent().getStringExtra("exchange")) + " )");
                                break;
                        }

                        // Fails only when upper is strictly below lower, so equal bounds pass;
                        // e.g. lower 210 and upper 200 disable create.
                        if (Double.parseDouble(ed_upper_bound.getText().toString()) < Double.parseDouble(ed_lower_bound.getText().toString()) && (condition.equalsIgnoreCase("Outside range") || condition.equalsIgnoreCase("Inside range") || condition.equalsIgnoreCase("Entering range") || condition.equalsIgnoreCase("Exiting range"))) {
                            ed_upper_bound.setError("Can't be less than lower bond");
                            tv_create.setEnabled(false);
                            tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));
                        } else {
                            ed_upper_bound.setError(null);
                            tv_create.setEnabled(true);
                            tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));

                        }
                    }else if(Double.parseDouble(s.toString()) < 0){

                        // In price mode a negative upper bound only gets the error message. In
                        // percent mode it is converted to a price and checked the same way as the
                        // lower bound.
                        if (condition.equalsIgnoreCase("Outside range") || condition.equalsIgnoreCase("Inside range") || condition.equalsIgnoreCase("Entering range") || condition.equalsIgnoreCase("Exiting range")) {

                            if(isPriceEnabled) {

                                ed_upper_bound.setError("Price can't be negative");
                            }else{

                                if(Double.parseDouble(Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange"))) < 0){
                                    ed_upper_bound.setError("Price can't be negative");
                                    tv_create.setEnabled(false);
                                    tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));
                                }else{
                                    ed_upper_bound.setError(null);
                                    tv_create.setEnabled(true);
                                    tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));
                                }
                            }
                        }
                    }
                    else{
                        if (condition.equalsIgnoreCase("Outside range") || condition.equalsIgnoreCase("Inside range") || condition.equalsIgnoreCase("Entering range") || condition.equalsIgnoreCase("Exiting range")) {
                            ed_upper_bound.setError("Price can't be zero");
                            tv_create.setEnabled(false);
                            tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

                        }
                    }

                } else {
                    if (condition.equalsIgnoreCase("Outside range") || condition.equalsIgnoreCase("Inside range") || condition.equalsIgnoreCase("Entering range") || condition.equalsIgnoreCase("Exiting range")) {
                        ed_upper_bound.setError("Can't be empty");
                        tv_create.setEnabled(false);
                        tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

                    }
                }
            }catch (Exception ignored){

            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen; the case has no break, so control still
            // reaches the superclass call.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the form into an AddAlertParam and sends it when connected; when offline it shows
     * the connectivity snackbar instead. Any exception ends in the outer catch and nothing is
     * sent. Examples are a non-numeric bound, or an empty wait field on a recurring alert, which
     * sets its error and then fails to parse.
     */
    private void addAlert() {

        AddAlertParam alertParam = null;
        try {
            alertParam = new AddAlertParam();
            alertParam.setExchange(getIntent().getStringExtra("exchange"));
            alertParam.setCondition(txtConditon);
            // The token becomes "0" when the extra is missing.
            alertParam.setInstrument_token(String.valueOf(getIntent().getLongExtra("instrument_token", 0)));
            // a once alert doesn't repeat: its hidden frequency field may be left empty
            boolean noWaitTime = ed_notif_frequency.getText().toString().isEmpty();
            if (noWaitTime && frequency.equalsIgnoreCase("recurring")) ed_notif_frequency.setError("Can't be empty");
            // Minutes typed by the user become seconds, e.g. 5 → "300"; init performs the reverse
            // division when editing.
            alertParam.setWait_time(noWaitTime && frequency.equalsIgnoreCase("once") ? "0" : "" + Long.valueOf(String.valueOf(Long.parseLong(ed_notif_frequency.getText().toString()) * 60)));
            alertParam.setUser_message(ed_text.getText().toString());
            alertParam.setState_after_expiry("deleted");
            alertParam.setFrequency(frequency);

            Log.e(TAG, tv_date.getText().toString() + "  " + tv_time.getText().toString() + " IST" + "   " + Utils.convertBackToEpoch(tv_date.getText().toString() + " " + tv_time.getText().toString() + " IST"));
            // The expiry is the value Utils.convertBackToEpoch gives for the date and time texts
            // joined by a space.
            alertParam.setExpiry(Utils.convertBackToEpoch(tv_date.getText().toString() + " " + tv_time.getText().toString()));

            ArrayList<Double> userSetValues = new ArrayList<>();
            // The first field is always converted and sent as a tick-rounded price string.
            String lowerBound = Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange"));


            // Range labels send two values; every other label sends only the first field's price.
            if (condition.equalsIgnoreCase("Outside range") || condition.equalsIgnoreCase("Inside range") || condition.equalsIgnoreCase("Entering range") || condition.equalsIgnoreCase("Exiting range")) {
                String upperBound = Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange"));

                Log.e(TAG, lowerBound + "   :::  " + upperBound);

                // For example, lower 210 and upper 200 reach the else branch and are sent as
                // [200.0, 210.0]; equal bounds also take the else branch.
                if (!lowerBound.equalsIgnoreCase("") && !upperBound.equalsIgnoreCase("")) {
                    // send the bounds in ascending order
                    if (Double.parseDouble(lowerBound) < Double.parseDouble(upperBound)) {
                        userSetValues.add(Double.parseDouble(lowerBound));
                        userSetValues.add(Double.parseDouble(upperBound));
                    } else {
                        userSetValues.add(Double.parseDouble(upperBound));
                        userSetValues.add(Double.parseDouble(lowerBound));
                    }
                }


            } else {
                userSetValues.add(Double.parseDouble(lowerBound));
            }

            alertParam.setUser_set_values(userSetValues);

            Log.e(TAG, alertParam.getExchange() + alertParam.getCondition() + alertParam.getFrequency());

            // snackbar is still null if no connectivity message was ever built, and the catch
            // covers that case. Clearing isNotConnectedShown keeps showSnack from showing a later
            // online notice.
            if (NetworkChangeReceiver.isConnected()) {
                try {
                    Utils.isNotConnectedShown = false;
                    snackbar.dismiss();
                } catch (Exception ignored) {

                }
                addAlert(alertParam);
            } else {
                checkConnection();
            }
        } catch (Exception ignored) {

        }

    }

    /*
         * addAlert
         *
         * */
    private void addAlert(AddAlertParam alertParam) {
        // Sends a PUT to the alert's id when editing and a POST otherwise, both with the stored
        // auth_token. A 200 with status "success" toasts and closes the screen. A 401 ends the
        // session through afterSessionExpired, and other codes or failures show the generic error.
        try {
            final ApiInterface apiInterface;

            apiInterface = ApiClient.getClient(AlertActivity.this).create(ApiInterface.class);


            Call<JsonNode> call = null;

            if (getIntent().getStringExtra("id") != null) {
                call = apiInterface.addAlertPUT("application/json", prefs1.getString("auth_token", ""), getIntent().getStringExtra("id"), alertParam);
            } else {
                call = apiInterface.addAlertPOST("application/json", prefs1.getString("auth_token", ""), alertParam);
            }

            // Same shared dialog as deleteAlert; dismissing first lets it be reshown with this
            // message.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog.setMessage("Setting Alert! ");
            progressDialog.show();
            //add to firebase


            Bundle params = new Bundle();
            // The analytics event carries the display label, e.g. "type :Inside range", not the
            // API code, and is logged before any reply arrives.
            params.putString("alert_type", "type :" + condition);
            mFirebaseAnalytics.logEvent("alert_create", params);

            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception ignored) {

                        }
                    } else if (response.code() == 401) {
                        afterSessionExpired();
                    } else {
                        try {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {

                    }
                }
            });

        } catch (Exception ignored) {

        }
    }

    /*
    * afterSessionExpired
    * */
    private void afterSessionExpired() {
        // Clears every key in the default preferences, including auth_token, before sending the
        // user to LoginKtActivity and closing this screen.
        SharedPreferences.Editor editor = prefs1.edit();
        editor.clear();
        editor.apply();
        try {
            Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {

        }
        // Only a hint to the runtime; the redirect below does not depend on it.
        System.gc();
        startActivity(new Intent(AlertActivity.this, LoginKtActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes directly, the same as the cancel button and the toolbar up arrow.
        finish();
    }

    /**
     * Adds val to the field's number and rounds to two decimals by a ×100 round-trip: 100.05 + 0.1
     * → 10015 → 100.15. A negative result is written as 0, and an empty field gets val itself,
     * i.e. 0.1. Non-numeric text throws to the caller.
     */
    private static void adding(EditText price, Double val) {

        long roundLtp = 0;
        if (!price.getText().toString().isEmpty())
            val = val + Double.valueOf(price.getText().toString());

        roundLtp = Math.round(val * 100);
        val = (double) roundLtp / 100;
        price.setText(String.valueOf(Math.signum(val) == -1.0 ? 0 : val));
    }

    /**
     * Subtracts val with the same two-decimal rounding as adding; e.g. 0.05 − 0.1 = −0.05 has
     * signum −1 and is written as 0.
     */
    private static void subtracting(EditText price, Double val) {

        long roundLtp = 0;

        if (!price.getText().toString().isEmpty()) {
            val = Double.valueOf(Double.valueOf(price.getText().toString()) - val);
        }
        roundLtp = Math.round(val * 100);
        val = (double) roundLtp / 100;
        price.setText(String.valueOf(Math.signum(val) == -1.0 ? 0 : val));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Leaves the same "m:<instrument_token>:<value>" channel that sendBroadCast asked for.
            // The value is the preference stored under the exchange name.
            SocketService.socket.leaveChannel("m:" + getIntent().getLongExtra("instrument_token", 0) + ":" + prefs1.getString(getIntent().getStringExtra("exchange"), ""));
            // onPause has normally unregistered this receiver already; unregistering one that is
            // not registered throws IllegalArgumentException, which the catch absorbs.
            this.unregisterReceiver(this.barBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles price-update broadcasts. The new ltp is compared with checkingPchange to pick the
     * arrow: 199 after 200 gives type 1 (expand-more), 201 gives type 2, and an equal price gives
     * 0, leaving the arrow unchanged. checkingPchange then becomes the new ltp.
     */
    private class ToolbarBroadcastReceiver extends BroadcastReceiver {
        //Broadcast reciever calls this method
        @Override
        public void onReceive(Context context, Intent intent) {
            int arrowType = 0;
            Boolean fromUpdate = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            String ltp = intent.getStringExtra(EXTRA_KEY_UPDATE1);
            String strpchange = intent.getStringExtra("EXTRA_UPDATE2");
            String instrument = intent.getStringExtra("EXTRA_UPDATE3");
            // Only intents whose EXTRA_UPDATE3 equals this alert's instrument_token, compared as
            // text, and whose EXTRA_UPDATE flag is true are used.
            if (instrument.equalsIgnoreCase(String.valueOf(getIntent().getLongExtra("instrument_token", 0))) && fromUpdate) {

                try {
                    if (Double.parseDouble(ltp) < Double.parseDouble(checkingPchange)) {
                        arrowType = 1;
                    } else if (Double.parseDouble(ltp) > Double.parseDouble(checkingPchange)) {
                        arrowType = 2;
                    }
                    toolBarData(ltp, strpchange, arrowType);
                    checkingPchange = ltp;
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e));

                }
            }


        }
    }

    /**
     * Registers a fresh receiver for the services UPDATE action in the default category.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private void reciverMethod() {

        //register BroadcastReceiver
        barBroadcastReceiver = new ToolbarBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.services.UPDATE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(barBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Starts HydraSocketService when its static running flag is false, passing the BuySellActivity
     * type string and the channel "m:<instrument_token>:<preference stored under the exchange
     * name>". It then always broadcasts the same flag and channel under the BuySellActivity
     * action, even right after starting the service.
     */
    private void sendBroadCast(Boolean fromUpdate) {
        if (!HydraSocketService.isHydraSocketRunning) {
            Intent intent1 = new Intent(AlertActivity.this, HydraSocketService.class);
            intent1.putExtra("type", "in.bririlix.ray.ray_mobile.activities.BuySellActivity");
            intent1.putExtra(EXTRA_KEY_UPDATE, fromUpdate);
            intent1.putExtra(EXTRA_KEY_UPDATE1, "m:" + getIntent().getLongExtra("instrument_token", 0) + ":" + prefs1.getString(getIntent().getStringExtra("exchange"), ""));
            startService(intent1);
        }

        Intent intent = new Intent();
        intent.setAction("in.bririlix.ray.ray_mobile.activities.BuySellActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_KEY_UPDATE, fromUpdate);
        intent.putExtra(EXTRA_KEY_UPDATE1, "m:" + getIntent().getLongExtra("instrument_token", 0) + ":" + prefs1.getString(getIntent().getStringExtra("exchange"), ""));
        sendBroadcast(intent);
    }


    /**
     * Maps the chosen label to its API code, shows or hides the upper bound, updates the button
     * state and rebuilds ed_text. Single-value labels check readiness through
     * clickReadyForLowerBound and range labels through clickReadyForUpperBound.
     */
    @Override


    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {

            // Stored before the switch, so the watchers and addAlert see the new label even if
            // building the message below throws.
            condition = parent.getItemAtPosition(position).toString();
            switch (parent.getItemAtPosition(position).toString()) {

                case "Lesser than":
                    txtConditon = "lesser_than";
                    clickReadyForLowerBound();
                    upperBoundVisibility(false);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")));
                    break;

                case "Greater than":
                    txtConditon = "greater_than";
                    clickReadyForLowerBound();
                    upperBoundVisibility(false);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")));
                    break;

                case "Outside range":
                    txtConditon = "out_of_range";
                    clickReadyForUpperBound();
                    upperBoundVisibility(true);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                    break;

                case "Inside range":
                    txtConditon = "in_between";
                    clickReadyForUpperBound();
                    upperBoundVisibility(true);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                    break;

                case "Crossing":
                    txtConditon = "crosses";
                    clickReadyForLowerBound();
                    upperBoundVisibility(false);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")));
                    break;

                case "Crossing up":
                    txtConditon = "crosses_up";
                    clickReadyForLowerBound();
                    upperBoundVisibility(false);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")));
                    break;

                case "Crossing down":
                    txtConditon = "crosses_down";
                    clickReadyForLowerBound();
                    upperBoundVisibility(false);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "\u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")));
                    break;

                case "Entering range":
                    txtConditon = "enter_range";
                    clickReadyForUpperBound();
                    upperBoundVisibility(true);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                    break;

                case "Exiting range":
                    txtConditon = "exit_range";
                    clickReadyForUpperBound();
                    upperBoundVisibility(true);
                    ed_text.setText(getIntent().getStringExtra("symbol") + " " + condition + "  " + "(Lower Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_lower_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " , Upper Bound: \u20B9" + Utils.roundNewForTickSize(checkInputTypeAndConvertToPrice(ed_upper_bound.getText().toString()), getIntent().getStringExtra("exchange")) + " )");
                    break;


            }
        } catch (Exception e) {
            // An empty or non-numeric bound makes the price conversion throw, so the message is
            // blanked instead of left stale.
            ed_text.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with reciverMethod in onResume, so the toolbar receives no price updates while the
        // screen is hidden.
        this.unregisterReceiver(this.barBroadcastReceiver);
    }

    /**
     * For single-value labels the upper field is hidden, so any error left on it by an earlier
     * range condition is cleared; range labels keep their upper error.
     */
    private void checkingConditon() {

        if (condition.equalsIgnoreCase("Lesser than")
                || condition.equalsIgnoreCase("Greater than")
                || condition.equalsIgnoreCase("Crossing")
                || condition.equalsIgnoreCase("Crossing up")
                || condition.equalsIgnoreCase("Crossing down")) {

            ed_upper_bound.setError(null);
        }

    }

    /**
     * Enables create when the first field holds a nonzero number; it never disables the button
     * itself. The upper error is cleared only when that field is empty or zero.
     */
    private void clickReadyForLowerBound() {

        if (!TextUtils.isEmpty(ed_lower_bound.getText().toString()) && !(Double.parseDouble(ed_lower_bound.getText().toString()) == 0)) {
            tv_create.setEnabled(true);
            tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));
            if (TextUtils.isEmpty(ed_upper_bound.getText().toString()) || Double.parseDouble(ed_upper_bound.getText().toString()) == 0) {
                ed_upper_bound.setError(null);
            }
        }


    }

    /**
     * For range labels, an empty or zero upper bound is an error. Otherwise, if the lower field
     * has text, upper below lower is an error and anything else clears it and enables create. With
     * an empty lower field the button is left as it was.
     */
    private void clickReadyForUpperBound() {
        if (!TextUtils.isEmpty(ed_upper_bound.getText().toString()) && !(Double.parseDouble(ed_upper_bound.getText().toString()) == 0)) {
            if (!TextUtils.isEmpty(ed_lower_bound.getText().toString())) {
                if (Double.parseDouble(ed_upper_bound.getText().toString()) < Double.parseDouble(ed_lower_bound.getText().toString())) {
                    ed_upper_bound.setError("Can't be less than lower bond");
                    tv_create.setEnabled(false);
                    tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));
                } else {
                    ed_upper_bound.setError(null);
                    tv_create.setEnabled(true);
                    tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.medium_blue));
                }
            }

        } else {
            ed_upper_bound.setError("Can't be empty");
            tv_create.setEnabled(false);
            tv_create.setBackgroundColor(ContextCompat.getColor(AlertActivity.this, R.color.gray));

        }
    }

    /*
    * onNetworkConnectionChanged
    * */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Reached through the connectivity listener registered in onResume.
        showSnack(isConnected);
    }

    private void checkConnection() {
        // Reads the current state directly; used by addAlert when offline and by the snackbar's
        // RETRY action.
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Offline builds an indefinite red snackbar with RETRY and sets Utils.isNotConnectedShown;
     * online builds a short green one. The snackbar is shown only while that flag is true, so the
     * online notice appears only after the offline one has set it. RETRY re-runs the check only
     * while still offline, which builds a fresh offline snackbar.
     */
    private void showSnack(boolean isConnected) {
        try {
            View view = null;
            String message;
            if (isConnected) {
                message = getResources().getString(R.string.internet);
            } else {
                message = getResources().getString(R.string.no_internet);
            }
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(findViewById(R.id.rl), message, Snackbar.LENGTH_INDEFINITE);
                view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                snackbar = Snackbar.make(findViewById(R.id.rl), message, Snackbar.LENGTH_SHORT);
                view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));
            }
            // The snackbar's own text view is recoloured white to stand out against both the red
            // and green backgrounds.
            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Turns a field's price into a percentage of strltp: (value − strltp) × 100 / strltp,
     * tick-rounded for the exchange, e.g. 210 with strltp 200 → 5. The shown callers invoke it
     * only after isPriceEnabled is set false. Empty text is returned unchanged, and any parse
     * failure yields "0".
     */
    private String convertToSetText(String oldValue) {

        try {
            if (!TextUtils.isEmpty(oldValue)) {

                if (!isPriceEnabled) {
                    Log.e(TAG, Double.parseDouble(oldValue) + " " + getIntent().getStringExtra("strltp") + " " + Utils.roundPercentage(((Double.parseDouble(oldValue) - Double.parseDouble(getIntent().getStringExtra("strltp"))) * 100) / Double.parseDouble(getIntent().getStringExtra("strltp"))));

                    return Utils.roundNewForTickSize((((Double.parseDouble(oldValue) - Double.parseDouble(getIntent().getStringExtra("strltp"))) * 100) / Double.parseDouble(getIntent().getStringExtra("strltp"))), getIntent().getStringExtra("exchange"));
                } else {
                    oldValue = String.valueOf(checkInputTypeAndConvertToPrice(oldValue));
                }
            }

            return oldValue;
        } catch (Exception e) {
            return "0";
        }

    }


    /**
     * Inverse of convertToSetText: strltp × p / 100 + strltp, tick-rounded, e.g. −5 with strltp
     * 200 → 190. Empty text stays empty, and a non-numeric value throws to the caller.
     */
    private String convertPercToValue(String oldValue) {

        return !TextUtils.isEmpty(oldValue) ? Utils.roundNewForTickSize((Double.parseDouble(getIntent().getStringExtra("strltp")) * Double.parseDouble(oldValue) / 100) + Double.parseDouble(getIntent().getStringExtra("strltp")), getIntent().getStringExtra("exchange")) : "";
    }
}
