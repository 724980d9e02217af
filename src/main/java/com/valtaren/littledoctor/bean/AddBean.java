package com.valtaren.littledoctor.bean;

/**
 * Answer of updateDetailedAddress.do (code and reason only).
 */
public class AddBean {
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
