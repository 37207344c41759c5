/*
 * Holds a status code and poster entries, each with an ID, title, linkone and linktwo. The outer
 * type and InfoBean are Serializable, so a page can be serialized and passed on whole. Reflection
 * fills the fields, and absent ones stay null.
 */
package com.tx.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of posters, or the posters recommended for today.
 */
public class Posterentity implements Serializable {

    private int code;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {

        private String ID;
        private String title;
        private String linkone;
        private String linktwo;

        public String getID() {
            return ID;
        }

        public String getTitle() {
            return title;
        }

        public String getLinkone() {
            return linkone;
        }

        public String getLinktwo() {
            return linktwo;
        }
    }
}
