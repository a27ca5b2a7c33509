/*
 * Feeds a swipe-capable RecyclerView with the losers list held by GainersFragment. Each row shows
 * traded volume, last price, net change and percent change, and carries a fixed red "NIFTY 500"
 * tag. Tapping a row logs an analytics event, writes the item's exchange, exchange code, token and
 * symbol into static fields on Utils, and opens BuySellActivity in BUY mode. The list is read
 * fresh on every bind and count, so rows reflect whatever that list object holds at the time.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import in.bririlix.ray.ray_mobile.activities.BuySellActivity;
import in.bririlix.ray.ray_mobile.fragments.GainersFragment;
import in.bririlix.ray.ray_mobile.model.MarketItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class LoserAdapter extends RecyclerSwipeAdapter<LoserAdapter.SimpleViewHolder>{

   private final String TAG = LoserAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Because this field is static, every LoserAdapter shares the list assigned by the most recent
     * constructor. It aliases GainersFragment's list object, so changes made to that list show
     * here, but a later reassignment of the fragment's field does not.
     */
    private static List<MarketItem> ItemList;
    private Typeface typeFaceTitle, typeFaceMedium;
    private FirebaseAnalytics mFirebaseAnalytics;


    public LoserAdapter(Context context) {
        this.context = context;
        ItemList = GainersFragment.losersArrayList;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // A failure to load a font is ignored, and the typeface fields stay null.
        try {
            this.typeFaceMedium = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Medium.ttf");
            this.typeFaceTitle = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Regular.ttf");
        }catch (Exception ignored){
        }

    }

    /**
     * Caches the seven text views and the tappable row container, so binding does no view lookups.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder{

        private final TextView tv_qty, tv_type, tv_change, tv_symbol, tv_ltp, tv_volume, tv_pchange;
        private final RelativeLayout relative_layout;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            tv_qty = itemView.findViewById(R.id.tv_qty);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_change = itemView.findViewById(R.id.tv_change);
            tv_symbol = itemView.findViewById(R.id.tv_symbol);
            tv_ltp = itemView.findViewById(R.id.tv_ltp);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            tv_pchange = itemView.findViewById(R.id.tv_pchange);
            // The tappable container is looked up under the id linear_layout in cust_market_item.
            relative_layout = itemView.findViewById(R.id.linear_layout);

        }
    }

    @Override
    public LoserAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cust_market_item, parent, false);

        SimpleViewHolder dataObjectHolder = new SimpleViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final LoserAdapter.SimpleViewHolder holder, int i) {
        // The holder's adapter position is used instead of the parameter. It is captured as final,
        // so a tap later reads whatever item sits at this index in ItemList at the moment of the
        // tap.
        final int position = holder.getAdapterPosition();

        try {
            holder.tv_type.setTypeface(typeFaceMedium);
            holder.tv_pchange.setTypeface(typeFaceTitle);
            holder.tv_ltp.setTypeface(typeFaceTitle);
            holder.tv_symbol.setTypeface(typeFaceTitle);
            holder.tv_volume.setTypeface(typeFaceTitle);
            holder.tv_change.setTypeface(typeFaceTitle);
            holder.tv_qty.setTypeface(typeFaceTitle);

        }catch (Exception ignored){

        }

        // Traded quantity is grouped for the default locale; for example, 1234567 becomes
        // "1,234,567" in an English locale.
        holder.tv_volume.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ItemList.get(position).gettradedQuantity()));

        // The change colour follows the sign of pchange: negative is red, positive is green, and
        // zero is the neutral text colour. When pchange is null no colour is set, so a recycled
        // view keeps the colour from its previous row.
        if (ItemList.get(position).getpchange() != null) {
            if (Math.signum(ItemList.get(position).getpchange().doubleValue()) == -1) {
                holder.tv_change.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else if (Math.signum(ItemList.get(position).getpchange().doubleValue()) == 1){
                holder.tv_change.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));
            } else {
                holder.tv_change.setTextColor(ContextCompat.getColor(context, R.color.textColor));
            }
        }

        // A null percent change gives empty text; otherwise the rounded value is wrapped as "
        // (x%)".
        holder.tv_pchange.setText(ItemList.get(position).getpchange() == null ? "" : " ("+ Utils.roundPercentage(ItemList.get(position).getpchange().doubleValue())+"%)");
        holder.tv_ltp.setText("₹ "+ Utils.round(ItemList.get(position).getltp().doubleValue(),"NSE"));
        // Every row gets the same white-on-red "NIFTY 500" tag, whatever the item.
        holder.tv_type.setText("NIFTY 500");
        holder.tv_type.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.tv_type.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
        holder.tv_symbol.setText(ItemList.get(position).getSymbol());
        // tv_change shows the net price change, while its colour above comes from the percent
        // change.
        holder.tv_change.setText("₹ "+ Utils.round(ItemList.get(position).getnetPrice().doubleValue(),"NSE"));

        holder.relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("order_open", "screeners");
                mFirebaseAnalytics.logEvent("screener_to_order", bundle);
                // BuySellActivity receives the instrument through these static Utils fields as
                // well as the intent extras, so they must be set before it starts. The lot size is
                // always forced to "1" from this list.
                Utils.exchange = ItemList.get(position).getexchangeString();
                Utils.exchangeCode = String.valueOf(ItemList.get(position).getexchange());
                Utils.code = String.valueOf(ItemList.get(position).getinstrument_token());
                Utils.symbol = ItemList.get(position).getSymbol();
                Utils.lotSize = "1";
                // The ltp and pchange extras go through String.valueOf, so a null value arrives as
                // the text "null".
                context.startActivity(new Intent(context, BuySellActivity.class)
                        .putExtra("key", "BUY")
                        .putExtra("strltp", String.valueOf(ItemList.get(position).getltp()))
                        .putExtra("strpchange", String.valueOf(ItemList.get(position).getpchange()))
                        .putExtra("instrument_token", ItemList.get(position).getinstrument_token())
                        .putExtra("exchange_code", String.valueOf(ItemList.get(position).getexchange())));
            }
        });

    }

    @Override
    public int getItemCount() {
        return ItemList.size();

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Names the SwipeLayout id that the swipe adapter base class manages inside each row.
        return R.id.swipe;
    }
}
