/*
 * Hosts the signed-in app: a tab pager of seven fixed fragments, a watch-list selector in the
 * toolbar, and an instrument search over a local Realm table. It also has buttons for
 * notifications, exchange data and logout. The selected watch list lives in the static
 * marketWatchPosition and is announced by a package-scoped broadcast. insertInstrument reads that
 * static and the market_watch preference to add a symbol to the selected list, then reports the
 * outcome with another broadcast. Logout and an HTTP 401 both clear the session preferences and
 * return to LoginKtActivity.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.adapter.CustomSpinnerAdapter;
import in.bririlix.ray.ray_mobile.adapter.HoldingsportfolioAdapter;
import in.bririlix.ray.ray_mobile.adapter.PositionsPortfolioAdapter;
import in.bririlix.ray.ray_mobile.adapter.SearchAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.fragments.AlertsFragment;
import in.bririlix.ray.ray_mobile.fragments.MarketFragment;
import in.bririlix.ray.ray_mobile.fragments.OrdersFragment;
import in.bririlix.ray.ray_mobile.fragments.PortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.ProfileFragment;
import in.bririlix.ray.ray_mobile.fragments.ScreenersFragment;
import in.bririlix.ray.ray_mobile.fragments.WatchListFragment;
import in.bririlix.ray.ray_mobile.model.InsertInstrumentItem;
import in.bririlix.ray.ray_mobile.model.RContractItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.services.SocketService;
import in.bririlix.ray.ray_mobile.utils.CustomViewPager;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import io.realm.Case;
import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String ACTION_MARKET_WATCH = "in.bririlix.ray.ray_mobile.activities.UPDATE";
    /**
     * Action of the add-instrument result broadcast built in sendInstrumentBroadcast.
     */
    public static final String ACTION_INSTRUMENT_ADDED = "in.bririlix.ray.ray_mobile.activities.UPDATE1";
    /**
     * Received here to toggle the notification dot; the receiver is registered in onCreate and
     * unregistered in onDestroy.
     */
    private static final String ACTION_NOTIFY = "in.bririlix.ray.ray_mobile.fragment.AlertsFragment.UPDATE";
    /**
     * Request code for NotificationActivity, matched in onActivityResult.
     */
    private static final int NOTIFICATION_CODE = 14;
    /**
     * Upper bound on entries in one watch list; insertInstrument stops adding once the selected
     * list holds this many.
     */
    private static final int MAX_INSTRUMENTS = 30;
    /**
     * Page titles in the same order as the fragments added in setupViewPager; the tabs and the
     * toolbar title both index into this array.
     */
    private static final String[] TITLES = {"WATCHLIST", "ORDERS", "PORTFOLIO", "MARKET", "SCREENERS", "ALERTS", "PROFILE"};

    /**
     * Static, and holding the Activity that created it; createDialog replaces it on every
     * onCreate.
     */
    public static Dialog dialog1 = null;
    // index (0..4) of the watch list shown, i.e. mw1..mw5
    public static int marketWatchPosition = 0;

    private SharedPreferences prefs1 = null;
    private CustomViewPager viewPager = null;
    private Spinner spinner = null;
    private TextView tv_main_title = null;
    private View ll_search = null;
    private EditText ed_search = null;
    private RecyclerView rv_search = null;
    private View view_notify = null;
    private Realm realm = null;
    private NotifyBroadcastReceiver notifyBroadcastReceiver = null;

    /**
     * Kept as fields because onActivityResult calls into them directly, not only through the
     * pager.
     */
    private final OrdersFragment ordersFragment = new OrdersFragment();
    private final PortfolioFragment portfolioFragment = new PortfolioFragment();
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        createDialog();
        // The socket service is started on every creation of this screen; logout stops it.
        startService(new Intent(this, SocketService.class));

        spinner = findViewById(R.id.spinner_watchlist);
        tv_main_title = findViewById(R.id.tv_main_title);
        ll_search = findViewById(R.id.ll_search);
        ed_search = findViewById(R.id.ed_search);
        rv_search = findViewById(R.id.rv_search);
        view_notify = findViewById(R.id.view_notify);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_notification).setOnClickListener(this);
        findViewById(R.id.iv_exchange).setOnClickListener(this);
        findViewById(R.id.iv_logout).setOnClickListener(this);

        // The views touched by the listeners set up below are all looked up first, because the
        // page listener uses spinner, tv_main_title and ll_search.
        setupViewPager();
        setupSpinner();
        setupSearch();

        notifyBroadcastReceiver = new NotifyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_NOTIFY);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only broadcasts from inside the app reach this receiver.
        registerReceiver(notifyBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void createDialog() {
        dialog1 = new Dialog(this);
        dialog1.setContentView(new ProgressBar(this));
        try {
            // Any failure here only leaves the default dialog background.
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ignored) {
        }
        dialog1.setCancelable(true);
    }

    private void setupViewPager() {
        fragments.add(new WatchListFragment());
        fragments.add(ordersFragment);
        fragments.add(portfolioFragment);
        fragments.add(new MarketFragment());
        fragments.add(new ScreenersFragment());
        fragments.add(new AlertsFragment());
        fragments.add(new ProfileFragment());
        viewPager = findViewById(R.id.main_viewpager);
        // Swiping is off, so pages change only through the tabs or setCurrentItem.
        viewPager.setPagingEnabled(false);
        // Allowing six pages offscreen keeps all seven alive, so switching tabs never destroys a
        // fragment's view.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the watch-list page shows the spinner. Other pages show their title and
                // hide the search panel, which belongs to page 0.
                spinner.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                tv_main_title.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                tv_main_title.setText(TITLES[position]);
                if (position != 0) {
                    ll_search.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupSpinner() {
        // Each new screen starts on the first list, matching the spinner's initial selection.
        marketWatchPosition = 0;
        ArrayList<String> names = new ArrayList<>();
        Object json = null;
        try {
            // The stored text may hold an array or an object, and nextValue returns whichever it
            // finds. Empty or unparsable text leaves json null, so every name falls back to its
            // default.
            json = new JSONTokener(prefs1.getString("market_watch_names", "")).nextValue();
        } catch (Exception ignored) {
        }
        // Always five entries, for mw1 to mw5, whatever the server sent.
        for (int i = 0; i < 5; i++) {
            names.add(watchListName(json, i));
        }
        spinner.setAdapter(new CustomSpinnerAdapter(this, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The static is updated before the broadcast goes out, so a receiver reading
                // marketWatchPosition sees the new index.
                marketWatchPosition = position;
                Intent intent = new Intent();
                intent.setAction(ACTION_MARKET_WATCH);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(getPackageName());
                intent.putExtra(WatchListFragment.EXTRA_KEY_UPDATE, position);
                sendBroadcast(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // market_watch_names: ["name1",..], [{"mw1":"name1"},..] or {"mw1":"name1",..}
    private static String watchListName(Object names, int i) {
        // For an array, element i is taken; any other input, including an object or null, is used
        // whole. Example: ["Banks"] with i=0 gives Banks; {"mw2":"Auto"} with i=1 looks up mw2 and
        // gives Auto.
        Object name = names instanceof JSONArray ? ((JSONArray) names).opt(i) : names;
        if (name instanceof JSONObject) {
            name = ((JSONObject) name).opt("mw" + (i + 1));
        }
        // Null, JSON null, an unresolved object or empty text all fall back to a numbered name, so
        // i=3 with nothing stored gives Watchlist 4; an index past the array's end also yields
        // null here.
        if (name == null || name == JSONObject.NULL || name instanceof JSONObject || name.toString().isEmpty()) {
            return "Watchlist " + (i + 1);
        }
        return name.toString();
    }

    private void setupSearch() {
        // Opened here and closed in onDestroy; search results are live on this instance, so it
        // must stay open while they are shown.
        realm = Realm.getInstance(MyApplication.config);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list, so the panel shows nothing until text is typed.
        rv_search.setAdapter(new SearchAdapter(this, new ArrayList<RContractItem>()));
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, on the UI thread, with the trimmed text.
                searchInstrument(s.toString().trim());
            }
        });
    }

    private void searchInstrument(String text) {
        List<RContractItem> contractList = new ArrayList<>();
        // Blank text gives an empty list instead of a query, since an empty substring would match
        // every symbol.
        if (!text.isEmpty()) {
            contractList = realm.where(RContractItem.class)
                    .contains("symbol", text, Case.INSENSITIVE)
                    .findAll();
        }
        // A new adapter each time replaces the old results wholesale.
        rv_search.setAdapter(new SearchAdapter(this, contractList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // The search icon toggles the panel. Opening it also switches to the watch-list
                // page, the only page where the panel is shown.
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_search.setVisibility(View.GONE);
                } else {
                    viewPager.setCurrentItem(0);
                    ll_search.setVisibility(View.VISIBLE);
                    ed_search.requestFocus();
                }
                break;
            case R.id.iv_notification:
                Intent intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("type", "order");
                // Started for a result so onActivityResult can jump to the orders tab.
                startActivityForResult(intent, NOTIFICATION_CODE);
                break;
            case R.id.iv_exchange:
                startActivity(new Intent(this, ExchangeDataActivity.class));
                break;
            case R.id.iv_logout:
                logout();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel, and only otherwise leaves the screen.
        if (ll_search.getVisibility() == View.VISIBLE) {
            ll_search.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dot is re-read from the notify preference each time the screen returns, covering
        // changes made while it was hidden; the receiver handles changes while the screen is
        // visible.
        view_notify.setVisibility(prefs1.getBoolean("notify", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three handled cases need an OK result carrying a key extra; anything else is
        // ignored.
        if (resultCode != RESULT_OK || data == null || !data.hasExtra("key")) {
            return;
        }
        String key = data.getStringExtra("key");
        // Request codes are constants from the portfolio adapters, and each must arrive with its
        // matching key.
        if (requestCode == PositionsPortfolioAdapter.RESULT_CODE && "positions_done".equalsIgnoreCase(key)) {
            portfolioFragment.updateViewForPositons();
        } else if (requestCode == HoldingsportfolioAdapter.RESULT_CODE && "holdings_done".equalsIgnoreCase(key)) {
            portfolioFragment.updateViewForHoldings();
        } else if (requestCode == NOTIFICATION_CODE && "order".equalsIgnoreCase(key)) {
            // Switches to the orders tab, index 1 in TITLES, then calls shiftToAnyFrag(0) on that
            // fragment.
            viewPager.setCurrentItem(1);
            ordersFragment.shiftToAnyFrag(0);
        }
    }

    // Called on a bare `new MainActivity()` from SearchAdapter: only the context argument and statics are used.
    public void insertInstrument(int pos, final String exchange, final String code, final String symbol, final String exchangeCode,
                                 final String lotSize, final String tradable, final String index, final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When offline, the broadcast reports isInternet as true and nothing is sent to the
        // server.
        if (!NetworkChangeReceiver.isConnected()) {
            sendInstrumentBroadcast(context, false, false, true, exchange, exchangeCode, code, symbol, lotSize, tradable, index);
            return;
        }
        // count stays 0 if the stored lists can't be read, so the add then goes ahead to the
        // server.
        int count = 0;
        try {
            JSONArray mws = new JSONArray(prefs.getString("market_watch", ""));
            // market_watch is an array of one-key objects, where element n holds the key mw(n+1);
            // with marketWatchPosition 2 this reads the mw3 array of element 2.
            JSONArray mw = mws.getJSONObject(marketWatchPosition).getJSONArray("mw" + (marketWatchPosition + 1));
            count = mw.length();
            for (int i = 0; i < mw.length(); i++) {
                // An entry whose second colon-separated part equals the code, ignoring case, is a
                // duplicate. It is reported with all three flags false.
                String[] parts = mw.getString(i).split(":");
                if (parts.length > 1 && parts[1].equalsIgnoreCase(code)) {
                    sendInstrumentBroadcast(context, false, false, false, exchange, exchangeCode, code, symbol, lotSize, tradable, index);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        // A list already holding 30 entries meets the limit, so isMax is reported instead of
        // calling the server.
        if (count >= MAX_INSTRUMENTS) {
            sendInstrumentBroadcast(context, false, true, false, exchange, exchangeCode, code, symbol, lotSize, tradable, index);
            return;
        }

        InsertInstrumentItem insertInstrumentItem = new InsertInstrumentItem();
        insertInstrumentItem.setExchange(exchange);
        insertInstrumentItem.setInstrument_token(code);
        insertInstrumentItem.setSymbol(symbol);
        // The list key is built the same way as above, so the server adds to the list shown in the
        // spinner.
        insertInstrumentItem.setMw_number("mw" + (marketWatchPosition + 1));
        ApiInterface apiService = ApiClient.getClient(context).create(ApiInterface.class);
        Call<JsonNode> call = apiService.insertInstrument("application/json", prefs.getString("auth_token", ""), insertInstrumentItem);
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {
                        JSONObject obj = new JSONObject(response.body().toString());
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // The server's updated lists replace the stored copy, so the next
                            // duplicate and limit checks include the new entry.
                            editor.putString("market_watch", obj.getJSONObject("data").getString("mws"));
                            editor.apply();
                            sendInstrumentBroadcast(context, true, false, false, exchange, exchangeCode, code, symbol, lotSize, tradable, index);
                        } else {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else if (response.code() == 401) {
                    sessionExpired(context);
                } else {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exactly one flag is true for an added, full or offline outcome, and all three are false for
     * a duplicate; the instrument fields are passed through unchanged.
     */
    private static void sendInstrumentBroadcast(Context context, boolean isAdded, boolean isMax, boolean isInternet, String exchange,
                                                String exchangeCode, String code, String symbol, String lotSize, String tradable, String index) {
        Intent intent = new Intent();
        intent.setAction(ACTION_INSTRUMENT_ADDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_KEY_BOOL", isAdded);
        intent.putExtra("EXTRA_KEY_ISMAX", isMax);
        // WatchListFragment shows its connection snackbar when this is true
        intent.putExtra("EXTRA_KEY_ISINTERNET", isInternet);
        intent.putExtra("EXTRA_UPDATE1", exchange);
        intent.putExtra("EXTRA_UPDATE2", exchangeCode);
        intent.putExtra("EXTRA_UPDATE3", code);
        intent.putExtra("EXTRA_UPDATE4", symbol);
        intent.putExtra("EXTRA_UPDATE5", lotSize);
        intent.putExtra("EXTRA_UPDATE6", tradable);
        intent.putExtra("EXTRA_UPDATE7", index);
        context.sendBroadcast(intent);
    }

    private static void sessionExpired(Context context) {
        try {
            // Clears every preference, not just the token, so the next login rewrites the whole
            // session.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
            Toast.makeText(context, context.getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
            System.gc();
            Utils.deleteStaticValues();
            // Login is started before finish, so it opens even if the cast below throws and is
            // caught.
            context.startActivity(new Intent(context, LoginKtActivity.class));
            ((Activity) context).finish();
        } catch (Exception ignored) {
        }
    }

    private void logout() {
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        // The request uses whatever token is stored; the progress dialog shows until either
        // callback runs.
        Call<JsonNode> call = apiService.logout("application/json", prefs1.getString("auth_token", ""));
        dialog1.show();
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                // Any HTTP reply, error codes included, counts as logged out: services stop,
                // preferences and statics clear, and login opens. Only a network failure keeps the
                // user on this screen.
                dialog1.dismiss();
                stopService(new Intent(MainActivity.this, SocketService.class));
                stopService(new Intent(MainActivity.this, HydraSocketService.class));
                SharedPreferences.Editor editor = prefs1.edit();
                editor.clear();
                editor.apply();
                Utils.deleteStaticValues();
                startActivity(new Intent(MainActivity.this, LoginKtActivity.class));
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                dialog1.dismiss();
                Toast.makeText(MainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unregistering a receiver that isn't registered throws.
            unregisterReceiver(notifyBroadcastReceiver);
        } catch (Exception ignored) {
        }
        // dialog1 is static and may belong to this Activity; dismissing it here avoids leaving its
        // window behind when the Activity goes away.
        if (dialog1.isShowing()) {
            dialog1.dismiss();
        }
        // Closes the instance opened in setupSearch, after which the search results can no longer
        // be read.
        if (realm != null) {
            realm.close();
        }
    }

    private class NotifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the dot when EXTRA_UPDATE is true and hides it otherwise, including when the
            // extra is missing.
            view_notify.setVisibility(intent.getBooleanExtra("EXTRA_UPDATE", false) ? View.VISIBLE : View.GONE);
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        ViewPagerAdapter(FragmentManager manager) {
            // With this behavior every page is resumed along with the adapter, and visibility
            // reaches the fragments through setUserVisibleHint.
            super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances each time, which onActivityResult relies on to reach
            // ordersFragment and portfolioFragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
