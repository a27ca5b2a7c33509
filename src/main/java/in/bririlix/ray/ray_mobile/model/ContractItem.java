/*
 * Mutable holder for an instrument's symbol, code, exchange, exchange code, lot size and its
 * tradeAble and index values, plus its last price, change, percent change and an int colour
 * marker. All values are strings except isColor, and each starts from a non-null default.
 */
package in.bririlix.ray.ray_mobile.model;

// One watch-list row: the instrument and its latest tick.
public class ContractItem {

    /**
     * Identity fields default to an empty string rather than null, so callers can compare or
     * display them without null checks.
     */
    private String symbol = "";
    private String code = "";
    private String exchange = "";
    private String exchangeCode = "";
    private String lotSize = "";
    private String tradeAble = "";
    private String index = "";
    /**
     * Price fields start at "0.0" so a row shows a zero quote before any price is set.
     */
    private String ltp = "0.0";
    private String pchange = "0.0";
    private String change = "0.0";
    /**
     * Starts at 0; any other value comes from callers through setisColor.
     */
    private int isColor = 0;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getlotSize() {
        return lotSize;
    }

    public void setlotSize(String lotSize) {
        this.lotSize = lotSize;
    }

    public String getTradeAble() {
        return tradeAble;
    }

    public void setTradeAble(String tradeAble) {
        this.tradeAble = tradeAble;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getLtp() {
        return ltp;
    }

    public void setLtp(String ltp) {
        this.ltp = ltp;
    }

    public String getPchange() {
        return pchange;
    }

    public void setPchange(String pchange) {
        this.pchange = pchange;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public int getisColor() {
        return isColor;
    }

    public void setisColor(int isColor) {
        this.isColor = isColor;
    }
}
