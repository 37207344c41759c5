/*
 * Holds a status code and a list of visitors, each with a nickname, visit time, viewed item,
 * viewing time and wechartUrl. The fields have no setters and are filled by reflection; an absent
 * list stays null.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The visitors of one released article or video.
 */
public class Articlefkentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String nickName;
        private String visitTime;
        /**
         * viewed and viewingHours are text, and nothing here checks their format.
         */
        private String viewed;
        private String viewingHours;
        private String wechartUrl;

        public String getNickName() {
            return nickName;
        }

        public String getVisitTime() {
            return visitTime;
        }

        public String getViewed() {
            return viewed;
        }

        public String getViewingHours() {
            return viewingHours;
        }

        public String getWechartUrl() {
            return wechartUrl;
        }
    }
}
