package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getTag.do: the tags users gave a doctor.
 */
public class LabelBean {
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
         * The tags.
         */
        public static class ResultBean {
            private List<TagBean> tag;

            public List<TagBean> getTag() {
                return tag;
            }

            /**
             * One tag.
             */
            public static class TagBean {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
