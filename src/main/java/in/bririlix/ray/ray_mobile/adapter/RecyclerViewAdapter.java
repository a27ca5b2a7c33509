/*
 * Binds a list of ContractItem rows into a RecyclerView as watchlist cards, with a
 * confirm-to-delete swipe and drag-to-reorder. The same mDataset list is read by binding, clicks,
 * swipes and moves. Each bind reads the "theme" preference to colour the row, formats price change
 * and last price, wires a right-swipe that asks before calling fragment.deleteInstrument, and
 * wires a click that opens SnapQuoteActivity with the row's fields. Touching the drag handle asks
 * mStartDragListener to start a drag. The drag callbacks onRowSelected, onRowMoved and onRowClear
 * then highlight the handle, swap list entries while scrolling the fragment's scroll view, and
 * finally mark sorting as used. The static isdelete flag is shared by every adapter instance and
 * allows only one delete prompt at a time.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity;
import in.bririlix.ray.ray_mobile.fragments.WatchListFragment;
import in.bririlix.ray.ray_mobile.model.ContractItem;
import in.bririlix.ray.ray_mobile.utils.EndLessScrollView;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.draganddrophelper.ItemMoveCallback;
import in.bririlix.ray.ray_mobile.utils.draganddrophelper.StartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder>implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Holds the exact list passed to the constructor, not a copy, so swaps in onRowMoved also show
     * up in the caller's list.
     */
    private final List<ContractItem> mDataset;
    private final Context mContext;
    private final WatchListFragment fragment;
    private final StartDragListener mStartDragListener;
    /**
     * Default preferences are used only to map an exchange name to its exchange code when a row is
     * bound.
     */
    private final SharedPreferences prefs1;
    /**
     * Static, so one font loaded by any adapter instance is applied by every SimpleViewHolder
     * constructor.
     */
    static Typeface typeFace ;

    private final String TAG=RecyclerViewAdapter.class.getSimpleName();

    /**
     * countToJump counts onRowMoved calls within one drag, is capped at 8 and is reset in
     * onRowClear. mwViewType picks the list layout (0) or the grid layout (anything else).
     */
    private int countToJump=0,mwViewType=0;

    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.adapter.RecyclerViewAdapter.UPDATE";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE4 = "EXTRA_UPDATE4";


    public RecyclerViewAdapter(Context context, ArrayList<ContractItem> objects, WatchListFragment fragment,StartDragListener startDragListener,int viewType) {
        mContext = context;
        mDataset=objects;
        this.fragment=fragment;
        mwViewType = viewType;

        mStartDragListener = startDragListener;
        prefs1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If the asset can't be loaded the exception is swallowed and typeFace keeps its earlier
        // value, which may be null.
        try{
            typeFace = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        }catch (Exception e){

        }

    }
    /**
     * Becomes true when a delete prompt opens, so later right-swipes on any row show no second
     * dialog. In this class only the "no" button sets it back to false.
     */
    public static Boolean isdelete =false;

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The layout comes from the constructor's viewType, not the per-item viewType argument, so
        // every row in one adapter has the same layout.
        if(mwViewType==0)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_watchlist_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_watchlist_grid_item, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, int listPosition) {

        // the position being bound is used for every lookup below
        final int position = listPosition;
        // Saved in the holder for the delete dialog. A swipe open overwrites it with the live
        // adapter position.
        viewHolder.position= position;

        // Pressing down on the handle starts a drag at once. Returning false still passes the
        // touch on to other handlers.
        viewHolder.dragger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(viewHolder);
                }
                return false;
            }
        });

        // Only "light" and "dark" are handled. Any other value, including the "" default, leaves
        // the recycled view's earlier colours as they were.
        SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        String getThemeName = pref.getString("theme","");
        switch (getThemeName) {
            case "light":
                // Boolean.parseBoolean gives true only for "true" in any case, so only those rows
                // show the index label and the tinted background.
                if (Boolean.parseBoolean(mDataset.get(viewHolder.position).getIndex())) {
                    viewHolder.txtIndex.setVisibility(View.VISIBLE);
                    viewHolder.rl_data.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_snow));
                    viewHolder.ll_background.setBackgroundColor(ContextCompat.getColor(mContext,R.color.light_snow));
                } else {
                    viewHolder.txtIndex.setVisibility(View.GONE);
                    viewHolder.rl_data.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    viewHolder.ll_background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    viewHolder.rl_data.setEnabled(true);
                }
                break;

            case "dark":
                viewHolder.dragger_place_holder.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_dark_bg));
                viewHolder.rl_data.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
                viewHolder.ll_background.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorPrimaryLight));
                viewHolder.txtPchange.setTextColor(ContextCompat.getColor(mContext, R.color.light_slate));
                viewHolder.txtExchange.setTextColor(ContextCompat.getColor(mContext, R.color.light_slate));
                viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.light_smoke));
                viewHolder.textViewData.setTextColor(ContextCompat.getColor(mContext, R.color.light_smoke));

                if (Boolean.parseBoolean(mDataset.get(viewHolder.position).getIndex())) {
                    viewHolder.txtIndex.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.txtIndex.setVisibility(View.GONE);
                    viewHolder.rl_data.setEnabled(true);
                }
                viewHolder.view_bottom_line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryMedium));
                break;
        }

        // The first branch covers a non-empty change other than exactly "0.0". getisColor 1 means
        // red with a down arrow, 2 means green with an up arrow, and any other value means neutral
        // text with no arrow. A value such as "0.00" is not equal to "0.0", so it also lands in
        // this branch.
        if(!mDataset.get(position).getPchange().equalsIgnoreCase("0.0") && !mDataset.get(position).getPchange().equalsIgnoreCase("")) {
            if(mDataset.get(position).getisColor() ==1) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.ic_expand_more_white_24dp).into(viewHolder.ivArrow);
                viewHolder.ivArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            }
            else if(mDataset.get(position).getisColor() == 2) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.ic_expand_less_white_24dp).into(viewHolder.ivArrow);
                viewHolder.ivArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_green), android.graphics.PorterDuff.Mode.MULTIPLY);
                viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
            } else {
                viewHolder.ivArrow.setVisibility(View.GONE);
                SharedPreferences pref1 = mContext.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
                String getThemeName1 = pref1.getString("theme","");
                switch (getThemeName1) {
                    case "dark":
                        viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.light_smoke));
                        break;
                    case "light":
                        viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.textColor));
                        break;
                }
            }
            // Example: change "3.5" and pchange "1.25" give "(" + the change rounded for the
            // exchange tick size + ")  1.25%". getChange must parse as a double here.
            viewHolder.txtPchange.setText("("+ Utils.roundNewForTickSize(Double.parseDouble(mDataset.get(position).getChange()),mDataset.get(position).getExchange()) +")  "+mDataset.get(position).getPchange() + "%");
        } else if(mDataset.get(position).getPchange().equalsIgnoreCase("0.0") && !TextUtils.isEmpty(viewHolder.txtPchange.getText().toString())
                && viewHolder.textViewData.getText().toString().equals(mDataset.get(position).getSymbol()) && viewHolder.txtExchange.getText().toString().equals(mDataset.get(position).getExchange())){
            viewHolder.txtPchange.setText(viewHolder.txtPchange.getText().toString());
        } else {
            // Reached for an empty change, or for "0.0" on a holder last bound to a different row
            // or showing nothing yet.
            viewHolder.txtPchange.setText("(0.00)  0.00%");
            viewHolder.ivArrow.setVisibility(View.GONE);
            SharedPreferences pref2 = mContext.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
            String getThemeName2 = pref2.getString("theme","");
            switch (getThemeName2) {
                case "dark":
                    viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.light_smoke));
                    viewHolder.textViewData.setTextColor(ContextCompat.getColor(mContext, R.color.light_smoke));
                    break;
                case "light":
                    viewHolder.txtLtp.setTextColor(ContextCompat.getColor(mContext, R.color.textColor));
                    viewHolder.textViewData.setTextColor(ContextCompat.getColor(mContext, R.color.textColor));
                    break;
            }
        }

        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.bottom_wrapper2));
        // Holders are recycled, so the previous bind's listener is removed first. Otherwise
        // listeners would pile up and each open would run every one of them.
        viewHolder.swipeLayout.removeSwipeListener(viewHolder.swipeListener);
        viewHolder.swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Only a row opened from the right edge triggers the delete prompt.
                if (layout.getDragEdge().toString().equalsIgnoreCase("Right")) {
                    if(!isdelete) {
                        isdelete =true;
                        // Refreshed here because the row may have moved through drags since it was
                        // bound.
                        viewHolder.position = viewHolder.getAdapterPosition();
                        try {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setMessage("Do you really want to delete "+mDataset.get(viewHolder.position).getSymbol()+" ?");
                            alertDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes the row's position, exchange, code and symbol to the
                                    // fragment, which does the removal.
                                    fragment.deleteInstrument(viewHolder.position, mDataset.get(viewHolder.position).getExchange(), mDataset.get(viewHolder.position).getCode(), mDataset.get(viewHolder.position).getSymbol());
                                }
                            });
                            // On pressing cancel button
                            alertDialog.setNegativeButton("no", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isdelete =false;
                                    // Closes every open swipe item, so the swiped row slides back.
                                    closeItem();
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = alertDialog.create();
                            dialog.show();
                            // A non-cancelable dialog can't be dismissed with back or an outside
                            // tap, so the "no" button stays the way out that resets isdelete.
                            dialog.setCancelable(false);
                            // AlertDialog creates its buttons during show(), so they can only be
                            // fetched and recoloured after that call.
                            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            nbutton.setTextColor(Color.GRAY);
                            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            positiveButton.setTextColor(ContextCompat.getColor(mContext,R.color.textColorGreen));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener);

        // Looked up once at bind time and captured by the click listener. It is "" when the
        // exchange has no stored code.
        final String finalExchangeCode = prefs1.getString(mDataset.get(position).getExchange(), "");

        viewHolder.rl_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time so reorders after binding are honoured. A
                // position of NO_POSITION (-1) makes get throw, and the catch below swallows that,
                // so no screen opens.
                final int position = viewHolder.getAdapterPosition();
                try {
                    Intent intent = new Intent(mContext, SnapQuoteActivity.class);
                    intent.putExtra("title", mDataset.get(position).getSymbol()+" "+mDataset.get(position).getExchange());
                    intent.putExtra("symbol", mDataset.get(position).getSymbol());
                    intent.putExtra("code", mDataset.get(position).getCode());
                    intent.putExtra("exchangeCode", finalExchangeCode);
                    intent.putExtra("exchange", mDataset.get(position).getExchange());
                    intent.putExtra("lotSize", mDataset.get(position).getlotSize());
                    // Sends the price exactly as shown in the row, already rounded, not the raw
                    // model value.
                    intent.putExtra("ltp", viewHolder.txtLtp.getText().toString());
                    // An empty change is sent as "0.00%". Otherwise the value is parsed and
                    // rounded with Utils.roundPercentage.
                    if (TextUtils.isEmpty(mDataset.get(position).getPchange())) {
                        intent.putExtra("pchange", "0.00" + "%");
                    } else {
                        intent.putExtra("pchange", Utils.roundPercentage(Double.parseDouble(mDataset.get(position).getPchange())) + "%");
                    }
                    intent.putExtra("tradeAble", mDataset.get(position).getTradeAble());
                    intent.putExtra("index", mDataset.get(position).getIndex());

                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // A price of exactly "0.0" or empty shows "0.00". Any other value is parsed and rounded
        // for its exchange.
        if(!mDataset.get(position).getLtp().equalsIgnoreCase("0.0") && !mDataset.get(position).getLtp().equalsIgnoreCase("")){
            viewHolder.txtLtp.setText(Utils.round(Double.parseDouble(mDataset.get(position).getLtp()),mDataset.get(position).getExchange()));
        } else {
            viewHolder.txtLtp.setText("0.00");
        }
        // Symbol and exchange are written last, so during the next bind the "0.0" check above
        // compares against the row this holder showed before.
        viewHolder.textViewData.setText(mDataset.get(position).getSymbol());
        viewHolder.txtExchange.setText(mDataset.get(position).getExchange());
        // Registers the row with the swipe library's item manager, which tracks its open or closed
        // state by position.
        mItemManger.bindView(viewHolder.itemView, position);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        countToJump++;
        // Requires the fragment to be attached and its activity layout to contain R.id.scrollView.
        EndLessScrollView sv=fragment.getActivity().findViewById(R.id.scrollView);


        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataset, i, i + 1);

                sv.smoothScrollBy(0, 120);

                // From the ninth move call of a drag, each downward step adds an extra 260 px.
                // Resetting to 8 keeps the next call above the threshold, so the boost continues
                // until onRowClear.
                if(countToJump>8){
                    sv.smoothScrollBy(0, 260);
                    countToJump=8;
                }

            }


        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataset, i, i - 1);
                sv.smoothScrollBy(0, -120);

            }
            // Upward moves check the boost once after the loop, not once per swap.
            if(countToJump>8){
                sv.smoothScrollBy(0, -260);
                countToJump=8;
            }
        }

        Log.e(TAG,fromPosition+ "------"+toPosition);
        // Reports only the outer endpoints, which matches the net effect of the swap chain above.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(SimpleViewHolder myViewHolder) {
        // Both themes use the same fill. An unknown theme value leaves the handle unchanged.
        SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        String getThemeName = pref.getString("theme","");
        switch (getThemeName) {
            case "light":
                myViewHolder.dragger_place_holder.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_fill_blue));
                break;

            case "dark":
                myViewHolder.dragger_place_holder.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_fill_blue));
                break;
        }
    }

    @Override
    public void onRowClear(SimpleViewHolder myViewHolder) {

        Log.e(TAG,"**********");
        // Tells the fragment the order was changed by hand, and resets countToJump so the next
        // drag starts without the scroll boost.
        fragment.isSortingUsed=true;
        countToJump=0;
        SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        String getThemeName = pref.getString("theme","");
        switch (getThemeName) {
            case "light":
                myViewHolder.dragger_place_holder.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_light));
                break;

            case "dark":
                myViewHolder.dragger_place_holder.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_dark_bg));
                break;
        }
    }

    public void closeItem() {
        mItemManger.closeAllItems();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Looks up the row's views once and keeps the per-row swipe state between binds.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final SwipeLayout swipeLayout;
        private final RelativeLayout dragger;
        private final View dragger_place_holder;
        private final RelativeLayout rl_data;
        private final TextView textViewData;
        private final TextView txtExchange;
        private final TextView txtLtp;
        private final TextView txtIndex;
        private final TextView txtPchange;
        private final View  view_bottom_line;
        private final LinearLayout ll_background;
        private final ImageView ivArrow;
        /**
         * Mutable on purpose. Bind and swipe-open write it, and the delete dialog reads it.
         */
        private int position=0;
        /**
         * Kept so the next bind can detach this exact listener.
         */
        private SimpleSwipeListener swipeListener;
        View rowView;

        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
            rowView = itemView;
            ll_background = itemView.findViewById(R.id.ll_background);
            dragger = itemView.findViewById(R.id.dragger);
            view_bottom_line = itemView.findViewById(R.id.view_bottom_line);
            dragger_place_holder = itemView.findViewById(R.id.dragger_place_holder);
            swipeLayout = itemView.findViewById(R.id.swipe);
            rl_data = itemView.findViewById(R.id.rl_data);
            textViewData = itemView.findViewById(R.id.txtSymbol);
            txtExchange = itemView.findViewById(R.id.txtexchange);
            txtLtp = itemView.findViewById(R.id.txtLtp);
            txtIndex=itemView.findViewById(R.id.txtIndex);
            txtPchange = itemView.findViewById(R.id.txtPchange);
            ivArrow = itemView.findViewById(R.id.ivArrow);
            // Any failure while setting fonts is swallowed, and the row keeps the layout's default
            // fonts.
            try{
                textViewData.setTypeface(typeFace);
                txtLtp.setTypeface(typeFace);
                txtPchange.setTypeface(typeFace);
                txtExchange.setTypeface(typeFace);
                txtIndex.setTypeface(typeFace);
            }catch (Exception e){

            }


        }
    }
}
