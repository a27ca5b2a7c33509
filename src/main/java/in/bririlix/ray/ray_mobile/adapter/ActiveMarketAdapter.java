/*
 * Binds market rows for a swipeable RecyclerView, reading each row from the list that
 * ActiveFragment.activeArrayList refers to when the adapter is built. Fonts are loaded from assets
 * once in the constructor and applied on every bind. Each row shows traded volume, last price, net
 * change and percentage change, with the change colored by the sign of the percentage change, and
 * every row gets the same "NIFTY 500" orange badge.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.fragments.ActiveFragment;
import in.bririlix.ray.ray_mobile.model.MarketItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ActiveMarketAdapter extends RecyclerSwipeAdapter<ActiveMarketAdapter.SimpleViewHolder> {


    private final Context context;
    private Typeface typeFaceMedium, typeFaceTitle;
    /**
     * Static, so all instances share it, and each new adapter points it at the fragment's list;
     * the adapter reads that same list object, so getItemCount follows changes made to it.
     */
    private static List<MarketItem> ItemList;
    private final String TAG = ActiveMarketAdapter.class.getSimpleName();


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_type, tv_ltp, tv_symbol, tv_pchange, tv_qty, tv_change, tv_volume;


        public SimpleViewHolder(View view) {
            super(view);

            tv_qty = view.findViewById(R.id.tv_qty);
            tv_type = view.findViewById(R.id.tv_type);
            tv_change = view.findViewById(R.id.tv_change);
            tv_symbol = view.findViewById(R.id.tv_symbol);
            tv_ltp = view.findViewById(R.id.tv_ltp);
            tv_volume = view.findViewById(R.id.tv_volume);
            tv_pchange = view.findViewById(R.id.tv_pchange);

        }
    }

    public ActiveMarketAdapter(Context context) {

        this.context = context;
        ItemList = ActiveFragment.activeArrayList;
        // If an asset fails to load, the exception is ignored and that typeface field stays null.
        try {
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");

        } catch (Exception ignored) {
        }

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_market_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, int position) {
        // Every list lookup below uses the holder's current adapter position rather than the
        // position argument.
        final int pos = viewHolder.getAdapterPosition();

        try {
            viewHolder.tv_type.setTypeface(typeFaceMedium);
            viewHolder.tv_pchange.setTypeface(typeFaceTitle);
            viewHolder.tv_ltp.setTypeface(typeFaceTitle);
            viewHolder.tv_symbol.setTypeface(typeFaceTitle);
            viewHolder.tv_volume.setTypeface(typeFaceTitle);
            viewHolder.tv_change.setTypeface(typeFaceTitle);
            viewHolder.tv_qty.setTypeface(typeFaceTitle);
        } catch (Exception ignored) {
        }

        // Formats the volume with the device locale's digit grouping, so 1234567 shows as
        // "1,234,567" in an English locale.
        viewHolder.tv_volume.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ItemList.get(pos).gettradedQuantity()));
        if (ItemList.get(pos).getpchange() != null) {
            // Math.signum returns -1.0 for negatives and 1.0 for positives, so -0.42 colors the
            // change red and 0.42 green; exactly zero goes to the last branch.
            if (-1.0d == Math.signum(ItemList.get(pos).getpchange())) {
                viewHolder.tv_change.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else if (1.0d == Math.signum(ItemList.get(pos).getpchange())) {
                viewHolder.tv_change.setTextColor(ContextCompat.getColor(context, R.color.textColorGreen));
            } else {
                viewHolder.tv_ltp.setTextColor(ContextCompat.getColor(context, R.color.textColor));
            }
            // The result of Utils.roundPercentage is shown in brackets with a percent sign, such
            // as " (1.25%)".
            viewHolder.tv_pchange.setText(" ("+Utils.roundPercentage(ItemList.get(pos).getpchange()) + "%" + ")");
        }
        viewHolder.tv_ltp.setText("\u20b9 " + Utils.round(ItemList.get(pos).getltp(), "NSE"));
        viewHolder.tv_type.setText("NIFTY 500");
        viewHolder.tv_type.setTextColor(ContextCompat.getColor(context, R.color.white));
        viewHolder.tv_type.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_light_orange));


        viewHolder.tv_symbol.setText(ItemList.get(pos).getSymbol());
        viewHolder.tv_change.setText("\u20b9 " + Utils.round(ItemList.get(pos).getnetPrice(), "NSE"));

    }

    @Override
    public int getItemCount() {
        return ItemList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the view with id swipe as its swipe layout.
        return R.id.swipe;
    }

}
