/*
 * Holds the prepay order's fields, all strings including result_code. Reflection fills them, and
 * absent ones stay null.
 */
package com.tx.saleapp.entity;

/**
 * The pay service's prepay order, read from its XML answer turned into JSON.
 */
public class Playentity {

    /**
     * Text, not an int like the code of the other answers.
     */
    private String result_code;
    private String appid;
    private String mch_id;
    private String nonce_str;
    private String prepay_id;

    public String getResult_code() {
        return result_code;
    }

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPrepay_id() {
        return prepay_id;
    }
}
