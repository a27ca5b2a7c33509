/*
 * Binds order notifications to RecyclerView rows, styling each row by its seen flag, the saved
 * theme, the order status and the buy or sell side, and showing symbol, price, filled quantity and
 * how long ago the notification was generated. Rows come straight from the static list held by
 * NotificationActivity, so the adapter and that activity share one list object. The relative time
 * is computed by passing epoch seconds through localtime, then time, then printDifference. Tapping
 * any row hands an OK result back to the hosting activity and closes it.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.NotificationActivity;
import in.bririlix.ray.ray_mobile.model.NotifyOrderItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationOrderAdapter extends RecyclerView.Adapter<NotificationOrderAdapter.DataObjectHolder> {

    private final String TAG = NotificationAdapter.class.getSimpleName();
    private final Context context;
    private final Activity mActivity;
    /**
     * The initial empty list is replaced in the constructor by the shared NotificationActivity
     * list, so additions to that list appear here after a notify call, but reassigning the static
     * field later does not reach this adapter.
     */
    private ArrayList<NotifyOrderItem> notifyOrderList = new ArrayList<>();
    /**
     * Both stay null if either font asset fails to load, since the exception is swallowed in the
     * constructor.
     */
    private Typeface typeFaceMedium, typeFaceTitle;

    public NotificationOrderAdapter(Context context, Activity activity) {
        this.notifyOrderList = NotificationActivity.notifyOrdersList;
        this.context = context;
        mActivity = activity;
        // A missing or unreadable asset is ignored, leaving the affected typefaces null rather
        // than failing adapter creation.
        try {
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }

    /**
     * Caches the row's views once per inflated layout so binding does not repeat findViewById
     * lookups when rows are recycled.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private final TextView tv_order_status;
        private final TextView tv_symbol;
        private final TextView tv_qty;
        private final TextView tv_time;
        private final TextView tv_transaction_type;
        private final TextView tv_price;
        private final TextView tv_filled_qty;
        private final RelativeLayout rl_placeholder;
        private final RelativeLayout main_layout;

        public DataObjectHolder(View v) {
            super(v);
            tv_filled_qty = v.findViewById(R.id.tv_filled_qty);
            tv_qty = v.findViewById(R.id.tv_qty);
            tv_transaction_type = v.findViewById(R.id.tv_transaction_type);
            tv_price = v.findViewById(R.id.tv_price);
            tv_symbol = v.findViewById(R.id.tv_symbol);
            tv_order_status = v.findViewById(R.id.tv_order_status);
            tv_time = v.findViewById(R.id.tv_time);
            rl_placeholder = v.findViewById(R.id.rl_placeholder);
            main_layout = v.findViewById(R.id.main_layout);

        }
    }

    @NonNull
    @Override
    public NotificationOrderAdapter.DataObjectHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_notify_order_list, parent, false);
        return new NotificationOrderAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, int position) {
        // The position is taken from the holder rather than the parameter, and every lookup below
        // indexes the shared list with it.
        final int pos = holder.getAdapterPosition();

        try {
            holder.tv_order_status.setTypeface(typeFaceMedium);
            holder.tv_symbol.setTypeface(typeFaceTitle);
            holder.tv_qty.setTypeface(typeFaceTitle);
            holder.tv_transaction_type.setTypeface(typeFaceMedium);
            holder.tv_price.setTypeface(typeFaceTitle);
            holder.tv_time.setTypeface(typeFaceTitle);
            holder.tv_filled_qty.setTypeface(typeFaceTitle);
        } catch (Exception e) {
        }
        // The placeholder is shown only for a seen value of "true" in any letter case; a null seen
        // value throws here.
        if (notifyOrderList.get(pos).getseen().equalsIgnoreCase("true")) {
            holder.rl_placeholder.setVisibility(View.VISIBLE);
        } else {
            holder.rl_placeholder.setVisibility(View.GONE);
        }
        // The theme preference is read on every bind, so a theme change applies to rows as they
        // are rebound.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        String theme_flag = pref.getString("theme", "");

        // Only "dark" restyles the row; "light", an unset preference (default "") or any other
        // value leaves the layout's own colours unchanged.
        switch (theme_flag) {
            case "dark":
                holder.main_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                holder.tv_order_status.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_qty.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_filled_qty.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                break;
            case "light":
                break;
        }

        // With a null status, all status, side, price and quantity styling is skipped and only the
        // relative time below is set.
        if (notifyOrderList.get(pos).getorder_status() != null) {
            // Matching is case-sensitive, so "complete" gets the green tag while "Complete" falls
            // to the light gray default; finished states are green, failures red and in-progress
            // states blue.
            switch (notifyOrderList.get(pos).getorder_status()) {
                case "complete":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_green));
                    break;
                case "open":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "trigger pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "open pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "cancelled":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
                    break;
                case "modify pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "modified":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_green));
                    break;
                case "modify validation pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "cancel pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "cancel validation pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;
                case "not cancelled":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
                    break;
                case "not modified":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
                    break;
                case "rejected":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
                    break;
                case "validation pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;

                default:
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
                    break;
            }

            // Only exact "SELL" and "BUY" are styled; any other value keeps whatever styling the
            // recycled view already had, and a null value throws.
            switch (notifyOrderList.get(pos).gettransaction_type()) {
                case "SELL":
                    holder.tv_transaction_type.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_negative_without_background));
                    holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                case "BUY":
                    holder.tv_transaction_type.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_positive_without_backgroud));
                    holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));
                    break;
            }

            holder.tv_order_status.setText(Utils.camelCaseMethod(notifyOrderList.get(pos).getorder_status()));
            holder.tv_time.setText(Utils.TimeToHH(Long.parseLong(String.valueOf(notifyOrderList.get(pos).getgenerated_at()))));
            holder.tv_symbol.setText(notifyOrderList.get(pos).gettrading_symbol());
            holder.tv_transaction_type.setText(Utils.camelCaseMethod(notifyOrderList.get(pos).gettransaction_type()));
            // For an SL-M order, a "trigger pending" status shows the trigger price, while
            // complete or cancelled shows the price; every other order type always shows the
            // price. Unlike the switch above, these checks ignore case.
            if (notifyOrderList.get(pos).getorder_type().equalsIgnoreCase("SL-M")
                    && (notifyOrderList.get(pos).getorder_status().equalsIgnoreCase("complete") || notifyOrderList.get(pos).getorder_status().equalsIgnoreCase("cancelled"))) {
                holder.tv_price.setText("₹ " + notifyOrderList.get(pos).getprice());
            } else {
                if (notifyOrderList.get(pos).getorder_type().equalsIgnoreCase("SL-M") && notifyOrderList.get(pos).getorder_status().equalsIgnoreCase("trigger pending")) {
                    holder.tv_price.setText("₹ " + notifyOrderList.get(pos).gettrigger_price());
                } else {
                    holder.tv_price.setText("₹ " + notifyOrderList.get(pos).getprice());
                }
            }

            // Shows filled over total quantity, for example 5 filled of 10 ordered reads "5/10".
            holder.tv_filled_qty.setText(notifyOrderList.get(pos).getfilled_quantity() + "/" + (notifyOrderList.get(pos).getquantity()));
        }

        // Runs whether or not the status is null, and " ago" is appended even when time returns
        // the filler text.
        holder.tv_time.setText(time(String.valueOf(notifyOrderList.get(pos).getgenerated_at())) + " ago");

        // Any tap returns RESULT_OK with extra "key" set to "order" to the hosting activity and
        // finishes it.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key", "order");
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count follows any change made to it through
        // NotificationActivity.
        return notifyOrderList.size();

    }

    /**
     * Splits the gap between the two dates into days, hours, minutes and seconds using division
     * and remainder, and reports only the largest nonzero unit.
     */
    private static String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        // When the end precedes the start, Java's truncating division gives zero or negative
        // parts, and a negative seconds part is turned into 1. For example, -60,000 ms yields -1
        // minutes and 0 seconds, so the result is "0 seconds".
        if (elapsedSeconds < 0) {
            elapsedSeconds = 1;
        }

        // Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, which returns "1 day". A
        // gap under one second returns "0 seconds".
        return elapsedDays > 0 ?
                elapsedDays + (elapsedDays == 1 ? " day" : " days") :
                elapsedHours > 0 ?
                        elapsedHours + (elapsedHours == 1 ? " hour" : " hours") :
                        elapsedMinutes > 0 ?
                                elapsedMinutes + (elapsedMinutes == 1 ? " minute" : " minutes") :
                                elapsedSeconds + (elapsedSeconds == 1 ? " second" : " seconds");

    }

    /**
     * Turns an epoch-seconds string into a formatted local date-time with a zone suffix; null,
     * empty or unparseable input gives "".
     */
    private static String localtime(String date) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            // Parsing as a double accepts fractional seconds and truncates them, so "1000.9"
            // becomes 1000 seconds and then 1,000,000 ms.
            long s_time = Double.valueOf(date).longValue();
            Date d = new Date(s_time * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            return (sdf.format(d));
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Formats the current time with the same pattern in the default zone so both dates are parsed
     * alike before their difference is taken.
     */
    private String time(String date) {
        String currentDateTimeString = localtime(date);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = df.format(new Date());
        try {
            // DateFormat.parse reads from the start and may leave trailing text, so the zone
            // suffix from localtime is ignored. An empty string from localtime throws, which
            // returns the filler string. Milliseconds are dropped by the pattern, so the
            // difference is whole seconds.
            return printDifference(df.parse(currentDateTimeString), df.parse(endTime));
        } catch (Exception e) {
            return context.getString(R.string.filler_text);
        }
    }
}
