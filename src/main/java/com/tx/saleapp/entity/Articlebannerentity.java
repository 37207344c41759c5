/*
 * Holds a status code and a list of banners, each with a title, time, link and article ID, all as
 * strings. There are no setters or constructor, so reflection fills the fields; absent ones stay
 * null, and code stays 0.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The banners above the article list.
 */
public class Articlebannerentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String bannerTitle;
        private String time;
        private String bannerLink;
        private String articleID;

        public String getBannerTitle() {
            return bannerTitle;
        }

        public String getTime() {
            return time;
        }

        public String getBannerLink() {
            return bannerLink;
        }

        public String getArticleID() {
            return articleID;
        }
    }
}
