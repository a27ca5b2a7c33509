/*
 * Binds a list of ScreenerItem rows into swipeable RecyclerView rows for market screeners and
 * opens a quote screen when a row is tapped. onCreateViewHolder inflates the row layout, and
 * SimpleViewHolder looks up its child views once. onBindViewHolder then applies the fonts loaded
 * in the constructor, recolours views from the stored "theme" preference, fills in prices and
 * volumes, and picks a display variant from the item's screener type. A tap copies the row's
 * exchange, token and symbol into static Utils fields and passes the same values as Intent extras
 * to SnapQuoteActivity. The adapter keeps a reference to the list passed to the constructor and
 * does not copy it.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.model.ScreenerItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenersAdapter extends RecyclerSwipeAdapter<ScreenersAdapter.SimpleViewHolder> {
    private final String TAG = ScreenersAdapter.class
            .getSimpleName();
    private final Context context;
    /**
     * The constructor replaces this with the list it is given, so the empty list exists only until
     * then.
     */
    private List<ScreenerItem> screenerList = new ArrayList<>();
    /**
     * Both fonts are loaded from app assets in the constructor; if loading fails they stay null,
     * and onBindViewHolder still passes them to setTypeface.
     */
    private Typeface typeFaceMedium;
    private Typeface typeFaceTitle;

    public ScreenersAdapter(Context context, List<ScreenerItem> screenerList) {
        this.context = context;
        this.screenerList = screenerList;
        FirebaseAnalytics.getInstance(context);
        // A failure while reading the font assets is swallowed, so the adapter is still built.
        try {
             typeFaceMedium = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Medium.ttf");
             typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_screeners_item, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position1) {

        // Uses the holder's adapter position rather than the parameter, and the click listener
        // below captures this value for its list lookups.
        final int position = holder.getAdapterPosition();
        try {
                holder.tv_type.setTypeface(typeFaceMedium);
                holder.tv_pchange.setTypeface(typeFaceTitle);
                holder.tv_ltp.setTypeface(typeFaceTitle);
                holder.tv_symbol.setTypeface(typeFaceTitle);
                holder.tv_volume.setTypeface(typeFaceTitle);
                holder.tv_change.setTypeface(typeFaceTitle);
                holder.tv_qty.setTypeface(typeFaceTitle);
                holder.title_variable.setTypeface(typeFaceTitle);
                holder.tv_variable.setTypeface(typeFaceTitle);
                holder.tv_screener_type.setTypeface(typeFaceTitle);
                holder.title_screener_type.setTypeface(typeFaceTitle);
        } catch (Exception ignored) {
        }
        // The theme is read from the private "theme" preference file on every bind; a missing key
        // yields "", which matches neither case and leaves the layout's own colours.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);

        switch (sp.getString("theme", "")) {
            case "dark":
                holder.tv_type.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_pchange.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_ltp.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_volume.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_change.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_qty.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.title_variable.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_variable.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_screener_type.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.title_screener_type.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.relative_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
                holder.view_bottom_line.setBackgroundColor(ContextCompat.getColor(context, R.color.medium_slate));
                // Dark theme also clears the backgrounds of the three views the type branches
                // below may turn into tags, so a reused holder starts without a previous row's
                // tag.
                holder.tv_screener_type.setBackground(null);
                holder.tv_pchange.setBackground(null);
                holder.tv_volume.setBackground(null);
                break;
            // Light theme resets only the three views that can become grey tags, so a reused
            // holder loses a previous row's tag colour and background before the branches below
            // reapply them.
            case "light":
                holder.tv_screener_type.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                holder.tv_screener_type.setBackground(null);
                holder.tv_pchange.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                holder.tv_pchange.setBackground(null);
                holder.tv_volume.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                holder.tv_volume.setBackground(null);
                break;
        }

        // Volume uses the device locale's digit grouping; for example, 1234567 shows as 1,234,567
        // under an English locale.
        holder.tv_volume.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(screenerList.get(position).getVolume()));
        // The percentage change is rounded by Utils.roundPercentage and shown as " (x%)", so 2.5
        // would appear as " (2.5%)" if rounding leaves it unchanged.
        holder.tv_pchange.setText(" (" + Utils.roundPercentage(screenerList.get(position).getPercentage_change()) + "%" + ")");
        // Rounding of the last price depends on the row's exchange, while the day change below is
        // always rounded as NSE.
        holder.tv_ltp.setText("₹ " + Utils.round(screenerList.get(position).getLtp(), screenerList.get(position).getExchange()));
        holder.tv_symbol.setText(screenerList.get(position).getTrading_symbol());
        holder.tv_change.setText("₹ " + Utils.round(screenerList.get(position).getDays_change(), "NSE"));
        holder.title_screener_type.setText(screenerList.get(position).getTitle_screener()+"  ");
        holder.title_variable.setText(screenerList.get(position).getTitle_interval()+"  ");
        // The screener type picks one of five display variants; all comparisons ignore case.
        if(screenerList.get(position).getScreenerType().equalsIgnoreCase("volume_shockers")){
            holder.title_screener_type.setVisibility(View.VISIBLE);
            holder.tv_screener_type.setVisibility(View.VISIBLE);
            // Volume shockers show the change as a whole number, rounded by Utils.roundToZero and
            // locale-grouped, rather than as a rupee amount.
            holder.tv_variable.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(Utils.roundToZero(screenerList.get(position).getChange())));
            holder.tv_screener_type.setText(Utils.roundPercentage(screenerList.get(position).getVariable_percentage())+"%");
            holder.tv_screener_type.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_screener_type.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
            // Padding values are in pixels.
            holder.tv_screener_type.setPadding(15, 2, 15, 2);
        } else if(screenerList.get(position).getScreenerType().equalsIgnoreCase("roi") || screenerList.get(position).getScreenerType().equalsIgnoreCase("upper_circuit_breakers") || screenerList.get(position).getScreenerType().equalsIgnoreCase("yearly_high") || screenerList.get(position).getScreenerType().equalsIgnoreCase("yearly_low") || screenerList.get(position).getScreenerType().equalsIgnoreCase("near_yearly_high") || screenerList.get(position).getScreenerType().equalsIgnoreCase("near_yearly_low") || screenerList.get(position).getScreenerType().equalsIgnoreCase("near_upper_circuit_breakers") || screenerList.get(position).getScreenerType().equalsIgnoreCase("near_lower_circuit_breakers") || screenerList.get(position).getScreenerType().equalsIgnoreCase("lower_circuit_breakers")){
            // The return, circuit-breaker and yearly high/low screeners (nine types) show the
            // change in rupees and the variable percentage as a grey tag.
            holder.title_screener_type.setVisibility(View.VISIBLE);
            holder.tv_screener_type.setVisibility(View.VISIBLE);
            holder.tv_variable.setText("₹ " + Utils.round(screenerList.get(position).getChange(), "NSE"));
            holder.tv_screener_type.setText(Utils.roundPercentage(screenerList.get(position).getVariable_percentage())+"%");
            holder.tv_screener_type.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_screener_type.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
            holder.tv_screener_type.setPadding(15, 2, 15, 2);
        } else if(screenerList.get(position).getScreenerType().equalsIgnoreCase("gainerslosers")){
            // The gainers/losers and most-active branches do not set the visibility of the
            // screener-type views, and they show the variable value as a rupee amount instead of a
            // percentage.
            holder.tv_variable.setText("₹ " + Utils.round(screenerList.get(position).getChange(), "NSE"));
            // The rounded percentage string is parsed and cast to long, which drops the fraction:
            // "1234.56" becomes 1234 before Utils.format is applied.
            holder.tv_screener_type.setText("₹ " + Utils.format((long) Double.parseDouble(Utils.roundPercentage(screenerList.get(position).getVariable_percentage()))));
            // Only rows that have a percentage change get the grey tag on it; other rows keep the
            // styling set by the theme switch.
            if (screenerList.get(position).getPercentage_change() != null) {
                holder.tv_pchange.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tv_pchange.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
                holder.tv_pchange.setPadding(15, 2, 15, 2);
            }
        } else if(screenerList.get(position).getScreenerType().equalsIgnoreCase("mostactivestocks")){
            holder.tv_variable.setText("₹ " + Utils.round(screenerList.get(position).getChange(), "NSE"));
            holder.tv_screener_type.setText("₹ " + Utils.format((long) Double.parseDouble(Utils.roundPercentage(screenerList.get(position).getVariable_percentage()))));
            // Most-active rows highlight the volume as the grey tag instead of the percentage
            // change.
            holder.tv_volume.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_volume.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
            holder.tv_volume.setPadding(15, 2, 15, 2);
        } else {
            // Any other type shows the percentage as plain text, without the tag colour,
            // background or padding.
            holder.title_screener_type.setVisibility(View.VISIBLE);
            holder.tv_screener_type.setVisibility(View.VISIBLE);
            holder.tv_variable.setText("₹ " + Utils.round(screenerList.get(position).getChange(), "NSE"));
            holder.tv_screener_type.setText(Utils.roundPercentage(screenerList.get(position).getVariable_percentage())+"%");
        }
        // Each bind sets a new listener in place of the previous one, so a tap uses the position
        // captured by the latest bind.
        holder.relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception during the hand-off is swallowed, so a failed tap does nothing
                // visible.
                try {
                    // The static Utils fields are set before the activity starts and match the
                    // extras below; the lot size is fixed at one for screener rows.
                    Utils.exchange = screenerList.get(position).getExchange();
                    // The exchange code is looked up in the default preferences, keyed by the
                    // exchange name, and falls back to "" when the key is absent.
                    Utils.exchangeCode = PreferenceManager.getDefaultSharedPreferences(context).getString(screenerList.get(position).getExchange(), "");
                    Utils.code = String.valueOf(screenerList.get(position).getInstrument_token());
                    Utils.symbol = screenerList.get(position).getTrading_symbol();
                    Utils.lotSize = "1";
                    Intent intent = new Intent(context, SnapQuoteActivity.class);
                    intent.putExtra("title", screenerList.get(position).getTrading_symbol() + " " + screenerList.get(position).getExchange());
                    intent.putExtra("symbol", screenerList.get(position).getTrading_symbol());
                    intent.putExtra("code", String.valueOf(screenerList.get(position).getInstrument_token()));
                    intent.putExtra("exchangeCode", Utils.exchangeCode);
                    intent.putExtra("exchange", screenerList.get(position).getExchange());
                    intent.putExtra("lotSize", "1");
                    intent.putExtra("ltp", String.valueOf(screenerList.get(position).getLtp()));
                    intent.putExtra("pchange", String.valueOf(screenerList.get(position).getPercentage_change()));
                    // Every screener row is opened as tradable and not as an index.
                    intent.putExtra("tradeAble", "true");
                    intent.putExtra("index", "false");
                    context.startActivity(intent);
                } catch (Exception ignore) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenerList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id is returned for every position, so each row uses its view with id swipe as
        // the swipe layout.
        return R.id.swipe;
    }

    /**
     * Looks up each row's child views once, when the holder is created, so binds reuse them
     * without searching again.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_qty;
        private final TextView tv_type;
        private final TextView tv_change;
        private final TextView tv_symbol;
        private final TextView tv_ltp;
        private final TextView tv_volume;
        private final TextView tv_pchange;
        private final TextView title_variable;
        private final TextView tv_variable;
        private final TextView tv_screener_type;
        private final TextView title_screener_type;
        private final RelativeLayout relative_layout;
        private final View view_bottom_line;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            tv_qty = itemView.findViewById(R.id.tv_qty);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_change = itemView.findViewById(R.id.tv_change);
            tv_symbol = itemView.findViewById(R.id.tv_symbol);
            tv_ltp = itemView.findViewById(R.id.tv_ltp);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            tv_pchange = itemView.findViewById(R.id.tv_pchange);
            title_variable = itemView.findViewById(R.id.title_variable);
            tv_variable = itemView.findViewById(R.id.tv_variable);
            tv_screener_type = itemView.findViewById(R.id.tv_screener_type);
            title_screener_type = itemView.findViewById(R.id.title_screener_type);
            relative_layout = itemView.findViewById(R.id.linear_layout);
            view_bottom_line=itemView.findViewById(R.id.view_bottom_line);
        }
    }
}
