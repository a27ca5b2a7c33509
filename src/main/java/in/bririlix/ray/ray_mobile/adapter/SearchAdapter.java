/*
 * Shows instrument search results in a list and adds a tapped result through
 * MainActivity.insertInstrument. The contract list is kept in a static field, so every
 * SearchAdapter instance shares the list from the most recent constructor call. Each bind sets the
 * font, applies dark-theme colours, fills in the symbol and exchange, and shows the index badge
 * only when the item's index flag parses as true. Taps on the symbol or exchange text are
 * forwarded to the row container, so all three targets run one handler, which first hides the
 * keyboard and then inserts the instrument.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.model.RContractItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.CardViewHolder> {

    private final Context context;
    private static List<RContractItem> contractList = new ArrayList<>();
    private Typeface typeFace;

    public SearchAdapter(Context context, List<RContractItem> contractList) {
        this.context = context;
        SearchAdapter.contractList = contractList;
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_searchsymbol, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position1) {
        // The item is looked up once and captured, so the click handler uses the contract bound
        // here even if the shared list is replaced later.
        final int pos = holder.getAdapterPosition();
        final RContractItem contractItem = contractList.get(pos);
        try {
            holder.tv_exchange.setTypeface(typeFace);
            holder.tv_index.setTypeface(typeFace);
            holder.tv_symbol.setTypeface(typeFace);
        } catch (Exception ignored) {
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        // Only the dark theme changes colours; any other value, including "" for a missing key,
        // leaves the colours the layout or an earlier bind gave the holder.
        switch (sp.getString("theme", "")) {
            case "dark":
                holder.ff_background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
                holder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                holder.tv_exchange.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                break;
        }

        holder.tv_symbol.setText(contractItem.getSymbol());
        holder.tv_exchange.setText(contractItem.getExchange());
        // Boolean.parseBoolean returns true only for "true" in any letter case, so null or any
        // other text hides the badge.
        if (Boolean.parseBoolean(contractItem.getIndex()))
            holder.tv_index.setVisibility(View.VISIBLE);
        else holder.tv_index.setVisibility(View.GONE);

        holder.rl_custsearchsymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard and inserting the instrument each have their own try, so a
                // failure in the first still lets the insert run.
                try {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(holder.rl_custsearchsymbol.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                try {
                    // Passes the adapter position and all of the item's contract fields together
                    // with the context; any exception is swallowed, so a failed insert leaves the
                    // list unchanged on screen.
                    new MainActivity().insertInstrument(pos, contractItem.getExchange(), contractItem.getCode(), contractItem.getSymbol(),
                            contractItem.getExchange_code(), contractItem.getLotSize(),
                            contractItem.getTradable(), contractItem.getIndex(),
                            context);
                } catch (Exception ignored) {
                }
            }
        });
        holder.tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.rl_custsearchsymbol.performClick();
            }
        });
        holder.tv_symbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.rl_custsearchsymbol.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, because size() then throws and the catch supplies the
        // count.
        try {
            return contractList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_index;
        private final TextView tv_exchange;
        private final TextView tv_symbol;
        private final RelativeLayout rl_custsearchsymbol;
        private final FrameLayout ff_background;

        public CardViewHolder(View v) {
            super(v);
            tv_index = v.findViewById(R.id.tv_index);
            tv_symbol = v.findViewById(R.id.tv_symbol);
            tv_exchange = v.findViewById(R.id.tv_exchange);
            rl_custsearchsymbol = v.findViewById(R.id.rl_custsearchsymbol);
            ff_background = v.findViewById(R.id.ff_background);
        }
    }


}
