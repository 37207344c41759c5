/*
 * A plain holder for a title, a description and an image URL, with a getter and setter for each;
 * every field is null until it is set.
 */
package com.tx.saleapp.view.sonview.my.login;

public class HtmlInfo {

    private String title;
    private String desc;
    private String imageurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
