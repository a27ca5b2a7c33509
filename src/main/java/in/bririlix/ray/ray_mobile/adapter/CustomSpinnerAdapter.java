/*
 * Supplies market watch names to a spinner and lets the user rename one from its drop-down row.
 * getView builds the closed row, and getDropDownView builds each drop-down row with an edit icon.
 * Tapping the icon opens a dialog prefilled with that name; its update button records the position
 * and the new text in fields, then calls changeMarketWatchName. That method sends the rename
 * through Retrofit with the saved auth token and shows a loading dialog while it waits. On success
 * it replaces the name in the shared list and stores the server's names in preferences; a 401
 * response clears preferences and returns to the login screen.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.model.ChangeMarketWatchNameParam;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final String TAG = CustomSpinnerAdapter.class.getSimpleName();
    /**
     * This is the same list object passed to ArrayAdapter's constructor, so editing it in the
     * response callback changes what the adapter shows.
     */
    private List<String> list = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private final Context context;
    /**
     * Default shared preferences: the source of auth_token for requests and the target of
     * market_watch_names. The single editor is reused for every write.
     */
    private final SharedPreferences prefs1;
    private final SharedPreferences.Editor editor;
    /**
     * myDialog is the rename dialog and dialog is the loading dialog. The network callback cancels
     * and dismisses both, so myDialog must already exist by the time a request is sent.
     */
    private Dialog myDialog = null,dialog = null;
    /**
     * Position and new name of the pending rename, set by the update button and read back when the
     * response arrives. A second update before the first answer overwrites them.
     */
    private int pos = 0;
    private String text = null;
    private Typeface typeFaceTitle;

    public CustomSpinnerAdapter(Context context, ArrayList<String> object) {
        super(context, R.layout.cust_spinner_layout, object);
        list=object;
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs1.edit();

        try {
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        }
        catch (Exception e) {}    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call, and convertView is not reused.
        View row=inflater.inflate(R.layout.cust_spinner_layout, parent, false);
        TextView label=row.findViewById(R.id.tv_spinner);
        RelativeLayout rl_background = row.findViewById(R.id.rl_background);
        // An absent theme key yields "", which falls through both cases and keeps the layout's
        // background, as "light" does.
        switch (context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {
            //dark theme background
            case "dark":
                rl_background.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                break;

            //light theme keeps the layout's background
            case "light":
                break;
        }
        try {
            label.setTypeface(typeFaceTitle);
        }
        catch (Exception e) {}

        label.setText(list.get(position));
        return row;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {

        // The analytics event is logged each time a drop-down row is built, so it fires once per
        // row rather than once per opening of the list.
        final Bundle bundle = new Bundle();
        bundle.putString("Dropdown", "clicked");
        mFirebaseAnalytics.logEvent("marketwatch", bundle);
        View row=inflater.inflate(R.layout.cust_spinner_layout_drop_down, parent, false);
        RelativeLayout rl_background = row.findViewById(R.id.rl_background);
        switch (context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {
            //dark theme background
            case "dark":
                rl_background.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                break;

            //light theme keeps the layout's background
            case "light":
                break;
        }

        TextView label=row.findViewById(R.id.tv_spinner_drop_down);
        ImageView iv = row.findViewById(R.id.iv);
        // Each drop-down row gets its own listener that captures that row's position, so the
        // dialog edits the name at that index.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog = new Dialog(context);                                                                                           //dialog for renaming the market watch
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.edittext_dialog);
                myDialog.setCancelable(true);

                final EditText ed_marketWatch = myDialog.findViewById(R.id.ed_marketwatch);
                TextView updateText = myDialog.findViewById(R.id.tv_marketwatch);
                TextView headingText = myDialog.findViewById(R.id.tv_heading);
                TextView cancelText = myDialog.findViewById(R.id.tv_cancel);


                try {
                    headingText.setTypeface(typeFaceTitle);
                    updateText.setTypeface(typeFaceTitle);
                    cancelText.setTypeface(typeFaceTitle);
                    ed_marketWatch.setTypeface(typeFaceTitle);
                }
                catch (Exception e) {}

                // The field starts with the current name, so pressing update without editing sends
                // the unchanged name.
                ed_marketWatch.setText(list.get(position));


                updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("update_marketwatch", "clicked :" + position);
                        mFirebaseAnalytics.logEvent("marketwatch", bundle);
                        // The target is stored before the call because the asynchronous callback
                        // needs it to know which entry to replace.
                        pos = position;
                        text = ed_marketWatch.getText().toString();
                        // Positions are zero-based but market watch ids start at one: position 0
                        // sends "mw1" and position 2 sends "mw3".
                        changeMarketWatchName("mw" + (position+1),text);                                                                    //calling change market watch name on updating
                    }
                });

                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog; no request is sent and the list is left
                        // as it was.
                        myDialog.cancel();                                                                                           //cancel dialog
                    }
                });
                myDialog.show();
            }
        });
        try {
            label.setTypeface(typeFaceTitle);
        }
        catch (Exception e) {}

        label.setText(list.get(position));

        return row;
    }

    /**
     * Builds a new loading dialog on each call and stores it in the dialog field, replacing any
     * earlier one. The transparent background is set inside a try block, so it is skipped if the
     * window cannot be reached.
     */
    private void createDialog() {
        dialog = new Dialog(context);                                                                            //creating a new dialog
        dialog.setContentView(R.layout.loading_dialog);                                                               //loading dialog layout

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e) {}

        dialog.setCancelable(true);
    }
    /**
     * function for calling api for changing the market watch name
     * @param mwNumber (mw1 or mw2 or mw3)
     * @param name new market watch name
     */
    private void changeMarketWatchName(String mwNumber, String name) {
        // A new ApiInterface is created from ApiClient on every rename.
        ApiInterface apiService = ApiClient.getClient(context).create(ApiInterface.class);          //creating an api client
        ChangeMarketWatchNameParam changeMarketWatchNameParam = new ChangeMarketWatchNameParam();
        changeMarketWatchNameParam.setMw_number(mwNumber);
        changeMarketWatchNameParam.setName(name);
        //Api call for changing the market watch name
        Call<JsonNode> call = apiService.changeMarketWatchName("application/json",prefs1.getString("auth_token",""), changeMarketWatchNameParam);
        // The loading dialog is shown before enqueue so that it is visible while the request runs;
        // every response, whatever its code, dismisses it below.
        createDialog();
        dialog.show();

        // Retrofit runs these callbacks on the Android main thread, so the list, the adapter and
        // the dialogs can be changed here directly.
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call, @NonNull Response<JsonNode> response) {
                Log.e(TAG,response+"");
                dialog.dismiss();
                myDialog.cancel();
                // Only HTTP 200 with a status of "success", in any letter case, changes anything.
                // Any other status leaves the list and preferences as they were, and JSON errors
                // are only logged.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Removing and then adding at the same index replaces the name in
                            // place: renaming position 1 to "Banks" leaves entries 0 and 2 where
                            // they were.
                            list.remove(pos);
                            list.add(pos,text);
                            notifyDataSetChanged();
                            // The "names" value from the response data is saved under
                            // market_watch_names for later reads of the names.
                            editor.putString("market_watch_names",data.getString("names"));
                            editor.apply();
                        }
                    }
                    catch (Exception e) {Log.e(TAG,String.valueOf(e));
                    }
                }
                else if (response.code() == 401) {
                    try {
                        // A 401 clears every key in the default preferences, including auth_token,
                        // before the login screen is started.
                        editor.clear();
                        editor.apply();
                        Toast.makeText(context, context.getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();

                        System.gc();
                        Utils.deleteStaticValues();
                        // The finish that follows casts the context to Activity; if the context is
                        // not an Activity, the ClassCastException is caught after the login screen
                        // has already been started.
                        Intent ii = new Intent(context, LoginKtActivity.class);
                        context.startActivity(ii);
                        ((Activity) context).finish();
                    }
                    catch (Exception e) {
                    }
                }
                else{
                    // Both dialogs were already closed above, so closing them again here has no
                    // further effect before the generic error toast.
                    dialog.dismiss();
                    myDialog.cancel();
                    try {
                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonNode> call, @NonNull Throwable t) {
                // A network failure or a response that cannot be converted closes both dialogs and
                // shows the generic error, leaving the old name in the list.
                dialog.dismiss();
                myDialog.cancel();
                try {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                }
            }
        });
    }
}
