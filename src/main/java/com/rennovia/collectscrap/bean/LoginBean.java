/*
 * Serializable login record of user id, user type and mobile; BaseActivity stores it as JSON
 * through Gson and reads it back the same way, so these field names are the stored JSON keys.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
    private String userId;
    private String userType;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
