/*
 * Shows the user's alerts in a list, loads them from the server, and sends delete, pause/resume
 * and wait-time changes back, each over an asynchronous Retrofit call. The public deleteAlert,
 * playPauseAlert and changeFrequency methods store the target id, list position and new value in
 * fields, and the matching private request method's callback reads those fields when the answer
 * arrives to edit the static ItemList at pos. Loading starts when the view is inflated, when the
 * page becomes visible, on resume once it has been shown, and on swipe. A 401 on any call clears
 * preferences and static values and opens LoginKtActivity. Connectivity is reported through a
 * snackbar whose display also depends on Utils.isNotConnectedShown.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.AlertsAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.AlertItem;
import in.bririlix.ray.ray_mobile.model.ChangeFrequencyParam;
import in.bririlix.ray.ray_mobile.model.PlayPauseAlertParam;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsFragment extends BaseFragment
        implements NetworkChangeReceiver.NetworkChangeReceiverListener {
    private static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    /**
     * Action of the broadcast built in sendBroadCast; a receiver must match this action and
     * CATEGORY_DEFAULT to get the boolean under EXTRA_KEY_UPDATE.
     */
    private static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.fragment.AlertsFragment.UPDATE";
    private final String TAG = AlertsFragment.class.getSimpleName();
    /**
     * Public and static, so it outlives this fragment and is shared with anything reading
     * AlertsFragment.ItemList. A successful load clears and refills it; the delete, pause/resume
     * and frequency callbacks edit it in place at pos.
     */
    public static final ArrayList<AlertItem> ItemList = new ArrayList<AlertItem>();
    /**
     * Set in onCreateViewAfterViewStubInflated; the 401 branches of the delete, frequency and
     * pause/resume callbacks reuse this field, so they rely on that method having run.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs1 = null;
    private AlertsAdapter alertsAdapter = null;
    /**
     * The host activity captured when the view is inflated; refreshAlerts and sendBroadCast read
     * it.
     */
    private Context context = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recycler_view = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * alertID targets pause/resume and frequency requests and is reset to "" by every
     * refreshAlerts call. alertID1 holds the id of a delete in flight and stays set until that
     * request ends, which is how a repeated delete of the same id is turned away.
     */
    private String alertID = "", alertID1 = "";
    /**
     * Position in ItemList of the alert the last action touched; all three actions share it, and a
     * callback reads whatever value it holds when its response arrives.
     */
    private int pos = 0;
    /**
     * status is the state requested by the last pause/resume; frequency is the wait time string,
     * parsed with Integer.parseInt only after the server accepts it.
     */
    private String status = "", frequency = "";
    private String json = "";
    /**
     * Loading dialog built by createDialog; a successful delete cancels it.
     */
    private Dialog dialog = null;
    private LinearLayout filler = null;
    private Snackbar snackbar = null;
    /**
     * Becomes true the first time the page is visible; onResume reloads only after that.
     */
    private Boolean isAlertsShown = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the view is not inflated yet, loading is left to onCreateViewAfterViewStubInflated,
        // which performs it once the view exists.
        if (isVisibleToUser) {
            isAlertsShown = true;
            if (getView() == null) {
                return; // onCreateViewAfterViewStubInflated loads the alerts
            }
            // Resets the adapter before the fetch so the list is bound again even when offline.
            refreshAlerts();
            if (NetworkChangeReceiver.isConnected()) {
                getAlertDetails();
            } else
                checkConnection();
        }
    }

    /**
     * Order matters here: prefs1 and context are set first because sendBroadCast, refreshAlerts
     * and getAlertDetails read them, and the views and filler are found before anything toggles
     * visibility.
     */
    @Override
    protected void onCreateViewAfterViewStubInflated(View v, Bundle savedInstanceState) {
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();
        // Registers this fragment as the application's connectivity listener so
        // onNetworkConnectionChanged receives changes.
        MyApplication.getInstance().setConnectivityListener(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        recycler_view = v.findViewById(R.id.recycler_view);
        recycler_view.setNestedScrollingEnabled(false);

        emptyStateInit(v);

        // Stores notify=false and broadcasts the same value; the editor is kept in the field for
        // the 401 handlers later.
        editor = prefs1.edit();
        editor.putBoolean("notify", false);
        sendBroadCast(false);
        editor.apply();

        // Uses the animator declared at the end of the class so changed rows rebind in place.
        recycler_view.setItemAnimator(animator);

        createDialog();

        // Online, a swipe hides the offline snackbar, reloads and broadcasts notify=false;
        // offline, it only shows the snackbar.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getAlertDetails();
                    sendBroadCast(false);
                } else
                    checkConnection();
                // Clears the spinner in both branches, including the offline one where no callback
                // would clear it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        refreshAlerts();

        if (NetworkChangeReceiver.isConnected()) {
            dismissSnackBar();
            getAlertDetails();
        } else
            checkConnection();
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_pending_order;
    }

    /**
     * Reloads only after the page has been shown; exceptions are swallowed, for example when view
     * fields are still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isAlertsShown) {
                if (NetworkChangeReceiver.isConnected()) {
                    getAlertDetails();
                } else
                    checkConnection();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads a drawable into the empty-state image with Picasso; filler must be set here before
     * enableEmptyState runs.
     */
    private void emptyStateInit(View v) {
        filler = v.findViewById(R.id.filler);
        ImageView emptyState = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_alarm_black_24dp).into(emptyState);
    }

    /**
     * Keeps exactly one of the empty-state filler and the list visible.
     */
    private void enableEmptyState(Boolean enable) {
        if (enable) {
            filler.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter and layout manager on every call, so the whole list is bound again; it
     * also clears alertID. Any exception, such as recycler_view still being null, is swallowed.
     */
    private void refreshAlerts() {
        try {
            alertID = "";
            alertsAdapter = new AlertsAdapter(context, this);
            recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(context));
            recycler_view.setAdapter(alertsAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the stored auth_token, or "" when none is saved, as the request's token argument.
     */
    private void getAlertDetails() {
        ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiService.getAlertDetails("application/json", prefs1.getString("auth_token", ""));
        try {
            // The NullPointerException catch covers either spinner not having been set yet;
            // LoserFragment.swipeRefreshLayout is a static field of that class.
            swipeRefreshLayout.setRefreshing(true);
            LoserFragment.swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                // Only HTTP 200 is parsed: the Jackson body is turned back into text and read with
                // org.json. When status is missing or not "success", ItemList is left as it was.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        Log.e(TAG, jsonObject.toString());
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                            // Cleared before filling so the list mirrors the server. A missing key
                            // throws JSONException, caught below, leaving the items parsed so far
                            // in ItemList and skipping refreshAlerts.
                            ItemList.clear();
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data.length() > 0) {
                                enableEmptyState(false);
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject2 = data.getJSONObject(i);
                                    AlertItem item = new AlertItem();
                                    item.setclient_id(jsonObject2.getString("client_id"));
                                    item.setcondition_type(jsonObject2.getString("condition_type"));
                                    item.setexchange(jsonObject2.getString("exchange"));
                                    item.setid(jsonObject2.getInt("id"));
                                    item.setStatus(jsonObject2.getString("status"));
                                    item.setUser_message(jsonObject2.getString("user_message"));
                                    item.setToken(jsonObject2.getLong("token"));
                                    item.setSymbol(jsonObject2.getString("trading_symbol"));
                                    item.setFrequency(jsonObject2.getString("frequency"));
                                    item.setExpiry(jsonObject2.getLong("expiry"));
                                    JSONArray alertNode = jsonObject2.getJSONArray("user_set_values");
                                    // One value gives a second value of 0; otherwise the first two
                                    // are read and any more are ignored. Example: [105.5] gives
                                    // 105.5 and 0.0, [100, 120] gives 100.0 and 120.0. An empty
                                    // array fails at getDouble(1) and lands in the catch.
                                    if (alertNode.length() == 1) {
                                        Log.e(TAG, String.valueOf(jsonObject2.getJSONArray("user_set_values").getDouble(0)));
                                        item.setuser_set_values1(alertNode.getDouble(0));
                                        item.setuser_set_values2(Double.parseDouble("0"));
                                    } else {
                                        Log.e(TAG, String.valueOf(jsonObject2.getJSONArray("user_set_values").getDouble(1)));
                                        item.setuser_set_values1(alertNode.getDouble(0));
                                        item.setuser_set_values2(alertNode.getDouble(1));
                                    }
                                    item.setwait_time(jsonObject2.getInt("wait_time"));
                                    ItemList.add(item);
                                }
                            } else
                                enableEmptyState(true);

                            // Rebinds the list once ItemList holds the new data.
                            refreshAlerts();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else {
                    int statusCode = response.code();
                    try {
                        // On 401 all default preferences, including auth_token, are cleared, a
                        // logout toast is shown, static values are deleted, and LoginKtActivity
                        // replaces the host activity. Any other code shows a generic toast;
                        // exceptions, e.g. when the fragment is detached and getActivity() is
                        // null, are swallowed.
                        if (statusCode == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            Utils.deleteStaticValues();
                            Intent launchNextActivity;
                            launchNextActivity = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(launchNextActivity);
                            getActivity().finish();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                // Every onResponse path ends by clearing the spinner.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads alertID1 and pos as set by the public deleteAlert overload.
     */
    private void deleteAlert() {
        ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiService.deleteAlert("application/json", prefs1.getString("auth_token", ""), alertID1);
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // On success the row is removed from ItemList and the adapter told of the
                        // removal and of the shift of later rows; for example, with three items
                        // and pos 1, index 1 is removed, then notifyItemRemoved(1) and
                        // notifyItemRangeChanged(1, 2). A pos out of range throws and is logged by
                        // the catch below.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                            }
                            ItemList.remove(pos);
                            alertsAdapter.notifyItemRemoved(pos);
                            alertsAdapter.notifyItemRangeChanged(pos, ItemList.size());
                            refreshAlerts();
                            snackBarMethod(jsonObject.getString("message"));
                            // The empty state follows the list size after the removal.
                            if (ItemList.isEmpty())
                                enableEmptyState(true);
                            else
                                enableEmptyState(false);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "POST");
                    }
                } else {
                    int statusCode = response.code();
                    try {
                        if (statusCode == 401) {
                            // Uses the field editor and commit, which writes at once, where the
                            // load callback uses a new editor with apply.
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            Utils.deleteStaticValues();
                            Intent launchNextActivity;
                            launchNextActivity = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(launchNextActivity);
                            getActivity().finish();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                alertID1 = ""; // the request has ended: a delete that failed can be tried again
                refreshAlerts();
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                // Clearing alertID1 here too lets the user retry the delete after a transport
                // failure.
                alertID1 = "";
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the new wait time for alertID. On success the item at pos gets
     * Integer.parseInt(frequency), e.g. "15" becomes 15; a non-integer string throws
     * NumberFormatException, which is logged and skips the toast.
     */
    private void changeFrequencyAlert(ChangeFrequencyParam Changefrequencyparam) {
        ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiService.changeFrequencyAlert("application/json", prefs1.getString("auth_token", ""), alertID, Changefrequencyparam);
        try {
            swipeRefreshLayout.setRefreshing(true);
            LoserFragment.swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            ItemList.get(pos).setwait_time(Integer.parseInt(frequency));
                            snackBarMethod(jsonObject.getString("message"));
                            refreshAlerts();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "POST");
                    }
                } else {
                    int statusCode = response.code();
                    try {
                        if (statusCode == 401) {
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            Utils.deleteStaticValues();
                            Intent launchNextActivity;
                            launchNextActivity = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(launchNextActivity);
                            getActivity().finish();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                // Runs on every response, so a success rebinds the list twice.
                refreshAlerts();
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the requested status for alertID; on success the item at pos takes that status and
     * only its row is rebound.
     */
    private void playPauseAlert(PlayPauseAlertParam playPauseAlertParams) {
        ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiService.playPauseAlert("application/json", prefs1.getString("auth_token", ""), alertID, playPauseAlertParams);
        try {
            swipeRefreshLayout.setRefreshing(true);
            LoserFragment.swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            ItemList.get(pos).setStatus(status);
                            alertsAdapter.notifyItemChanged(pos);
                            snackBarMethod(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e + "POST");
                    }
                } else {
                    int statusCode = response.code();
                    try {
                        if (statusCode == 401) {
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            Utils.deleteStaticValues();
                            Intent launchNextActivity;
                            launchNextActivity = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(launchNextActivity);
                            getActivity().finish();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                refreshAlerts();
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * If alertId equals the delete already in flight, no request is sent and
     * alertsAdapter.closeAllItems() is called. Example: tapping delete on "42" twice before the
     * answer sends one request; the second tap takes the else branch. The analytics event is
     * logged before the connectivity check, so it is recorded offline too.
     */
    public void deleteAlert(int position, String alertId) {
        if (!this.alertID1.equalsIgnoreCase(alertId)) {
            Bundle bundle = new Bundle();
            bundle.putString("alert_type", "remove");
            mFirebaseAnalytics.logEvent("alert_remove", bundle);
            try {
                this.alertID1 = alertId;
                pos = position;
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    deleteAlert();
                } else {
                    // Offline, alertID1 is cleared at once because no request will end to clear
                    // it.
                    alertID1 = "";
                    checkConnection();
                    refreshAlerts();
                }
            } catch (Exception e) {
                Log.e(TAG, e + "deleteInstrument");
                refreshAlerts();
            }
        } else {
            Log.e(TAG, "elsee");
            alertsAdapter.closeAllItems();
        }
    }

    /**
     * The dialog is cancelable; getWindow() may return null, hence the catch around the
     * transparent background.
     */
    private void createDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.loading_dialog);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        dialog.setCancelable(true);
    }

    /**
     * Requests the opposite of playPause: "paused" in any letter case gives "running", and any
     * other value gives "paused", e.g. "Running" gives "paused". A null playPause throws, is
     * logged, and the list is rebound.
     */
    public void playPauseAlert(int position, String alertId, String playPause) {
        try {
            alertID = alertId;
            pos = position;
            status = playPause.equalsIgnoreCase("paused") ? "running" : "paused";
            PlayPauseAlertParam playPauseAlertParams = new PlayPauseAlertParam();
            playPauseAlertParams.setStatus(status);
            Log.e(TAG, playPauseAlertParams.getStatus());
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                playPauseAlert(playPauseAlertParams);
            } else {
                checkConnection();
                refreshAlerts();
            }
        } catch (Exception e) {
            Log.e(TAG, e + "deleteInstrument");
            refreshAlerts();
        }
    }

    /**
     * wait_time is sent as given; it is parsed to an int only when the server accepts it.
     */
    public void changeFrequency(int position, String alertId, String wait_time) {
        try {
            alertID = alertId;
            pos = position;
            frequency = wait_time;
            ChangeFrequencyParam Changefrequencyparam = new ChangeFrequencyParam();
            Changefrequencyparam.setWait_time(frequency);
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                changeFrequencyAlert(Changefrequencyparam);
            } else {
                checkConnection();
                refreshAlerts();
            }
        } catch (Exception e) {
            Log.e(TAG, e + "deleteInstrument");
            refreshAlerts();
        }
    }

    /**
     * Shows the server's message as a short Toast.
     */
    private void snackBarMethod(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a broadcast carrying the boolean; it uses the context field, so it can run only after
     * that is set.
     */
    private void sendBroadCast(Boolean notify) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MyUpdate);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_KEY_UPDATE, notify);
        context.sendBroadcast(intent);
    }

    /**
     * Called through the listener registered in onCreateViewAfterViewStubInflated.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Reports the current state the same way a change event would.
     */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Resets the shared offline flag before dismissing; a null snackbar, before any was built,
     * throws and is ignored.
     */
    private void dismissSnackBar() {
        try {
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * First syncs the empty state with ItemList. Offline builds a red, indefinite snackbar with
     * RETRY and sets Utils.isNotConnectedShown; online builds a green, short one without touching
     * the flag. The snackbar is shown only while the flag is true, so the online notice appears
     * only after an offline one and until dismissSnackBar clears the flag.
     */
    private void showSnack(boolean isConnected) {
        String message;
        View sbView = null;
        try {
            if (ItemList.isEmpty())
                enableEmptyState(true);
            else
                enableEmptyState(false);
            if (isConnected)
                message = getActivity().getResources().getString(R.string.internet);
            else
                message = getActivity().getResources().getString(R.string.no_internet);
            int color = Color.WHITE;
            // The branch is chosen by comparing the message with the no_internet text, so it
            // follows isConnected.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                // RETRY rebuilds the offline snackbar only while still offline; when online the
                // tap triggers no further check.
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }
            TextView textView;
            textView = sbView.findViewById(R.id.snackbar_text);
            // Text is white on both the red and the green background.
            textView.setTextColor(color);
            if (Utils.isNotConnectedShown)
                snackbar.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returning true lets a changed row reuse its ViewHolder, so notifyItemChanged rebinds it in
     * place instead of animating between two holders. The field initializer runs at construction,
     * before the view setup uses it.
     */
    private final DefaultItemAnimator animator = new DefaultItemAnimator() {
        @Override
        public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
            return true;
        }
    };
}
