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
    public static class DataBean extends Answer {
        private ResultBean result;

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
