/*
 * Maps the nearby-experts answer to nested getter-only types; each list entry extends Provider
 * with a text profile, a fee and two double values, x and y.
 */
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
            public static class ListBean extends Provider {
                /**
                 * Unlike the Object profile in DoctorBean, this profile is typed String.
                 */
                private String profile;
                /**
                 * The fee is text, so parse it before doing arithmetic.
                 */
                private String fee;
                /**
                 * x and y default to 0.0 when absent, so a missing value cannot be told from a
                 * real 0.0.
                 */
                private double x;
                private double y;

                public String getProfile() {
                    return profile;
                }

                public String getFee() {
                    return fee;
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
