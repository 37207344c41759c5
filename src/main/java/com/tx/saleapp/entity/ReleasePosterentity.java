/*
 * Holds a status code and the released posters, each a link and a time as strings;
 * Posterdatelistentity pairs lists of these with a date.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The posters the user has released.
 */
public class ReleasePosterentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String link;
        private String time;

        public String getLink() {
            return link;
        }

        public String getTime() {
            return time;
        }
    }
}
