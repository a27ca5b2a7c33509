/*
 * Binds the static alert list from NotificationActivity to rows. Each row shows the symbol with
 * its exchange, the condition with the user's values, the new value, the message and a relative
 * age. The age is worked out by ago from epoch seconds. A placeholder view is shown for seen
 * items, and rows are recoloured when the theme preference is "dark". Every row sends the same
 * result on tap, whichever alert it shows.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import in.bririlix.ray.ray_mobile.model.NotifyAlertItem;

import java.util.ArrayList;

// Alert notifications (NotificationActivity.notifyAlertsList); a tap returns "alert" to the caller.
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.DataObjectHolder> {

    private final Context context;
    /**
     * The context is used for resources and preferences, while the activity is needed so a tap can
     * set its result and finish it.
     */
    private final Activity mActivity;
    private final ArrayList<NotifyAlertItem> notifyAlertList;
    private Typeface typeFaceMedium, typeFaceTitle;

    public NotificationAdapter(Context context, Activity activity) {
        // This is the same list object held by NotificationActivity, so edits made there show here
        // after a notify call.
        this.notifyAlertList = NotificationActivity.notifyAlertsList;
        this.context = context;
        mActivity = activity;
        try {
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private final TextView tv_symbol;
        private final TextView tv_condition;
        private final TextView tv_new_value;
        private final TextView tv_message;
        private final TextView tv_time;
        private final RelativeLayout rl_placeholder;
        private final RelativeLayout main_layout;

        public DataObjectHolder(View v) {
            super(v);
            tv_symbol = v.findViewById(R.id.tv_symbol);
            tv_condition = v.findViewById(R.id.tv_condition);
            tv_new_value = v.findViewById(R.id.tv_new_value);
            tv_message = v.findViewById(R.id.tv_message);
            tv_time = v.findViewById(R.id.tv_time);
            rl_placeholder = v.findViewById(R.id.rl_placeholder);
            main_layout = v.findViewById(R.id.main_layout);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_notify_alert_list, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        NotifyAlertItem item = notifyAlertList.get(holder.getAdapterPosition());
        try {
            holder.tv_symbol.setTypeface(typeFaceMedium);
            holder.tv_condition.setTypeface(typeFaceTitle);
            holder.tv_new_value.setTypeface(typeFaceTitle);
            holder.tv_message.setTypeface(typeFaceTitle);
            holder.tv_time.setTypeface(typeFaceTitle);
        } catch (Exception ignored) {
        }
        // The placeholder is visible only when seen equals "true" in any letter case. A null or
        // any other value hides it.
        holder.rl_placeholder.setVisibility("true".equalsIgnoreCase(item.getseen()) ? View.VISIBLE : View.GONE);
        if ("dark".equals(context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", ""))) {
            holder.main_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
            holder.tv_condition.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
            holder.tv_new_value.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
            holder.tv_message.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
        }

        // Underscores become spaces, so "price_above" reads "price above". A null condition gives
        // an empty string.
        String condition = item.getcondition() == null ? "" : item.getcondition().replace("_", " ");
        String values = String.valueOf(item.getuser_set_values1());
        // The second value is appended only when it is non-zero: 100 and 120 give "100 - 120",
        // while 100 and 0 give just "100".
        if (item.getuser_set_values2() != 0) {
            values = values + " - " + item.getuser_set_values2();
        }
        holder.tv_symbol.setText(item.gettrading_symbol() + " " + item.getexchange());
        holder.tv_condition.setText(condition + " " + values);
        holder.tv_new_value.setText("₹ " + item.getnew_value());
        holder.tv_message.setText(item.getUser_message());
        holder.tv_time.setText(ago(item.getgenerated_at()));

        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent has no target; it only carries the result data back to whoever
                // started the activity.
                Intent intent = new Intent();
                intent.putExtra("key", "alert");
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifyAlertList.size();
    }

    /**
     * Turns an epoch-second timestamp into text such as "3 hours ago", using the largest whole
     * unit.
     */
    private String ago(long epochSeconds) {
        // Zero or negative timestamps are treated as missing and show the filler string.
        if (epochSeconds <= 0) {
            return context.getString(R.string.filler_text);
        }
        // The elapsed time is clamped to at least 1, so a timestamp equal to now or in the future
        // reads "1 second ago".
        long seconds = Math.max(1, System.currentTimeMillis() / 1000 - epochSeconds);
        long value;
        String unit;
        // Integer division truncates. For example, 90000 seconds gives 1 day, 7200 gives 2 hours,
        // and 59 gives 59 seconds.
        if (seconds >= 86400) {
            value = seconds / 86400;
            unit = "day";
        } else if (seconds >= 3600) {
            value = seconds / 3600;
            unit = "hour";
        } else if (seconds >= 60) {
            value = seconds / 60;
            unit = "minute";
        } else {
            value = seconds;
            unit = "second";
        }
        // Adds "s" for every value except 1, giving "1 day ago" but "2 days ago".
        return value + " " + unit + (value == 1 ? "" : "s") + " ago";
    }
}
