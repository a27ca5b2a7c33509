/*
 * Adds no behaviour of its own; it only hands the market-status list and the context to
 * ExchangeMsgAdapter's constructor.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;

import in.bririlix.ray.ray_mobile.model.MarketStatusItem;

import java.util.ArrayList;

// Market-status list: ExchangeMsgAdapter already renders "ms" items.
public class MarketStatusAdapter extends ExchangeMsgAdapter {

    public MarketStatusAdapter(ArrayList<MarketStatusItem> marketStatusList, Context context) {
        super(marketStatusList, context);
    }
}
