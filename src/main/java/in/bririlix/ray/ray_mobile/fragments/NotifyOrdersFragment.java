/*
 * Lists order notifications from NotificationOrderAdapter and re-binds it when the app broadcasts
 * an update. Creating the view resets MyFirebaseMessagingService.value to zero. While the fragment
 * is resumed, receivers for the notification UPDATE action and the FCM action are registered on
 * the activity. When an intent has EXTRA_UPDATE true, each receiver posts notifyDataSetChanged to
 * the list view's message queue. Pull-to-refresh only stops the spinner and re-binds the current
 * data.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.adapter.NotificationOrderAdapter;
import in.bririlix.ray.ray_mobile.app.MyFirebaseMessagingService;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

public class NotifyOrdersFragment extends Fragment {
    private final String TAG = NotifyAlertsFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private NotificationOrderAdapter notificationOrderAdapter = null;
    private OrdersBroadcastReceiver ordersBroadcastReceiver = null;
    private AddOrdersBroadcastReceiver addOrdersBroadcastReceiver = null;
    /**
     * Kept as a field so the receivers can post adapter refreshes onto it.
     */
    private RecyclerView recycler_view = null;

    public NotifyOrdersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify_orders,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity context = getActivity();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setNestedScrollingEnabled(false);

        // Reset each time the view is created, before onResume registers any receiver.
        MyFirebaseMessagingService.value = 0;

        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setNestedScrollingEnabled(false);

        notificationOrderAdapter = new NotificationOrderAdapter(context,getActivity());
        recycler_view.setAdapter(notificationOrderAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; the refresh only re-binds data the adapter already
                // holds.
                swipeRefreshLayout.setRefreshing(false);
                notificationOrderAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // Removes the instances created by the last onResume. The pair must match, or
        // unregisterReceiver throws.
        getActivity().unregisterReceiver(ordersBroadcastReceiver);
        getActivity().unregisterReceiver(addOrdersBroadcastReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers fresh receiver objects on every resume, replacing the fields that onPause will
        // later unregister.
        reciverMethod();
    }
    private void reciverMethod()
    {
        ordersBroadcastReceiver = new OrdersBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.activities.notification.UPDATE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A broadcast must carry this action and the default category to arrive here.
        getActivity().registerReceiver(ordersBroadcastReceiver, intentFilter);

        addOrdersBroadcastReceiver = new AddOrdersBroadcastReceiver();
        IntentFilter intentFilter_user = new IntentFilter("in.bririlix.ray.ray_mobile.activities.FCM");
        intentFilter_user.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(addOrdersBroadcastReceiver, intentFilter_user);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onPause has already unregistered these receivers, and the IllegalArgumentException a
            // second unregister throws is absorbed by this catch.
            getActivity().unregisterReceiver(ordersBroadcastReceiver);
            getActivity().unregisterReceiver(addOrdersBroadcastReceiver);
        }
        catch (Exception e){}
    }


    /*Broadcast Receiver to reload PAGE*/

    private class AddOrdersBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Boolean.valueOf(intent.getBooleanExtra("EXTRA_UPDATE", false))) {
                // Posting defers the notify to the view's message queue, where it runs on the UI
                // thread after the current work, rather than inside onReceive.
                recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationOrderAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    private class OrdersBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without EXTRA_UPDATE read as false and are ignored.
            if (Boolean.valueOf(intent.getBooleanExtra("EXTRA_UPDATE", false))) {
                recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationOrderAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
