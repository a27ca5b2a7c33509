/*
 * Shows stored alerts from a Realm result list in a RecyclerView, with one row per item showing
 * its order side and message. The side text is colored green for BUY and red for SELL. Tapping it
 * opens BuySellActivity with the item's order details. The exchange code passed along is looked up
 * in the default shared preferences, using the item's exchange as the key.
 */
package `in`.bririlix.ray.ray_mobile.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.bririlix.ray.ray_mobile.R
import `in`.bririlix.ray.ray_mobile.activities.BuySellActivity
import `in`.bririlix.ray.ray_mobile.model.ExeGeneratedAlertsItem
import `in`.bririlix.ray.ray_mobile.utils.Utils
import io.realm.RealmResults

class ExeGeneratedAlertsAdapter(
    val context: Context,
    private val itemList: RealmResults<ExeGeneratedAlertsItem>
) :
    RecyclerView.Adapter<ExeGeneratedAlertsAdapter.DataObjectHolder>() {

    /**
     * Default preferences, read on each tap to map an exchange name to its code.
     */
    val prefs1: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)



    override fun getItemCount(): Int {

        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataObjectHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.cust_exe_generated_alerts_item, parent, false)
        return DataObjectHolder(itemView)
    }

    override fun onBindViewHolder(holder: DataObjectHolder, position: Int) {

        val exeGeneratedNotificationItem = itemList.get(position)

        // Font failures are ignored so the row still binds its text.
        try {
            Utils.appfontBold(holder.tvAction,context)
            Utils.appfontMedium(holder.tvDetails,context)
        } catch (e: Exception) {
        }

        holder.tvAction.text = exeGeneratedNotificationItem.order_side

        holder.tvDetails.text = exeGeneratedNotificationItem.message

        // equals is case-sensitive, so a side such as "buy" matches neither branch and keeps the
        // text color the view already has.
        if(exeGeneratedNotificationItem.order_side.equals("BUY")){

            holder.tvAction.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen))

        } else if( exeGeneratedNotificationItem.order_side.equals("SELL")){

            holder.tvAction.setTextColor(ContextCompat.getColor(context, R.color.red))

        }

        holder.tvAction.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // The change percentage is always passed as "0". exchangeCode falls back to an
                // empty string when no preference is stored under the exchange name, and the token
                // is converted to Long before it is sent.
                val intent = Intent(context, BuySellActivity::class.java)
                intent.putExtra("key", exeGeneratedNotificationItem.order_side)
                    .putExtra("strltp", exeGeneratedNotificationItem.price)
                    .putExtra("strpchange", "0")
                    .putExtra("exchangeCode",prefs1.getString(exeGeneratedNotificationItem.exchange, ""))
                    .putExtra("exchange",exeGeneratedNotificationItem.exchange)
                    .putExtra("lotSize", exeGeneratedNotificationItem.lotsize)
                    .putExtra("trading_symbol", exeGeneratedNotificationItem.trading_symbol)
                    .putExtra("instrument_token",exeGeneratedNotificationItem.token.toLong())

                context.startActivity(intent)
            }

        })


    }

    /**
     * Caches the two TextViews from cust_exe_generated_alerts_item so binding doesn't search the
     * row again.
     */
    inner class DataObjectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvDetails: TextView = itemView .findViewById(R.id.tv_details)
        val tvAction: TextView = itemView .findViewById(R.id.tv_action)




    }
}
