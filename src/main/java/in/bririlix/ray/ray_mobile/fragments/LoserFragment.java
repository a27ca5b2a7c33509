/*
 * Displays the losers held in GainersFragment.losersArrayList and never fetches them itself.
 * GainersFragment drives this fragment's spinner through the static swipeRefreshLayout while a
 * request runs. Becoming visible and pull-to-refresh only redraw the list and recompute the empty
 * state from the shared list.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.adapter.LoserAdapter;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

public class LoserFragment extends Fragment {

    /**
     * Static so that GainersFragment can toggle it; it holds the view of the latest instance whose
     * onViewCreated ran.
     */
    public static SwipeRefreshLayout swipeRefreshLayout = null;
    private LoserAdapter loserAdapter = null;
    private RecyclerView recyclerView = null;
    private LinearLayout filler = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * loserAdapter is non-null only after onViewCreated, so calls that arrive earlier are skipped.
     * The spinner is set and cleared within this same call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // we check that the fragment is becoming visible, once its view exists
        if (isVisibleToUser && loserAdapter != null) {
            swipeRefreshLayout.setRefreshing(true);
            loserAdapter.notifyDataSetChanged();
            if (GainersFragment.losersArrayList.isEmpty()) {
                enableEmptyState(true);
            } else {
                enableEmptyState(false);
            }
            swipeRefreshLayout.setRefreshing(false);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_active, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        loserAdapter = new LoserAdapter(getActivity());
        recyclerView.setAdapter(loserAdapter);
        emptyStateInit(view);
        // Pull-to-refresh does not fetch; it re-evaluates the empty state on a later UI pass
        // through post and stops the spinner at once.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GainersFragment.losersArrayList.isEmpty()) {
                            enableEmptyState(true);
                        } else {
                            enableEmptyState(false);
                        }
                    }
                });
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Replays a visibility call that arrived before the adapter existed and was skipped.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyStateImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity())
                .load(R.drawable.ic_today_black_48dp)
                .into(emptyStateImage);
    }

    /**
     * Shows either the filler or the list, never both.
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
     * Redraws after losersArrayList has been refilled; has no effect before the view exists.
     */
    public void updateRecyclerView() {
        if (loserAdapter != null) {
            enableEmptyState(GainersFragment.losersArrayList.isEmpty());
            loserAdapter.notifyDataSetChanged();
        }
    }
}
