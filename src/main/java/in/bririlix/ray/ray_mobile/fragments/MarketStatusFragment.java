/*
 * Shows market-status messages in a RecyclerView that can be filtered by an exchange chosen in a
 * spinner. The spinner lists "ALL" and then the exchanges stored as a JSON array in default
 * preferences. The public static marketStatusList2 is the master list, and marketStatusList is the
 * list currently shown. When the view is created, both lists are seeded with one placeholder
 * status and displayed through updateData. Choosing a spinner entry copies the master list,
 * removes other exchanges, and attaches a new adapter.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.adapter.MarketStatusAdapter;
import in.bririlix.ray.ray_mobile.model.MarketStatusItem;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class MarketStatusFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private final String TAG = MarketStatusFragment.class.getSimpleName();
    private RecyclerView recycler_view = null;
    private SharedPreferences prefs1 = null;
    private MarketStatusAdapter marketStatusAdapter = null;
    private Context context = null;
    private ArrayList<MarketStatusItem> marketStatusList = new ArrayList<>();
    /**
     * Static, so every filter pass copies from it across fragment instances; onCreateView empties
     * and reseeds it.
     */
    public static ArrayList<MarketStatusItem> marketStatusList2 = new ArrayList<>();
    private Spinner exchange_spinner = null;
    private final List<String> exchangeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_status, container, false);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();
        recycler_view = view.findViewById(R.id.recycler_view);
        exchange_spinner = view.findViewById(R.id.exchange_spinner);
        // Needs prefs1 and exchange_spinner assigned first, which the lines above do.
        setSpinner(context);
        exchange_spinner.setOnItemSelectedListener(this);
        recycler_view.setNestedScrollingEnabled(false);
        try {
            // Appends to the instance list, then displays it; updateData stores this list as the
            // shown one.
            MarketStatusItem marketStatusItem = new MarketStatusItem();
            marketStatusItem.setmarket_type("");
            marketStatusItem.setmessage("NORMAL MARKET OPEN");
            marketStatusItem.setexchange("mcx");
            marketStatusItem.settype("ms");
            marketStatusList.add(marketStatusItem);
            updateData(marketStatusList);
        } catch (Exception ex) {

        }
        try {
            MarketStatusItem marketStatusItem = new MarketStatusItem();
            marketStatusItem.setmarket_type("");
            marketStatusItem.setmessage("NORMAL MARKET OPEN");
            marketStatusItem.setexchange("mcx");
            marketStatusItem.settype("ms");
            // Clearing first leaves the master list holding exactly this one item, and updateData
            // then makes the shown list the static list itself.
            marketStatusList2.clear();
            marketStatusList2.add(marketStatusItem);
            updateData(marketStatusList2);
        } catch (Exception ex) {

        }
        return view;
    }


    private void setSpinner(Context context) {
        try {
            // If no "exchanges" value is stored, the empty default fails to parse; the exception
            // is caught and the list still gets "ALL" below.
            JSONArray exchange_jsonArray = new JSONArray(prefs1.getString("exchanges", ""));
            for (int j = 0; j < exchange_jsonArray.length(); j++) {
                exchangeList.add(exchange_jsonArray.getString(j));
            }
        } catch (Exception ex) {

        }
        // Inserting "ALL" at index 0 keeps spinner positions equal to exchangeList indexes.
        exchangeList.add(0, "ALL");
        final String[] exchangeNames = exchangeList.toArray(new String[exchangeList.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, exchangeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exchange_spinner.setAdapter(adapter);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        updateListFromSpinner(i);
    }

    private void updateListFromSpinner(int position) {
        // Works on a copy so that removing items never alters the master list.
        marketStatusList = new ArrayList<>(marketStatusList2);
        /*As ALL at first position that's why '0' condition*/
        if (position == 0) {
            marketStatusAdapter = new MarketStatusAdapter(marketStatusList2, context);
            recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            recycler_view.setAdapter(marketStatusAdapter);
        } else {
            // With stored exchanges ["NSE","MCX"] the spinner shows ALL, NSE, MCX; position 2
            // selects "MCX", and items whose exchange is "mcx" are kept because the comparison
            // ignores case.
            String selectedExchange = exchangeList.get(position);
            Iterator<MarketStatusItem> it = marketStatusList.iterator();
            while (it.hasNext()) {
                String item = it.next().getexchange();
                if (!(item.equalsIgnoreCase(selectedExchange))) {
                    it.remove();
                    marketStatusAdapter.notifyDataSetChanged();
                }
            }
            // Each selection attaches a new adapter and layout manager instead of updating the old
            // one.
            marketStatusAdapter = new MarketStatusAdapter(marketStatusList, context);
            recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            recycler_view.setAdapter(marketStatusAdapter);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Stores the list by reference and builds the adapter on the UI thread. If getActivity()
     * returns null, the exception is caught and nothing is shown.
     */
    public void updateData(ArrayList<MarketStatusItem> marketStatusList) {
        this.marketStatusList = marketStatusList;
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Reads the field when the runnable runs, so the most recently assigned
                        // list is the one displayed.
                        marketStatusAdapter = new MarketStatusAdapter(MarketStatusFragment.this.marketStatusList, context);
                        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                        recycler_view.setAdapter(marketStatusAdapter);
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex) {

        }
    }
}
