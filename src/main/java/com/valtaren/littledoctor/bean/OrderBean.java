package com.valtaren.littledoctor.bean;

/**
 * Answer of addOrdered.do (result = the new order id) and of upModifyPWd.do.
 */
public class OrderBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Envelope: answer code ("200" on success), reason and result.
     */
    public static class DataBean extends Answer {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
