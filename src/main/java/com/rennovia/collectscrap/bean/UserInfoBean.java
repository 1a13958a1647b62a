/*
 * Serializable, read-only user profile: mobile, user type with its description, real name, sex
 * description, head image and award balance. Every field is a string, including the balance, so
 * numeric use needs parsing; the image getter is spelled getHeadimg.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private String mobile;
    private String userType;
    private String userTypeDesc;
    private String trueName;
    private String sexDesc;
    private String headimg;
    private String awardBalance;

    public String getMobile() {
        return mobile;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserTypeDesc() {
        return userTypeDesc;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getSexDesc() {
        return sexDesc;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getAwardBalance() {
        return awardBalance;
    }
}
