/*
 * Holds a status code and two int counts, currentClient and totalClient. Both stay 0 if the answer
 * leaves them out, which looks the same as a real zero.
 */
package com.tx.saleapp.entity;

/**
 * The visitor counts: today's and all.
 */
public class VisitInfo {

    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {

        private int currentClient;
        private int totalClient;

        public int getCurrentClient() {
            return currentClient;
        }

        public int getTotalClient() {
            return totalClient;
        }
    }
}
