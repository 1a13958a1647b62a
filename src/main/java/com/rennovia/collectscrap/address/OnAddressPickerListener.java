/*
 * Callbacks AddressPicker makes in order province, city, district, street, then onEnsure; each int
 * is the tapped row in the list just shown.
 */
package com.rennovia.collectscrap.address;

/**
 * 地址选择的各级回调：开始某一级时由调用方去取数据，选完街道时交回整条地址。
 */
public interface OnAddressPickerListener {
    void onProvinceStart();

    void onCityStart(int position);

    void onDistrictStart(int position);

    void onStreetStart(int position);

    void onEnsure(int position, String address);
}
