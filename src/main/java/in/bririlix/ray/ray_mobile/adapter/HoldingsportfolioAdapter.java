/*
 * Renders portfolio holding rows and opens a detail screen for the tapped holding. Each
 * HoldingItem is bound into a cust_portfoilio_item row with its type label (P & L or MTM),
 * profit/loss and percent change, and a last price picked by exchange. The row also shows T1 and
 * regular quantities and a computed net quantity. Colours depend on the sign of the profit/loss
 * and on a theme string read from the theme shared preferences. Binding and item counting lock the
 * same monitor object, and a tap starts PortFolioDetailActivity for a result with request code
 * RESULT_CODE.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.PortFolioDetailActivity;
import in.bririlix.ray.ray_mobile.model.HoldingItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HoldingsportfolioAdapter extends RecyclerView.Adapter<HoldingsportfolioAdapter.DataObjectHolder> {

    private List<HoldingItem> ItemList = new ArrayList<>();
    private final Context context;
    private Typeface typeFaceTitle, typeFaceMedium;
    /**
     * Shared lock for onBindViewHolder and getItemCount, so the two never run at once on this
     * adapter.
     */
    private final Object monitor = new Object();
    /**
     * Passed as the request code when PortFolioDetailActivity is started, so the same value 13
     * comes back to the host's onActivityResult.
     */
    public static final int RESULT_CODE = 13;

    /**
     * Stores the caller's list reference; a failed font load is ignored and leaves the typeface
     * fields null.
     */
    public HoldingsportfolioAdapter(List<HoldingItem> holdingItemList, Context context) {
        this.ItemList = holdingItemList;
        this.context = context;
        try {
            this.typeFaceMedium = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Medium.ttf");
            this.typeFaceTitle = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }


    }

    /**
     * Inner (non-static) so each holder reads the adapter's typefaces; fonts are therefore applied
     * once when the holder is created rather than on every bind.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private final TextView tv_mtm, tv_symbol, tv_ltp, tv_product, tv_pandl, tv_net_qty, tv_qty,
                tv_buy, tv_buy_qty, tv_sell, tv_sell_qty, tv_pchange;
        final RelativeLayout linear_layout;
        final View view_bottom_line;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_mtm = itemView.findViewById(R.id.tv_mtm);
            tv_symbol = itemView.findViewById(R.id.tv_symbol);
            tv_ltp = itemView.findViewById(R.id.tv_ltp);
            tv_product = itemView.findViewById(R.id.tv_product);
            tv_pandl = itemView.findViewById(R.id.tv_pandl);
            tv_net_qty = itemView.findViewById(R.id.tv_net_qty);
            tv_qty = itemView.findViewById(R.id.tv_qty);
            tv_buy = itemView.findViewById(R.id.tv_buy);
            tv_buy_qty = itemView.findViewById(R.id.tv_buy_qty);
            tv_sell = itemView.findViewById(R.id.tv_sell);
            tv_sell_qty = itemView.findViewById(R.id.tv_sell_qty);
            tv_pchange = itemView.findViewById(R.id.tv_pchange);
            // linear_layout holds the RelativeLayout with id relative_layout_holder, which is the
            // row's tap target.
            linear_layout = itemView.findViewById(R.id.relative_layout_holder);
            view_bottom_line = itemView.findViewById(R.id.view_bottom_line);

            try {
                tv_mtm.setTypeface(typeFaceTitle);
                tv_pchange.setTypeface(typeFaceTitle);
                tv_pandl.setTypeface(typeFaceTitle);
                tv_symbol.setTypeface(typeFaceTitle);
                tv_ltp.setTypeface(typeFaceTitle);
                tv_product.setTypeface(typeFaceTitle);
                tv_net_qty.setTypeface(typeFaceTitle);
                tv_buy_qty.setTypeface(typeFaceTitle);
                tv_sell_qty.setTypeface(typeFaceTitle);
                tv_qty.setTypeface(typeFaceTitle);
                tv_buy.setTypeface(typeFaceMedium);
                tv_sell.setTypeface(typeFaceMedium);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_portfoilio_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int i) {
        synchronized (monitor) {
            final int position = holder.getAdapterPosition();

            // Row label is the item type followed by " : ", e.g. "MTM : ".
            holder.tv_mtm.setText(ItemList.get(position).getType() + " : ");

            // Only the value dark changes colours here; light, any other value and the empty
            // default for a missing preference set nothing.
            switch (context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {
                case "dark":
                    holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                    holder.linear_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
                    holder.view_bottom_line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                    holder.tv_ltp.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                    holder.tv_qty.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                    holder.tv_pchange.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                    break;
            }

            // Profit/loss colour follows its sign: -120.5 gives red, 40 gives green. A zero value
            // takes the theme's neutral colour, and a null one leaves the colour untouched.
            if (ItemList.get(position).getpandl() != null) {

                if (Math.signum(ItemList.get(position).getpandl().doubleValue()) == -1) {

                    holder.tv_pandl.setTextColor(ContextCompat.getColor(context, R.color.red));

                } else if (Math.signum(ItemList.get(position).getpandl().doubleValue()) == 1) {

                    holder.tv_pandl.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));

                } else {

                    // For zero profit/loss the theme is read again; a value other than light or
                    // dark sets no colour.
                    switch (context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {
                        case "light":
                            holder.tv_pandl.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                            break;

                        case "dark":
                            holder.tv_pandl.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                            break;

                    }

                }

            }

            // P & L rows check buy_avg and MTM rows check buy_avg_mtm; a zero average shows the
            // filler text instead of numbers. Both branches then show the same pchange and pandl,
            // and any exception there, such as a null pchange, falls back to the filler. A type
            // matching neither case leaves both texts as they were; a null type throws from the
            // switch.
            switch (ItemList.get(position).getType()) {

                case "P & L":
                    if (ItemList.get(position).getbuy_avg().doubleValue() == 0.0) {
                        holder.tv_pchange.setText(R.string.filler_text);
                        holder.tv_pandl.setText(R.string.filler_text);
                    } else {
                        try {
                            holder.tv_pchange.setText("(" + Utils.roundPercentage(ItemList.get(position).getpchange().doubleValue()) + "%)");
                            holder.tv_pandl.setText("₹ " + Utils.round(ItemList.get(position).getpandl().doubleValue(), ItemList.get(position).getexchange()));
                        } catch (Exception e) {
                            holder.tv_pchange.setText(R.string.filler_text);
                            holder.tv_pandl.setText(R.string.filler_text);
                        }
                    }

                    break;
                case "MTM":
                    if (ItemList.get(position).getbuy_avg_mtm().doubleValue() == 0.0) {
                        holder.tv_pchange.setText(R.string.filler_text);
                        holder.tv_pandl.setText(R.string.filler_text);
                    } else {
                        try {
                            holder.tv_pchange.setText("(" + Utils.roundPercentage(ItemList.get(position).getpchange().doubleValue()) + "%)");
                            holder.tv_pandl.setText("₹ " + Utils.round(ItemList.get(position).getpandl().doubleValue(), ItemList.get(position).getexchange()));
                        } catch (Exception e) {
                            holder.tv_pchange.setText(R.string.filler_text);
                            holder.tv_pandl.setText(R.string.filler_text);
                        }
                    }

                    break;

            }

            // The last price comes from nse_ltp for NSE and bse_ltp for BSE. Each is parsed with
            // Double.parseDouble, which throws on text that is not a number. Other exchange values
            // leave tv_ltp unchanged.
            switch (ItemList.get(position).getexchange()) {

                case "NSE":
                    holder.tv_ltp.setText("₹ " + Utils.round(Double.parseDouble(ItemList.get(position).getnse_ltp()), "NSE"));

                    break;

                case "BSE":
                    holder.tv_ltp.setText("₹ " + Utils.round(Double.parseDouble(ItemList.get(position).getbse_ltp()), "BSE"));

                    break;

            }

            // The buy/sell views are reused as T1 and T2 tags with orange styling. Padding, in
            // pixels, is set after setBackground because setting a background drawable can replace
            // the view's padding.
            holder.tv_buy.setText("T1");
            holder.tv_buy_qty.setText(ItemList.get(position).gett1_quantity());
            holder.tv_buy.setTextColor(ContextCompat.getColor(context, R.color.light_orange));
            holder.tv_buy.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_light_orange_without_background));
            holder.tv_buy_qty.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_orange));
            holder.tv_buy.setPadding(15, 2, 15, 2);

            holder.tv_sell.setText("T2");
            holder.tv_sell_qty.setText(ItemList.get(position).gett1_quantity());
            holder.tv_sell.setTextColor(ContextCompat.getColor(context, R.color.light_orange));
            holder.tv_sell.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_light_orange_without_background));
            holder.tv_sell_qty.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_orange));
            holder.tv_sell_qty.setText(ItemList.get(position).getquantity());
            holder.tv_sell.setPadding(15, 2, 15, 2);

            // Net quantity is (T1 + quantity) - used, each parsed as a long: T1 5, quantity 10 and
            // used 3 give 12. A non-numeric or null string throws NumberFormatException out of
            // onBindViewHolder.
            holder.tv_qty.setText(String.valueOf((Long.parseLong(ItemList.get(position).gett1_quantity()) + Long.parseLong(ItemList.get(position).getquantity()))
                    - Long.parseLong(ItemList.get(position).getUsed_quantity())));
            holder.tv_symbol.setText(ItemList.get(position).gettrading_symbol());
            // tv_product shows the exchange name.
            holder.tv_product.setText(ItemList.get(position).getexchange());

            // The listener keeps the position from bind time and reads the item again when tapped.
            holder.linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any exception while building or starting the Intent, including a
                    // ClassCastException when context is not an Activity, is swallowed and the tap
                    // does nothing.
                    try {
                        // Extras carry the symbol, both averages, both quantities, profit/loss and
                        // percent change (as text via String.valueOf, so null becomes "null").
                        // They also carry a fixed filler current value and the row position.
                        Intent i = new Intent(context, PortFolioDetailActivity.class);
                        i.putExtra("symbol", ItemList.get(position).gettrading_symbol());
                        i.putExtra("avg_price", ItemList.get(position).getbuy_avg());
                        i.putExtra("avg_price_mtm", ItemList.get(position).getbuy_avg_mtm());
                        i.putExtra("qty", ItemList.get(position).getquantity());
                        i.putExtra("t1qty", ItemList.get(position).gett1_quantity());
                        i.putExtra("current_value", context.getString(R.string.filler_text));
                        i.putExtra("product", ItemList.get(position).getproduct());
                        i.putExtra("pandl", String.valueOf(ItemList.get(position).getpandl()));
                        i.putExtra("pchange", String.valueOf(ItemList.get(position).getpchange()));

                        // The exchange is compared ignoring case here, so anything other than NSE,
                        // including BSE, sends bse_ltp.
                        if (ItemList.get(position).getexchange().equalsIgnoreCase("NSE")) {

                            i.putExtra("ltp", ItemList.get(position).getnse_ltp());

                        } else {

                            i.putExtra("ltp", ItemList.get(position).getbse_ltp());

                        }
                        i.putExtra("position", position);
                        i.putExtra("portfolio", "holdings");
                        i.putExtra("collateral_quantity", ItemList.get(position).getcollateral_quantity());
                        i.putExtra("used_quantity", ItemList.get(position).getUsed_quantity());
                        i.putExtra("exchange", ItemList.get(position).getexchange());
                        i.putExtra("instrumentToken", ItemList.get(position).getinstrument_token());
                        ((Activity) context).startActivityForResult(i, RESULT_CODE);


                    } catch (Exception e) {

                    }

                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // Reads the size under the same monitor as binding.
        synchronized (monitor) {
            return ItemList.size();
        }


    }

}
