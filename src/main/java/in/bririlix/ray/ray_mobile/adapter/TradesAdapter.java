/*
 * Fills a RecyclerView with trade rows from the shared Utils.tradeList and opens
 * TradesDetailActivity when a row is tapped. The constructor loads two Lato typefaces from assets
 * once. Each DataObjectHolder, being an inner class, reads those adapter fields while it looks up
 * and styles its views. onBindViewHolder formats the entry time, applies the saved theme and
 * buy/sell styling, fills the texts, and attaches a click listener that copies the row's TradeItem
 * fields into Intent extras.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.TradesDetailActivity;
import in.bririlix.ray.ray_mobile.model.TradeItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TradesAdapter extends RecyclerView.Adapter<TradesAdapter.DataObjectHolder> {

    private final Context context;
    /**
     * Starts as an empty list, but the constructor replaces it with the Utils.tradeList reference,
     * so the adapter reads that same list object. Edits to that list show after a RecyclerView
     * notify call; a new list later assigned to Utils.tradeList never reaches this adapter.
     * Utils.tradeList must be non-null at construction, or getItemCount throws
     * NullPointerException.
     */
    private List<TradeItem> mDataset = new ArrayList<>();
    /**
     * Either typeface stays null when its asset fails to load; TextView.setTypeface accepts null
     * and then uses the default typeface.
     */
    private Typeface typeFaceMedium,typeFaceTitle;

    public TradesAdapter(Context context) {
        mDataset = Utils.tradeList;
        this.context = context;
        // A failure is swallowed rather than failing construction; if the first load throws, the
        // second is never attempted and both typefaces stay null.
        try
        {

            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(),"Lato-Regular.ttf");
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets cust_trade_item's layout params be resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_trade_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Non-static so the constructor can read the adapter's typeface fields; the row's views are
     * looked up once here so binding never repeats findViewById.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        private final TextView tv_time;
        private final TextView tv_symbol;
        private final TextView tv_product_order_type;
        private final TextView tv_transaction_type;
        private final TextView tv_price;
        private final RelativeLayout relativeLayout;
        private final View view;
        private final TextView tv_qty;
        private final TextView tv_filled_qty;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_symbol = itemView.findViewById(R.id.tv_symbol);
            tv_product_order_type = itemView.findViewById(R.id.tv_product_order_type);
            tv_transaction_type = itemView.findViewById(R.id.tv_transaction_type);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_qty = itemView.findViewById(R.id.tv_qty);
            tv_filled_qty = itemView.findViewById(R.id.tv_filled_qty);
            relativeLayout = itemView.findViewById(R.id.relative_layout_holder);
            view = itemView.findViewById(R.id.view);
            // Medium weight goes only to the transaction type label, regular weight to every other
            // text; an exception stops at the failing call and leaves the remaining views in their
            // layout typeface.
            try {

                tv_transaction_type.setTypeface(typeFaceMedium);
                tv_symbol.setTypeface(typeFaceTitle);
                tv_qty.setTypeface(typeFaceTitle);
                tv_price.setTypeface(typeFaceTitle);
                tv_time.setTypeface(typeFaceTitle);
                tv_filled_qty.setTypeface(typeFaceTitle);
                tv_product_order_type.setTypeface(typeFaceTitle);
            }
            catch (Exception e)
            {

            }

        }
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int listPosition) {
        // The position is read from the holder rather than from listPosition and kept final, so
        // the click listener, which runs later, indexes mDataset with the value from this bind.
        final int position = holder.getAdapterPosition();
        try {
            // The entry time goes through String.valueOf and Long.parseLong, so its text must be a
            // whole number; a formatted result of "05:30:00" shows "--", and a value like "abc"
            // throws NumberFormatException and also ends as "--".
            if (Utils.TimeToHH(Long.parseLong(String.valueOf(mDataset.get(position).getorder_entry_time()))).equalsIgnoreCase("05:30:00"))
            {
                holder.tv_time.setText("--");
            }
            else {
                holder.tv_time.setText(Utils.TimeToHH(Long.parseLong(String.valueOf(mDataset.get(position).getorder_entry_time()))));
            }
        }
        catch (Exception e)
        {
            holder.tv_time.setText("--");
        }

        // The preference is read on every bind. A missing value gives "" and, like "light", leaves
        // the layout's own colours untouched; only "dark" recolours the texts, the row background
        // and the view with id view.
        String theme = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "");
        switch (theme) {
            case "dark":
                holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_filled_qty.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
                holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                break;
            case "light":
                break;
            default:
                break;
        }

        holder.tv_symbol.setText(mDataset.get(position).gettrading_symbol());
        // Joins exchange and product with " . ", so "NSE" and "MIS" give "NSE . MIS".
        holder.tv_product_order_type.setText(mDataset.get(position).getexchange() + " . " + mDataset.get(position).getproduct());
        holder.tv_transaction_type.setText(Utils.camelCaseMethod(mDataset.get(position).gettransaction_type()));
        // Prefixes the price with the Indian rupee sign and a space.
        holder.tv_price.setText("\u20B9 " +mDataset.get(position).gettrade_price());
        holder.tv_filled_qty.setText(mDataset.get(position).getfilled_quantity());

        // This string switch sits outside the try above, so a null transaction type throws
        // NullPointerException. It is case-sensitive, unlike the camel-cased label: any value
        // other than exactly "BUY" or "SELL" keeps the label's current background and colour.
        switch (mDataset.get(position).gettransaction_type()) {
            case "BUY":
                holder.tv_transaction_type.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_positive_without_backgroud));
                holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));
                break;
            case "SELL":
                holder.tv_transaction_type.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_negative_without_background));
                holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
        }
        // Each bind installs a fresh listener, replacing the one from a previous bind, so a
        // recycled row opens the trade it currently shows.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every extra key repeats the name of the TradeItem getter it reads, and a reader
                // of this Intent must use the same key strings. The activity is started from the
                // adapter's context.
                Intent intent = new Intent(context, TradesDetailActivity.class);
                intent.putExtra("user_order_id",mDataset.get(position).getuser_order_id());
                intent.putExtra("transaction_type",mDataset.get(position).gettransaction_type());
                intent.putExtra("trading_symbol",mDataset.get(position).gettrading_symbol());
                intent.putExtra("trade_id",mDataset.get(position).gettrade_id());
                intent.putExtra("product",mDataset.get(position).getproduct());
                intent.putExtra("order_entry_time",mDataset.get(position).getorder_entry_time());
                intent.putExtra("instrument_token",mDataset.get(position).getinstrument_token());
                intent.putExtra("filled_quantity",mDataset.get(position).getfilled_quantity());
                intent.putExtra("exchange_time",mDataset.get(position).getexchange_time());
                intent.putExtra("exchange_order_id",mDataset.get(position).getexchange_order_id());
                intent.putExtra("exchange",mDataset.get(position).getexchange());
                intent.putExtra("oms_order_id",mDataset.get(position).getoms_order_id());
                intent.putExtra("trade_price",mDataset.get(position).gettrade_price());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // The live size of the shared list.
        return mDataset.size();
    }
}
