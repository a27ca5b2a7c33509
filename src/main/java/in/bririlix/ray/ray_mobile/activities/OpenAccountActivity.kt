/*
 * Collects a name, mobile number and email on a sign-up screen, checks them, and posts them as a
 * URL-encoded form to the sign-up address from the string resources. The submit listener either
 * marks the empty fields or, when all three are filled and the email passes
 * Utils.isValidEmailAddress, starts OpenAccountAsync. That task reads the field text when it is
 * constructed, shows a blocking spinner, and sends the POST on a background thread. It reports 1
 * for an HTTP 200 reply and 0 otherwise, and on 1 it clears the fields and shows a success toast.
 * Tapping the broker logo opens an about dialog with a link to the broker's site.
 */
package `in`.bririlix.ray.ray_mobile.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import `in`.bririlix.ray.ray_mobile.R
import `in`.bririlix.ray.ray_mobile.utils.Utils
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class OpenAccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_account)
        val input_email = findViewById<EditText>(R.id.input_email)
        val input_mobile = findViewById<EditText>(R.id.input_mobile)
        val input_name = findViewById<EditText>(R.id.input_name)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        val button_submit = findViewById<View>(R.id.button_submit)
        val broker_logo = findViewById<View>(R.id.broker_logo)

        // Font setup failures are swallowed, so the form still opens with default typefaces.
        try {
            Utils.appfontTitle(input_email, this)
            Utils.appfontTitle(input_mobile, this)
            Utils.appfontTitle(input_name, this)
            Utils.appfontTitle(tv_title, this)
        } catch (e: Exception) {
        }

        button_submit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // When all three fields are filled, the else branch validates the email, may start
                // the upload, and returns. Control reaches the checks below only when some field
                // is empty, and they mark each empty field separately, so two empty fields get two
                // errors.
                if (TextUtils.isEmpty(input_name.text)
                    || TextUtils.isEmpty(input_mobile.text)
                    || TextUtils.isEmpty(input_email.text)
                ) {

                }
                else {

                    if (Utils.isValidEmailAddress(input_email.text.toString())) {

                        // A new task is built on each tap, since an AsyncTask instance can be
                        // executed only once.
                        OpenAccountAsync(this@OpenAccountActivity,input_name,input_mobile,input_email).execute()

                    } else {
                        input_email.setError("Email ID isn't valid !")
                    }


                    return
                }


                if (TextUtils.isEmpty(input_name.text)) {
                    input_name.setError("Field Can't be empty !")
                }

                if (TextUtils.isEmpty(input_mobile.text)) {
                    input_mobile.setError("Field Can't be empty !")
                }

                if (TextUtils.isEmpty(input_email.text)) {
                    input_email.setError("Field Can't be empty !")
                }

            }

        })

        broker_logo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                brokerDetailLogo()
            }

        })
    }

    /**
     * Builds a non-cancelable dialog with the about text. OK just dismisses it, and the negative
     * button opens the broker_link string through whatever app handles ACTION_VIEW for that URI.
     */
    private fun brokerDetailLogo() {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.title))
        builder.setMessage(resources.getString(R.string.about))

        builder.setPositiveButton("ok", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }

        })

        builder.setNegativeButton("visit website", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.broker_link)))
                startActivity(intent)
            }

        })
        val alertDialog: AlertDialog = builder.create()

        // getButton returns the buttons only after show has created the dialog's views, so the
        // text colors are set afterwards.
        alertDialog.show()
        alertDialog.setCancelable(false)
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(Color.GRAY);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(this, R.color.textColor));
    }

    /**
     * Keeps the context and the three EditTexts so onPostExecute can clear them. The Int result is
     * 1 for success and 0 for any failure.
     */
    class OpenAccountAsync(val context:Context,val name: EditText, val mobile: EditText, val email: EditText) :
        AsyncTask<Unit, Unit, Int>() {
        val urlString: String = context.getString(R.string.signup_url)
        /**
         * Built at construction on the UI thread, so the background work never reads the views.
         * Each value is URL-encoded as UTF-8, so a name "A B" becomes name=A+B.
         */
        val urlParameters: String = "name="+URLEncoder.encode(name.text.toString(), "UTF-8")+"&" +
                "mobile="+URLEncoder.encode(mobile.text.toString(), "UTF-8")+"&" +
                "email="+URLEncoder.encode(email.text.toString(), "UTF-8")+"&" +
                "submit= "

        /**
         * Content-Length below is the byte count of this array, which differs from the string's
         * character count for non-ASCII input.
         */
        val postData: ByteArray = urlParameters.toByteArray(Charsets.UTF_8)
        val progressDialog = ProgressDialog(context)

        /**
         * Returns 1 only when the server answers 200 OK. Any other status, or an exception while
         * connecting or reading the status, gives 0. A failure while writing the body is only
         * printed, and the status is still read.
         */
        override fun doInBackground(vararg params: Unit?): Int {

            val url = URL(urlString)
            try {
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.setRequestProperty("Content-Length", postData.size.toString())
                try {
                    val outputStream = DataOutputStream(connection.outputStream)
                    outputStream.write(postData)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Reading responseCode sends the request and waits for the reply.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    return 1

                } else {
                    return 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        }


        /**
         * Runs on the UI thread before doInBackground. The user can't dismiss the spinner, so the
         * form stays blocked until onPostExecute dismisses it.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog.setMessage("Sending details... this may take some time. Please wait ...")
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog.setCancelable(false)
            progressDialog.show()
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            progressDialog.dismiss()
            // The parameter is nullable in this signature, so null is checked before comparing
            // with 1.
            if (result != null && result == 1) {

                email.text.clear()
                name.text.clear()
                mobile.text.clear()
                name.requestFocus()

                Toast.makeText(context, "You are registered successfully, Our team will contact you soon!  ", Toast.LENGTH_LONG).show()

            } else {
                Toast.makeText(context, "  Something went wrong !   ", Toast.LENGTH_LONG).show()
            }

        }

    }


}
