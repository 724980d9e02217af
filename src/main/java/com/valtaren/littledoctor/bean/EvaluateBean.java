/*
 * Maps the doctor-evaluations answer to nested getter-only types ending in a list of entries, each
 * with the reviewer's avatar and name, the time and the text. Absent fields stay null, or 0 for
 * the time.
 */
package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getReply.do: the evaluations of a doctor.
 */
public class EvaluateBean {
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
         * The evaluations.
         */
        public static class ResultBean {
            /**
             * Null rather than empty when the answer carries no list.
             */
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One evaluation; addtime is epoch milliseconds.
             */
            public static class ListBean {
                private String avatar;
                private String userName;
                /**
                 * A long is needed because epoch milliseconds overflow an int: for example,
                 * 1,600,000,000,000 is far above 2,147,483,647.
                 */
                private long addtime;
                private String content;

                public String getAvatar() {
                    return avatar;
                }

                public String getUserName() {
                    return userName;
                }

                public long getAddtime() {
                    return addtime;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
