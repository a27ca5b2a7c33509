/*
 * Shows one of five instrument lists held in default preferences, keeps its rows and two index
 * headers updated from broadcast price ticks, and lets the user sort, change the layout, delete
 * rows and save the order on a server. marketWatch parses the "market_watch" JSON into mw1 to mw5,
 * the static mDataSet points at the list picked by mwIndex, and refresh binds that list to a new
 * RecyclerViewAdapter. Three receivers are registered only while the page is visible and resumed:
 * one switches lists, one adds instruments and one applies ticks. sendBroadCastToPush tells
 * HydraSocketService to add or drop subscriptions, starting the service first when its running
 * flag is false. prefs1 and editor are set in the view setup, and every later method reads them.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.swipe.util.Attributes;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.adapter.RecyclerViewAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.ContractItem;
import in.bririlix.ray.ray_mobile.model.InsertInstrumentItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.services.HydraSocketService;
import in.bririlix.ray.ray_mobile.services.SocketService;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentGridLayoutManager;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;
import in.bririlix.ray.ray_mobile.utils.draganddrophelper.ItemMoveCallback;
import in.bririlix.ray.ray_mobile.utils.draganddrophelper.StartDragListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the list page; it is also the connectivity listener (onNetworkConnectionChanged),
 * the click listener for the layout button and the four sort headers, and the StartDragListener
 * the adapter gets so a drag can be started through touchHelper.
 */
public class WatchListFragment extends BaseFragment implements NetworkChangeReceiver.NetworkChangeReceiverListener, View.OnClickListener, StartDragListener {

    private final String TAG = WatchListFragment.class.getSimpleName();
    private RecyclerView recyclerView = null;
    private RecyclerViewAdapter mAdapter = null;

    /**
     * Refers to one of mw1 to mw5 rather than holding its own items, so sorting, adding to or
     * removing from mDataSet changes that list in place; being static, it outlives a single
     * fragment instance.
     */
    public static ArrayList<ContractItem> mDataSet = new ArrayList<>();
    private MarketWatchBroadcastReceiver marketWatchBroadcastReceiver = null;
    private UpdatedSocketBroadcastReciver updatedSocketBroadcastReciver = null;
    private RefreshBroadcastReciver refreshBroadcastReciver = null;

    /**
     * Lists 0 to 4 match mwIndex 0 to 4; marketWatch clears and refills them in place so
     * mDataSet's reference stays valid.
     */
    private final ArrayList<ContractItem> mw1 = new ArrayList<>();
    private final ArrayList<ContractItem> mw2 = new ArrayList<>();
    private final ArrayList<ContractItem> mw3 = new ArrayList<>();
    private final ArrayList<ContractItem> mw4 = new ArrayList<>();
    private final ArrayList<ContractItem> mw5 = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout = null;


    /**
     * Replaced on every refresh; requestDrag uses whichever helper was created last.
     */
    ItemTouchHelper touchHelper;
    /**
     * Default preferences, set during view setup and again in onDestroy; besides "market_watch",
     * "auth_token" and "mwViewType", the code also looks up values with an item's exchange as the
     * key and sends the result as the exchange to the socket service.
     */
    public static SharedPreferences prefs1 = null;
    /**
     * Position from the latest deleteInstrument call; the delete response callback removes this
     * index from mDataSet.
     */
    private int poss = 0;
    /**
     * Shared editor used by the network callbacks to store the server's returned lists and, on a
     * 401, to clear all default preferences.
     */
    private static SharedPreferences.Editor editor = null;


    /**
     * LTP an item had before the current tick, compared with the new one to pick the row colour;
     * reset to "0.0" whenever the receivers are unregistered.
     */
    private String checkingLtp = "0.0";
    /**
     * Number of refreshLayout calls since the last reload, kept between 0 and 4.
     */
    private int count = 0;

    /**
     * Zero-based index of the shown list, taken from MarketWatchBroadcastReceiver intents;
     * requests name the list as "mw" + (mwIndex + 1), so index 0 becomes "mw1".
     */
    private static int mwIndex = 0;

    private TextView tv_index_one = null;
    private TextView tv_index_two = null;
    private TextView tv_nifty50_ltp = null;
    private TextView tv_sensex_ltp = null;
    private TextView tv_nifty50_pchange = null;
    private TextView tv_sensex_pchange = null;
    private ImageView iv_nifty50_arrow = null;
    private ImageView iv_list_grid_change_view = null;
    private ImageView iv_sensex_arrow = null;
    private LinearLayout index_layout = null;
    /**
     * Last shown values of the two index headers, kept as strings and parsed on each tick; "0.0"
     * and "00" both parse to 0.0, so the first tick above zero with a nonzero change shows as a
     * rise.
     */
    private String strNifty = "0.0";
    private String strSensex = "00";

    private LinearLayout filler = null;
    /**
     * Set at the end of view setup so the whole setup block runs once per fragment instance.
     */
    private boolean isVisible = false;

    /**
     * ACTION_MyUpdate is used only by sendBroadCast; the instrument action and the three public
     * extra keys carry the add flag, token and exchange to the socket service, while incoming tick
     * intents reuse the same key strings for other values.
     */
    private final static String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.adapter.UPDATE";
    public final static String ACTION_UPDATE_THE_INSTRUMENT = "in.bririlix.ray.ray_mobile.adapter.UPDATE.INSTRUMENT";
    public final static String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public final static String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    public final static String EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2";

    private final static String EXTRA_KEY_UPDATE4 = "EXTRA_UPDATE4";

    /**
     * Last value passed to setUserVisibleHint; onResume and the tick receiver check it before
     * registering or redrawing.
     */
    public Boolean isVisibleToUser = false;
    private Snackbar snackbar;
    /**
     * Each sort flag records the direction of the last click on its header so the next click
     * reverses it; isSortingUsed marks that mDataSet was reordered and not yet saved.
     */
    private Boolean isAlphabetSortClicked = false;
    private Boolean isLTPSortClicked = false;
    private Boolean isPercentageSortClicked = false;
    private Boolean isExchangeSortClicked = false;
    public Boolean isSortingUsed = false;

    /**
     * 0 is a list, 1 a two-column grid and 2 a three-column grid; the value is also stored under
     * "mwViewType".
     */
    private int mwViewType = 0;
    /**
     * Returning true lets change animations reuse the existing ViewHolder, so frequent
     * notifyItemChanged calls from ticks rebind the same row instead of building a second holder
     * for a cross-fade.
     */
    private final DefaultItemAnimator animator = new DefaultItemAnimator() {
        @Override
        public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
            return true;
        }
    };

    /**
     * Becoming visible registers the receivers only if already resumed, redraws and asks for
     * subscriptions; becoming hidden asks to drop them, unregisters the receivers and saves any
     * unsaved sort order.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Before view setup mAdapter is still null, so the redraw throws NullPointerException,
            // which is swallowed here.
            try {
                // while paused, onResume registers the receivers
                if (isResumed()) {
                    reciverMethod();
                }
                mAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
            }
            try {
                // Sends the add flag with an empty token and exchange each time the page is shown;
                // onPause and hiding send the matching false flag.
                sendBroadCastToPush(true, "", "");
            } catch (NullPointerException e) {
            }
        } else {
            try {
                sendBroadCastToPush(false, "", "");
                try {
                    checkingLtp = "0.0";
                    // unregisterReceiver throws when a receiver is not registered, for example
                    // when the page is hidden before it was resumed; the catch absorbs it.
                    getActivity().unregisterReceiver(marketWatchBroadcastReceiver);
                    getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
                    getActivity().unregisterReceiver(refreshBroadcastReciver);
                } catch (Exception e) {
                }

                // Hiding the page is one of two points where a user sort is sent to the server;
                // the flag is cleared so the same order is not sent twice.
                if (isSortingUsed) {
                    saveMarketWatchSortOrder();
                    isSortingUsed = false;
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_watchlist;
    }

    @Override
    protected void onCreateViewAfterViewStubInflated(View view, Bundle savedInstanceState) {
        if (!isVisible) {
            // prefs1 and editor must be set before anything below, since setLayoutMangerToMW,
            // marketWatch and the callbacks all read them.
            prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            editor = prefs1.edit();

            Runtime rt = Runtime.getRuntime();
            long maxMemory = rt.maxMemory() / (1024);


            emptyStateInit(view);

            index_layout = view.findViewById(R.id.index_layout);
            tv_index_one = view.findViewById(R.id.tv_nifty50);
            tv_index_two = view.findViewById(R.id.tv_sensex);
            tv_nifty50_ltp = view.findViewById(R.id.tv_nifty50_ltp);
            tv_sensex_ltp = view.findViewById(R.id.tv_sensex_ltp);
            tv_nifty50_pchange = view.findViewById(R.id.tv_nifty50_pchange);
            tv_sensex_pchange = view.findViewById(R.id.tv_sensex_pchange);
            iv_nifty50_arrow = view.findViewById(R.id.iv_nifty50_arrow);
            iv_sensex_arrow = view.findViewById(R.id.iv_sensex_arrow);
            // Registers this fragment so connectivity changes reach onNetworkConnectionChanged.
            MyApplication.getInstance().setConnectivityListener(this);
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
            iv_list_grid_change_view = view.findViewById(R.id.iv_list_grid_change_view);
            iv_list_grid_change_view.setOnClickListener(this);
            TextView tv_alphabetically = view.findViewById(R.id.tv_alphabetically);
            tv_alphabetically.setOnClickListener(this);
            TextView tv_exchange = view.findViewById(R.id.tv_exchange);
            tv_exchange.setOnClickListener(this);
            TextView tv_percentage = view.findViewById(R.id.tv_percentage);
            tv_percentage.setOnClickListener(this);
            TextView tv_ltp = view.findViewById(R.id.tv_ltp);
            tv_ltp.setOnClickListener(this);
            // Restores the stored layout type, defaulting to 0 (list); setLayoutMangerToMW writes
            // the value back.
            setLayoutMangerToMW(prefs1.getInt("mwViewType", 0));
            // The theme comes from a separate "theme" preferences file; only "dark" changes the
            // index header, and any other value leaves the layout default.
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
            String theme = sharedPreferences.getString("theme", "");
            switch (theme) {
                case "dark":
                    index_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                    try {
                        // View.setElevation exists only from API 21 (LOLLIPOP), hence the version
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            index_layout.setElevation(0);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case "light":
                    break;
            }


            recyclerView.setItemAnimator(animator);


            // Because mDataSet is static, a non-empty list from an earlier instance is kept; only
            // an empty one is pointed at this instance's mw1.
            if (mDataSet.size() < 1) {
                mDataSet = mw1;
            }
            // refresh binds the adapter before marketWatch fills the lists; marketWatch clears and
            // refills the same list objects rather than replacing them, so mDataSet still refers
            // to the list that gets filled.
            refresh();

            recyclerView.setDrawingCacheEnabled(false);
            marketWatch();
            appFont();
            // When connected, any stored snackbar is dismissed and the not-connected flag cleared;
            // on first setup snackbar is still null and the exception is ignored.
            if (NetworkChangeReceiver.isConnected()) {
                try {
                    Utils.isNotConnectedShown = false;
                    snackbar.dismiss();
                } catch (Exception ignored) {
                }
            } else {
                checkConnection();
            }
            // The spinner is stopped right after refreshLayout returns, since refreshLayout does
            // no asynchronous work.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    refreshLayout();

                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            isVisible = true;
        }
    }

    /**
     * Stores the type synchronously with commit, then sets the matching layout manager and button
     * image; a value outside 0 to 2 is stored but changes neither.
     */
    private void setLayoutMangerToMW(int mwViewType) {
        this.mwViewType = mwViewType;
        SharedPreferences.Editor editor = prefs1.edit();
        editor.putInt("mwViewType", mwViewType);
        editor.commit();
        switch (mwViewType) {
            case 0:
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                iv_list_grid_change_view.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_4_grid));
                break;
            case 1:
                // Type 1 lays rows out in two columns; type 2 below uses three.
                GridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(mLayoutManager);
                iv_list_grid_change_view.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_six_grid_24px));
                break;
            case 2:
                GridLayoutManager mLayoutManager3 = new WrapContentGridLayoutManager(getActivity(), 3);
                recyclerView.setLayoutManager(mLayoutManager3);
                iv_list_grid_change_view.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.baseline_list_black_24));
                break;
        }

    }

    /**
     * Finds the placeholder shown for an empty list and loads its picture with Picasso.
     */
    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView iv = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_add_to_queue_black_48dp).into(iv);
    }

    /**
     * The index_enable bool resource decides whether the index header is visible at all; the
     * header names come from string resources.
     */
    private void appFont() {
        if (getResources().getBoolean(R.bool.index_enable)) {
            index_layout.setVisibility(View.VISIBLE);
        } else {
            index_layout.setVisibility(View.GONE);
        }
        tv_index_one.setText(getResources().getText(R.string.index_name_one));
        tv_index_two.setText(getResources().getText(R.string.index_name_two));
        Utils.appfontTitle(tv_index_one, getActivity());
        Utils.appfontTitle(tv_index_two, getActivity());
        Utils.appfontTitle(tv_nifty50_ltp, getActivity());
        Utils.appfont(tv_sensex_pchange, getActivity());
        Utils.appfont(tv_nifty50_pchange, getActivity());
        Utils.appfontTitle(tv_sensex_ltp, getActivity());

    }

    /**
     * Called by pull-to-refresh and by RefreshBroadcastReciver after adding to an empty list;
     * calls one to four only redraw, and the fifth also rebuilds the lists and adapter and resets
     * count to 0.
     */
    private void refreshLayout() {
        mAdapter.notifyDataSetChanged();
        count = count + 1;
        // every fifth pull-to-refresh reloads the watchlists from preferences
        if (count == 5) {
            marketWatch();
            refresh();
            count = 0;
        }
    }

    /**
     * Unregisters the receivers when the fragment leaves its activity; failures for receivers
     * never registered are ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            checkingLtp = "0.0";
            getActivity().unregisterReceiver(marketWatchBroadcastReceiver);
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
            getActivity().unregisterReceiver(refreshBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the layout button and the four sort headers; each sort reorders mDataSet in place
     * and redraws it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps cycle the layout 0, 1, 2, then back to 0; refresh builds a new adapter because
            // the view type is passed to the adapter's constructor.
            case R.id.iv_list_grid_change_view:
                switch (mwViewType) {
                    case 0:
                        setLayoutMangerToMW(1);
                        break;
                    case 1:
                        setLayoutMangerToMW(2);
                        break;
                    case 2:
                        setLayoutMangerToMW(0);
                        break;
                }
                refresh();
                mAdapter.notifyDataSetChanged();

                break;
            case R.id.tv_alphabetically:
                // Marks the order as changed; it is sent to the server when the page is hidden or
                // another list is chosen.
                isSortingUsed = true;
                // The first click sorts symbols ascending with String.compareTo, which is
                // case-sensitive, so "ABC", "abc", "XYZ" become "ABC", "XYZ", "abc"; the next
                // click reverses it.
                if (isAlphabetSortClicked) {
                    isAlphabetSortClicked = false;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return (s2.getSymbol().compareTo(s1.getSymbol()));
                        }
                    });
                } else {
                    isAlphabetSortClicked = true;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return (s1.getSymbol().compareTo(s2.getSymbol()));
                        }
                    });
                }
                mAdapter.notifyDataSetChanged();
                break;
            // Same toggle as the symbol sort, using each item's exchange string.
            case R.id.tv_exchange:
                isSortingUsed = true;
                if (isExchangeSortClicked) {
                    isExchangeSortClicked = false;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return (s2.getExchange().compareTo(s1.getExchange()));
                        }
                    });
                } else {
                    isExchangeSortClicked = true;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return (s1.getExchange().compareTo(s2.getExchange()));
                        }
                    });
                }
                mAdapter.notifyDataSetChanged();
                break;
            // LTP strings are parsed as doubles and the first click sorts highest first, so
            // "10.5", "200", "9" become 200, 10.5, 9; the next click sorts lowest first.
            case R.id.tv_ltp:
                isSortingUsed = true;
                if (isLTPSortClicked) {
                    isLTPSortClicked = false;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return Double.compare(Double.parseDouble(s1.getLtp()), Double.parseDouble(s2.getLtp()));
                        }
                    });
                } else {
                    isLTPSortClicked = true;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return Double.compare(Double.parseDouble(s2.getLtp()), Double.parseDouble(s1.getLtp()));
                        }
                    });
                }
                mAdapter.notifyDataSetChanged();
                break;
            // Same as the LTP sort on the percent change, first click highest first, so "-1.2",
            // "3.4", "0.5" become 3.4, 0.5, -1.2.
            case R.id.tv_percentage:
                isSortingUsed = true;
                if (isPercentageSortClicked) {
                    isPercentageSortClicked = false;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return Double.compare(Double.parseDouble(s1.getPchange()), Double.parseDouble(s2.getPchange()));
                        }
                    });
                } else {
                    isPercentageSortClicked = true;
                    Collections.sort(mDataSet, new Comparator<ContractItem>() {
                        @Override
                        public int compare(ContractItem s1, ContractItem s2) {
                            return Double.compare(Double.parseDouble(s2.getPchange()), Double.parseDouble(s1.getPchange()));
                        }
                    });
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Called by the adapter to start a drag through the helper created by the latest refresh.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }


    /**
     * Shows either the empty placeholder or the list, never both.
     */
    private void emptyState(Boolean isVisible) {
        if (isVisible) {
            filler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            filler.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an item from the broadcast fields, asks the socket service to subscribe its code and
     * exchange code, and puts it at the top of the current list.
     */
    private void addInstrument(String symbol, String code, String lotSize, String exchange, String exchangeCode, String tradeAble, String index) {
        ContractItem ci = new ContractItem();
        ci.setSymbol(symbol);
        ci.setCode(code);
        ci.setExchange(exchange);
        ci.setExchangeCode(exchangeCode);
        ci.setlotSize(lotSize);
        ci.setTradeAble(tradeAble);
        ci.setIndex(index);
        sendBroadCastToPush(true, code, exchangeCode);
        // With rows present the item goes to index 0 and the full range is rebound, since every
        // existing row moves down one place; with an empty list, refresh builds a fresh adapter
        // instead.
        if (!mDataSet.isEmpty()) {
            mDataSet.add(0, ci);
            mAdapter.notifyItemRangeChanged(0, mDataSet.size());
        } else {
            mDataSet.add(ci);
            refresh();
        }
    }


    /**
     * Creates a new adapter over the current mDataSet and mwViewType, a new ItemTouchHelper driven
     * by ItemMoveCallback for drag reordering, and sets the swipe mode to Single so at most one
     * row is swiped open at a time.
     */
    private void refresh() {
        mAdapter = new RecyclerViewAdapter(getActivity(), mDataSet, this, this, mwViewType);
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        mAdapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves the "u:m" channel for each non-null item, using its exchange value from preferences
     * and its code, then leaves the "u:i" channel for both index tokens; any exception, such as a
     * missing socket, stops the loop silently.
     */
    private void leaveChannels(ArrayList<ContractItem> ciArrayList) {
        try {
            for (ContractItem ci : ciArrayList) {
                if (ci != null) {
                    SocketService.socket.leaveChannel("u:m", Utils.makeJsonObject("exchange", "instrument_token", prefs1.getString(ci.getExchange(), ""), ci.getCode()));
                }

            }
            SocketService.socket.leaveChannel("u:i", Utils.makeJsonObject("symbol_code", getResources().getString(R.string.index_token_one)));
            SocketService.socket.leaveChannel("u:i", Utils.makeJsonObject("symbol_code", getResources().getString(R.string.index_token_two)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the placeholder or the list from whether mDataSet is empty.
     */
    private void callEmptyStateCheck() {
        if (mDataSet.isEmpty()) {
            emptyState(true);
        } else {
            emptyState(false);
        }
    }


    /**
     * Points mDataSet at the list for index 0 to 4; any other value leaves it as is, and the
     * adapter is not rebuilt here.
     */
    private void mappingArrayLists(int j) {
        switch (j) {
            case 0:
                mDataSet = mw1;
                break;
            case 1:
                mDataSet = mw2;
                break;
            case 2:
                mDataSet = mw3;
                break;
            case 3:
                mDataSet = mw4;
                break;
            case 4:
                mDataSet = mw5;
                break;
        }
    }

    /**
     * Each call makes new receiver instances and replaces the fields, so later unregister calls
     * target the latest set: list switches, add results and socket ticks arrive on the three
     * actions in that order.
     */
    private void reciverMethod() {
        //register Broadcast receiver
        this.marketWatchBroadcastReceiver = new MarketWatchBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter("in.bririlix.ray.ray_mobile.activities.UPDATE");
        intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(marketWatchBroadcastReceiver, intentfilter);
        this.refreshBroadcastReciver = new RefreshBroadcastReciver();
        IntentFilter intentfilter1 = new IntentFilter("in.bririlix.ray.ray_mobile.activities.UPDATE1");
        intentfilter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(refreshBroadcastReciver, intentfilter1);
        this.updatedSocketBroadcastReciver = new UpdatedSocketBroadcastReciver();
        IntentFilter intentfilter2 = new IntentFilter("in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE");
        intentfilter2.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(updatedSocketBroadcastReciver, intentfilter2);

    }

    /**
     * RECEIVER_NOT_EXPORTED limits each receiver to broadcasts sent from within the app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads "market_watch" as a JSON array whose element i must hold the key "mw" + (i + 1), for
     * example [{"mw1":[...]},{"mw2":[...]}]; elements after the fifth are ignored, and a parse
     * failure stops the loop silently, leaving earlier lists filled and later ones empty.
     */
    private void marketWatch() {
        // Clearing in place, rather than making new lists, keeps mDataSet pointing at a live list.
        mw1.clear();
        mw2.clear();
        mw3.clear();
        mw4.clear();
        mw5.clear();
        String mw = prefs1.getString("market_watch", "");
        try {
            JSONArray jsonArray = new JSONArray(mw);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (i == 0) {
                    JSONArray mw_market_watch = obj.getJSONArray("mw1");
                    for (int j = 0; j < mw_market_watch.length(); j++) {
                        tokenizeMarketWatch(mw_market_watch.getString(j), 0);
                    }
                } else if (i == 1) {
                    JSONArray mw_market_watch = obj.getJSONArray("mw2");
                    for (int j = 0; j < mw_market_watch.length(); j++) {
                        tokenizeMarketWatch(mw_market_watch.getString(j), 1);
                    }
                } else if (i == 2) {
                    JSONArray mw_market_watch = obj.getJSONArray("mw3");
                    for (int j = 0; j < mw_market_watch.length(); j++) {
                        tokenizeMarketWatch(mw_market_watch.getString(j), 2);
                    }
                } else if (i == 3) {
                    JSONArray mw_market_watch = obj.getJSONArray("mw4");
                    for (int j = 0; j < mw_market_watch.length(); j++) {
                        tokenizeMarketWatch(mw_market_watch.getString(j), 3);
                    }
                } else if (i == 4) {
                    JSONArray mw_market_watch = obj.getJSONArray("mw5");
                    for (int j = 0; j < mw_market_watch.length(); j++) {
                        tokenizeMarketWatch(mw_market_watch.getString(j), 4);
                    }
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Registers the receivers, asks for subscriptions and redraws only when the page is the
     * visible one; a hidden page stays unsubscribed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume-----");
        if (isVisibleToUser) {
            Log.e(TAG, "onResume");
            try {
                sendBroadCastToPush(true, "", "");
                reciverMethod();
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e + "   onResume");
            }
        }
    }

    /**
     * Splits an entry on ':' into exchange, code, symbol, lot size, tradeable flag and an optional
     * index; for example "X:101:ABC:50:1:0" is added to list j with index "0".
     */
    private void tokenizeMarketWatch(String marketWatchEntry, int j) {
        List<String> marketWatchItems = new ArrayList<String>(Arrays.asList(marketWatchEntry.split(":")));

        ContractItem ci = new ContractItem();
        // The item is added only on reaching the fifth field, so entries with fewer than five
        // parts are dropped; split also drops trailing empty parts, so "a:b:c:d:" has four parts
        // and is dropped too.
        for (int i = 0; i < marketWatchItems.size(); i++) {
            if (i == 0) {
                ci.setExchange(marketWatchItems.get(0));
            } else if (i == 1) {
                ci.setCode(marketWatchItems.get(1));
            } else if (i == 2) {
                ci.setSymbol(marketWatchItems.get(2));
            } else if (i == 3) {
                ci.setlotSize(marketWatchItems.get(3));
            } else if (i == 4) {
                ci.setTradeAble(marketWatchItems.get(4));
                // A j outside 0 to 4 matches no branch, so the item is parsed but not added.
                if (j == 0) {
                    mw1.add(ci);
                } else if (j == 1) {
                    mw2.add(ci);
                } else if (j == 2) {
                    mw3.add(ci);
                } else if (j == 3) {
                    mw4.add(ci);
                } else if (j == 4) {
                    mw5.add(ci);
                }
            } else if (i == 5) {
                // The index is set after the item was added, which still takes effect because the
                // list holds the same object.
                ci.setIndex(marketWatchItems.get(5));
            }
        }


    }


    /**
     * Starts removing the row at position from the current list on the server; offline, it shows
     * the connectivity notice, resets the adapter's delete flag and closes the swiped row without
     * a request.
     */
    public void deleteInstrument(int position, String exchange, String code, String instrumentName) {
        this.poss = position;
        try {
            InsertInstrumentItem insertInstrumentItem = new InsertInstrumentItem();
            insertInstrumentItem.setExchange(exchange);
            insertInstrumentItem.setInstrument_token(code);
            insertInstrumentItem.setSymbol(instrumentName);
            // Names the current list for the server, for example mwIndex 4 gives "mw5".
            insertInstrumentItem.setMw_number("mw" + (mwIndex + 1));
            if (NetworkChangeReceiver.isConnected()) {
                try {
                    Utils.isNotConnectedShown = false;
                    snackbar.dismiss();
                } catch (Exception ignored) {
                }
                deleteInstrumentFromMw(insertInstrumentItem);
            } else {
                checkConnection();
                RecyclerViewAdapter.isdelete = false;
                mAdapter.closeItem();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the delete through Retrofit asynchronously with the stored auth token; on Android,
     * Retrofit delivers the callbacks on the main thread, so they can touch views directly.
     */
    private void deleteInstrumentFromMw(final InsertInstrumentItem insertInstrumentItem) {
        ApiInterface apiService =
                ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiService.deleteInstrument("application/json", prefs1.getString("auth_token", ""), insertInstrumentItem);
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {

                Log.e(TAG, "" + response);

                if (response.code() == 200) {
                    // Drops the subscription for the deleted token, with the exchange mapped
                    // through preferences the same way as in leaveChannels.
                    sendBroadCastToPush(false, String.valueOf(insertInstrumentItem.getInstrument_token()), prefs1.getString(insertInstrumentItem.getExchange(), ""));
                    RecyclerViewAdapter.isdelete = false;
                    try {
                        JSONObject obj = new JSONObject(response.body().toString());
                        // Only a "success" status stores the server's new lists and shows its
                        // message; the row below is removed whenever the body parses, whatever the
                        // status.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            snackBarMethod(obj.getString("message"));
                            JSONObject jsonObject = obj.getJSONObject("data");
                            String mws = jsonObject.getString("mws");
                            editor.putString("market_watch", mws);
                            editor.apply();
                        }
                        // Uses poss from deleteInstrument, so a second delete started before this
                        // response arrives changes which index is removed.
                        mDataSet.remove(poss);
                        mAdapter.notifyItemRemoved(poss);
                        mAdapter.closeItem();
                        callEmptyStateCheck();

                    } catch (Exception e) {
                    }
                } else if (response.code() == 401) {
                    // A 401 clears every default preference, including the token and lists,
                    // unregisters the receivers, resets Utils static values and replaces this
                    // screen with the login activity.
                    editor.clear();
                    editor.apply();
                    try {
                        getActivity().unregisterReceiver(marketWatchBroadcastReceiver);
                        getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
                        getActivity().unregisterReceiver(refreshBroadcastReciver);
                    } catch (Exception ignored) {
                    }
                    try {
                        Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                    System.gc();
                    Utils.deleteStaticValues();
                    Intent i = new Intent(getActivity(), LoginKtActivity.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    // Any other status closes the swiped row and redraws so the row stays in
                    // place, then shows a generic error.
                    mAdapter.closeItem();
                    mAdapter.notifyDataSetChanged();
                    try {
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                // Network failure: the row is kept, closed and redrawn, and a generic error is
                // shown.
                mAdapter.closeItem();
                mAdapter.notifyDataSetChanged();
                try {
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Sends the current order of mDataSet as
     * {"instruments":[{"exchange":..,"instrument_token":..,"symbol":..}]} for the list named by
     * mwIndex, and stores the lists the server returns.
     */
    private void saveMarketWatchSortOrder() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (ContractItem contractItem : mDataSet) {
                JSONObject instrumentObject = new JSONObject();
                instrumentObject.put("exchange", contractItem.getExchange());
                // The code is sent as a long; a non-numeric code throws NumberFormatException,
                // caught at the end, and nothing is sent.
                instrumentObject.put("instrument_token", Long.parseLong(contractItem.getCode()));
                instrumentObject.put("symbol", contractItem.getSymbol());
                jsonArray.put(instrumentObject);
            }
            JSONObject sortOrderObject = new JSONObject();
            sortOrderObject.put("instruments", jsonArray);
            // An empty list sends nothing, even though the request body was already built.
            if (jsonArray.length() == 0) {
                return;
            }
            // The body is converted to a Jackson JsonNode because the API method takes one.
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(String.valueOf(sortOrderObject));
            ApiInterface apiService =
                    ApiClient.getClient(getActivity()).create(ApiInterface.class);
            // The list name uses mwIndex at call time, which is why MarketWatchBroadcastReceiver
            // saves before changing mwIndex.
            Call<JsonNode> call = apiService.saveMarketWatchSort("application/json", prefs1.getString("auth_token", ""), "mw" + (mwIndex + 1), node);
            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {

                    Log.e(TAG, "" + response);

                    // Only a 200 updates the stored lists; other statuses are ignored without
                    // notice.
                    if (response.code() == 200) {
                        try {
                            JSONObject obj = new JSONObject(response.body().toString());
                            JSONObject jsonObject = obj.getJSONObject("data");
                            String mws = jsonObject.getString("mws");
                            editor.putString("market_watch", mws);
                            editor.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                    try {
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message as a short Toast.
     */
    private void snackBarMethod(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Broadcasts a message and a connectivity flag on ACTION_MyUpdate.
     */
    private void sendBroadCast(String message, Boolean isInternet) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MyUpdate);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_KEY_UPDATE4, isInternet);
        intent.putExtra(EXTRA_KEY_UPDATE, message);
        getActivity().sendBroadcast(intent);
    }


    /**
     * If the service's running flag is false, the same request is sent as a start intent; it is
     * always broadcast as well, and any exception, such as no attached activity, is ignored.
     * addInstrument, for example, passes true with the new item's code and exchange code.
     */
    private void sendBroadCastToPush(Boolean isAdd, String instrument_token, String exchange) {
        try {
            if (!HydraSocketService.isHydraSocketRunning) {
                Intent intent = new Intent(getActivity(), HydraSocketService.class);
                intent.putExtra("type", ACTION_UPDATE_THE_INSTRUMENT);
                intent.putExtra(EXTRA_KEY_UPDATE, isAdd);
                intent.putExtra(EXTRA_KEY_UPDATE1, instrument_token);
                intent.putExtra(EXTRA_KEY_UPDATE2, exchange);
                getActivity().startService(intent);
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_THE_INSTRUMENT);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_KEY_UPDATE, isAdd);
            intent.putExtra(EXTRA_KEY_UPDATE1, instrument_token);
            intent.putExtra(EXTRA_KEY_UPDATE2, exchange);
            getActivity().sendBroadcast(intent);

        } catch (Exception ignored) {
        }
    }


    /**
     * Connectivity changes from MyApplication only update the notice.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Checks the current state and shows the matching notice.
     */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Builds a red indefinite notice with RETRY when offline or a short green one when online, and
     * shows either only while Utils.isNotConnectedShown is true, so the online notice appears only
     * after an offline one set the flag.
     */
    private void showSnack(boolean isConnected) {
        try {
            String message;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }


            View sbView;
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.drawer), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                // RETRY rebuilds and shows the red notice only while still offline; when online,
                // the tap just dismisses it.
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
                        .make(getActivity().findViewById(R.id.drawer), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }
            // snackbar_text is the Material library's id for the message view, recoloured white on
            // both backgrounds.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }

        } catch (Exception ignored) {
        }

        // Runs outside the try, so the main dialog is closed even when building the notice failed.
        if (MainActivity.dialog1.isShowing()) {
            MainActivity.dialog1.dismiss();
        }
    }

    /**
     * Asks to drop subscriptions and unregisters all three receivers, undoing what onResume or
     * setUserVisibleHint registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            sendBroadCastToPush(false, "", "");
            checkingLtp = "0.0";
            getActivity().unregisterReceiver(marketWatchBroadcastReceiver);
            getActivity().unregisterReceiver(updatedSocketBroadcastReciver);
            getActivity().unregisterReceiver(refreshBroadcastReciver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Records "watchlist" under "screen" with a synchronous commit as the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putString("screen", "watchlist");
            editor1.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches the shown list to the index in EXTRA_KEY_UPDATE, saving any unsaved sort of the old
     * list first and moving subscriptions from the old list to the new one.
     */
    private class MarketWatchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Must run before mwIndex changes so the order is saved under the old list's name.
                if (isSortingUsed) {
                    saveMarketWatchSortOrder();
                    isSortingUsed = false;
                }
                int k = mwIndex;
                mwIndex = intent.getIntExtra(EXTRA_KEY_UPDATE, 0);
                switch (mwIndex) {
                    case 0:
                        // Index 0 switches only when it differs from the previous index k; indexes
                        // 1 to 4 rebind and rebuild the adapter even when unchanged.
                        if (k != mwIndex) {
                            if (mDataSet.size() != 0) {
                                // Subscriptions are dropped only when the list being left has
                                // rows.
                                sendBroadCastToPush(false, "", "");
                            }
                            mDataSet = mw1;
                            refresh();
                        }
                        break;
                    case 1:
                        if (mDataSet.size() != 0) {
                            sendBroadCastToPush(false, "", "");
                        }
                        mDataSet = mw2;
                        refresh();
                        break;
                    case 2:
                        if (mDataSet.size() != 0) {
                            sendBroadCastToPush(false, "", "");
                        }
                        mDataSet = mw3;
                        refresh();
                        break;
                    case 3:
                        if (mDataSet.size() != 0) {
                            sendBroadCastToPush(false, "", "");
                        }
                        mDataSet = mw4;
                        refresh();
                        break;
                    case 4:
                        if (mDataSet.size() != 0) {
                            sendBroadCastToPush(false, "", "");
                        }
                        mDataSet = mw5;
                        refresh();

                        break;
                }
                // For example, moving from 0 to 2 saves any sort, drops subscriptions, points
                // mDataSet at mw3, rebuilds the adapter, updates the placeholder and asks to
                // subscribe again.
                callEmptyStateCheck();
                mAdapter.notifyDataSetChanged();
                sendBroadCastToPush(true, "", "");

            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Handles the result of adding an instrument: adds it when the broadcast says it was added and
     * it is not already listed, otherwise shows why not.
     */
    private class RefreshBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Boolean isadded;
            Boolean isMax;
            Boolean isInternet;
            isadded = intent.getBooleanExtra("EXTRA_KEY_BOOL", false);
            isMax = intent.getBooleanExtra("EXTRA_KEY_ISMAX", false);
            isInternet = intent.getBooleanExtra("EXTRA_KEY_ISINTERNET", false);
            boolean isSame = true;
            // isSame stays true only when no item's code matches EXTRA_UPDATE3, ignoring case;
            // items with a null code are skipped.
            for (ContractItem contractItem : mDataSet) {


                if (contractItem.getCode() != null && contractItem.getCode().equalsIgnoreCase(intent.getStringExtra("EXTRA_UPDATE3"))) {
                    isSame = false;
                }
            }
            if (isadded && isSame) {
                // Fields map as symbol EXTRA_UPDATE4, code EXTRA_UPDATE3, lot size EXTRA_UPDATE5,
                // exchange EXTRA_UPDATE1, exchange code EXTRA_UPDATE2, tradeable EXTRA_UPDATE6 and
                // index EXTRA_UPDATE7.
                addInstrument(intent.getStringExtra("EXTRA_UPDATE4"), intent.getStringExtra("EXTRA_UPDATE3"), intent.getStringExtra("EXTRA_UPDATE5"), intent.getStringExtra("EXTRA_UPDATE1"), intent.getStringExtra("EXTRA_UPDATE2"), intent.getStringExtra("EXTRA_UPDATE6"), intent.getStringExtra("EXTRA_UPDATE7"));
                try {
                    Toast.makeText(context, "Instrument added successfully", Toast.LENGTH_SHORT).show();
                    // If the top row's code differs from the one just added, mDataSet is pointed
                    // back at the list for mwIndex; if the list is empty it is also redrawn
                    // through refreshLayout.
                    if (!mDataSet.isEmpty()) {
                        if (!mDataSet.get(0).getCode().equalsIgnoreCase(intent.getStringExtra("EXTRA_UPDATE3"))) {
                            mappingArrayLists(mwIndex);
                        }
                    } else {
                        mappingArrayLists(mwIndex);
                        refreshLayout();
                    }
                } catch (Exception ignored) {
                }
                callEmptyStateCheck();
            } else {
                // Reached when nothing was added or the code is already listed; the max flag wins,
                // then the internet flag, and only otherwise is the item reported as already
                // subscribed.
                if (isMax) {
                    Toast.makeText(context, "Maximum number of instruments in a watchlist is 30!", Toast.LENGTH_SHORT).show();
                } else {
                    if (isInternet) {
                        checkConnection();
                    } else {
                        Toast.makeText(context, "Instrument already subscribed!", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    /**
     * Applies socket ticks: when EXTRA_KEY_UPDATE is true the tick updates a list row, otherwise
     * one of the two index headers.
     */
    private class UpdatedSocketBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // Any tick closes the main dialog if it is open.
            if (MainActivity.dialog1.isShowing()) {
                MainActivity.dialog1.dismiss();
            }
            int position = 0;

            Boolean isLTP = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            String ltp = intent.getStringExtra(EXTRA_KEY_UPDATE1);
            String pChange = intent.getStringExtra(EXTRA_KEY_UPDATE2);
            String change = intent.getStringExtra(EXTRA_KEY_UPDATE4);
            String code = intent.getStringExtra("EXTRA_UPDATE3");
            String exchange = intent.getStringExtra("EXTRA_UPDATE5");

            if (isLTP) {

                // The whole list is scanned, so the last row with the code wins; with no match,
                // position stays 0.
                for (ContractItem contractItem : mDataSet) {
                    if (contractItem.getCode() != null && contractItem.getCode().equalsIgnoreCase(code)) {
                        position = mDataSet.indexOf(contractItem);
                    }
                }
                try {
                    Log.e(TAG, "" + mDataSet.get(position).getExchangeCode());

                    // Checked again because position 0 is also the default and may hold a
                    // different code.
                    if (mDataSet.get(position).getCode().equalsIgnoreCase(code)) {
                        // A zero LTP leaves the row untouched; a null or non-numeric LTP throws
                        // and the tick is dropped by the outer catch.
                        if (Double.parseDouble(ltp) != 0) {
                            checkingLtp = mDataSet.get(position).getLtp();
                            mDataSet.get(position).setLtp(ltp);
                            mDataSet.get(position).setPchange(pChange);
                            mDataSet.get(position).setChange(change);
                            try {
                                // A fall sets colour 1 and a rise colour 2, for example "101.5" to
                                // "100.0" gives 1; equal values keep the current colour.
                                if (Double.parseDouble(ltp) < Double.parseDouble(checkingLtp)) {
                                    mDataSet.get(position).setisColor(1);
                                } else if (Double.parseDouble(ltp) > Double.parseDouble(checkingLtp)) {
                                    mDataSet.get(position).setisColor(2);
                                }
                                // When the previous LTP was zero, colour 0 wins over any rise or
                                // fall; a null previous LTP throws here and leaves the colour
                                // unchanged.
                                if (Double.parseDouble(checkingLtp) == 0) {
                                    mDataSet.get(position).setisColor(0);
                                }
                            } catch (Exception ignored) {
                            }

                            // The row data is updated even while hidden, but redrawn only while
                            // visible.
                            if (isVisibleToUser) {
                                mAdapter.notifyItemChanged(position);
                            }
                        }
                    }

                } catch (Exception e) {
                }

            } else {
                try {
                    // With a nonzero change, each header compares the new value with its last
                    // stored one: red with a down arrow when lower, green with an up arrow when
                    // higher.
                    if (Double.parseDouble(pChange) != 0) {
                        if (Double.parseDouble(strNifty) > Double.parseDouble(ltp)) {
                            // A header is updated only when the tick's code equals its token
                            // resource and its exchange equals the preference stored under that
                            // header's exchange key.
                            if (Integer.parseInt(code) == Integer.parseInt(getResources().getString(R.string.index_token_one)) && exchange.equalsIgnoreCase(prefs1.getString(getResources().getString(R.string.index_token_one_exchange), ""))) {

                                tv_nifty50_ltp.setText(Utils.round(Double.parseDouble(ltp), "NSE"));
                                tv_nifty50_ltp.setTextColor(ContextCompat.getColor(getActivity(), R.color.redForTab));
                                iv_nifty50_arrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_expand_more_white_24dp));
                                tv_nifty50_pchange.setText(pChange + "%");
                                iv_nifty50_arrow.setVisibility(View.VISIBLE);
                                iv_nifty50_arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.redForTab), PorterDuff.Mode.MULTIPLY);
                                strNifty = ltp;

                            }
                        } else if (Double.parseDouble(strNifty) < Double.parseDouble(ltp)) {


                            if (Integer.parseInt(code) == Integer.parseInt(getResources().getString(R.string.index_token_one)) && exchange.equalsIgnoreCase(prefs1.getString(getResources().getString(R.string.index_token_one_exchange), ""))) {

                                tv_nifty50_ltp.setText(Utils.round(Double.parseDouble(ltp), "NSE"));
                                tv_nifty50_ltp.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorGreenForTab));
                                tv_nifty50_pchange.setText(pChange + "%");
                                Picasso.with(getActivity()).load(R.drawable.ic_expand_less_white_24dp).into(iv_nifty50_arrow);
                                iv_nifty50_arrow.setVisibility(View.VISIBLE);
                                iv_nifty50_arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColorGreenForTab), PorterDuff.Mode.MULTIPLY);
                                strNifty = ltp;

                            }
                        } else {
                            strNifty = ltp;
                        }


                        if (Double.parseDouble(strSensex) > Double.parseDouble(ltp)) {
                            if (Integer.parseInt(code) == Integer.parseInt(getResources().getString(R.string.index_token_two)) && exchange.equalsIgnoreCase(prefs1.getString(getResources().getString(R.string.index_token_two_exchange), ""))) {


                                tv_sensex_ltp.setText(Utils.round(Double.parseDouble(ltp), "BSE"));
                                tv_sensex_ltp.setTextColor(ContextCompat.getColor(getActivity(), R.color.redForTab));
                                tv_sensex_pchange.setText(pChange + "%");
                                Picasso.with(getActivity()).load(R.drawable.ic_expand_more_white_24dp).into(iv_sensex_arrow);
                                iv_sensex_arrow.setVisibility(View.VISIBLE);
                                iv_sensex_arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.redForTab), PorterDuff.Mode.MULTIPLY);
                                strSensex = ltp;


                            }
                        } else if (Double.parseDouble(strSensex) < Double.parseDouble(ltp)) {
                            if (Integer.parseInt(code) == Integer.parseInt(getResources().getString(R.string.index_token_two)) && exchange.equalsIgnoreCase(prefs1.getString(getResources().getString(R.string.index_token_two_exchange), ""))) {

                                tv_sensex_ltp.setText(Utils.round(Double.parseDouble(ltp), "BSE"));
                                tv_sensex_ltp.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorGreenForTab));
                                tv_sensex_pchange.setText(pChange + "%");
                                iv_sensex_arrow.setVisibility(View.VISIBLE);
                                Picasso.with(getActivity()).load(R.drawable.ic_expand_less_white_24dp).into(iv_sensex_arrow);
                                iv_sensex_arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColorGreenForTab), PorterDuff.Mode.MULTIPLY);
                                strSensex = ltp;

                            }
                        } else {
                            strSensex = ltp;
                        }
                    } else {
                        if (Integer.parseInt(code) == Integer.parseInt(getResources().getString(R.string.index_token_one)) && exchange.equalsIgnoreCase(prefs1.getString(getResources().getString(R.string.index_token_one_exchange), ""))) {

                            tv_nifty50_ltp.setText(Utils.round(Double.parseDouble(ltp), "NSE"));
                            tv_nifty50_ltp.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            tv_nifty50_pchange.setText(pChange + "%");
                            iv_nifty50_arrow.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity()).load(R.drawable.ic_fiber_manual_record_white_18dp).into(iv_nifty50_arrow);
                            iv_nifty50_arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
                            strNifty = ltp;
                        }
                        if (Integer.parseInt(code) == Integer.parseInt(getResources().getString(R.string.index_token_two)) && exchange.equalsIgnoreCase(prefs1.getString(getResources().getString(R.string.index_token_two_exchange), ""))) {


                            tv_sensex_ltp.setText(Utils.round(Double.parseDouble(ltp), "BSE"));
                            tv_sensex_ltp.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            tv_sensex_pchange.setText(pChange + "%");
                            iv_sensex_arrow.setVisibility(View.VISIBLE);
                            Picasso.with(getActivity()).load(R.drawable.ic_fiber_manual_record_white_18dp).into(iv_sensex_arrow);
                            iv_sensex_arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
                            strSensex = ltp;

                        }
                    }
                } catch (Exception e) {
                }


            }
        }
    }
}
