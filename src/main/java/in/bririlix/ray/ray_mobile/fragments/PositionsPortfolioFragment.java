/*
 * Shows the user's trading positions in two tabs, "daywise" and "netwise", and keeps each row's
 * profit/loss or MTM figure and the header totals current as live prices arrive. A tab click or a
 * refresh trigger calls getPositionsDetails, which fetches the positions for the static category.
 * The JSON response is parsed into one of two static lists, and profitAndLossOrMtmMethod feeds
 * each row's amounts into pandlMCXMethod, which writes the result back into the row and notifies
 * the adapter. The updateUI task then sums the rows into the investment, P&L and value header.
 * Price and trade broadcasts reach two inner receivers that reuse the same path; the receivers are
 * registered in reciverMethod and unregistered on pause, stop and logout. The socket service is
 * told when the screen is visible through sendBroadCastToService.
 */
package in.bririlix.ray.ray_mobile.fragments;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.PositionsPortfolioAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.PositionItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.utils.EndLessScrollView;
import in.bririlix.ray.ray_mobile.utils.EndlessScrollListener;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click handler for the tabs and value header, its own end-of-scroll listener, its
 * own connectivity listener and its own spinner listener, so all of these callbacks share the
 * fragment's static lists and the category field.
 */
public class PositionsPortfolioFragment extends Fragment implements View.OnClickListener, EndlessScrollListener, NetworkChangeReceiver.NetworkChangeReceiverListener, AdapterView.OnItemSelectedListener {

    /**
     * Serves two purposes: it is sent as the "type" extra when the socket service is started, and
     * as the action of the visibility broadcast in sendBroadCastToService.
     */
    public static final String ACTION_MyUpdate1 = "in.bririlix.ray.ray_mobile.adapter.PositionsPortfolioFragment.UPDATE1";
    /**
     * Outgoing, this extra carries the visibility flag to the service. Incoming, both receivers
     * read it as an "apply this update" flag that defaults to false when absent.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    /**
     * Static list for the daywise tab, so every instance of the fragment shares it. It is cleared
     * and refilled in place, which keeps any adapter already built on it pointing at current data.
     */
    public static final List<PositionItem> positionItemlist = new ArrayList<>();
    /**
     * Static list for the netwise tab; it follows the same clear-and-refill rule as the daywise
     * list.
     */
    public static final List<PositionItem> positionItemlistNetwise = new ArrayList<>();
    /**
     * Holds "daywise" or "netwise". It picks the endpoint argument, the list that is parsed and
     * updated, and the totals loop. onCreateView switches it to "netwise" through performClick,
     * whatever its starting value.
     */
    public static String category = "daywise";
    /**
     * Created in onCreateView. If setUserVisibleHint posts through it before that, the resulting
     * NullPointerException ends in that method's catch, and nothing is fetched.
     */
    public Handler handler;
    /**
     * Holds the last snackbar built by showSnack. It is null until the first one is built, which
     * is why dismissSnackBar wraps dismiss in a try.
     */
    public Snackbar snackbar;
    /**
     * Position 0 is "MTM" and position 1 is "P & L". profitAndLossOrMtmMethod uses the position to
     * choose between the _mtm amount fields and the plain ones.
     */
    public Spinner spin;
    private final String TAG = PositionsPortfolioFragment.class.getSimpleName();
    private SharedPreferences prefs1 = null;
    private RecyclerView recyclerView = null;
    private PositionsPortfolioAdapter postionsAdapter = null;
    private UpdatedSocketBroadcastReciver updatedSocketBroadcastReciver = null;
    private TradeUpdateBroadcastReciver tradeUpdateBroadcastReciver = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout filler = null;
    private TextView tv_netwise = null;
    private TextView tv_daywise = null;
    private TextView title_investment = null;
    private TextView title_value = null;
    private TextView title_pnl = null;
    private TextView tv_investment = null;
    private TextView tv_value = null;
    private TextView tv_pnl = null;
    private View view1;
    private View view2 = null;
    private LinearLayout mtm_layout = null;
    private RelativeLayout layout_value = null;
    public Boolean isShowing;
    /**
     * Both flags start false. isShowing is set to true on the first visible hint and no code here
     * sets it back, so after that onResume always reloads.
     */
    public Boolean isVisibleToUser = isShowing = false;
    /**
     * Spinner labels. Their order must match the index checks in profitAndLossOrMtmMethod and
     * onItemSelected, and their text must match the label comparison in updateUI.
     */
    String[] valueTypeArray;

    public PositionsPortfolioFragment() {

        valueTypeArray = new String[]{"MTM", "P & L"};
    }

    /**
     * Runs when the pager shows or hides this page. When it becomes visible, it latches isShowing
     * and, if online, schedules a reload, a visibility broadcast and receiver registration; if
     * offline, it shows the offline snackbar. When hidden, it only tells the service that the page
     * is not visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);

        try {
            if (isVisibleToUser) {
                isShowing = true;
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    // The three steps run one second later on the main thread. reciverMethod
                    // unregisters first, so running it again after onResume does not register the
                    // receivers twice.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPositionsDetails();
                            sendBroadCastToService(true);
                            reciverMethod();
                        }
                    }, 1000);

                } else {
                    checkConnection();
                }
            } else {
                // Sends false so the socket service learns the positions page is off screen. The
                // receivers stay registered until onPause or onStop.
                sendBroadCastToService(false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds the view and wires the listeners. It then opens the netwise tab through performClick,
     * restores the saved MTM/P&L choice or hides the spinner, and sets up pull-to-refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_positions_portfolio, container, false);
        // Default preferences hold the fallback auth token, the "backoffice_enabled" switch and
        // the saved MTM/P&L choice. All of them are wiped on a 401 response.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs1.edit();
        // Registers the fragment with the application so connectivity changes arrive in
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
        mtm_layout = view.findViewById(R.id.mtm_layout);
        layout_value = view.findViewById(R.id.layout_value);
        tv_daywise = view.findViewById(R.id.tv_daywise);
        tv_netwise = view.findViewById(R.id.tv_netwise);
        title_investment = view.findViewById(R.id.title_investment);
        title_pnl = view.findViewById(R.id.title_pnl);
        title_value = view.findViewById(R.id.title_value);
        tv_investment = view.findViewById(R.id.tv_investment);
        tv_value = view.findViewById(R.id.tv_value);
        tv_pnl = view.findViewById(R.id.tv_pnl);
        view1 = view.findViewById(R.id.view);
        view2 = view.findViewById(R.id.view2);
        spin = view.findViewById(R.id.spinner);
        // The listener is attached before the adapter and the selection are set, so the initial
        // selection also goes through onItemSelected. That call stores the choice and recomputes
        // the rows.
        spin.setOnItemSelectedListener(this);
        ArrayAdapter aa = new ArrayAdapter(getActivity(), R.layout.spinner_default_item, valueTypeArray);
        aa.setDropDownViewResource(R.layout.spinner_item);
        spin.setAdapter(aa);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The recycler sits inside the EndLessScrollView. Scrolling is reported through
        // onScrollChanged on this fragment, not by the recycler itself.
        recyclerView.setNestedScrollingEnabled(false);
        EndLessScrollView scrollView = view.findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(this);


        // Must run before anything calls enableEmptyState, because that method dereferences the
        // filler found here.
        emptyStateInit(view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // Starts bound to the daywise list. The performClick a few steps below replaces this
        // adapter with one over the netwise list.
        postionsAdapter = new PositionsPortfolioAdapter(positionItemlist, getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(postionsAdapter);
        // The handler is created here, after which setUserVisibleHint can post its delayed reload.
        handler = new Handler();
        tv_daywise.setOnClickListener(this);
        tv_netwise.setOnClickListener(this);
        layout_value.setOnClickListener(this);
        // Triggers onClick, then categorywiseUpdateView with "netwise": this sets category, styles
        // the tabs, rebinds the adapter and enqueues a fetch. The response callback arrives later
        // on the main thread, after the spinner selection below has been applied.
        tv_netwise.performClick();
        String key = "mtmOrPnlValueTypeForPositions";
        // "backoffice_enabled" defaults to true. A stored "PNL" (any case) selects position 1; any
        // other value, including a missing key read as "", selects MTM.
        if (prefs1.getBoolean("backoffice_enabled", true)) {
            if (prefs1.getString(key, "").equalsIgnoreCase("PNL")) {
                spin.setSelection(1);
            } else {
                spin.setSelection(0);
            }

        } else {
            // Without back office, the header is fixed to an "MTM" title, the spinner is hidden
            // and the value area no longer opens it. The spinner stays at position 0, so the rows
            // use the _mtm fields.
            title_pnl.setVisibility(View.VISIBLE);
            spin.setVisibility(View.GONE);
            layout_value.setClickable(false);
            title_pnl.setText("MTM");
        }
        appFont();
        // Pull-to-refresh reloads when online and shows the offline snackbar otherwise. The
        // setRefreshing(false) call runs as soon as the request is enqueued, before the response
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getPositionsDetails();
                } else {
                    checkConnection();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;

    }

    /**
     * Fires on every scroll. diff is the distance left between the bottom of the last child and
     * the bottom of the visible window. With a child bottom of 2000, a height of 800 and a scrollY
     * of 1200, diff is 0, and the adapter is rebuilt over the current tab's list if it reports
     * fewer items than the list holds.
     */
    @Override
    public void onScrollChanged(EndLessScrollView v, int l, int t, int oldl, int oldt) {

        // The last child of the scroll view is the one whose bottom marks the end of the content.
        View view = v.getChildAt(v
                .getChildCount() - 1);

        int diff = (view.getBottom() - (v
                .getHeight() + v.getScrollY()));

        if (diff == 0) {

            if (category.equalsIgnoreCase("netwise")) {
                if (postionsAdapter.getItemCount() < positionItemlistNetwise.size()) {
                    postionsAdapter = new PositionsPortfolioAdapter(positionItemlistNetwise, getActivity());
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setAdapter(postionsAdapter);
                    postionsAdapter.notifyDataSetChanged();
                }
            }
            if (category.equalsIgnoreCase("daywise")) {
                if (postionsAdapter.getItemCount() < positionItemlist.size()) {
                    postionsAdapter = new PositionsPortfolioAdapter(positionItemlist, getActivity());
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setAdapter(postionsAdapter);
                    postionsAdapter.notifyDataSetChanged();

                }
            }
        }
    }


    /**
     * Called on the initial selection and on each user pick. It paints the selected label white,
     * stores the choice synchronously with commit, and recomputes every row of the current tab
     * from the row's stored last price. If the view is null or not a TextView, the cast throws and
     * the recoloring is skipped.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            ((TextView) view).setTextColor(Color.WHITE);
        } catch (Exception ignored) {

        }

        SharedPreferences.Editor editor = prefs1.edit();
        if (spin.getSelectedItemPosition() == 0) {
            editor.putString("mtmOrPnlValueTypeForPositions", "MTM");
        } else {
            editor.putString("mtmOrPnlValueTypeForPositions", "PNL");
        }
        editor.commit();

        switch (category) {
            case "daywise":

                for (int x = 0; x < positionItemlist.size(); x++) {
                    // Each row is recomputed from its own stored ltp. pandlMCXMethod then writes
                    // the price back as a parsed double string and restamps the row's type label
                    // from the spinner.
                    profitAndLossOrMtmMethod(x, category, positionItemlist.get(x).getLtp());
                }
                break;
            case "netwise":
                for (int x = 0; x < positionItemlistNetwise.size(); x++) {
                    profitAndLossOrMtmMethod(x, category, positionItemlistNetwise.get(x).getLtp());
                }
                break;
        }

    }

    /**
     * Gives the three header titles the title font and the three header values the bold font.
     */
    private void appFont() {
        Utils.appfontTitle(title_investment, getActivity());
        Utils.appfontTitle(title_pnl, getActivity());
        Utils.appfontTitle(title_value, getActivity());
        Utils.appfontBold(tv_value, getActivity());
        Utils.appfontBold(tv_pnl, getActivity());
        Utils.appfontBold(tv_investment, getActivity());
    }


    /**
     * Tells the service the page is hidden and unregisters both receivers. If a receiver is not
     * registered, Android throws, and the catch swallows the exception.
     */
    public void onPause() {
        super.onPause();

        try {
            sendBroadCastToService(false);
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
            getActivity().unregisterReceiver(tradeUpdateBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers the receivers on every resume. It reloads only once the page has been shown at
     * least once, because isShowing is false until the first visible hint.
     */
    public void onResume() {
        super.onResume();
        reciverMethod();
        try {
            if (isShowing) {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getPositionsDetails();
                } else {
                    checkConnection();
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Starts the socket service, with the action as "type" and the flag as the extra, only when
     * the service's static flag says it is not running. It then always broadcasts the flag on
     * ACTION_MyUpdate1 with the default category, so a freshly started service receives the flag
     * both ways.
     */
    public void sendBroadCastToService(Boolean isVisibleToUser) {
        if (!HydraSocketService.isHydraSocketRunning) {
            Intent intent = new Intent(getActivity(), HydraSocketService.class);
            intent.putExtra("type", ACTION_MyUpdate1);
            intent.putExtra(EXTRA_KEY_UPDATE, isVisibleToUser);
            getActivity().startService(intent);
        }
        try {
            Intent intent1 = new Intent();
            intent1.setAction(ACTION_MyUpdate1);
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            intent1.putExtra(EXTRA_KEY_UPDATE, isVisibleToUser);
            getActivity().sendBroadcast(intent1);

        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the empty-state container and loads the calendar drawable into its image through
     * Picasso.
     */
    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity())
                .load(R.drawable.ic_today_black_48dp)
                .into(emptyImage);
    }

    /**
     * Exactly one of the filler and the list is visible after each call; passing true shows the
     * filler.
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

    /**
     * Public refresh entry point with the same rule as the other triggers: when online, clear the
     * snackbar and refetch; when offline, show the offline snackbar.
     */
    public void updateView() {
        try {
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                getPositionsDetails();
            } else {
                checkConnection();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The tab views switch category and list. The value header opens the spinner dropdown, but
     * only while layout_value is clickable, which onCreateView turns off when back office is
     * disabled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_daywise) {
            categorywiseUpdateView(positionItemlist, "daywise");
        } else if (id == R.id.tv_netwise) {
            categorywiseUpdateView(positionItemlistNetwise, "netwise");
        } else if (id == R.id.layout_value) {
            spin.performClick();
        }
    }

    /**
     * Reads the "theme" key from a separate "theme" preferences file. Only "dark" and "light"
     * change any colors; a missing key reads as "" and leaves everything as inflated. In both
     * themes the tab named by s gets the highlight colors and the other tab gets the muted ones.
     */
    private void UIchanges(String s) {
        String theme = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "");
        switch (theme) {
            case "dark":
                mtm_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                tv_investment.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                view1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                switch (s) {
                    case "daywise":
                        tv_daywise.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        tv_daywise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                        tv_netwise.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                        tv_netwise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_snow));
                        break;
                    case "netwise":
                        tv_netwise.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        tv_netwise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                        tv_daywise.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                        tv_daywise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_snow));
                        break;

                }

                break;
            case "light":
                mtm_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_snow));
                view2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_snow));
                switch (s) {
                    case "daywise":
                        tv_daywise.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                        tv_daywise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        tv_netwise.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                        tv_netwise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_snow));


                        break;
                    case "netwise":
                        tv_netwise.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
                        tv_netwise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        tv_daywise.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                        tv_daywise.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_snow));


                        break;


                }
        }
    }

    /**
     * Sets the static category first, because getPositionsDetails reads it both for the request
     * and for choosing the parser. It then rebinds a new adapter over the chosen list, so the rows
     * already held for that tab appear before the reload completes.
     */
    private void categorywiseUpdateView(List<PositionItem> itemItemlist, String s) {
        category = s;
        UIchanges(s);

        postionsAdapter = new PositionsPortfolioAdapter(itemItemlist, getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(postionsAdapter);

        if (NetworkChangeReceiver.isConnected()) {
            getPositionsDetails();
        } else {
            checkConnection();
        }
    }

    /**
     * Sends an asynchronous request for the current category and handles the response. On 200 the
     * JSON is parsed into a list and totals are recomputed; on 401 the user is logged out; any
     * other code shows a generic toast. Any exception while building the call is swallowed, and
     * then no request is sent.
     */
    private void getPositionsDetails() {
        try {

            ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            Call<JsonNode> positionDetailsCall;
            // The token comes from WatchListFragment's preferences unless that lookup returns
            // null, in which case this fragment's prefs1 supplies it. If WatchListFragment.prefs1
            // itself is null, the outer catch ends the method.
            if (WatchListFragment.prefs1.getString("auth_token", "") == null) {
                positionDetailsCall = apiInterface.getPositionDetails(category, "application/json", prefs1.getString("auth_token", ""));

            } else {
                positionDetailsCall = apiInterface.getPositionDetails(category, "application/json", WatchListFragment.prefs1.getString("auth_token", ""));
            }
            try {
                // Shows the refresh indicator. It is turned off again in both callbacks.
                swipeRefreshLayout.setRefreshing(true);
            } catch (NullPointerException ignored) {

            }
            positionDetailsCall.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                    Log.e(TAG, response + "");
                    // Success requires HTTP 200, a "status" of "success" and an empty "message";
                    // only then is data.positions read. A non-empty message shows the empty state.
                    // A missing or other status leaves the screen unchanged apart from the
                    // indicator.
                    if (response.code() == 200) {
                        try {
                            // The Jackson tree is turned back into text and re-parsed with
                            // org.json, so every field below is read through JSONObject getters
                            // that throw on missing keys.
                            JSONObject jsonObject = new JSONObject(response.body().toString());

                            if (jsonObject.has("status")) {
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    if (jsonObject.getString("message").equalsIgnoreCase("")) {

                                        JSONObject positionsObject = jsonObject.getJSONObject("data");
                                        JSONArray jsonArray = positionsObject.getJSONArray("positions");
                                        Log.e(TAG, String.valueOf(jsonArray.length()));
                                        // The list is made visible whenever this branch runs,
                                        // including when the positions array has no entries.
                                        enableEmptyState(false);

                                        // category is read when the response arrives, not when the
                                        // request was made, so the tab selected at that moment
                                        // decides which list is filled.
                                        if (category.equalsIgnoreCase("netwise")) {
                                            JsonPositionsDeSerializationNetWise(jsonArray);

                                        } else {
                                            JsonPositionsDeSerialization(jsonArray);
                                        }
                                        // After parsing, the service is told the page is visible
                                        // and a totals task is started for the header.
                                        sendBroadCastToService(true);
                                        new updateUI().execute();
                                    } else {
                                        enableEmptyState(true);
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            Log.e(TAG, String.valueOf(ex));
                        }


                    } else if (response.code() == 401) {
                        try {
                            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
                            getActivity().unregisterReceiver(tradeUpdateBroadcastReciver);
                        } catch (Exception ignored) {
                        }
                        try {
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
                        } catch (Exception ignored) {
                        }
                    } else {

                        try {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {

                        }
                    }
                    // Turns the indicator off for every status code, once the branch above has
                    // run.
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
     * Clears the visibility flag and unregisters the receivers again. After onPause has already
     * unregistered them, these calls throw, and the exceptions are swallowed.
     */
    public void onStop() {
        super.onStop();

        isVisibleToUser = false;
        try {
            getActivity().unregisterReceiver(tradeUpdateBroadcastReciver);
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the daywise list from the response array. Each entry is handled in its own try, so
     * an entry with a missing key or a non-numeric number is dropped without a log and the loop
     * continues. After the loop, one full adapter refresh and one visibility broadcast follow.
     */
    private void JsonPositionsDeSerialization(JSONArray jsonArray) {

        positionItemlist.clear();

        for (int k = 0; k < jsonArray.length(); k++) {

            try {
                JSONObject object = jsonArray.getJSONObject(k);
                PositionItem positionItem = new PositionItem();


                positionItem.setUnrealised_pnl(object.getString("unrealised_pnl"));
                positionItem.setTrading_symbol(object.getString("trading_symbol"));
                positionItem.setStrike_price(object.getString("strike_price"));
                positionItem.setSell_quantity(object.getString("sell_quantity"));
                positionItem.setTotal_sell_quantity(object.getString("total_sell_quantity"));
                positionItem.setRealised_pnl(object.getString("realised_pnl"));
                positionItem.setProduct(object.getString("product"));
                positionItem.setNet_quantity(object.getString("net_quantity"));
                positionItem.setM2m(object.getString("m2m"));
                positionItem.setLtp(object.getString("ltp"));
                positionItem.setInstrument_token(object.getString("instrument_token"));
                positionItem.setExchange(object.getString("exchange"));
                positionItem.setBuy_quantity(object.getString("total_buy_quantity"));
                positionItem.setTotal_buy_quantity(object.getString("total_buy_quantity"));
                positionItem.setBep(object.getString("bep"));
                // Color flag reset to 0; profitAndLossOrMtmMethod sets the real value from the
                // computed P&L.
                positionItem.setisColor(0);
                positionItem.setEnabled(object.getBoolean("enabled"));
                // Parsed as a number because updateUI multiplies it by the net quantity for the
                // investment total. A non-numeric value throws and drops the entry.
                positionItem.setbuy_avg(Double.parseDouble(object.getString("average_buy_price")));
                positionItem.setMultiplier(object.getLong("multiplier"));
                positionItem.setAverage_sell_price(object.getString("average_sell_price"));
                positionItem.setAverage_buy_price(object.getString("average_buy_price"));
                positionItem.setBuy_amount(object.getString("buy_amount"));
                positionItem.setNet_amount(object.getString("net_amount"));
                positionItem.setSell_amount(object.getString("sell_amount"));
                positionItem.setClose_price(object.getString("close_price"));
                // Stamps the row with the current spinner label, "MTM" or "P & L".
                positionItem.setType(spin.getSelectedItem().toString());
                positionItem.setAverage_sell_price_mtm(object.getString("average_sell_price_mtm"));
                positionItem.setAverage_buy_price_mtm(object.getString("average_buy_price_mtm"));
                positionItem.setBuy_amount_mtm(object.getString("buy_amount_mtm"));
                positionItem.setNet_amount_mtm(object.getString("net_amount_mtm"));
                positionItem.setSell_amount_mtm(object.getString("sell_amount_mtm"));
                positionItem.setClose_price_mtm(object.getString("close_price_mtm"));

                // The item must be in the list before the computation, because pandlMCXMethod
                // writes its results back by index into the static list.
                positionItemlist.add(positionItem);
                profitAndLossOrMtmMethod(k, category, String.valueOf(object.getDouble("ltp")));
            } catch (Exception exception) {
            }

        }
        // The caller sends the same visibility broadcast again after this method returns.
        postionsAdapter.notifyDataSetChanged();
        sendBroadCastToService(true);
    }


    /**
     * Maps a row to the arguments of pandlMCXMethod. Spinner position 0 takes the buy, sell and
     * net amounts and the averages from the _mtm fields; position 1 takes the plain fields. The
     * quantities, multiplier and exchange are the same in both modes. Any other category or
     * position does nothing, and a null or non-numeric field throws to the caller.
     */
    private void profitAndLossOrMtmMethod(int position, String category, String ltp) {

        switch (category) {
            case "daywise":
                switch (spin.getSelectedItemPosition()) {
                    case 0:
                        // The argument order is buy amount, sell amount, net amount, average buy,
                        // average sell, total buy qty, net qty, total sell qty, multiplier, ltp,
                        // exchange, index. In P&L mode the parameters with "mtm" in their names
                        // receive the plain values.
                        pandlMCXMethod(true, Double.parseDouble(positionItemlist.get(position).getBuy_amount_mtm())
                                , Double.parseDouble(positionItemlist.get(position).getSell_amount_mtm())
                                , Double.parseDouble(positionItemlist.get(position).getNet_amount_mtm())
                                , Double.parseDouble(positionItemlist.get(position).getAverage_buy_price_mtm())
                                , Double.parseDouble(positionItemlist.get(position).getAverage_sell_price_mtm())
                                , Double.parseDouble(positionItemlist.get(position).getTotal_buy_quantity())
                                , Double.parseDouble(positionItemlist.get(position).getNet_quantity())
                                , Double.parseDouble(positionItemlist.get(position).getTotal_sell_quantity())
                                , positionItemlist.get(position).getMultiplier()
                                , Double.parseDouble(ltp)
                                , positionItemlist.get(position).getExchange(), position);

                        break;
                    case 1:

                        pandlMCXMethod(true, Double.parseDouble(positionItemlist.get(position).getBuy_amount())
                                , Double.parseDouble(positionItemlist.get(position).getSell_amount())
                                , Double.parseDouble(positionItemlist.get(position).getNet_amount())
                                , Double.parseDouble(positionItemlist.get(position).getAverage_buy_price())
                                , Double.parseDouble(positionItemlist.get(position).getAverage_sell_price())
                                , Double.parseDouble(positionItemlist.get(position).getTotal_buy_quantity())
                                , Double.parseDouble(positionItemlist.get(position).getNet_quantity())
                                , Double.parseDouble(positionItemlist.get(position).getTotal_sell_quantity())
                                , positionItemlist.get(position).getMultiplier()
                                , Double.parseDouble(ltp)
                                , positionItemlist.get(position).getExchange(), position);

                        break;
                }
                break;
            case "netwise":
                switch (spin.getSelectedItemPosition()) {
                    case 0:
                        pandlMCXMethod(true, Double.parseDouble(positionItemlistNetwise.get(position).getBuy_amount_mtm())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getSell_amount_mtm())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getNet_amount_mtm())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getAverage_buy_price_mtm())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getAverage_sell_price_mtm())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getTotal_buy_quantity())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getNet_quantity())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getTotal_sell_quantity())
                                , positionItemlistNetwise.get(position).getMultiplier()
                                , Double.parseDouble(ltp)
                                , positionItemlistNetwise.get(position).getExchange(), position);

                        break;
                    case 1:
                        pandlMCXMethod(true, Double.parseDouble(positionItemlistNetwise.get(position).getBuy_amount())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getSell_amount())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getNet_amount())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getAverage_buy_price())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getAverage_sell_price())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getTotal_buy_quantity())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getNet_quantity())
                                , Double.parseDouble(positionItemlistNetwise.get(position).getTotal_sell_quantity())
                                , positionItemlistNetwise.get(position).getMultiplier()
                                , Double.parseDouble(ltp)
                                , positionItemlistNetwise.get(position).getExchange(), position);

                        break;


                }
                break;

        }
    }

    /**
     * Rebuilds the netwise list in the same way as the daywise parser, but also reads the
     * carry-forward quantities and logs each dropped entry. The sell quantity here comes from
     * total_sell_quantity.
     */
    private void JsonPositionsDeSerializationNetWise(JSONArray jsonArray) {

        positionItemlistNetwise.clear();

        for (int k = 0; k < jsonArray.length(); k++) {

            try {
                JSONObject object = jsonArray.getJSONObject(k);
                PositionItem positionItem = new PositionItem();

                positionItem.setCf_sell_quantity(object.getString("cf_sell_quantity"));
                positionItem.setCf_buy_quantity(object.getString("cf_buy_quantity"));
                positionItem.setUnrealised_pnl(object.getString("unrealised_pnl"));
                positionItem.setTrading_symbol(object.getString("trading_symbol"));
                positionItem.setStrike_price(object.getString("strike_price"));
                positionItem.setSell_quantity(object.getString("total_sell_quantity"));

                positionItem.setRealised_pnl(object.getString("realised_pnl"));
                positionItem.setProduct(object.getString("product"));
                positionItem.setNet_quantity(object.getString("net_quantity"));
                positionItem.setM2m(object.getString("m2m"));
                positionItem.setLtp(object.getString("ltp"));
                positionItem.setInstrument_token(object.getString("instrument_token"));
                positionItem.setExchange(object.getString("exchange"));
                positionItem.setBuy_quantity(object.getString("total_buy_quantity"));
                positionItem.setTotal_buy_quantity(object.getString("total_buy_quantity"));
                positionItem.setTotal_sell_quantity(object.getString("total_sell_quantity"));
                // Overwrites the ltp string set just above with its parsed double form, so
                // "101.50" is stored as "101.5".
                positionItem.setLtp(String.valueOf(object.getDouble("ltp")));
                positionItem.setBep(object.getString("bep"));
                positionItem.setEnabled(object.getBoolean("enabled"));
                positionItem.setisColor(0);
                positionItem.setbuy_avg(Double.parseDouble(object.getString("average_buy_price")));
                positionItem.setMultiplier(object.getLong("multiplier"));
                positionItem.setAverage_sell_price(object.getString("average_sell_price"));
                positionItem.setAverage_buy_price(object.getString("average_buy_price"));
                positionItem.setBuy_amount(object.getString("buy_amount"));
                positionItem.setNet_amount(object.getString("net_amount"));
                positionItem.setSell_amount(object.getString("sell_amount"));
                positionItem.setClose_price(object.getString("close_price"));
                positionItem.setType(spin.getSelectedItem().toString());
                positionItem.setAverage_sell_price_mtm(object.getString("average_sell_price_mtm"));
                positionItem.setAverage_buy_price_mtm(object.getString("average_buy_price_mtm"));
                positionItem.setBuy_amount_mtm(object.getString("buy_amount_mtm"));
                positionItem.setNet_amount_mtm(object.getString("net_amount_mtm"));
                positionItem.setSell_amount_mtm(object.getString("sell_amount_mtm"));
                positionItem.setClose_price_mtm(object.getString("close_price_mtm"));

                positionItemlistNetwise.add(positionItem);
                profitAndLossOrMtmMethod(k, category, String.valueOf(object.getDouble("ltp")));
            } catch (Exception exception) {
                Log.e(TAG, "" + exception);
            }

        }
        postionsAdapter.notifyDataSetChanged();

        sendBroadCastToService(true);
    }

    /**
     * Computes a row's P&L and its percentage change, then stores them in the row of the list
     * chosen by the static category and refreshes that row and the header totals. When the result
     * is NaN (for example 0/0 in the MCX factor), the row is left untouched but the notify and
     * totals task still run.
     */
    private void pandlMCXMethod(Boolean b, Double mtm_buy_value, Double mtm_sell_value, Double net_amount_mtm
            , Double avg_buy, Double mtm_sell_avg, Double total_buy_quantity, Double net, Double sell_quantity
            , long multiplier, Double ltp, String exchange, int position) {
        Double pandl, pchange;
        if (exchange.equalsIgnoreCase("MCX")) {
            // MCX scales the price move by traded amount over price times quantity of the opening side
            Double orderChargeMCX;
            // The factor is the traded amount divided by price times quantity, taken from the buy
            // side when the average buy price is positive and from the sell side otherwise. For
            // example, a buy amount of 50000 with an average of 50 and a quantity of 10 gives a
            // factor of 100.
            orderChargeMCX = avg_buy > 0 ? mtm_buy_value / (avg_buy * total_buy_quantity) : mtm_sell_value / (mtm_sell_avg * sell_quantity);
            // Continuing the example with net 10, ltp 52 and multiplier 1: 10*52*1*100 = 52000,
            // plus a net amount of -50000, gives a P&L of 2000, and the change is
            // -100*(2000/-50000) = 4 percent.
            pandl = ((net * ltp * multiplier) * orderChargeMCX) + net_amount_mtm;
            pchange = net != 0 ? -100 * (pandl / net_amount_mtm) : 0;
        } else {
            // For example, net 10, ltp 105, multiplier 1 and a net amount of -1000 give a P&L of
            // 1050 - 1000 = 50. A flat position (net 0) leaves just the net amount, and its change
            // is forced to 0.
            pandl = net * ltp * multiplier + net_amount_mtm;
            // The change divides by the absolute net amount, so the example above gives
            // 50/1000*100 = 5 percent.
            pchange = net != 0 ? ((net * ltp * multiplier + net_amount_mtm) / Math.abs(net_amount_mtm)) * 100 : 0;
        }

        try {
            // The local copy shadows the method-scope names and reads the static field. Every
            // caller also passes this same field to profitAndLossOrMtmMethod.
            String category = PositionsPortfolioFragment.category;
            if (category != null) {
                if (category.equalsIgnoreCase("netwise")) {
                    if (!Double.isNaN(pandl)) {
                        positionItemlistNetwise.get(position).setpandl(pandl);
                        positionItemlistNetwise.get(position).setpchange(pchange);
                        positionItemlistNetwise.get(position).setLtp(String.valueOf(ltp));
                        positionItemlistNetwise.get(position).setisColor(checkAndUpdatColor(pandl));
                        positionItemlistNetwise.get(position).setType(spin.getSelectedItem().toString());
                    }


                } else {
                    if (!Double.isNaN(pandl)) {
                        positionItemlist.get(position).setpandl(pandl);
                        positionItemlist.get(position).setpchange(pchange);
                        positionItemlist.get(position).setLtp(String.valueOf(ltp));
                        positionItemlist.get(position).setisColor(checkAndUpdatColor(pandl));
                        positionItemlist.get(position).setType(spin.getSelectedItem().toString());
                    }

                }

            } else {
                if (!Double.isNaN(pandl)) {
                    positionItemlist.get(position).setpandl(pandl);
                    positionItemlist.get(position).setpchange(pchange);
                    positionItemlist.get(position).setLtp(String.valueOf(ltp));
                    positionItemlist.get(position).setisColor(checkAndUpdatColor(pandl));
                    positionItemlist.get(position).setType(spin.getSelectedItem().toString());
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        try {
            // Refreshes only the changed row. If that throws, the whole list is refreshed instead.
            postionsAdapter.notifyItemChanged(position);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            postionsAdapter.notifyDataSetChanged();
        }
        // Starts a new totals task on every call. Parsing N rows therefore starts N tasks before
        // the response handler starts one more.
        new updateUI().execute();

    }


    /**
     * Returns 0 for a strictly positive P&L and 1 for zero or negative values; the adapter reads
     * this flag through isColor.
     */
    private static int checkAndUpdatColor(Double pandl) {

        return pandl > 0 ? 0 : 1;
    }


    /**
     * Unregisters both receivers before registering new ones, so repeated calls leave one
     * registration of each. The first unregister fails when nothing is registered yet, and the
     * catch swallows that.
     */
    private void reciverMethod() {

        try {
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
            getActivity().unregisterReceiver(tradeUpdateBroadcastReciver);
        } catch (Exception ignored) {
        }
        try {
            updatedSocketBroadcastReciver = new UpdatedSocketBroadcastReciver();
            // Price ticks from HydraSocketService arrive on this action with the default category.
            IntentFilter intentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            getActivity().registerReceiver(updatedSocketBroadcastReciver, intentFilter);

            tradeUpdateBroadcastReciver = new TradeUpdateBroadcastReciver();
            // Trade notifications arrive on this action and cause a full reload.
            IntentFilter intentFilter1 = new IntentFilter("in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.trades");
            intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().registerReceiver(tradeUpdateBroadcastReciver, intentFilter1);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reports every connectivity change through showSnack, which also resyncs the empty state.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Clears the global offline flag before dismissing, so a later "connected" showSnack stays
     * silent. A null snackbar throws there, and the exception is swallowed.
     */
    private void dismissSnackBar() {
        try {
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception ignored) {

        }

    }

    /**
     * First matches the empty state to the current tab's list. Then it builds a red, indefinite
     * snackbar with RETRY when offline, or a short green one when online. Only the offline path
     * sets Utils.isNotConnectedShown, and a snackbar is shown only while that flag is true, so the
     * online message appears only after an offline state that no dismissSnackBar has cleared.
     */
    private void showSnack(boolean isConnected) {

        try {
            String message;
            if (category.equalsIgnoreCase("netwise")) {
                if (positionItemlistNetwise.isEmpty()) {
                    enableEmptyState(true);
                } else {
                    enableEmptyState(false);
                }
            } else {
                if (positionItemlist.isEmpty()) {
                    enableEmptyState(true);
                } else {
                    enableEmptyState(false);
                }
            }
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }
            View sbView;
            // The branch is chosen by comparing the resolved text with the no_internet string, not
            // by testing isConnected directly.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                // RETRY checks again and, if still offline, builds and shows a new offline
                // snackbar. When online it does nothing beyond the snackbar's own dismissal and
                // does not reload.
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
            // Recolors the snackbar's text view white for both message types.
            TextView tv = sbView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The listener interface requires this method; an empty selection changes nothing.
     */
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Handles trade notifications. An EXTRA_UPDATE of true triggers a full reload when online, or
     * the offline snackbar; false or a missing extra is ignored.
     */
    private class TradeUpdateBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            Boolean booleanValue = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            if (booleanValue) {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getPositionsDetails();
                } else {
                    checkConnection();
                }
            }

        }
    }


    /**
     * Handles price ticks: EXTRA_UPDATE1 is the new last price and EXTRA_UPDATE3 the instrument
     * token. Every row in the current tab whose token matches, ignoring case, is recomputed with
     * that price, and then a totals task runs. Nothing happens unless EXTRA_UPDATE is true.
     */
    private class UpdatedSocketBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            Boolean booleanValue = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            String ltp1 = intent.getStringExtra("EXTRA_UPDATE1");
            String ltp2 = intent.getStringExtra("EXTRA_UPDATE2");
            String instrumentToken = intent.getStringExtra("EXTRA_UPDATE3");
            List<Integer> position;
            position = new ArrayList<>();
            if (booleanValue) {

                if (category != null) {
                    try {
                        if (category.equalsIgnoreCase("netwise")) {
                            for (PositionItem positionItem : positionItemlistNetwise) {
                                // Rows with a null token are skipped. indexOf maps each match back
                                // to the position that profitAndLossOrMtmMethod expects.
                                if (positionItem.getInstrument_token() != null && positionItem.getInstrument_token().equalsIgnoreCase(instrumentToken)){
                                    position.add(positionItemlistNetwise.indexOf(positionItem));
                                }
                            }
                            for (Integer index:position) {
                                // indexOf returns -1 when no element is found, and such indices
                                // are skipped.
                                if (index>=0) {
                                    // A null or non-numeric price makes Double.parseDouble throw,
                                    // and the outer catch then stops the remaining rows for this
                                    // tick.
                                    profitAndLossOrMtmMethod(index, category, ltp1);
                                }
                            }
                        } else {
                            for (PositionItem portfolioItem : positionItemlist) {
                                if (portfolioItem.getInstrument_token() != null) {
                                    if (portfolioItem.getInstrument_token().equalsIgnoreCase(instrumentToken)) {
                                        position.add(positionItemlist.indexOf(portfolioItem));

                                    }
                                }
                            }
                            for (Integer index:position) {
                                if (index>=0) {
                                    profitAndLossOrMtmMethod(index, category, ltp1);
                                }
                            }
                        }

                    } catch (Exception ignored) {
                    }
                }
                // Runs even when the recomputation threw, so the header reflects whatever rows
                // were updated.
                new updateUI().execute();
            }

        }
    }

    /**
     * Recomputes the three header figures off the main thread and writes them to the header views
     * on it.
     */
    private class updateUI extends AsyncTask<Void, Void, Double[]> {

        @Override
        protected Double[] doInBackground(Void... voids) {

            // The investment total sums net quantity times average buy price over rows with a
            // nonzero average. The P&L total sums the rows' computed P&L. The value total is their
            // sum. With rows (net 10, avg 100, pnl 50) and (net -5, avg 0, pnl -20), the totals
            // are 1000, 30 and 1030.
            Double tv_pnlValue_tmp = 0d, tv_investmentValue_tmp = 0d, tv_value_tmp;

            try {
                if (category.equalsIgnoreCase("netwise")) {
                    for (PositionItem portfolioItem : positionItemlistNetwise) {
                        // The net quantity must be a whole-number string. Something like "10.0"
                        // throws, and the catch keeps the totals accumulated before that row.
                        Long Net_qty = Long.parseLong(portfolioItem.getNet_quantity());
                        if (portfolioItem.getbuy_avg() != 0d) {
                            tv_investmentValue_tmp = tv_investmentValue_tmp + (Net_qty * portfolioItem.getbuy_avg());
                        }

                        // Java precedence reads this as (enabled and "P & L") or "MTM". In MTM
                        // mode every netwise row counts; in P&L mode only enabled rows do.
                        if (portfolioItem.getEnabled() && spin.getSelectedItem().toString().equalsIgnoreCase("P & L")
                                || spin.getSelectedItem().toString().equalsIgnoreCase("MTM")) {
                            tv_pnlValue_tmp = tv_pnlValue_tmp + portfolioItem.getpandl();
                        }
                    }
                } else {
                    for (PositionItem portfolioItem : positionItemlist) {
                        Long Net_qty = Long.parseLong(portfolioItem.getNet_quantity());
                        if (portfolioItem.getbuy_avg() != 0d) {
                            tv_investmentValue_tmp = tv_investmentValue_tmp + (Net_qty * portfolioItem.getbuy_avg());
                        }
                        // The daywise totals include every row, whatever its enabled flag.
                        tv_pnlValue_tmp = tv_pnlValue_tmp + portfolioItem.getpandl();
                    }

                }
            } catch (Exception ignored) {

            }


            tv_value_tmp = tv_investmentValue_tmp + tv_pnlValue_tmp;


            return new Double[]{tv_investmentValue_tmp, tv_pnlValue_tmp, tv_value_tmp};
        }

        /**
         * Shows each figure with a rupee sign. The P&L total is rounded, parsed back and cast to
         * long before Utils.format, so its fraction is cut toward zero: 30.75 becomes 30 and
         * -30.75 becomes -30.
         */
        protected void onPostExecute(Double[] result) {
            super.onPostExecute(result);
            tv_investment.setText("\u20B9 " + Utils.roundPercentage(result[0]));
            tv_pnl.setText("\u20B9 " + Utils.format((long) Double.parseDouble(Utils.roundPercentage(result[1]))));
            tv_value.setText("\u20B9 " + Utils.roundPercentage(result[2]));

            try {
                // Both branches apply the same white color, so the P&L text is white whether or
                // not the total is zero.
                if (result[1] != 0) {

                    tv_pnl.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                } else {
                    tv_pnl.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            } catch (Exception ignored) {

            }

        }
    }
}
