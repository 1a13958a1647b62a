/*
 * Serializable user summary of uid, nickname and head image, each a string with a plain getter and
 * setter and no checks, so null or empty values pass through unchanged.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String uid;
    private String nickName;
    private String headImg;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
