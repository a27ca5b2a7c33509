/*
 * A form that changes either the login or the transaction password, chosen by the int extra
 * "type", where 0 means login and anything else means transaction. changePassword checks the
 * fields locally, then fills ChangePasswordParam with the old and new values under the field pair
 * for that type. It posts them to the path "changepassword" or "changetranspassword" and always
 * shows the reply's message, closing only when the status is success; a 401 ends the session.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONObject;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.model.ChangePasswordParam;
import in.bririlix.ray.ray_mobile.utils.Utils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText input_old_password, input_new_password, input_confirm_password;
    private SharedPreferences prefs1;
    /**
     * 0 selects the login password; any other value selects the transaction fields and path.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        type = getIntent().getIntExtra("type", 0);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(type == 0 ? "Change login password" : "Change transaction password");
        input_old_password = findViewById(R.id.input_old_password);
        input_new_password = findViewById(R.id.input_new_password);
        input_confirm_password = findViewById(R.id.input_confirm_password);
        Button button_change = findViewById(R.id.button_change);
        button_change.setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        String oldPassword = input_old_password.getText().toString();
        String newPassword = input_new_password.getText().toString();
        boolean empty = false;
        // Every field is checked before returning, so all empty fields get an error at once, not
        // just the first.
        for (EditText field : new EditText[]{input_old_password, input_new_password, input_confirm_password}) {
            if (TextUtils.isEmpty(field.getText())) {
                field.setError("Field Can't be empty !");
                empty = true;
            }
        }
        if (empty) {
            return;
        }
        // The confirmation must equal the new password exactly, including case.
        if (!newPassword.equals(input_confirm_password.getText().toString())) {
            input_confirm_password.setError("Passwords don't match !");
            return;
        }
        // The special-character rule applies only to login passwords.
        if (type == 0 && !Utils.checkSpecialCharaterInPassword(newPassword)) {
            input_new_password.setError("Password must contain a special character !");
            return;
        }
        ChangePasswordParam changePasswordParam = new ChangePasswordParam();
        if (type == 0) {
            changePasswordParam.setOld_login_password(oldPassword);
            changePasswordParam.setNew_login_password(newPassword);
        } else {
            changePasswordParam.setOld_trans_password(oldPassword);
            changePasswordParam.setNew_trans_password(newPassword);
        }
        // The flag is true only for type 1, so type 2, for example, fills transaction fields yet
        // sends false.
        changePasswordParam.setChange_transaction_flag(type == 1);
        Call<JsonNode> call = ApiClient.getClient(this).create(ApiInterface.class).changePassword("application/json",
                prefs1.getString("auth_token", ""), type == 0 ? "changepassword" : "changetranspassword", changePasswordParam);
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                // An expired session clears the preferences and Utils statics and returns to the
                // login screen without reading the body.
                if (response.code() == 401) {
                    prefs1.edit().clear().apply();
                    Toast.makeText(getApplicationContext(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                    Utils.deleteStaticValues();
                    startActivity(new Intent(ChangePasswordActivity.this, LoginKtActivity.class));
                    finish();
                    return;
                }
                try {
                    // The message is shown whatever the status; a null body or a missing key falls
                    // to the generic message.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                // A network failure only shows a message and keeps the form open for another try.
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
