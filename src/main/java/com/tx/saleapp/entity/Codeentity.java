/*
 * Holds code and msg for answers that carry nothing more; toString gives e.g. Codeentity{code=1,
 * msg='ok'}.
 */
package com.tx.saleapp.entity;

/**
 * A plain answer: a code and a message.
 */
public class Codeentity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "Codeentity{code=" + code + ", msg='" + msg + "'}";
    }
}
