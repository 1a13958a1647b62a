/*
 * Serializable data holder for one address: an id, a short and a full description, and a contact
 * name and telephone number. Each field is a String with a plain getter and setter.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so an instance can be put into an Intent or Bundle as a Serializable
 * extra.
 */
public class AddressBean implements Serializable {

    private String addressShortDesc;
    private String addressDesc;
    private String addressId;
    private String contactsName;
    private String contactsTel;

    public String getAddressShortDesc() {
        return addressShortDesc;
    }

    public void setAddressShortDesc(String addressShortDesc) {
        this.addressShortDesc = addressShortDesc;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsTel() {
        return contactsTel;
    }

    public void setContactsTel(String contactsTel) {
        this.contactsTel = contactsTel;
    }
}
