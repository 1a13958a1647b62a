/*
 * Serializable, read-only message entry: id, title, content and creation time, every field a
 * string, so any time formatting or sorting is up to the caller.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
    private String msgId;
    private String msgTitle;
    private String msgContent;
    private String createTime;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getCreateTime() {
        return createTime;
    }
}
