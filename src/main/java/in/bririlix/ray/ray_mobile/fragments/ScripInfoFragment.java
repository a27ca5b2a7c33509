/*
 * Loads data when the fragment resumes, if the device is connected and nothing has loaded yet. It
 * fetches the info for the instrument named by the static Utils.exchange and Utils.code, using the
 * stored auth token. On a "success" status it builds one label/value row for each non-empty field,
 * in the order of FIELDS. A 401 clears preferences and static values and returns to login. Other
 * codes show a toast, and network failures are only logged; in both cases loaded stays false, so
 * the next resume tries again.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// INFO tab of the quote screen: the instrument's scrip info (v2/scripinfo) as label/value rows.
public class ScripInfoFragment extends Fragment {

    private final String TAG = ScripInfoFragment.class.getSimpleName();
    /**
     * Each pair holds the JSON key followed by its display label, and the array order sets the row
     * order.
     */
    private static final String[][] FIELDS = {
            {"trading_symbol", "Symbol"},
            {"company_name", "Company"},
            {"exchange", "Exchange"},
            {"isin", "ISIN"},
            {"board_lot_quantity", "Lot size"},
            {"tick_size", "Tick size"},
            {"lower_circuit_limit", "Lower circuit"},
            {"upper_circuit_limit", "Upper circuit"},
            {"expiry", "Expiry"}
    };

    private LinearLayout ll_scrip_info = null;
    private TextView tv_no_info = null;
    /**
     * Reset in onCreateView, so a recreated view fetches again. It is set true only after rows
     * were built from a successful response.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scrip_info, container, false);
        ll_scrip_info = view.findViewById(R.id.ll_scrip_info);
        tv_no_info = view.findViewById(R.id.tv_no_info);
        loaded = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, no request is made, and the next resume retries.
        if (!loaded && NetworkChangeReceiver.isConnected()) {
            getScripInfo();
        }
    }

    private void getScripInfo() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = apiInterface.getScriptInfo("application/json", prefs.getString("auth_token", ""),
                Utils.exchange, Utils.code);
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                // The fragment may have been detached by the time the callback runs; with no
                // activity, the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (response.code() == 200) {
                    try {
                        // The Jackson tree is turned back into text and reparsed with org.json. A
                        // null body or a missing "data" object throws here, and the exception is
                        // caught and logged.
                        JSONObject object = new JSONObject(response.body().toString());
                        // A missing or non-success status builds nothing and leaves loaded false.
                        if (object.has("status") && object.getString("status").equalsIgnoreCase("success")) {
                            showInfo(object.getJSONObject("data"));
                            loaded = true;
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, String.valueOf(ex));
                    }
                } else if (response.code() == 401) {
                    // Clears every default preference, not only the token, before returning to
                    // login.
                    prefs.edit().clear().apply();
                    Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                    Utils.deleteStaticValues();
                    startActivity(new Intent(getActivity(), LoginKtActivity.class));
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                Log.e(TAG, String.valueOf(t));
            }
        });
    }

    private void showInfo(JSONObject data) {
        boolean dark = "dark".equals(getActivity().getApplicationContext()
                .getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", ""));
        // Old rows are removed first, so a repeated call never duplicates them.
        ll_scrip_info.removeAllViews();
        for (String[] field : FIELDS) {
            // An absent key comes back as "", and a JSON null comes back as the text "null", so
            // the next check skips both.
            String value = data.optString(field[0], "");
            if (value.isEmpty() || value.equals("null")) {
                continue;
            }
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Converts 8dp to pixels; on a density of 2.0 this gives 16 px above and below each
            // row.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            row.setPadding(0, pad, 0, pad);
            TextView label = new TextView(getActivity());
            label.setText(field[1]);
            // Both views have zero width and weight 1, so the label and the value each take half
            // the row.
            label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView tvValue = new TextView(getActivity());
            tvValue.setText(value);
            tvValue.setGravity(Gravity.END);
            tvValue.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            label.setTextColor(ContextCompat.getColor(getActivity(), dark ? R.color.light_slate : R.color.textColor));
            tvValue.setTextColor(ContextCompat.getColor(getActivity(), dark ? R.color.light_smoke : R.color.textColor));
            row.addView(label);
            row.addView(tvValue);
            ll_scrip_info.addView(row);
        }
        // The "no info" text appears only when every field was skipped.
        tv_no_info.setVisibility(ll_scrip_info.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
