/*
 * Drives sign-in in two stages. First the credentials are posted. The reply either sends a
 * first-time user to Set2faActivity with the security questions, or renders those questions inline
 * to be answered. The login button's action depends on questionIds: null means the credential
 * stage, non-null means the answer stage, and showQuestions is what switches it. A successful
 * answer check stores the session in default shared preferences through saveSession and opens
 * MainActivity. Three text links open one shared dialog that posts a forgot-password, reset-2FA or
 * unblock request.
 */
package `in`.bririlix.ray.ray_mobile.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.databind.JsonNode
import `in`.bririlix.ray.ray_mobile.R
import `in`.bririlix.ray.ray_mobile.api.ApiClient
import `in`.bririlix.ray.ray_mobile.api.ApiInterface
import `in`.bririlix.ray.ray_mobile.model.LoginAuthParam
import `in`.bririlix.ray.ray_mobile.model.LoginItem
import `in`.bririlix.ray.ray_mobile.model.LoginKtParam
import `in`.bririlix.ray.ray_mobile.model.ResetPasswordParam
import `in`.bririlix.ray.ray_mobile.model.TwoFAItem
import `in`.bririlix.ray.ray_mobile.utils.Utils
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginKtActivity : AppCompatActivity() {
    private lateinit var input_login_id: EditText
    private lateinit var input_password: EditText
    private lateinit var layout_2fa: LinearLayout
    private lateinit var button_login: Button
    private lateinit var mDialog: ProgressDialog
    /**
     * Answer inputs kept in the same order as questionIds, so the answers array built in
     * checkTwoFa lines up with the ids by index; showQuestions refills it.
     */
    private val answerFields = ArrayList<EditText>()
    /**
     * Null until the credential stage succeeds; once it is set, the login button runs the answer
     * check instead.
     */
    private var questionIds: IntArray? = null
    /**
     * Built on first use, so the Retrofit client is only created when the first request is sent,
     * after the Activity context exists.
     */
    private val api: ApiInterface by lazy { ApiClient.getClient(this).create(ApiInterface::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        input_login_id = findViewById<EditText>(R.id.input_login_id)!!
        input_password = findViewById<EditText>(R.id.input_password)!!
        layout_2fa = findViewById<LinearLayout>(R.id.layout_2fa)!!
        button_login = findViewById<Button>(R.id.button_login)!!
        mDialog = ProgressDialog(this)
        mDialog.setMessage("Verifying login credentials")
        mDialog.setCancelable(false)

        button_login.setOnClickListener { if (questionIds == null) login() else checkTwoFa() }
        // The integer picks both the dialog title and the endpoint in resetDialog: 0, 1 or 2.
        findViewById<TextView>(R.id.tv_forgot_password)!!.setOnClickListener { resetDialog(0) }
        findViewById<TextView>(R.id.tv_reset_2fa)!!.setOnClickListener { resetDialog(1) }
        findViewById<TextView>(R.id.tv_unblock_user)!!.setOnClickListener { resetDialog(2) }
        findViewById<TextView>(R.id.tv_open_account)!!.setOnClickListener {
            startActivity(Intent(this, OpenAccountActivity::class.java))
        }
    }

    /**
     * Flags every empty field with an error rather than stopping at the first, and returns true if
     * any was empty, so callers return before sending anything. Called with no fields, it returns
     * false.
     */
    private fun refuseEmpty(vararg fields: EditText): Boolean {
        var empty = false
        for (field in fields) {
            if (TextUtils.isEmpty(field.text)) {
                field.setError("Field Can't be empty !")
                empty = true
            }
        }
        return empty
    }

    private fun login() {
        if (refuseEmpty(input_login_id, input_password)) return
        val param = LoginKtParam()
        // Only the login id is trimmed; the password is sent exactly as typed, spaces included.
        param.login_id = input_login_id.text.toString().trim()
        param.password = input_password.text.toString()
        param.device = Utils.getDeviceName()
        mDialog.show()
        api.getLogin("application/json", param).enqueue(object : Callback<LoginItem> {
            override fun onResponse(call: Call<LoginItem>, response: Response<LoginItem>) {
                mDialog.dismiss()
                val loginItem = response.body()
                // A missing body, which Retrofit gives for a non-2xx reply, and any status other
                // than success (compared ignoring case) both stop here, showing the server message
                // or a generic one.
                if (loginItem == null || !"success".equals(loginItem.status, ignoreCase = true)) {
                    Toast.makeText(applicationContext, loginItem?.message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    return
                }
                val data = loginItem.data
                if (data.first_time_login == true) {
                    // The shared static list is cleared before filling, so questions from an
                    // earlier attempt don't carry into Set2faActivity.
                    Set2faActivity.arrayListForTwoFA.clear()
                    // Pairs questions[i] with question_ids[i]; the loop runs over the questions'
                    // indices, so the ids array must be at least as long.
                    for (i in data.questions.indices) {
                        val item = TwoFAItem()
                        item.question = data.questions[i]
                        item.index = data.question_ids[i]
                        Set2faActivity.arrayListForTwoFA.add(item)
                    }
                    // The login id travels as an extra; finish removes this screen so Back doesn't
                    // return to it.
                    startActivity(Intent(this@LoginKtActivity, Set2faActivity::class.java).putExtra("login_id", param.login_id))
                    finish()
                } else {
                    showQuestions(data.question_ids, data.questions)
                }
            }

            override fun onFailure(call: Call<LoginItem>, t: Throwable) {
                mDialog.dismiss()
                Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showQuestions(ids: IntArray, questions: Array<String>) {
        // Setting questionIds here is what makes the next button press call checkTwoFa instead of
        // login.
        questionIds = ids
        // Old rows and fields are dropped first, so a repeat call leaves exactly one answer field
        // per question.
        layout_2fa.removeAllViews()
        answerFields.clear()
        for (question in questions) {
            // Inflated against layout_2fa but not attached, so its layout params resolve for that
            // container before addView attaches it.
            val row = LayoutInflater.from(this).inflate(R.layout.cust_login_question, layout_2fa, false)
            row.findViewById<TextView>(R.id.tv_question)!!.text = question
            answerFields.add(row.findViewById<EditText>(R.id.input_answer)!!)
            layout_2fa.addView(row)
        }
        // Credentials are locked because checkTwoFa re-reads the login id from this field, and it
        // must match the one that produced the questions.
        input_login_id.isEnabled = false
        input_password.isEnabled = false
        button_login.text = "Verify"
    }

    private fun checkTwoFa() {
        if (refuseEmpty(*answerFields.toTypedArray())) return
        val param = LoginAuthParam()
        param.login_id = input_login_id.text.toString().trim()
        param.question_ids = questionIds
        // Answers are sent untrimmed, in field order, which is the order of questionIds.
        param.answers = answerFields.map { it.text.toString() }.toTypedArray()
        mDialog.show()
        api.getLoginAuth("application/json", param).enqueue(object : Callback<JsonNode> {
            override fun onResponse(call: Call<JsonNode>, response: Response<JsonNode>) {
                mDialog.dismiss()
                try {
                    // The Jackson node is turned into text and reparsed with org.json. A null body
                    // becomes the text null, which fails to parse and falls to the catch, as does
                    // a missing status or message key.
                    val jsonObject = JSONObject(response.body().toString())
                    if (!"success".equals(jsonObject.getString("status"), ignoreCase = true)) {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // saveSession throws if a required key is absent; the catch then shows the
                    // generic error instead of opening MainActivity.
                    saveSession(jsonObject.getJSONObject("data"))
                    startActivity(Intent(this@LoginKtActivity, MainActivity::class.java))
                    finish()
                } catch (e: Exception) {
                    Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<JsonNode>, t: Throwable) {
                mDialog.dismiss()
                Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Writes every preference the other screens read for the logged-in session.
    private fun saveSession(data: JSONObject) {
        // Required keys are read with get methods, which throw when a key is absent. broker_name
        // and backoffice_enabled use opt methods, so they may be missing, and backoffice_enabled
        // then defaults to true.
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putString("auth_token", data.getString("auth_token"))
        editor.putString("login_id", data.getString("login_id"))
        editor.putString("user_name", data.getString("name"))
        editor.putString("broker_name", data.optString("broker_name"))
        editor.putBoolean("backoffice_enabled", data.optBoolean("backoffice_enabled", true))
        editor.putString("exchanges", data.getJSONArray("exchanges").toString())
        // mws and mw_names are stored as whatever JSON text the server sent, array or object;
        // MainActivity parses both later.
        editor.putString("market_watch", data.get("mws").toString())
        editor.putString("market_watch_names", data.get("mw_names").toString())
        val codes = data.getJSONObject("exchange_codes")
        // Each entry of exchange_codes becomes its own preference key holding its code, so an
        // entry "X": "1" is stored as preference X = "1".
        for (exchange in codes.keys()) {
            editor.putString(exchange, codes.getString(exchange))
        }
        // apply writes to disk in the background, but later reads, such as in MainActivity's
        // onCreate, see the new values at once.
        editor.apply()
        // Each new session starts with the transaction-password check reset.
        Utils.isTransactionPasswordVerified = false
    }

    // type 0: forgot password, 1: reset 2FA, 2: unblock user
    private fun resetDialog(type: Int) {
        // Inflated without a parent because the AlertDialog supplies the container.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_reset_password, null)
        val loginId = view.findViewById<EditText>(R.id.input_reset_login_id)!!
        val pan = view.findViewById<EditText>(R.id.input_pan)!!
        val email = view.findViewById<EditText>(R.id.input_reset_email)!!
        // Prefills the reset form with whatever login id is typed on the main form.
        loginId.setText(input_login_id.text)
        val titles = arrayOf("Forgot password", "Reset 2FA", "Unblock user")
        // A null positive listener creates the button. The real listener is attached after show,
        // because getButton returns null before that. Attaching it directly keeps the dialog open
        // when validation fails.
        val dialog = AlertDialog.Builder(this).setTitle(titles[type]).setView(view)
            .setPositiveButton("Submit", null).setNegativeButton("Cancel", null).create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (refuseEmpty(loginId, pan, email)) return@setOnClickListener
            if (!Utils.isValidEmailAddress(email.text.toString())) {
                email.setError("Email ID isn't valid !")
                return@setOnClickListener
            }
            val param = ResetPasswordParam()
            param.login_id = loginId.text.toString().trim()
            param.pan_number = pan.text.toString().trim()
            param.email_address = email.text.toString().trim()
            // Any type other than 0 or 1 goes to the unblock endpoint.
            val call = when (type) {
                0 -> api.forgotPassword("application/json", param)
                1 -> api.forgot2Fa("application/json", param)
                else -> api.unBlockUser("application/json", param)
            }
            call.enqueue(object : Callback<JsonNode> {
                override fun onResponse(call: Call<JsonNode>, response: Response<JsonNode>) {
                    try {
                        val jsonObject = JSONObject(response.body().toString())
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        // The message is shown for every reply, but the dialog closes only on
                        // success, so otherwise the user can correct the fields and submit again.
                        if ("success".equals(jsonObject.getString("status"), ignoreCase = true)) dialog.dismiss()
                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<JsonNode>, t: Throwable) {
                    Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
