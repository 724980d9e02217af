package com.valtaren.littledoctor.bean;

/**
 * Answer of uploadFile.do (code and reason only).
 */
public class PersonBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Envelope: answer code ("200" on success) and reason.
     */
    public static class DataBean extends Answer {
    }
}
