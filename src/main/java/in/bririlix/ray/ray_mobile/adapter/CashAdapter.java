/*
 * Binds each CashItem in the list shared through CashFragment.cashItem to a cust_cash_item row in
 * a RecyclerView. The constructor takes that list reference and loads two fonts from assets.
 * onCreateViewHolder inflates a row, and DataObjectHolder looks up all of its views once.
 * onBindViewHolder then applies the fonts, recolors the row when the "theme" preference is dark,
 * and writes the category, the segment and eleven formatted amounts. Because the adapter holds the
 * same list object as CashFragment, changes made there show once the adapter is notified, and
 * getItemCount reports that list's current size.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.fragments.CashFragment;
import in.bririlix.ray.ray_mobile.model.CashItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CashAdapter extends RecyclerView.Adapter<CashAdapter.DataObjectHolder>{

    /**
     * The empty list created here is replaced in the constructor by CashFragment.cashItem, so it
     * is never what the rows show.
     */
    private List<CashItem> itemList = new ArrayList<>(5);
    /**
     * typeFace is the light face used for the amounts; typeFaceTitle is the regular face used for
     * titles, category and exchange. Both stay null if loading from assets fails.
     */
    private Typeface typeFace,typeFaceTitle;
    private Context context;

    public CashAdapter( Context context){
        // Only the reference is assigned, so this adapter and CashFragment share one list object,
        // and each bind reads whatever that list holds at that moment.
        this.itemList = CashFragment.cashItem;
        this.context = context;
        // A font loading failure is swallowed here, so construction never fails because of a
        // missing asset; binding then passes whatever faces were loaded on to setTypeface.
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        }
        catch (Exception e) {}
    }
    /**
     * Caches every view of one cust_cash_item row so that binding does not search the view tree
     * again each time a recycled row is reused.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder{

        private final TextView tv_category;
        private final TextView tv_exchange;
        private final TextView tv_available_margin;
        private final TextView tv_used_margin;
        private final TextView tv_total_acc_value;
        private final TextView tv_pay_in;
        private final TextView tv_pay_out;
        private final TextView tv_premium_present;
        private final TextView tv_collateral;
        private final TextView tv_adhoc_margin;
        private final TextView tv_span_margin;
        private final TextView tv_exposure;
        private final TextView tv_var_margin;
        private final LinearLayout ll_background;
        /**
         * Eight divider views, which are recolored only in the dark theme.
         */
        private final View view1,view2,view3,view4,view5,view6,view7,view8;
        /**
         * Static label views beside each amount; they only receive the title font and keep the
         * layout's colors in both themes.
         */
        private final TextView title_margin_available,title_margin_used,title_acc_value,title_pay_in,title_pay_out, title_premium_present,title_collateral,title_adhoc_margin,title_margin_span,title_margin_exp,title_margin_var;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_category = itemView.findViewById(R.id.tv_category);
            tv_exchange = itemView.findViewById(R.id.tv_exchange);
            tv_available_margin = itemView.findViewById(R.id.tv_available_margin);
            tv_used_margin = itemView.findViewById(R.id.tv_used_margin);
            tv_total_acc_value = itemView.findViewById(R.id.tv_total_acc_value);
            tv_pay_in = itemView.findViewById(R.id.tv_pay_in);
            tv_pay_out = itemView.findViewById(R.id.tv_pay_out);
            tv_premium_present = itemView.findViewById(R.id.tv_premium_present);
            tv_collateral = itemView.findViewById(R.id.tv_collateral);
            tv_adhoc_margin = itemView.findViewById(R.id.tv_adhoc_margin);
            tv_span_margin = itemView.findViewById(R.id.tv_span_margin);
            tv_exposure = itemView.findViewById(R.id.tv_exposure);
            tv_var_margin = itemView.findViewById(R.id.tv_var_margin);
            ll_background = itemView.findViewById(R.id.ll_background);
            view1 = itemView.findViewById(R.id.view1);
            view2 = itemView.findViewById(R.id.view2);
            view3 = itemView.findViewById(R.id.view3);
            view4 = itemView.findViewById(R.id.view4);
            view5 = itemView.findViewById(R.id.view5);
            view6 = itemView.findViewById(R.id.view6);
            view7 = itemView.findViewById(R.id.view7);
            view8 = itemView.findViewById(R.id.view8);
            title_margin_available = itemView.findViewById(R.id.title_margin_available);
            title_margin_used = itemView.findViewById(R.id.title_margin_used);
            title_acc_value = itemView.findViewById(R.id.title_acc_value);
            title_pay_in = itemView.findViewById(R.id.title_pay_in);
            title_pay_out = itemView.findViewById(R.id.title_pay_out);
            title_premium_present = itemView.findViewById(R.id.title_premium_present);
            title_collateral = itemView.findViewById(R.id.title_collateral);
            title_adhoc_margin = itemView.findViewById(R.id.title_adhoc_margin);
            title_margin_span = itemView.findViewById(R.id.title_margin_span);
            title_margin_exp = itemView.findViewById(R.id.title_margin_exp);
            title_margin_var = itemView.findViewById(R.id.title_margin_var);


        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_cash_item,parent,false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // Fonts are set inside their own try block, so a failure here does not stop the colors and
        // text below from being applied.
        try {

            // Category and exchange take the regular title face, while the amount values below
            // take the light face.
            holder.tv_category.setTypeface(typeFaceTitle);
            holder.tv_exchange.setTypeface(typeFaceTitle);
            holder.tv_available_margin.setTypeface(typeFace);
            holder.tv_used_margin.setTypeface(typeFace);
            holder.tv_total_acc_value.setTypeface(typeFace);
            holder.tv_pay_in.setTypeface(typeFace);
            holder.tv_pay_out.setTypeface(typeFace);
            holder.tv_premium_present.setTypeface(typeFace);
            holder.tv_collateral.setTypeface(typeFace);
            holder.tv_adhoc_margin.setTypeface(typeFace);
            holder.tv_span_margin.setTypeface(typeFace);
            holder.tv_exposure.setTypeface(typeFace);
            holder.tv_var_margin.setTypeface(typeFace);

            holder.title_margin_available.setTypeface(typeFaceTitle);
            holder.title_margin_used.setTypeface(typeFaceTitle);
            holder.title_acc_value.setTypeface(typeFaceTitle);
            holder.title_pay_in.setTypeface(typeFaceTitle);
            holder.title_pay_out.setTypeface(typeFaceTitle);
            holder.title_collateral.setTypeface(typeFaceTitle);
            holder.title_premium_present.setTypeface(typeFaceTitle);
            holder.title_adhoc_margin.setTypeface(typeFaceTitle);
            holder.title_margin_span.setTypeface(typeFaceTitle);
            holder.title_margin_exp.setTypeface(typeFaceTitle);
            holder.title_margin_var.setTypeface(typeFaceTitle);
        }
        catch (Exception e) {}
        
        // The theme is read from the "theme" preferences file on every bind. A missing key gives
        // "", which, like "light" or any other value, matches no recoloring case and leaves the
        // layout's own colors.
        switch (context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "")) {
            //recolor text, background and dividers for the dark theme
            case "dark":
                // Every value text view gets the same light_smoke color, so the values stay
                // readable on the darker row background set below.
                holder.tv_category.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_exchange.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_available_margin.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_used_margin.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_total_acc_value.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_pay_in.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_pay_out.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_premium_present.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_collateral.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.tv_adhoc_margin.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.tv_span_margin.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.tv_exposure.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));
                holder.tv_var_margin.setTextColor(ContextCompat.getColor(context,R.color.light_smoke));

                // The row background and the dividers use two different shades of the primary
                // color.
                holder.ll_background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));

                holder.view1.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view2.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view3.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view5.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view6.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view7.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                holder.view8.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                break;

            //light theme keeps the layout's colors
            case "light":
                break;
        }

        // Category and segment are shown exactly as stored. Each amount below is a string that
        // Double.parseDouble must accept: a null value throws NullPointerException and non-numeric
        // text throws NumberFormatException, and neither is caught in this method. The parsed
        // double is then formatted by Utils.round with "NSE" as its second argument.
        holder.tv_category.setText(itemList.get(position).getcategory());
        holder.tv_exchange.setText(itemList.get(position).getsegment());
        // All eleven amounts go through the same parse-and-round path; only the CashItem getter
        // and the target view differ from line to line.
        holder.tv_available_margin.setText(Utils.round(Double.parseDouble(itemList.get(position).getmargin_available()),"NSE"));
        holder.tv_used_margin.setText(Utils.round(Double.parseDouble(itemList.get(position).getmargin_used()),"NSE"));
        holder.tv_total_acc_value.setText(Utils.round(Double.parseDouble(itemList.get(position).gettotal_acc_value()),"NSE"));
        holder.tv_pay_in.setText(Utils.round(Double.parseDouble(itemList.get(position).getpay_in()),"NSE"));
        holder.tv_pay_out.setText(Utils.round(Double.parseDouble(itemList.get(position).getpay_out()),"NSE"));
        holder.tv_premium_present.setText(Utils.round(Double.parseDouble(itemList.get(position).getpremium_present()),"NSE"));
        holder.tv_collateral.setText(Utils.round(Double.parseDouble(itemList.get(position).getcollateral()),"NSE"));
        holder.tv_adhoc_margin.setText(Utils.round(Double.parseDouble(itemList.get(position).getadhoc_margin()),"NSE"));
        holder.tv_span_margin.setText(Utils.round(Double.parseDouble(itemList.get(position).getspan_margin()),"NSE"));
        holder.tv_exposure.setText(Utils.round(Double.parseDouble(itemList.get(position).getexposure_margin()),"NSE"));
        holder.tv_var_margin.setText(Utils.round(Double.parseDouble(itemList.get(position).getvar_margin()),"NSE"));

    }
    @Override
    public int getItemCount() {
        // Read live from the shared list at each call, so the count follows CashFragment.cashItem
        // as it stands when RecyclerView asks.
        return itemList.size();
    }

}
