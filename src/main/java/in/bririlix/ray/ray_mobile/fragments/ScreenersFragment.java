/*
 * Shows a stock screener list whose rows depend on three selections, type, segment and interval,
 * each picked from a dialog that maps a display label to an API key. Setup fills the type and
 * interval tables, requests the index list to extend the segment table, then selects the first
 * entry of each and requests screener rows. Each screener response is parsed off the main thread
 * inside an asynchronous Realm transaction, sorted by a rule that depends on the type, and copied
 * into screenerList, the full result. A main-looper Handler then moves the first ten rows into
 * subScreenerList, the adapter's backing list, and reaching the bottom of the scroll view appends
 * further pages using the POSITION_TO_UPDATE cursor. A 401 from either request clears the stored
 * preferences and opens the login screen.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.adapter.ScreenersAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.ScreenerItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.EndLessScrollView;
import in.bririlix.ray.ray_mobile.utils.EndlessScrollListener;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the three selector rows, as the scroll listener for the outer
 * EndLessScrollView that drives paging, and as the connectivity listener registered with
 * MyApplication so that network changes show a snackbar.
 */
public class ScreenersFragment extends BaseFragment implements View.OnClickListener, EndlessScrollListener,
        NetworkChangeReceiver.NetworkChangeReceiverListener {

    /**
     * Fonts are loaded from assets once during view setup. They stay null if loading fails, and
     * the code that applies them is wrapped in a try.
     */
    Typeface typeFace;
    Typeface typeFaceMedium;
    /**
     * Default shared preferences. They hold the auth_token sent with both requests and are wiped
     * completely by afterSessionExpired. They are assigned before getSegments runs, because
     * getSegments reads them.
     */
    private SharedPreferences prefs1 = null;
    private final String TAG = ScreenersFragment.class.getSimpleName();
    private RelativeLayout interval_layout;
    private TextView tv_segment, tv_interval, tv_type;
    private String screener_type, segment, interval;
    /**
     * Each map turns a display label into the key sent to the API, and the matching list keeps the
     * labels in order. Index 0 of each list becomes the default selection in getSegments. The type
     * and segment lists also feed their pickers.
     */
    private HashMap<String, String> segmentMap = new HashMap<>();
    private HashMap<String, String> typeMap = new HashMap<>();
    private HashMap<String, String> intervalMap = new HashMap<>();
    private ArrayList<String> segmentMapList = new ArrayList<>();
    private ArrayList<String> typeMapList = new ArrayList<>();
    private ArrayList<String> intervalMapList = new ArrayList<>();
    /**
     * screenerList holds the whole parsed and sorted result. subScreenerList is the very list the
     * adapter renders, and it grows page by page from screenerList. Each change to it is paired
     * with an adapter notify call made on the main thread.
     */
    private ArrayList<ScreenerItem> screenerList = new ArrayList<>();
    private List<ScreenerItem> subScreenerList = new ArrayList<>();
    private RecyclerView recyclerView = null;
    private LinearLayout filler = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ScreenersAdapter screenersAdapter = null;
    /**
     * Receives numeric status messages from the network and Realm callbacks. It is built during
     * view setup, before any screener request can post to it.
     */
    private Handler mHandler = null;
    private Message message;
    /**
     * Index in screenerList of the next row to append. Reload paths and every Handler message
     * reset it to 10, because the first page already holds rows 0 to 9.
     */
    private int POSITION_TO_UPDATE = 0;
    /**
     * Set true at the end of the first view setup. It keeps setup from running twice and keeps
     * setUserVisibleHint from touching views before they exist.
     */
    private Boolean isVisible = false;

    /**
     * When the page becomes visible after setup, this either refetches with the three shown
     * selections or shows the offline snackbar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible) {
            if (NetworkChangeReceiver.isConnected()) {
                // Proceeds only when the shown type text is a key of typeMap. The segment and
                // interval keys are passed straight from their maps.
                if (typeMap.get(tv_type.getText().toString() ) != null&&typeMap.get(tv_type.getText().toString()) != null&&typeMap.get(tv_type.getText().toString()) != null)
                    getScreeeners(typeMap.get(tv_type.getText().toString()), segmentMap.get(tv_segment.getText().toString()), intervalMap.get(tv_interval.getText().toString()));
            } else
                checkConnection();
        }

    }

    /**
     * Layout resource for the screener page, supplied to BaseFragment through this override.
     */
    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_screeners;
    }

    /**
     * One-time view setup that wires the list, the selectors, the refresh gesture, the Handler and
     * the theme colours, and starts the first network request through getSegments. Order matters:
     * swipeRefreshLayout and prefs1 are assigned before getSegments uses them. mHandler and filler
     * are set up further down, and the screener request that posts to them is only started from
     * getSegments' response callback.
     */
    @Override
    protected void onCreateViewAfterViewStubInflated(View curView, Bundle savedInstanceState) {
        if (!isVisible) {
            try {
                // Fonts come from the app's assets. A missing file leaves the fields null, and the
                // exception is swallowed.
                typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
                typeFaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Medium.ttf");
            } catch (Exception e) {
            }

            long maxMemory = Runtime.getRuntime().maxMemory();

            recyclerView = curView.findViewById(R.id.recycler_view);
            // The recycler sits inside this scroll view. Its scroll events call onScrollChanged,
            // which pages in more rows.
            EndLessScrollView sc = curView.findViewById(R.id.scrollView);
            sc.setScrollViewListener(this);
            // Nested scrolling is turned off so the outer scroll view does all the scrolling and
            // can report when it reaches the bottom.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            // The adapter is bound to subScreenerList itself. Later add and clear calls on that
            // list appear on screen once the matching notify call is made.
            screenersAdapter = new ScreenersAdapter(getActivity(), subScreenerList);
            recyclerView.setAdapter(screenersAdapter);

            // Registers this fragment for connectivity changes, which arrive in
            // onNetworkConnectionChanged.
            MyApplication.getInstance().setConnectivityListener(this);
            swipeRefreshLayout = curView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);


            prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());

            RelativeLayout segmentLayout = curView.findViewById(R.id.segment_layout);

            interval_layout = curView.findViewById(R.id.interval_layout);
            RelativeLayout typeLayout = curView.findViewById(R.id.type_layout);

            // All three selector rows reuse the ids title_text and tv_text, so each lookup is
            // scoped to its own row layout.
            TextView title_segment = segmentLayout.findViewById(R.id.title_text);
            TextView title_interval = interval_layout.findViewById(R.id.title_text);
            TextView title_type = typeLayout.findViewById(R.id.title_text);

            tv_segment = segmentLayout.findViewById(R.id.tv_text);
            tv_interval = interval_layout.findViewById(R.id.tv_text);
            tv_type = typeLayout.findViewById(R.id.tv_text);

            // Starts the index request. Its callback sets the default selections and makes the
            // first screener request, reading index 0 of the type and interval lists, which
            // typeData and intervalData fill right after this call.
            getSegments();

            typeData();

            intervalData();

            // This must run before any Handler message arrives, because enableEmptyState uses
            // filler.
            emptyStateInit(curView);

            try {
                title_segment.setTypeface(typeFace);
                title_interval.setTypeface(typeFace);
                title_type.setTypeface(typeFace);

                tv_segment.setTypeface(typeFaceMedium);
                tv_interval.setTypeface(typeFaceMedium);
                tv_type.setTypeface(typeFaceMedium);
            } catch (Exception e) {
            }

            title_type.setText("Type");
            title_segment.setText("Segment");
            title_interval.setText("Interval");

            segmentLayout.setOnClickListener(this);
            interval_layout.setOnClickListener(this);
            typeLayout.setOnClickListener(this);


            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh resets the paging cursor to 10 and refetches with the
                    // current selections.
                    POSITION_TO_UPDATE = 10;
                    if (NetworkChangeReceiver.isConnected())
                        getScreeeners(typeMap.get(tv_type.getText().toString()), segmentMap.get(tv_segment.getText().toString()), intervalMap.get(tv_interval.getText().toString()));
                    else
                        checkConnection();
                    // The spinner is turned off right after the request is enqueued, which
                    // overrides the setRefreshing(true) made inside getScreeeners.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            // The Handler is built on the main looper, so messages sent from the Realm background
            // transaction are handled on the UI thread, where the views and the adapter may be
            // touched. Every message resets the paging cursor to 10, matching a first page of ten
            // rows.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    POSITION_TO_UPDATE = 10;
                    switch (msg.what) {
                        // Case 1 follows a successful parse that produced rows. subScreenerList
                        // was cleared in onResponse, so the first min(size, 10) rows are inserted
                        // at position 0. With 23 rows, rows 0 to 9 go in; with 4 rows, rows 0 to 3
                        // go in.
                        case 1:
                            enableEmptyState(false);
                            Log.e(TAG, "--------size--------" + screenerList.size());
                            if (screenerList.size() < 10) {
                                for (int i = 0; i < screenerList.size(); i++) {
                                    subScreenerList.add(screenerList.get(i));
                                }
                                screenersAdapter.notifyItemRangeInserted(0, screenerList.size());
                            } else {
                                for (int i = 0; i < 10; i++) {
                                    subScreenerList.add(screenerList.get(i));
                                }
                                screenersAdapter.notifyItemRangeInserted(0, 10);
                            }
                            break;

                        // Case 2 only hides the empty-state view.
                        case 2:
                            enableEmptyState(false);
                            break;
                        // Case 4 is posted when any response arrives and again when a result array
                        // is empty. It shows the empty-state view and refreshes the adapter after
                        // both lists have been cleared.
                        case 4:
                            enableEmptyState(true);
                            screenersAdapter.notifyDataSetChanged();
                            break;
                    }

                }
            };
            // Marks setup as done. From here on setUserVisibleHint may fetch, and the body of this
            // method is skipped.
            isVisible=true;
            // The theme is read from a separate preferences file named theme. Only "dark"
            // recolours the selector rows; "light", an empty value or anything else keeps the
            // layout's own colours.
            String theme = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "");

            switch (theme) {
                case "dark":
                    segmentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                    interval_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                    typeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));

                    tv_segment.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                    tv_interval.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                    tv_type.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));

                    title_type.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                    title_interval.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                    title_segment.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));


                    break;
                case "light":
                    break;
            }
        }

    }

    /**
     * Appends the next page from screenerList to subScreenerList when the scroll view reaches its
     * bottom. Nothing happens with ten rows or fewer, because the Handler's first page already
     * showed them all. Nothing happens either once subScreenerList has caught up. Pages are ten
     * rows long, except a final partial page of size % 10 rows.
     */
    private void updateNextPage() {

        if (screenerList.size() > 10) {
            // When the size is a multiple of ten, say 30 rows, successive calls append rows 10 to
            // 19 and then 20 to 29, moving the cursor to 20 and then 30. After that the size check
            // stops further appends.
            if (screenerList.size() % 10 == 0) {
                if (subScreenerList.size() < screenerList.size()) {
                    for (int i = POSITION_TO_UPDATE; i < POSITION_TO_UPDATE + 10; i++) {
                        subScreenerList.add(screenerList.get(i));
                    }
                    // The adapter is told about exactly the ten rows just appended, and then the
                    // cursor moves past them.
                    screenersAdapter.notifyItemRangeInserted(POSITION_TO_UPDATE, 10);
                    POSITION_TO_UPDATE = POSITION_TO_UPDATE + 10;
                }
            } else {
                // endPosition is where the last full page ends. For 23 rows it is 20, so the next
                // call appends rows 10 to 19 and the call after that appends the remaining 3 rows,
                // 20 to 22, leaving the cursor at 23.
                int endPosition = screenerList.size() - (screenerList.size() % 10);

                if (subScreenerList.size() < screenerList.size()) {
                    if (POSITION_TO_UPDATE < endPosition) {
                        for (int i = POSITION_TO_UPDATE; i < POSITION_TO_UPDATE + 10; i++) {
                            subScreenerList.add(screenerList.get(i));
                        }
                        screenersAdapter.notifyItemRangeInserted(POSITION_TO_UPDATE, 10);
                        POSITION_TO_UPDATE = POSITION_TO_UPDATE + 10;
                    } else {
                        // Final partial page: appends size % 10 rows starting at the cursor, and
                        // the adapter and cursor are updated by that same count.
                        for (int i = POSITION_TO_UPDATE; i < POSITION_TO_UPDATE + (screenerList.size() % 10); i++) {
                            subScreenerList.add(screenerList.get(i));
                        }
                        screenersAdapter.notifyItemRangeInserted(POSITION_TO_UPDATE, screenerList.size() % 10);
                        POSITION_TO_UPDATE = POSITION_TO_UPDATE + (screenerList.size() % 10);
                    }
                }
            }
        }
    }


    /**
     * Binds filler, the empty-state container that enableEmptyState toggles, and loads its icon
     * from a drawable resource through Picasso.
     */
    private void emptyStateInit(View rootView) {
        filler = rootView.findViewById(R.id.filler);
        ImageView emptyStateImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_today_black_48dp).into(emptyStateImage);
    }

    /**
     * Type picker listing the typeMapList labels. Picking one shows the label, updates the visible
     * selector rows via checkUI, resets the paging cursor and refetches with all three selections.
     * The cancel button and touches outside the dialog just dismiss it.
     */
    private void screenersTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.cut_dialog_item,
                R.id.text1, typeMapList);

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_type.setText(arrayAdapter.getItem(which));
                // typeMap has an entry for every label in typeMapList, so checkUI always receives
                // a non-null key here.
                checkUI(typeMap.get(tv_type.getText().toString()));
                POSITION_TO_UPDATE = 10;
                if (NetworkChangeReceiver.isConnected())
                    getScreeeners(typeMap.get(tv_type.getText().toString()), segmentMap.get(tv_segment.getText().toString()), intervalMap.get(tv_interval.getText().toString()));
                else
                    checkConnection();
            }
        });
        builder.show();
    }

    /**
     * Segment picker over segmentMapList, which holds "NSE" first followed by any index names that
     * getSegments added. A pick resets the cursor and refetches.
     */
    private void screenersSegmentsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.cut_dialog_item,
                R.id.text1, segmentMapList);
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_segment.setText(arrayAdapter.getItem(which));
                POSITION_TO_UPDATE = 10;
                if (NetworkChangeReceiver.isConnected())
                    getScreeeners(typeMap.get(tv_type.getText().toString()), segmentMap.get(tv_segment.getText().toString()), intervalMap.get(tv_interval.getText().toString()));
                else
                    checkConnection();
            }
        });
        builder.show();

    }

    /**
     * Interval picker fed from the string array resource rather than from intervalMapList. The
     * chosen label is looked up in intervalMap, so a label with no matching key there yields a
     * null interval key.
     */
    private void screenersIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.cut_dialog_item,
                R.id.text1, getResources().getStringArray(R.array.screeners_interval_array));

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_interval.setText(arrayAdapter.getItem(which));
                POSITION_TO_UPDATE = 10;
                if (NetworkChangeReceiver.isConnected())
                    getScreeeners(typeMap.get(tv_type.getText().toString()), segmentMap.get(tv_segment.getText().toString()), intervalMap.get(tv_interval.getText().toString()));
                else
                    checkConnection();
            }
        });

        builder.show();

    }

    /**
     * Opens the dialog that belongs to the tapped selector row. Any other id is ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.type_layout:
                screenersTypeDialog();
                break;
            case R.id.segment_layout:
                screenersSegmentsDialog();
                break;
            case R.id.interval_layout:
                screenersIntervalDialog();
                break;
            default:

                break;
        }
    }

    /**
     * Seeds the segment table with NSE, then requests the index list and adds each index as an
     * extra segment. After a success or a non-401 error code, the response callback sets each
     * selector to index 0 of its list and requests screeners. A 401 logs out instead. A transport
     * failure only hides the spinner and shows a toast, with no screener request.
     */
    private void getSegments() {
        // NSE is added before the request, so segment index 0 exists and the default selection
        // works even when the index call fails.
        segmentMap.put("NSE", "NSE");
        segmentMapList.add("NSE");
        ApiInterface api = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> get_indices = api.getIndex("application/json", prefs1.getString("auth_token", ""));
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (Exception e) {

        }
        get_indices.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> request, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {
                        JSONObject obj = new JSONObject(response.body().toString());
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            // Each raw index name becomes a key, paired with a cleaned-up label
                            // for display. For example, "nifty_bank" is listed as "NIFTY BANK" and
                            // maps back to "nifty_bank". Parsing errors are swallowed, and any
                            // entries added so far are kept.
                            JSONArray array = obj.getJSONObject("data").getJSONArray("indices");

                            for (int i = 0; i < array.length(); i++) {
                                segmentMap.put(removeUnderScoreWithSpaceAndCapitilaize(array.getString(i)), array.getString(i));
                                segmentMapList.add(removeUnderScoreWithSpaceAndCapitilaize(array.getString(i)));

                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (response.code() == 401) {
                    // Session expired: logs out and returns before setting defaults or fetching
                    // screeners.
                    afterSessionExpired();
                    return;
                } else {
                    try {
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception x) {
                    }
                }
                // The defaults are the first entries, "Day's Gainers", "NSE" and "3 Days", which
                // map to the keys gainerslosers, NSE and 3.
                tv_type.setText(typeMapList.get(0));
                tv_segment.setText(segmentMapList.get(0));
                tv_interval.setText(intervalMapList.get(0));
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                // The first screener request, made only once the segment list is settled.
                if (NetworkChangeReceiver.isConnected())
                    getScreeeners(typeMap.get(tv_type.getText().toString()), segmentMap.get(tv_segment.getText().toString()), intervalMap.get(tv_interval.getText().toString()));
                else
                    checkConnection();
            }

            // Network or conversion failure: only clears the spinner and shows a toast. No default
            // selections are set and no screener request follows.
            @Override
            public void onFailure(Call<JsonNode> request, Throwable error) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                } catch (Exception x) {

                }
            }
        });

    }

    /**
     * Requests screener rows for a type key, a segment key and an interval key, parses them into
     * screenerList through an asynchronous Realm transaction, and notifies the Handler. Any
     * exception while building the request is swallowed by the outer catch and no request is sent;
     * for example, a null TYPE or segmentKey reaching equalsIgnoreCase does this.
     */
    private void getScreeeners(final String TYPE, String segmentKey, String intervalKey) {
        try {

            ApiInterface api = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            Call<JsonNode> get_screeners = null;
            try {
                swipeRefreshLayout.setRefreshing(true);
            } catch (Exception x) {
            }
            // Only roi and volume_shockers send an interval, and the NSE segment uses its own
            // endpoint without a segment key. For example, roi with segment nifty_bank and
            // interval 7 calls getScreeners with roi, nifty_bank and 7. yearly_high on NSE calls
            // getScreenersForNSE with yearly_high alone.
            if ((TYPE.equalsIgnoreCase("roi")) || (TYPE.equalsIgnoreCase("volume_shockers"))) {

                if (segmentKey.equalsIgnoreCase("NSE"))
                    get_screeners = api.getScreenersForNSE("application/json", prefs1.getString("auth_token", ""), TYPE, intervalKey);
                else
                    get_screeners = api.getScreeners("application/json", prefs1.getString("auth_token", ""), TYPE, segmentKey, intervalKey);

            } else {
                if (segmentKey.equalsIgnoreCase("NSE"))
                    get_screeners = api.getScreenersForNSE("application/json", prefs1.getString("auth_token", ""), TYPE);
                else
                    get_screeners = api.getScreeners("application/json", prefs1.getString("auth_token", ""), TYPE, segmentKey);
            }

            get_screeners.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(Call<JsonNode> request, Response<JsonNode> response) {
                    // Every response, error codes included, first empties both lists and posts
                    // message 4. The old rows disappear and the empty state stays until a parse
                    // succeeds with rows.
                    screenerList.clear();
                    subScreenerList.clear();
                    message = mHandler.obtainMessage(4, "Done");
                    message.sendToTarget();
                    if (response.code() == 200) {
                        try {
                            final JSONObject obj = new JSONObject(response.body().toString());

                            if (obj.getString("status").equalsIgnoreCase("success")) {

                                // The Realm instance opened here is closed in onSuccess or in
                                // onError, whichever ends the transaction.
                                Realm realm = Realm.getInstance(MyApplication.config);
                                // filled on the transaction's thread, handed to the shown list on success
                                final ArrayList<ScreenerItem> found = new ArrayList<>();
                                // executeTransactionAsync runs execute on a Realm background
                                // thread. The block only builds ScreenerItem objects in found and
                                // writes nothing to the realm. Its messages to mHandler are
                                // handled on the main looper.
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        try {

                                            // Each case reads its array and maps the available
                                            // fields into ScreenerItem. It also sets the two
                                            // column titles plus variable_percentage and change,
                                            // which each type defines differently. Most cases then
                                            // sort by variable_percentage in the direction noted
                                            // for that case. Any exception inside is logged, so
                                            // the transaction still succeeds and onSuccess
                                            // receives the rows added before the failure.
                                            switch (TYPE) {
                                                case "yearly_high": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    // An empty array posts message 4 again and leaves
                                                    // found empty. onSuccess then posts nothing, and the
                                                    // empty state stays.
                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            // Day change is ltp minus close_price, and
                                                            // percentage change divides that by close_price: ltp
                                                            // 105 with close 100 gives 5 and 5.0. These are
                                                            // double operations, so a close_price of 0 produces
                                                            // infinity or NaN rather than an exception.
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("New High");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Up From Prv High");
                                                            // Percent rise of the new yearly high over the
                                                            // previous one, measured against the new high. A
                                                            // high of 110 over 100 gives (110 - 100) / 110 *
                                                            // 100, about 9.09.
                                                            scr.setVariable_percentage(((json.getDouble("yearly_high") - (json.getDouble("prev_yearly_high"))) / json.getDouble("yearly_high")) * 100);
                                                            scr.setChange(json.getDouble("yearly_high"));

                                                            found.add(scr);


                                                        }
                                                    }

                                                    // Sorted with the highest percentage first.
                                                    Collections.sort(found,new Comparator<ScreenerItem>() {
                                                        public int compare(ScreenerItem o1, ScreenerItem o2) {
                                                            return Double.compare(o2.getVariable_percentage(), o1.getVariable_percentage());
                                                        }

                                                    });

                                                    break;
                                                }
                                                case "yearly_low": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("New Low");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Down From Prv Low");
                                                            // Percent change of the new yearly low against the
                                                            // previous low, measured against the new low. A low
                                                            // of 90 against 100 gives (90 - 100) / 90 * 100,
                                                            // about -11.11.
                                                            scr.setVariable_percentage(((json.getDouble("yearly_low") - (json.getDouble("prev_yearly_low"))) / json.getDouble("yearly_low")) * 100);
                                                            scr.setChange(json.getDouble("yearly_low"));

                                                            found.add(scr);

                                                        }
                                                    }

                                                    // Ascending order, so the most negative values come
                                                    // first.
                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s1.getVariable_percentage(), s2.getVariable_percentage());
                                                        }
                                                    });
                                                    break;
                                                }
                                                case "upper_circuit_breakers": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("Prv. Close");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Upp Circuit Limit");
                                                            // Here variable_percentage holds the circuit limit
                                                            // itself, and change holds the close price.
                                                            scr.setVariable_percentage(json.getDouble("high_circuit_limit"));
                                                            scr.setChange(json.getDouble("close_price"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    // Descending by circuit limit.
                                                    Collections.sort(found,new Comparator<ScreenerItem>() {
                                                        public int compare(ScreenerItem o1, ScreenerItem o2) {
                                                            return Double.compare(o2.getVariable_percentage(), o1.getVariable_percentage());
                                                        }

                                                    });
                                                    break;
                                                }

                                                case "lower_circuit_breakers": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("Prv. Close");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Low Circuit Limit");
                                                            scr.setVariable_percentage(json.getDouble("low_circuit_limit"));
                                                            scr.setChange(json.getDouble("close_price"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    // Ascending by circuit limit.
                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s1.getVariable_percentage(), s2.getVariable_percentage());
                                                        }
                                                    });
                                                    break;
                                                }
                                                // gainerslosers serves both Day's Gainers and Day's
                                                // Losers, so the type label, read from tv_type while
                                                // parsing, picks the gainers or the losers array.
                                                // Rows keep the server's order because no sort
                                                // follows.
                                                case "gainerslosers": {

                                                    if (tv_type.getText().toString().equalsIgnoreCase("Day's Gainers")) {

                                                        JSONArray array = obj.getJSONObject("data").getJSONArray("gainers");

                                                        if (array.length() == 0) {
                                                            message = mHandler.obtainMessage(4, "Done");
                                                            message.sendToTarget();
                                                        } else {
                                                            for (int i = 0; i < array.length(); i++) {

                                                                JSONObject json = array.getJSONObject(i);

                                                                ScreenerItem scr = new ScreenerItem();

                                                                // This response uses symbol, tradedQuantity and
                                                                // instrument_token in place of trading_symbol,
                                                                // volume and token, and puts turnover_value in
                                                                // variable_percentage.
                                                                scr.setTrading_symbol(json.getString("symbol"));
                                                                scr.setExchange(json.getString("exchange"));
                                                                scr.setVolume(json.getLong("tradedQuantity"));
                                                                scr.setInstrument_token(json.getLong("instrument_token"));
                                                                scr.setLtp(json.getDouble("ltp"));
                                                                scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                                scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                                scr.setClose_price(json.getDouble("close_price"));
                                                                scr.setTitle_interval("Prev. Close");
                                                                scr.setScreenerType(TYPE);
                                                                scr.setTitle_screener("Turnover value");
                                                                scr.setVariable_percentage(json.getDouble("turnover_value"));
                                                                scr.setChange(json.getDouble("close_price"));

                                                                found.add(scr);
                                                            }
                                                        }

                                                    } else {
                                                        JSONArray array = obj.getJSONObject("data").getJSONArray("losers");

                                                        if (array.length() == 0) {
                                                            message = mHandler.obtainMessage(4, "Done");
                                                            message.sendToTarget();
                                                        } else {
                                                            for (int i = 0; i < array.length(); i++) {

                                                                JSONObject json = array.getJSONObject(i);

                                                                ScreenerItem scr = new ScreenerItem();

                                                                scr.setTrading_symbol(json.getString("symbol"));
                                                                scr.setExchange(json.getString("exchange"));
                                                                scr.setVolume(json.getLong("tradedQuantity"));
                                                                scr.setInstrument_token(json.getLong("instrument_token"));
                                                                scr.setLtp(json.getDouble("ltp"));
                                                                scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                                scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                                scr.setClose_price(json.getDouble("close_price"));
                                                                scr.setTitle_interval("Prev. Close");
                                                                scr.setScreenerType(TYPE);
                                                                scr.setTitle_screener("Turnover value");
                                                                scr.setVariable_percentage(json.getDouble("turnover_value"));
                                                                scr.setChange(json.getDouble("close_price"));

                                                                found.add(scr);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }

                                                // Most active stocks measure change against
                                                // previousPrice instead of close_price, and rows
                                                // keep the server's order.
                                                case "mostactivestocks": {

                                                    JSONArray array = obj.getJSONObject("data").getJSONArray("most_active_volume");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("tradedQuantity"));
                                                            scr.setInstrument_token(json.getLong("instrument_token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change(json.getDouble("ltp") - (json.getDouble("previousPrice")));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("previousPrice"))) / json.getDouble("previousPrice")) * 100);
                                                            scr.setClose_price(json.getDouble("previousPrice"));
                                                            scr.setTitle_interval("Prev. Close");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Turnover value");
                                                            scr.setVariable_percentage(json.getDouble("turnover_value"));
                                                            scr.setChange(json.getDouble("previousPrice"));

                                                            found.add(scr);
                                                        }
                                                    }
                                                    break;
                                                }

                                                case "near_yearly_high": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("52W High");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Near");
                                                            // Distance below the yearly high as a percent of
                                                            // that high: a high of 200 and a near value of 190
                                                            // give (200 - 190) / 200 * 100 = 5.
                                                            scr.setVariable_percentage(((json.getDouble("yearly_high") - (json.getDouble("near_yearly_high"))) / json.getDouble("yearly_high")) * 100);
                                                            scr.setChange(json.getDouble("yearly_high"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    // Largest gap first.
                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s2.getVariable_percentage(), s1.getVariable_percentage());
                                                        }
                                                    });
                                                    break;
                                                }

                                                case "near_yearly_low": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("52W Low");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Near");
                                                            // Same formula measured against the yearly low: a
                                                            // low of 50 and a near value of 52 give (50 - 52) /
                                                            // 50 * 100 = -4. The ascending sort below puts the
                                                            // most negative value first.
                                                            scr.setVariable_percentage(((json.getDouble("yearly_low") - (json.getDouble("near_yearly_low"))) / json.getDouble("yearly_low")) * 100);
                                                            scr.setChange(json.getDouble("yearly_low"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s1.getVariable_percentage(), s2.getVariable_percentage());
                                                        }
                                                    });

                                                    break;
                                                }

                                                case "near_upper_circuit_breakers": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("Upp. Circuit Lmt");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Near");
                                                            // Gap between the upper circuit limit and the near
                                                            // value as a percent of the limit: 120 and 114 give
                                                            // 5. Sorted largest first.
                                                            scr.setVariable_percentage(((json.getDouble("high_circuit_limit") - (json.getDouble("near_high_circuit_limit"))) / json.getDouble("high_circuit_limit")) * 100);
                                                            scr.setChange(json.getDouble("high_circuit_limit"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s2.getVariable_percentage(), s1.getVariable_percentage());
                                                        }
                                                    });
                                                    break;
                                                }

                                                case "near_lower_circuit_breakers": {
                                                    JSONArray array = obj.getJSONArray("data");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("Low. Circuit Lmt");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Near");
                                                            // Same formula for the lower limit: 80 and 84 give
                                                            // (80 - 84) / 80 * 100 = -5. Sorted ascending.
                                                            scr.setVariable_percentage(((json.getDouble("low_circuit_limit") - (json.getDouble("near_low_circuit_limit"))) / json.getDouble("low_circuit_limit")) * 100);
                                                            scr.setChange(json.getDouble("low_circuit_limit"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s1.getVariable_percentage(), s2.getVariable_percentage());
                                                        }
                                                    });

                                                    break;
                                                }


                                                // ROI rows sit under data.roi and use
                                                // instrument_token. return_percent drives the
                                                // descending sort, and change is taken straight from
                                                // the response.
                                                case "roi": {
                                                    JSONArray array = obj.getJSONObject("data").getJSONArray("roi");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("instrument_token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change(json.getDouble("ltp") - (json.getDouble("close_price")));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_interval("Change");
                                                            scr.setTitle_screener("ROI");
                                                            scr.setVariable_percentage(json.getDouble("return_percent"));
                                                            scr.setChange(json.getDouble("change"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s2.getVariable_percentage(), s1.getVariable_percentage());
                                                        }
                                                    });
                                                    break;
                                                }

                                                // Volume shockers rank by volume_change, largest
                                                // first, with volume_avg shown as the second value.
                                                case "volume_shockers": {
                                                    JSONArray array = obj.getJSONObject("data").getJSONArray("volume_shockers");

                                                    if (array.length() == 0) {
                                                        message = mHandler.obtainMessage(4, "Done");
                                                        message.sendToTarget();
                                                    } else {
                                                        for (int i = 0; i < array.length(); i++) {

                                                            JSONObject json = array.getJSONObject(i);

                                                            ScreenerItem scr = new ScreenerItem();

                                                            scr.setTrading_symbol(json.getString("trading_symbol"));
                                                            scr.setExchange(json.getString("exchange"));
                                                            scr.setVolume(json.getLong("volume"));
                                                            scr.setInstrument_token(json.getLong("instrument_token"));
                                                            scr.setLtp(json.getDouble("ltp"));
                                                            scr.setDays_change((json.getDouble("ltp") - (json.getDouble("close_price"))));
                                                            scr.setPercentage_change(((json.getDouble("ltp") - (json.getDouble("close_price"))) / json.getDouble("close_price")) * 100);
                                                            scr.setClose_price(json.getDouble("close_price"));
                                                            scr.setTitle_interval("Avg Vol");
                                                            scr.setScreenerType(TYPE);
                                                            scr.setTitle_screener("Vol Change");
                                                            scr.setVariable_percentage(json.getDouble("volume_change"));
                                                            scr.setChange(json.getDouble("volume_avg"));

                                                            found.add(scr);
                                                        }
                                                    }

                                                    Collections.sort(found, new Comparator<ScreenerItem>() {
                                                        @Override
                                                        public int compare(ScreenerItem s1, ScreenerItem s2) {
                                                            return Double.compare(s2.getVariable_percentage(), s1.getVariable_percentage());
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        } catch (Exception x) {
                                            // The exception is only logged, so the transaction
                                            // still completes and onSuccess runs.
                                            Log.e(TAG, "" + x);
                                        }
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // Runs after execute finishes. found replaces
                                        // screenerList, and message 1 is posted only if found has
                                        // rows.
                                        realm.close();
                                        screenerList.clear();
                                        screenerList.addAll(found);
                                        Log.e(TAG, "" + screenerList.size());
                                        if (screenerList.size() > 0) {
                                            message = mHandler.obtainMessage(1, "Done");
                                            message.sendToTarget();
                                        }

                                    }
                                }, new Realm.Transaction.OnError() {
                                    // On a transaction error only the realm is closed, and the
                                    // lists stay empty from onResponse.
                                    @Override
                                    public void onError(Throwable error) {
                                        realm.close();
                                    }
                                });

                            }

                        } catch (Exception e) {

                        }
                    } else if (response.code() == 401) {
                        // Session expired: clears preferences and opens login. The spinner reset
                        // below still runs.
                        afterSessionExpired();
                    } else {
                        try {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        } catch (Exception x) {
                        }
                    }
                    // The spinner is cleared here for every status code. Successful rows arrive
                    // later through the Handler.
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(Call<JsonNode> request, Throwable t) {
                    // Transport failure: hides the spinner and shows a toast. The shown list is
                    // left as it was, because only onResponse clears it.
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception q) {

                    }
                }
            });

        } catch (Exception q) {

        }

    }

    /**
     * Shows either the empty-state filler or the list, never both.
     */
    private void enableEmptyState(Boolean empty) {

        if (empty) {
            filler.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {
            filler.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the interval selector only for roi and volume_shockers, the two types whose request
     * carries an interval. Every other listed type hides it, and unknown keys leave it unchanged.
     */
    private void checkUI(String type) {

        Log.e(TAG, type);

        switch (type) {
            case "volume_shockers":
                interval_layout.setVisibility(View.VISIBLE);
                break;
            case "roi":
                interval_layout.setVisibility(View.VISIBLE);
                break;
            case "upper_circuit_breakers":
                interval_layout.setVisibility(View.GONE);
                break;
            case "lower_circuit_breakers":
                interval_layout.setVisibility(View.GONE);
                break;
            case "near_yearly_high":
                interval_layout.setVisibility(View.GONE);
                break;
            case "near_yearly_low":
                interval_layout.setVisibility(View.GONE);
                break;
            case "near_upper_circuit_breakers":
                interval_layout.setVisibility(View.GONE);
                break;
            case "near_lower_circuit_breakers":
                interval_layout.setVisibility(View.GONE);
                break;
            case "yearly_low":
                interval_layout.setVisibility(View.GONE);
                break;
            case "yearly_high":
                interval_layout.setVisibility(View.GONE);
                break;
            case "gainerslosers":
                interval_layout.setVisibility(View.GONE);
                break;
            case "mostactivestocks":
                interval_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Logs out after a 401. It clears all default preferences, auth_token included, shows the
     * reason, opens LoginKtActivity and finishes the host activity. finish() is called on
     * getActivity() outside any try, so the fragment is expected to be attached.
     */
    private void afterSessionExpired() {
        SharedPreferences.Editor editor = prefs1.edit();
        // apply() writes to disk asynchronously, while the in-memory preferences are cleared at
        // once.
        editor.clear();
        editor.apply();
        try {
            Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
        } catch (Exception z) {
        }
        // System.gc() only asks the runtime for a collection.
        System.gc();
        Intent intent = new Intent(getActivity(), LoginKtActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Turns a raw index key into its label using the default locale; for example, "nifty_50"
     * becomes "NIFTY 50".
     */
    private String removeUnderScoreWithSpaceAndCapitilaize(String x) {
        return x.replaceAll("_", " ").toUpperCase();
    }

    /**
     * Fills the type picker. The list order is the dialog order and makes "Day's Gainers" the
     * default.
     */
    private void typeData() {
        typeMapList.add("Day's Gainers");
        typeMapList.add("Day's Losers");
        typeMapList.add("Most Active Stocks");
        typeMapList.add("Volume Shockers");
        typeMapList.add("Upp. Circuit Lmt Breakers");
        typeMapList.add("Low. Circuit Lmt Breakers");
        typeMapList.add("Return On Investment");
        typeMapList.add("52W High Breakers");
        typeMapList.add("52W Low Breakers");
        typeMapList.add("Near 52W High");
        typeMapList.add("Near 52W Low");
        typeMapList.add("Near Upp. Circuit Lmt");
        typeMapList.add("Near Low. Circuit Lmt");

        typeMap.put("Return On Investment", "roi");
        typeMap.put("Volume Shockers", "volume_shockers");
        typeMap.put("Near 52W High", "near_yearly_high");
        typeMap.put("Near 52W Low", "near_yearly_low");
        typeMap.put("Near Upp. Circuit Lmt", "near_upper_circuit_breakers");
        typeMap.put("Near Low. Circuit Lmt", "near_lower_circuit_breakers");
        // Day's Gainers and Day's Losers share the key gainerslosers, which is why the
        // gainerslosers parse branch reads the shown label.
        typeMap.put("Day's Gainers", "gainerslosers");
        typeMap.put("Day's Losers", "gainerslosers");
        typeMap.put("Most Active Stocks", "mostactivestocks");
        typeMap.put("52W High Breakers", "yearly_high");
        typeMap.put("52W Low Breakers", "yearly_low");
        typeMap.put("Upp. Circuit Lmt Breakers", "upper_circuit_breakers");
        typeMap.put("Low. Circuit Lmt Breakers", "lower_circuit_breakers");

    }

    /**
     * Interval labels and the day counts sent as interval keys. Only index 0 of the list, "3
     * Days", is read, as the default.
     */
    private void intervalData() {
        intervalMapList.add("3 Days");
        intervalMapList.add("7 Days");
        intervalMapList.add("15 Days");
        intervalMapList.add("30 Days");
        intervalMap.put("3 Days", "3");
        intervalMap.put("7 Days", "7");
        intervalMap.put("15 Days", "15");
        intervalMap.put("30 Days", "30");

    }

    /**
     * Pages in more rows when the scroll view sits exactly at its bottom. diff is the last child's
     * bottom minus the visible bottom edge, so a child bottom of 2000, a height of 800 and a
     * scrollY of 1200 give 0. Any other diff, positive or negative, does nothing.
     */
    @Override
    public void onScrollChanged(EndLessScrollView scrollView, int l, int t, int oldl, int oldt) {

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        if (diff == 0) {
            updateNextPage();
        }
    }

    /**
     * Called on connectivity changes. It only shows the snackbar and does not refetch.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Shows the snackbar for the current connection state. It is called wherever a fetch is
     * skipped for lack of network.
     */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Builds a snackbar on the view with id swipeRefreshLayout in the host activity. Offline gives
     * a red, indefinite snackbar with a RETRY action; online gives a short green one. Any
     * exception is swallowed, such as one caused by a detached fragment.
     */
    private void showSnack(boolean isConnected) {
        String message;
        View sbView = null;
        try {
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            Snackbar snackbar = null;
            // The offline path sets Utils.isNotConnectedShown, so the show check below passes for
            // it.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));

                snackbar.setAction("RETRY", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // RETRY only re-shows the offline snackbar while still offline. Once back
                        // online it refetches nothing.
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
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            // The snackbar is shown only while Utils.isNotConnectedShown is set, so the online
            // message appears only after that flag has been set earlier.
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
            // Dismisses MainActivity.dialog1 if it is showing, on both the online and the offline
            // paths.
            if (MainActivity.dialog1.isShowing())
                MainActivity.dialog1.dismiss();
        } catch (Exception x) {

        }
    }

}
