package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getNearExpert.do: experts near the user.
 */
public class ExpertBean {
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
         * The experts.
         */
        public static class ResultBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One expert.
             */
            public static class ListBean {
                private int id;
                private String username;
                private String avatar;
                private String level;
                private String organization;
                private String tel;
                private String profile;
                private String distance;
                private String fee;
                private int orderCountMonth;
                private double x;
                private double y;

                public int getId() {
                    return id;
                }

                public String getUsername() {
                    return username;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getLevel() {
                    return level;
                }

                public String getOrganization() {
                    return organization;
                }

                public String getTel() {
                    return tel;
                }

                public String getProfile() {
                    return profile;
                }

                public String getDistance() {
                    return distance;
                }

                public String getFee() {
                    return fee;
                }

                public int getOrderCountMonth() {
                    return orderCountMonth;
                }

                public double getX() {
                    return x;
                }

                public double getY() {
                    return y;
                }
            }
        }
    }
}
