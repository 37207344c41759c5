/*
 * Holds a status code and one page of articles, each with an ID, title, excerpt, date and image
 * address, all strings. There are no setters, so reflection fills the fields; an absent list stays
 * null.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * A page of the articles of one category.
 */
public class Articlelistentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        /**
         * The field names stand as they are, since reflection fills each field by its name.
         */
        private String ID;
        private String post_title;
        private String post_excerpt;
        private String post_date;
        private String post_img;

        public String getID() {
            return ID;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getPost_excerpt() {
            return post_excerpt;
        }

        public String getPost_date() {
            return post_date;
        }

        public String getPost_img() {
            return post_img;
        }
    }
}
