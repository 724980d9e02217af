/*
 * Maps the single-order answer to nested getter-only types. Its result is one order, not a list,
 * and holds the order's state, payment state, timing, place, fee and a list of its doctors. Each
 * doctor entry extends Provider with a profile, a score and the expert flag, so order screens and
 * doctor lists share the same base fields. Absent fields stay null, 0 or 0.0.
 */
package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getOrdered.do: one order with its doctors.
 */
public class PerMessageBean {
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
         * The order. status 0-3, payStatus "0" paid / "1" unpaid, appointtime epoch milliseconds as text.
         */
        public static class ResultBean {
            /**
             * status is an int that defaults to 0, which is also a valid status, so a missing
             * value reads as the first state.
             */
            private int status;
            /**
             * payStatus is text, so compare it with equals, since == on strings compares
             * references.
             */
            private String payStatus;
            /**
             * appointtime is a number stored as text, so parse it to a long before any date
             * arithmetic; parsing an absent value, which is null, throws.
             */
            private String appointtime;
            private String remainingTime;
            private String address;
            private String detailedAdress;
            private String fee;
            private double x;
            private double y;
            private String doctorId;
            /**
             * Null when the answer lists no doctors.
             */
            private List<DoctorInfoBean> doctorInfo;

            public int getStatus() {
                return status;
            }

            public String getPayStatus() {
                return payStatus;
            }

            public String getAppointtime() {
                return appointtime;
            }

            public String getRemainingTime() {
                return remainingTime;
            }

            public String getAddress() {
                return address;
            }

            public String getDetailedAdress() {
                return detailedAdress;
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

            public String getDoctorId() {
                return doctorId;
            }

            public List<DoctorInfoBean> getDoctorInfo() {
                return doctorInfo;
            }

            /**
             * One doctor of the order; expert "0"/"1" tells doctor from expert.
             */
            public static class DoctorInfoBean extends Provider {
                private String profile;
                private int score;
                private String expert;

                public String getProfile() {
                    return profile;
                }

                public int getScore() {
                    return score;
                }

                public String getExpert() {
                    return expert;
                }
            }
        }
    }
}
