package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getEvaluate.do: the evaluation counts of a doctor.
 */
public class CommentBean {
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
         * Counts for all, good, medium and bad evaluations, in that order.
         */
        public static class ResultBean {
            private List<EvaluateBean> evaluate;

            public List<EvaluateBean> getEvaluate() {
                return evaluate;
            }

            /**
             * One count.
             */
            public static class EvaluateBean {
                private int v;

                public int getV() {
                    return v;
                }
            }
        }
    }
}
