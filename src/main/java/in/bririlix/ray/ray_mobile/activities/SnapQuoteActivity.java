/*
 * Shows a quote screen for one instrument whose details arrive as intent extras: a toolbar with
 * symbol, exchange, last price and percent change, and a tabbed pager of fragments. The pager and
 * its click listeners are set up by waitRunnable 50 ms after onCreate. Live price updates arrive
 * as broadcasts to ToolbarBroadcastReceiver, which is registered in onResume and unregistered in
 * onPause and onDestroy. The receiver keeps only updates whose code matches this screen's
 * instrument. It compares each new price with the previous one in checkingPchange to colour the
 * toolbar red or green through toolBarData. The instrument details are also copied into static
 * fields of Utils and of this class.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.fragments.ChartFragment;
import in.bririlix.ray.ray_mobile.fragments.NewsFragment;
import in.bririlix.ray.ray_mobile.fragments.ScripInfoFragment;
import in.bririlix.ray.ray_mobile.fragments.SnapQuoteFragment;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.CustomViewPager;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SnapQuoteActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Action of the broadcast sent from setupViewPager when the instrument is an index.
     */
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity";
    /**
     * The Key update.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    /**
     * Last price and change most recently passed to toolBarData; onClick forwards them to the
     * alert screen.
     */
    public static String strltp = "", strpchange = "";
    /**
     * Boolean.parseBoolean yields true only for the text "true" in any letter case, so a missing
     * "index" extra gives false.
     */
    public static Boolean isIndex = false;
    private final String TAG = SnapQuoteActivity.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private TabLayout tabLayout;
    private CustomViewPager viewPager = null;
    private TextView tl_ltp = null, tl_pchange = null, tl_exchange = null, tl_symbol = null;
    private ImageView tl_arrow = null, iv_alert = null, iv_full_screen_chart = null;
    private ToolbarBroadcastReceiver toolbarBroadcastReceiver = null;
    /**
     * Holds the previous last price despite its name; the receiver compares each new price with
     * it. It starts as the "ltp" extra, or "0" when that extra is empty.
     */
    private String checkingPchange = "0";
    /**
     * Created at construction on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler waitHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_quote);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        iv_full_screen_chart = findViewById(R.id.iv_full_screen_chart);

        isIndex = Boolean.parseBoolean(getIntent().getStringExtra("index"));

        // The pager is built 50 ms later, after onCreate and the rest of this setup have finished.
        waitHandler.postDelayed(waitRunnable, 50);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().setBackgroundDrawable(null);
        }
        SharedPreferences themePreferences = getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        switch (themePreferences.getString("theme", "")) {
            case "dark":
                RelativeLayout rl = findViewById(R.id.rl);
                RelativeLayout rl_background = findViewById(R.id.rl_background);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                rl.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                rl_background.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                findViewById(R.id.view).setVisibility(View.GONE);
                break;
            default:
                break;
        }


        tl_symbol = toolbar.findViewById(R.id.tl_symbol);
        tl_exchange = toolbar.findViewById(R.id.tl_exchange);
        tl_ltp = toolbar.findViewById(R.id.tl_ltp);
        tl_pchange = toolbar.findViewById(R.id.tl_pchange);
        tl_arrow = toolbar.findViewById(R.id.tl_arrow);
        iv_alert = findViewById(R.id.iv_alert);

        viewPager = findViewById(R.id.viewpager);

        // Seeds the comparison baseline; the call below forces the initial display to the green,
        // upward style (isColor 2).
        checkingPchange = TextUtils.isEmpty(getIntent().getStringExtra("ltp")) ? "0" : getIntent().getStringExtra("ltp");
        toolBarData(getIntent().getStringExtra("ltp"), getIntent().getStringExtra("pchange"), 2, this);


        tl_symbol.setText(getIntent().getStringExtra("symbol"));
        tl_exchange.setText(getIntent().getStringExtra("exchange"));
        // Publishes the instrument details into static Utils fields; onClick later reads
        // Utils.code back for the alert screen.
        Utils.symbol = getIntent().getStringExtra("symbol");
        Utils.code = getIntent().getStringExtra("code");
        Utils.exchangeCode = getIntent().getStringExtra("exchangeCode");
        Utils.exchange = getIntent().getStringExtra("exchange");
        Utils.lotSize = getIntent().getStringExtra("lotSize");


        if (Build.VERSION.SDK_INT <= 19)
            System.gc();


        Log.e(TAG, getIntent().getStringExtra("index"));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on every resume, matching the unregister in
        // onPause.
        reciverMethod();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // catch covers a pause before any registration. It also covers the second unregister in
        // onDestroy.
        try {
            unregisterReceiver(toolbarBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(toolbarBroadcastReceiver);
        } catch (Exception e) {

        }
    }


    private void appFont() {
        Utils.appfontTitle(tl_symbol, SnapQuoteActivity.this);
        Utils.appfontTitle(tl_exchange, SnapQuoteActivity.this);
        Utils.appfont(tl_ltp, SnapQuoteActivity.this);
        Utils.appfont(tl_pchange, SnapQuoteActivity.this);


    }

    /**
     * Records the values in the static fields, then updates the toolbar on the UI thread. isColor
     * 1 shows a red down arrow, 2 a green up arrow, and any other value (the receiver passes 0 for
     * an unchanged price) keeps the previous arrow and colour. An empty or null price leaves the
     * toolbar untouched. Any parse failure, or a null pchange, is swallowed, so the display simply
     * keeps its old values.
     */
    private void toolBarData(final String ltp, final String pchange, final int isColor, final Context context) {

        strltp = ltp;
        strpchange = pchange;

        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (ltp != null && !ltp.equalsIgnoreCase("")) {
                            if (isColor == 1) {
                                tl_arrow.setVisibility(View.VISIBLE);
                                tl_arrow.setImageResource(R.drawable.ic_expand_more_white_24dp);
                                tl_arrow.setColorFilter(ContextCompat.getColor(context, R.color.redForTab), PorterDuff.Mode.MULTIPLY);
                                tl_ltp.setTextColor(ContextCompat.getColor(context, R.color.redForTab));
                            } else if (isColor == 2) {
                                tl_arrow.setVisibility(View.VISIBLE);
                                tl_arrow.setImageResource(R.drawable.ic_expand_less_white_24dp);
                                tl_arrow.setColorFilter(ContextCompat.getColor(context, R.color.textColorGreenForTab), PorterDuff.Mode.MULTIPLY);
                                tl_ltp.setTextColor(ContextCompat.getColor(context, R.color.textColorGreenForTab));
                            }


                            tl_ltp.setText(Utils.round(Double.parseDouble(ltp), SnapQuoteActivity.this.getIntent().getStringExtra("exchange")));

                            if (!pchange.equalsIgnoreCase("")) {

                                // A change that already contains "%" is shown as given; otherwise
                                // it is parsed, rounded by Utils.roundPercentage and suffixed with
                                // "%".
                                if (pchange.contains("%")) {
                                    tl_pchange.setText(pchange);
                                } else {
                                    tl_pchange.setText(Utils.roundPercentage(Double.parseDouble(pchange)) + "%");
                                }


                            }

                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    private void reciverMethod() {
        toolbarBroadcastReceiver = new ToolbarBroadcastReceiver();
        IntentFilter filter = new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        registerReceiver(toolbarBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_alert:
                //Analytics
                Bundle bundle = new Bundle();
                bundle.putString("open", "clicked");
                mFirebaseAnalytics.logEvent("alert_activity", bundle);

                // Requires Utils.code to be numeric text, since Long.parseLong throws otherwise.
                startActivity(new Intent(SnapQuoteActivity.this, AlertActivity.class).putExtra("exchange", getIntent().getStringExtra("exchange")).putExtra("symbol", getIntent().getStringExtra("symbol")).putExtra("instrument_token", Long.parseLong(Utils.code)).putExtra("strltp", strltp).putExtra("strpchange", strpchange));
                break;
            case R.id.iv_full_screen_chart:
                startActivity(new Intent(SnapQuoteActivity.this, FullScreenChartActivity.class));
                break;
        }
    }

    /**
     * Fills the pager's tabs. An index instrument gets a single CHART tab; any other instrument
     * gets DEPTH, then CHART, then optional INFO and NEWS tabs.
     */
    private void setupViewPager(CustomViewPager viewPager, Boolean isExchangeNseBse) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // A missing "index" extra throws here. The caller waitRunnable catches it, leaving the
        // pager without an adapter.
        if (getIntent().getStringExtra("index").equalsIgnoreCase("true")) {
            adapter.addFragment(new ChartFragment(), "CHART");
            // Starts the socket service only when it is not already running, then sends
            // ACTION_MyUpdate with EXTRA_KEY_UPDATE set to true either way.
            if (!HydraSocketService.isHydraSocketRunning) {
                Intent intent = new Intent(this, HydraSocketService.class);
                intent.putExtra("type", SnapQuoteActivity.class.getName());
                intent.putExtra(EXTRA_KEY_UPDATE, true);
                this.startService(intent);
            }

            Intent intent = new Intent();
            intent.setAction(ACTION_MyUpdate);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_KEY_UPDATE, true);
            this.sendBroadcast(intent);

        } else {

            // CHART sits at position 1 for non-index instruments, which is the position getCount
            // checks when showing the full-screen chart button.
            adapter.addFragment(new SnapQuoteFragment(), "DEPTH");
            adapter.addFragment(new ChartFragment(), "CHART");
            if (getResources().getBoolean(R.bool.enable_script_info)) {
                adapter.addFragment(new ScripInfoFragment(), "INFO");
            }
            // NEWS is added only when waitRunnable saw exchange NSE or BSE.
            if (isExchangeNseBse) {
                adapter.addFragment(new NewsFragment(), "NEWS");
            }
        }
        // Swiping is turned off. An offscreen limit of 3 keeps up to three pages on each side
        // alive, so with at most four tabs every created fragment stays loaded.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();

    }


    /**
     * Toolbar broadcatreciver class *
     */
    private class ToolbarBroadcastReceiver extends BroadcastReceiver {
        /**
         * Instantiates a new Toolbar broadcast receiver.
         */


        ToolbarBroadcastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                int newIsColor = 0;
                // Updates without EXTRA_KEY_UPDATE set to true are ignored.
                Boolean isUpdate = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
                String ltp = intent.getStringExtra("EXTRA_UPDATE1");
                String pchange = intent.getStringExtra("EXTRA_UPDATE2");
                String code = intent.getStringExtra("EXTRA_UPDATE3");


                // Only updates for this screen's instrument code are applied; a null code throws
                // and the outer catch drops the update.
                if (code.equalsIgnoreCase(getIntent().getStringExtra("code"))) {
                    if (isUpdate) {
                        try {

                            // For example, with a previous price of 100.5, an update of 101 gives
                            // 2 (green) and 100 gives 1 (red). An equal price leaves 0, so
                            // toolBarData keeps the previous colour.
                            if (Double.parseDouble(ltp) < Double.parseDouble(SnapQuoteActivity.this.checkingPchange)) {
                                newIsColor = 1;
                            } else if (Double.parseDouble(ltp) > Double.parseDouble(SnapQuoteActivity.this.checkingPchange)) {
                                newIsColor = 2;
                            }
                            toolBarData(ltp, pchange, newIsColor, SnapQuoteActivity.this);
                            // The baseline moves only when both prices parsed; a parse failure
                            // skips the update and keeps the old baseline.
                            SnapQuoteActivity.this.checkingPchange = ltp;

                        } catch (Exception e) {
                            Log.e(TAG, String.valueOf(e));
                        }
                    }

                }


            } catch (Exception e) {

            }


        }
    }


    /**
     * Holds fragments and titles in two parallel lists indexed by tab position, filled only by
     * addFragment.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final FragmentManager mFragmentManager;


        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.mFragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Looks up the current page by the tag FragmentPagerAdapter gives its fragments,
            // "android:switcher:<pager id>:<position>". Because the pager calls getCount often,
            // the full-screen chart button's visibility is re-evaluated repeatedly. It is shown on
            // page 1 once that fragment exists, and otherwise only for index instruments, whose
            // chart is at position 0.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
            if (viewPager.getCurrentItem() == 1 && fragment != null) {
                iv_full_screen_chart.setVisibility(View.VISIBLE);
            } else {
                iv_full_screen_chart.setVisibility(isIndex ? View.VISIBLE : View.GONE);
            }

            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // Fragments that are already attached are skipped; the fresh instances passed in
            // setupViewPager are always appended.
            if (!fragment.isAdded()) {
                mFragmentList.add(fragment);
                mFragmentTitleList.add(title);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Builds the pager with a NEWS tab only for NSE or BSE, connects the tabs, and attaches the
     * click listeners and fonts. A missing "exchange" or "index" extra throws before the listeners
     * are attached, so the alert and full-screen buttons then do nothing.
     */
    private final Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (getIntent().getStringExtra("exchange").equalsIgnoreCase("NSE") || getIntent().getStringExtra("exchange").equalsIgnoreCase("BSE")) {
                    setupViewPager(viewPager, true);
                } else {
                    setupViewPager(viewPager, false);
                }

                tabLayout = findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                iv_alert.setOnClickListener(SnapQuoteActivity.this);
                iv_full_screen_chart.setOnClickListener(SnapQuoteActivity.this);
                appFont();

                waitHandler.removeCallbacks(waitRunnable);
            } catch (Exception ignored) {
                waitHandler.removeCallbacks(waitRunnable);
            }
        }
    };
}
