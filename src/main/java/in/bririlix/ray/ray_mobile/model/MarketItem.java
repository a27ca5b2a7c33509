/*
 * Holds one market entry as mutable, Serializable state: an exchange kept both as an int and as a
 * String, a symbol, three nullable Double price fields and two long counters. The constructor sets
 * exchangeString and the Doubles to null, sets symbol to "" and sets the numbers to 0.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class MarketItem implements Serializable {
    /**
     * exchange and exchangeString are set by separate setters, and nothing here keeps the two
     * consistent.
     */
    private String exchangeString;
    private int exchange;
    private String symbol;
    /**
     * netPrice, ltp and pchange are null until set, so callers must check for null before unboxing
     * them.
     */
    private Double netPrice;
    private Double ltp;
    private Double pchange;
    private long instrument_token;
    private long tradedQuantity;
    public MarketItem() {
        exchangeString = null;
        exchange = 0;
        symbol = "";
        netPrice = null;
        ltp = null;
        pchange = null;
        instrument_token = 0;
        tradedQuantity = 0;
    }
    public long gettradedQuantity() {  return tradedQuantity;  }
    public void settradedQuantity(long tradedQuantity) { this.tradedQuantity = tradedQuantity; }

    public long getinstrument_token() {  return instrument_token;  }
    public void setinstrument_token(long instrument_token) { this.instrument_token = instrument_token; }

    public int getexchange() {  return exchange;  }
    public void setexchange(int exchange) { this.exchange = exchange; }

    public String getexchangeString() {  return exchangeString;  }
    public void setexchangeString(String exchangeString) { this.exchangeString = exchangeString; }

    public String getSymbol() {
        return symbol;
    }
    public void setSymbol(String symbol) { this.symbol = symbol; }

    public Double getnetPrice() {
        return netPrice;
    }
    public void setnetPrice(Double netPrice) {
        this.netPrice = netPrice;
    }

    public Double getpchange() {
        return pchange;
    }
    public void setpchange(Double pchange) {
        this.pchange = pchange;
    }

    public Double getltp() {
        return ltp;
    }
    public void setltp(Double ltp) {
        this.ltp = ltp;
    }

}
