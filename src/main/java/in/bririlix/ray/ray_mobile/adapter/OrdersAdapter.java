/*
 * Shows a list of trading orders as rows of a RecyclerView and opens a detail screen when a row is
 * tapped. The constructor loads two fonts once. Each bind reads the current theme from shared
 * preferences, colours the status tag and the buy/sell badge from the order's fields, and fills
 * the text. A tap passes the order's fields as Intent extras to OrderDetailActivity. The holder
 * looks up each row's views once, so binding only writes to views it already holds.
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
import in.bririlix.ray.ray_mobile.activities.OrderDetailActivity;
import in.bririlix.ray.ray_mobile.model.OrderItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.DataObjectHolder> implements View.OnClickListener {

    /**
     * The constructor replaces this empty list with the caller's list reference. Later changes the
     * caller makes to that list show up here once the adapter is notified.
     */
    private List<OrderItem> orderItemList = new ArrayList<>();
    private final Context context;

    /**
     * Both fonts are created once per adapter rather than on every bind. They stay null if loading
     * fails.
     */
    private Typeface typeFaceMedium;
    private Typeface typeFaceTitle;

    public OrdersAdapter(List<OrderItem> orderItemList, Context context) {
        this.orderItemList = orderItemList;
        this.context = context;

        // A missing or unreadable font asset is swallowed here, so construction never fails on
        // fonts; rows then keep whatever font the layout gives them.
        try {

            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }

    @Override
    public OrdersAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with attachToRoot false, because RecyclerView attaches the view
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_order_item, parent, false);

        OrdersAdapter.DataObjectHolder dataObjectHolder = new OrdersAdapter.DataObjectHolder(view);
        return dataObjectHolder;

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int i) {
        // The position is taken from the holder and stored in a local that the click listener
        // below also uses, so a tap reads the order at the index it had when this row was bound.
        int position = holder.getAdapterPosition();

        // Medium weight goes on tag-like labels and regular weight on data values. Any failure
        // here is ignored so the rest of the row still binds.
        try {

            holder.tv_order_status.setTypeface(typeFaceMedium);
            holder.tv_exchange.setTypeface(typeFaceMedium);
            holder.tv_order_type.setTypeface(typeFaceMedium);
            holder.tv_transaction_type.setTypeface(typeFaceMedium);

            holder.tv_symbol.setTypeface(typeFaceTitle);
            holder.tv_product.setTypeface(typeFaceTitle);
            holder.tv_qty.setTypeface(typeFaceTitle);
            holder.tv_price.setTypeface(typeFaceTitle);
            holder.tv_time.setTypeface(typeFaceTitle);
            holder.tv_filled_qty.setTypeface(typeFaceTitle);

        } catch (Exception ignored) {
        }

        // The theme is read again on every bind, so a change to the "theme" preference affects
        // rows bound after it. A missing key gives "", which falls to default.
        String theme = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "");

        switch (theme) {

            // Only the dark theme changes colours. "light" and any other value leave the colours
            // as they are on the view.
            case "dark":

                holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
                holder.view_bottom_line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_filled_qty.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));

                break;

            case "light":

                break;

            default:

                break;

        }

        // A null order status selects the placeholder branch at the bottom, where only the symbol
        // shows real data.
        if (orderItemList.get(position).getOrder_status() != null) {

            // The status match is case-sensitive and exact. For example, "complete" or "modified"
            // gives a green tag, "rejected", "not cancelled" or "not modified" gives red, and the
            // pending states give blue. "cancelled" and any unlisted text, including "COMPLETE",
            // give light gray.
            switch (orderItemList.get(position).getOrder_status()) {

                case "complete":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_green));
                    break;

                case "rejected":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
                    break;

                case "not cancelled":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
                    break;

                case "not modified":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
                    break;

                case "modified":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_green));
                    break;

                case "cancelled":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
                    break;

                case "trigger pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;

                case "open":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;

                case "open pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;

                case "modify pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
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

                case "validation pending":
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_medium_blue));
                    break;

                default:
                    holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
                    break;

            }

            // Only the exact values "BUY" and "SELL" get a coloured outline and text. Any other
            // value leaves the badge as it is.
            switch (orderItemList.get(position).getTransaction_type()) {

                case "BUY":

                    holder.tv_transaction_type.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_positive_without_backgroud));
                    holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));

                    break;

                case "SELL":
                    holder.tv_transaction_type.setBackground(ContextCompat.getDrawable(context, R.drawable.rounder_negative_without_background));
                    holder.tv_transaction_type.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;

            }

            // Status and transaction type are shown after passing through Utils.camelCaseMethod,
            // while the switches above match the raw values.
            holder.tv_order_status.setText(Utils.camelCaseMethod(orderItemList.get(position).getOrder_status()));
            // The entry time is turned into a string and then parsed as a long before formatting.
            // It must therefore hold a plain decimal whole number, or Long.parseLong throws.
            holder.tv_time.setText(Utils.TimeToHH(Long.parseLong(String.valueOf(orderItemList.get(position).getOrder_entry_time()))));
            holder.tv_symbol.setText(orderItemList.get(position).getTrading_symbol());
            // Exchange, order type and product share one label, joined by " . ", for example "NSE
            // . LIMIT . MIS".
            holder.tv_product.setText(orderItemList.get(position).getExchange() + " . " + orderItemList.get(position).getOrder_type() + " . " + orderItemList.get(position).getProduct());
            holder.tv_transaction_type.setText(Utils.camelCaseMethod(orderItemList.get(position).getTransaction_type()));

            // SL-M orders show the average price once done, the trigger price while pending
            if (orderItemList.get(position).getOrder_type().equalsIgnoreCase("SL-M") && (orderItemList.get(position).getOrder_status().equalsIgnoreCase("complete") || orderItemList.get(position).getOrder_status().equalsIgnoreCase("cancelled"))) {

                // The rupee sign is prefixed to the raw number's string form. No rounding or
                // formatting is applied, so 1520.5 shows as "₹ 1520.5".
                holder.tv_price.setText(("\u20b9 " + orderItemList.get(position).getAverage_price()));

            } else if (orderItemList.get(position).getOrder_type().equalsIgnoreCase("SL-M") && orderItemList.get(position).getOrderState().equalsIgnoreCase("pending_orders")) {

                holder.tv_price.setText(("\u20b9 " + orderItemList.get(position).getTrigger_price()));

            } else {
                holder.tv_price.setText(("\u20b9 " + orderItemList.get(position).getPrice()));
            }

            // Shown as filled over total, for example 3 filled of 10 ordered gives "3/10".
            holder.tv_filled_qty.setText(orderItemList.get(position).getFilled_quantity() + "/" + orderItemList.get(position).getQuantity());

        } else {
            // Every text field except the symbol gets the filler string, and the tag is set to
            // gray. A recycled row therefore shows no values left over from a row bound earlier.
            holder.tv_order_status.setText(R.string.filler_text);
            holder.tv_order_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_gray));
            holder.tv_time.setText(R.string.filler_text);
            holder.tv_symbol.setText(orderItemList.get(position).getTrading_symbol());
            holder.tv_product.setText(R.string.filler_text);
            holder.tv_transaction_type.setText(R.string.filler_text);
            holder.tv_price.setText(R.string.filler_text);
            holder.tv_filled_qty.setText(R.string.filler_text);
        }
        // The listener is set on the whole row container and replaced on every bind. It closes
        // over this bind's position.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Numeric fields are sent through String.valueOf, so the detail screen
                    // receives them as strings. The quantity arrives once as "filled/total" under
                    // "filled_quantity" and once alone under "qty".
                    Intent i = new Intent(context, OrderDetailActivity.class);
                    i.putExtra("trading_symbol", orderItemList.get(position).getTrading_symbol());
                    i.putExtra("transaction_type", orderItemList.get(position).getTransaction_type());
                    i.putExtra("price", String.valueOf(orderItemList.get(position).getPrice()));
                    i.putExtra("filled_quantity", orderItemList.get(position).getFilled_quantity() + "/" + orderItemList.get(position).getQuantity());
                    i.putExtra("average_price", String.valueOf(orderItemList.get(position).getAverage_price()));
                    i.putExtra("product", orderItemList.get(position).getProduct());
                    i.putExtra("order_type", orderItemList.get(position).getOrder_type());
                    i.putExtra("validity", orderItemList.get(position).getValidity());
                    i.putExtra("oms_order_id", orderItemList.get(position).getOms_order_id());
                    i.putExtra("exchange_order_id", orderItemList.get(position).getExchange_order_id());
                    i.putExtra("order_entry_time", orderItemList.get(position).getOrder_entry_time());
                    i.putExtra("exchange_time", orderItemList.get(position).getExchange_time());
                    i.putExtra("trigger_price", orderItemList.get(position).getTrigger_price());
                    i.putExtra("rejection_reason", orderItemList.get(position).getRejection_reason());
                    // The order status is sent under both "status" and "orderStatus".
                    i.putExtra("status", orderItemList.get(position).getOrder_status());

                    i.putExtra("orderstate", orderItemList.get(position).getOrderState());
                    i.putExtra("orderStatus", orderItemList.get(position).getOrder_status());
                    i.putExtra("exchange", orderItemList.get(position).getExchange());
                    i.putExtra("instrument_token", orderItemList.get(position).getInstrument_token());
                    i.putExtra("oms_order_id", orderItemList.get(position).getOms_order_id());
                    i.putExtra("lotSize", String.valueOf(orderItemList.get(position).getLotsize()));
                    i.putExtra("login_id", orderItemList.get(position).getLogin_id());
                    i.putExtra("disclosed_quantity", String.valueOf(orderItemList.get(position).getDisclosed_quantity()));
                    i.putExtra("leg_order_indicator", orderItemList.get(position).getLegOrderIndicator());
                    i.putExtra("qty", String.valueOf(orderItemList.get(position).getQuantity()));
                    i.putExtra("nest_request_id", String.valueOf(orderItemList.get(position).getNest_request_id()));


                    // Any failure while building the Intent or starting the activity, such as an
                    // index that is no longer in the list, is swallowed, so the tap simply does
                    // nothing.
                    context.startActivity(i);

                } catch (Exception ignored) {
                }
            }

        });

    }


    @Override
    public int getItemCount() {
        // The count is the size of the shared list reference, so it follows the caller's list.
        return orderItemList.size();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Holds the views of one inflated cust_order_item row. The lookups run once when the row is
     * created, not on each bind.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        private final View view_bottom_line;
        private final TextView tv_order_status;
        private final TextView tv_symbol;
        /**
         * tv_order_type, tv_exchange and tv_qty only receive a typeface during binding. No text is
         * ever written to them.
         */
        private final TextView tv_order_type;
        private final TextView tv_product;
        private final TextView tv_transaction_type;
        private final TextView tv_price;
        private final TextView tv_filled_qty;
        private final TextView tv_exchange;
        private final TextView tv_time;
        private final TextView tv_qty;
        private final RelativeLayout relativeLayout;


        public DataObjectHolder(View itemView) {
            super(itemView);


            // Each id must exist in cust_order_item. Otherwise findViewById returns null, and the
            // first bind that touches that field fails.
            view_bottom_line = itemView.findViewById(R.id.view_bottom_line);
            tv_order_status = itemView.findViewById(R.id.tv_order_status);
            tv_symbol = itemView.findViewById(R.id.tv_symbol);
            tv_order_type = itemView.findViewById(R.id.tv_order_type);
            tv_product = itemView.findViewById(R.id.tv_product);
            tv_transaction_type = itemView.findViewById(R.id.tv_transaction_type);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_filled_qty = itemView.findViewById(R.id.tv_filled_qty);
            tv_exchange = itemView.findViewById(R.id.tv_exchange);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_qty = itemView.findViewById(R.id.tv_qty);
            // relative_layout_holder is the tap target and the background that the dark theme
            // recolours.
            relativeLayout = itemView.findViewById(R.id.relative_layout_holder);

        }


    }

}
