/*
 * Holds one screener result as a mutable, serializable bean with one getter and one setter per
 * field and no logic between them. No field has an initialiser, so the text and Double fields read
 * as null, and volume and instrument_token as 0, until their setters run.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class ScreenerItem implements Serializable {

    /**
     * title_screener and title_interval are labels stored beside the symbol data, and nothing here
     * links them to screenerType.
     */
    private String title_screener;
    private String title_interval;
    private String exchange;
    private String trading_symbol;
    /**
     * close_price and the other price and change values are boxed Doubles that stay null until
     * set, so unboxing one early throws a NullPointerException.
     */
    private Double close_price;
    private String screenerType;
    /**
     * volume and instrument_token are longs that default to 0.
     */
    private long volume;
    private long instrument_token;
    /**
     * variable_percentage, percentage_change, change and days_change are four separate stored
     * values, and none is derived from ltp or close_price here.
     */
    private Double variable_percentage;
    private Double percentage_change;
    private Double ltp;
    private Double change;
    private Double days_change;

    public String getTitle_screener() {
        return title_screener;
    }

    public void setTitle_screener(String title_screener) {
        this.title_screener = title_screener;
    }


    public String getTitle_interval() {
        return title_interval;
    }

    public void setTitle_interval(String title_interval) {
        this.title_interval = title_interval;
    }
    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getScreenerType() {
        return screenerType;
    }

    public void setScreenerType(String screenerType) {
        this.screenerType = screenerType;
    }

    public String getTrading_symbol() {
        return trading_symbol;
    }

    public void setTrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public long getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(long instrument_token) {
        this.instrument_token = instrument_token;
    }

    public Double getVariable_percentage() {
        return variable_percentage;
    }

    public void setVariable_percentage(Double variable_percentage) {
        this.variable_percentage = variable_percentage;
    }

    public Double getPercentage_change() {
        return percentage_change;
    }

    public void setPercentage_change(Double percentage_change) {
        this.percentage_change = percentage_change;
    }

    public Double getLtp() {
        return ltp;
    }

    public void setLtp(Double ltp) {
        this.ltp = ltp;
    }

    public Double getDays_change() {
        return days_change;
    }

    public void setDays_change(Double days_change) {
        this.days_change = days_change;
    }

    public Double getClose_price() {
        return close_price;
    }

    public void setClose_price(Double close_price) {
        this.close_price = close_price;
    }

    public Double getChange() {
        return change;
    }

    public void setChange(Double change) {
        this.change = change;
    }


}
