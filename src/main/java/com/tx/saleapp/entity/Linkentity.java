/*
 * Holds a status code, a message and the released article: its address, ID, title, description and
 * thumbnail, all strings. The nested type is ArticleBean, filled from the article field; its
 * fields have no setters and stay null when absent.
 */
package com.tx.saleapp.entity;

/**
 * The answer to releasing an article: the shared article and its address.
 */
public class Linkentity {

    private int code;
    private String msg;
    /**
     * Null when absent, so check it before reading the address.
     */
    private ArticleBean article;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArticleBean getArticle() {
        return article;
    }

    public static class ArticleBean {

        private String article_url;
        private String articleID;
        private String linkedTitle;
        private String linkedDescribe;
        private String linkedThumbnail;

        public String getArticle_url() {
            return article_url;
        }

        public String getArticleID() {
            return articleID;
        }

        public String getLinkedTitle() {
            return linkedTitle;
        }

        public String getLinkedDescribe() {
            return linkedDescribe;
        }

        public String getLinkedThumbnail() {
            return linkedThumbnail;
        }
    }
}
