/*
 * Holds one card as a tree: the answer's code, then InfoBean with the user, meta, the product list
 * and the article list. Every class is Serializable, so the whole card can be serialized and
 * passed on as one object; this only works while each nested type stays Serializable. Nothing has
 * setters. Reflection fills every level, and any part left out of the answer stays null.
 */
package com.tx.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The user's card: personal data, profile and company, products and released articles.
 */
public class Personalentity implements Serializable {

    /**
     * 0 when the answer carries no code.
     */
    private int code;
    /**
     * Null when absent. user, meta and the two lists below it can each be null too, so check every
     * level before use.
     */
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {

        private UserBean user;
        private MetaBean meta;
        /**
         * Products and articles are lists that may be absent (null) or empty; each entry is one
         * ProductBean or Article.
         */
        private List<ProductBean> product;
        private List<Article> articles;

        public UserBean getUser() {
            return user;
        }

        public MetaBean getMeta() {
            return meta;
        }

        public List<ProductBean> getProduct() {
            return product;
        }

        public List<Article> getArticles() {
            return articles;
        }

        /**
         * The card's contact data: name, pictures as addresses, titles, phone, wechart, email,
         * address and deliveryUrl, all strings.
         */
        public static class UserBean implements Serializable {

            private String name;
            private String headImgUrl;
            private String qrCode;
            /**
             * firmName and companyName are separate fields, and neither is derived from the other;
             * MetaBean has its own companyName as well.
             */
            private String firmName;
            private String jobTitle;
            private String companyName;
            private String telephone;
            private String wechart;
            private String email;
            private String address;
            private String deliveryUrl;

            public String getName() {
                return name;
            }

            public String getHeadImgUrl() {
                return headImgUrl;
            }

            public String getQrCode() {
                return qrCode;
            }

            public String getFirmName() {
                return firmName;
            }

            public String getJobTitle() {
                return jobTitle;
            }

            public String getCompanyName() {
                return companyName;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getWechart() {
                return wechart;
            }

            public String getEmail() {
                return email;
            }

            public String getAddress() {
                return address;
            }

            public String getDeliveryUrl() {
                return deliveryUrl;
            }
        }

        /**
         * The profile and the company description: resume, hometown, school, major, education and
         * hobby, then the company's name, mobile, address, introduction, source and URL.
         */
        public static class MetaBean implements Serializable {

            private String resume;
            private String hometown;
            private String school;
            private String major;
            private String education;
            private String hobby;
            /**
             * Independent of UserBean.companyName; the two are filled separately and can differ.
             */
            private String companyName;
            private String companyMobile;
            private String companyAddress;
            private String companyIntroduction;
            private String companySource;
            private String companyUrl;

            public String getResume() {
                return resume;
            }

            public String getHometown() {
                return hometown;
            }

            public String getSchool() {
                return school;
            }

            public String getMajor() {
                return major;
            }

            public String getEducation() {
                return education;
            }

            public String getHobby() {
                return hobby;
            }

            public String getCompanyName() {
                return companyName;
            }

            public String getCompanyMobile() {
                return companyMobile;
            }

            public String getCompanyAddress() {
                return companyAddress;
            }

            public String getCompanyIntroduction() {
                return companyIntroduction;
            }

            public String getCompanySource() {
                return companySource;
            }

            public String getCompanyUrl() {
                return companyUrl;
            }
        }

        /**
         * One product: an image address and its description text.
         */
        public static class ProductBean implements Serializable {

            private String img;
            private String describe;

            public String getImg() {
                return img;
            }

            public String getDescribe() {
                return describe;
            }
        }

        /**
         * Only the title, creation time and thumbnail of a released article; the nested type is
         * named Article, not ArticleBean as elsewhere.
         */
        public static class Article implements Serializable {

            private String linkedTitle;
            private String creTime;
            private String linkedThumbnail;

            public String getLinkedTitle() {
                return linkedTitle;
            }

            public String getCreTime() {
                return creTime;
            }

            public String getLinkedThumbnail() {
                return linkedThumbnail;
            }
        }
    }
}
