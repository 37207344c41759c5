/*
 * Holds a status code and the categories, each an id and a name as strings. Reflection fills them,
 * and an absent list stays null.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The article categories.
 */
public class Classification {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
