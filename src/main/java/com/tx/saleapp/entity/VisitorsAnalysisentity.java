/*
 * Holds a status code and one entry per visitor: unionID, nickname, head image address, time,
 * click count and viewing time. The outer type and InfoBean are Serializable, so the list or one
 * visitor can be serialized and passed on.
 */
package com.tx.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The visitors of today or of all time, one entry per visitor.
 */
public class VisitorsAnalysisentity implements Serializable {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {

        private String unionID;
        private String nickName;
        private String headImgUrl;
        private String time;
        /**
         * Both counts are ints and stay 0 when absent, which looks the same as a real zero.
         */
        private int clickCount;
        private int viewingHours;

        public String getUnionID() {
            return unionID;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getTime() {
            return time;
        }

        public int getClickCount() {
            return clickCount;
        }

        public int getViewingHours() {
            return viewingHours;
        }
    }
}
