/*
 * Shows the user's pending orders in a list backed by the shared Utils.ordersArrayListPending,
 * fetching them from the order API when the view is created, on resume, when the pager shows the
 * page, on pull to refresh and on an update broadcast. A successful response replaces the list
 * with a first batch of at most eleven orders and keeps the full JSON array in a static field.
 * Scrolling to the bottom of the EndLessScrollView then appends the rest once, gated by the static
 * isPendingOrderloading flag. A 401 clears stored preferences and opens LoginKtActivity.
 * Connectivity callbacks drive a snackbar that appears only while Utils.isNotConnectedShown is
 * set, and the update receiver lives from onResume to onPause.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.OrdersAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.OrderItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.EndLessScrollView;
import in.bririlix.ray.ray_mobile.utils.EndlessScrollListener;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static in.bririlix.ray.ray_mobile.utils.Utils.ordersArrayListPending;

public class PendingOrderFragment extends Fragment implements EndlessScrollListener, NetworkChangeReceiver.NetworkChangeReceiverListener {
    private static final String TAG = PendingOrderFragment.class.getSimpleName();
    /**
     * Set from the base_url string resource in onCreateView; being public and static, it holds
     * whatever value the last instance set.
     */
    public static String ORDER_API = "";
    /**
     * Shared by every instance. True means a bottom-of-scroll event may still append the orders
     * beyond the first batch. The scroll handler sets it false, and each first-batch parse and
     * each pull to refresh set it back to true.
     */
    private static boolean isPendingOrderloading = true;
    /**
     * Full pending_orders array from the last successful response, kept so the scroll handler can
     * parse its remaining entries without another request.
     */
    private static JSONArray pendingOrdersArray;
    private RecyclerView recycler_view = null;
    private OrdersAdapter ordersAdapter = null;
    private Snackbar snackbar;
    private SSBroadcastReciver sSBroadcastReciver;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout filler = null;
    /**
     * Default shared preferences, read for the token only when WatchListFragment's preferences
     * return null for it, and cleared on a 401.
     */
    private SharedPreferences prefs1 = null;
    public PendingOrderFragment(){
        sSBroadcastReciver = null;
    }

    /**
     * Reloads orders each time the pager makes this page visible, or shows the offline snackbar
     * instead; any NullPointerException on this path is swallowed.
     */
    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);
        if (visibility) {
            try {
                Log.e(TAG,visibility+ String.valueOf(ordersArrayListPending.size()));
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getOrderDetails();
                } else
                    checkConnection();
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Wires the scroll listener, refresh colours, empty-state image and the adapter over the
     * shared order list. It then picks list or empty state from what that list already holds, so
     * cached orders show before the fresh request returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pending_order, container, false);
        ORDER_API = getResources().getString(R.string.base_url);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registers for network change callbacks, which arrive in onNetworkConnectionChanged and
        // show the matching snackbar.
        MyApplication.getInstance().setConnectivityListener(this);
        FragmentActivity activity = getActivity();
        EndLessScrollView scrollView = view.findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(this);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        recycler_view = view.findViewById(R.id.recycler_view);
        emptyStateInit(view);
        recycler_view.setNestedScrollingEnabled(false);
        // The adapter gets the static shared list that parseJSONpending fills, so changes made in
        // this class appear once the adapter is notified.
        ordersAdapter = new OrdersAdapter(ordersArrayListPending, getActivity());
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        recycler_view.setAdapter(ordersAdapter);
        checkPendingList();
        // Posted to the RecyclerView's queue so the full refresh runs on a later main-thread turn,
        // not inside onCreateView.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                ordersAdapter.notifyDataSetChanged();
            }
        });
        if (NetworkChangeReceiver.isConnected()) {
            dismissSnackBar();
            getOrderDetails();
        } else
            checkConnection();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getOrderDetails();
                } else
                    checkConnection();
                isPendingOrderloading = true;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so update broadcasts are handled only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(sSBroadcastReciver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver instance is created and registered on every resume, replacing the
        // reference that onPause unregistered.
        reciverMethod();
        if (NetworkChangeReceiver.isConnected()) {
            dismissSnackBar();
            getOrderDetails();
        } else
            checkConnection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Decides from the in-memory shared list, before any response has arrived.
     */
    private void checkPendingList() {
        if (ordersArrayListPending.isEmpty())
            enableEmptyState(getActivity(), true);
        else
            enableEmptyState(getActivity(), false);
    }

    private void emptyStateInit(View v) {
        filler = v.findViewById(R.id.filler);
        ImageView imageView = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_event_note_black_48dp).into(imageView);
    }

    /**
     * The context argument is not read; the flag alone decides, and exactly one of filler and
     * recycler_view is left visible.
     */
    private void enableEmptyState(Context mContext, Boolean enable) {
        if (enable) {
            filler.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onScrollChanged(EndLessScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The scroll view's last child is its content, and diff is how far that content's bottom
        // lies below the visible bottom edge, so 0 means the end is reached. Example: content
        // bottom 2400, view height 1600 and scrollY 800 give diff 0.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff == 0 && isPendingOrderloading) {
            // More than ten rows means the first batch took the larger branch and loaded indices 0
            // to 10, so upperBound 12 falls to the else branch and appends index 11 onward.
            // Example: 25 orders give 11 rows, then 14 more here for 25. With ten or fewer nothing
            // remains, but the flag is still cleared, so later scrolls do nothing until it is
            // re-armed.
            if (ordersArrayListPending.size() > 10) {
                JsonOrdersDeSerializationPending(pendingOrdersArray, "pending_orders", 12);
                isPendingOrderloading = false;
            }

            isPendingOrderloading = false;
        }
    }

    /**
     * Clearing Utils.isNotConnectedShown keeps showSnack from displaying a later connected
     * message. The catch covers snackbar still being null when none was ever built.
     */
    private void dismissSnackBar() {
        try {
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests pending orders asynchronously through Retrofit. The callback runs later, when the
     * view or activity may already be gone, so each UI step is wrapped in its own try.
     */
    private void getOrderDetails() {
        try {
            Call<JsonNode> call;
            ApiInterface apiService =
                    ApiClient.getClient(getActivity()).create(ApiInterface.class);
            // The token comes from WatchListFragment's static preferences unless they return null,
            // in which case this fragment's own preferences are read.
            if (WatchListFragment.prefs1.getString("auth_token","") == null)
                call = apiService.getOrderDetails("application/json",prefs1.getString("auth_token", ""));
            else
                call = apiService.getOrderDetails("application/json",WatchListFragment.prefs1.getString("auth_token", ""));
            try {
                // The spinner shows while the call is in flight; a null layout before onCreateView
                // is tolerated.
                swipeRefreshLayout.setRefreshing(true);
            } catch (NullPointerException ignored) {
            }
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {

                Log.e(TAG,""+response);
                    if (response.code() == 200) {
                        try {
                            // The shared list is emptied as soon as a 200 arrives, before the
                            // status check below.
                            ordersArrayListPending.clear();
                            // The Jackson JsonNode is rendered to text and reparsed with org.json,
                            // which the parsing helpers use.
                            JSONObject jobj = new JSONObject(response.body().toString());

                            if (jobj.has("status") && jobj.getString("status").equalsIgnoreCase("success")) {
                                // The whole array is kept for the scroll handler; only the first
                                // batch is parsed now (upperBound 10).
                                pendingOrdersArray = jobj.getJSONObject("data").getJSONArray("pending_orders");
                                checkEmptyStateForPendingOrders(pendingOrdersArray);
                                JsonOrdersDeSerializationPending(pendingOrdersArray, "pending_orders", 10);

                            }
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            if (response.code() == 401) {
                                // A 401 clears every stored preference, including the token,
                                // resets static state and replaces the current activity with the
                                // login screen.
                                SharedPreferences.Editor editor = prefs1.edit();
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
                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Runs after every HTTP response, success or error, to stop the spinner.
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds one OrderItem from the object at index, appends it and notifies the adapter of a
     * single insert at the new last position. Every field uses a throwing getter, so an element
     * with a missing key or an unconvertible value is logged and skipped, and no partial item is
     * added.
     */
    private void parseJSONpending(JSONArray jsonArray, String order_type, int index) {
        try {
            JSONObject object = jsonArray.getJSONObject(index);
            OrderItem order = new OrderItem();
            order.setOrderState(order_type);
            order.setValidity(object.getString("validity"));
            order.setUser_order_id(object.getString("user_order_id"));
            order.setTrigger_price(object.getString("trigger_price"));
            order.setTransaction_type(object.getString("transaction_type"));

            order.setTrading_symbol(object.getString("trading_symbol"));
            order.setProduct(object.getString("product"));
            order.setOrder_type(object.getString("order_type"));
            order.setOrder_status(object.getString("order_status"));

            order.setOms_order_id(object.getString("oms_order_id"));
            order.setNest_request_id(object.getString("nest_request_id"));
            order.setLogin_id(object.getString("login_id"));
            order.setExchange_order_id(object.getString("exchange_order_id"));

            order.setExchange(object.getString("exchange"));
            order.setClient_id(object.getString("client_id"));
            order.setRemaining_quantity(object.getInt("remaining_quantity"));
            order.setQuantity(object.getInt("quantity"));

            order.setPrice(object.getDouble("price"));
            order.setOrder_entry_time(object.getLong("order_entry_time"));
            order.setLotsize(object.getDouble("lotsize"));
            order.setInstrument_token(object.getLong("instrument_token"));

            order.setFilled_quantity(object.getInt("filled_quantity"));
            order.setExchange_time(object.getLong("exchange_time"));
            order.setDisclosed_quantity(object.getInt("disclosed_quantity"));
            order.setAverage_price(object.getDouble("average_price"));

            order.setRejection_reason(object.getString("rejection_reason"));
            order.setLegOrderIndicator(object.getString("leg_order_indicator"));


            ordersArrayListPending.add(order);
            ordersAdapter.notifyItemInserted(ordersArrayListPending.size()-1);
        } catch (Exception e) {
            Log.e(TAG,""+e);
        }
    }

    /**
     * Picks which slice to parse from upperBound and the array length. One element parses index 0.
     * With upperBound 10 the list is cleared first, then all of at most ten elements, or indices 0
     * to 10 (11 items), are parsed. Any other upperBound appends index 11 onward. Example: 5
     * orders give 5 rows; 30 give 11 now and 19 more on scroll. An empty array parses nothing.
     */
    private void JsonOrdersDeSerializationPending(JSONArray ordersJsonString, String order_type, int upperBound) {
        try {
            if (ordersJsonString.length() > 0) {
                if (ordersJsonString.length() == 1)
                    parseJSONpending(ordersJsonString, order_type, 0);
                else {
                    if (upperBound == 10 && ordersJsonString.length() < 11) {
                        Log.e(TAG,ordersJsonString.length()+"p");
                        ordersArrayListPending.clear();
                        for (int i = 0; i < ordersJsonString.length(); i++) {
                            parseJSONpending(ordersJsonString, order_type, i);
                            isPendingOrderloading=true;
                        }
                    } else if (upperBound == 10 && ordersJsonString.length() > 10) {
                        Log.e(TAG,ordersJsonString.length()+"p");
                        ordersArrayListPending.clear();
                        for (int i = 0; i < 11; i++) {
                            parseJSONpending(ordersJsonString, order_type, i);
                            isPendingOrderloading=true;
                        }

                    } else {

                        for (int i = 11; i < ordersJsonString.length(); i++) {
                            parseJSONpending(ordersJsonString, order_type, i);
                            isPendingOrderloading=false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e+"  fg");
        }
        Log.e(TAG,""+ordersArrayListPending.size());
        // The whole-list notify is posted, so it runs after the per-item inserts above.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                ordersAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Decides from the server's array length, not the local list, so an empty response shows the
     * filler at once.
     */
    private void checkEmptyStateForPendingOrders(JSONArray ordersArray) {
        if (ordersArray.length() == 0) {
            enableEmptyState(getActivity(), true);
        } else {
            enableEmptyState(getActivity(), false);
        }
    }

    /**
     * Handles the pending-orders update broadcast. EXTRA_UPDATE takes precedence and redraws and
     * shows the list. EXTRA_UPDATE1 re-reads preferences and refetches from the server. With
     * neither extra set, list or empty state follows the current list size.
     */
    private class SSBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean extra = intent.getBooleanExtra("EXTRA_UPDATE", false);
            Boolean extra1 = intent.getBooleanExtra("EXTRA_UPDATE1", false);
            if(extra)
            {
                ordersAdapter.notifyDataSetChanged();
                enableEmptyState(getActivity(),false);
            }else if(extra1)
            {
                prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getOrderDetails();
                } else
                    checkConnection();
            }
            else
            {
                Log.e(TAG,ordersArrayListPending.size()+"---------------Pendionga--------------");
                if(ordersArrayListPending.size()>0) {
                    ordersAdapter.notifyDataSetChanged();
                    enableEmptyState(getActivity(),false);
                }
                else
                    enableEmptyState(getActivity(),true);
            }
        }
    }

    private void reciverMethod() {
        sSBroadcastReciver = new SSBroadcastReciver();
        // The action must match the broadcasts to be received; the DEFAULT category is added to
        // the filter as well.
        IntentFilter intentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.pendingorders");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(sSBroadcastReciver, intentFilter);
    }

    /**
     * onPause has already unregistered the receiver by this point, and unregistering one that is
     * not registered throws IllegalArgumentException, hence the catch.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(sSBroadcastReciver);
        } catch (Exception ignored) {
        }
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
     * Offline builds an indefinite red snackbar with a RETRY action and sets
     * Utils.isNotConnectedShown; online builds a short green one. Either one is shown only while
     * that flag is set, so the connected message appears only after an offline snackbar was raised
     * and dismissSnackBar has not since cleared the flag.
     */
    private void showSnack(boolean isConnected) {
        //Snackbar
        try {
            String message;
            if (isConnected)
                message = getActivity().getResources().getString(R.string.internet);
            else
                message = getActivity().getResources().getString(R.string.no_internet);
            View sbView;
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY re-checks only while still offline, which rebuilds and reshows the
                        // offline snackbar; once online, the tap does nothing more here.
                        if (!NetworkChangeReceiver.isConnected())
                            checkConnection();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }
            // snackbar_text is the message view inside the material Snackbar layout; it is set to
            // white on both backgrounds.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown)
                snackbar.show();
        } catch (Exception ignored) {
        }
    }
}
