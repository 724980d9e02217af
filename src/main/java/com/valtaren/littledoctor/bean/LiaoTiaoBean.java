package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getChatUsers.do: the users of the home avatar strip.
 */
public class LiaoTiaoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Envelope: answer code ("200" on success), reason and result.
     */
    public static class DataBean {
        private String code;
        private String reason;
        private ResultBean result;

        public String getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }

        public ResultBean getResult() {
            return result;
        }

        /**
         * The users.
         */
        public static class ResultBean {
            private List<UsersBean> users;

            public List<UsersBean> getUsers() {
                return users;
            }

            /**
             * One user.
             */
            public static class UsersBean {
                private String avatar;
                private String username;

                public String getAvatar() {
                    return avatar;
                }

                public String getUsername() {
                    return username;
                }
            }
        }
    }
}
