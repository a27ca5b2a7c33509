/*
 * Shows the user's executed trades in a pull-to-refresh list and keeps that list current. Each
 * refresh calls the trade-details API and parses the "trades" array into the shared
 * Utils.tradeList, newest first, which TradesAdapter renders. A refresh starts when the page
 * becomes visible, on a swipe, or when a socket-update broadcast asks for one, and only while
 * NetworkChangeReceiver reports a connection; otherwise a connectivity snackbar is shown. A 401
 * reply clears stored preferences and sends the user to the login screen. The broadcast receiver
 * is registered in onResume and unregistered in onPause.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.TradesAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.TradeItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered in onViewCreated as the application's connectivity listener, so network changes
 * arrive through onNetworkConnectionChanged.
 */
public class TradeBookFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener {

    private RecyclerView recycler_view = null;
    private final String TAG = TradeBookFragment.class.getSimpleName();
    private TradesAdapter tradeAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private Snackbar snackbar;
    /**
     * Default shared preferences, read in onViewCreated; cleared entirely on a 401 response.
     */
    private SharedPreferences prefs1 = null;
    /**
     * Empty-state container, shown instead of the list whenever there are no trades to display.
     */
    private LinearLayout filler = null;

    /**
     * Fetches trades each time a pager makes this page visible, but only once the view exists,
     * since the fetch touches swipeRefreshLayout and recycler_view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            if (NetworkChangeReceiver.isConnected()) {
                try {
                    // The flag is reset before a fetch; the try also absorbs the case where no
                    // snackbar has been created yet and snackbar is still null.
                    Utils.isNotConnectedShown = false;
                    snackbar.dismiss();
                } catch (Exception e) {

                }
                swipeRefreshLayout.setRefreshing(true);
                getTradeDetails();
            } else
                checkConnection();
        }
    }

    public TradeBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pending_order, container, false);
    }

    /**
     * Wires the preferences, connectivity listener, list, empty state and swipe handler; every
     * other method relies on these fields being set here first.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs1 = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        MyApplication.getInstance().setConnectivityListener(this);

        // Implementing Pull and Refresh
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);

        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setNestedScrollingEnabled(false);
        tradeAdapter = new TradesAdapter(getActivity());
        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recycler_view.setAdapter(tradeAdapter);

        // Empty State Init
        emptyStateInit(view);

        // Starts with the empty state visible; it is hidden only when a response holds at least
        // one trade.
        enableEmptyState(true);

        // Posted so the adapter refresh runs after the RecyclerView has been attached and laid
        // out.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                tradeAdapter.notifyDataSetChanged();
            }
        });


        // A swipe refetches when online and otherwise only updates the connectivity snackbar.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh items
                        if (NetworkChangeReceiver.isConnected()) {
                            try {
                                Utils.isNotConnectedShown = false;
                                snackbar.dismiss();
                            } catch (Exception e) {

                            }
                            getTradeDetails();
                        } else
                            checkConnection();

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // a page the pager showed before its view existed loads now
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * Looks up the filler layout and loads the receipt icon into its image through Picasso.
     */
    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyStateImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity())
                .load(R.drawable.ic_receipt_black_48dp)
                .into(emptyStateImage);
    }

    /**
     * A fresh receiver is created and registered on each resume, matching the unregister in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        reciverMethod();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(sSBroadcastReciver);
        } catch (Exception e) {

        }
    }

    /**
     * By this point onPause has usually unregistered the receiver already, so the second
     * unregister throws and the catch swallows it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(sSBroadcastReciver);
        } catch (Exception e) {

        }
    }

    /**
     * Exactly one of the filler and the list is visible at a time: true shows the filler, false
     * shows the list.
     */
    private void enableEmptyState(Boolean value) {
        if (value) {
            filler.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an authenticated trade-details request and handles the reply asynchronously; the
     * spinner is turned on here and off in both callbacks.
     */
    private void getTradeDetails() {
        try {
            ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            Call<JsonNode> call;
            if (WatchListFragment.prefs1.getString("auth_token", "") == null)
                call = apiService.getTradeDetails("application/json", prefs1.getString("auth_token", ""));
            else
                call = apiService.getTradeDetails("application/json", WatchListFragment.prefs1.getString("auth_token", ""));

            try {
                swipeRefreshLayout.setRefreshing(true);
            } catch (NullPointerException e) {

            }

            // Retrofit delivers these callbacks on the main thread, so the views can be touched
            // directly; each view call is guarded because the fragment may have lost its activity
            // or view by then.
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                    Log.e(TAG, "" + response);
                    // Only HTTP 200 is parsed, and only when the body's "status" equals "success"
                    // ignoring case, for example {"status":"success","data":{"trades":[...]}}; any
                    // other body leaves the current list untouched.
                    if (response.code() == 200) {
                        try {
                            // The Jackson tree is turned back into text and reparsed with
                            // org.json, so parsing errors land in this catch and are only logged.
                            JSONObject object = new JSONObject(response.body().toString());
                            if (object.has("status") && object
                                    .getString("status").equalsIgnoreCase("success")) {
                                JSONObject result = object.getJSONObject("data");
                                jsonSerializeTrade(result.getJSONArray("trades"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, String.valueOf(e));
                        }
                    } else {
                        int statusCode = response.code();
                        try {
                            // 401 means the session is no longer accepted: all stored preferences
                            // are wiped, static state is reset and the login screen replaces this
                            // activity.
                            if (statusCode == 401) {
                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.clear();
                                editor.apply();

                                try {
                                    Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }

                                Utils.deleteStaticValues();
                                Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // Any other non-200 code just shows a generic error toast and
                                // keeps the list as it was.
                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){

                        }
                    }
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {

                    }
                }


                // On a transport failure only the spinner stops; the list and empty state stay as
                // they were.
                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the shared trade list with the parsed array. An empty array shows the empty state,
     * and the adapter is refreshed only when there is at least one entry.
     */
    private void jsonSerializeTrade(JSONArray jsonArray) {
        // Cleared first so that each response fully replaces the earlier trades instead of
        // appending to them.
        Utils.tradeList.clear();
        if (jsonArray.length() > 0) {
            enableEmptyState(false);
            for (int i = 0; i < jsonArray.length(); i++) {
                TradeItem item = new TradeItem();
                // A trade whose object lacks any of these fields, or has one of the wrong type,
                // makes a getter throw; that trade is skipped and the rest still load.
                try {
                    JSONObject tradeObject = jsonArray.getJSONObject(i);
                    item.setuser_order_id(tradeObject.getString("user_order_id"));
                    item.settransaction_type(tradeObject.getString("transaction_type"));
                    item.settrading_symbol(tradeObject.getString("trading_symbol"));
                    item.settrade_price(tradeObject.getDouble("trade_price"));
                    item.settrade_id(tradeObject.getString("trade_id"));
                    item.setproduct(tradeObject.getString("product"));
                    item.setorder_entry_time(tradeObject.getLong("order_entry_time"));
                    item.setoms_order_id(tradeObject.getString("oms_order_id"));
                    item.setinstrument_token(tradeObject.getLong("instrument_token"));
                    item.setfilled_quantity(tradeObject.getString("filled_quantity"));
                    item.setexchange_time(tradeObject.getLong("exchange_time"));
                    item.setexchange_order_id(tradeObject.getString("exchange_order_id"));
                    item.setexchange(tradeObject.getString("exchange"));
                    Utils.tradeList.add(item);
                } catch (Exception e) {

                }
                // Orders by the decimal text of exchange_time, descending; for example "1700"
                // sorts before "1650", so the later trade appears first.
                Collections.sort(Utils.tradeList, new Comparator<TradeItem>() {
                    @Override
                    public int compare(TradeItem u1, TradeItem u2) {
                        return String.valueOf(u2.getexchange_time()).compareTo(String.valueOf(u1.getexchange_time()));
                    }
                });

                // Posted to the RecyclerView's queue so the notify runs on the UI thread after the
                // current pass.
                recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        tradeAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            enableEmptyState(true);
        }
    }

    /**
     * Called by the application's connectivity receiver whenever network state changes.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Reads the current connectivity state directly, for callers that have no event to pass in.
     */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Syncs the empty state with the shared list, then builds a snackbar anchored to the
     * activity's scroll_view; any failure, such as a detached fragment, is swallowed.
     */
    private void showSnack(boolean isConnected) {
        try {
            if (Utils.tradeList.isEmpty())
                enableEmptyState(true);
            else
                enableEmptyState(false);

            String message;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);

            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            View sbView;
            // Offline: a red snackbar that stays until dismissed, with a RETRY action, and the
            // flag records that the offline message is up.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {

                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.scroll_view), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY only rechecks while still offline; once online, the click just
                        // closes the snackbar, which Snackbar does by default after an action.
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                // Online: a short green snackbar, built each time but shown only under the check
                // below.
                snackbar = Snackbar.make(getActivity().findViewById(R.id.scroll_view), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            TextView textView = sbView
                    .findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            // The online message is shown only while an offline snackbar is still flagged, so it
            // appears as a "connection restored" notice; the fetch paths reset the flag first,
            // which suppresses it.
            if (Utils.isNotConnectedShown)
                snackbar.show();
        } catch (Exception e) {

        }
    }

    /**
     * Listens for the socket service's trade-update broadcast; the default category must match the
     * one on the sent intent.
     */
    private void reciverMethod() {
        sSBroadcastReciver = new SSBroadcastReciver();
        IntentFilter intentFilter1 = new IntentFilter("in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.trades");
        intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(sSBroadcastReciver, intentFilter1);
    }

    /**
     * Replaced on each onResume, so unregister always targets the most recently registered
     * instance.
     */
    private SSBroadcastReciver sSBroadcastReciver;

    /**
     * Reacts to socket updates: an intent whose EXTRA_UPDATE is missing or false is ignored.
     */
    private class SSBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean value = intent.getBooleanExtra("EXTRA_UPDATE", false);
            Boolean value1 = intent.getBooleanExtra("EXTRA_UPDATE1", false);
            Log.e(TAG + " socket", "" + value);
            if (value) {
                // When EXTRA_UPDATE1 is also true the trades are refetched from the server (or the
                // offline snackbar is shown); otherwise the adapter simply redraws from the
                // current shared list.
                if (value1) {
                    if (NetworkChangeReceiver.isConnected()) {
                        try {
                            Utils.isNotConnectedShown = false;
                            snackbar.dismiss();
                        } catch (Exception e) {

                        }
                        swipeRefreshLayout.setRefreshing(true);
                        getTradeDetails();
                    } else
                        checkConnection();
                } else {
                    tradeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
