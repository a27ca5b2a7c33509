/*
 * Shows the user's notifications on a two-page tabbed pager (orders at index 0, alerts at index 1)
 * and keeps the parsed items in two static lists. On creation it builds the pager, picks the first
 * page from the "type" intent extra and applies the stored theme. It then either fetches
 * notifications or shows a no-network snackbar. A successful fetch marks notifications as seen on
 * the server, rebuilds both lists from the response and sends an ACTION_MyUpdate broadcast. The
 * delete icon either clears a Realm table of executed alerts or asks the server to delete
 * notifications. Any 401 reply from the three server calls clears the default preferences and
 * opens the login screen.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.fragments.NotifyAlertsFragment;
import in.bririlix.ray.ray_mobile.fragments.NotifyOrdersFragment;
import in.bririlix.ray.ray_mobile.model.ExeGeneratedAlertsItem;
import in.bririlix.ray.ray_mobile.model.NotificationSeenParam;
import in.bririlix.ray.ray_mobile.model.NotifyAlertItem;
import in.bririlix.ray.ray_mobile.model.NotifyOrderItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.CustomViewPager;
import in.bririlix.ray.ray_mobile.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeReceiverListener
{

    private final String TAG = NotificationActivity.class.getSimpleName();
    /**
     * Default shared preferences, assigned in init and read for "auth_token" by every server call,
     * so init has to run before any of them.
     */
    private SharedPreferences prefs1 = null;
    private CoordinatorLayout co_layout = null;
    /**
     * Stays null until showSnack first runs; the dismiss calls elsewhere are wrapped in try
     * blocks, so a null snackbar is ignored there.
     */
    private Snackbar snackbar = null;
    private CustomViewPager viewPager = null;
    /**
     * Written by the adapter's getCount and read by the delete click to choose between the local
     * Realm delete and the server delete.
     */
    private Boolean isExeViewVisible = false;
    /**
     * Static, so the lists outlive this activity and are shared by every instance;
     * getNotifications refills both, a successful server delete clears both, and the back button
     * clears only the alerts list.
     */
    public static final ArrayList<NotifyAlertItem> notifyAlertsList=new ArrayList<>();
    public static final ArrayList<NotifyOrderItem> notifyOrdersList=new ArrayList<>();

    /**
     * Boolean extra name and action for the update broadcast sent after the lists change; a
     * receiver must match this action and the default category.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activities.notification.UPDATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must follow setContentView, because it looks up views; it must also precede the
        // connectivity branch, because getNotifications reads prefs1 and showSnack needs
        // co_layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
        // Registers this activity so connectivity changes reach onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);

        if (NetworkChangeReceiver.isConnected())
        {
            try {
                // Resetting the shared flag keeps the green "connected" snackbar from showing
                // later unless a red one sets the flag again first.
                Utils.isNotConnectedShown = false;
                // On a fresh start snackbar is still null, so this throws and the empty catch
                // swallows it.
                snackbar.dismiss();
            } catch (Exception ex) {
            }
            // Online at start: fetch straight away; offline: show the indefinite red snackbar,
            // whose RETRY action fetches once the network is back.
            getNotifications();
        }
        else
        {
            checkConnection();
        }

    }
    private void init()
    {
        prefs1  = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs1.edit();
        co_layout=findViewById(R.id.co_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tv_title = toolbar.findViewById(in.enrichbroking.hunt.R.id.tv_title);
        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_delete=toolbar.findViewById(R.id.iv_delete);

        viewPager =  findViewById(R.id.viewpager);

        setupViewPager(viewPager);
        // With two pages, a limit of one keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(1);

        Utils.appfontTitle(tv_title, this);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        iv_home.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        // The launching intent must carry a "type" extra; without it getStringExtra returns null
        // and this call throws.
        if(getIntent().getStringExtra("type").equalsIgnoreCase("alert"))
        {
            // "alert" (any case) opens index 1, the ALERTS page; any other value, such as "order",
            // opens index 0, the ORDERS page.
            viewPager.setCurrentItem(1);
        }
        else
        {
            viewPager.setCurrentItem(0);
        }

        // Reads from a separate preferences file named "theme"; "dark" recolors the app bar,
        // toolbar and background, while "light", an unset value or anything else keeps the layout
        // colors.
        switch (this.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", ""))
        {
            case "dark":
                AppBarLayout appBarLayout=findViewById(R.id.appbarLayout);
                appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                co_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                break;
            case "light":
                break;
        }
    }
    private void setupViewPager(CustomViewPager viewPager) {
        // The order of addFragment calls fixes the page indexes: ORDERS becomes 0 and ALERTS
        // becomes 1, matching the setCurrentItem choices in init.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NotifyOrdersFragment(), "ORDERS");
        adapter.addFragment(new NotifyAlertsFragment(), "ALERTS");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                finish();
                break;
            case R.id.iv_delete:
                // The flag reflects the adapter's most recent getCount call.
                if(isExeViewVisible)
                {
                    // The transaction runs on a background thread with its own Realm; this
                    // UI-thread instance is closed only in the success callback.
                    final Realm realm=Realm.getInstance(MyApplication.alertsRealmconfig);
                    realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Delete all executed alerts from the cache.
                            realm.delete(ExeGeneratedAlertsItem.class);
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            realm.close();
                        }
                    });
                }
                else
                {
                    // The server delete needs the network; offline it only shows the no-network
                    // snackbar.
                    if (NetworkChangeReceiver.isConnected())
                    {
                        try {
                            snackbar.dismiss();
                        } catch (Exception ex) {
                        }
                        deleteNotifications();
                    }
                    else
                    {
                        checkConnection();
                    }
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Only the alerts list is cleared here; the static orders list keeps its items until the
        // next fetch or delete.
        notifyAlertsList.clear();
        finish();
    }

    /**
     * Holds the fragments and their tab titles in two parallel lists, so index i in one matches
     * index i in the other.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount(){

            // Also refreshes whether the executed-alerts page is currently shown.
            Fragment f=getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+viewPager.getCurrentItem());

            // The flag becomes true only when the current index is 2 and a fragment with that tag
            // exists; on page 0 or 1 it is set false.
            if(viewPager.getCurrentItem()==2 && f!=null)
            {
                isExeViewVisible=true;
            }
            else
            {
                isExeViewVisible=false;
            }
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is set on the pager, because getCount reports the list
         * size.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Sends the auth token to the server's delete call. Only a 200 reply whose JSON "status"
     * equals "success" clears both lists and broadcasts. A 200 reply with any other status, or a
     * body that fails to parse, is only logged.
     */
    private void deleteNotifications()
    {
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiInterface.deleteNotifications("application/json",prefs1.getString("auth_token",""));

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e("TAG", response + "");
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String status = jsonObject.getString("status");
                        if(status.equalsIgnoreCase("success"))
                        {
                            Toast.makeText(getApplicationContext(), "DELETED SUCCESSFULLY", Toast.LENGTH_SHORT).show();
                            notifyAlertsList.clear();
                            notifyOrdersList.clear();
                            sendBroadcast(true);
                        }
                    } catch (Exception j) {
                        Log.e(TAG,j+"POST");

                    }
                }
                else
                {
                    // A 401 logs the user out: all default preferences are cleared (the auth token
                    // included), Utils static values are reset, the login activity is started and
                    // this one finishes. Any other code just shows a toast.
                    int statusCode  = response.code();
                    try {
                        if(statusCode == 401)
                        {

                            SharedPreferences.Editor prefs_editor = PreferenceManager.getDefaultSharedPreferences(NotificationActivity.this).edit();
                            prefs_editor.clear();
                            prefs_editor.apply();
                            Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            System.gc();
                            Utils.deleteStaticValues();
                            Intent i = new Intent(NotificationActivity.this, LoginKtActivity.class);
                            startActivity(i);
                            finish();

                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception j){}
                }

            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {}
            }
        });

    }

    /**
     * Fetches all notifications and splits them by type into the two static lists. The fragments
     * are not called directly; the broadcast at the end signals the change.
     */
    private void getNotifications()
    {
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiInterface.getNotifications("application/json",prefs1.getString("auth_token",""));

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e("TAG", response + "");
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());

                        // A reply without a "status" key, or with a status other than "success",
                        // leaves the lists untouched and sends no broadcast.
                        if(jsonObject.has("status"))
                        {
                            String status = jsonObject.getString("status");
                            if(status.equalsIgnoreCase("success"))
                            {
                                // The seen call is fired before parsing and is not awaited, so it
                                // runs alongside the parsing below.
                                seenNotification();
                                notifyAlertsList.clear();
                                notifyOrdersList.clear();
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                // Elements whose "type" is neither "alert" nor "order" are
                                // skipped. If a required key is missing, getString or getInt
                                // throws and ends the whole loop in the catch. Items added before
                                // that point stay in the lists, but no broadcast is sent.
                                for(int k=0;k<jsonArray.length();k++)
                                {
                                    final JSONObject joo=jsonArray.getJSONObject(k);
                                    if(joo.getString("type").equalsIgnoreCase("alert"))
                                    {
                                        NotifyAlertItem item=new NotifyAlertItem();
                                        item.settype(joo.getString("type"));
                                        item.settrading_symbol(joo.getString("trading_symbol"));
                                        item.setseen(String.valueOf(joo.getBoolean("seen")));
                                        item.setid(joo.getString("id"));
                                        item.setgenerated_at(joo.getInt("generated_at"));

                                        final JSONObject innerJsonObject=joo.getJSONObject("data");
                                        JSONArray user_set_values_arr=innerJsonObject.getJSONArray("user_set_values");
                                        // user_set_values must hold at least one number; a second
                                        // value is stored only when the array has more than one
                                        // entry.
                                        item.setuser_set_values1(user_set_values_arr.getInt(0));
                                        if(user_set_values_arr.length()>1)
                                        {
                                            item.setuser_set_values2(user_set_values_arr.getInt(1));
                                        }
                                        item.setnew_value(innerJsonObject.getDouble("new_value"));
                                        item.setinstrument_code(innerJsonObject.getInt("instrument_code"));
                                        item.setexchange(innerJsonObject.getString("exchange"));
                                        item.setcondition(innerJsonObject.getString("condition"));
                                        item.setalert_id(innerJsonObject.getInt("alert_id"));
                                        item.setclient_id(joo.getString("client_id"));
                                        item.setUser_message(innerJsonObject.getString("user_message"));
                                        notifyAlertsList.add(item);

                                        //sorting by generated_at, newest first
                                        Collections.sort(notifyAlertsList,new Comparator<NotifyAlertItem>()
                                        {
                                            @Override
                                            public int compare(NotifyAlertItem item1, NotifyAlertItem item2) {

                                                final String l1=String.valueOf(item2.getgenerated_at());
                                                final String l2=String.valueOf(item1.getgenerated_at());
                                                return l1.compareTo(l2);
                                            }
                                        });
                                    }
                                    else if(joo.getString("type").equalsIgnoreCase("order"))
                                    {
                                        NotifyOrderItem item=new NotifyOrderItem();
                                        item.settype(joo.getString("type"));
                                        item.settrading_symbol(joo.getString("trading_symbol"));
                                        item.setseen(String.valueOf(joo.getBoolean("seen")));
                                        item.setid(joo.getString("id"));
                                        item.setgenerated_at(joo.getInt("generated_at"));
                                        item.setclient_id(joo.getString("client_id"));

                                        final JSONObject innerJsonObject=joo.getJSONObject("data");
                                        item.setquantity(innerJsonObject.getInt("quantity"));
                                        item.setremaining_quantity(innerJsonObject.getInt("remaining_quantity"));
                                        item.setfilled_quantity(innerJsonObject.getInt("filled_quantity"));
                                        item.setorder_status(innerJsonObject.getString("order_status"));
                                        item.setoms_order_id(innerJsonObject.getString("oms_order_id"));
                                        item.settransaction_type(innerJsonObject.getString("transaction_type"));
                                        item.setprice(innerJsonObject.getDouble("price"));
                                        // order_type and trigger_price are optional: a missing key
                                        // yields an empty string and NaN rather than an exception.
                                        item.setorder_type(innerJsonObject.optString("order_type"));
                                        item.settrigger_price(innerJsonObject.optDouble("trigger_price"));

                                        notifyOrdersList.add(item);
                                        // Same text-based, larger-first ordering as the alerts
                                        // list, applied after each order is added.
                                        Collections.sort(notifyOrdersList,new Comparator<NotifyOrderItem>()
                                        {
                                            @Override
                                            public int compare(NotifyOrderItem item1, NotifyOrderItem item2) {

                                                final String l1=String.valueOf(item2.getgenerated_at());
                                                final String l2=String.valueOf(item1.getgenerated_at());
                                                return l1.compareTo(l2);
                                            }
                                        });
                                    }

                                }
                                // Sent once, after the whole array has been parsed, with the value
                                // true.
                                sendBroadcast(true);
                            }
                        }
                    } catch (Exception j) {
                        Log.e(TAG,TAG+" "+j);
                    }
                }
                else
                {
                    int statusCode  = response.code();
                    try {
                        if(statusCode == 401)
                        {

                            SharedPreferences.Editor prefs_editor = PreferenceManager.getDefaultSharedPreferences(NotificationActivity.this).edit();
                            prefs_editor.clear();
                            prefs_editor.apply();
                            Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            System.gc();
                            Utils.deleteStaticValues();
                            Intent i = new Intent(NotificationActivity.this, LoginKtActivity.class);
                            startActivity(i);
                            finish();

                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception j){}
                }

            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {}
            }
        });
    }

    /**
     * Tells the server the notifications were seen, with a body whose seen field is the string
     * "true". A 200 reply needs no action; a 401 logs out exactly as in the other calls.
     */
    private void seenNotification()
    {
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<JsonNode> call = apiInterface.seenNotifications("application/json",
                prefs1.getString("auth_token",""),
                paramData());

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e("TAG", response + "");
                if (response.code() == 200) {
                }
                else
                {
                    int statusCode  = response.code();
                    try {
                        if(statusCode == 401)
                        {

                            SharedPreferences.Editor prefs_editor = PreferenceManager.getDefaultSharedPreferences(NotificationActivity.this).edit();
                            prefs_editor.clear();
                            prefs_editor.apply();
                            Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            System.gc();
                            Utils.deleteStaticValues();
                            Intent i = new Intent(NotificationActivity.this, LoginKtActivity.class);
                            startActivity(i);
                            finish();

                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception j){}
                }

            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {}
            }
        });
    }

    /**
     * Builds the JSON text {"seen":"true"}, with the value as a string rather than a boolean; if
     * put throws, the empty object "{}" is returned.
     */
    private static String insertJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("seen", "true");
        } catch (Exception e) {
        }
        return jo.toString();
     }

    /**
     * Request body for seenNotification; seen is set as the string "true".
     */
    private NotificationSeenParam paramData() {
        NotificationSeenParam item=new NotificationSeenParam();
        item.setSeen("true");

        return item;
    }
    /**
     * Overload taking a Boolean flag. The inner call is Context.sendBroadcast(Intent), which
     * delivers to receivers matching ACTION_MyUpdate and the default category, with the flag under
     * EXTRA_KEY_UPDATE.
     */
    private void sendBroadcast(Boolean result) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_MyUpdate);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE, result);
        sendBroadcast(broadcastIntent);
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Offline shows an indefinite red snackbar with a RETRY action and sets the shared flag.
     * Online builds a short green one that is shown only while the flag is still true from an
     * earlier offline snack. At start with the network up, onCreate resets the flag, so no green
     * snack appears.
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
            // The branch is chosen by comparing message text, so the two strings must differ for
            // the green case to be reachable.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(findViewById(R.id.co_layout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY re-checks the network: still offline rebuilds the red snackbar,
                        // otherwise it fetches the notifications.
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        } else {
                            getNotifications();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                snackbar = Snackbar.make(findViewById(R.id.co_layout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));
            }

            // snackbar_text is the Material library's id for the message view inside the snackbar
            // layout.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception e) {

        }
    }

}
