/*
 * Holds a status code, a message and the user: userID, phone and artifact as strings. Reflection
 * fills the fields; info stays null when the answer carries none, so check it before reading.
 */
package com.tx.saleapp.entity;

/**
 * The login answer: the user the phone belongs to.
 */
public class Loginentity {

    private int code;
    private String msg;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {

        private String userID;
        private String phone;
        private String artifact;

        public String getUserID() {
            return userID;
        }

        public String getPhone() {
            return phone;
        }

        public String getArtifact() {
            return artifact;
        }
    }
}
