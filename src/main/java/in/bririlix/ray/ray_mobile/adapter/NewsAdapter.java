/*
 * Binds a caller-supplied list of news items to cards showing title, source and date. On each bind
 * it reads the "theme" preferences and recolours the card when the value is "dark". A tap on a
 * card opens the item's link through an ACTION_VIEW intent.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.model.NewsItem;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.DataObjectHolder> {

    private final String TAG = NewsAdapter.class.getSimpleName();
    private final Context context;
    /**
     * The adapter holds the caller's list by reference and never copies or changes it, so the
     * caller must notify the adapter after editing it.
     */
    private final ArrayList<NewsItem> newsList;
    private Typeface typeFaceMedium, typeFaceTitle;

    public NewsAdapter(ArrayList<NewsItem> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
        // A failure to load a font is ignored, and the typeface fields stay null.
        try {
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_source;
        private final TextView tv_date;
        private final LinearLayout main_layout;

        public DataObjectHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_source = v.findViewById(R.id.tv_source);
            tv_date = v.findViewById(R.id.tv_date);
            main_layout = v.findViewById(R.id.main_layout);
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_news_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        // The item is captured as final, so a tap opens the link of the item that was bound to
        // this holder.
        final NewsItem item = newsList.get(holder.getAdapterPosition());
        try {
            holder.tv_title.setTypeface(typeFaceMedium);
            holder.tv_source.setTypeface(typeFaceTitle);
            holder.tv_date.setTypeface(typeFaceTitle);
        } catch (Exception ignored) {
        }
        // The preference is read on every bind, and only the exact value "dark" changes colours.
        // Any other value, or a missing key, leaves the layout's own colours.
        if ("dark".equals(context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", ""))) {
            holder.main_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            holder.tv_title.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
            holder.tv_source.setTextColor(ContextCompat.getColor(context, R.color.light_slate));
            holder.tv_date.setTextColor(ContextCompat.getColor(context, R.color.light_slate));
        }
        holder.tv_title.setText(item.gettitle());
        holder.tv_source.setText(item.getsource());
        holder.tv_date.setText(item.getdate());
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from parsing the link or launching the viewer, such as
                    // ActivityNotFoundException, is caught and logged, so the tap simply does
                    // nothing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getlink())));
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }
}
