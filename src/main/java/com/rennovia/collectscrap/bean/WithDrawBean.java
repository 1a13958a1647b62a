/*
 * Serializable holder of a prize count and a draw URL, both Strings that the setters store as
 * given, without parsing or checks.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class WithDrawBean implements Serializable {
    private String   prizeCnt;
    private String   drawUrl;

    public String getPrizeCnt() {
        return prizeCnt;
    }

    public void setPrizeCnt(String prizeCnt) {
        this.prizeCnt = prizeCnt;
    }

    public String getDrawUrl() {
        return drawUrl;
    }

    public void setDrawUrl(String drawUrl) {
        this.drawUrl = drawUrl;
    }
}
