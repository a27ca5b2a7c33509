/*
 * Shows a pull-to-refresh list of the most active stocks by volume, fetched from the API and kept
 * in step with network state. A fetch starts each time the fragment becomes visible to the user or
 * on a swipe. Each fetch sends the stored auth token and parses the JSON reply inside a Realm
 * background transaction into a local list. On success that list replaces the contents of the
 * static activeArrayList and the adapter is notified. Connectivity changes arrive through
 * NetworkChangeReceiver and drive a red no-internet snackbar or a green connected one, gated by
 * the shared Utils.isNotConnectedShown flag. A 401 reply wipes preferences and static values and
 * returns to the login screen.
 */
package in.bririlix.ray.ray_mobile.fragments;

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
import in.bririlix.ray.ray_mobile.adapter.ActiveMarketAdapter;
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

public class ActiveFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener {

    private final String TAG = ActiveFragment.class.getSimpleName();
    private SharedPreferences prefs = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout filler= null;
    private RecyclerView recyclerView= null;
    /**
     * Static, so the last fetched items outlive any fragment instance. The empty-state checks read
     * it, and its contents are replaced wholesale on each successful fetch.
     */
    public static final ArrayList<MarketItem> activeArrayList = new ArrayList<>(10);
    /**
     * Holds the most recently built snackbar so a later connected check can dismiss it. It stays
     * null until showSnack first runs.
     */
    private Snackbar snackbar = null;


    public ActiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment is shown, a connected device clears the no-internet flag,
        // dismisses any lingering snackbar and fetches. Otherwise the connection state is shown
        // and the spinner stopped. The try block absorbs the exception when no snackbar has been
        // built yet.
        if (isVisibleToUser) {
            if(NetworkChangeReceiver.isConnected()) {
                try {
                    Utils.isNotConnectedShown = false;
                    snackbar.dismiss();
                } catch (Exception ignored) {
                }
                swipeRefreshLayout.setRefreshing(true);
                getActiveStocks();
            } else {
                checkConnection();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        FirebaseAnalytics.getInstance(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        // Registers this fragment as the app-wide receiver of connectivity changes, which then
        // arrive in onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The empty state is shown first. It is swapped for the list only once a fetch or a snack
        // check finds items in activeArrayList.
        emptyStateInit(view);
        enableEmptyState(true);

        final ActiveMarketAdapter adapter = new ActiveMarketAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same connected check as in setUserVisibleHint: clear the flag and any snackbar,
                // then fetch, or else show the offline state and stop the spinner.
                if(NetworkChangeReceiver.isConnected()) {
                    try {
                        Utils.isNotConnectedShown = false;
                        snackbar.dismiss();
                    } catch (Exception ignored) {
                    }
                    getActiveStocks();
                }
                else {
                    checkConnection();
                    swipeRefreshLayout.setRefreshing(false);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_today_black_48dp).into(emptyImage);
    }

    /**
     * Shows exactly one of the filler and the list: true hides the list, false hides the filler.
     */
    private void enableEmptyState(Boolean isEmpty) {
        if(isEmpty) {
            filler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called by the network broadcast receiver when connectivity changes
     * */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Method to check the current connection and show its state
     * */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Method that shows No Internet Snack Bar if there is no internet or shows some info that internet connected
     */
    private void showSnack(boolean isConnected) {
        // Resyncs the empty state from the list before building the snack. The branch is picked by
        // comparing the message text with the no-internet string. With isConnected false, a red
        // indefinite snack with a RETRY action is built and the flag set. With true, a short green
        // snack is built but shown only if the flag is still true, meaning a no-internet snack was
        // shown earlier and nothing has cleared the flag. Any exception, for example from
        // getActivity() returning null, is swallowed and nothing is shown.
        try {
            if (ActiveFragment.activeArrayList.isEmpty())
                enableEmptyState(true);
            else
                enableEmptyState(false);
            String message;
            View sbView;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a still-disconnected device reruns the check, which rebuilds and
                        // reshows the red snack. Once connected, the tap does nothing further
                        // here.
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
            // The text view is found by the Material library's snackbar_text id so the text is
            // white on both the red and green backgrounds.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown)
                snackbar.show();
        } catch (Exception ignored) {
        }
    }



    private void getActiveStocks() {
        final ApiInterface mApiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        // The token comes from WatchListFragment's static prefs1 first. Only a null result falls
        // back to this fragment's own preferences, and a missing key yields an empty string.
        String preferencesToken = WatchListFragment.prefs1.getString("auth_token", "");
        if (preferencesToken==null)
            preferencesToken = prefs.getString("auth_token", "");
        final String authToken = preferencesToken;
        Call<JsonNode> call = mApiInterface.getActiveStocks("application/json",authToken);
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {}
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, final Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                // Only HTTP 200 is parsed; every other code goes to the error branch below.
                if (response.code() == 200) {
                    // filled off the main thread, handed to the shown list on it
                    final ArrayList<MarketItem> fetched = new ArrayList<>();
                    // Realm runs execute on a background thread and calls onSuccess or onError
                    // back on the calling thread, so activeArrayList and the views are touched
                    // only there. Nothing is written to the realm; the transaction only moves
                    // parsing off the calling thread.
                    Realm.getInstance(MyApplication.config).executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                final JSONArray arr;
                                JSONObject obj = new JSONObject(response.body().toString());
                                // A reply without status success leaves fetched empty, so
                                // onSuccess clears the shown list and shows the empty state.
                                if (obj.has("status") && obj.getString("status").equalsIgnoreCase("success")) {
                                    arr = obj.getJSONObject("data").getJSONArray("most_active_volume");

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obje = arr.getJSONObject(i);
                                        MarketItem marketItem = new MarketItem();
                                        marketItem.settradedQuantity(obje.getLong("tradedQuantity"));
                                        marketItem.setSymbol(obje.getString("symbol"));
                                        // The API's netPrice is stored as pchange, while the
                                        // stored netPrice is that value scaled by ltp: netPrice
                                        // 2.5 and ltp 400 give 2.5*400/100 = 10.0.
                                        marketItem.setnetPrice(obje.getDouble("netPrice")*obje.getDouble("ltp")/100);
                                        marketItem.setltp(obje.getDouble("ltp"));
                                        marketItem.setpchange(obje.getDouble("netPrice"));
                                        fetched.add(marketItem);
                                    }
                                }
                            } catch (Exception e) {
                                // A missing key or malformed body is only logged. Items parsed
                                // before it stay in fetched and the transaction still counts as
                                // successful, so a partial list is published.
                                Log.e(TAG, e.toString());
                            }
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            // Clearing and refilling in place keeps the same list object, then
                            // notifyDataSetChanged redraws every row.
                            activeArrayList.clear();
                            activeArrayList.addAll(fetched);
                            if(activeArrayList.isEmpty())
                                enableEmptyState(true);
                            else
                                enableEmptyState(false);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            Realm.getInstance(MyApplication.config).close();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            // On a failed transaction the previous items are kept and only the
                            // empty state is resynced.
                            if(activeArrayList.isEmpty())
                                enableEmptyState(true);
                            else
                                enableEmptyState(false);
                            Realm.getInstance(MyApplication.config).close();
                        }
                    });
                } else {
                    int status_code = response.code();
                    try {
                        // On 401, preferences are wiped, static values are cleared via Utils and
                        // the user is sent to LoginKtActivity. The host activity is finished so
                        // back does not return here.
                        if (status_code==401) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            Utils.deleteStaticValues();
                            Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // Any other non-200 code shows a generic toast. The outer try swallows
                            // errors such as getActivity() returning null.
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // For 200 replies, the spinner stops as soon as the response is handled, before
                // the async Realm transaction has finished.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                // Network or conversion failures only stop the spinner; the current list and empty
                // state stay as they were.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                }
                catch (Exception ignored){}
            }
        });
    }
}
