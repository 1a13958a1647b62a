/*
 * Serializable area entry holding an id and a display name, exposed only through getters.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class AddressBeans implements Serializable {
    private String areaId;
    private String name;

    public String getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }
}
