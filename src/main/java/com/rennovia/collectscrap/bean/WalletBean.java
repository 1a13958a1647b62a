/*
 * Serializable, read-only wallet figures: frozen and award balances, both held as strings.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class WalletBean implements Serializable {
    private String frozenBalance;
    private String awardBalance;

    public String getFrozenBalance() {
        return frozenBalance;
    }

    public String getAwardBalance() {
        return awardBalance;
    }
}
