package com.valtaren.littledoctor.bean;

/**
 * What every list of doctors, experts, nurses and carers says of one of them; distance is in km.
 */
public class Provider {
    private int id;
    private String username;
    private String avatar;
    private String level;
    private String organization;
    private String tel;
    private String distance;
    private int orderCountMonth;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }

    public String getOrganization() {
        return organization;
    }

    public String getTel() {
        return tel;
    }

    public String getDistance() {
        return distance;
    }

    public int getOrderCountMonth() {
        return orderCountMonth;
    }
}
