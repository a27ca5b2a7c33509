/*
 * Shows the top gainers list and fetches both gainers and losers from the server, parsing them
 * into two static lists that LoserFragment also reads. A fetch starts from onActivityCreated, from
 * becoming visible or from pull-to-refresh, and only when NetworkChangeReceiver reports a
 * connection; otherwise a connectivity snackbar is built. getGainersLoser enqueues a Retrofit
 * call, parses the JSON body inside an async Realm transaction, and on success updates the empty
 * state and notifies the adapter. A 401 reply logs the user out. Both fragments' refresh spinners
 * are turned on before the call and off when it ends.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.GainerAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.MarketItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GainersFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener {

    /**
     * Shared with LoserFragment and filled only inside the Realm transaction in getGainersLoser.
     * Both are cleared before each parse, so a reply whose status is not success leaves them
     * empty. The 10 is an initial capacity, not a limit.
     */
    public static final ArrayList<MarketItem> gainersArrayList = new ArrayList<>(10);
    public static final ArrayList<MarketItem> losersArrayList = new ArrayList<>(10);
    private final String TAG = GainersFragment.class.getSimpleName();
    /**
     * Default shared preferences, used for the auth token and the exchange code mapping in
     * exchangeCodeToExchange, and cleared on a 401.
     */
    private SharedPreferences prefs1 = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout filler = null;
    private RecyclerView recyclerView = null;
    private GainerAdapter gainerAdapter = null;
    /**
     * Last snackbar built by showSnack; it stays null until then, and dismissSnackBar's catch
     * absorbs that case.
     */
    private Snackbar snackbar;

    /**
     * Runs the first fetch once the host activity exists; setUserVisibleHint can fetch as well.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (NetworkChangeReceiver.isConnected()) {
            dismissSnackBar();
            getGainersLoser();

        } else {
            checkConnection();
        }
    }

    /**
     * The pager can call this before onCreateView. In that case the spinner and empty-state steps
     * in getGainersLoser and showSnack throw NullPointerException, and those exceptions are
     * caught.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // we check that the fragment is becoming visible
        if (isFragmentVisible_) {

            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                getGainersLoser();
            } else {
                checkConnection();
            }
        }
    }

    /**
     * Resets Utils.isNotConnectedShown so that a later online snackbar in showSnack is not shown;
     * the catch absorbs a null snackbar.
     */
    private void dismissSnackBar() {
        try {
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception d) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_active, container, false);

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());

        FirebaseAnalytics.getInstance(getActivity());

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        // Registers for connectivity callbacks, which reach showSnack through
        // onNetworkConnectionChanged without fetching.
        MyApplication.getInstance().setConnectivityListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        emptyStateInit(view);
        gainerAdapter = new GainerAdapter(getActivity());
        recyclerView.setAdapter(gainerAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getGainersLoser();
                } else {
                    checkConnection();
                }
                // This runs after getGainersLoser has turned the spinner on. This fragment's
                // spinner therefore stops once the request is enqueued, while LoserFragment's
                // stays on until the reply.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rebinds prefs1 from the given context because this runs on an instance whose onViewCreated
     * never ran.
     */
    private void refreshGainerLoser(Context context) {
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        getGainersLoser();
    }

    /**
     * Builds a detached instance only to trigger a fetch. That instance has no view and a null
     * gainerAdapter, so a successful reply changes only the static lists. The null checks and
     * caught exceptions skip the spinner and UI steps.
     */
    public static void refreshGl(Context context) {
        GainersFragment gainersFragment = new GainersFragment();
        gainersFragment.refreshGainerLoser(context);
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
     * First syncs the empty state with gainersArrayList, then builds a snackbar on the activity's
     * swipeRefreshLayout. Offline gives an indefinite red bar with RETRY and sets
     * Utils.isNotConnectedShown; online gives a short green bar. The bar is shown only while that
     * flag is true, so the green bar appears only after a red one that dismissSnackBar has not
     * reset. Any exception, such as a null activity, skips the whole display.
     */
    private void showSnack(boolean isConnected) {
        String message;
        View sbView;
        try {
            if (gainersArrayList.isEmpty()) {
                enableEmptyState(true);
            } else {
                enableEmptyState(false);
            }
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            // The branch follows the message text, comparing it with the offline string, rather
            // than reading isConnected directly.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // While still offline, RETRY builds and shows a fresh red bar;
                                // once online it does nothing beyond the snackbar's own dismissal
                                // on action click.
                                if (!NetworkChangeReceiver.isConnected()) {
                                    checkConnection();
                                }
                            }
                        });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));

            }
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception ex) {
        }


    }

    /**
     * Loads the empty-state icon into the filler's image view through Picasso.
     */
    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyStateImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity())
                .load(R.drawable.ic_today_black_48dp)
                .into(emptyStateImage);
    }

    /**
     * Shows either the filler or the list, never both.
     */
    private void enableEmptyState(Boolean enable) {
        if (enable) {
            filler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void getGainersLoser() {


        try {
            ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            // The null check reads WatchListFragment.prefs1, so that static must already be set;
            // otherwise the NullPointerException lands in the outer catch and no request is made.
            // Whenever that read is non-null, the header value comes from this fragment's prefs1.
            Call<JsonNode> call = apiService.getGainersLosers("application/json", (WatchListFragment.prefs1.getString("auth_token", "")) == null ? WatchListFragment.prefs1.getString("auth_token", "") : prefs1.getString("auth_token", ""));

            try {
                // Either spinner may be null when its fragment has no view yet, hence the caught
                // NullPointerException.
                swipeRefreshLayout.setRefreshing(true);
                LoserFragment.swipeRefreshLayout.setRefreshing(true);
            } catch (NullPointerException ignored) {
            }

            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(@NonNull Call<JsonNode> call, final @NonNull Response<JsonNode> response) {
                    Log.e(TAG, "" + response);
                    if (response.code() == 200) {

                        // This instance is closed in whichever of onSuccess or onError runs. The
                        // transaction body writes no Realm objects and is used to parse on Realm's
                        // background thread.
                        Realm realm = Realm.getInstance(MyApplication.config);

                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(@NonNull Realm realm) {
                                // Clearing happens before parsing, so old items never mix with new
                                // ones, even when a parse error stops partway.
                                gainersArrayList.clear();
                                losersArrayList.clear();

                                try {
                                    JSONObject jsonObject = new JSONObject((response.body()).toString());
                                    // A missing key or wrong type throws JSONException, which is
                                    // caught below, and the lists keep whatever items were already
                                    // added.
                                    if (jsonObject.has("status") && (jsonObject.getString("status").equalsIgnoreCase("success"))) {
                                        JSONObject j = jsonObject.getJSONObject("data");
                                        JSONArray gainers = j.getJSONArray("gainers");
                                        for (int i = 0; i < gainers.length(); i++) {
                                            JSONObject jsonobject = gainers.getJSONObject(i);
                                            MarketItem item = new MarketItem();
                                            item.settradedQuantity(jsonobject.getLong("tradedQuantity"));
                                            item.setSymbol(jsonobject.getString("symbol"));
                                            // The server's netPrice is treated as a percent change
                                            // (stored as pchange) and turned into an absolute
                                            // change; for example, netPrice 2.5 with ltp 400 gives
                                            // 2.5 * 400 / 100 = 10.
                                            item.setnetPrice(jsonobject.getDouble("netPrice") * jsonobject.getDouble("ltp") / 100);
                                            item.setltp(jsonobject.getDouble("ltp"));
                                            item.setinstrument_token(jsonobject.getInt("instrument_token"));
                                            item.setexchange(jsonobject.getInt("exchange"));
                                            // Maps the numeric exchange code to a name through
                                            // prefs1; this runs on the transaction's background
                                            // thread.
                                            item.setexchangeString(exchangeCodeToExchange(jsonobject.getInt("exchange")));
                                            item.setpchange(jsonobject.getDouble("netPrice"));
                                            gainersArrayList.add(item);

                                        }
                                        // Losers are parsed field for field like gainers.
                                        JSONArray losers = j.getJSONArray("losers");
                                        for (int i = 0; i < losers.length(); i++) {
                                            JSONObject jsonobject = losers.getJSONObject(i);
                                            MarketItem item = new MarketItem();
                                            item.settradedQuantity(jsonobject.getLong("tradedQuantity"));
                                            item.setSymbol(jsonobject.getString("symbol"));
                                            item.setnetPrice(jsonobject.getDouble("netPrice") * jsonobject.getDouble("ltp") / 100);
                                            item.setltp(jsonobject.getDouble("ltp"));
                                            item.setinstrument_token(jsonobject.getInt("instrument_token"));
                                            item.setexchangeString(exchangeCodeToExchange(jsonobject.getInt("exchange")));
                                            item.setexchange(jsonobject.getInt("exchange"));
                                            item.setpchange(jsonobject.getDouble("netPrice"));
                                            losersArrayList.add(item);
                                        }
                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, String.valueOf(e));
                                }
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // Realm delivers this on the thread that started the transaction,
                                // the Retrofit callback thread, so the view updates happen there.
                                // gainerAdapter is null for the detached instance from refreshGl.
                                if (gainerAdapter != null) {
                                    enableEmptyState(gainersArrayList.isEmpty());
                                    gainerAdapter.notifyDataSetChanged();
                                }
                                realm.close();
                            }

                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                if (gainerAdapter != null) {
                                    // On error the lists may hold a partial parse; only the empty
                                    // state is refreshed, and the adapter is not notified.
                                    enableEmptyState(gainersArrayList.isEmpty());
                                }
                                realm.close();
                            }
                        });


                    } else if (response.code() == 401) {//Invalid auth token
                        try {
                            // A 401 clears every default preference, not only the token, then
                            // wipes static values, opens LoginKtActivity and finishes the host
                            // activity. If the fragment is detached, the first step that throws
                            // ends the sequence silently.
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            //show toast about being logged out
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                            }

                            System.gc();
                            Utils.deleteStaticValues();
                            Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } catch (Exception e) {
                        }
                    }
                    // Runs for every reply code right after the Realm work is queued, so the
                    // spinners can stop before parsing finishes.
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                        LoserFragment.swipeRefreshLayout.setRefreshing(false);
                    } catch (NullPointerException ignored) {
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                    try {
                        // A network or conversion failure only stops the spinners; the lists and
                        // the empty state stay as they were.
                        swipeRefreshLayout.setRefreshing(false);
                        LoserFragment.swipeRefreshLayout.setRefreshing(false);
                    } catch (NullPointerException ignored) {
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Redraws from the current gainersArrayList; has no effect until onViewCreated has created the
     * adapter.
     */
    public void updateRecyclerView() {
        if (gainerAdapter != null) {
            enableEmptyState(gainersArrayList.isEmpty());
            gainerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first exchange name whose stored preference string equals the code's decimal
     * text, checking NSE, NFO, MCX, CDS and BSE in that order. For example, code 1 with preference
     * "NSE" set to "1" yields "NSE". No match returns an empty string.
     */
    private String exchangeCodeToExchange(int exchange) {
        if (String.valueOf(exchange).equalsIgnoreCase(prefs1.getString("NSE", ""))) {
            return "NSE";
        } else if (String.valueOf(exchange).equalsIgnoreCase(prefs1.getString("NFO", ""))) {
            return "NFO";
        } else if (String.valueOf(exchange).equalsIgnoreCase(prefs1.getString("MCX", ""))) {
            return "MCX";
        } else if (String.valueOf(exchange).equalsIgnoreCase(prefs1.getString("CDS", ""))) {
            return "CDS";
        } else if (String.valueOf(exchange).equalsIgnoreCase(prefs1.getString("BSE", ""))) {
            return "BSE";
        } else {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
