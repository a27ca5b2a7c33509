/*
 * Shows notification alerts from NotificationAdapter in a list and re-binds it when the app
 * broadcasts an update. While the fragment is resumed, two receivers are registered on the
 * activity: one for the notification UPDATE action and one for the FCM action. Either receiver
 * calls notifyDataSetChanged when its intent carries EXTRA_UPDATE set to true. Pull-to-refresh
 * makes no request; it only stops the spinner and re-binds the adapter's current data. Receivers
 * are registered in onResume and unregistered in onPause, so each resume is paired with a pause.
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
import in.bririlix.ray.ray_mobile.adapter.NotificationAdapter;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

public class NotifyAlertsFragment extends Fragment {
    private final String TAG = NotifyAlertsFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private NotificationAdapter notificationAdapter = null;
    private AlertsBroadcastReceiver alertsBroadcastReceiver = null;
    private AddAlertsBroadcastReceiver addAlertsBroadcastReceiver = null;

    public NotifyAlertsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify_alerts,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity context = getActivity();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);
        RecyclerView recycler_view = view.findViewById(R.id.recycler_view);

        recycler_view.setNestedScrollingEnabled(false);

        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setNestedScrollingEnabled(false);

        // The adapter receives the activity both as its context and as its second argument.
        notificationAdapter = new NotificationAdapter(context,getActivity());
        recycler_view.setAdapter(notificationAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because the refresh is a local re-bind with no
                // background work.
                swipeRefreshLayout.setRefreshing(false);
                notificationAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates new receiver objects on every resume. The fields always hold the ones from the
        // latest registration, which onPause then removes.
        reciverMethod();

    }
    @Override
    public void onPause() {
        super.onPause();
        // These instances must already be registered, which the onResume/onPause pairing
        // guarantees; unregistering an unknown receiver throws.
        getActivity().unregisterReceiver(alertsBroadcastReceiver);
        getActivity().unregisterReceiver(addAlertsBroadcastReceiver);
    }
    private void reciverMethod()
    {
        alertsBroadcastReceiver = new AlertsBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.activities.notification.UPDATE");
        // A broadcast must match both the action and the default category to reach this receiver.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(alertsBroadcastReceiver, intentFilter);

        addAlertsBroadcastReceiver = new AddAlertsBroadcastReceiver();
        IntentFilter intentFilter_user = new IntentFilter("in.bririlix.ray.ray_mobile.activities.FCM");
        intentFilter_user.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(addAlertsBroadcastReceiver, intentFilter_user);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already unregistered these receivers, and the IllegalArgumentException a
        // second unregister throws is absorbed by this catch.
        try {
            getActivity().unregisterReceiver(alertsBroadcastReceiver);

            getActivity().unregisterReceiver(addAlertsBroadcastReceiver);
        }
        catch (Exception e){}
    }


    /*Broadcast Receiver to reload PAGE*/
    private class AddAlertsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without EXTRA_UPDATE read as false and are ignored.
            if (Boolean.valueOf(intent.getBooleanExtra("EXTRA_UPDATE", false))) {
                notificationAdapter.notifyDataSetChanged();
            }
        }
    }

    private class AlertsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Boolean.valueOf(intent.getBooleanExtra("EXTRA_UPDATE", false))) {
                notificationAdapter.notifyDataSetChanged();
            }
        }
    }
}
