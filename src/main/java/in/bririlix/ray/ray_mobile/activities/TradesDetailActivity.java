/*
 * Shows the details of one trade from values passed in as Intent extras. onCreate inflates the
 * layout, then init looks up the views, applies the app font through appFont and recolors them for
 * the stored theme, and only after that does dataMapping fill in the text and call colorChangeBar
 * to tint the header green for a buy or red otherwise. Both the theme code and the tint read the
 * "theme" key from the "theme" SharedPreferences file, so a value other than "light" or "dark"
 * keeps the layout's own colors. Tapping the cross icon or pressing back closes the screen.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.utils.Utils;

public class TradesDetailActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * View references assigned in init and then used by appFont, the theme code and dataMapping;
     * they are null until init runs, so every method that touches them must run after it.
     */
    private TextView tv_trade_price = null, tv_trade_id = null, tv_user_order_id = null, tv_filled_qty = null, tv_product = null,
            tv_transaction_type_ = null,tv_order_id = null, tv_ex_id = null, tv_order_time = null, tv_ex_time = null, tv_symbol = null, tv_exchange = null, tv_transaction_type = null;
    private RelativeLayout top_layout = null;
    private View view_top_line = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trades_detail);
        // init must come before dataMapping, because dataMapping writes into the fields that init
        // assigns; in the other order every setText would hit a null view and throw
        // NullPointerException.
        init();
        dataMapping();

    }

    private void init() {
        top_layout = findViewById(R.id.top_layout);
        view_top_line = findViewById(R.id.view_top_line);
        ImageView iv_cross = findViewById(R.id.iv_cross);
        tv_trade_price = findViewById(R.id.tv_trade_price);
        tv_trade_id = findViewById(R.id.tv_trade_id);
        tv_user_order_id = findViewById(R.id.tv_user_order_id);
        tv_filled_qty = findViewById(R.id.tv_filled_qty);
        tv_product = findViewById(R.id.tv_product);
        tv_transaction_type_ = findViewById(R.id.tv_transaction_type_);
        tv_ex_id = findViewById(R.id.tv_ex_id);
        tv_order_time = findViewById(R.id.tv_order_time);
        tv_ex_time = findViewById(R.id.tv_ex_time);
        tv_symbol = findViewById(R.id.tv_symbol);
        tv_exchange = findViewById(R.id.tv_exchange);
        tv_transaction_type = findViewById(R.id.tv_transaction_type);
        tv_order_id = findViewById(R.id.tv_order_id);
        // Called only after every field is assigned, because appFont styles the value fields as
        // well as the title labels.
        appFont();

        iv_cross.setOnClickListener(this);

        // A missing key returns "", which matches neither case, so the colors stay as inflated;
        // "light" keeps them too.
        SharedPreferences theme = getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        switch (theme.getString("theme", "")) {
            case "light":
                break;

            case "dark":

                // In dark mode the thin top line is shown, because colorChangeBar then paints the
                // buy or sell color on that line instead of on the whole header.
                view_top_line.setVisibility(View.VISIBLE);
                LinearLayout ll_background = findViewById(R.id.ll_background);
                ll_background.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkBG));
                top_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

                tv_trade_price.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_trade_id.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_user_order_id.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_filled_qty.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_product.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_transaction_type_.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_ex_id.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_order_time.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_ex_time.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                tv_order_id.setTextColor(ContextCompat.getColor(this, R.color.light_smoke));
                break;
        }
    }

    /**
     * Looks up the static title labels locally, since nothing else needs them, and passes them and
     * every value field to Utils.appfontTitle.
     */
    private void appFont() {
        TextView title_trade_price = findViewById(R.id.title_trade_price);
        Utils.appfontTitle(title_trade_price, this);

        TextView title_trade_id = findViewById(R.id.title_trade_id);
        Utils.appfontTitle(title_trade_id, this);

        TextView title_user_order_id = findViewById(R.id.title_user_order_id);
        Utils.appfontTitle(title_user_order_id, this);

        TextView title_filled_qty = findViewById(R.id.title_filled_qty);
        Utils.appfontTitle(title_filled_qty, this);

        TextView title_product = findViewById(R.id.title_product);
        Utils.appfontTitle(title_product, this);

        TextView title_transaction_type = findViewById(R.id.title_transaction_type);
        Utils.appfontTitle(title_transaction_type, this);

        TextView title_order_id = findViewById(R.id.title_order_id);
        Utils.appfontTitle(title_order_id, this);

        TextView title_ex_id = findViewById(R.id.title_ex_id);
        Utils.appfontTitle(title_ex_id, this);

        TextView title_order_time = findViewById(R.id.title_order_time);
        Utils.appfontTitle(title_order_time, this);

        TextView title_exchange_time = findViewById(R.id.title_exchange_time);
        Utils.appfontTitle(title_exchange_time, this);

        Utils.appfontTitle(tv_trade_price, this);
        Utils.appfontTitle(tv_trade_id, this);
        Utils.appfontTitle(tv_user_order_id, this);
        Utils.appfontTitle(tv_transaction_type_, this);
        Utils.appfontTitle(tv_product, this);
        Utils.appfontTitle(tv_ex_id, this);
        Utils.appfontTitle(tv_order_time, this);
        Utils.appfontTitle(tv_ex_time, this);
        Utils.appfontTitle(tv_symbol, this);
        Utils.appfontTitle(tv_exchange, this);
        Utils.appfontTitle(tv_filled_qty, this);
        Utils.appfontTitle(tv_transaction_type, this);
        Utils.appfontTitle(tv_order_id, this);

    }

    private void dataMapping() {
        // A missing extra defaults to 0 and shows as "0.0"; String.valueOf prints the raw double,
        // so 1523.5 shows as "1523.5" with no rounding or currency sign.
        double tradePrice = getIntent().getDoubleExtra("trade_price", 0);
        tv_trade_price.setText(String.valueOf(tradePrice));
        tv_trade_id.setText(getIntent().getStringExtra("trade_id"));
        tv_user_order_id.setText(getIntent().getStringExtra("user_order_id"));
        tv_filled_qty.setText(getIntent().getStringExtra("filled_quantity"));
        tv_product.setText(getIntent().getStringExtra("product"));
        tv_transaction_type_.setText(getIntent().getStringExtra("transaction_type"));
        tv_ex_id.setText(getIntent().getStringExtra("exchange_order_id"));

        // Both timestamps are read as longs that default to 0 and are formatted by
        // Utils.TimeConverter; the same variable is reused for the exchange time.
        long time = getIntent().getLongExtra("order_entry_time", 0);
        tv_order_time.setText(Utils.TimeConverter(time));
        time = getIntent().getLongExtra("exchange_time", 0);
        tv_ex_time.setText(Utils.TimeConverter(time));

        tv_symbol.setText(getIntent().getStringExtra("trading_symbol"));
        // Puts the exchange inside spaced brackets, so "NSE" shows as " ( NSE ) "; string
        // concatenation turns a missing extra into "null" inside the brackets.
        tv_exchange.setText(" ( " + getIntent().getStringExtra("exchange") + " ) ");
        // The same transaction_type extra fills the detail row, this header field and the choice
        // of bar color below.
        tv_transaction_type.setText(getIntent().getStringExtra("transaction_type"));
        tv_order_id.setText(getIntent().getStringExtra("oms_order_id"));
        colorChangeBar(getIntent().getStringExtra("transaction_type"));
    }

    /**
     * The comparison ignores case, so "buy" and "Buy" count as a buy and any other value, such as
     * "SELL", gets red. The light theme tints the whole top_layout, while the dark theme keeps the
     * dark header set in init and tints only view_top_line. Any other theme value changes nothing.
     */
    private void colorChangeBar(String order_type) {
        SharedPreferences theme_pref = getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        switch (theme_pref.getString("theme", "")) {
            case "light":
                if (order_type.equalsIgnoreCase("BUY"))
                    top_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));
                else
                    top_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                break;

            case "dark":
                view_top_line.setVisibility(View.VISIBLE);
                if (order_type.equalsIgnoreCase("BUY"))
                    view_top_line.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorGreen));
                else
                    view_top_line.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // init registers this listener only on the cross icon, so no other id is expected here.
        switch (view.getId()) {
            case R.id.iv_cross:
                finish();
                break;

        }

    }

    /**
     * Back does the same as the cross icon and just finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


}
