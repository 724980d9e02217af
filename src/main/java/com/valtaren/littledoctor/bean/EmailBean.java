package com.valtaren.littledoctor.bean;

/**
 * Answer of sendMail.do and authMail.do.
 */
public class EmailBean {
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
         * The mailed verification code and the address it went to.
         */
        public static class ResultBean {
            private String code;
            private String email;

            public String getCode() {
                return code;
            }

            public String getEmail() {
                return email;
            }
        }
    }
}
