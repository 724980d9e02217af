/*
 * Maps the finished-orders answer to nested getter-only types, one level per JSON object: wrapper,
 * envelope, result, then a list of order entries. Each entry carries the order and its doctor's
 * details together, so a screen can show an order without a second lookup. Nothing here checks or
 * converts values, and any field the answer omits keeps Java's default: null for text and zero for
 * numbers.
 */
package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getOrderByUserId.do: the user's finished orders (diagnoses).
 */
public class DiaBean {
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
         * The orders.
         */
        public static class ResultBean {
            /**
             * Null rather than empty when the answer has no list, so loops over getList() need a
             * null check first.
             */
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One order with its doctor, prescription and payment.
             */
            public static class ListBean {
                private String sn;
                /**
                 * This numeric field sits beside the text sn and stays 0 when missing, which a
                 * caller cannot tell from a real 0.
                 */
                private long no;
                private String expert;
                private String descript;
                private String address;
                private String prescription;
                private String guidance;
                /**
                 * startTime and acceptTime are longs that default to 0 when missing, so check for
                 * 0 before formatting them.
                 */
                private long startTime;
                private long acceptTime;
                private String payType;
                /**
                 * The fee is text, so convert it before any sum or comparison.
                 */
                private String payFee;
                private int replyCount;
                /**
                 * The doctor id is text here while Provider carries a numeric id, so matching
                 * across beans needs a conversion.
                 */
                private String doctorId;
                private String doctorName;
                private String doctorAvatar;
                private String doctorPhone;
                private String doctorTitle;
                private String doctorOrganization;
                private String doctorProfile;
                /**
                 * Defaults to 0 when the answer lacks a score.
                 */
                private int doctorScore;

                public String getSn() {
                    return sn;
                }

                public long getNo() {
                    return no;
                }

                public String getExpert() {
                    return expert;
                }

                public String getDescript() {
                    return descript;
                }

                public String getAddress() {
                    return address;
                }

                public String getPrescription() {
                    return prescription;
                }

                public String getGuidance() {
                    return guidance;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getAcceptTime() {
                    return acceptTime;
                }

                public String getPayType() {
                    return payType;
                }

                public String getPayFee() {
                    return payFee;
                }

                public int getReplyCount() {
                    return replyCount;
                }

                public String getDoctorId() {
                    return doctorId;
                }

                public String getDoctorName() {
                    return doctorName;
                }

                public String getDoctorAvatar() {
                    return doctorAvatar;
                }

                public String getDoctorPhone() {
                    return doctorPhone;
                }

                public String getDoctorTitle() {
                    return doctorTitle;
                }

                public String getDoctorOrganization() {
                    return doctorOrganization;
                }

                public String getDoctorProfile() {
                    return doctorProfile;
                }

                public int getDoctorScore() {
                    return doctorScore;
                }
            }
        }
    }
}
