/*
 * Serializable district record with a name, an adCode and a lat value, all kept as strings and
 * reachable through plain getters and setters.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class DistrictBean implements Serializable {
    private String name;
    private String adCode;
    private String lat;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
