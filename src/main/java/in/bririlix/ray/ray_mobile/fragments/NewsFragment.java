/*
 * Shows a pull-to-refresh list of news items fetched from the server, with an empty-state panel
 * and connectivity snackbars. The views are bound in onViewCreated. The first fetch runs when the
 * fragment is visible and its list is empty; later visits only re-notify the adapter. getNews
 * enqueues an asynchronous call whose callback refills the shared newsArrayList in place, notifies
 * the adapter and switches the empty state. Network changes arrive through the application's
 * connectivity listener, and the static Utils.isNotConnectedShown flag decides whether a snackbar
 * is actually shown.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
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
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.NewsAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.NewsItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener {
    private final String TAG = NewsFragment.class.getSimpleName();
    private RecyclerView recycler_view = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private SharedPreferences prefs1 = null;
    /**
     * Backing list handed to NewsAdapter. It is cleared and refilled in place and never replaced,
     * so the adapter keeps reading the same instance.
     */
    private final ArrayList<NewsItem> newsArrayList = new ArrayList<>();
    private NewsAdapter newsAdapter = null;
    private Context context = null;
    private LinearLayout filler = null;
    private TextView empty_state_message = null;
    /**
     * The last snackbar built by showSnack. It is null until the first one is made;
     * dismissSnackBar absorbs the resulting exception through its catch.
     */
    private Snackbar snackbar;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        recycler_view = view.findViewById(R.id.recycler_view);

        // Registers this fragment to receive onNetworkConnectionChanged callbacks.
        MyApplication.getInstance().setConnectivityListener(this);

        emptyStateInit(view);
        // Starts with the empty-state panel shown and the list hidden until a fetch returns items.
        enableEmptyState(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline no request is made; checkConnection shows the red no-internet
                // snackbar instead.
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getNews();
                } else {
                    checkConnection();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // setUserVisibleHint may have run before the view existed, while swipeRefreshLayout was
        // still null and the load was skipped. Replaying it here starts the first load once the
        // views are bound.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs the bound views, so calls that arrive before onViewCreated do nothing.
        if (isVisibleToUser && swipeRefreshLayout != null) {
            // An empty list means nothing has loaded yet, or the last load had no items, so the
            // layout manager and adapter are built and a fetch is started. Otherwise the existing
            // adapter is only refreshed.
            if (newsArrayList.size() < 1) {
                swipeRefreshLayout.setRefreshing(true);

                recycler_view.setNestedScrollingEnabled(false);

                final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recycler_view.setLayoutManager(layoutManager);
                recycler_view.setNestedScrollingEnabled(false);


                newsAdapter = new NewsAdapter(newsArrayList,context);
                recycler_view.setAdapter(this.newsAdapter);
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    getNews();
                } else {
                    checkConnection();
                    // The spinner started above is stopped here because no request will run to
                    // stop it.
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                newsAdapter.notifyDataSetChanged();
            }
        }
    }


    private void dismissSnackBar()
    {
        try {
            // Clears the flag first so that a later connected showSnack does not pop the green
            // snackbar. The dismiss throws and is swallowed if no snackbar has been made yet.
            Utils.isNotConnectedShown=false;
            snackbar.dismiss();
        }
        catch (Exception e){}
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    // Method to manually check connection status
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        try {
            String message;


            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }


            int color = Color.WHITE;
            // The red offline branch is chosen by comparing message text, which matches only when
            // isConnected was false.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {

                // Sets the shared flag so the show check below passes and a later connected
                // snackbar can follow.
                Utils.isNotConnectedShown=true;
                // An indefinite snackbar stays until it is dismissed. Its RETRY action only
                // rechecks and re-shows the status while the device is still offline.
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);

                View sbView = snackbar.getView();


                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                // The green snackbar is built here but is only shown if the flag is still true
                // from an earlier offline snack. For example, an offline snack is shown, then the
                // connection returns, and the green one appears. If dismissSnackBar ran in
                // between, nothing is shown.
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);

                View sbView = snackbar.getView();


                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            if(Utils.isNotConnectedShown) {
                snackbar.show();
            }

        }catch (Exception e){
        }
    }
    private void emptyStateInit(View view)
    {
        filler = view.findViewById(R.id.filler);

        ImageView emptyStateImage = filler.findViewById(R.id.empty_state);

        empty_state_message = filler.findViewById(R.id.empty_state_message);

        Picasso.with(getActivity()).load(R.drawable.ic_today_black_48dp).into(emptyStateImage);
        empty_state_message.setText("Seems no news available ! swipe down to refresh ");
        Utils.appfont(empty_state_message, getActivity());
    }

    /**
     * Switches between the empty-state panel and the list; the two views are always given opposite
     * visibilities.
     */
    private void enableEmptyState(Boolean state) {
        if (state) {
            filler.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
            empty_state_message.setText("Seems no news available ! swipe down to refresh ");
        } else {
            filler.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }
    }

    private void getNews() {
        try{
            // Builds the request from the auth token plus the exchange and code values held
            // statically in Utils.
            ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);
            Call<JsonNode> call ;
                // The token is read from WatchListFragment's static preferences unless that lookup
                // returns null, in which case this fragment's own default preferences are used.
                if(WatchListFragment.prefs1.getString("auth_token", "")  == null)
                call = apiInterface.getNews("application/json", prefs1.getString("auth_token", ""), Utils.exchange,Utils.code);
            else
                    call = apiInterface.getNews("application/json", WatchListFragment.prefs1.getString("auth_token", ""), Utils.exchange,Utils.code);
            try {
                swipeRefreshLayout.setRefreshing(true);
            } catch (NullPointerException ne) {

            }


            call.enqueue(new Callback<JsonNode>() {
                @Override
                public void onResponse(final Call<JsonNode> call, Response<JsonNode> response) {

                    Log.e(TAG, "" + response);
                    // Only HTTP 200 is parsed; every other status code goes to the error branch
                    // below.
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            JSONObject j1;
                            // The list changes only when the body has status "success"; any other
                            // body leaves the current items in place. For example,
                            // {"status":"success","data":[]} clears the list, notifies the adapter
                            // and brings the empty state back.
                            if( jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success"))
                            {
                                newsArrayList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    NewsItem item = new NewsItem();
                                    j1 = jsonArray.getJSONObject(i);
                                    // title, link, source and have_image must be present. If one
                                    // is missing, the getter throws and the catch below logs it.
                                    // The adapter notify and empty-state update for this response
                                    // are then skipped.
                                    item.settitle(j1.getString("title"));
                                    item.setlink(j1.getString("link"));
                                    item.setsource(j1.getString("source"));
                                    item.sethave_image(j1.getBoolean("have_image"));

                                    // date is optional and falls back to the filler string
                                    // resource.
                                    if(j1.has("date"))
                                    {
                                        item.setdate(j1.getString("date"));
                                    }
                                    else{
                                        item.setdate(getString(R.string.filler_text));
                                    }
                                    newsArrayList.add(item);
                                }
                                newsAdapter.notifyDataSetChanged();
                                if (newsArrayList.isEmpty()) {
                                    enableEmptyState(true);
                                } else {
                                    enableEmptyState(false);
                                }
                            }



                        } catch (Exception e) {
                            Log.e(TAG, String.valueOf(e));
                        }
                    } else {
                        int status_code = response.code();
                        try {

                            // A 401 is handled as an ended session. All default preferences and
                            // static values are wiped, a toast is shown, the login screen is
                            // started and the current activity is finished.
                            if( status_code == 401)
                            {
                                SharedPreferences.Editor editor= prefs1.edit();
                                editor.clear();
                                editor.apply();
                                try {
                                    Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e){}
                                Utils.deleteStaticValues();
                                Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            else {

                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                            }


                        } catch (Exception e) {
                        }
                    }
                    // Runs after both the success and the error branches, so the spinner stops
                    // whatever the status code.
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                    }


                }


                @Override
                public void onFailure(Call<JsonNode> call, Throwable t) {
                    // A network failure only stops the spinner; no message is shown and the list
                    // is left as it was.
                    try {

                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                    }
                }
            });

        }catch(Exception e){}
    }
}
