/*
 * Binds price alerts into swipeable RecyclerView rows, backed by the static list
 * AlertsFragment.ItemList read in the constructor. Each bind colors the row for the stored theme,
 * shows the symbol, the message and a Paused or Running badge, and wires three actions. Opening
 * the right-side drag calls fragment.deleteAlert, tapping the status icon calls
 * fragment.playPauseAlert with the current status, and tapping the row starts AlertActivity with
 * the alert's fields as extras. Each holder stores its bound position and its swipe listener, so a
 * recycled row can drop its old listener before a new one is added.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.AlertActivity;
import in.bririlix.ray.ray_mobile.fragments.AlertsFragment;
import in.bririlix.ray.ray_mobile.model.AlertItem;

import java.util.ArrayList;
import java.util.List;

public class AlertsAdapter extends RecyclerSwipeAdapter<AlertsAdapter.DataObjectHolder> {

    /**
     * The constructor replaces this with the fragment's static list, so the empty ArrayList is
     * never read; because the same list object is used, changes made through the fragment show up
     * here.
     */
    private List<AlertItem> ItemList = new ArrayList<>();
    private final Context context;
    private final AlertsFragment fragment;
    private Typeface typeFaceMedium, typeFaceTitle;
    private final String TAG = AlertsAdapter.class.getSimpleName();


    public AlertsAdapter(Context context, AlertsFragment fragment) {
        ItemList = AlertsFragment.ItemList;
        this.fragment = fragment;
        this.context = context;

        try {
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");

        } catch (Exception ignored) {
        }

    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private final SwipeLayout swipeLayout;
        private final ImageView iv_status;
        private final TextView tv_condition_type, tv_symbol, tv_alert_status;
        private final RelativeLayout relative_layout, relative_layout_main;
        private final View view_bottom_line;
        /**
         * Position from the most recent bind, read by the swipe listener when it fires so that a
         * delete acts on the item this holder currently shows.
         */
        private int pos = 0;
        /**
         * Kept so the next bind of this recycled holder can remove the listener it added last
         * time; without that, each rebind would add another listener and one swipe would call
         * deleteAlert several times.
         */
        private SimpleSwipeListener swipeListener;


        public DataObjectHolder(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipe);
            tv_condition_type = view.findViewById(R.id.tv_condition_type);
            tv_symbol = view.findViewById(R.id.tv_symbol);
            tv_alert_status = view.findViewById(R.id.tv_alert_status);
            iv_status = view.findViewById(R.id.iv_status);
            relative_layout = view.findViewById(R.id.relative_layout);
            relative_layout_main = view.findViewById(R.id.relative_layout_main);
            view_bottom_line = view.findViewById(R.id.view_bottom_line);


        }


    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_alerts_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder finalHolder, int position) {

        // Stored on the holder for the swipe listener and also kept in the final local pos that
        // the click listeners below capture.
        final int pos = finalHolder.getAdapterPosition();
        finalHolder.pos = pos;


        try {
            finalHolder.tv_symbol.setTypeface(typeFaceTitle);
            finalHolder.tv_condition_type.setTypeface(typeFaceTitle);
            finalHolder.tv_alert_status.setTypeface(typeFaceMedium);
        } catch (Exception ignored) {
        }

        /*===================== Changing Color according to current theme =====================*/
        SharedPreferences theme_pref = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        // A missing or unknown theme keeps the inflated colors. The white filter that the dark
        // case puts on iv_status is replaced by the status branch below, which sets its own filter
        // afterwards.
        switch (theme_pref.getString("theme", "")) {
            case "light":
                finalHolder.relative_layout_main.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                break;
            case "dark":

                finalHolder.tv_symbol.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                finalHolder.tv_alert_status.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                finalHolder.tv_condition_type.setTextColor(ContextCompat.getColor(context, R.color.light_smoke));
                finalHolder.relative_layout_main.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
                finalHolder.iv_status.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
                finalHolder.view_bottom_line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryMedium));
                break;
        }


        finalHolder.tv_symbol.setText(ItemList.get(pos).getSymbol());
        finalHolder.tv_condition_type.setText(ItemList.get(pos).getUser_message());


        // Any status other than "paused", ignoring case, counts as running; the icon shows play
        // for a paused alert and pause for a running one.
        if (ItemList.get(pos).getStatus().equalsIgnoreCase("paused")) {
            /*===================== Run Icon =====================*/
            Picasso.with(context).load(R.drawable.ic_play_arrow_white_24dp).into(finalHolder.iv_status);

            // Green tint in either theme, which overrides the dark-theme white filter set above.
            finalHolder.iv_status.setColorFilter(ContextCompat.getColor(context, R.color.textColorGreen), PorterDuff.Mode.MULTIPLY);
            finalHolder.tv_alert_status.setText("Paused");
            finalHolder.tv_alert_status.setTextColor(ContextCompat.getColor(context, R.color.white));
            finalHolder.tv_alert_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_red));
        } else {

            /*===================== Pause Icon =====================*/
            Picasso.with(context).load(R.drawable.ic_pause_black_24dp).into(finalHolder.iv_status);

            // Reads the same preference again; the light theme tints the pause icon with MULTIPLY,
            // while the dark theme uses the single-argument setColorFilter, whose default mode is
            // SRC_ATOP.
            theme_pref = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
            switch (theme_pref.getString("theme", "")) {
                case "light":
                    finalHolder.iv_status.setColorFilter(ContextCompat.getColor(context, R.color.light_slate), PorterDuff.Mode.MULTIPLY);
                    break;
                case "dark":
                    finalHolder.iv_status.setColorFilter(ContextCompat.getColor(context, R.color.white));
                    break;

            }

            finalHolder.tv_alert_status.setText("Running");
            finalHolder.tv_alert_status.setTextColor(ContextCompat.getColor(context, R.color.white));
            finalHolder.tv_alert_status.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_green));
        }


        // Registers bottom_wrapper2 as the view revealed by dragging from the right edge.
        finalHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, finalHolder.swipeLayout.findViewById(R.id.bottom_wrapper2));
        // Removing the stored listener before adding a new one keeps at most one delete listener
        // per holder, however often it is rebound.
        finalHolder.swipeLayout.removeSwipeListener(finalHolder.swipeListener);
        finalHolder.swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Compares the edge's name as text, so only a drag from the Right edge triggers a
                // delete; any exception thrown by the delete is swallowed.
                if (layout.getDragEdge().toString().equalsIgnoreCase("Right")) {
                    Log.e(TAG, layout.getDragEdge().toString());

                    try {
                        // Reads finalHolder.pos when the swipe happens and passes the alert id as
                        // a string.
                        fragment.deleteAlert(finalHolder.pos, String.valueOf(ItemList.get(finalHolder.pos).getid()));
                    } catch (Exception ignored) {
                    }

                }

                // Closes every open row after each open, so the swiped row snaps back while the
                // fragment handles the delete.
                mItemManger.closeAllItems();

            }


        };
        finalHolder.swipeLayout.addSwipeListener(finalHolder.swipeListener);

        finalHolder.iv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the pos captured at this bind and passes the current status along with the
                // id.
                fragment.playPauseAlert(pos, String.valueOf(ItemList.get(pos).getid()), ItemList.get(pos).getStatus());
            }
        });

        finalHolder.relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AlertActivity prefilled with this alert. Numeric values are wrapped in
                // String.valueOf, user_set_values1 is sent as strltp and user_set_values2 as
                // upper_bound, and strpchange is always "0.0".
                Log.e(TAG, ItemList.get(pos).getuser_set_values2() + "  " + ItemList.get(pos).getuser_set_values1());
                Intent intent = new Intent(context, AlertActivity.class);
                intent.putExtra("exchange", ItemList.get(pos).getexchange()).
                        putExtra("symbol", ItemList.get(pos).getSymbol()).
                        putExtra("instrument_token", ItemList.get(pos).getToken()).
                        putExtra("condition", ItemList.get(pos).getcondition_type()).
                        putExtra("strltp", String.valueOf(ItemList.get(pos).getuser_set_values1())).
                        putExtra("upper_bound", String.valueOf(ItemList.get(pos).getuser_set_values2())).
                        putExtra("strpchange", "0.0").
                        putExtra("frequency", ItemList.get(pos).getFrequency()).
                        putExtra("wait_time", String.valueOf(ItemList.get(pos).getwait_time())).
                        putExtra("id", String.valueOf(ItemList.get(pos).getid())).
                        putExtra("user_message", ItemList.get(pos).getUser_message()).
                        putExtra("expiry", ItemList.get(pos).getExpiry());


                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        // Counts the shared list, so the count includes items the fragment adds to or removes from
        // it.
        return ItemList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

}
