/*
 * Holds a status code and a list of bills, each with a title, remark, time, amount, type and
 * status, all strings. Only BillBean is Serializable, so one bill can be serialized and passed on
 * while the outer answer cannot.
 */
package com.tx.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The user's bills: recharges and commissions.
 */
public class Billentity {

    private int code;
    private List<BillBean> bill;

    public int getCode() {
        return code;
    }

    public List<BillBean> getBill() {
        return bill;
    }

    public static class BillBean implements Serializable {

        private String title;
        private String remark;
        private String time;
        /**
         * The amount is text, not a number, and no format is checked here.
         */
        private String amount;
        private String type;
        private String status;

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getTime() {
            return time;
        }

        public String getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }
    }
}
