/*
 * Binds a list of position items into RecyclerView rows showing symbol, product, buy, sell and net
 * quantities, last traded price, profit and loss, and percentage change. onCreateViewHolder
 * inflates each row, and DataObjectHolder finds its views and applies the two fonts loaded once in
 * the constructor. onBindViewHolder fills a row, reads the "theme" preference to switch colours
 * for dark mode, colours profit and loss by its sign, and sets a click handler. On a tap, the
 * handler copies the item's fields into an Intent and starts PositionPortfolioActivity for a
 * result, which only works when the context is an Activity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.PositionPortfolioActivity;
import in.bririlix.ray.ray_mobile.fragments.PositionsPortfolioFragment;
import in.bririlix.ray.ray_mobile.model.PositionItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PositionsPortfolioAdapter extends RecyclerView.Adapter<PositionsPortfolioAdapter.DataObjectHolder> {
    /**
     * Request code passed to startActivityForResult, so the host's result handler can tell this
     * screen's result apart.
     */
    public static final int RESULT_CODE = 12;
    private final String TAG = PositionsPortfolioAdapter.class.getSimpleName();
    private final Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so getItemCount fails with
     * a NullPointerException if null is passed in.
     */
    private List<PositionItem> ItemList = new ArrayList<>();
    private Typeface typeFaceMedium, typeFaceTitle;

    public PositionsPortfolioAdapter(List<PositionItem> ItemList, Context context) {
        this.ItemList = ItemList;
        this.context = context;

        try {
            // Both fonts load in one try block, so if the first asset fails the second is never
            // attempted and both fields stay null.
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");

            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {

        }


    }

    @NonNull
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_portfoilio_item, parent, false);
        return new DataObjectHolder(view);

    }

    public int getItemCount() {

        return ItemList.size();
    }

    public void onBindViewHolder(@NonNull DataObjectHolder holder, int i) {


        // The bind-time adapter position is captured as a final value, and the click listener
        // later indexes ItemList with it when the row is tapped.
        final int position = holder.getAdapterPosition();


        // The theme preference is read on every bind, and only the value "dark" changes colours
        // here; any other value, including the empty default, leaves the layout's own colours.
        SharedPreferences theme = context.getApplicationContext()
                .getSharedPreferences("theme", Context.MODE_PRIVATE);

        String themeMode = theme.getString("theme", "");

        switch (themeMode) {
            case "dark":

                holder.tv_symbol
				      .setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.linear_layout
				      .setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryLight));
                holder.view_bottom_line
				      .setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryMedium));
                holder.tv_ltp.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.tv_qty.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.tv_pchange.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                break;
        }

        try
        {
            // For a disabled item whose type is "P & L", the P&L and percentage fields show filler
            // text. The price is shown only when it parses to a nonzero number. A non-numeric
            // price throws NumberFormatException, which the catch below swallows, leaving the
            // earlier fields as already set.
            if(!(ItemList.get(position).getEnabled())&&ItemList.get(position).getType().equalsIgnoreCase("P & L"))
            {
                holder.tv_pandl.setText(R.string.filler_text);
                holder.tv_pchange.setText(R.string.filler_text);
                if(Double.parseDouble(ItemList.get(position).getLtp())!=0)
                {
                    holder.tv_ltp.setText("₹ "+Utils.round(Double.parseDouble(ItemList.get(position).getLtp()),ItemList.get(position).getExchange()));
                }
                else
                {
                    holder.tv_ltp.setText(R.string.filler_text);
                }

            }
            else
            {
                holder.tv_pandl.setText("₹ "+Utils.round(ItemList.get(position).getpandl(),ItemList.get(position).getExchange()));
                // A zero percentage change shows filler; otherwise the rounded value is wrapped,
                // so 1.25 becomes "(" + roundPercentage(1.25) + "%)".
                if(ItemList.get(position).getpchange() == 0) {
                    holder.tv_pchange.setText(R.string.filler_text);
                }
                else
                {
                    holder.tv_pchange.setText("(" + Utils.roundPercentage(ItemList.get(position).getpchange()) + "%)");
                }
                // A zero P&L also shows filler instead of a "₹ 0" amount, replacing the text set
                // two statements above.
                if(ItemList.get(position).getpandl() == 0) {
                    holder.tv_pandl.setText(R.string.filler_text);
                }
                else
                {
                    holder.tv_pandl.setText("₹ "+Utils.round(ItemList.get(position).getpandl(),ItemList.get(position).getExchange()));
                }
                // Unlike the disabled branch, a zero price here is still shown as a rupee amount.
                holder.tv_ltp.setText("₹ "+Utils.round(Double.parseDouble(ItemList.get(position).getLtp()),ItemList.get(position).getExchange()));
            }

        } catch (Exception ignored) {

        }

        // The item's type becomes the row label, so a type of "P & L" renders as "P & L : ".
        holder.tv_mtm.setText(ItemList.get(position).getType() + " : ");

        // getpandl can return null, and then the P&L colour is left untouched. Otherwise
        // Math.signum picks the colour: -1.0 gives red and 1.0 gives green. Zero, and NaN (whose
        // signum is NaN), fall to the else branch, which hides the arrow and uses a neutral
        // colour.
        if (ItemList.get(position).getpandl() != null) {
            if (Math.signum(ItemList.get(position).getpandl()) == -1) {

                holder.tv_pandl.setTextColor(ContextCompat.getColor(context,R.color.red));
            } else if (Math.signum(ItemList.get(position).getpandl()) == 1) {
                holder.tv_pandl.setTextColor(ContextCompat.getColor(context,R.color.textColorGreen));
            }
            else {

                holder.iv_arrow.setVisibility(View.GONE);

                // The preference is read again here; "dark" and "light" each set a neutral text
                // colour, and any other value leaves the colour unchanged.
                SharedPreferences theme1 = context.getApplicationContext()
                        .getSharedPreferences("theme", Context.MODE_PRIVATE);

                String themeMode1 = theme1.getString("theme", "");

                switch (themeMode1) {
                    case "dark":
                       holder.tv_pandl.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                        break;
                    case "light":
                        holder.tv_pandl.setTextColor(ContextCompat.getColor(context,R.color.textColor));
                        break;
                }
            }
        }


        // Quantities are written exactly as the item supplies them, with no rounding or
        // formatting.
        holder.tv_buy_qty.setText(ItemList.get(position).getBuy_quantity());
        holder.tv_sell_qty.setText(ItemList.get(position).getSell_quantity());
        holder.tv_qty.setText(ItemList.get(position).getNet_quantity());

        holder.tv_symbol.setText(ItemList.get(position).getTrading_symbol());
        holder.tv_product.setText(ItemList.get(position).getProduct());

        // The listener reads the list at tap time rather than at bind time, so it sends whatever
        // item is at the captured position when clicked.
        holder.linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in building or starting the Intent is swallowed, so the tap does
                // nothing. This covers a ClassCastException when the context is not an Activity,
                // and a parse error in the netwise quantity.
                try {
                    Intent intent = new Intent(context, PositionPortfolioActivity.class);
                    intent.putExtra("symbol", ItemList.get(position).getTrading_symbol());
                    intent.putExtra("average_buy_price", ItemList.get(position).getbuy_avg());
                    intent.putExtra("average_sell_price", ItemList.get(position).getAverage_sell_price());
                    intent.putExtra("close_price", ItemList.get(position).getClose_price());
                    intent.putExtra("net_qty", ItemList.get(position).getNet_quantity());
                    // PositionsPortfolioFragment.category is static shared state read at tap time.
                    // In "netwise" mode, qty is carry-forward buy minus carry-forward sell as
                    // doubles, so "100" and "40" give "60.0"; otherwise it is the net quantity
                    // string.
                    if(PositionsPortfolioFragment.category.equalsIgnoreCase("netwise")) {
                        intent.putExtra("qty", String.valueOf((Double.parseDouble(ItemList.get(position).getCf_buy_quantity()) - Double.parseDouble(ItemList.get(position).getCf_sell_quantity()))));
                    }
                    else
                    {
                        intent.putExtra("qty", ItemList.get(position).getNet_quantity());
                    }
                    intent.putExtra("sell_quantity", ItemList.get(position).getSell_quantity());
                    intent.putExtra("sell_amount", ItemList.get(position).getSell_amount());
                    intent.putExtra("buy_amount",ItemList.get(position).getBuy_amount());
                    intent.putExtra("net_amount",ItemList.get(position).getNet_amount());
                    intent.putExtra("buy_quantity", ItemList.get(position).getBuy_quantity());
                    intent.putExtra("bep", ItemList.get(position).getBep());
                    // Current value is always sent as the filler text, never a computed number.
                    intent.putExtra("current_value", context.getString(R.string.filler_text));
                    intent.putExtra("product", ItemList.get(position).getProduct());
                    // String.valueOf turns a null P&L into the text "null" rather than throwing.
                    intent.putExtra("pandl", String.valueOf(ItemList.get(position).getpandl()));
                    intent.putExtra("pchange", String.valueOf(ItemList.get(position).getpchange()));
                    intent.putExtra("ltp", ItemList.get(position).getLtp());
                    // The row position goes with the result so the returning screen can refer back
                    // to the same row.
                    intent.putExtra("position",position);
                    intent.putExtra("portfolio","positions");
                    intent.putExtra("instrumentToken", ItemList.get(position).getInstrument_token());
                    intent.putExtra("exchange", ItemList.get(position).getExchange());
                    intent.putExtra("enabled", ItemList.get(position).getEnabled());
                    intent.putExtra("previous_close", ItemList.get(position).getClose_price_mtm());
                    ((Activity) PositionsPortfolioAdapter.this.context).startActivityForResult(intent,RESULT_CODE);
                }catch (Exception ignored)
                {

                }

            }
        });


    }

    /**
     * An inner, non-static holder, so it can read the adapter's typeface fields. It looks up every
     * row view once per inflated row.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private final TextView tv_mtm;
        private final TextView tv_symbol;
        private final TextView tv_ltp;
        private final TextView tv_product;
        private final TextView tv_pandl;
        private final TextView tv_net_qty;
        private final TextView tv_qty;
        private final TextView tv_buy;
        private final TextView tv_buy_qty;
        private final TextView tv_sell;
        private final TextView tv_sell_qty;
        private final TextView tv_pchange;
        private final ImageView iv_arrow;
        /**
         * The row's RelativeLayout container: it receives the click listener and the dark-theme
         * background.
         */
        private final RelativeLayout linear_layout;
        private final View view_bottom_line;

        public DataObjectHolder(View view) {
            super(view);
            tv_mtm =  view.findViewById(R.id.tv_mtm);
            tv_symbol =  view.findViewById(R.id.tv_symbol);
            tv_ltp = view.findViewById(R.id.tv_ltp);
            tv_product =  view.findViewById(R.id.tv_product);
            tv_pandl = view.findViewById(R.id.tv_pandl);
            tv_net_qty =  view.findViewById(R.id.tv_net_qty);
            tv_qty =  view.findViewById(R.id.tv_qty);
            tv_buy =  view.findViewById(R.id.tv_buy);
            tv_buy_qty =  view.findViewById(R.id.tv_buy_qty);
            tv_sell =  view.findViewById(R.id.tv_sell);
            tv_sell_qty =  view.findViewById(R.id.tv_sell_qty);
            tv_pchange =  view.findViewById(R.id.tv_pchange);
            iv_arrow = view.findViewById(R.id.iv_arrow);
            linear_layout =  view.findViewById(R.id.relative_layout_holder);
            view_bottom_line = view.findViewById(R.id.view_bottom_line);

            // If a view id is missing from the layout, its field is null and setTypeface throws.
            // The catch stops the remaining fonts from being applied but lets the holder still be
            // created.
            try {

                tv_pchange.setTypeface(typeFaceTitle);
                tv_pandl.setTypeface(typeFaceTitle);
                tv_symbol.setTypeface(typeFaceTitle);
                tv_ltp.setTypeface(typeFaceTitle);
                tv_product.setTypeface(typeFaceTitle);
                tv_net_qty.setTypeface(typeFaceTitle);
                tv_buy_qty.setTypeface(typeFaceTitle);
                tv_sell_qty.setTypeface(typeFaceTitle);
                tv_qty.setTypeface(typeFaceTitle);
                // Fixed labels use the medium font, while the data values above use the regular
                // one.
                tv_buy.setTypeface(typeFaceMedium);
                tv_sell.setTypeface(typeFaceMedium);
                tv_mtm.setTypeface(typeFaceMedium);


            } catch (Exception ignored) {

            }
        }


    }
}
