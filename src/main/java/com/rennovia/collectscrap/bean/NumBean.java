/*
 * Serializable holder of one unread count, stored as a String through a plain getter and setter.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class NumBean implements Serializable {
    public String getUnreadCnt() {
        return unreadCnt;
    }

    public void setUnreadCnt(String unreadCnt) {
        this.unreadCnt = unreadCnt;
    }

    private String unreadCnt;
}
