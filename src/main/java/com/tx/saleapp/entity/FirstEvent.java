/*
 * Carries one string fixed at construction. There is no setter, so each message needs a new event.
 */
package com.tx.saleapp.entity;

/**
 * The EventBus message the screens post to one another; the text names what to refresh.
 */
public class FirstEvent {

    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
