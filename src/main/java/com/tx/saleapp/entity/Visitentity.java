/*
 * Holds a status code, a message and the visits of one visitor, each with a title, time, viewing
 * time, viewed item and type. Reflection fills the fields, and they stay null or 0 when absent.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The visits of one visitor: what was viewed, when and how long.
 */
public class Visitentity {

    private int code;
    private String msg;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String linkedTitle;
        private String visitTime;
        /**
         * An int here, unlike the viewingHours strings of Articlefkentity and Cardvisitorsentity.
         */
        private int viewingHours;
        private String viewed;
        private String type;

        public String getLinkedTitle() {
            return linkedTitle;
        }

        public String getVisitTime() {
            return visitTime;
        }

        public int getViewingHours() {
            return viewingHours;
        }

        public String getViewed() {
            return viewed;
        }

        public String getType() {
            return type;
        }
    }
}
