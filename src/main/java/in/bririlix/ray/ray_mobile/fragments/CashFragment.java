/*
 * Shows the signed-in user's cash and margin positions in a list and offers pay-in and pay-out
 * actions, each backed by an authenticated API call. When the page becomes visible or is swiped
 * down, getCashDetails fetches positions, refills the shared static cashItem list and toggles
 * between the list and an empty-state filler. The pay-in and pay-out calls fetch a URL and open it
 * in a browser. All three calls log the user out and return to login on HTTP 401. Network changes
 * arrive through onNetworkConnectionChanged and drive a red or green snackbar, with
 * Utils.isNotConnectedShown deciding whether it is shown.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import in.bririlix.ray.ray_mobile.adapter.CashAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.CashItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener {
    private final String TAG = CashFragment.class.getSimpleName();
    /**
     * Static, so its contents outlive any one fragment instance and can be read from outside this
     * class; getCashDetails clears and refills it, and showSnack checks whether it is empty to
     * pick the empty state.
     */
    public static final ArrayList<CashItem> cashItem = new ArrayList<>();
    /**
     * Default shared preferences; holds the "auth_token" sent with every request, and is cleared
     * completely on a 401 response.
     */
    private SharedPreferences prefs1 = null;
    private RecyclerView recyclerView = null;
    private CashAdapter cashAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private TextView empty_state_message;
    private LinearLayout filler;
    /**
     * Holds the last snackbar built by showSnack so dismissSnackBar can hide it; it stays null
     * until the first showSnack call, and the catch in dismissSnackBar absorbs that case.
     */
    private Snackbar snackbar;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null){
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                swipeRefreshLayout.setRefreshing(true);
                getCashDetails(getContext());
            }else {
                checkConnection();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);

        recyclerView = view.findViewById(R.id.recycler_view);
        ImageView pay_in = view.findViewById(R.id.pay_in);

        //pay in and pay out options
        TextView pay_in_text = view.findViewById(R.id.tv_payin);
        TextView pay_out_text = view.findViewById(R.id.tv_payout);

        MyApplication.getInstance().setConnectivityListener(this);

        emptyStateInit(view);

        // Nested scrolling is turned off so the list scrolls together with its parent layout
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        cashAdapter = new CashAdapter(getActivity());
        recyclerView.setAdapter(cashAdapter);

        // SWIPE TO REFRESH AND GET FRESH DATA FROM API
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (NetworkChangeReceiver.isConnected()) {
                            dismissSnackBar();
                            getCashDetails(getContext());
                        }else {
                            checkConnection();
                        }
                        swipeRefreshLayout.setRefreshing(false);

                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                cashAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
        );

        pay_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("type","pay in" );
                // Only the icon logs an analytics "cash" event with type "pay in"; the pay-in text
                // label starts the same request without logging.
                mFirebaseAnalytics.logEvent("cash", params);
               getPayIn(getContext());
            }
        });

        pay_in_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPayIn(getContext());
            }
        });

        pay_out_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPayOut(getContext());
            }
        });

        // a page the pager showed before its view existed loads now
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * Requests a pay-out URL and opens it in whatever app handles ACTION_VIEW, usually a browser.
     * A URL is opened only for a 200 reply whose JSON has status "success" (any case) and an empty
     * message. Any other 200 reply does nothing. The 401 and error paths are the same as in
     * getCashDetails.
     */
    private void getPayOut(final Context context) {
        ApiInterface apiService = ApiClient.getClient(context).create(ApiInterface.class);
        Call<JsonNode> call = apiService.getPayout("application/json",prefs1.getString("auth_token",""));
        // The catch covers a call made before onViewCreated has assigned swipeRefreshLayout.
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    JSONObject jsonobj = null;
                    try {
                        // The Jackson JsonNode body is turned back into text and parsed again with
                        // org.json. A null body or a missing key throws, and the outer catch only
                        // logs it.
                        jsonobj = new JSONObject(response.body().toString());
                        if (jsonobj.has("status") && jsonobj.getString("status").equalsIgnoreCase("success") && jsonobj.getString("message").equalsIgnoreCase("")) {
                            JSONObject data = jsonobj.getJSONObject("data");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("payout_url")));
                            startActivity(browserIntent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else {
                    int code = response.code();
                    try {
                        // An expired or rejected token clears every stored preference, static
                        // values included, then sends the user to LoginKtActivity and closes the
                        // host activity so back does not return here. The outer catch swallows any
                        // failure, for example getActivity() returning null once the fragment is
                        // detached.
                        if (code == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            Utils.deleteStaticValues();
                            Intent input_otp = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(input_otp);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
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
     * Loads the user's cash positions into cashItem. For example, a success reply with two entries
     * in data.cash_positions leaves two items and shows the list, while an empty array clears the
     * list and shows the filler. Non-success replies leave the list and views unchanged.
     */
    private void getCashDetails(final Context context) {
        ApiInterface apiService = ApiClient.getClient(context).create(ApiInterface.class);
        Call<JsonNode> call = apiService.getCashDetails("application/json",prefs1.getString("auth_token",""));
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    JSONObject jsonobj = null;
                    try {
                        jsonobj = new JSONObject(response.body().toString());
                        if (jsonobj.has("status") && jsonobj.getString("status").equalsIgnoreCase("success") && jsonobj.getString("message").equalsIgnoreCase("")) {
                            JSONObject data = jsonobj.getJSONObject("data");
                            JSONArray cash_positions = data.getJSONArray("cash_positions");
                            // The list is cleared only after the status check passes, so a failed
                            // reply keeps the old positions on screen.
                            cashItem.clear();
                            // Each getString/getJSONObject throws on a missing key. The catch then
                            // skips everything after it: cashItem keeps only the entries added so
                            // far, and neither the adapter notify nor the empty-state update runs.
                            for (int i = 0; i < cash_positions.length(); i++) {
                                JSONObject eachCash = cash_positions.getJSONObject(i);
                                CashItem wrap = new CashItem();
                                wrap.setcategory(eachCash.getString("category"));
                                wrap.setsegment(eachCash.getString("segment"));
                                // The "net" field feeds margin_available.
                                wrap.setmargin_available(eachCash.getString("net"));

                                JSONObject utilized = eachCash.getJSONObject("utilized");
                                // Some fields come from the "utilized" object (debits, pay_out,
                                // premium_present and the span, exposure and var margins). Others
                                // come from "available" (cashmarginavailable, pay_in,
                                // collateral_value, adhoc_margin).
                                wrap.setmargin_used(utilized.getString("debits"));

                                JSONObject available = eachCash.getJSONObject("available");
                                wrap.settotal_acc_value(available.getString("cashmarginavailable"));

                                wrap.setpay_in(available.getString("pay_in"));

                                wrap.setpay_out(utilized.getString("pay_out"));

                                wrap.setpremium_present(utilized.getString("premium_present"));

                                wrap.setcollateral(available.getString("collateral_value"));

                                wrap.setadhoc_margin(available.getString("adhoc_margin"));

                                wrap.setspan_margin(utilized.getString("span_margin"));

                                wrap.setexposure_margin(utilized.getString("exposure_margin"));

                                wrap.setvar_margin(utilized.getString("var_margin"));

                                cashItem.add(wrap);
                                Log.e(TAG, String.valueOf(i));
                            }
                            // The notify is posted to the RecyclerView's queue so it runs on the
                            // UI thread after the current layout pass.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    cashAdapter.notifyDataSetChanged();
                                }
                            });
                            if (cashItem.isEmpty()) {
                                enableEmptyState(true);
                            } else {
                                enableEmptyState(false);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else {
                    int code = response.code();
                    try {
                        if (code == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            Utils.deleteStaticValues();
                            Intent input_otp = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(input_otp);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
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
     * Mirrors getPayOut but calls getPayIn and opens the "payin_url" field. The spinner runs while
     * the request is pending, and the same success check, 401 logout and generic error toast
     * apply.
     */
    private void getPayIn(final Context context) {
        ApiInterface apiService = ApiClient.getClient(context).create(ApiInterface.class);
        Call<JsonNode> call = apiService.getPayIn("application/json",prefs1.getString("auth_token",""));
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {
        }

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, response + "");
                if (response.code() == 200) {
                    JSONObject jsonobj;
                    try {
                        jsonobj = new JSONObject(response.body().toString());
                        if (jsonobj.has("status") && jsonobj.getString("status").equalsIgnoreCase("success") && jsonobj.getString("message").equalsIgnoreCase("")) {
                            JSONObject data = jsonobj.getJSONObject("data");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("payin_url")));
                            startActivity(browserIntent);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else {
                    int code = response.code();
                    try {
                        if (code == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            Utils.deleteStaticValues();
                            Intent input_otp = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(input_otp);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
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
     * Sets up the placeholder shown when there are no positions: it loads the calendar icon
     * through Picasso, sets the fixed hint text and applies the app font. It must run before
     * enableEmptyState, which uses filler and empty_state_message.
     */
    private void emptyStateInit(View view){
        filler = view.findViewById(R.id.filler);
        ImageView empty_state = filler.findViewById(R.id.empty_state);
        empty_state_message = filler.findViewById(R.id.empty_state_message);
        Picasso.with(getActivity())
                .load(R.drawable.ic_today_black_48dp)
                .into(empty_state);
        empty_state_message.setText("Seems no data available ! swipe down to refresh ");
        Utils.appfont(empty_state_message, getActivity());
    }

    /**
     * The filler and the list are never both visible; true shows the filler and resets its text,
     * false shows the list.
     */
    private void enableEmptyState(Boolean state){
        if (state){
            filler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            empty_state_message.setText("Seems no data available ! swipe down to refresh ");
        }else {
            filler.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Reads the current connectivity state and passes it to showSnack; it serves both the offline
     * branches and the snackbar's RETRY action.
     */
    private void checkConnection() {
        showSnack(NetworkChangeReceiver.isConnected());
    }

    private void dismissSnackBar() {
        try {
            // The flag is reset before dismiss, so it is cleared even when snackbar is still null
            // and dismiss throws.
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        }catch (Exception e){
            // exception ignored
        }
    }

    /**
     * Updates the empty state from cashItem, then builds either an indefinite red "no internet"
     * bar with RETRY or a short green "internet" bar. Only the offline branch sets
     * Utils.isNotConnectedShown, so a green bar appears only if an offline bar came before and has
     * not been dismissed through dismissSnackBar. Going offline then online shows red, then green,
     * but a first online event shows nothing.
     */
    private void showSnack(boolean isConnected) {
        String message;
        // Once the fragment is detached, getActivity() returns null; the NullPointerException
        // catch then ends the method without showing anything.
        try {
            if (cashItem.isEmpty()){
                enableEmptyState(true);
            } else {
                enableEmptyState(false);
            }

            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            // The branch is chosen by comparing the built message with the no_internet text rather
            // than by isConnected directly.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the device is still offline, this rebuilds and reshows the red bar.
                        // When it is back online nothing else happens here and the user has to
                        // swipe to reload.
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            // The Material snackbar's text view is looked up by its library id so its text can be
            // set to white on both the red and green backgrounds.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }

        }catch (NullPointerException e){
            // ignore exception
        }
    }
}
