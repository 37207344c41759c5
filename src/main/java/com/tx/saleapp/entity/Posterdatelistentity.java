/*
 * Pairs one date string with a list of ReleasePosterentity.InfoBean. The constructor keeps the
 * given list itself, not a copy, so later changes to that list show here.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The released posters of one day, built by the app from ReleasePosterentity.
 */
public class Posterdatelistentity {

    private String date;
    private List<ReleasePosterentity.InfoBean> list;

    public Posterdatelistentity(String date, List<ReleasePosterentity.InfoBean> list) {
        this.date = date;
        this.list = list;
    }

    public String getDate() {
        return date;
    }

    public List<ReleasePosterentity.InfoBean> getList() {
        return list;
    }
}
