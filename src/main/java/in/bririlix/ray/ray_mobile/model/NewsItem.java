/*
 * Holds one news entry as mutable, Serializable state: title, source, link and date as Strings,
 * and a Boolean have_image. The constructor sets the four Strings to "" but leaves have_image
 * null.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class NewsItem implements Serializable {
    private String title;
    private String source;
    private String link;
    private String date;
    /**
     * Boxed Boolean that starts as null, so gethave_image() can return null and must not be
     * unboxed without a check.
     */
    private Boolean have_image;

    public NewsItem() {
        title = "";
        source = "";
        link = "";
        date = "";
        have_image = null;
    }
    public String gettitle() {
        return title;
    }
    public void settitle(String title) {
        this.title = title;
    }
    public String getdate() {
        return date;
    }
    public void setdate(String date) {
        this.date = date;
    }
    public String getsource() {
        return source;
    }
    public void setsource(String source) {
        this.source = source;
    }

    public String getlink() {
        return link;
    }
    public void setlink(String link) {
        this.link = link;
    }
    public Boolean gethave_image() {
        return have_image;
    }
    public void sethave_image(Boolean have_image) {
        this.have_image = have_image;
    }
}
