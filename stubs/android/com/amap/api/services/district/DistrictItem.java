// Stand-in for AMap search's DistrictItem: an area with its name, code, centre and sub-areas.
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class DistrictItem {
    private final String name;
    private final String adcode;
    private final LatLonPoint center;
    private final ArrayList<DistrictItem> subDistrict = new ArrayList<>();

    DistrictItem(String name, String adcode, LatLonPoint center) {
        this.name = name;
        this.adcode = adcode;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    public ArrayList<DistrictItem> getSubDistrict() {
        return subDistrict;
    }
}
