/*
 * Holds a status code and the invited friends, each with a phone, time and award as strings.
 * Reflection fills them, and an absent list stays null.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The friends the user has invited.
 */
public class MyInvitationentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String phone;
        private String time;
        private String award;

        public String getPhone() {
            return phone;
        }

        public String getTime() {
            return time;
        }

        public String getAward() {
            return award;
        }
    }
}
