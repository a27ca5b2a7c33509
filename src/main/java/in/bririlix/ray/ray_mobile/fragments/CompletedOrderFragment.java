/*
 * Shows the user's completed orders in a list backed by the shared static
 * Utils.ordersArrayListComplete. getOrderDetails fetches them from the order-details API, clears
 * the shared list, keeps the raw completed_orders array in a static field, and passes it to
 * JsonOrdersDeSerializationComplete, which loads the first page. Reaching the bottom of the scroll
 * view loads the rest of that array once, gated by the static isCompleteOrderloading flag. Fetches
 * also run on pull-to-refresh, on becoming visible and on a socket-service broadcast, and network
 * state is shown through a snackbar. The views must be bound in onViewCreated before any fetch or
 * empty-state method runs.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the scroll listener of the page's EndLessScrollView and as the application-wide
 * connectivity listener; both are registered in onViewCreated.
 */
public class CompletedOrderFragment extends Fragment implements EndlessScrollListener, NetworkChangeReceiver.NetworkChangeReceiverListener {

    private final static String TAG = CompletedOrderFragment.class.getSimpleName();
    /**
     * Static, so the fetch callback and the receiver share one preferences handle. It is set in
     * onViewCreated, set again by the receiver before a refetch, and cleared entirely on a 401
     * reply.
     */
    private static SharedPreferences prefs1 = null;
    private RecyclerView recycler_view = null;
    private OrdersAdapter ordersAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private Context context = null;
    private LinearLayout filler = null;
    private Snackbar snackbar = null;
    private SSBroadcastReciver sSBroadcastReciver = null;
    /**
     * True while the tail of completedOrdersArray, entries from index 11 on, may still be loaded
     * by scrolling. A first-page load sets it true and the tail load sets it false, so the tail is
     * appended at most once per fetch.
     */
    private static boolean isCompleteOrderloading = true;
    /**
     * The last completed_orders array returned by the API, kept so the scroll handler can load its
     * tail without another request.
     */
    private static JSONArray completedOrdersArray;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        try {
            // OrdersFragment.i is reset to 0 in onViewCreated; while it equals 1 this tab does
            // nothing on becoming visible. The catch also absorbs calls that arrive before the
            // views exist, when filler and recycler_view are still null.
            if (OrdersFragment.i != 1 && visible) {
                if (Utils.ordersArrayListComplete.isEmpty()) {
                    enableEmptyState(true);
                    if (NetworkChangeReceiver.isConnected()) {
                        dismissSnackBar();
                        getOrderDetails();
                    } else {
                        checkConnection();
                    }

                } else {
                    enableEmptyState(false);
                    // Data is already present, so the list is trimmed back to its first ten
                    // entries, and a list extended by scrolling starts short again.
                    notifyingView(10);
                }

                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_order, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The receiver is normally unregistered already in onPause, so this second unregister
            // throws and is ignored.
            getActivity().unregisterReceiver(sSBroadcastReciver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();
        MyApplication.getInstance().setConnectivityListener(CompletedOrderFragment.this);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        EndLessScrollView sv = view.findViewById(R.id.scrollView);
        sv.setScrollViewListener(CompletedOrderFragment.this);
        // Resets the shared tab marker that setUserVisibleHint checks.
        OrdersFragment.i = 0;
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setNestedScrollingEnabled(false);
        emptyStateInit(view);

        // The adapter wraps the shared static list itself, so every parse, clear or trim of
        // Utils.ordersArrayListComplete appears after a notifyDataSetChanged.
        ordersAdapter = new OrdersAdapter(Utils.ordersArrayListComplete, context);
        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(context));
        ordersAdapter.setHasStableIds(true);
        recycler_view.setAdapter(ordersAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getOrderDetails();
                    // The spinner is switched off right after the request is queued, not when it
                    // completes. The callback turns it off again either way. Re-arming
                    // isCompleteOrderloading lets the next scroll to the bottom load the tail of
                    // the new result.
                    swipeRefreshLayout.setRefreshing(false);
                    isCompleteOrderloading = true;
                } else {
                    checkConnection();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created and registered on every resume and unregistered in onPause, so
        // broadcasts are handled only while the fragment is resumed.
        reciverMethod();
        notifyingView(10);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(sSBroadcastReciver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request runs only when both the completed and the pending shared lists are empty.
        // Otherwise a fresh adapter is bound to the cached completed list and no request is made.
        if (Utils.ordersArrayListComplete.isEmpty() && Utils.ordersArrayListPending.isEmpty()) {
            if (Utils.ordersArrayListComplete.isEmpty()) {
                enableEmptyState(true);
            } else {
                enableEmptyState(false);
            }
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                getOrderDetails();
            } else {
                checkConnection();
            }
        } else {
            ordersAdapter = new OrdersAdapter(Utils.ordersArrayListComplete, context);
            ordersAdapter.setHasStableIds(true);
            recycler_view.setAdapter(ordersAdapter);
        }
    }


    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity())
                .load(R.drawable.ic_event_note_black_48dp)
                .into(emptyImage);

    }

    private void enableEmptyState(Boolean value) {
        if (value) {
            filler.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }
    }

    private void dismissSnackBar() {
        try {
            // Clearing the flag here also stops a later online snackbar from being shown. snackbar
            // is null until showSnack has run once, and the resulting exception is ignored.
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onScrollChanged(EndLessScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // Distance in pixels from the bottom of the viewport to the bottom of the last child. For
        // example, a child bottom of 2400, a view height of 1600 and a scrollY of 800 give 0,
        // which means the bottom.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        // if diff is zero, then the bottom has been reached

        if (diff == 0) {
            //Complete ORDERS scroll
            if (isCompleteOrderloading) {
                // Range 12 selects the tail branch, which appends entries 11 onward. The flag is
                // then cleared, so later bottom hits do nothing until a fetch or refresh re-arms
                // it. If no fetch has succeeded yet, the array is null and the call only sorts and
                // redraws.
                JsonOrdersDeSerializationComplete(completedOrdersArray, "completed_orders", 12);
                isCompleteOrderloading = false;
            }
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Shows the snackbar for the current connection state.
     */
    private void checkConnection() {

        showSnack(NetworkChangeReceiver.isConnected());
    }

    private void showSnack(boolean isConnected) {
        try {
            String message;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {

                message = getActivity().getResources().getString(R.string.no_internet);


            }

            // Offline gives a red snackbar that stays until dismissed. Its RETRY action re-checks
            // the connection and, if still offline, builds and shows a new one. Online gives a
            // short green snackbar.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkChangeReceiver.isConnected())
                            checkConnection();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            // Only the offline branch sets Utils.isNotConnectedShown, and dismissSnackBar clears
            // it. So the green online snackbar appears only when a connection returns while that
            // flag is still set.
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception ignored) {

        }
    }

    @SuppressWarnings("unchecked")
    private void getOrderDetails() {
        try {
            ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            // The token is read from WatchListFragment's static preferences. This class's prefs1
            // is used only when that read returns null.
            final String value = WatchListFragment.prefs1.getString("auth_token", "");
            Call<JsonNode> call = apiInterface.getOrderDetails("application/json", value == null ? prefs1.getString("auth_token", "") : WatchListFragment.prefs1.getString("auth_token", ""));
            try {
                swipeRefreshLayout.setRefreshing(true);
            } catch (NullPointerException ignored) {

            }
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, final Response<JsonNode> response) {
                    Log.e(TAG, "" + response);
                    if (response.code() == 200) {
                        try {
                            JSONArray tempArray;
                            // The shared list is emptied before the body is checked, so a
                            // non-success status or a parse failure leaves it empty.
                            Utils.ordersArrayListComplete.clear();
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                tempArray = dataObject.getJSONArray("completed_orders");
                                completedOrdersArray = tempArray;

                                checkEmptyStateForCompleteOrders(tempArray);
                                JsonOrdersDeSerializationComplete(tempArray, "completed_orders", 10);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e + "  fgfg");


                        }
                    } else {
                        try {

                            // An unauthorised reply is treated as an ended session: default
                            // preferences are wiped, static caches are reset, and the login screen
                            // replaces this activity.
                            if (response.code() == 401) {
                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.clear();
                                editor.apply();
                                try {
                                    Toast.makeText(getActivity(), CompletedOrderFragment.this.getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {

                                }
                                Utils.deleteStaticValues();
                                Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else
                                Toast.makeText(getActivity(), CompletedOrderFragment.this.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {

                        }


                    }
                    try {
                        // Runs after every response code and stops the spinner started before the
                        // request.
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ignored) {

                    }
                }


                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                    try {
                        // A failed call only stops the spinner; the list and any snackbar stay as
                        // they were.
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception ignored) {

                    }

                }
            });

        } catch (Exception ignored) {

        }
    }


    private void notifyingView(int val) {
        try {
            // Removes every element from index val onward. With val 10 and 14 items, items 10 to
            // 13 are removed and ten remain. A list of ten or fewer items is left unchanged.
            if (Utils.ordersArrayListComplete.size() > val) {
                Utils.ordersArrayListComplete.subList(val, Utils.ordersArrayListComplete.size()).clear();
            }
            ordersAdapter.notifyDataSetChanged();
        } catch (ConcurrentModificationException ignore) {

        }

    }

    /**
     * Copies orders into the shared list according to range, then sorts newest first and redraws.
     * With range 10, one entry is appended without clearing. Two to ten entries replace the list.
     * More than ten replace it with entries 0 to 10, eleven items, and arm the tail flag. Any
     * other range appends entries 11 to the end and disarms the flag. For example, 25 orders show
     * eleven rows first and all 25 after the scroll load.
     */
    private void JsonOrdersDeSerializationComplete(JSONArray inputOrder, String orderresponse, int range) {

        try {
            if (inputOrder.length() > 0) {
                // The single-entry case does not clear the list; it relies on onResponse having
                // emptied it already.
                if (inputOrder.length() == 1 && range == 10) {
                    for (int index = 0; index < 1; index++) {

                        parseJSONcomplete(inputOrder, orderresponse, index);

                    }
                } else if (range == 10 && inputOrder.length() < 11) {
                    Utils.ordersArrayListComplete.clear();
                    for (int index = 0; index < inputOrder.length(); index++) {

                        parseJSONcomplete(inputOrder, orderresponse, index);
                        isCompleteOrderloading = true;
                    }
                } else if (range == 10 && inputOrder.length() > 10) {
                    Utils.ordersArrayListComplete.clear();
                    for (int index = 0; index < 11; index++) {

                        parseJSONcomplete(inputOrder, orderresponse, index);

                    }
                    isCompleteOrderloading = true;
                } else {
                    for (int index = 11; index < inputOrder.length(); index++) {

                        parseJSONcomplete(inputOrder, orderresponse, index);

                    }
                    isCompleteOrderloading = false;
                }

            }
        } catch (Exception ex) {
            Log.e(TAG, ex + "  fg");

        }
        try {
            // Sorts in descending order by order_entry_time compared as decimal strings. This
            // matches numeric order when both times have the same number of digits.
            Collections.sort(Utils.ordersArrayListComplete, new Comparator<OrderItem>() {
                @Override
                public int compare(final OrderItem object1, final OrderItem object2) {
                    return String.valueOf(object2.getOrder_entry_time()).compareTo(String.valueOf(object1.getOrder_entry_time()));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        ordersAdapter.notifyDataSetChanged();

    }

    /**
     * Builds one OrderItem from the object at index and appends it to the shared list. Every key
     * read here is required: a missing or mistyped field throws, and the whole order is skipped
     * without a log entry.
     */
    private static void parseJSONcomplete(JSONArray input, String orderState, int index) {


        try {
            JSONObject c = input.getJSONObject(index);
            OrderItem orderItem = new OrderItem();
            orderItem.setOrderState(orderState);
            orderItem.setValidity(c.getString("validity"));
            orderItem.setUser_order_id(c.getString("user_order_id"));
            orderItem.setTrigger_price(c.getString("trigger_price"));
            orderItem.setTransaction_type(c.getString("transaction_type"));
            orderItem.setTrading_symbol(c.getString("trading_symbol"));
            orderItem.setProduct(c.getString("product"));
            orderItem.setOrder_type(c.getString("order_type"));
            orderItem.setOrder_status(c.getString("order_status"));
            orderItem.setOms_order_id(c.getString("oms_order_id"));
            orderItem.setNest_request_id(c.getString("nest_request_id"));
            orderItem.setLogin_id(c.getString("login_id"));
            orderItem.setExchange_order_id(c.getString("exchange_order_id"));
            orderItem.setExchange(c.getString("exchange"));
            orderItem.setClient_id(c.getString("client_id"));
            orderItem.setRemaining_quantity(c.getInt("remaining_quantity"));
            orderItem.setQuantity(c.getInt("quantity"));
            orderItem.setPrice(c.getDouble("price"));
            orderItem.setOrder_entry_time(c.getLong("order_entry_time"));
            orderItem.setLotsize(c.getDouble("lotsize"));
            orderItem.setInstrument_token(c.getLong("instrument_token"));
            orderItem.setFilled_quantity(c.getInt("filled_quantity"));
            // An exchange_time of 0 falls back to the entry time, so every added item carries a
            // nonzero-or-entry time.
            if (c.getLong("exchange_time") == 0) {
                orderItem.setExchange_time(c.getLong("order_entry_time"));
            } else {
                orderItem.setExchange_time(c.getLong("exchange_time"));
            }
            orderItem.setDisclosed_quantity(c.getInt("disclosed_quantity"));
            orderItem.setAverage_price(c.getDouble("average_price"));
            orderItem.setRejection_reason(c.getString("rejection_reason"));
            Utils.ordersArrayListComplete.add(orderItem);

            Log.e(TAG, c.getString("trading_symbol") + "index");
        } catch (Exception e) {

        }
    }

    private void checkEmptyStateForCompleteOrders(JSONArray jsonArray) {
        if (jsonArray.length() == 0) {
            enableEmptyState(true);
        } else {
            enableEmptyState(false);
        }

    }


    private void reciverMethod() {
        sSBroadcastReciver = new SSBroadcastReciver();
        IntentFilter ssIntentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.completedorders");
        ssIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        getActivity().registerReceiver(sSBroadcastReciver, ssIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles the socket service's completed-orders update. EXTRA_UPDATE must be true. Then
     * EXTRA_UPDATE1 set to true triggers a full refetch, while false only redraws the current list
     * and sets the empty state by its size.
     */
    private class SSBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean isDataReceived = intent.getBooleanExtra("EXTRA_UPDATE", false);
                Boolean isOrder = intent.getBooleanExtra("EXTRA_UPDATE1", false);

                if (isDataReceived) {
                    if (isOrder) {
                        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
                        if (NetworkChangeReceiver.isConnected()) {
                            dismissSnackBar();
                            getOrderDetails();
                        } else {
                            checkConnection();
                        }
                    } else if (Utils.ordersArrayListComplete.size() > 0) {
                        ordersAdapter.notifyDataSetChanged();
                        enableEmptyState(false);

                    } else {
                        enableEmptyState(true);

                    }
                }
            } catch (Exception ignored) {

            }
        }


    }
}
