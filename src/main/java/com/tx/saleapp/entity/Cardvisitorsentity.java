/*
 * Holds a status code, then totals (visitors, clicks, viewing time) with a user list. Each user
 * has a name, time, click count, viewing time and head image address. None of the three levels has
 * setters and reflection fills them; any level left out stays null, so check each one before going
 * down.
 */
package com.tx.saleapp.entity;

import java.util.List;

/**
 * The visitors of the user's card, with the totals.
 */
public class Cardvisitorsentity {

    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {

        /**
         * visitors is an int, while clicks and viewingHours arrive as text.
         */
        private int visitors;
        private String clicks;
        private String viewingHours;
        private List<UserBean> user;

        public int getVisitors() {
            return visitors;
        }

        public String getClicks() {
            return clicks;
        }

        public String getViewingHours() {
            return viewingHours;
        }

        public List<UserBean> getUser() {
            return user;
        }

        public static class UserBean {

            private String name;
            private String time;
            private int click;
            private String viewingHours;
            private String headerUrl;

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }

            public int getClick() {
                return click;
            }

            public String getViewingHours() {
                return viewingHours;
            }

            public String getHeaderUrl() {
                return headerUrl;
            }
        }
    }
}
