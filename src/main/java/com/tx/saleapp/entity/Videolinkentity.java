/*
 * Holds a status code, a message and the released video: its address, videoID, title, description
 * and thumbnail as strings. It has the same shape as Linkentity and keeps the nested name
 * ArticleBean and the article field, with video_url and videoID in place of the article ones.
 */
package com.tx.saleapp.entity;

/**
 * The answer to releasing a video: the shared video and its address.
 */
public class Videolinkentity {

    private int code;
    private String msg;
    /**
     * Null when absent, so check it before reading video_url.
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

        private String video_url;
        private String videoID;
        private String linkedTitle;
        private String linkedDescribe;
        private String linkedThumbnail;

        public String getVideo_url() {
            return video_url;
        }

        public String getVideoID() {
            return videoID;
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
