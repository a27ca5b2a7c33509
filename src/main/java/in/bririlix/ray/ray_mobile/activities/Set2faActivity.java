/*
 * Lets the user answer a set of security questions and submit them for a login id, then returns to
 * the login screen once the server accepts them. The question list (arrayListForTwoFA), the answer
 * map, the submit view and the adapter are all static, so the public static madeUnvisibleOther can
 * update them from outside the activity instance. That means it must only run after onCreate has
 * assigned tv_set_2fa and set2faAdapter. Tapping submit turns the current answer map into a
 * request in getData and posts it in set2FA, with a spinner dialog shown while the call is
 * pending.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.adapter.Set2faAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.model.Set2FADataItem;
import in.bririlix.ray.ray_mobile.model.Set2FAItem;
import in.bririlix.ray.ray_mobile.model.TwoFAItem;
import in.bririlix.ray.ray_mobile.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Set2faActivity extends Activity {
    /**
     * The adapter is built on this same list instance, so id changes made to its items appear
     * after notifyDataSetChanged.
     */
    public static ArrayList<TwoFAItem> arrayListForTwoFA = new ArrayList<>();
    /**
     * Replaced by the map passed to madeUnvisibleOther, and read by the submit click handler and
     * getData; being static, it outlives any single activity instance.
     */
    private static HashMap<Integer, String> answerMapFinal = new HashMap<>();
    /**
     * Static view and adapter references set in onCreate; madeUnvisibleOther dereferences both.
     */
    private static TextView tv_set_2fa;
    private static Set2faAdapter set2faAdapter;
    /**
     * Stays null when the theme preference is neither "dark" nor "light", because the switch has
     * no default branch.
     */
    private static Boolean isDark;
    private String client_id=null;
   /**
    * Built once in createDialog during onCreate; set2FA assumes it is non-null.
    */
   private ProgressDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set2fa);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RelativeLayout relative = findViewById(in.enrichbroking.hunt.R.id.parent_layout);

        SharedPreferences themePreferences = getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        // A missing or unrecognised theme value matches no case, so the layout keeps its own
        // colors.
        switch (themePreferences.getString("theme", "")) {
            case "dark":
                isDark = true;
                relative.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                TextView tv_select = findViewById(R.id.tv_select);
                tv_select.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case "light":
                isDark = false;
                break;
        }

        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        tv_set_2fa = findViewById(R.id.tv_set_2fa);
        TextView tv_select = findViewById(R.id.tv_select);

        // May be null if the launching intent has no "login_id" extra; it is sent unchanged as the
        // login id.
        client_id=getIntent().getStringExtra("login_id");


        // The dialog must exist before the first tap on submit, because set2FA calls isShowing on
        // it directly.
        createDialog();

        set2faAdapter = new Set2faAdapter(this, arrayListForTwoFA);
        recyclerView.setAdapter(set2faAdapter);
        set2faAdapter.notifyDataSetChanged();

        tv_set_2fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty answer map blocks submission here; the five-answer rule is applied
                // only through the button styling in madeUnvisibleOther.
                if(answerMapFinal.size()!=0) {
                    set2FA();
                }
            }
        });


    }
    /**
     * Builds one Set2FAItem per map entry, using the key as the question index and the value as
     * the answer. For example, {3:"blue", 7:"river"} becomes two items, (3,"blue") and
     * (7,"river"). HashMap iteration order decides the list order, not the order the answers were
     * given.
     */
    private Set2FADataItem getData() {
        Set2FADataItem set2FADataItem = new Set2FADataItem();

        Iterator<Map.Entry<Integer, String>> it = answerMapFinal.entrySet().iterator();
        ArrayList<Set2FAItem> arrayList = new ArrayList<>();
        Set2FAItem set2FAItem;
        while (it.hasNext()) {
            Map.Entry<Integer, String> pair = it.next();
            Log.e("2fa", "" + answerMapFinal.size() + pair.getKey());
            set2FAItem = new Set2FAItem();
            set2FAItem.setAnswer(pair.getValue() + "");
            set2FAItem.setIndex(Integer.parseInt(pair.getKey() + ""));
            arrayList.add(set2FAItem);
        }
        set2FADataItem.setQuestion_and_answers(arrayList);
        set2FADataItem.setLogin_id(client_id);
        return set2FADataItem;
    }

    private void set2FA(){
        // The request is created before the dialog is shown, so getData reads the answer map as it
        // is at the moment of the tap.
        final Call<JsonNode> call = ApiClient.getClient(this).create(ApiInterface.class).set2Fa("application/json", getData());
        // Dismissing before showing keeps a single spinner even if a previous call left one open.
        if(mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog.show();
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                if(mDialog.isShowing()){
                    mDialog.dismiss();
                }
                // Only HTTP 200 bodies are inspected; any other code shows the generic error
                // toast.
                if(response.code()==200){
                try{
                    // The JsonNode body is turned into text and re-parsed with org.json. A null
                    // body or a non-string "status" or "message" throws, and the catch below
                    // reports it as the generic error.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // A 200 reply without a "status" key, or with a status other than error or
                    // success, shows nothing and leaves the user on this screen.
                    if(jsonObject.has("status")){
                        if(jsonObject.getString("status").equalsIgnoreCase("error")){
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }else if(jsonObject.getString("status").equalsIgnoreCase("success")){
                            Toast.makeText(getApplicationContext(), "2fa saved successfully, Login to proceed", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Set2faActivity.this, LoginKtActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonNode>call, Throwable t) {
                Log.e("2fa", t.toString());
                if(mDialog.isShowing()){
                    mDialog.dismiss();
                }

            }
        });

    }

    /**
     * The spinner cannot be dismissed by the user, so only the callbacks in set2FA close it.
     */
    private void createDialog(){
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Verifying login credentials");
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }


    /**
     * Stores the caller's map object itself, not a copy. When id is 0, each item whose index is
     * not yet a key in the map gets id 1, and answered items keep their id. Any other id resets
     * every item to 0. For example, with questions 1–8 and answers for 2 and 5, id 0 sets the
     * other six items to 1.
     */
    public static void madeUnvisibleOther(Context context, HashMap<Integer, String> answerMap, int id) {

        answerMapFinal = answerMap;

        for (TwoFAItem t : arrayListForTwoFA)
            if(id == 0) {
                if (!answerMap.containsKey(t.getIndex())) {
                    t.setId(1);
                }
            }else{
                t.setId(0);
            }

        // Any exception from the refresh is ignored, so the button styling below still runs.
        try {
            set2faAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

        // Exactly five answers enable submit; four or six both leave it gray and unclickable.
        if (answerMap.size() == 5) {
            tv_set_2fa.setBackgroundColor(ContextCompat.getColor(context, R.color.medium_blue));
            tv_set_2fa.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_set_2fa.setClickable(true);
        } else {
            tv_set_2fa.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            tv_set_2fa.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_set_2fa.setClickable(false);
        }
    }

    /**
     * Back always opens the login screen explicitly and closes this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Set2faActivity.this, LoginKtActivity.class);
        startActivity(intent);
        finish();
    }
}
