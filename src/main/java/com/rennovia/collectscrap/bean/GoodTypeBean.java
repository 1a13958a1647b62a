/*
 * Serializable, read-only description of a goods type: its id, name, image, an amount with its
 * unit, and a recoveryType, all held as strings, so any arithmetic on amount needs parsing first.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class GoodTypeBean implements Serializable {
    private String goodsId;
    private String goodsName;
    private String goodsImg;
    private String amount;
    private String amountUnit;
    private String recoveryType;

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountUnit() {
        return amountUnit;
    }

    public String getRecoveryType() {
        return recoveryType;
    }
}
