/*
 * Feeds a RecyclerView with market status rows, one per MarketStatusItem in a list handed over at
 * construction. Each row is inflated from cust_market_status_item and gets a Lato font loaded once
 * in the constructor. It shows the message and exchange, and also the market type unless the
 * item's type is em.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.model.MarketStatusItem;

import java.util.ArrayList;
import java.util.List;

public class ExchangeMsgAdapter extends RecyclerView.Adapter<ExchangeMsgAdapter.DataObjectHolder> implements View.OnClickListener {
    private List<MarketStatusItem> marketStatusList = new ArrayList<>();
    private Typeface typeFaceTitle;

    @Override
    public void onClick(View v) {

    }

    static public class DataObjectHolder extends RecyclerView.ViewHolder{

        private final TextView tv_message, tv_market_type, tv_exchange;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_market_type = itemView.findViewById(R.id.tv_market_type);
            tv_exchange = itemView.findViewById(R.id.tv_exchange);

        }
    }

    /**
     * Keeps the caller's list reference itself, so changes to that list show once RecyclerView is
     * notified. If the font asset fails to load, the exception is swallowed and typeFaceTitle
     * stays null.
     */
    public ExchangeMsgAdapter(ArrayList<MarketStatusItem> marketStatusList, Context context) {
        this.marketStatusList = marketStatusList;
        try {
            this.typeFaceTitle = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Regular.ttf");
        }catch (Exception ignored){
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_market_status_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        try {
            holder.tv_market_type.setTypeface(typeFaceTitle);
            holder.tv_message.setTypeface(typeFaceTitle);
            holder.tv_exchange.setTypeface(typeFaceTitle);
        }catch (Exception ignored){}


        // Type em is matched ignoring case, so EM or Em also hide the market type. Both branches
        // set visibility explicitly because a recycled holder may still carry GONE from an earlier
        // em row. A null type throws here.
        if (marketStatusList.get(position).gettype().equalsIgnoreCase("em")){
            holder.tv_market_type.setVisibility(View.GONE);
            holder.tv_message.setText(marketStatusList.get(position).getmessage());
            holder.tv_exchange.setVisibility(View.VISIBLE);
            holder.tv_exchange.setText(marketStatusList.get(position).getexchange());
        }
        else {
            holder.tv_exchange.setVisibility(View.VISIBLE);
            holder.tv_market_type.setVisibility(View.VISIBLE);
            holder.tv_market_type.setText(marketStatusList.get(position).getmarket_type());
            holder.tv_message.setText(marketStatusList.get(position).getmessage());
            holder.tv_exchange.setText(marketStatusList.get(position).getexchange());
        }

    }



    @Override
    public int getItemCount() {
        // Size of the list passed to the constructor; an empty list yields no rows.
        return marketStatusList.size();
    }
}
