/*
 * Holds a status code, a message and one article whose content and author are strings. There are
 * no setters, so reflection fills the fields, and missing ones stay null or 0.
 */
package com.tx.saleapp.entity;

/**
 * One article of the library with its content.
 */
public class Articleentity {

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

        private String content;
        private String author;

        public String getContent() {
            return content;
        }

        public String getAuthor() {
            return author;
        }
    }
}
