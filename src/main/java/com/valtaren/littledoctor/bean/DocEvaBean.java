package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getTagReply.do: the tags a user can give a doctor.
 */
public class DocEvaBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Envelope: answer code ("200" on success), reason and result.
     */
    public static class DataBean extends Answer {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * One evaluation tag.
         */
        public static class ResultBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
