/*
 * Shows exchange messages pushed by the socket service as a list with the newest first. A receiver
 * registered in onResume and removed in onPause parses each broadcast's JSON into a
 * MarketStatusItem, puts it at the front of messageList, and calls updateData, which binds a new
 * adapter on the UI thread. updateData is public, so a caller can also replace the whole list.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.adapter.ExchangeMsgAdapter;
import in.bririlix.ray.ray_mobile.model.MarketStatusItem;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchangeMsgFragment extends Fragment {
    final String TAG = ExchangeMsgFragment.class.getSimpleName();
    private ExchangeMessageBroadcastReceiver exchangeMessageBroadcastReceiver;
    private RecyclerView recycler_view = null;
    private Context context = null;
    private ArrayList<MarketStatusItem> messageList = new ArrayList<>();
    private SharedPreferences prefs1 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the recycler is bound here; no adapter is set until the first message arrives
        // through updateData.
        View view = inflater.inflate(R.layout.fragment_exchange_msg, container, false);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getContext());
        context = getActivity();
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setNestedScrollingEnabled(false);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reciverMethod();
    }

    public void updateData(final ArrayList<MarketStatusItem> messages) {
        // Keeps the caller's list itself, so later inserts by the receiver change that same list.
        messageList = messages;
        try {
            // getActivity() is null once the fragment is detached, and the catch then drops the
            // update.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A new adapter and layout manager are created on every update instead of
                        // notifying the existing adapter.
                        ExchangeMsgAdapter adapter = new ExchangeMsgAdapter(messageList, context);
                        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                        recycler_view.setAdapter(adapter);
                    } catch (Exception ignored) {

                    }
                }
            });
        } catch (Exception ignored) {

        }

    }

    private void reciverMethod() {
        exchangeMessageBroadcastReceiver = new ExchangeMessageBroadcastReceiver();
        IntentFilter ssIntentFilter = new IntentFilter("in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.ExchangeMessages");
        ssIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A new receiver is created on each resume, and RECEIVER_NOT_EXPORTED limits it to this
        // app's broadcasts.
        getActivity().registerReceiver(exchangeMessageBroadcastReceiver, ssIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(exchangeMessageBroadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The receiver is usually unregistered already in onPause; the second unregister
            // throws and is ignored.
            getActivity().unregisterReceiver(exchangeMessageBroadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    private class ExchangeMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_UPDATE gates handling, and EXTRA_UPDATE1 carries the message as a JSON string
            // with message and exchange_code fields.
            Boolean isDataPresent = intent.getBooleanExtra("EXTRA_UPDATE", false);
            prefs1 = PreferenceManager.getDefaultSharedPreferences(getContext());
            String messageJson = intent.getStringExtra("EXTRA_UPDATE1");
            if (isDataPresent) {
                try {
                    // Android's Log throws on a null message, so a broadcast without the JSON
                    // extra ends here.
                    Log.e(TAG, messageJson);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(messageJson);
                    MarketStatusItem item = new MarketStatusItem();
                    item.setmarket_type("");
                    item.setmessage(jsonObject.getString("message"));
                    // Maps exchange_code to an exchange label. Code 5 and any other unlisted value
                    // fall back to NSE.
                    switch (jsonObject.getInt("exchange_code")) {
                        case 1:
                            item.setexchange("NSE");
                            break;
                        case 2:
                            item.setexchange("NFO");
                            break;
                        case 3:
                            item.setexchange("CDS");
                            break;
                        case 4:
                            item.setexchange("MCX");
                            break;
                        case 6:
                            item.setexchange("BSE");
                            break;
                        case 7:
                            item.setexchange("BFO");
                            break;
                        default:
                            item.setexchange("NSE");
                            break;

                    }
                    item.settype("em");
                    // Inserting at index 0 keeps the newest message at the top of the list.
                    messageList.add(0, item);
                    updateData(messageList);
                } catch (Exception ignored) {

                }


            }
        }
    }
}
