/*
 * Pairs an mw_number with a name, both Strings, as a plain parameter object with a getter and
 * setter for each.
 */
package in.bririlix.ray.ray_mobile.model;

public class ChangeMarketWatchNameParam {

    private String mw_number;
    private String name;

    public String getMw_number() {
        return mw_number;
    }

    public void setMw_number(String mw_number) {
        this.mw_number = mw_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
