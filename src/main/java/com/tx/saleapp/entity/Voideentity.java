/*
 * Holds a status code and one page of videos, each with an ID, title, intro, link and image
 * address as strings. Reflection fills them, and an absent list stays null.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * A page of the videos of one category.
 */
public class Voideentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String ID;
        private String title;
        private String intro;
        private String link;
        private String img;

        public String getID() {
            return ID;
        }

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public String getLink() {
            return link;
        }

        public String getImg() {
            return img;
        }
    }
}
