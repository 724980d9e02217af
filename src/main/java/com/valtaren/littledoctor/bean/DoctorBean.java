package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getNearDoctor.do: doctors near the user.
 */
public class DoctorBean {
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
         * The doctors.
         */
        public static class ResultBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One doctor.
             */
            public static class ListBean {
                private int id;
                private String username;
                private String avatar;
                private String level;
                private String organization;
                private String tel;
                private String distance;
                private int score;
                private int orderCountMonth;
                private Object profile;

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

                public String getDistance() {
                    return distance;
                }

                public int getScore() {
                    return score;
                }

                public int getOrderCountMonth() {
                    return orderCountMonth;
                }

                public Object getProfile() {
                    return profile;
                }
            }
        }
    }
}
