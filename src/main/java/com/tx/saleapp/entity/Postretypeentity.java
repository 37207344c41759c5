/*
 * Holds a status code and the categories, each with an id, name, icon and a son list of sub-types
 * that have an id and a name. The outer answer is not Serializable, but InfoBean and SonBean are,
 * so one category with its sub-types can be serialized on its own.
 */
package com.tx.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The poster or video categories, a poster category with its sub-types.
 */
public class Postretypeentity {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {

        private String id;
        private String name;
        private String icon;
        /**
         * Null when the answer gives this category no son list.
         */
        private List<SonBean> son;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public List<SonBean> getSon() {
            return son;
        }

        public static class SonBean implements Serializable {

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
}
