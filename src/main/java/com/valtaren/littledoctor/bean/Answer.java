package com.valtaren.littledoctor.bean;

/**
 * The part every answer's "data" carries: the code ("200" on success, "303" when the session is
 * gone) and the reason to show.
 */
public class Answer {
    private String code;
    private String reason;

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
