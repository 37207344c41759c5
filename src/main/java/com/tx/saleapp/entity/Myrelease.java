/*
 * Holds a status code and the released items. Both the outer type and InfoBean are Serializable,
 * so the whole list can be serialized and passed on together. One InfoBean carries library_id and
 * externalLinks beside video_id and videoLink, so an entry may leave some of these null. All
 * fields are strings with no setters, filled by reflection.
 */
package com.tx.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The articles or videos the user has released.
 */
public class Myrelease implements Serializable {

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
        private String linkedTitle;
        private String linkedDescribe;
        private String linkedThumbnail;
        private String creTime;
        /**
         * A count kept as text; no number format is checked here.
         */
        private String forwardingNumber;
        private String externalLinks;
        private String library_id;
        private String video_id;
        private String videoLink;

        public String getId() {
            return id;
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

        public String getCreTime() {
            return creTime;
        }

        public String getForwardingNumber() {
            return forwardingNumber;
        }

        public String getExternalLinks() {
            return externalLinks;
        }

        public String getLibrary_id() {
            return library_id;
        }

        public String getVideo_id() {
            return video_id;
        }

        public String getVideoLink() {
            return videoLink;
        }
    }
}
