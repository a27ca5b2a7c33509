/*
 * Shows the user's stock holdings, each with a live profit or loss, and a header with total
 * investment, P&L and current value. getHoldingDetails queues an HTTP request. A successful reply
 * goes to JsonHoldingsDeSerialization, which refills the static holdingItemlist and prices each
 * entry through mtmOrPnlMethod and pandlMethod. The updateUI task then sums the list into the
 * header. Live prices arrive as broadcasts from HydraSocketService and re-price one entry by
 * instrument token. Visibility hints and lifecycle callbacks start or signal that service and
 * register or unregister the receiver.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.HoldingsportfolioAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.HoldingItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.EndLessScrollView;
import in.bririlix.ray.ray_mobile.utils.EndlessScrollListener;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for four callbacks: bottom-of-scroll paging, connectivity changes, the
 * MTM/P&L spinner, and header clicks.
 */
public class HoldingPortfolioFragment extends Fragment implements EndlessScrollListener, NetworkChangeReceiver.NetworkChangeReceiverListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Used twice: as the "type" extra when starting HydraSocketService, and as the action of the
     * broadcast that tells the running service whether this tab is visible.
     */
    public static final String ACTION_MyUpdate1 = "in.bririlix.ray.ray_mobile.adapter.HoldingPortfolioFragment.UPDATE1";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    /**
     * Static, so it is shared by every instance and outlives view recreation. The adapter holds
     * either this list or a subList view of it, and the receiver and the totals task read it
     * directly.
     */
    public static final List<HoldingItem> holdingItemlist = new ArrayList<HoldingItem>();
    private final String TAG = HoldingPortfolioFragment.class.getSimpleName();
    public Spinner spin;
    public Handler handler;
    private SharedPreferences prefs1 = null;
    private RecyclerView recyclerView = null;
    private HoldingsportfolioAdapter holdingsAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout filler;
    private LinearLayout investment_layout = null;
    private Snackbar snackbar;
    private UpdatedSocketBroadcastReciver updatedSocketBroadcastReciver = null;
    private TextView title_investment = null, title_com;
    private TextView title_value = null, title_cnc, title_mtf;
    private TextView title_pnl = null;
    private TextView tv_investment = null;
    private TextView tv_value = null;
    private TextView tv_pnl = null;
    private RelativeLayout layout_value = null;
    /**
     * Set by onClick to "CNC", "COM" or "MTF" and passed along on each load.
     */
    private String selectedHoldingType = "CNC";
    private LinearLayout holding_type_layout;
    private View view1, view2, view3 = null;
    /**
     * Set by setUserVisibleHint and cleared in onDestroy. onClick and onResume only signal the
     * socket service while this is true.
     */
    public Boolean isVisibleToUser = false;

    /**
     * Spinner index 0 is MTM and index 1 is P & L. mtmOrPnlMethod and updateUI pick the average
     * price by this index, and each item's type is set to the visible text.
     */
    String[] valueTypeArray = {
            "MTM", "P & L"
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_holding_portfolio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default preferences hold auth_token, backoffice_enabled and the saved MTM/P&L
        // choice.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs1.edit();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);

        recyclerView = view.findViewById(R.id.recycler_view);

        title_investment = view.findViewById(R.id.title_investment);
        title_pnl = view.findViewById(R.id.title_pnl);
        title_value = view.findViewById(R.id.title_value);

        tv_investment = view.findViewById(R.id.tv_investment);
        tv_value = view.findViewById(R.id.tv_value);
        tv_pnl = view.findViewById(R.id.tv_pnl);
        layout_value = view.findViewById(R.id.layout_value);
        layout_value.setOnClickListener(this);

        investment_layout = view.findViewById(R.id.investment_layout);

        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);

        spin = view.findViewById(R.id.spinner);
        spin.setOnItemSelectedListener(this);
        holding_type_layout = view.findViewById(R.id.holding_type_layout);
        holding_type_layout.setVisibility(View.GONE);


        ArrayAdapter sortAdapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_default_item, valueTypeArray);
        sortAdapter.setDropDownViewResource(R.layout.spinner_item);
        spin.setAdapter(sortAdapter);



        recyclerView = view.findViewById(R.id.recycler_view);
        EndLessScrollView scrollView = view.findViewById(R.id.scrollView);
        // Scroll events reach onScrollChanged, which expands the list from its first ten entries
        // to all of them.
        scrollView.setScrollViewListener(this);

        // Registers this fragment so onNetworkConnectionChanged receives connectivity changes.
        MyApplication.getInstance().setConnectivityListener(this);

        appFont();

        // Registers the live-price receiver. reciverMethod unregisters any earlier receiver first,
        // so calling it again does not stack receivers.
        reciverMethod();

        // The RecyclerView sits inside the EndLessScrollView, so the outer view does the scrolling
        // and its bottom detection drives paging.
        recyclerView.setNestedScrollingEnabled(false);
        emptyStateInit(view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // The adapter is first bound to the static list, which may still hold entries from an
        // earlier load, until a fresh response rebinds it.
        holdingsAdapter = new HoldingsportfolioAdapter(holdingItemlist, getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(holdingsAdapter);
        holdingsAdapter.notifyDataSetChanged();

        handler = new Handler();
        // getHoldingDetails turns the indicator on and returns once the request is queued, so the
        // setRefreshing(false) below runs before the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getHoldingDetails(selectedHoldingType);
                } else {
                    checkConnection();
                }
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        // Theme lives in its own "theme" preference file. Any value other than "light" or "dark",
        // including the empty default, keeps the layout's own colours.
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        String theme = prefs.getString("theme", "");

        switch (theme) {
            case "light":
                view3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_snow));
                break;

            case "dark":
                investment_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                tv_investment.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                view1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                view2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                break;


        }

        // Defaults to true when the key is missing. When it is false the spinner is hidden but
        // keeps its default position 0, so every figure uses the MTM average and the labels read
        // MTM.
        boolean backofficeEnabled = prefs1.getBoolean("backoffice_enabled", true);

        if (backofficeEnabled) {
            investment_layout.setVisibility(View.VISIBLE);


            String portfolio_type = prefs1.getString("mtmOrPnlValueTypeForHoldings", "");
            // Only a stored "PNL" (any case) selects P & L; a missing or other value selects MTM.
            // The spinner's onItemSelected callback then saves the choice again and resets the
            // investment title.
            if (portfolio_type.equalsIgnoreCase("PNL")) {
                spin.setSelection(1);
            } else {
                spin.setSelection(0);
            }
            title_investment.setText("Investment");
        } else {
            investment_layout.setVisibility(View.VISIBLE);
            title_pnl.setVisibility(View.VISIBLE);
            spin.setVisibility(View.GONE);
            layout_value.setClickable(false);
            title_pnl.setText("MTM");
            title_investment.setText("Prev. Day Value");

        }

        // a page the pager showed before its view existed loads now
        if (getUserVisibleHint()) {
            updateView();
        }
    }

    /**
     * Greys all three holding-type labels, then colours only the chosen one, so exactly one stays
     * highlighted.
     */
    private void updateHoldingTypeUI(TextView selectedView) {
        title_cnc.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_grey));
        title_com.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_grey));
        title_mtf.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_grey));

        selectedView.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_blue));
    }

    /**
     * Public entry point: loads when online, otherwise shows the offline snackbar. A
     * NullPointerException, such as from prefs1 still being null before onViewCreated, is
     * swallowed.
     */
    public void updateView() {
        try {
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                getHoldingDetails(selectedHoldingType);
            } else {
                checkConnection();
            }
        } catch (NullPointerException e) {
        }
    }

    //dismiss snackbar
    private void dismissSnackBar() {
        try {
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception ignored) {
        }

    }

    //fonts
    private void appFont() {
        Utils.appfontTitle(title_investment, getActivity());
        Utils.appfontTitle(title_pnl, getActivity());
        Utils.appfontTitle(title_value, getActivity());
        Utils.appfontBold(tv_value, getActivity());
        Utils.appfontBold(tv_pnl, getActivity());
        Utils.appfontBold(tv_investment, getActivity());
    }

    //send broadcast to socketService when fragment(tab) is used
    public void sendBroadCastToService(Boolean isVisibleToUser) {
        try {
            if (!HydraSocketService.isHydraSocketRunning) {
                Intent serviceIntent = new Intent(getActivity(), HydraSocketService.class);
                serviceIntent.putExtra("type", ACTION_MyUpdate1);
                serviceIntent.putExtra(EXTRA_KEY_UPDATE, isVisibleToUser);
                getActivity().startService(serviceIntent);
            }
            Intent msgIntent = new Intent();
            msgIntent.setAction(ACTION_MyUpdate1);
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.putExtra(EXTRA_KEY_UPDATE, isVisibleToUser);
            getActivity().sendBroadcast(msgIntent);
        } catch (Exception e) {
        }
    }

    //show emptystate when data is empty
    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);// Set Empty state Layout
        ImageView emptyState = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_today_black_48dp).into(emptyState);
    }

    //show emptystate layout when data empty
    private void enableEmptyState(Boolean enable) {
        if (enable) {
            filler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    //set visible fragment to user is active or not
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && getView() == null) {
            return; // onViewCreated loads the page
        }
        if (isVisibleToUser) {
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                try {
                    swipeRefreshLayout.setRefreshing(true);
                } catch (Exception ignored) {
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHoldingDetails(selectedHoldingType);
                        sendBroadCastToService(true);
                    }
                }, 500);

                reciverMethod();


            } else {
                checkConnection();
            }
        } else {
            sendBroadCastToService(false);
            try {
                getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
            } catch (Exception ignored) {
            }

        }
    }

    //getHoldingPortfolio method--hit api to get holding portfolio data
    private void getHoldingDetails(final String type) {
        // Sends the stored auth_token, or an empty string when there is none.
        ApiInterface apiService = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiService.getHoldingDetails("application/json", prefs1.getString("auth_token", ""));
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException ignored) {
        }

        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NotNull Call<JsonNode> call, @NotNull final Response<JsonNode> response) {
                Log.e(TAG, "" + response);

                // Only HTTP 200 is parsed. The list is refreshed only when status is "success" and
                // message is empty. A non-empty message shows the empty state, and any other
                // status changes nothing besides stopping the indicator.
                if (response.code() == 200) {
                    try {
                        // The Jackson JsonNode body is turned back into text and re-parsed with
                        // org.json.
                        JSONObject result = new JSONObject(response.body().toString());
                        if (result.has("status") && result.getString("status").equalsIgnoreCase("success")) {
                            final String messageError = result.getString("message");

                            if (messageError.equalsIgnoreCase("")) {
                                JSONArray resultArray = result.getJSONObject("data").getJSONArray("holdings");
                                // Order matters: the list and adapter are rebuilt first, then the
                                // list is shown and the service signalled, and last the totals are
                                // summed from the new entries.
                                JsonHoldingsDeSerialization(resultArray);
                                enableEmptyState(false);
                                holdingsAdapter.notifyDataSetChanged();
                                sendBroadCastToService(true);
                                new updateUI().execute();

                            } else {
                                enableEmptyState(true);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                } else{
                    // HTTP code 401-for unAuthorized
                    final int statusCode =  response.code();
                    try {
                        // 401 means the token expired. Every default preference is cleared,
                        // including the token and the saved MTM/P&L choice; then static values are
                        // reset, login opens and this activity finishes.
                        if (statusCode== 401) {
                            //Token Expired
                            SharedPreferences.Editor prefsEditor1 = prefs1.edit();
                            prefsEditor1.clear();
                            prefsEditor1.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                            Utils.deleteStaticValues();
                            Intent i = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(i);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception b) {
                    }
                }

                // Runs after every response, successful or not.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }

            }

            @Override
            public void onFailure(@NotNull Call<JsonNode> call, @NotNull Throwable t) {
                // request failed
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }

            }
        });
    }

    //holdingportfolio json deSerialization method
    private void JsonHoldingsDeSerialization(JSONArray resultArray) {
        holdingItemlist.clear();
        for (int i = 0; i < resultArray.length(); i++) {
            try {
                JSONObject object = resultArray.getJSONObject(i);

                HoldingItem holdingSettersGetters = new HoldingItem();

                holdingSettersGetters.setUsed_quantity(object.getString("used_quantity"));
                holdingSettersGetters.settrading_symbol(object.getString("trading_symbol"));

                holdingSettersGetters.sett1_quantity(object.getString("t1_quantity"));
                holdingSettersGetters.setquantity(object.getString("quantity"));
                holdingSettersGetters.setproduct(object.getString("product"));
                holdingSettersGetters.setnse_ltp(object.getString("nse_ltp"));
                holdingSettersGetters.setinstrument_token(object.getString("instrument_token"));
                holdingSettersGetters.setcollateral_quantity(object.getString("collateral_quantity"));
                holdingSettersGetters.setbse_ltp(object.getString("bse_ltp"));
                holdingSettersGetters.setbuy_avg(object.getDouble("buy_avg"));
                holdingSettersGetters.setbuy_avg_mtm(object.getDouble("buy_avg_mtm"));
                // Records which spinner text ("MTM" or "P & L") the figures were computed with.
                holdingSettersGetters.setType(spin.getSelectedItem().toString());//change for Mtm or Pnl select
                holdingSettersGetters.setexchange(object.getString("exchange"));

                holdingItemlist.add(holdingSettersGetters);
                // Exchange "BSE" (any case) is priced from bse_ltp, and every other exchange from
                // nse_ltp.
                if (object.getString("exchange").equalsIgnoreCase("BSE")) {
                    mtmOrPnlMethod(holdingItemlist.size() - 1, object.getString("bse_ltp"));
                } else {
                    mtmOrPnlMethod(holdingItemlist.size() - 1, object.getString("nse_ltp"));
                }


            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // With more than nine entries only the first ten are bound, and onScrollChanged swaps in
        // the full list at the bottom. For example, 25 holdings show 10, then 25; 9 holdings show
        // all 9. subList is a view backed by holdingItemlist, not a copy.
        if (holdingItemlist.size() > 9) {
            List<HoldingItem> items = holdingItemlist.subList(0, 10);

            holdingsAdapter = new HoldingsportfolioAdapter(items, getActivity());
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(holdingsAdapter);
            holdingsAdapter.notifyItemRangeInserted(0, 10);
        } else {
            holdingsAdapter = new HoldingsportfolioAdapter(holdingItemlist, getActivity());
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(holdingsAdapter);
            holdingsAdapter.notifyDataSetChanged();
        }

    }

    //mtm and pnl value calculation method
    private void mtmOrPnlMethod(int position, String ltp) {
        switch (spin.getSelectedItemPosition()) {
            case 0:
                pandlMethod(false, ltp, holdingItemlist.get(position).getbuy_avg_mtm(), String.valueOf(Integer.parseInt(holdingItemlist.get(position).getquantity()) + Integer.parseInt(holdingItemlist.get(position).gett1_quantity())), position);
                break;
            case 1:
                pandlMethod(false, ltp, holdingItemlist.get(position).getbuy_avg(), String.valueOf(Integer.parseInt(holdingItemlist.get(position).getquantity()) + Integer.parseInt(holdingItemlist.get(position).gett1_quantity())), position);
                break;
        }
    }

    //mtm and pnl calculation method
    private void pandlMethod(Boolean isPosition, String price, Double avg, String quantity, int mPostion) {
        Double pandl, pchange;
        try {
            pandl = Double.parseDouble(price) - avg;
            pandl = pandl * Double.parseDouble(quantity);
            if (avg == 0) {
                try {
                    holdingItemlist.get(mPostion).setpandl(0.0);
                    holdingItemlist.get(mPostion).setpchange(0.0);
                    holdingItemlist.get(mPostion).setnse_ltp(price);
                    holdingItemlist.get(mPostion).setbse_ltp(price);
                    holdingItemlist.get(mPostion).setType(spin.getSelectedItem().toString());
                } catch (Exception ignored) {
                }
            } else {
                pchange = (pandl / (Double.parseDouble(quantity) * avg)) * 100;
                try {
                    holdingItemlist.get(mPostion).setpandl(pandl);
                    holdingItemlist.get(mPostion).setpchange(pchange);
                    holdingItemlist.get(mPostion).setnse_ltp(price);
                    holdingItemlist.get(mPostion).setbse_ltp(price);
                    holdingItemlist.get(mPostion).setType(spin.getSelectedItem().toString());
                } catch (Exception ignored) {
                }
            }
            try {
                holdingsAdapter.notifyItemChanged(mPostion);
            } catch (Exception it) {
                holdingsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("Exception", "MESSAGE ::" + e);

        }
        new updateUI().execute();
    }

    //holdingportfolio receiver method
    private void reciverMethod() {

        try {
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception ignored) {
        }
        updatedSocketBroadcastReciver = new UpdatedSocketBroadcastReciver();
        IntentFilter intentFilter1 =
                new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
        intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);

        getActivity().registerReceiver(updatedSocketBroadcastReciver, intentFilter1,
                Context.RECEIVER_NOT_EXPORTED);
    }

    //show the full holdings list once the scrollView reaches the bottom
    @Override
    public void onScrollChanged(EndLessScrollView scrollView, int x, int y, int oldx, int oldy) {
        try {
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

            if (diff == 0) {
                Log.e(TAG, "end" + holdingsAdapter.getItemCount());
                if (holdingsAdapter.getItemCount() < holdingItemlist.size()) {
                    holdingsAdapter = new HoldingsportfolioAdapter(holdingItemlist, getActivity());
                    recyclerView.setAdapter(holdingsAdapter);
                    recyclerView.setHasFixedSize(false);
                    holdingsAdapter.notifyDataSetChanged();

                }
            }
        } catch (Exception ignored) {
        }

    }

    //holdingportfolio changing for mtm or pnl based on selected value
    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {

        try {
            ((TextView) view).setTextColor(Color.WHITE);
        } catch (Exception ignored) {
        }

        SharedPreferences.Editor prefs1Editor = prefs1.edit();
        if (spin.getSelectedItemPosition() == 0) {
            prefs1Editor.putString("mtmOrPnlValueTypeForHoldings", "MTM");
            title_investment.setText("Prev. Day Value");
        } else {
            prefs1Editor.putString("mtmOrPnlValueTypeForHoldings", "PNL");
            title_investment.setText("Investment");
        }
        prefs1Editor.commit();

        for (int i = 0; i < holdingItemlist.size(); i++) {
            switch (holdingItemlist.get(i).getexchange()) {
                case "BSE":
                    mtmOrPnlMethod(i, holdingItemlist.get(i).getbse_ltp());
                    break;
                case "NSE":
                    mtmOrPnlMethod(i, holdingItemlist.get(i).getnse_ltp());
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * layout_value opens the spinner dropdown. Each holding-type label records its code,
     * highlights itself and reloads. After any of these clicks the service is signalled if the tab
     * is visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_value:
                spin.performClick();
                break;

            case R.id.title_cnc:
                selectedHoldingType = "CNC";
                updateHoldingTypeUI(title_cnc);
                getHoldingDetails(selectedHoldingType);
                break;

            case R.id.title_com:
                selectedHoldingType = "COM";
                updateHoldingTypeUI(title_com);
                getHoldingDetails(selectedHoldingType);
                break;

            case R.id.title_mtf:
                selectedHoldingType = "MTF";
                updateHoldingTypeUI(title_mtf);
                getHoldingDetails(selectedHoldingType);
                break;

        }
        if (isVisibleToUser) {
            sendBroadCastToService(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops later clicks from signalling the service.
        isVisibleToUser = false;
        try {
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    //check internet connection
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    //holdingportfolio method for check internet connection then showing snackbar if there is no connections
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    //snackbar method
    private void showSnack(boolean isConnected) {
        try {
            if (holdingItemlist.isEmpty()) {
                // Set Empty state Layout
                enableEmptyState(true);
            } else {
                // Unset Empty state Layout
                enableEmptyState(false);
            }
            View sbView;
            String message;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            // The branch is chosen by comparing message text with the no_internet resource, not by
            // isConnected directly.
            if (message.equalsIgnoreCase(this.getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;

                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));

                snackbar
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When offline again, this rebuilds and re-shows the offline
                                // snackbar. When online, the click only dismisses it.
                                if (!NetworkChangeReceiver.isConnected()) {
                                    checkConnection();
                                }
                            }
                        });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {

                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message,
                                Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));

            }

            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-registers the receiver on every resume, but tells the service only when this tab is the
     * visible one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser)
            sendBroadCastToService(true);
        reciverMethod();
    }

    /**
     * Always tells the service the tab is hidden and drops the receiver. Both exceptions are
     * ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            sendBroadCastToService(false);
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    //socket broadcast reciever for live streaming value for ltp, int
    private class UpdatedSocketBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Boolean updatedStatus = intent.getBooleanExtra("EXTRA_UPDATE", false);
            String amt = intent.getStringExtra("EXTRA_UPDATE1");
            String instId = intent.getStringExtra("EXTRA_UPDATE3");
            int pos = -1;
            if (updatedStatus) {
                for (HoldingItem item : holdingItemlist) {
                    if (item.getinstrument_token() != null && item.getinstrument_token().equalsIgnoreCase(instId))
                        pos = holdingItemlist.indexOf(item);
                }
                if (pos >= 0) {
                    mtmOrPnlMethod(pos, amt);

                }
                HoldingPortfolioFragment.updateUI updateUI = new HoldingPortfolioFragment.updateUI();
                updateUI.execute();
            }
        }
    }

    //holdingportfolio bottom total calculation
    @SuppressLint("StaticFieldLeak")
    private class updateUI extends AsyncTask<Void, Void, Double[]> {

        @Override
        protected Double[] doInBackground(Void... voids) {
            Double inv = 0.0, pnl = 0.0;
            long qty, qty_used, qty_t1;
            try {
                for (HoldingItem item : holdingItemlist) {
                    qty_t1 = Long.parseLong(item.gett1_quantity());
                    qty = Long.parseLong(item.getquantity());
                    qty_used = Long.parseLong(item.getUsed_quantity());
                    qty = qty_t1 + qty - qty_used;
                    switch (spin.getSelectedItemPosition()) {
                        case 0:
                            if (item.getbuy_avg_mtm() != 0) {
                                inv += qty * item.getbuy_avg_mtm();
                            }
                            break;
                        case 1:
                            if (item.getbuy_avg() != 0) {
                                inv += qty * item.getbuy_avg();
                            }
                            break;
                    }
                    pnl += item.getpandl();
                }

            } catch (Exception ignored) {
            }

            return new Double[]{inv, pnl, inv + pnl};
        }

        @Override
        protected void onPostExecute(Double[] values) {
            super.onPostExecute(values);
            // The P&L is rounded, parsed back and cast to long, so its fractional part is dropped
            // before Utils.format.
            tv_investment.setText("₹ " + Utils.roundPercentage(values[0]));
            tv_pnl.setText("₹ " + Utils.format((long) Double.parseDouble(Utils.roundPercentage(values[1]))));
            tv_value.setText("₹ " + Utils.roundPercentage(values[2]));
        }
    }
}
