/*
 * Maps the user-messages answer to nested getter-only types: wrapper, envelope, result and a list
 * of messages with title, text and creation time. A caller reaches the list through
 * getData().getResult().getList() and must null-check each step.
 */
package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getMessageList.do: the user's messages.
 */
public class MessageBean {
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
         * The messages.
         */
        public static class ResultBean {
            /**
             * Null, not empty, when the list is absent.
             */
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One message; createtime is epoch milliseconds.
             */
            public static class ListBean {
                private String title;
                private String content;
                /**
                 * This is a long, not an int, because epoch milliseconds exceed the int range; 0
                 * means the answer had no time.
                 */
                private long createtime;

                public String getTitle() {
                    return title;
                }

                public String getContent() {
                    return content;
                }

                public long getCreatetime() {
                    return createtime;
                }
            }
        }
    }
}
