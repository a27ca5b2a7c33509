/*
 * Builds a three-tab pager for gainers, losers and active instruments, and requests gainers and
 * losers data from the API each time the view is built. The JSON reply is turned into MarketItem
 * lists held in static lists on GainersFragment, and then the gainers and losers child fragments
 * are told to refresh. A 401 reply clears stored preferences and sends the user to the login
 * screen. Exchange codes from the reply are turned into names by matching them against codes
 * stored in WatchListFragment's shared preferences. The first setup call must assign
 * mFirebaseAnalytics before getGainersLoser logs its event.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.model.MarketItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketFragment extends BaseFragment {

    private final String TAG = MarketFragment.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private static Boolean isMarketVisible = false;
    /**
     * Instance flag that limits pager and analytics setup to the first call for this fragment
     * instance; later calls only fetch data again.
     */
    private Boolean isVisible = false;

    /**
     * Parallel lists filled by the adapter's addFragment, so the title at index i labels the
     * fragment at index i.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    /**
     * Created once per MarketFragment and kept in fields so the response callback refreshes the
     * same instances that the pager shows.
     */
    private GainersFragment fragmentGainer = new GainersFragment();
    private LoserFragment fragmentLosers = new LoserFragment();
    private ActiveFragment fragmentActive = new ActiveFragment();

    @Override
    protected void onCreateViewAfterViewStubInflated(View rootView, Bundle savedInstanceState) {
        Log.e("onCreate","market");
        if (!isVisible) {
            ViewPager viewPager = rootView.findViewById(R.id.viewpager);
            TabLayout tabLayout = rootView.findViewById(R.id.tabs);
            // With three pages, a limit of two keeps every page alive whichever tab is selected.
            viewPager.setOffscreenPageLimit(2);
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                System.gc();
            }

            isVisible = true;
        }
            // Runs on every call, not only the first, so data is fetched again whenever the view
            // is rebuilt.
            getGainersLoser();
    }

    private void setupViewPager(final ViewPager viewPager) {
        try {
            // The adapter is built in a runnable posted to the pager, so it is attached after the
            // current call returns rather than during it.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
                    adapter.addFragment(fragmentGainer, "GAINERS");
                    adapter.addFragment(fragmentLosers, "LOSERS");
                    adapter.addFragment(fragmentActive, "ACTIVE");
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Reads from and appends to the outer fragment's lists, so the pages belong to
     * MarketFragment's state rather than to the adapter.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes each notifyDataSetChanged drop and re-add every page
            // instead of keeping existing pages by position.
            return POSITION_NONE;
        }
    }

    /**
     * Logs an analytics event and then queues the gainers/losers request with the stored auth
     * token. The reply is handled asynchronously in the callback, so the lists are filled some
     * time after this method returns.
     */
    private void getGainersLoser() {
        try {
            Bundle params = new Bundle();
            params.putString("screener_open", "screeners");
            mFirebaseAnalytics.logEvent("screener_open", params);

            ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            Call<JsonNode> call = null;
            // Uses an empty token when none is stored under "auth_token".
            call = apiService.getGainersLosers("application/json", WatchListFragment.prefs1.getString("auth_token", ""));

            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {

                    Log.e(TAG, "" + response);
                    if (response.code() == 200) {
                        // The lists are cleared before parsing, so a reply whose status is not
                        // "success" leaves them empty, and a parse error part way through leaves
                        // only the entries read so far.
                        GainersFragment.gainersArrayList.clear();
                        GainersFragment.losersArrayList.clear();
                        try {

                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = dataObject.getJSONArray("gainers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    MarketItem mItem = new MarketItem();
                                    mItem.settradedQuantity(obj.getLong("tradedQuantity"));
                                    mItem.setSymbol(obj.getString("symbol"));
                                    // Converts the reply's netPrice, treated as a percentage of
                                    // ltp, into an absolute change: netPrice 2.5 with ltp 400
                                    // gives 2.5 * 400 / 100 = 10.0, and the raw 2.5 is kept as
                                    // pchange.
                                    mItem.setnetPrice((obj.getDouble("netPrice") * obj.getDouble("ltp")) / 100);
                                    mItem.setltp(obj.getDouble("ltp"));
                                    mItem.setinstrument_token(obj.getInt("instrument_token"));
                                    mItem.setexchange(obj.getInt("exchange"));
                                    mItem.setexchangeString(exchangeCodeToExchange(obj.getInt("exchange")));
                                    mItem.setpchange(obj.getDouble("netPrice"));
                                    GainersFragment.gainersArrayList.add(mItem);
                                }
                                JSONArray jsonArray2 = dataObject.getJSONArray("losers");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject obj = jsonArray2.getJSONObject(i);
                                    MarketItem mItem = new MarketItem();
                                    mItem.settradedQuantity(obj.getLong("tradedQuantity"));
                                    mItem.setSymbol(obj.getString("symbol"));
                                    mItem.setnetPrice((obj.getDouble("netPrice") * obj.getDouble("ltp")) / 100);
                                    mItem.setltp(obj.getDouble("ltp"));
                                    mItem.setinstrument_token(obj.getInt("instrument_token"));
                                    mItem.setexchangeString(exchangeCodeToExchange(obj.getInt("exchange")));
                                    mItem.setexchange(obj.getInt("exchange"));
                                    mItem.setpchange(obj.getDouble("netPrice"));
                                    GainersFragment.losersArrayList.add(mItem);
                                }
                            }
                            // Runs whether or not the status was "success", so the tabs redraw
                            // with whatever the lists hold; an exception during parsing skips
                            // these refreshes.
                            fragmentGainer.updateRecyclerView();
                            fragmentLosers.updateRecyclerView();
                        } catch (Exception ex) {
                            Log.e(TAG, String.valueOf(ex));
                        }
                    } else if (response.code() == 401) {
                        // Handles an unauthorised reply by clearing every stored preference,
                        // including the token, resetting static values, opening the login activity
                        // and finishing the host. The toast has its own try so that a failure
                        // there does not stop the logout. Any status code other than 200 or 401 is
                        // ignored.
                        try {

                            SharedPreferences.Editor editor = WatchListFragment.prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {

                            }
                            System.gc();
                            Utils.deleteStaticValues();
                            Intent logoutIntent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(logoutIntent);
                            getActivity().finish();
                        } catch (Exception e) {

                        }
                    }
                }

                // Network failures are ignored, and the lists keep their previous contents.
                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Compares the decimal text of the code with the values stored under each exchange key,
     * checking them in the order NSE, NFO, MCX, CDS, BSE, and returns the first key that matches.
     * A missing key reads as an empty string, which never matches a number's text, and a code with
     * no match gives "".
     */
    private static String exchangeCodeToExchange(int inputInt) {

        if (String.valueOf(inputInt).equalsIgnoreCase(WatchListFragment.prefs1.getString("NSE", "")))
            return "NSE";
        else if (String.valueOf(inputInt).equalsIgnoreCase(WatchListFragment.prefs1.getString("NFO", "")))
            return "NFO";
        else if (String.valueOf(inputInt).equalsIgnoreCase(WatchListFragment.prefs1.getString("MCX", "")))
            return "MCX";
        else if (String.valueOf(inputInt).equalsIgnoreCase(WatchListFragment.prefs1.getString("CDS", "")))
            return "CDS";
        else if (String.valueOf(inputInt).equalsIgnoreCase(WatchListFragment.prefs1.getString("BSE", "")))
            return "BSE";
        return "";

    }

    @Override
    protected int getViewStubLayoutResource() {
        // Layout inflated into the view stub that BaseFragment manages.
        return R.layout.fragment_market;
    }
}
