/*
 * Names an instrument to insert: exchange, instrument token and symbol, plus mw_number, all held
 * as nullable Strings with plain getters and setters.
 */
package in.bririlix.ray.ray_mobile.model;

public class InsertInstrumentItem {

    private String exchange;
    private String instrument_token;
    private String symbol;
    /**
     * mw_number is text, so any numbering is carried as given and not range-checked.
     */
    private String mw_number;

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(String instrument_token) {
        this.instrument_token = instrument_token;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getMw_number() {
        return mw_number;
    }

    public void setMw_number(String mw_number) {
        this.mw_number = mw_number;
    }
}
